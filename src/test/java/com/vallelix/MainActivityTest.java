/*
 * Checks MainActivity under Robolectric through the shadow AudioManager, the registered receivers,
 * the content observers and log tags. Its first content child is the splash image, and it logs
 * Running "Dating". Resume turns the speakerphone on, registers a MusicIntentReceiver and one
 * settings observer, sets the volume control stream and turns on the WebRTC audio effects. Pause
 * undoes the speaker, receiver and observer. A wired headset keeps the speaker off, and only
 * permission request code 1337 produces a RNCallKeepModule log line.
 */
package com.vallelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallelix.services.volume.MusicIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.voiceengine.WebRtcAudioUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Robolectric gives each test a fresh application, so a headset set in one test does not carry
   * into another.
   */
  private final AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

  private boolean receiverRegistered() {
    // True when any receiver registered on the application is a MusicIntentReceiver.
    return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
        .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof MusicIntentReceiver);
  }

  private int observerCount() {
    // Counts the content observers registered on Settings.System.CONTENT_URI.
    return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
  }

  @Test
  public void showsSplashBehindReactContentAndRunsDating() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

    ImageView splash = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // Compares the resource id the splash drawable was created from.
    assertEquals(R.drawable.splash_screen, shadowOf(splash.getDrawable()).getCreatedFromResId());
    assertEquals("Running \"Dating\"", ShadowLog.getLogsForTag("ReactNative").get(0).msg);
  }

  @Test
  public void resumeRoutesCallAudioAndPauseRestoresIt() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().resume();

    assertTrue(audioManager.isSpeakerphoneOn());
    assertTrue(receiverRegistered());
    assertEquals(1, observerCount());
    assertEquals(AudioManager.STREAM_MUSIC, controller.get().getVolumeControlStream());
    assertTrue(WebRtcAudioUtils.useWebRtcBasedAcousticEchoCanceler());
    assertTrue(WebRtcAudioUtils.useWebRtcBasedAutomaticGainControl());
    assertTrue(WebRtcAudioUtils.useWebRtcBasedNoiseSuppressor());

    controller.pause();
    // After pause the speaker is off, and the receiver and observer are gone again.
    assertFalse(audioManager.isSpeakerphoneOn());
    assertFalse(receiverRegistered());
    assertEquals(0, observerCount());
  }

  @Test
  public void headsetKeepsSpeakerOff() {
    // Set before resume, so the activity already sees a headset when it routes call audio.
    audioManager.setWiredHeadsetOn(true);
    Robolectric.buildActivity(MainActivity.class).create().resume();
    assertFalse(audioManager.isSpeakerphoneOn());
  }

  @Test
  public void onlyRequestCode1337ReachesCallKeep() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

    // Grant result 0 is PackageManager.PERMISSION_GRANTED; request code 1 still leaves the
    // RNCallKeepModule log empty.
    activity.onRequestPermissionsResult(1, new String[] {"android.permission.CALL_PHONE"}, new int[] {0});
    assertTrue(ShadowLog.getLogsForTag("RNCallKeepModule").isEmpty());

    activity.onRequestPermissionsResult(1337, new String[] {"android.permission.CALL_PHONE"}, new int[] {0});
    assertEquals("onRequestPermissionsResult 1337 [android.permission.CALL_PHONE] [0]",
        ShadowLog.getLogsForTag("RNCallKeepModule").get(0).msg);
  }
}
