/*
 * Builds the OkHttp client that React Native's network module uses. It sets a 30-second connect
 * timeout, unlimited read and write time, a React cookie jar container and a cache in the app
 * cache directory.
 */
package com.vallelix.networking;

import android.content.Context;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class HttpClientFactory implements OkHttpClientFactory {
  private final Context context;

  public HttpClientFactory(Context context) {
    this.context = context;
  }

  @Override
  public OkHttpClient createNewNetworkModuleClient() {
    OkHttpClient client = new OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(0, TimeUnit.SECONDS)
      .writeTimeout(0, TimeUnit.SECONDS)
      .cookieJar(new ReactCookieJarContainer())
      // 500 MB disk cache
      .cache(new Cache(context.getCacheDir(), 524288000L))
      .build();

      // This lifts OkHttp's default of five concurrent requests per host.
      client.dispatcher().setMaxRequestsPerHost(25);

      return client;
  }
}
