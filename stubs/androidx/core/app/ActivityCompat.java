/* Small replacement for androidx's ActivityCompat: the one call used, handed on to the activity. */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
  public interface OnRequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
