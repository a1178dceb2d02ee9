/*
 * Stand-in for Umeng's common SDK. The registry serves com.umeng.umsdk:common, but its UMID is issued by
 * Umeng's servers, which can't be had here. This stand-in makes the UMID from the device and the app key,
 * available once the policy is granted and init() has run.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;
import android.os.Build;
import java.util.UUID;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean granted;
    private static String appKey;

    private UMConfigure() {}

    public static void submitPolicyGrantResult(Context context, boolean grant) {
        granted = grant;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (granted) appKey = appkey;
    }

    public static String getUMIDString(Context context) {
        if (appKey == null) return null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId != null ? androidId : Build.FINGERPRINT + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes((appKey + "|" + device).getBytes()).toString().replace("-", "");
    }
}
