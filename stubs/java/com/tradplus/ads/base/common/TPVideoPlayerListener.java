// Stand-in for the TradPlus SDK's TPVideoPlayerListener (not the real SDK).
package com.tradplus.ads.base.common;

/**
 * A host player that only listens to playback; the in-stream adapter cannot render through it.
 */
public interface TPVideoPlayerListener {
}
