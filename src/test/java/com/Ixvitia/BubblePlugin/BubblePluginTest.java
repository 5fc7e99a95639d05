/*
 * Tests the referrer and permission paths under Robolectric by reading back the messages logged
 * under the tag UnitySendMessage, the answers collected from the PermissionManager callbacks, and
 * what the shadow activity and application recorded. The referrer tests register a binder for the
 * store, run InstallReferrerProvider, and idle the main looper so the bind and its callbacks
 * finish before the log is read. The permission tests send the system's answer through
 * BubblePluginExample.AnswerPermissionDialog, so it reaches PermissionManager by way of
 * BubblePluginActivity as on a device.
 */
package com.Ixvitia.BubblePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.installreferrer.api.ReferrerServiceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BubblePluginTest
{
    private static final String TO_UNITY = "BubblePluginBridge.InstallReferrer_OnInstallReferrerData";
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * JUnit builds a new instance per test, so each test gets its own activity, manager and answer
     * list; the activity comes first so UnityPlayer.currentActivity is set before
     * PermissionManager exists.
     */
    private final Activity m_Activity = Robolectric.setupActivity(BubblePluginActivity.class);
    private final ShadowApplication m_Application = shadowOf(m_Activity.getApplication());
    private final PermissionManager m_PermissionManager = new PermissionManager();
    private final List<String> m_Answers = new ArrayList<>();

    /**
     * Message texts for the tag in logging order; Robolectric's log holds everything the current
     * test logged, so indices count from the start of the test.
     */
    private static List<String> Logged(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Returns all UnitySendMessage texts so far, not just this fetch's, which is why the error
     * test reads indices 0, 1 and 2 across three steps.
     */
    private static List<String> Fetch(IBinder store)
    {
        BubblePluginExample.RegisterStore(store);
        new InstallReferrerProvider().GetInstallReferrerData();
        shadowOf(Looper.getMainLooper()).idle();
        return Logged("UnitySendMessage");
    }

    @Test
    public void ReferrerOkSendsTheSevenFieldsAndEndsTheConnection()
    {
        Bundle details = new Bundle();
        details.putString(ReferrerDetails.INSTALL_REFERRER, "utm_source=test");
        details.putBoolean(ReferrerDetails.GOOGLE_PLAY_INSTANT, true);
        details.putLong(ReferrerDetails.REFERRER_CLICK_SERVER_SECONDS, 91);
        assertEquals(List.of(TO_UNITY + "Retrieved({\"Referrer\":\"utm_source\\u003dtest\",\"GooglePlayInstantParam\":true,"
            + "\"InstallBeginTimestampSeconds\":0,\"InstallBeginTimestampServerSeconds\":0,\"ReferrerClickTimestampSeconds\":0,"
            + "\"ReferrerClickTimestampServerSeconds\":91})"), Fetch(new ReferrerServiceStandIn(details)));
        // One unbound connection shows the provider ended the connection after reading; since
        // unbinding reports no disconnect here, no ConnectionClosed follows.
        assertEquals(1, m_Application.getUnboundServiceConnections().size());
    }

    @Test
    public void ReferrerErrorsAndDisconnectReachUnity()
    {
        // Every transaction on this binder throws DeadObjectException, a RemoteException, so
        // reading the referrer fails after a bind that succeeded.
        String remoteError = Fetch(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException
            {
                throw new DeadObjectException("store died");
            }
        }).get(0);
        // The error carries the provider's message and the exception itself, starting with its
        // detail message.
        assertTrue(remoteError, remoteError.startsWith(TO_UNITY + "Error({\"ErrorMessage\":\"RemoteException in InstallReferrerProvider: "
            + "OnInstallReferrerResponseOk\",\"RemoteException\":{\"detailMessage\":\"store died\""));

        // Unbinding reports no disconnect, so the test calls onServiceDisconnected on the
        // connection the provider unbound; the client passes it to the listener, and it arrives as
        // ConnectionClosed, the second message.
        m_Application.getUnboundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(TO_UNITY + "ConnectionClosed()", Logged("UnitySendMessage").get(1));

        // With the action declared unbindable, bindService returns false and the client answers
        // SERVICE_UNAVAILABLE, which arrives as ResponseCode 1 in the third message; no binder is
        // registered.
        m_Application.declareActionUnbindable(InstallReferrerClient.SERVICE_ACTION);
        String refused = Fetch(null).get(2);
        assertTrue(refused, refused.startsWith(TO_UNITY + "Error({\"ErrorMessage\":") && refused.endsWith("\"ResponseCode\":1})"));
    }

    @Test
    public void AlreadyGrantedAnswersTrueWithoutAsking()
    {
        // A permission already granted is answered through the callbacks at once with true, and no
        // system request is made.
        m_PermissionManager.InitCallbacks((permission, granted) -> m_Answers.add(permission + "=" + granted));
        assertEquals(false, m_PermissionManager.HasPermission(CAMERA));
        m_Application.grantPermissions(CAMERA);
        assertEquals(true, m_PermissionManager.HasPermission(CAMERA));
        m_PermissionManager.RequestPermission(CAMERA);
        assertEquals(List.of(CAMERA + "=true"), m_Answers);
        assertNull(shadowOf(m_Activity).getLastRequestedPermission());
    }

    @Test
    public void SystemAnswerReachesTheCallbacksThroughTheActivity()
    {
        m_PermissionManager.InitCallbacks((permission, granted) -> m_Answers.add(permission + "=" + granted));
        m_PermissionManager.RequestPermission(CAMERA);
        // Two rounds, denied then granted, give one answer each in order; the empty result passed
        // straight to the activity adds none.
        BubblePluginExample.AnswerPermissionDialog(m_Activity, CAMERA, false);
        m_PermissionManager.RequestPermission(CAMERA);
        BubblePluginExample.AnswerPermissionDialog(m_Activity, CAMERA, true);
        m_Activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(List.of(CAMERA + "=false", CAMERA + "=true"), m_Answers);
    }

    @Test
    public void WithoutCallbacksBothAnswersOnlyLog()
    {
        // With no callbacks set, both the system's answer and the second request, which finds the
        // permission granted, log instead of calling back, giving two lines under the tag Bubble
        // that end in "Callbacks are null".
        m_PermissionManager.RequestPermission(CAMERA);
        BubblePluginExample.AnswerPermissionDialog(m_Activity, CAMERA, true);
        m_PermissionManager.RequestPermission(CAMERA);
        assertEquals(2, Logged("Bubble").stream().filter(message -> message.endsWith("Callbacks are null")).count());
    }

    @Test
    public void SettingsIntentNamesThisApp()
    {
        // The settings intent names the package com.ixvitia.taboo three ways, by two package
        // extras and a package: URI, adds the app's uid, and carries FLAG_ACTIVITY_NEW_TASK as its
        // only flag.
        m_PermissionManager.OpenAppPermissionSettings();
        Intent intent = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("com.ixvitia.taboo", intent.getStringExtra("app_package"));
        assertEquals("com.ixvitia.taboo", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals("package:com.ixvitia.taboo", intent.getDataString());
        assertEquals(m_Activity.getApplicationInfo().uid, intent.getIntExtra("app_uid", -1));
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }
}
