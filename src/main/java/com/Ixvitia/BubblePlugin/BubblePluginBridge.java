/* Sends each result to the C# method of the same name on Unity's game object BubblePluginBridge. */
package com.Ixvitia.BubblePlugin;

import com.unity3d.player.UnityPlayer;

public class BubblePluginBridge
{
    static final String GAME_OBJECT = "BubblePluginBridge";

    public static void InstallReferrer_OnInstallReferrerDataRetrieved(String json)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "InstallReferrer_OnInstallReferrerDataRetrieved", json);
    }
    public static void InstallReferrer_OnInstallReferrerDataError(String json)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "InstallReferrer_OnInstallReferrerDataError", json);
    }
    public static void InstallReferrer_OnInstallReferrerDataConnectionClosed()
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "InstallReferrer_OnInstallReferrerDataConnectionClosed", "");
    }
}
