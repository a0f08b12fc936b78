// Stand-in for React Native's ReactPackage.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * Unlike React Native's ReactPackage, this stub declares no createNativeModules, so packages here
 * supply only view managers.
 */
public interface ReactPackage {
  List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
