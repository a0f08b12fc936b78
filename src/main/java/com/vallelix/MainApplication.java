package com.vallelix;

import android.app.Application;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.vallelix.networking.HttpClientFactory;
import com.vallelix.services.volume.VolumeChangeBroadcaster;

public class MainApplication extends Application {

  private static VolumeChangeBroadcaster mVolumeChangeBroadcaster;

  @Override
  public void onCreate() {
    super.onCreate();
    // React Native's networking module builds its client through this factory.
    OkHttpClientProvider.setOkHttpClientFactory(new HttpClientFactory(this));
    mVolumeChangeBroadcaster = new VolumeChangeBroadcaster(this);
  }

  public static VolumeChangeBroadcaster getVolumeChangeBroadcaster() {
    return mVolumeChangeBroadcaster;
  }
}
