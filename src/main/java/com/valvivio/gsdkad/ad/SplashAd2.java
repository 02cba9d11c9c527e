/*
 * Abstract splash ad that keeps a listener, location and ad id from its setters while subclasses
 * implement loading and showing.
 */
package com.valvivio.gsdkad.ad;

public abstract class SplashAd2 {
    public void setPlatform(String platform) {}
    protected ISplashAdListener listener;
    protected String loc;
    protected String adId;

    public void setListener(ISplashAdListener listener) {
        this.listener = listener;
    }

    public void setAdId(String adId){
        this.adId = adId;
    }

    public void setLoc(String loc){
        this.loc = loc;
    }

    public abstract void loadAd();
    public abstract void showAd();
}
