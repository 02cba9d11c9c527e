// Stand-in for the Xiaomi ad mediation library's template (native) ad loader.
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

import java.util.Collections;
import java.util.List;

/**
 * Posts either checkLoad's error or one template ad that uses the config's template container to
 * the main thread.
 */
public class MMAdTemplate {
    private final String adId;

    public MMAdTemplate(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        MMAdError error = StandIn.checkLoad(adId);
        StandIn.post(() -> {
            if (error != null) {
                listener.onTemplateAdLoadError(error);
            } else {
                listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(config.getTemplateContainer(), adId)));
            }
        });
    }

    public interface TemplateAdListener {
        void onTemplateAdLoadError(MMAdError error);

        void onTemplateAdLoaded(List<MMTemplateAd> ads);
    }
}
