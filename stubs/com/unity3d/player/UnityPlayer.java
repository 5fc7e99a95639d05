/*
 * Stand-in for Unity's player: Unity itself can't run here. currentActivity is the running
 * activity, and UnitySendMessage logs (tag "UnitySendMessage") what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
  }
}
