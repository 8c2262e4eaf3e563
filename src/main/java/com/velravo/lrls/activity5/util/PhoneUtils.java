package com.velravo.lrls.activity5.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.velravo.lrls.MyApplication;

import java.lang.reflect.Method;

/**
 * Hangs up or answers the ringing call for the video-ring overlay.
 */
public class PhoneUtils {

    /**
     * From Android 9 the call is ended through TelecomManager, which needs ANSWER_PHONE_CALLS;
     * earlier versions end it through the telephony service. Failures are only logged.
     */
    public static void endPhone(TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ((TelecomManager) MyApplication.getContext().getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            callTelephony(telephonyManager, "endCall");
        }
    }

    /**
     * From Android 8.0 the call is answered through TelecomManager, which needs
     * ANSWER_PHONE_CALLS; without it the permission is asked for with request code 123 and the
     * activity retries once it is granted. Earlier versions answer through the telephony service.
     */
    public static void autoAnswerPhone(Activity activity, TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 123);
                return;
            }
            TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        } else {
            callTelephony(telephonyManager, "answerRingingCall");
        }
    }

    private static void callTelephony(TelephonyManager telephonyManager, String methodName) {
        try {
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object iTelephony = getITelephony.invoke(telephonyManager);
            iTelephony.getClass().getMethod(methodName).invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
