// Stand-in for the Xiaomi splash SDK's SplashAd: loads and shows a plain full-size view in the
// container, which a user watches for SHOW_MILLIS before it is dismissed.
package com.miui.zeus.mimo.sdk;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

public class SplashAd {
    static final long SHOW_MILLIS = 3000;

    public void loadAndShow(ViewGroup container, String adId, SplashAdListener listener) {
        MMAdError error = StandIn.checkLoad(adId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(error.errorCode, error.errorMessage);
                return;
            }
            listener.onAdLoaded();
            TextView view = StandIn.plainView(container.getContext(), "SPLASH " + adId, Color.rgb(21, 101, 192), v -> listener.onAdClick());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            StandIn.postDelayed(listener::onAdDismissed, SHOW_MILLIS);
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
