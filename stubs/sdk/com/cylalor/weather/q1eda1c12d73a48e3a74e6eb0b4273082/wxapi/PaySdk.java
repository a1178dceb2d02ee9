/*
 * Stand-in for the pay SDK that takes an initiated payment (no such SDK is to be had here, and the app's
 * code names none): pay() takes no money and reports the payment not completed. The page asks the
 * backend for the order's result afterwards in any case.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.wxapi;

import android.app.Activity;

public final class PaySdk {
    private PaySdk() {}

    public interface Callback {
        void onResult(boolean completed);
    }

    public static void pay(Activity activity, String payChannel, String payInfo, Callback callback) {
        callback.onResult(false);
    }
}
