package com.brinerix.sdk.ads.media.internal;

import androidx.annotation.NonNull;

import com.brinerix.sdk.ads.BeesMediaAd;

import org.tellevo.ads.common.error.AdsError;

/**
 * Everything an in-stream ad reports, from its load to the end of its playback.
 */
public interface MediaAdListener {

    void onAdLoadSuccess(@NonNull BeesMediaAd ad);

    void onAdLoadFailed(@NonNull AdsError error);

    /**
     * The ad is being played through the MediaAdPlayer; it is not ready for another start.
     */
    void onAdShowing();

    void onAdStarted();

    /**
     * The MediaAdPlayer reports that it plays, after a start or a resume.
     */
    void onAdPlaying();

    void onAdPaused();

    void onAdResumed();

    void onAdProgress(long position, long duration);

    void onAdTapped();

    void onAdClicked();

    void onAdSkipped();

    void onAdCompleted();

    void onAdAllCompleted();

    /**
     * The ad failed after it had loaded.
     */
    void onAdError(AdsError error);

    void onContentPause();

    void onContentResume();
}
