/*
 * A fixed set of ad channels, each pairing a lowercase name with an integer priority. fromName
 * maps a case-insensitive name to one of the three constants, and returns null for empty input or,
 * after logging, for an unrecognised name.
 */
package org.tellevo.ads.common.bean;

import android.text.TextUtils;

import java.util.Objects;

import org.tellevo.ads.common.log.AdsLog;

public class AdsChannel {

    public static final AdsChannel GOOGLE = new AdsChannel("google", 0);
    public static final AdsChannel SITE = new AdsChannel("h5", 1);
    public static final AdsChannel RTB = new AdsChannel("rtb", -1);

    public static AdsChannel fromName(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        } else if (channel.equalsIgnoreCase("google")) {
            return GOOGLE;
        } else if (channel.equalsIgnoreCase("h5")) {
            return SITE;
        } else if (channel.equalsIgnoreCase("rtb")) {
            return RTB;
        } else {
            AdsLog.e("Unknown ads channel: %s", channel);
            return null;
        }
    }

    private final String name;

    private final int priority;

    /**
     * Private, so GOOGLE, SITE and RTB are the only instances, yet equals still compares name and
     * priority rather than identity.
     */
    private AdsChannel(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AdsChannel)) return false;
        final AdsChannel other = (AdsChannel) obj;
        return this.priority == other.priority && Objects.equals(this.name, other.name);
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, priority);
    }

    @Override
    public String toString() {
        // Returns the same string as getName, e.g. "h5" for SITE.
        return name;
    }
}
