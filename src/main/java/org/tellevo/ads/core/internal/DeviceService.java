/*
 * Gathers device, app and advertising identifiers for ad requests and keeps them in fields so the
 * getters are cheap. initialize stores the context weakly along with the config and privacy
 * services, then on a work thread loadDeviceInfo fills the fields and changeDeviceDebugger
 * registers or clears this device as a Mobile Ads test device. The user agent and device id are
 * saved through SpManager, so later runs reuse them instead of rebuilding them. The device id,
 * advertising id and tracking flag pass through the privacy service; when access is denied, fixed
 * placeholders or false are returned. Until the background load finishes, the cached getters
 * return field defaults (null, 0 or false).
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;

public class DeviceService implements IDeviceInfoService {

    /**
     * Starts as a weak reference to null, so getters called before initialize see no context and
     * fall back to undefined orientation or unknown network. Being weak, it does not keep the
     * context from being collected.
     */
    private WeakReference contextRef = new WeakReference(null);

    private IPrivacyService privacyService;
    private TelephonyManager telephonyManager;

    private String userAgent;

    /**
     * Stays null until loadGoogleAdId succeeds, and getGoogleAdId treats null as "not loaded yet".
     */
    private String googleAdId;

    /**
     * Boxed so that null can mean "unknown". isGoogleAdTrackingEnabled reports null as false.
     */
    private Boolean googleAdTrackingEnabled;

    /**
     * Null means not loaded yet. getDeviceId fills it lazily when the background load skipped it.
     */
    private String deviceId;

    private String appPackageName;
    private String appName;

    private String appVersion;

    private float deviceDensity;
    private boolean deviceIsTablet;

    private boolean deviceIsEmulator;

    private int screenWidth;
    private int screenHeight;

    private SpManager spManager;

    private IConfigService configService;

    @Override
    public void changeDeviceDebugger() {
        // Reads the field directly rather than getDeviceId, so nothing is registered when loading
        // was skipped for privacy or has not run yet.
        if (StringUtils.isBlank(deviceId)) {
            AdsLog.iTag("DeviceService", "Device Is Empty, Skipping Set Test Device.");
            return;
        }
        boolean debuggerEnabled = configService != null && configService.isDebuggerEnabled();
        // Emulators and debugger-enabled configs register this device as a test device. Otherwise
        // the list is cleared so earlier registrations do not persist. The rest of the request
        // configuration (the privacy tags) is kept.
        if (!deviceIsEmulator() && !debuggerEnabled) {
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(Collections.emptyList()).build());
            AdsLog.d("Set This Device Is Not Test Device!");
        } else {
            // The registered id is the uppercased result of StringUtils.encryptMD5 applied to
            // deviceId. The builder keeps the other request settings.
            List list = Collections.singletonList(StringUtils.encryptMD5(deviceId).toUpperCase());
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(list).build());
            AdsLog.d("Set This Device Is Test Device!");
        }
    }

    @Override
    public boolean deviceIsEmulator() {
        return deviceIsEmulator;
    }

    @Override
    public boolean deviceIsTablet() {
        return deviceIsTablet;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppPackageName() {
        return appPackageName;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    @Override
    public float getDeviceDensity() {
        return deviceDensity;
    }

    @Override
    public String getDeviceId() {
        // The privacy check comes first, so a cached id is hidden as soon as access is revoked.
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return "0000000000000000";
        }
        // Covers the case where initialize's background load skipped the id. loadDeviceId reuses
        // the saved id or generates and saves a new one.
        if (deviceId == null) {
            deviceId = loadDeviceId();
        }
        // A blank stored id also yields the placeholder.
        if (StringUtils.isBlank(deviceId)) {
            return "0000000000000000";
        } else {
            return deviceId;
        }
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public int getDeviceOrientation() {
        // Stays UNDEFINED when the context has been collected or initialize was never called.
        int deviceOrientation = Configuration.ORIENTATION_UNDEFINED;
        Context context = (Context) contextRef.get();
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null) {
                deviceOrientation = configuration.orientation;
            }
        }
        return deviceOrientation;
    }

    @Override
    public String getGoogleAdId() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return "00000000-0000-0000-0000-000000000000";
        }
        // The first call loads synchronously on the caller's thread but still returns the
        // placeholder. Later calls return the loaded id. If loading fails, the field stays null
        // and each later call tries again.
        if (googleAdId == null) {
            loadGoogleAdId();
            return "00000000-0000-0000-0000-000000000000";
        } else {
            return googleAdId;
        }
    }

    @Override
    public String getMccMnc() {
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            // The operator string is the 3-digit MCC followed by the MNC. For example, "310260"
            // becomes "310-260". Requiring more than 3 characters guarantees a non-empty MNC.
            if (networkOperator != null && !networkOperator.isEmpty() && networkOperator.length() > 3) {
                String mcc = networkOperator.substring(0, 3);
                String mnc = networkOperator.substring(3);
                return mcc + '-' + mnc;
            }
        }
        // Empty when no telephony manager was obtained or the operator is unknown.
        return "";
    }

    @Override
    public NetworkUtils.NetworkType getNetworkType() {
        Context context = (Context) contextRef.get();
        if (context != null) {
            return NetworkUtils.getNetworkType(context);
        } else {
            return NetworkUtils.NetworkType.NETWORK_UNKNOWN;
        }
    }

    @Override
    public String getOsName() {
        return "Android";
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void initialize(Context context, IConfigService configService, IPrivacyService privacyService) {
        // Replaces the null placeholder reference. The getters null-check telephonyManager before
        // using it.
        contextRef = new WeakReference(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.privacyService = privacyService;
        this.configService = configService;
        spManager = SpManager.getInstance(context);
        // Loading runs off the caller's thread because the advertising id lookup and WebView user
        // agent can block. changeDeviceDebugger runs after it, so deviceId and the emulator flag
        // are already set.
        TaskManager.getInstance().runWorkThread(() -> {
            loadDeviceInfo(context);
            changeDeviceDebugger();
        });
    }

    @Override
    public boolean isGoogleAdTrackingEnabled() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return false;
        }
        // Null means the load has not run or failed, and that is reported as tracking disabled.
        if (googleAdTrackingEnabled == null) {
            return false;
        } else {
            return googleAdTrackingEnabled;
        }
    }

    @Override
    public String toString() {
        // Logged by loadGoogleAdId after a successful load. It includes the identifiers.
        return "DeviceService{" +
                "userAgent='" + userAgent + '\'' +
                ", googleAdId='" + googleAdId + '\'' +
                ", googleAdTrackingEnabled=" + googleAdTrackingEnabled +
                ", deviceId='" + deviceId + '\'' +
                ", packageName='" + appPackageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceDensity=" + deviceDensity +
                ", deviceIsTablet=" + deviceIsTablet +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                '}';
    }

    private String readAndroidId() {
        String androidId = "";
        try {
            Context context = (Context) contextRef.get();
            // A missing context throws here, and the catch returns "".
            androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Known Android ID shared by many devices, treated as missing
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = "";
            }
            // Settings.Secure.getString can return null, and null is normalized to "" so callers
            // only test emptiness.
            if (androidId == null) {
                androidId = "";
            }
        } catch (Exception e) {

        }
        return androidId;
    }

    @Override
    public String getCarrier() {
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        }
        return "";
    }

    private String buildWebUserAgent() {
        String userAgent = "";
        try {
            Context context = (Context) contextRef.get();
            // Any exception, such as a null context or no WebView, leaves the string empty so the
            // fallback below builds one.
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
        }

        // Fall back to a minimal user agent built from the device info
        if (TextUtils.isEmpty(userAgent) || userAgent.contains("UNAVAILABLE")) {
            String deviceManufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            // Avoids repeating the manufacturer. Model "samsung SM-G991B" becomes "Samsung
            // SM-G991B". Manufacturer "Google" with model "Pixel 7" gives "Google Pixel 7". The
            // check is case-sensitive.
            if (deviceModel.startsWith(deviceManufacturer)) {
                deviceModel = capitalize(deviceModel);
            } else {
                deviceModel = String.format(Locale.US, "%s %s", capitalize(deviceManufacturer), deviceModel);
            }
            // For example: "Mozilla/5.0 (Linux; U; Android 13; Google Pixel 7)".
            userAgent = String.format(Locale.US, "Mozilla/5.0 (Linux; U; Android %s; %s)", Build.VERSION.RELEASE, deviceModel);
        }
        return userAgent;
    }

    private String generateFallbackId() {
        // Prefers ANDROID_ID and uses 16 random hex characters when it is empty.
        String uuid = readAndroidId();
        AdsLog.iTag("DeviceService", "AndroidId: %s", uuid);
        if (TextUtils.isEmpty(uuid)) {
            uuid = StringUtils.getRandomHEXValue(16);
        }
        try {
            // An id that parses as the integer 0 is also replaced. Non-numeric ids, or ids outside
            // int range, throw NumberFormatException, which is ignored, so the id is kept.
            if (Integer.parseInt(uuid) == 0) {
                uuid = StringUtils.getRandomHEXValue(16);
            }
        } catch (Exception e) { }
        return uuid;
    }

    private int readScreenWidth(WindowManager windowManager) {
        if (windowManager != null) {
            Point point = new Point();
            Display display = windowManager.getDefaultDisplay();
            // getRealSize gives the full display size in pixels for the current rotation, without
            // subtracting system bars. That is why width and height swap when the device rotates.
            display.getRealSize(point);
            return point.x;
        }
        return 0;
    }

    public boolean detectEmulator() {
        // Heuristic match of case-sensitive Build prefixes. For example, HARDWARE "ranchu" or
        // DEVICE "goldfish" counts as an emulator.
        return containsAnyPrefix(Build.DEVICE, "goldfish,vbox") ||
                containsAnyPrefix(Build.HARDWARE, "ranchu,generic,vbox") ||
                containsAnyPrefix(Build.MANUFACTURER, "Genymotion") ||
                containsAnyPrefix(Build.MODEL, "Android SDK built for x86");
    }

    private String loadAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Looks up appPackageName, so loadDeviceInfo must set the package name before calling
            // this. A NameNotFoundException returns "".
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName, 0);
            if (packageInfo != null) {
                appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

    private PackageInfo loadPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            // On any failure it returns null, which loadAppVersion turns into "unknown".
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
        }
        return packageInfo;
    }

    private boolean isTablet(Context context) {
        // Tablet means a smallest width of at least 600dp. A phone at 411dp gives false and a
        // 7-inch tablet at 600dp gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private String readPackageName(Context context) {
        return context.getPackageName();
    }

    private String loadAppVersion(PackageInfo packageInfo) {
        try {
            // A null packageInfo throws here and yields "unknown". A null versionName is returned
            // as null.
            return packageInfo.versionName;
        } catch (Exception e) {
        }
        return "unknown";
    }

    private void loadGoogleAdId() {
        Context ctx = (Context)contextRef.get();
        if (ctx == null) {
            AdsLog.iTag("DeviceService", "Start Load Google Id Fail: context is null.");
            return;
        }
        AdsLog.iTag("DeviceService", "Start Load Google Id...");
        // The identifier is only queried when Play services report SUCCESS. Otherwise googleAdId
        // and the tracking flag stay null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                googleAdId = adInfo.getId();
                // Tracking counts as enabled when the user has not limited ad tracking.
                googleAdTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
                AdsLog.iTag("DeviceService", this.toString());
            } catch (Throwable e) {
                AdsLog.wTag("DeviceService", "Google Ad Info and LMT Load Error! Message: " + e.getMessage());
            }
        } else {
            AdsLog.eTag("DeviceService", "Google Play Service Is Not Available...");
        }
    }

    private int readScreenHeight(WindowManager windowManager) {
        if (windowManager != null) {
            Point point = new Point();
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(point);
            return point.y;
        }
        return 0;
    }

    private void loadDeviceInfo(Context context) {
        // Order matters here: readPackageName must run before loadAppName. resolveUserAgent relies
        // on spManager, which initialize sets before starting this task.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        PackageInfo packageInfo = loadPackageInfo(context);
        userAgent = resolveUserAgent();
        appPackageName = readPackageName(context);
        appName = loadAppName(context);
        appVersion = loadAppVersion(packageInfo);
        deviceDensity = displayMetrics.density;
        deviceIsTablet = isTablet(context);
        screenWidth = readScreenWidth(windowManager);
        screenHeight = readScreenHeight(windowManager);
        // changeDeviceDebugger reads this flag right after this method returns.
        deviceIsEmulator = detectEmulator();
        // The getters treat a null privacyService as allowed, but here a non-null service granting
        // access is required. Otherwise the ids are loaded later, on demand, by getDeviceId and
        // getGoogleAdId.
        if (privacyService != null && privacyService.checkDeviceDataAccess()) {
            AdsLog.iTag("DeviceService", "Start Loading Device Id And Google Ad Id.");
            deviceId = loadDeviceId();
            loadGoogleAdId();
        } else {
            AdsLog.wTag("DeviceService", "Skipping Loading Device Id And Google Ad Id.");
        }
    }

    /**
     * Null or empty input returns "". Only the first character changes, so "pixel" becomes
     * "Pixel".
     */
    private static String capitalize(String str) {
        if (str != null && !str.isEmpty()) {
            char first = str.charAt(0);
            if (Character.isUpperCase(first)) {
                return str;
            } else {
                return Character.toUpperCase(first) + str.substring(1);
            }
        }
        return "";
    }

    // Checks whether str starts with any entry of a comma-separated prefix list
    private boolean containsAnyPrefix(String str, String prefixes) {
        // Splits on commas followed by optional whitespace, so "ranchu,generic,vbox" becomes three
        // prefixes.
        List<String> prefixList = TextUtils.isEmpty(prefixes)
                ? Collections.emptyList()
                : Arrays.asList(prefixes.split(",\\s*"));
        for (String prefix : prefixList) {
            if (str.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private String resolveUserAgent() {
        // A saved user agent is reused across launches. A freshly built one, including the
        // fallback string, is saved for next time.
        String ua = spManager.getUserAgent();
        if (StringUtils.isNotBlank(ua)) {
            return ua;
        }
        ua = buildWebUserAgent();
        spManager.saveUserAgent(ua);
        return ua;
    }

    private String loadDeviceId() {
        // The saved id may be the ANDROID_ID or a random value from generateFallbackId, and it is
        // reused unchanged once saved.
        String udid = spManager.getAndroidId();
        if (StringUtils.isNotBlank(udid)) {
            return udid;
        }
        udid = generateFallbackId();
        spManager.saveAndroidId(udid);
        return udid;
    }
}
