// Stand-in for the Xiaomi ad mediation library's MMAdError: a load or play error.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public int errorCode;
    public int externalErrorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.externalErrorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
