/* The launcher activity: hands the system's answer to a permission request on to the PermissionManager that asked. */
package com.Ixvitia.BubblePlugin;

import com.unity3d.player.UnityPlayerActivity;

public class BubblePluginActivity extends UnityPlayerActivity
{
    static PermissionManager s_PermissionRequester;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        s_PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
