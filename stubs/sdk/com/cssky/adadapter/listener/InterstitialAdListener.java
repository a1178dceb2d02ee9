/* Stand-in for the cssky ad SDK: interstitial ad callbacks. */
package com.cssky.adadapter.listener;

import com.cssky.adadapter.model.AdEcpmInfo;

public interface InterstitialAdListener {
    void onAdShow(AdEcpmInfo adEcpmInfo, String transId);
    void onAdClick(AdEcpmInfo adEcpmInfo, String transId);
    void onSkippedVideo(AdEcpmInfo adEcpmInfo, String transId);
    void onAdClose(AdEcpmInfo adEcpmInfo, String transId);
    void onVideoComplete(AdEcpmInfo adEcpmInfo, String transId);
}
