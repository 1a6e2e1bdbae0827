// Stand-in for the TradPlus SDK's TPMediaVideoAdapter (not the real SDK).
package com.tradplus.ads.base.adapter.mediavideo;

import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;

/**
 * Base of an in-stream video adapter. Before loading, the host hands over its video player; this
 * stand-in host sets no ad container and no listener for the raw IMA events.
 */
public abstract class TPMediaVideoAdapter extends TPBaseAdapter {

    /** The host's video player. */
    public Object mVideoObject;
    public ViewGroup mAdContainerView;
    public TPShowAdapterListener mShowListener;
    protected OnIMAEventListener onIMAEventListener;

    public void setAdVideoPlayer(Object videoPlayer) {
        mVideoObject = videoPlayer;
    }

    public void setShowListener(TPShowAdapterListener showListener) {
        mShowListener = showListener;
    }

    @Override
    public void clean() {
        mShowListener = null;
    }

    public interface OnIMAEventListener {
        void onEvent(Object adEvent);
    }
}
