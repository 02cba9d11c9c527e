/*
 * Builds the Xiaomi-backed ad object for each ad kind this factory offers. Each create method
 * makes a fresh, unloaded ad, stamps it with the ad-unit id and the placement loc, and hands it
 * back. The caller then drives loadAd and showAd on it. Feed ads are the one kind served by
 * FeedAdStub rather than by a Xiaomi class.
 */
package com.valvivio.gsdkad.banner;

import com.valvivio.gsdkad.ad.AdFactory;
import com.valvivio.gsdkad.ad.AdType;
import com.valvivio.gsdkad.ad.BannerAd;
import com.valvivio.gsdkad.ad.FeedAd;
import com.valvivio.gsdkad.ad.FullScreenVideoAd;
import com.valvivio.gsdkad.ad.InteractionAd;
import com.valvivio.gsdkad.ad.NativeAd;
import com.valvivio.gsdkad.ad.RewardVideoAd;
import com.valvivio.gsdkad.ad.SplashAd2;

public class XiaomiAdFactory extends AdFactory {

    @Override
    public NativeAd createNativeAd(String adId,String loc) {
        NativeAd nativeAd = new XiaomiNativeAd();
        nativeAd.setAdId(adId);
        nativeAd.setLoc(loc);
        return nativeAd;
    }

    @Override
    public BannerAd createBannerAd(String adId,String loc) {
        BannerAd ad = new XiaomiBannerAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public SplashAd2 createSplashAd(String adId, String loc) {
        SplashAd2 ad = new XiaomiSplashAd();
        ad.setLoc(loc);
        ad.setAdId(adId);
        return ad;
    }

    @Override
    public RewardVideoAd createRewardVideoAd(String adId,String loc) {
        RewardVideoAd ad = new XiaomiRewardVideoAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    /**
     * Has an empty body and is not an override, so calling it creates nothing and returns nothing.
     */
    public void createEmptyAd(String adId,String loc) {

    }

    @Override
    public InteractionAd createInteractionAd(String adId,String loc) {
        InteractionAd interstitialAd = new XiaomiInterstitialAd();
        interstitialAd.setLoc(loc);
        interstitialAd.setAdId(adId);
        return interstitialAd;
    }

    @Override
    public AdType[] getAdTypes() {
        // Seven kinds, each matched by a create method in this class, so any type listed here can
        // be built by this factory.
        return new AdType[]{
                AdType.BANNER,
                AdType.FEED,
                AdType.FULLSCREEN_VIDEO,
                AdType.INTERACTION,
                AdType.REWARD_VIDEO,
                AdType.SPLASH,
                AdType.NATIVE
        };
    }

    @Override
    public FeedAd createFeedAd(String adId, String loc) {
        // FeedAdStub stands in for FEED, so a feed request gets the stub class while the other
        // kinds get Xiaomi implementations.
        FeedAd ad = new FeedAdStub();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public FullScreenVideoAd createFullScreenVideoAd(String adId, String loc) {
        // The ad is returned unloaded; nothing is fetched until the caller invokes loadAd.
        FullScreenVideoAd ad = new XiaomiFullScreenVideoAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }
}
