/* Stand-in for the cssky ad SDK: native (feed) ad callbacks. */
package com.cssky.adadapter.listener;

import com.cssky.adadapter.model.AdEcpmInfo;

public interface NativeAdListener {
    void onAdShow(AdEcpmInfo adEcpmInfo, String transId);
    void onAdClick(AdEcpmInfo adEcpmInfo, String transId);
    void onAdLoadError(int errorCode, String errorMsg);
}
