// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

/** Settings of the SDK; this stand-in keeps them only. */
public final class ImaSdkSettings {
    private String language;

    ImaSdkSettings() {
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "ImaSdkSettings[language=" + language + "]";
    }
}
