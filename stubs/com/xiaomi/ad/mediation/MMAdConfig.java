// Stand-in for the Xiaomi ad mediation library's MMAdConfig: keeps the request fields and the
// containers and activities set on it.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The three activity setters write one shared field, so the last one called wins, while containers
 * are kept separately.
 */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    ViewGroup bannerContainer;
    ViewGroup templateContainer;
    Activity activity;

    public void setBannerContainer(ViewGroup container) {
        bannerContainer = container;
    }

    public void setTemplateContainer(ViewGroup container) {
        templateContainer = container;
    }

    public void setBannerActivity(Activity activity) {
        this.activity = activity;
    }

    public void setInsertActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRewardVideoActivity(Activity activity) {
        this.activity = activity;
    }

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public ViewGroup getTemplateContainer() {
        return templateContainer;
    }
}
