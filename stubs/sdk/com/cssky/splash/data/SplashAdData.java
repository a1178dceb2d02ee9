/* Stand-in for the cssky front-ads page SDK (an ad service): the page's settings. */
package com.cssky.splash.data;

import java.io.Serializable;

public class SplashAdData implements Serializable {
    public final int numberOfAds;
    public final String imageJson;
    public final String progressImageJson;
    public final String imageAdCountJson;
    public final String titleOfAds;
    public final boolean isAdult;
    public final int buttonCooldown;
    public final String floatingTrafficDownloadUrl;
    public final String floatingTrafficIcon;
    public final String adultPromptText;

    public SplashAdData(int numberOfAds, String imageJson, String progressImageJson, String imageAdCountJson,
                        String titleOfAds, boolean isAdult, int buttonCooldown, String floatingTrafficDownloadUrl,
                        String floatingTrafficIcon, String adultPromptText) {
        this.numberOfAds = numberOfAds;
        this.imageJson = imageJson;
        this.progressImageJson = progressImageJson;
        this.imageAdCountJson = imageAdCountJson;
        this.titleOfAds = titleOfAds;
        this.isAdult = isAdult;
        this.buttonCooldown = buttonCooldown;
        this.floatingTrafficDownloadUrl = floatingTrafficDownloadUrl;
        this.floatingTrafficIcon = floatingTrafficIcon;
        this.adultPromptText = adultPromptText;
    }
}
