/*
 * Callbacks a reward video ad sends its listener; onAdVerify also carries whether verification
 * passed.
 */
package com.valvivio.gsdkad.ad;

public interface IRewardVideoAdListener {
//    在用户点击广告时触发的回调。
    void onAdClick(RewardVideoAd ad);
//    在广告被用户关闭时触发的回调。
    void onAdClose(RewardVideoAd ad);
//    在广告播放完成时触发的回调。
    void onAdComplete(RewardVideoAd ad);
    /**
     * Called once the ad has loaded.
     */
    void onAdLoaded(RewardVideoAd ad);
//    当广告显示在屏幕上时触发的回调
    void onAdShow(RewardVideoAd ad);
//    在广告验证完成时触发的回调。
    void onAdVerify(RewardVideoAd ad, boolean verified);
//    在广告出现错误时触发的回调，提供错误码和错误信息。
    void onError(RewardVideoAd ad, int code, String msg);
}
