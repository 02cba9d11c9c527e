// Stand-in for the Xiaomi splash SDK's SplashAd: loads and shows a plain full-size view in the
// container, which a user watches for SHOW_MILLIS before it is dismissed.
package com.miui.zeus.mimo.sdk;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public class SplashAd {
    static final long SHOW_MILLIS = 3000;

    public void loadAndShow(ViewGroup container, String adId, SplashAdListener listener) {
        MMAdError error = MMAdError.checkLoad(adId);
        MMAdError.post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(error.errorCode, error.errorMessage);
                return;
            }
            listener.onAdLoaded();
            TextView view = new TextView(container.getContext());
            view.setText("SPLASH " + adId);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(21, 101, 192));
            view.setOnClickListener(v -> listener.onAdClick());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            MMAdError.postDelayed(listener::onAdDismissed, SHOW_MILLIS);
        });
    }

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdLoadFailed(int code, String msg);

        void onAdRenderFailed();

        void onAdShow();

        void onAdClick();

        void onAdDismissed();
    }
}
