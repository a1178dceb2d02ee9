/* Stand-in for the cssky ad SDK: banner ad callbacks. */
package com.cssky.adadapter.listener;

import com.cssky.adadapter.model.AdEcpmInfo;

public interface BannerAdListener {
    void onAdClick(AdEcpmInfo adEcpmInfo, String transId);
    void onAdShow(AdEcpmInfo adEcpmInfo, String transId);
    void onAdClose(AdEcpmInfo adEcpmInfo, String transId);
}
