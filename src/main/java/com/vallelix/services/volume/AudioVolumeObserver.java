/*
 * Watches system settings and reports the music stream's current and maximum volume to a listener,
 * but only when either value differs from the last one reported. Call register first: it seeds the
 * cached values, reports them once, and subscribes to every URI under the system settings URI.
 * Call unregister to stop the callbacks. MusicIntentReceiver also calls checkVolumeLevel directly
 * after headphone changes.
 */
package com.vallelix.services.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public class AudioVolumeObserver extends ContentObserver
{

    private final AudioManager mAudioManager;
    private final Context mContext;
    private final OnVolumeChangedListener mListener;

    /**
     * These hold the last values sent to the listener, and stay zero until register runs.
     */
    private int mLastVolume;
    private int mLastMaxVolume;

    public AudioVolumeObserver(Context context, Handler handler, AudioManager audioManager, OnVolumeChangedListener listener)
    {
        super(handler);
        this.mAudioManager = audioManager;
        this.mContext = context;
        this.mListener = listener;
    }

    public void register()
    {
        mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mLastMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mListener.onAudioVolumeChanged(mLastVolume, mLastMaxVolume);
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister()
    {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        checkVolumeLevel();
    }


    public void checkVolumeLevel()
    {
        if (mAudioManager != null)
        {
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int currentMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Any settings change fires onChange, so this comparison drops unrelated ones. For
            // example, if the volume is still 7 of 15, nothing is reported.
            if (currentVolume != mLastVolume || currentMaxVolume != mLastMaxVolume)
            {
                mLastVolume = currentVolume;
                mLastMaxVolume = currentMaxVolume;
                mListener.onAudioVolumeChanged(mLastVolume, mLastMaxVolume);
            }
        }
    }

}
