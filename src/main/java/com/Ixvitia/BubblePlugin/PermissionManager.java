/*
 * Checks and requests one Android runtime permission at a time for the Unity activity and reports
 * results through the callbacks set by InitCallbacks. RequestPermission answers true at once when
 * the permission is already granted. Otherwise it asks the system, and the answer is handled in
 * onRequestPermissionsResult. When no callbacks are set, both paths only log.
 * OpenAppPermissionSettings opens the system app details screen so the user can change grants by
 * hand.
 */
package com.Ixvitia.BubblePlugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private IPermissionManagerCallbacks m_Callbacks;
    public void InitCallbacks(IPermissionManagerCallbacks callbacks)
    {
        m_Callbacks = callbacks;
    }
    public boolean HasPermission(String permission)
    {
        // Any result other than PERMISSION_GRANTED counts as false.
        boolean hasPermission = UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        Log.i("Bubble", String.format("PermissionManager: RequestPermission: Has Permission? [%s] [%b]", permission, hasPermission));
        return hasPermission;
    }
    public void OpenAppPermissionSettings()
    {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
        intent.putExtra("app_package", UnityPlayer.currentActivity.getPackageName());
        intent.putExtra("app_uid", UnityPlayer.currentActivity.getApplicationInfo().uid);

        intent.putExtra("android.provider.extra.APP_PACKAGE", UnityPlayer.currentActivity.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        UnityPlayer.currentActivity.startActivity(intent);
    }
    public void RequestPermission(String permission)
    {
        Log.i("Bubble", String.format("PermissionManager: RequestPermission: Requesting permission [%s]", permission));

        if (HasPermission(permission))
        {
            Log.i("Bubble", String.format("PermissionManager: RequestPermission: Already have permission [%s]", permission));
            // An already-granted permission is reported as true without any system request.
            if (m_Callbacks == null)
            {
                Log.i("Bubble", "PermissionManager: RequestPermission: Callbacks are null");
            }
            else
            {
                m_Callbacks.onRequestPermissionsResultCallback(permission, true);
            }
            return;
        }
        BubblePluginActivity.s_PermissionRequester = this;
        // Exactly one permission is requested with request code 0, which is why the result handler
        // reads only index 0.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] { permission }, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (m_Callbacks == null)
        {
            Log.i("Bubble", "PermissionManager: onRequestPermissionsResult: Callbacks are null");
            return;
        }
        // An interrupted request gives empty arrays, and nothing is reported.
        if (grantResults.length == 0)
        {
            return;
        }
        // The request code is not checked, and the first permission is reported together with
        // whether its grant result equals PERMISSION_GRANTED.
        m_Callbacks.onRequestPermissionsResultCallback(permissions[0], grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
