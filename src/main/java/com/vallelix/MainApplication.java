/*
 * Starts the app. React Native's host gets the date picker package, and onCreate installs the HTTP
 * client factory and creates the shared volume broadcaster.
 */
package com.vallelix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.quanevik.date_picker.DatePickerPackage;
import com.vallelix.networking.HttpClientFactory;
import com.vallelix.services.volume.VolumeChangeBroadcaster;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // The only package listed here, so DatePickerManagerTest reads it as element 0.
      return Collections.singletonList(new DatePickerPackage());
    }
  };

  /**
   * Set in onCreate, so the static getter returns null before that.
   */
  private static VolumeChangeBroadcaster mVolumeChangeBroadcaster;

  @Override
  public void onCreate() {
    super.onCreate();
    // React Native's networking module builds its client through this factory.
    OkHttpClientProvider.setOkHttpClientFactory(new HttpClientFactory(this));
    // Built with the Application, so its broadcasts carry this app's package name.
    mVolumeChangeBroadcaster = new VolumeChangeBroadcaster(this);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public static VolumeChangeBroadcaster getVolumeChangeBroadcaster() {
    return mVolumeChangeBroadcaster;
  }
}
