/*
 * Checks that the app's messaging service, given a new token, logs it under its own tag and passes
 * it on to React Native Firebase's onNewToken, whose stub logs it under its own tag.
 */
package com.vallelix.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

  @Test
  public void newTokenIsLoggedAndHandedToParent() {
    Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-1");

    // get(0) expects this to be the first entry logged under each tag in the test.
    assertEquals(".onNewToken: token-1", ShadowLog.getLogsForTag("FIRMessagingService").get(0).msg);
    assertEquals("onNewToken token-1", ShadowLog.getLogsForTag("RNFirebaseMsgService").get(0).msg);
  }
}
