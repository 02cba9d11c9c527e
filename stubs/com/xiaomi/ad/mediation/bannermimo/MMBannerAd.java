// Stand-in for the Xiaomi ad mediation library's loaded banner: shows a plain view in its
// container and stays until destroyed.
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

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
            MMAdError.post(() -> listener.onAdRenderFail(-1, "no banner container"));
            return;
        }
        view = new TextView(container.getContext());
        view.setText("AD " + adId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 214, 102));
        view.setOnClickListener(v -> listener.onAdClicked());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MMAdError.post(listener::onAdShow);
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
