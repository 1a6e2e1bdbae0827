/*
 * Static helpers for the SDK: precondition checks that throw on a wrong thread or bad argument, ad
 * expiry by format, signing-certificate hashing, crash text capped at 16 KiB of UTF-8,
 * process-name lookup, manifest meta-data reads, getprop-based logging switches, numeric random
 * ids and activity launching. Most lookups swallow their own failures and return "", null or the
 * text "null" instead of throwing. Crash text goes from getStackTraceText through toUtf8Truncated,
 * and signature hashing from getPackageSignatures through digestToHex.
 */
package org.tellevo.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;

public final class AdsUtils {

    /**
     * Compares Looper identity, so a thread without a Looper always fails; the message names both
     * threads, with "null current looper" standing in for the caller's missing Looper.
     */
    public static void checkHandlerThread(Handler handler) {
        Looper currentThreadLooper = Looper.myLooper();
        if (currentThreadLooper != handler.getLooper()) {
            String currentThreadName = currentThreadLooper != null ? currentThreadLooper.getThread().getName() : "null current looper";
            String handlerThreadName = handler.getLooper().getThread().getName();
            throw new IllegalStateException("Must be called on " + handlerThreadName + " thread, but got " + currentThreadName + ".");
        }
    }

    public static void checkMainThread() {
        checkMainThread("Must be called on the main application thread");
    }

    public static String checkNotEmpty(String string) {
        return checkNotEmpty(string, "Given String is empty or null");
    }

    public static <T> T checkNotNull(T reference) {
        return checkNotNull(reference, "null reference");
    }

    /**
     * Hours a cached ad stays usable: APP_OPEN 4, the two H5 formats 2, every other format 1.
     */
    public static int getAdExpirationHour(@NonNull AdsFormat adsFormat) {
        if (adsFormat == AdsFormat.APP_OPEN) {
            return 4;
        }

        if (adsFormat == AdsFormat.INTERSTITIAL_H5 || adsFormat == AdsFormat.REWARDED_H5) {
            return 2;
        }

        return 1;
    }

    /**
     * Return signing signatures hash.
     *
     * @return signing signatures
     */
    public static String getAppSignaturesHash(final Context context, final String hashAlgorithm) {
        final Signature[] signatures = getPackageSignatures(context);
        if (signatures == null) return "";
        for (final Signature signature : signatures) {
            String hash = digestToHex(signature.toByteArray(), hashAlgorithm);
            if (!TextUtils.isEmpty(hash)) {
                return hash;
            }
        }
        return "";
    }

    /**
     * Falls back from the stack-trace text to the localized message to the class name; any
     * exception along the way yields the literal "null".
     */
    public static String getCrashInfo(@NonNull Throwable throwable) {
        try {
            String errLog = getStackTraceText(throwable);
            if (StringUtils.isBlank(errLog)) {
                errLog = throwable.getLocalizedMessage();
                if (StringUtils.isBlank(errLog)) {
                    errLog = throwable.getClass().getName();
                }
            }

            final int maxLength = 16 * 1024;
            if (StringUtils.isNotBlank(errLog)) {
                // Measures UTF-8 bytes, not chars: 6000 three-byte characters are 18000 bytes,
                // over the 16384 limit, so they get truncated even though the String length is
                // only 6000.
                if (errLog.getBytes(StandardCharsets.UTF_8).length > maxLength) {
                    return new String(toUtf8Truncated(errLog), StandardCharsets.UTF_8);
                }
                return errLog;
            }

        } catch (Exception e) {
            // ignore
        }

        return "null";
    }

    /**
     * Tries /proc/<pid>/cmdline first and asks ActivityManager only when that gives a blank name.
     */
    public static String getCurrentProcessName(Context context) {
        String cmdProcessName = getProcessCmdline();
        if (StringUtils.isNotBlank(cmdProcessName)) {
            return cmdProcessName;
        }

        return getRunningProcessName(context);
    }

