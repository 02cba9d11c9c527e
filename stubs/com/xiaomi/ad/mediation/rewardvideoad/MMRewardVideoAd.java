// Stand-in for the Xiaomi ad mediation library's loaded reward video. Shown, it plays as a user
// who watches it to the end: shown, video complete, reward, closed.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

public class MMRewardVideoAd {
    private RewardVideoAdInteractionListener listener;

    /**
     * The activity goes unused and nothing appears on screen. One main-thread post fires shown,
     * video complete, reward and closed back to back, and never skipped, clicked or an error. The
     * library instead plays the video in that activity and reports each event as the user watches,
     * skips or closes it.
     */
    public void showAd(Activity activity) {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShown(this);
            listener.onAdVideoComplete(this);
            listener.onAdReward(this, new MMAdReward());
            listener.onAdClosed(this);
        });
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);
    }
}
