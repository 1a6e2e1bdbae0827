// Stand-in for the TradPlus SDK's GlobalTradPlus (not the real SDK).
package com.tradplus.ads.base;

import android.app.Activity;
import android.content.Context;

/**
 * The host's global context and current activity, which the adapters load and show with. The
 * host sets both before it drives an adapter.
 */
public class GlobalTradPlus {

    private static final GlobalTradPlus sInstance = new GlobalTradPlus();

    private Context mContext;
    private Activity mActivity;

    public static GlobalTradPlus getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
