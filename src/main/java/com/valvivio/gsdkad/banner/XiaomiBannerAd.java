/*
 * Wraps a banner from the MMAdBanner mediation library as a BannerAd. loadAd creates the banner
 * and a FrameLayout added to the AdManager's express container. showAd positions that container
 * and shows the first loaded ad, and hideAd or releaseAd remove the container and destroy the ad.
 * Load, show, close and error events go to the listener. Each outcome is also sent to the server
 * in two chained calls: reportApplyResult, then, only on its success, reportFinishAdVideo with the
 * server_eid that reply returns. The fields requestTime, showTime, clicked and loadFailed are
 * reset by each loadAd and decide whether a close or hide reports a display, and with what values.
 */
package com.valvivio.gsdkad.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.BannerAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiBannerAd extends BannerAd {

    /**
     * Created anew on each loadAd and assigned nowhere else, so after the first load it stays
     * non-null even after hideAd or releaseAd.
     */
    private MMAdBanner banner = null;
    /**
     * Set in onBannerAdLoaded to the first ad of the list, and set back to null when releaseAd or
     * destroyBanner destroys it.
     */
    private MMBannerAd bannerAd = null;
    /**
     * The parent view handed to the library. Each loadAd replaces it, and releaseAd and
     * destroyBanner set it to null after removing it, which showAd then treats as not loaded.
     */
    public FrameLayout container;

    /**
     * Seconds since the epoch at which onAdShow fired, or 0 when no display is waiting to be
     * reported.
     */
    private long showTime = 0;

    private boolean clicked = false;
    private boolean loadFailed = false;
    /**
     * Seconds since the epoch at the start of loadAd, sent with every apply report for that load.
     */
    private long requestTime = 0;
    /**
     * Taken from the server's reply to reportApplyResult and passed on to reportFinishAdVideo. It
     * keeps its previous value when the reply has no data.
     */
    private String serverEid = "";

    public XiaomiBannerAd(){
        super();
    }

    @Override
    public void loadAd(float x, float y) {
        // Resetting these starts each load with no display, click or failure on record.
        requestTime = System.currentTimeMillis() / 1000;
        showTime = 0;
        clicked = false;
        loadFailed = false;
        banner = new MMAdBanner(AdManager.getInstance().getActivity(), adId);
        banner.onCreate();

        Activity activity = AdManager.getInstance().getActivity();
        // The container must exist and be attached before load, because the config hands it to the
        // library as the banner's parent. A new container replaces the previous one on each loadAd
        // call.
        if (container != null) {
            AdManager.getInstance().getExpressContainer().removeView(container);
        }
        container = new FrameLayout(activity.getApplicationContext());

        // In landscape both sides come from the arguments: x = 320.6 and y = 50.2 give a 321 by 50
        // container. In portrait the width fills the parent and only round(y) is used.
        if(AdManager.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AdManager.getInstance().getExpressContainer().addView(container, new FrameLayout.LayoutParams(Math.round(x), Math.round(y)));
        }
        else{
            AdManager.getInstance().getExpressContainer().addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round(y)));
        }
        // These sizes are fixed and do not follow the x and y passed to loadAd.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        adConfig.viewWidth = 600;
        adConfig.viewHeight = 90;

        adConfig.setBannerContainer(container);
        adConfig.setBannerActivity(AdManager.getInstance().getActivity());
        // The result arrives through this listener: onBannerAdLoadError for a failed request, or
        // onBannerAdLoaded with a list that may still be empty.
        banner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoadError(MMAdError error) {
                Log.e("LWSDK", "Banner 加载失败, code:" + error.errorCode +",externalErrorCode:" + error.externalErrorCode + ",desc: " + error.errorMessage);
                // Once set, this blocks the success report in onAdDismissed and destroyBanner,
                // since the failure has already been reported. The next loadAd sets it back to
                // false.
                loadFailed = true;
                // The listener is optional; without one the error is only logged.
                if(listener != null){
                    listener.onError(XiaomiBannerAd.this, error.errorCode, error.errorMessage);
                }else {
                    Log.e("LWSDK", "Banner listener为空");
                }

                // The same code and message go into both server reports below.
                JSONObject extra = new JSONObject();
                try {
                    extra.put("error_code", error.errorCode);
                    extra.put("error_msg", error.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A failure sends an apply report with result 0. Only if that call succeeds does
                // the finish report follow, with the returned server_eid, zero durations, and 1000
                // in the slot where a display report sends the click flag.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 0, requestTime, extra, new IAPICallListener() {
                    @Override
                    public void onFail(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(APIResponse resp) {
                        if(resp.data != null) {
                            serverEid = resp.data.optString("server_eid", "");
                        }

                        Log.i("LWSDK", "server_eid:" + serverEid);

                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", 1000, 0, 0, serverEid, extra, new IAPICallListener() {
                            @Override
                            public void onFail(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(APIResponse resp) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                // Only the first ad is kept. A null or empty list is handled like a load error,
                // with code -1 and the same pair of reports.
                if (ads != null && ads.size() > 0) {
                    bannerAd = ads.get(0);
                    Log.i("LWSDK", "Banner 加载完成");
                    if(listener != null){
                        listener.onAdLoaded(XiaomiBannerAd.this);
                    }
                    else{
                        Log.e("LWSDK", "Banner listener为空");
                    }
                } else {
                    Log.e("LWSDK", "Banner 加载失败: 无广告");
                    loadFailed = true;
                    if(listener != null){
                        listener.onError(XiaomiBannerAd.this, -1, "无广告");
                    }else {
                        Log.e("LWSDK", "Banner listener为空");
                    }

                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("error_code", -1);
                        extra.put("error_msg", "无广告");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 0, requestTime, extra, new IAPICallListener() {
                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onSuccess(APIResponse resp) {
                            if(resp.data != null) {
                                serverEid = resp.data.optString("server_eid", "");
                            }

                            Log.i("LWSDK", "server_eid:" + serverEid);

                            BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", 1000, 0, 0, serverEid, extra, new IAPICallListener() {
                                @Override
                                public void onFail(int code, String msg) {

                                }

                                @Override
                                public void onSuccess(APIResponse resp) {

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showAd(float x, float y) {
        // showAd needs loadAd to have run first, and again after hideAd or releaseAd. Without it
        // the listener gets error -2.
        if (banner == null || container == null) {
            if(listener != null){
                listener.onError(this, -2, "mBanner is null");
                return;
            }
            Log.e("LWSDK", "mBanner is null && listener is null");
            return;
        }

        // Here x and y place the container, while in loadAd they gave its size. The position is
        // set even when there is no ad to show.
        container.setX(x);
        container.setY(y);
        // Without a loaded ad this only logs, and the listener is not told.
        if (bannerAd == null) {
            Log.e("LWSDK", "mBannerAd is null");
            return;
        }

        bannerAd.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                // start of the display period reported on dismiss
                showTime = System.currentTimeMillis() / 1000;
                if(listener != null) {
                    listener.onAdShow(XiaomiBannerAd.this);
                }
                else{
                    Log.e("LWSDK", "Banner listener为空");
                }
            }

            @Override
            public void onAdClicked() {
                // This stays true until the next loadAd and is reported as 1 or 0 in the finish
                // report.
                clicked = true;
            }

            @Override
            public void onAdDismissed() {
                Log.i("LWSDK", "Banner 关闭, Loc: " + loc);
                if(listener != null){
                    listener.onAdClose(XiaomiBannerAd.this);
                }else {
                    Log.e("LWSDK", "Banner listener为空");
                }

                // The listener hears the close in every case. The report is skipped after a
                // reported failure, or when onAdShow never fired for this display.
                if(loadFailed || showTime == 0) {
                    return;
                }

                long now = System.currentTimeMillis() / 1000;
                // Shown at second 1000 and dismissed at second 1045 gives du = 45, which is sent
                // as both duration arguments below.
                long du = now - showTime;
                // This display is reported; a later hideAd sends no second report for it.
                showTime = 0;

                JSONObject data = new JSONObject();
                JSONObject extra = new JSONObject();

                // Unlike the failure reports, this one sends result 1 with an empty extra object.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 1, requestTime, extra, new IAPICallListener() {
                    @Override
                    public void onFail(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(APIResponse resp) {
                        if(resp.data != null) {
                            serverEid = resp.data.optString("server_eid", "");
                        }

                        Log.i("LWSDK", "server_eid:" + serverEid);

                        // The click is sent as 1 or 0, and data is an empty object here.
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", clicked ? 1 : 0, du, du, serverEid, data, new IAPICallListener() {
                            @Override
                            public void onFail(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(APIResponse resp) {
                                Log.i("LWSDK", "广告结果上报成功");
                            }
                        });
                    }
                });
            }

            // A render failure is handled like a load failure. loadFailed is set, so neither a
            // dismiss nor a hide reports a display, and a result-0 report pair is sent.
            @Override
            public void onAdRenderFail(int code, String msg) {
                Log.e("LWSDK", "Banner 渲染失败, code:" + code + " desc: " + msg);
                loadFailed = true;
                if(listener != null){
                    listener.onError(XiaomiBannerAd.this, code, msg);
                }else {
                    Log.e("LWSDK", "Banner listener为空");
                }

                JSONObject extra = new JSONObject();
                try {
                    extra.put("error_code", code);
                    extra.put("error_msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 0, requestTime, extra, new IAPICallListener() {
                    @Override
                    public void onFail(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(APIResponse resp) {
                        if(resp.data != null) {
                            serverEid = resp.data.optString("server_eid", "");
                        }

                        Log.i("LWSDK", "server_eid:" + serverEid);

                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", 1000, 0, 0, serverEid, extra, new IAPICallListener() {
                            @Override
                            public void onFail(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(APIResponse resp) {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void hideAd() {
        // True only before the first loadAd, because banner is assigned nowhere else. A second
        // hideAd passes this check, and destroyBanner then finds bannerAd null and does nothing.
        if (banner == null) {
            if(listener != null){
                listener.onError(this, -2, "mBanner is null");
                return;
            }
            Log.e("LWSDK", "mBanner is null && listener is null");
            return;
        }
        // The teardown removes a view, so it is posted to the activity's UI thread, and the report
        // inside it starts from there.
        AdManager.getInstance().getActivity().runOnUiThread(() -> destroyBanner());
    }

    @Override
    public void releaseAd() {
        // Unlike destroyBanner, this sends no report. If no ad was loaded, the container stays
        // attached until the next loadAd removes it.
        if (bannerAd != null) {
            if(container != null){
                AdManager.getInstance().getExpressContainer().removeView(container);
                container = null;
            }

            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * This does the same teardown as releaseAd and then reports a completed display, unless a load
     * or render failure was already reported or no display is left to report.
     */
    private void destroyBanner(){
        if (bannerAd != null) {
            if(container != null){
                AdManager.getInstance().getExpressContainer().removeView(container);
                container = null;
            }

            bannerAd.destroy();
            bannerAd = null;


            // This is checked after the teardown, so the view and the ad are released even when no
            // report follows.
            if(loadFailed || showTime == 0) {
                return;
            }

            long now = System.currentTimeMillis() / 1000;
            long du = now - showTime;
            // Clearing showTime stops a later onAdDismissed for the same display from reporting it
            // again.
            showTime = 0;

            JSONObject data = new JSONObject();
            JSONObject extra = new JSONObject();

            BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 1, requestTime, extra, new IAPICallListener() {
                @Override
                public void onFail(int code, String msg) {

                }

                @Override
                public void onSuccess(APIResponse resp) {
                    if(resp.data != null) {
                        serverEid = resp.data.optString("server_eid", "");
                    }

                    Log.i("LWSDK", "server_eid:" + serverEid);

                    BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", clicked ? 1 : 0, du, du, serverEid, data, new IAPICallListener() {
                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onSuccess(APIResponse resp) {
                            Log.i("LWSDK", "广告结果上报成功");
                        }
                    });
                }
            });
        }
    }
}
