/*
 * Abstract factory a subclass implements to list the ad kinds it supports and to build each kind
 * of ad from a location string and a platform string.
 */
package com.valvivio.gsdkad.ad;

public abstract class AdFactory {
    public abstract AdType[] getAdTypes();
    public abstract RewardVideoAd createRewardVideoAd(String loc, String platform);
    public abstract FullScreenVideoAd createFullScreenVideoAd(String loc, String platform);
    public abstract SplashAd2 createSplashAd(String loc, String platform);
    public abstract InteractionAd createInteractionAd(String loc, String platform);
    public abstract BannerAd createBannerAd(String loc, String platform);
    public abstract FeedAd createFeedAd(String loc, String platform);
    public abstract NativeAd createNativeAd(String loc, String platform);
}
