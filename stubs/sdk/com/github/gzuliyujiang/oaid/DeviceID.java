/*
 * Stand-in for the OAID library (not served by any registry; a real OAID comes from the phone maker's
 * service): getOAID hands back an id made from the device.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.os.Build;
import java.util.UUID;

public final class DeviceID {
    private DeviceID() {}

    public static void getOAID(Context context, IGetter getter) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId != null ? androidId : Build.FINGERPRINT + "|" + Build.MODEL;
        getter.onOAIDGetComplete(UUID.nameUUIDFromBytes(("oaid|" + device).getBytes()).toString());
    }
}
