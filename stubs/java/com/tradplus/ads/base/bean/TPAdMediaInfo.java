// Stand-in for the TradPlus SDK's TPAdMediaInfo (not the real SDK).
package com.tradplus.ads.base.bean;

/**
 * The ad video a TPVideoAdPlayer is asked to load and play.
 */
public class TPAdMediaInfo {

    private final String url;

    public TPAdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
