/* Answers of PermissionManager; Unity's C# side implements it with a proxy. */
package com.Ixvitia.BubblePlugin;

public interface IPermissionManagerCallbacks
{
    void onRequestPermissionsResultCallback(String permission, boolean granted);
}
