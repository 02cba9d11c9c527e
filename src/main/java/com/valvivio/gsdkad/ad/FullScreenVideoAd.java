/*
 * Base for full-screen video ads built by AdManager.createFullScreenVideoAd, which sets the
 * platform after creation; subclasses implement loadAd, showAd and releaseAd, which take no
 * position, and keep the listener given to setListener.
 */
package com.valvivio.gsdkad.ad;

public abstract class FullScreenVideoAd {

    protected String platform;

    protected String loc;

    protected String adId;

    protected IFullScreenVideoAdListener listener;

    public String getAdId() {
        return adId;
    }

    public String getLoc(){
        return loc;
    }

    public String getPlatform() {
        return platform;
    }

    public abstract void loadAd();

    public abstract void releaseAd();

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setListener(IFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public abstract void showAd();
}
