/*
 * Callbacks a native ad sends its listener, each passing the ad concerned.
 */
package com.valvivio.gsdkad.ad;

public interface INativeAdListener {
//    在用户点击广告时触发的回调。
    void onAdClick(NativeAd ad);
//    在广告被用户关闭时触发的回调。
    void onAdClose(NativeAd ad);
    /**
     * Called once the ad has loaded.
     */
    void onAdLoaded(NativeAd ad);
//    当广告显示在屏幕上时触发的回调
    void onAdShow(NativeAd ad);
//    在广告出现错误时触发的回调，提供错误码和错误信息。
    void onError(NativeAd ad, int code, String msg);
}
