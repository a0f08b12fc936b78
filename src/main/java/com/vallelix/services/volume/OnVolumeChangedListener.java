/*
 * Receives a new volume level together with the maximum it is measured against.
 */
package com.vallelix.services.volume;

public interface OnVolumeChangedListener
{
    void onAudioVolumeChanged(int currentVolume, int maxVolume);
}