    /**
     * Any meta-data type is turned into text with String.valueOf, so an integer value 123 comes
     * back as "123"; null means no Context, no meta-data bundle, a missing key or a failed package
     * lookup.
     */
    public static String getMetaDataInApp(Context context, String key) {
        if (context == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            Bundle metadata = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (metadata == null) {
                return null;
            }
            Object result = metadata.get(key);
            return (result != null) ? String.valueOf(result) : null;

        } catch (PackageManager.NameNotFoundException e) {
            AdsLog.e(String.format("Load App Id Has Error: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * cacheTime must come from SystemClock.elapsedRealtime, not wall-clock time, or the difference
     * is meaningless. For APP_OPEN the limit is 4*60*60*1000 = 14,400,000 ms, and the ad counts as
     * expired from exactly that point on.
     */
    public static boolean isAdExpired(@NonNull AdsFormat adsFormat, long cacheTime) {
        int expirationHour = getAdExpirationHour(adsFormat);
        if (expirationHour <= 0) {
            return true;
        }

        final long expireTime = expirationHour * 60 * 60 * 1000L;
        long elapsedTime = SystemClock.elapsedRealtime() - cacheTime;
        return elapsedTime >= expireTime;
    }

    public static boolean readInfoLoggingEnabled(String packageName) {
        // getSystemProperty returns "" on any failure, so equalsIgnoreCase never runs on null;
        // info logging is on only when the property equals this package name.
        return getSystemProperty("debug.wgt.sdk.info").equalsIgnoreCase(packageName);
    }

    public static boolean readVerboseLoggingEnabled() {
        return getSystemProperty("debug.wgt.sdk").equalsIgnoreCase("DEBUG");
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
     * caller's Intent is changed in place before launch.
     */
    public static void startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            AdsLog.w("Can't start activity!");
            return;
        }

        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            AdsLog.w("Context is not Activity type. Intent flag FLAG_ACTIVITY_NEW_TASK added.");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Return the application's signature.
     *
     * @return the application's signature
     */
    private static Signature[] getPackageSignatures(final Context context) {
        if (context == null) {
            return null;
        }
        final String packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                // An unsigned package has no signing info.
                if (pi == null || pi.signingInfo == null) return null;
                SigningInfo signature = pi.signingInfo;
                if (signature.hasMultipleSigners()) {
                    return signature.getApkContentsSigners();
                } else {
                    return signature.getSigningCertificateHistory();
                }

            } else {
                @SuppressLint("PackageManagerGetSignatures")
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (pi == null) return null;
                return pi.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the getprop shell command and keeps only its first output line; "" when there is no
     * output or an IOException occurs.
     */
    private static String getSystemProperty(String key) {
        BufferedReader reader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String readLine = reader.readLine();
            if (readLine != null) {
                return readLine;
            }

        } catch (IOException e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
            // Ends the process and closes its other streams.
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

    public static void checkMainThread(String errorMessage) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Blank covers whitespace-only strings too; the message object is turned into text only when
     * the check fails.
     */
    public static String checkNotEmpty(String string, Object errorMessage) {
        if (StringUtils.isBlank(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Produces digits only, each uniform over 0–9, so leading zeros are possible and the id must
     * stay a String; a length of zero or less gives "".
     */
    public static String generateSecureRandomId(int length) {
        Random random = new SecureRandom();
        StringBuilder request_id = new StringBuilder();
        String base = "0123456789";
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(base.length());
            request_id.append(base.charAt(index));
        }
        return request_id.toString();
    }

    /**
     * Same Looper-identity check as the one-argument form, but throws the caller's message instead
     * of naming threads.
     */
    public static void checkHandlerThread(Handler handler, String errorMessage) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    private static String digestToHex(byte[] data, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digestBytes = md.digest(data);
            StringBuilder hexString = new StringBuilder();
            for (byte b : digestBytes) {
                // The 0xFF mask turns a negative byte such as -1 into 255, giving "ff" instead of
                // "ffffffff"; single-digit results such as "a" are padded to "0a" so each byte
                // gives exactly two characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Matches this process's pid against the running-process list; returns "" for a missing
     * service, an empty list, no match or any Throwable.
     */
    private static String getRunningProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "";
            }

            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
                return "";
            }

            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == pid) {
                    if (processInfo.processName != null) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return "";
    }

    private static String getStackTraceText(Throwable err) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            err.printStackTrace(writer);
            Throwable cause = err.getCause();
            while (cause != null) {
                cause.printStackTrace(writer);
                cause = cause.getCause();
            }
            writer.close();
            // The alternation tries "\r\n" and "\n\r" before the single characters, so a
            // two-character line break becomes one <br> rather than two.
            return stringWriter.toString().replaceAll("(\r\n|\n\r|\n|\r)", "<br>");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts at 16384 bytes without splitting a multi-byte character. For a 3-byte character at
     * 16382–16384, the loop steps back from 16383 to its lead byte at 16382, and the copy keeps
     * 16382 bytes.
     */
    private static byte[] toUtf8Truncated(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= 16 * 1024) {
            return bytes;
        }

        // An ASCII byte at the cut point means the first 16384 bytes end on a character boundary.
        if ((0x80 & bytes[16 * 1024]) == 0x00) {
            return Arrays.copyOf(bytes, 16 * 1024);
        }

        int headIndex = 16 * 1024;
        int tailIndex = 16 * 1024 - 1;

        // Step back over UTF-8 continuation bytes (10xxxxxx)
        while ((0x80 & bytes[tailIndex]) != 0 && (0x40 & bytes[tailIndex]) == 0) {
            tailIndex--;
            headIndex--;
        }

        // Drop a dangling lead byte, keep a complete ASCII byte
        return (0x80 & bytes[tailIndex]) != 0 ? Arrays.copyOf(bytes, tailIndex) : Arrays.copyOf(bytes, headIndex);
    }

    /**
     * String.trim also strips the NUL characters that pad cmdline, since they are below U+0020; a
     * null first line throws and is caught, returning "".
     */
    private static String getProcessCmdline() {
        try {
            int pid = android.os.Process.myPid();
            File file = new File("/proc/" + pid + "/cmdline");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String processName = bufferedReader.readLine().trim();
            bufferedReader.close();
            return processName;
        } catch (Throwable t) {
            return "";
        }
    }

}
