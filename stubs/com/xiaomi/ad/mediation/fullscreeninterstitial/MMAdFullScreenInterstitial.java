// Stand-in for the Xiaomi ad mediation library's full-screen interstitial loader (used for
// full-screen videos and interstitials).
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/**
 * load posts either checkLoad's error or a new full-screen interstitial ad to the main thread.
 */
public class MMAdFullScreenInterstitial {
    private final String adId;

    public MMAdFullScreenInterstitial(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        MMAdError error = StandIn.checkLoad(adId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onFullScreenInterstitialAdLoadError(error);
            } else {
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
            }
        });
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoadError(MMAdError error);

        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
    }
}
