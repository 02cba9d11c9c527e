/*
 * Abstract native ad whose subclasses implement init, sized loading, automatic loading, showing at
 * a position, hiding and release; this class holds the listener, location, platform and ad id that
 * callers set and subclasses read when reporting events.
 */
package com.valvivio.gsdkad.ad;

public abstract class NativeAd {
    protected INativeAdListener listener;
    protected String loc;
    protected String platform;
    protected String adId;
    /**
     * Nothing here assigns width or height; getWidth and getHeight return 0 until a subclass sets
     * them.
     */
    protected float width;
    protected float height;

    public abstract void loadAd(float width, float height);
    public abstract void showAd(float x, float y);
    public abstract void hideAd();
    public abstract void releaseAd();
    public abstract void init(int imgUrlRequiredCount, boolean isVertical, int paintBottom, boolean showDislike);
    public abstract void autoLoad();

    public void setListener(INativeAdListener listener) {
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
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
