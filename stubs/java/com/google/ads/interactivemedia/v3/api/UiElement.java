// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

/** UI shown over a playing ad. */
public enum UiElement {
    AD_ATTRIBUTION,
    COUNTDOWN
}
