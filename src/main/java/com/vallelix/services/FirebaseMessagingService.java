/*
 * Lets the parent Firebase messaging service handle each new push registration token first, then
 * writes the token to the error log.
 */
package com.vallelix.services;

import android.util.Log;

import io.invertase.firebase.messaging.RNFirebaseMessagingService;

public class FirebaseMessagingService extends RNFirebaseMessagingService {
  private static final String TAG = "FIRMessagingService";

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    Log.e(TAG, ".onNewToken: " + token);
  }
}
