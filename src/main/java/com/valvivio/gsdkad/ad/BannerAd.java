/*
 * Base for banner ads: AdManager.createBannerAd gets one from a factory and sets its platform, and
 * subclasses implement load, show, hide and release at x, y coordinates.
 */
package com.valvivio.gsdkad.ad;

public abstract class BannerAd {

    protected String platform;

    protected String loc;

    protected String adId;

    protected IBannerAdListener listener;

    /**
     * Width and height start at 0 and only a subclass can change them, since this class has no
     * setters for them.
     */
    protected  float width = 0;
    protected  float height = 0;

    public String getAdId() {
        return adId;
    }

    public float getHeight() {
        return height;
    }

    public String getLoc(){
        return loc;
    }

    public String getPlatform() {
        return platform;
    }

    public float getWidth() {
        return width;
    }

    public abstract void hideAd();

    public abstract void loadAd(float x, float y);

    public abstract void releaseAd();

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public abstract void showAd(float x, float y);
}
