/*
 * Callbacks a feed ad sends its listener, each passing the ad concerned.
 */
package com.valvivio.gsdkad.ad;

public interface IFeedAdListener {
//    在广告被用户点击时触发的回调。
    void onAdClick(FeedAd ad);
//    在广告被用户关闭时触发的回调。
    void onAdClose(FeedAd ad);
    /**
     * Called once the ad has loaded.
     */
    void onAdLoaded(FeedAd ad);
//    当广告显示在屏幕上时触发的回调
    void onAdShow(FeedAd ad);
//    在广告出现错误时触发的回调，提供错误码和错误信息。
    void onError(FeedAd ad, int code, String msg);
}
