/*
 * Placeholder feed ad: init, show, hide, release and autoLoad do nothing, and loadAd at once
 * reports a successful load without fetching anything.
 */
package com.valvivio.gsdkad.banner;

import android.util.Log;

import com.valvivio.gsdkad.ad.FeedAd;

public class FeedAdStub extends FeedAd {
    @Override
    public void init(int width, boolean allowClose, boolean autoSwitch, boolean showTime, boolean showBadge, int badgeLocation) {

    }

    @Override
    public void loadAd(float x, float y) {
        // With no listener the load result cannot be delivered, so it is only logged.
        if (listener != null) {
            listener.onAdLoaded(this);
        }else {
            Log.e("LWSDK", "listener 为空");
        }
    }

    @Override
    public void showAd(float margin_x, float margin_y) {

    }

    @Override
    public void hideAd() {

    }

    @Override
    public void releaseAd() {

    }

    @Override
    public void autoLoad() {

    }

}
