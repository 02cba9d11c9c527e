// Stand-in for the Xiaomi ad mediation library's loaded banner: shows a plain view in its
// container and stays until destroyed.
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.StandIn;

/**
 * With no container, show posts a render failure; otherwise it adds the view at once and posts
 * onAdShow, and destroy removes the view.
 */
public class MMBannerAd {
    private final ViewGroup container;
    private final String adId;
    private TextView view;

    MMBannerAd(ViewGroup container, String adId) {
        this.container = container;
        this.adId = adId;
    }

    public void show(AdBannerActionListener listener) {
        if (container == null) {
            StandIn.post(() -> listener.onAdRenderFail(-1, "no banner container"));
            return;
        }
        view = StandIn.plainView(container.getContext(), "AD " + adId, Color.rgb(106, 27, 154), v -> listener.onAdClicked());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(listener::onAdShow);
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }
}
