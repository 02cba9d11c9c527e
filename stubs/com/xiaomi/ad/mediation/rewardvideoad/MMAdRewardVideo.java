// Stand-in for the Xiaomi ad mediation library's reward video loader.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/**
 * load posts either checkLoad's error or a new reward video ad to the main thread.
 */
public class MMAdRewardVideo {
    private final String adId;

    public MMAdRewardVideo(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        MMAdError error = StandIn.checkLoad(adId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onRewardVideoAdLoadError(error);
            } else {
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoadError(MMAdError error);

        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
    }
}
