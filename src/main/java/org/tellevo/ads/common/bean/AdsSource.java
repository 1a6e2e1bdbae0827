package org.tellevo.ads.common.bean;

/**
 * Who reports an event: the SDK itself or one of its ad channels.
 */
public class AdsSource {

    public static final AdsSource CHANNEL = new AdsSource("channel");
    public static final AdsSource SDK = new AdsSource("sdk");

    private final String name;

    private AdsSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
