// Stand-in for the Xiaomi ad mediation library's MMAdError: a load or play error.
package com.xiaomi.ad.mediation;

public class MMAdError {
    /** The ad SDK was not initialised (MiMoNewSdk.init with an app id). */
    public static final int ERROR_NOT_INITIALIZED = -100;
    /** The request named no ad id. */
    public static final int ERROR_EMPTY_AD_ID = -300;

    public int errorCode;
    public int externalErrorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.externalErrorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The error a load meets on this device, or null when the ad can load: the SDK must have been
     * initialised and the ad id must not be empty.
     */
    public static MMAdError checkLoad(String adId) {
        if (!com.xiaomi.ad.mediation.mimonew.MiMoNewSdk.isInitialized()) {
            return new MMAdError(ERROR_NOT_INITIALIZED, "MiMo SDK not initialized");
        }
        if (adId == null || adId.isEmpty()) {
            return new MMAdError(ERROR_EMPTY_AD_ID, "empty ad id");
        }
        return null;
    }

    /** Runs the callback later on the main thread, as the library delivers its callbacks. */
    public static void post(Runnable callback) {
        postDelayed(callback, 0);
    }

    public static void postDelayed(Runnable callback, long delayMillis) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }
}
