/*
 * Stand-in for the Shumei anti-fraud SDK (not served by any registry; its device id comes from Shumei's
 * servers): create() derives the device's box id from the device itself and hands it to the registered
 * callback.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;
import android.os.Build;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;

public final class SmAntiFraud {
    private static IServerSmidCallback callback;

    private SmAntiFraud() {}

    public interface IServerSmidCallback {
        void onSuccess(String boxId);
        void onError(int errCode);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private Set<String> notCollect;

        public String getOrganization() { return organization; }
        public void setOrganization(String organization) { this.organization = organization; }
        public String getAppId() { return appId; }
        public void setAppId(String appId) { this.appId = appId; }
        public String getPublicKey() { return publicKey; }
        public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
        public Set<String> getNotCollect() { return notCollect; }
        public void setNotCollect(Set<String> notCollect) { this.notCollect = notCollect; }
    }

    public static void registerServerIdCallback(IServerSmidCallback serverIdCallback) {
        callback = serverIdCallback;
    }

    /** Returns false when the option has no organization; otherwise the box id goes to the callback. */
    public static boolean create(Context context, SmOption option) {
        if (option.getOrganization() == null || option.getOrganization().isEmpty()) return false;
        String boxId = "BX" + sha256(option.getOrganization() + "|" + device(context)).substring(0, 40);
        if (callback != null) callback.onSuccess(boxId);
        return true;
    }

    static String device(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : Build.FINGERPRINT + "|" + Build.MODEL;
    }

    static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
