/*
 * Checks that the OkHttp client React Native's networking gets from OkHttpClientProvider carries
 * the app's settings and can finish a real request. The provider returns whatever factory was
 * registered before the test runs. The test compares the client's timeouts, cookie jar, cache and
 * per-host limit with fixed values, then fetches from a local MockWebServer. With no factory
 * registered, the provider returns a plain OkHttpClient, whose 10 s connect timeout fails the
 * first assertion.
 */
package com.vallelix.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Robolectric supplies the Application whose cache directory the client's cache must use.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {

  @Test
  public void reactNativeGetsTheAppClientAndFetches() throws Exception {
    // MainApplication has registered the factory; React Native's networking asks the provider.
    OkHttpClient client = OkHttpClientProvider.createClient();

    assertEquals(30000, client.connectTimeoutMillis());
    // In OkHttp, zero means no timeout, so reads and writes here may wait without limit.
    assertEquals(0, client.readTimeoutMillis());
    assertEquals(0, client.writeTimeoutMillis());
    assertTrue(client.cookieJar() instanceof ReactCookieJarContainer);
    assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), client.cache().directory());
    // 524288000 is 500 × 1024 × 1024 bytes, a 500 MiB cache.
    assertEquals(524288000L, client.cache().maxSize());
    // OkHttp's default is 5 requests per host, so 25 shows the dispatcher was replaced.
    assertEquals(25, client.dispatcher().getMaxRequestsPerHost());

    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody("hello"));
      // Port 0 lets the system pick a free port, which server.url then includes.
      server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
      // Closing the response releases its body and connection before the server shuts down.
      try (Response response = client.newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
        assertEquals("hello", response.body().string());
      }
    }
  }
}
