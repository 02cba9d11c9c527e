/*
 * Abstract interaction ad: subclasses implement loading at a width and height, showing and
 * release, while this class holds the listener, location, platform and ad id that callers set and
 * the implementations read.
 */
package com.valvivio.gsdkad.ad;

public abstract class InteractionAd {
    protected IInteractionAdListener listener;
    protected String loc;
    protected String platform;
    protected String adId;
    /**
     * No method here assigns width or height, so the getters return 0 unless a subclass stores
     * values.
     */
    protected float width;
    protected float height;

    public abstract void loadAd(float width, float height);
    public abstract void showAd();
    public abstract void releaseAd();

    public void setListener(IInteractionAdListener listener) {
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

    public IInteractionAdListener getListener(){
        return listener;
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
