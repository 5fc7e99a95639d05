/* The example (README): does Unity's and the device's part under Robolectric, printing what Unity receives. */
package com.Ixvitia.BubblePlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.installreferrer.api.ReferrerServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * Run is one test that checks nothing and only prints, so its output must be read by eye.
 */
@RunWith(RobolectricTestRunner.class)
public class BubblePluginExample
{
    /**
     * Makes the store's referrer service bindable under Robolectric, so the provider's bind to the
     * store package receives this binder; BubblePluginTest passes null to register no binder.
     */
    static void RegisterStore(IBinder store)
    {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // As on a device, unbinding reports no disconnect.
        application.setUnbindServiceCallsOnServiceDisconnected(false);
        application.setComponentNameAndServiceForBindService(new ComponentName(InstallReferrerClient.STORE_PACKAGE, "Referrer"), store);
    }

    // The grant, then the system's result dispatched to the activity.
    static void AnswerPermissionDialog(Activity activity, String permission, boolean grant)
    {
        // Granting first makes later permission checks report granted, as after a user agrees; a
        // denial leaves the permission ungranted.
        if (grant)
        {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { permission })
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grant ? 0 : -1 });
        // Activity routes a result whose who-string starts with "@android:requestPermissions:" to
        // onRequestPermissionsResult, here with request code 0, which BubblePluginActivity hands
        // on to s_PermissionRequester.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 0, Activity.RESULT_OK, answer);
    }

    @Test
    public void Run()
    {
        // Creating the activity runs its onCreate, so UnityPlayer.currentActivity is set before
        // the provider and PermissionManager are used.
        Activity activity = Robolectric.setupActivity(BubblePluginActivity.class);
        Bundle details = new Bundle();
        // Each value can be overridden with -D, for example -Dreferrer=utm_source=ads;
        // Long.getLong falls back to 0 when the property is missing or not a number.
        details.putString(ReferrerDetails.INSTALL_REFERRER, System.getProperty("referrer", "utm_source=example"));
        details.putString(ReferrerDetails.INSTALL_VERSION, System.getProperty("installVersion", "1.0"));
        details.putLong(ReferrerDetails.INSTALL_BEGIN_SECONDS, Long.getLong("installBegin", 0));
        details.putLong(ReferrerDetails.REFERRER_CLICK_SECONDS, Long.getLong("referrerClick", 0));
        RegisterStore(new ReferrerServiceStandIn(details));
        new InstallReferrerProvider().GetInstallReferrerData();
        // The service connection is delivered on the main looper, so idling it lets the referrer
        // callbacks reach Unity before the permission part starts.
        shadowOf(Looper.getMainLooper()).idle();

        String permission = System.getProperty("permission", "android.permission.CAMERA");
        PermissionManager permissionManager = new PermissionManager();
        System.out.println("HasPermission: " + permissionManager.HasPermission(permission));
        permissionManager.InitCallbacks((name, granted) -> System.out.println("Permission callback: " + name + " " + granted));
        permissionManager.RequestPermission(permission);
        // Boolean.getBoolean is true only for a property equal to "true", ignoring case, so by
        // default the dialog is denied.
        AnswerPermissionDialog(activity, permission, Boolean.getBoolean("grant"));

        permissionManager.OpenAppPermissionSettings();
        // getNextStartedActivity takes the intent that OpenAppPermissionSettings started.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        System.out.println("Settings: " + settings + " " + settings.getExtras());
        // Every UnitySendMessage stays in Robolectric's log, so the earlier referrer messages
        // print here in the order sent.
        ShadowLog.getLogsForTag("UnitySendMessage").forEach(item -> System.out.println("Unity receives: " + item.msg));
    }
}
