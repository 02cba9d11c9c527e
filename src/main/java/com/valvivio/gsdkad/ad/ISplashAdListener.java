/*
 * Callbacks a splash ad sends its listener, each passing the ad, with a code and message on error.
 */
package com.valvivio.gsdkad.ad;

public interface ISplashAdListener {
//    当用户点击广告时触发的回调。
    void onAdClick(SplashAd2 ad);
//    在广告被用户关闭时触发的回调。
    void onAdClose(SplashAd2 ad);
//    在广告加载完成时触发的回调
    void onAdLoaded(SplashAd2 ad);
//    当广告展示在屏幕上时触发的回调
    void onAdShow(SplashAd2 ad);
//    在开屏广告出现错误时触发的回调。
    void onError(SplashAd2 ad, int code, String msg);
}
