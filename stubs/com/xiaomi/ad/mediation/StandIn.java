// Part of the stand-in for the Xiaomi ad mediation library and its splash SDK (no such class in
// the library): what the stand-in loaders and ads of this folder share.
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class StandIn {
    /** The ad SDK was not initialised (MiMoNewSdk.init with an app id). */
    public static final int ERROR_NOT_INITIALIZED = -100;
    /** The request named no ad id. */
    public static final int ERROR_EMPTY_AD_ID = -300;

    /**
     * The error a load meets on this device, or null when the ad can load: the SDK must have been
     * initialised and the ad id must not be empty.
     */
    public static MMAdError checkLoad(String adId) {
        if (!MiMoNewSdk.isInitialized()) {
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
        new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }

    /** A plain ad: one solid block with a word, white on color, that reports a tap to onTap. */
    public static TextView plainView(Context context, String word, int color, View.OnClickListener onTap) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setOnClickListener(onTap);
        return view;
    }
}
