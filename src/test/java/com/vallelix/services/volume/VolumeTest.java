/*
 * Checks that once MainActivity is created and resumed, the app broadcasts the music-stream volume
 * and its maximum within its own package. It does this once when it registers, and again only when
 * a settings change brings a new value. Wired or Bluetooth headsets connecting turn the
 * speakerphone off, and disconnecting turns it back on. The helpers fire an event and then idle
 * the main looper, so queued observers and receivers run before the assertions.
 */
package com.vallelix.services.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.vallelix.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

  /**
   * Keeps only volume-change intents from everything the application has sent, in send order, so
   * counts cover this feature alone.
   */
  private List<Intent> volumeBroadcasts() {
    return shadowOf(app).getBroadcastIntents().stream()
        .filter(intent -> VolumeChangeBroadcaster.ACTION_VOLUME_CHANGED.equals(intent.getAction()))
        .collect(Collectors.toList());
  }

  private void assertLastVolume(int volume) {
    List<Intent> broadcasts = volumeBroadcasts();
    // This fails on an empty list, and each caller runs it after the broadcast sent at
    // registration.
    Intent last = broadcasts.get(broadcasts.size() - 1);
    assertEquals(app.getPackageName(), last.getPackage());
    // A default of -1 makes a missing extra fail instead of reading as a volume.
    assertEquals(volume, last.getIntExtra(VolumeChangeBroadcaster.EXTRA_VOLUME, -1));
    assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), last.getIntExtra(VolumeChangeBroadcaster.EXTRA_MAX_VOLUME, -1));
  }

  private void settingsChanged() {
    // Observers of the system settings URI hear this as a settings change, and idling runs their
    // queued callbacks.
    app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void deliver(String action, String extra, int state) {
    app.sendBroadcast(new Intent(action).putExtra(extra, state));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Before
  public void resumeActivity() {
    // The volume is set before the activity starts, so the registration broadcast reports 3.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    Robolectric.buildActivity(MainActivity.class).create().resume();
  }

  @Test
  public void volumeIsBroadcastAtRegistrationAndOnChange() {
    // The single broadcast so far is the one sent at registration.
    assertEquals(1, volumeBroadcasts().size());
    assertLastVolume(3);

    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    settingsChanged();
    assertEquals(2, volumeBroadcasts().size());
    assertLastVolume(7);
  }

  @Test
  public void unchangedVolumeSendsNoBroadcast() {
    // The settings notify while the volume is still 3, so no new broadcast follows, because only a
    // changed value is sent.
    settingsChanged();
    assertEquals(1, volumeBroadcasts().size());
  }

  @Test
  public void headphonesSwitchSpeakerAndRereadVolume() {
    // No settings notification follows this change, so the volume checked below must come from the
    // plug receiver reading it again.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    deliver(Intent.ACTION_HEADSET_PLUG, "state", 1);
    assertFalse(audioManager.isSpeakerphoneOn());
    assertLastVolume(5);

    // State 0 is an unplugged wired headset, so output goes back to the speaker.
    deliver(Intent.ACTION_HEADSET_PLUG, "state", 0);
    assertTrue(audioManager.isSpeakerphoneOn());

    // A Bluetooth headset connecting moves output off the speaker, as plugging in a wired one
    // does.
    deliver(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
    assertFalse(audioManager.isSpeakerphoneOn());

    deliver(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
    assertTrue(audioManager.isSpeakerphoneOn());
  }
}
