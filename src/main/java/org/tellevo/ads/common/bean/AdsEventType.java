/*
 * Names the kinds of ad analytics events: request, response, display, display failure, impression,
 * click, expiry, hiding, reward, plus crash. AdsEvent stores only the name string and rebuilds the
 * type through fromName. fromName matches case-insensitively, returns null on empty input, and
 * logs and then returns null on any name it does not know.
 */
package org.tellevo.ads.common.bean;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

import org.tellevo.ads.common.log.AdsLog;

/**
 * Any name can be wrapped through the public constructor, but fromName only ever returns the
 * constants below. Equality compares the name alone.
 */
public class AdsEventType {

    /**
     * 广告事件类型
     */

    public static final AdsEventType CRASH = new AdsEventType("crash");
    /**
     * Each name here must also appear in fromName. Otherwise AdsEvent.getEventType returns
     * null for events of that type.
     */
    public static final AdsEventType AD_REQUEST = new AdsEventType("request");
    public static final AdsEventType AD_RESPONSE = new AdsEventType("response");
    public static final AdsEventType AD_DISPLAY = new AdsEventType("display");
    public static final AdsEventType AD_DISPLAY_FAILURE = new AdsEventType("display_failed");
    public static final AdsEventType AD_IMPRESSION = new AdsEventType("impression");
    public static final AdsEventType AD_CLICK = new AdsEventType("click");
    public static final AdsEventType AD_EXPIRED = new AdsEventType("expired");
    public static final AdsEventType AD_HIDDEN = new AdsEventType("hidden");
    public static final AdsEventType AD_EARNED_REWARD = new AdsEventType("earned_reward");

    /**
     * Checks run in declaration order. "REQUEST" and "Request" both return AD_REQUEST, while
     * "requested" falls through to the log branch.
     */
    public static AdsEventType fromName(String event) {
        if (TextUtils.isEmpty(event)) {
            return null;
        } else if (event.equalsIgnoreCase("crash")) {
            return CRASH;
        } else if (event.equalsIgnoreCase("request")) {
            return AD_REQUEST;
        } else if (event.equalsIgnoreCase("response")) {
            return AD_RESPONSE;
        } else if (event.equalsIgnoreCase("display")) {
            return AD_DISPLAY;
        } else if (event.equalsIgnoreCase("display_failed")) {
            return AD_DISPLAY_FAILURE;
        } else if (event.equalsIgnoreCase("impression")) {
            return AD_IMPRESSION;
        } else if (event.equalsIgnoreCase("click")) {
            return AD_CLICK;
        } else if (event.equalsIgnoreCase("expired")) {
            return AD_EXPIRED;
        } else if (event.equalsIgnoreCase("hidden")) {
            return AD_HIDDEN;
        } else if (event.equalsIgnoreCase("earned_reward")) {
            return AD_EARNED_REWARD;
        } else {
            AdsLog.e("Unknown ads event: %s", event);
            return null;
        }
    }

    private final String name;

    public AdsEventType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // AdsEventType with the same name. There is no identity shortcut, so even the same object
        // goes through the name comparison.
        if (obj == null || getClass() != obj.getClass())
            return false;
        final AdsEventType that = (AdsEventType) obj;
        return Objects.equals(this.name, that.name);
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, matching equals, so types can serve as hash map keys.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the output independent of the device language.
        return String.format(Locale.ENGLISH, "AdsEventType{name='%s'}", name);
    }

}
