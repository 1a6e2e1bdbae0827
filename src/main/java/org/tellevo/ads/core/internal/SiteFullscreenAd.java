package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.manager.AdsActivity;

/**
 * A site ad loaded by SiteAdsManager. show hands this ad's events to AdsActivity through
 * CallbackRegistry and starts it; a blank url shows the page preloaded in the pooled web view.
 */
public class SiteFullscreenAd extends BaseFullscreenAd {

    private final String url;

    public SiteFullscreenAd(AdsFormat format, String adUnitId, String url) {
        super(AdsChannel.SITE, format, adUnitId);
        this.url = url;
    }

    @Override
    public Object getAd() {
        return url;
    }

    @Override
    public void show(Activity activity) {
        CallbackRegistry.put(getAdUnitId(), this::notifyEvent);
        Bundle info = new Bundle();
        info.putString("ads_wgt_ad_id", getAdUnitId());
        info.putString("ads_wgt_ad_url", url);
        info.putInt("ads_wgt_ad_format", getFormat().getType());
        Intent intent = new Intent(activity, AdsActivity.class);
        intent.putExtra("ads_wgt_info", info);
        AdsUtils.startActivity(activity, intent);
    }
}
