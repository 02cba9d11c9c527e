// Stand-in for the Xiaomi ad mediation library's banner loader.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

import java.util.Collections;
import java.util.List;

/**
 * Posts either checkLoad's error or a single banner that uses the config's banner container to the
 * main thread.
 */
public class MMAdBanner {
    private final String adId;

    public MMAdBanner(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        MMAdError error = StandIn.checkLoad(adId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onBannerAdLoadError(error);
            } else {
                listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config.getBannerContainer(), adId)));
            }
        });
    }

    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> ads);
    }
}
