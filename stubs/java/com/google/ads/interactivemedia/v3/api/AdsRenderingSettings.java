// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

import java.util.Set;

/** How a loaded ad is rendered. Only preloading changes what this stand-in does. */
public final class AdsRenderingSettings {
    boolean enablePreloading;
    private int loadVideoTimeout = -1;
    private Set<UiElement> uiElements;

    AdsRenderingSettings() {
    }

    /** With preloading the ad video is loaded on AdsManager.init, else only on start. */
    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
        this.loadVideoTimeout = loadVideoTimeout;
    }

    public void setUiElements(Set<UiElement> uiElements) {
        this.uiElements = uiElements;
    }

    @Override
    public String toString() {
        return "AdsRenderingSettings[enablePreloading=" + enablePreloading + ", loadVideoTimeout="
                + loadVideoTimeout + ", uiElements=" + uiElements + "]";
    }
}
