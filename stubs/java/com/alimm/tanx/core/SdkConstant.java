// Stand-in for the Tanx SDK's version constant (not the real SDK).
package com.alimm.tanx.core;

public final class SdkConstant {
    private static final String SDK_VERSION = "1.0.0";

    private SdkConstant() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
