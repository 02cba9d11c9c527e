// Stand-in for the Xiaomi ad mediation library's loaded full-screen interstitial. Shown, it plays
// as a user who watches it to the end: shown, video complete, closed.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.StandIn;

public class MMFullScreenInterstitialAd {
    private FullScreenInterstitialAdInteractionListener listener;
    private boolean destroyed;

    /**
     * The activity goes unused and nothing appears on screen. One main-thread post fires shown,
     * video complete and closed back to back, or a render failure once onDestroy has run, and
     * never skipped or clicked. The library instead displays the ad in that activity and reports
     * each event as the user acts on it.
     */
    public void showAd(Activity activity) {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (destroyed) {
                listener.onAdRenderFail(this, -1, "ad destroyed");
                return;
            }
            listener.onAdShown(this);
            listener.onAdVideoComplete(this);
            listener.onAdClosed(this);
        });
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);
    }
}
