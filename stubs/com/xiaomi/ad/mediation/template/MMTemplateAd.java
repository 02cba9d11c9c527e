// Stand-in for the Xiaomi ad mediation library's loaded template ad: shows a plain ad view with a
// close button in its container and stays until destroyed. A tap on the ad is a click, a tap on
// the close button dismisses it.
package com.xiaomi.ad.mediation.template;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.StandIn;

public class MMTemplateAd {
    private final ViewGroup container;
    private final String adId;
    private FrameLayout view;

    MMTemplateAd(ViewGroup container, String adId) {
        this.container = container;
        this.adId = adId;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        if (container == null) {
            StandIn.post(() -> listener.onAdRenderFail(-1, "no template container"));
            return;
        }
        view = new FrameLayout(container.getContext());
        TextView body = StandIn.plainView(container.getContext(), "AD " + adId, Color.rgb(46, 125, 50), v -> listener.onAdClicked());
        TextView close = StandIn.plainView(container.getContext(), "X", Color.rgb(183, 28, 28), v -> listener.onAdDismissed());
        view.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.post(listener::onAdShow);
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }
}
