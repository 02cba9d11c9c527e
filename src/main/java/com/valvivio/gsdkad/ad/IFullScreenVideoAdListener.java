/*
 * Callbacks a full-screen video ad sends its listener; each passes the ad, and onError adds a code
 * and message.
 */
package com.valvivio.gsdkad.ad;

public interface IFullScreenVideoAdListener {
//    在用户点击广告时触发的回调。
    void onAdClick(FullScreenVideoAd ad);
//    在广告被用户关闭时触发的回调。
    void onAdClose(FullScreenVideoAd ad);
//    在广告播放完成时触发的回调。
    void onAdComplete(FullScreenVideoAd ad);
    /**
     * Called once the ad has loaded and can be shown.
     */
    void onAdLoaded(FullScreenVideoAd ad);
//    当广告显示在屏幕上时触发的回调
    void onAdShow(FullScreenVideoAd ad);
//    当用户选择跳过广告时触发的回调
    void onAdSkip(FullScreenVideoAd ad);
//    在广告出现错误时触发的回调，提供错误码和错误信息。
    void onError(FullScreenVideoAd ad, int code, String msg);
}
