/*
 * Callbacks an interaction ad sends its listener, each passing the ad concerned.
 */
package com.valvivio.gsdkad.ad;

public interface IInteractionAdListener {
//    在广告被用户点击时触发的回调。
    void onAdClick(InteractionAd ad);
//    在广告被用户关闭时触发的回调。
    void onAdClose(InteractionAd ad);
    /**
     * Called once the ad has loaded.
     */
    void onAdLoaded(InteractionAd ad);
//    当广告显示在屏幕上时触发的回调
    void onAdShow(InteractionAd ad);
//    在广告出现错误时触发的回调，提供错误码和错误信息。
    void onError(InteractionAd ad, int code, String msg);
}
