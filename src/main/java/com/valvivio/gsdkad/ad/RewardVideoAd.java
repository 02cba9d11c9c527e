/*
 * Abstract reward video ad: subclasses implement load, show and release, and read the listener,
 * location, platform and ad id stored here through setters, reporting events through that
 * listener.
 */
package com.valvivio.gsdkad.ad;

public abstract class RewardVideoAd {
    /**
     * Null until setListener is called.
     */
    protected IRewardVideoAdListener listener;
    protected String loc;
    protected String platform;
    protected String adId;

    public abstract void loadAd();
    public abstract void showAd();
    public abstract void releaseAd();

    public void setListener(IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void setLoc(String loc){
        this.loc = loc;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getLoc(){
        return this.loc;
    }

    public String getPlatform(){
        return this.platform;
    }

    public String getAdId(){
        return this.adId;
    }
}
