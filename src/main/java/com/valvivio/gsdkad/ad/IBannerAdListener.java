/*
 * Events about one BannerAd, each passing that ad so one listener can serve several.
 */
package com.valvivio.gsdkad.ad;

public interface IBannerAdListener {
    void onAdClick(BannerAd ad);

    void onAdClose(BannerAd ad);

    void onAdLoaded(BannerAd ad);

    void onAdShow(BannerAd ad);

    void onError(BannerAd ad, int errorCode, String errorMessage);
}
