/*
 * Keeps one shared CallHelper, created on first request, and answers an incoming call by whichever
 * means the running Android version supports.
 */
package com.app.videodiy.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

/**
 * Answers the ringing call: through TelecomManager from Android 8.0 (needs ANSWER_PHONE_CALLS,
 * otherwise it throws), before that by pressing the headset hook key.
 */
public class CallHelper {

    private static CallHelper sInstance;

    /**
     * The context argument is not used; the first call creates the instance and every later call
     * returns that same one.
     */
    public static CallHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CallHelper();
        }
        return sInstance;
    }

    public void acceptCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A full key press, down then up, is sent as a media key event so the system sees one
            // hook click.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
    }
}
