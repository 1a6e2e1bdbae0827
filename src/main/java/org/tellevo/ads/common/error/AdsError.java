/*
 * Creates the error values the SDK hands to its listeners. Each static factory fixes one code and
 * message pair: the 1000s cover initialization and environment problems, the 2000s cover ad units
 * and ad state, and 3001 wraps a message passed in by the caller. The constructor is private and
 * both fields are final, so an instance comes only from a factory and cannot change afterwards.
 */
package org.tellevo.ads.common.error;

import java.util.Locale;

/**
 * An error handed to the SDK's listeners: a code and a message.
 */
public class AdsError {

    private final int errorCode;

    private final String errorMessage;

    private AdsError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static AdsError createSdkInitializeFailError() {
        return new AdsError(1001, "SDK initialization failed.");
    }

    /**
     * Shares code 1001 with the no-argument form, so the code alone does not tell them apart. The
     * reason is appended by string concatenation, so a null reason reads "SDK initialization
     * failed: null".
     */
    public static AdsError createSdkInitializeFailError(String reason) {
        return new AdsError(1001, "SDK initialization failed: " + reason);
    }

    public static AdsError createSdkNotInitializeError() {
        return new AdsError(1002, "SDK not initialized.");
    }

    public static AdsError createNoAppIdError(String appKey, String apiName) {
        // Locale.US keeps the formatting the same on every device locale. For example, appKey "K"
        // and apiName "Ads" give a message naming meta-data "K" for the Ads SDK.
        return new AdsError(1003, String.format(Locale.US, "No app id: set the meta-data \"%s\" in AndroidManifest.xml for the %s SDK.", appKey, apiName));
    }

    public static AdsError createAppIdInvalidError() {
        return new AdsError(1004, "The app id is invalid: it must have 8 characters.");
    }

    public static AdsError createContextError() {
        return new AdsError(1005, "The context is no longer available.");
    }

    public static AdsError createNoAdsError() {
        return new AdsError(1006, "Google Mobile Ads SDK not found.");
    }

    public static AdsError createInternalError() {
        return new AdsError(1007, "Internal error.");
    }

    public static AdsError createAdUnitIdError() {
        return new AdsError(2001, "The ad unit id is empty or invalid.");
    }

    public static AdsError createAdTagUrlError() {
        return new AdsError(2002, "The ad tag url is empty.");
    }

    public static AdsError createAdNotFillError() {
        return new AdsError(2003, "No fill.");
    }

    public static AdsError createAdNotReadyError() {
        return new AdsError(2004, "The ad is not ready.");
    }

    public static AdsError createAdNotReadyDisplayError() {
        return new AdsError(2005, "The ad is not ready to display or is already showing.");
    }

    public static AdsError createAdRenderError() {
        return new AdsError(2006, "The ad failed to render.");
    }

    public static AdsError createNativeAdViewError() {
        return new AdsError(2007, "The native ad view or view binder is invalid.");
    }

    public static AdsError createGoogleAdError(String message) {
        // The message is appended as given, so a null message reads "Google ad error: null".
        return new AdsError(3001, "Google ad error: " + message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // For example, code 2003 prints as AdsError{code=2003, message='No fill.'}.
        return "AdsError{code=" + errorCode + ", message='" + errorMessage + "'}";
    }
}
