/*
 * Reacts to wired-headset plug and Bluetooth headset connection broadcasts. It turns the
 * speakerphone off when headphones connect and back on when they go away, then asks the volume
 * observer to re-read the music stream so the listener sees any level change from the new route.
 * The receiver does not register itself. Whoever registers it supplies the audio manager and
 * observer, and HEADPHONE_ACTIONS lists the actions it handles.
 */
package com.vallelix.services.volume;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class MusicIntentReceiver extends BroadcastReceiver {

    private AudioManager mAudioManager;
    private AudioVolumeObserver mAudioVolumeObserver;

    // these actions show if headphones are connected (from cable or bluetooth)
    // they also broadcast when plugged in, or removed
    public static final String HEADPHONE_ACTIONS[] = {
            Intent.ACTION_HEADSET_PLUG,
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
    };

    public MusicIntentReceiver(AudioManager audioManager, AudioVolumeObserver audioVolumeObserver)
    {
        mAudioManager = audioManager;
        mAudioVolumeObserver = audioVolumeObserver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // cable headphones
        if (intent.getAction().equals(HEADPHONE_ACTIONS[0])) {

            // The plug broadcast gives state 0 for unplugged and 1 for plugged. A missing extra
            // (-1) or any other value leaves routing and volume untouched.
            int state = intent.getIntExtra("state", -1);

            switch (state) {
                case 0:
                    mAudioManager.setSpeakerphoneOn(true);
                    mAudioVolumeObserver.checkVolumeLevel();
                    break;

                case 1:
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioVolumeObserver.checkVolumeLevel();
                    break;
            }
        }

        // bluetooth headphones
        if (intent.getAction().equals(HEADPHONE_ACTIONS[1])) {

            // Every state other than connected turns the speakerphone back on. This includes
            // connecting, disconnecting and the 0 default for a missing extra.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);

            switch (state) {
                case BluetoothProfile.STATE_CONNECTED:

                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioVolumeObserver.checkVolumeLevel();
                    break;

                default:

                    mAudioManager.setSpeakerphoneOn(true);
                    mAudioVolumeObserver.checkVolumeLevel();
                    break;
            }
        }
    }
}
