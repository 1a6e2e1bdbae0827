// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

public final class VersionInfo {
    private final int majorVersion;

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }
}
