// Stand-in for the TradPlus SDK's TPError (not the real SDK).
package com.tradplus.ads.base.common;

/**
 * A host error: the host's own message (which kind of failure) plus the network's code and
 * message.
 */
public class TPError {

    private final String tpMessage;
    private String errorCode;
    private String errorMessage;

    public TPError(String tpMessage) {
        this.tpMessage = tpMessage;
    }

    public String getTpMessage() {
        return tpMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return tpMessage + " (" + errorCode + ": " + errorMessage + ")";
    }
}
