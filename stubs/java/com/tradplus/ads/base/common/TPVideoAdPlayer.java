// Stand-in for the TradPlus SDK's TPVideoAdPlayer (not the real SDK).
package com.tradplus.ads.base.common;

import com.tradplus.ads.base.bean.TPAdMediaInfo;

/**
 * The app's video player as TradPlus hands it to in-stream adapters: the network loads, plays,
 * pauses and stops ads on it and learns about playback from the callbacks it adds.
 */
public interface TPVideoAdPlayer {

    void addCallback(TPVideoAdPlayerCallback callback);

    void removeCallback(TPVideoAdPlayerCallback callback);

    /**
     * @param adPodInfo the network's pod info, or null
     */
    void loadAd(TPAdMediaInfo mediaInfo, Object adPodInfo);

    void playAd(TPAdMediaInfo mediaInfo);

    void pauseAd(TPAdMediaInfo mediaInfo);

    void stopAd(TPAdMediaInfo mediaInfo);

    TPVideoProgressUpdate getAdProgress();

    interface TPVideoAdPlayerCallback {

        void onPlay(TPAdMediaInfo mediaInfo);

        void onPause(TPAdMediaInfo mediaInfo);

        void onResume(TPAdMediaInfo mediaInfo);

        void onEnded(TPAdMediaInfo mediaInfo);

        void onError(TPAdMediaInfo mediaInfo);

        void onAdProgress(TPAdMediaInfo mediaInfo, TPVideoProgressUpdate progress);
    }
}
