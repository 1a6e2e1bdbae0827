/*
 * Collects the fields of one analytics event, for an ad lifecycle step or a crash, and turns them
 * into a nested map for reporting. The static builders pick the event type and source, and all but
 * the crash builder also record channel, format and ad unit through newEvent. Callers then fill in
 * app and device data through setters. Named fields become top-level map keys. Everything passed
 * to setExtra, such as the timestamp and source set at construction and the format, channel and
 * status set by the builders, lands in one extras map that build places under "extra".
 */
package org.tellevo.ads.common.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.tellevo.ads.common.utils.StringUtils;

/**
 * 广告事件包含信息类
 */
public class AdsEvent implements Serializable {

    /**
     * The pattern has no zone, so event_time is written in the device's default time zone.
     * Locale.US keeps the digits ASCII. Not thread-safe: used only while holding its lock.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final String eventName;
    private final String adSource;
    /**
     * Defaults to "USD"; setting it to null or blank drops the currency key from build's output.
     */
    private String currency = "USD";
    private String appId;
    private String appVersion;
    private String sdkVersion;
    private String deviceId;
    private String googleAdId;
    private String adUnitId;
    private String adFormat;
    /**
     * Starts empty, so for SDK and crash events the channel lookup in build yields null and their
     * price is 0.
     */
    private String adChannel = "";
    private float price;
    /**
     * A raw map shared by every setExtra call; the constructor always fills it, so it is never
     * null once an instance exists.
     */
    private Map extras;

    private AdsEvent(AdsEventType event, AdsSource source) {
        this.eventName = event.getName();
        this.adSource = source.getName();
        // One static formatter serves all events, so concurrent constructors take turns here.
        synchronized (TIMESTAMP_FORMAT) {
            this.setExtra("event_time", TIMESTAMP_FORMAT.format(System.currentTimeMillis()));
        }
        this.setExtra("source", adSource);
        // Defaults to 0; setAdOverload later replaces it with 1.
        this.setExtra("ad_overload", 0);
    }

    public static AdsEvent buildAdChannelRequestEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_REQUEST, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdChannelResponseEvent(AdsChannel channel, AdsFormat format, String adUnitId, AdsEventResponse response) {
        AdsEvent event = AdsEvent.newEvent(AdsEventType.AD_RESPONSE, AdsSource.CHANNEL, channel, format, adUnitId);
        event.setResponse(response);
        return event;
    }

    public static AdsEvent buildAdClickEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_CLICK, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdDisplayEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_DISPLAY, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdDisplayFailureEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_DISPLAY_FAILURE, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdExpiredEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_EXPIRED, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdHiddenEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_HIDDEN, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdImpressionEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_IMPRESSION, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdRewardEvent(AdsChannel channel, AdsFormat format, String adUnitId) {
        return AdsEvent.newEvent(AdsEventType.AD_EARNED_REWARD, AdsSource.CHANNEL, channel, format, adUnitId);
    }

    public static AdsEvent buildAdSdkRequestEvent(AdsFormat format, String adUnitId) {
        // SDK events pass no channel, so setChannel leaves adChannel empty and records
        // channel_name as an empty string.
        return AdsEvent.newEvent(AdsEventType.AD_REQUEST, AdsSource.SDK, null, format, adUnitId);
    }

    public static AdsEvent buildAdSdkResponseEvent(AdsFormat format, String adUnitId, AdsEventResponse response) {
        AdsEvent event = AdsEvent.newEvent(AdsEventType.AD_RESPONSE, AdsSource.SDK, null, format, adUnitId);
        event.setResponse(response);
        return event;
    }

    public static AdsEvent buildCrashEvent(String reason) {
        // Skips newEvent, so a crash event has no ad unit, no format and no channel_name extra,
        // only the timestamp, source, overload flag and reason.
        AdsEvent event = new AdsEvent(AdsEventType.CRASH, AdsSource.SDK);
        event.setReason(reason);
        return event;
    }

    private static AdsEvent newEvent(AdsEventType event, AdsSource source, AdsChannel channel, AdsFormat format, String adUnitId) {
        AdsEvent adsEvent = new AdsEvent(event, source);
        adsEvent.setAdUnitId(adUnitId);
        adsEvent.setAdFormat(format);
        adsEvent.setChannel(channel);
        return adsEvent;
    }

