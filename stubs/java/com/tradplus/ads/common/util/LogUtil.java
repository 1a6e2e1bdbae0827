// Stand-in for the TradPlus SDK's LogUtil (not the real SDK).
package com.tradplus.ads.common.util;

import android.util.Log;

public class LogUtil {

    public static void ownShow(String msg, String tag) {
        Log.d(tag, msg);
    }
}
