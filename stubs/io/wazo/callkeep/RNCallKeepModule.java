// Stand-in for CallKeep's RNCallKeepModule: it needs the React Native runtime, so the permission
// results it receives are written to the log.
package io.wazo.callkeep;

import android.util.Log;

import java.util.Arrays;

public class RNCallKeepModule {
  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.i("RNCallKeepModule", "onRequestPermissionsResult " + requestCode + " "
        + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
  }
}
