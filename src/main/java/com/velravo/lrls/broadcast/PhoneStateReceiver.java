package com.velravo.lrls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velravo.lrls.activity5.handle.VideoRingHandler;

/**
 * Hears phone-state changes: a ringing call shows the caller's video ring, and any other state
 * (answered or ended) closes it.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            VideoRingHandler.showVideoRing(context.getApplicationContext(), intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        } else {
            VideoRingHandler.closeVideoRing(context.getApplicationContext());
        }
    }
}