    /**
     * 构建事件数据
     *
     * @return json map
     */
    public Map<String, Object> build() {
        // Optional string fields are added only when not blank, so keys such as app_id or gaid are
        // absent rather than null or empty.
        Map<String, Object> map = new HashMap<>();
        // base info
        map.put("event_name", eventName);
        if (StringUtils.isNotBlank(appId)) {
            map.put("app_id", appId);
        }
        if (StringUtils.isNotBlank(appVersion)) {
            map.put("app_version", appVersion);
        }
        if (StringUtils.isNotBlank(sdkVersion)) {
            map.put("sdk_version", sdkVersion);
        }
        if (StringUtils.isNotBlank(deviceId)) {
            map.put("device_id", deviceId);
        }
        if (StringUtils.isNotBlank(googleAdId)) {
            map.put("gaid", googleAdId);
        }
        // extra info
        if (StringUtils.isNotBlank(adUnitId)) {
            map.put("adunit_id", adUnitId);
        }
        // Price is reported only for the h5 channel. With adChannel "h5" and price 1.5f the map
        // gets 1.5 as a Float, while "google" or an empty channel gives the Integer 0.
        if (AdsChannel.fromName(adChannel) == AdsChannel.SITE) {
            map.put("price", price);
        } else {
            map.put("price", 0);
        }
        if (StringUtils.isNotBlank(currency)) {
            map.put("currency", currency);
        }
        if (extras != null) {
            // The extras map itself is stored, not a copy, so setExtra calls made after build also
            // appear in the returned map's "extra" entry.
            map.put("extra", extras);
        }
        return map;
    }

    public AdsFormat getAdFormat() {
        // Maps the stored label back through AdsFormat.formatFromName, because only the label
        // string is kept.
        return AdsFormat.formatFromName(adFormat);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdsEventType getEventType() {
        // Resolves the stored name through fromName, so each builder's type maps back to its own
        // constant.
        return AdsEventType.fromName(eventName);
    }

    public void setAdCurrency(String adCurrency) {
        currency = adCurrency;
    }

    /**
     * The format must not be null, since its label is read at once. The two h5 formats are tagged
     * no_floor_price and every other format floor_price.
     */
    public void setAdFormat(AdsFormat adFormat) {
        this.adFormat = adFormat.getLabel();
        setExtra("format", adFormat.getLabel());
        setExtra("ecpm_type", adFormat == AdsFormat.INTERSTITIAL_H5 || adFormat == AdsFormat.REWARDED_H5 ? "no_floor_price" : "floor_price");
    }

    public void setAdOverload() {
        setExtra("ad_overload", 1);
    }

    public void setAdPrice(float adPrice) {
        this.price = adPrice;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAppBundle(String appPackage) {
        setExtra("app_bundle", appPackage);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceBrand(String deviceBrand) {
        setExtra("device_brand", deviceBrand);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        setExtra("device_manufacturer", deviceManufacturer);
    }

    public void setDeviceModel(String deviceModel) {
        setExtra("device_model", deviceModel);
    }

    /**
     * Creates the map on first use and overwrites any earlier value for the same key, so setting
     * event_time or source here replaces the constructor's value.
     */
    public void setExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap();
        }
        extras.put(key, value);
    }

    public void setExtras(Map<String, Object> extras) {
        if (this.extras == null) {
            this.extras = new HashMap();
        }
        // Merges into the existing extras, and incoming entries win on key clashes.
        this.extras.putAll(extras);
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public void setOsName(String osName) {
        setExtra("os_name", osName);
    }

    public void setOsVersion(String osVersion) {
        setExtra("os_version", osVersion);
    }

    public void setReason(String reason) {
        setExtra("reason", reason);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        // Lists only the named fields and leaves extras and price out of the log string.
        return String.format("Event{eventName='%s', adSource='%s', adChannel='%s', adFormat='%s', appId='%s', appVersion='%s', sdkVersion='%s', adUnitId='%s'}", eventName, adSource, adChannel, adFormat, appId, appVersion, sdkVersion, adUnitId);
    }

    /**
     * 设置广告渠道信息
     *
     * @param channel 指定对应广告渠道
     */
    private void setChannel(AdsChannel channel) {
        // A null channel keeps the current adChannel, which is empty at construction, yet
        // channel_name is written either way.
        if (channel != null) {
            adChannel = channel.getName();
        }
        setExtra("channel_name", adChannel);
    }

    private void setResponse(AdsEventResponse response) {
        // Stores the response label, e.g. onAdLoaded for LOADED, as the status extra.
        setExtra("status", response.getLabel());
    }

}
