// Stand-in for React Native's ReactActivity: no JavaScript engine runs here, so the component
// the activity would start is written to the log.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {

  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
  }
}
