/*
 * Hosts the React Native UI and manages call audio across the activity's visible lifetime.
 * onResume lazily builds the audio manager, volume observer and headphone receiver, and saves the
 * speakerphone state. It forces the speaker on when no wired or A2DP headset is in use, and it
 * enables WebRTC audio processing. onPause restores the saved speaker state and unregisters what
 * onResume registered, so the two must stay paired.
 */
package com.vallelix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.vallelix.services.volume.AudioVolumeObserver;
import com.vallelix.services.volume.MusicIntentReceiver;

import io.wazo.callkeep.RNCallKeepModule;

import org.webrtc.voiceengine.WebRtcAudioUtils;

public class MainActivity extends ReactActivity {

  private Boolean mDefaultSpeakerphoneState;

  private AudioManager mAudioManager;

  private AudioVolumeObserver mAudioVolumeObserver;

  private MusicIntentReceiver mMusicIntentReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Splash image placed behind the React content
    ImageView imageView = new ImageView(this);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setImageResource(R.drawable.splash_screen);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    imageView.setLayoutParams(params);
    ViewGroup vg = findViewById(android.R.id.content);
    // Index 0 puts the image first among the content view's children, so later React views draw
    // over it.
    vg.addView(imageView, 0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Route and configure audio when the activity is resumed.
    if  (mAudioManager == null) {
      mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
    // The null checks keep one observer and receiver across pause and resume cycles, so each
    // register below is matched by an unregister on the same object.
    if (mAudioVolumeObserver == null) {
      mAudioVolumeObserver = new AudioVolumeObserver(
              getApplicationContext(),
              new Handler(),
              mAudioManager,
              MainApplication.getVolumeChangeBroadcaster());
    }
    if (mMusicIntentReceiver == null) {
      mMusicIntentReceiver = new MusicIntentReceiver(mAudioManager, mAudioVolumeObserver);
    }

    mAudioVolumeObserver.register();

    // Captured before the speaker is forced on, so onPause can put back the prior setting.
    mDefaultSpeakerphoneState = mAudioManager.isSpeakerphoneOn();
    if (!mAudioManager.isWiredHeadsetOn() && !mAudioManager.isBluetoothA2dpOn()) {
      mAudioManager.setSpeakerphoneOn(true);
    }

    IntentFilter filter = new IntentFilter();
    for (String action : MusicIntentReceiver.HEADPHONE_ACTIONS) {
      filter.addAction(action);
    }
    // Registered on every resume. onPause must unregister it, since unregistering a receiver that
    // is not registered throws.
    registerReceiver(mMusicIntentReceiver, filter);

    // Hardware volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
    WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
    WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
  }

  @Override
  public void onPause() {
    super.onPause();

    mAudioManager.setSpeakerphoneOn(mDefaultSpeakerphoneState);

    if (mAudioVolumeObserver != null) {
      mAudioVolumeObserver.unregister();
    }

    unregisterReceiver(mMusicIntentReceiver);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only results for request code 1337 are forwarded to the call module, and all others stop at
    // the default handling.
    if (requestCode == 1337) {
        RNCallKeepModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Dating";
  }
}
