// Stand-in for the Tanx SDK's video player error (not the real SDK).
package com.alimm.tanx.core.request;

public class TanxPlayerError {
    private final int code;
    private final String message;

    public TanxPlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
