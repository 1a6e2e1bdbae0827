// Stand-in for the IMA SDK (Interactive Media Ads), not the real SDK.
package com.google.ads.interactivemedia.v3.api;

/** Where an ad sits in its pod; this stand-in serves single ads and passes none. */
public interface AdPodInfo {
}
