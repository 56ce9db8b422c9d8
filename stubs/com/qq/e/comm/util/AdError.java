// Stand-in for the GDT ad SDK's error value (com.qq.e.comm.util.AdError).
// Not the vendor's code.
package com.qq.e.comm.util;

/**
 * An error code with its message, as handed to the ad listeners.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AdError{code=" + errorCode + ", msg=" + errorMsg + "}";
    }
}
