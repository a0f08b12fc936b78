// Stand-in for React Native Firebase's messaging service: it needs Google's push service and the
// React Native runtime, so the tokens it receives are written to the log.
package io.invertase.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class RNFirebaseMessagingService extends Service {
  public void onNewToken(String token) {
    Log.i("RNFirebaseMsgService", "onNewToken " + token);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
