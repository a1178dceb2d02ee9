/*
 * Stand-in for the cssky ad SDK (not served by any registry): the info that each ad callback carries.
 */
package com.cssky.adadapter.model;

public class AdEcpmInfo {
    private String adUniqueId;
    private String adType;
    private String placementId;
    private String requestId;

    public String getAdUniqueId() { return adUniqueId; }
    public void setAdUniqueId(String adUniqueId) { this.adUniqueId = adUniqueId; }
    public String getAdType() { return adType; }
    public void setAdType(String adType) { this.adType = adType; }
    public String getPlacementId() { return placementId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }

    @Override
    public String toString() {
        return "AdEcpmInfo{adUniqueId=" + adUniqueId + ", adType=" + adType + ", placementId=" + placementId
                + ", requestId=" + requestId + "}";
    }
}
