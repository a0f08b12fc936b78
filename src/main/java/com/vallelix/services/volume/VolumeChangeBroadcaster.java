/*
 * Turns each volume callback into a broadcast. Receivers match ACTION_VOLUME_CHANGED and read
 * EXTRA_VOLUME and EXTRA_MAX_VOLUME as int extras.
 */
package com.vallelix.services.volume;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts the music-stream volume and maximum inside the app.
 */
public class VolumeChangeBroadcaster implements OnVolumeChangedListener
{
    public static final String ACTION_VOLUME_CHANGED = "com.vallelix.VOLUME_CHANGED";
    public static final String EXTRA_VOLUME = "volume";
    public static final String EXTRA_MAX_VOLUME = "maxVolume";

    /**
     * MainApplication passes the Application itself, which lives as long as the process.
     */
    private final Context mContext;

    public VolumeChangeBroadcaster(Context context)
    {
        mContext = context;
    }

    @Override
    public void onAudioVolumeChanged(int currentVolume, int maxVolume)
    {
        Intent intent = new Intent(ACTION_VOLUME_CHANGED);
        // Setting the package keeps the broadcast inside the app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_VOLUME, currentVolume);
        intent.putExtra(EXTRA_MAX_VOLUME, maxVolume);
        mContext.sendBroadcast(intent);
    }
}
