/* Stand-in for the cssky ad SDK: splash ad callbacks. closeType 0 = skipped, 1 = countdown finished. */
package com.cssky.adadapter.listener;

import com.cssky.adadapter.model.AdEcpmInfo;

public interface SplashAdListener {
    void onLoadSuccess(AdEcpmInfo adEcpmInfo);
    void onLoadFail(String errMsg);
    void onShowSuccess(AdEcpmInfo adEcpmInfo);
    void onShowFail(String errMsg);
    void onAdClick(AdEcpmInfo adEcpmInfo);
    void onAdClose(int closeType, AdEcpmInfo adEcpmInfo);
}
