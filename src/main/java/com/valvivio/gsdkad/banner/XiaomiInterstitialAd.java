/*
 * Loads and shows a full-screen interstitial through the Xiaomi mediation SDK, passes each stage
 * on to the inherited listener, and reports load and finish results through BasicAPI. Callers run
 * loadAd first, and showAd only works after the load callback has stored loadedAd. releaseAd
 * destroys that stored ad. The SDK callbacks share instance state: loadStartTime and serverEid
 * feed the reports, while videoClicked, renderFailed and showTimeSeconds decide what the delayed
 * close report sends.
 */
package com.valvivio.gsdkad.banner;

import android.util.Log;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.AdModule;
import com.valvivio.gsdkad.ad.InteractionAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiInterstitialAd extends InteractionAd {
    private MMAdFullScreenInterstitial interstitialAdLoader = null;
    /**
     * Set only by the load-success callback and read by showAd and releaseAd. loadAd does not
     * clear it, so it can still hold an ad from an earlier load.
     */
    private MMFullScreenInterstitialAd loadedAd = null;
    /**
     * Epoch seconds recorded in onAdShown, used as the start of the duration sent when the ad
     * closes.
     */
    private long showTimeSeconds = 0;
    private boolean videoClicked = false;
    private boolean renderFailed = false;
    private long loadStartTime = 0;
    /**
     * Filled from the apply-result response. loadAd does not reset it, so until a new response
     * arrives, reports carry the previous value or the empty default.
     */
    private String serverEid = "";

    @Override
    public void loadAd(float width, float height) {
        // A new loader is built on every call, tied to the AdManager activity and the inherited
        // adId.
        this.interstitialAdLoader = new MMAdFullScreenInterstitial(AdManager.getInstance().getActivity(), adId);
        // Integer division truncates milliseconds to whole seconds, for example 12,999 ms becomes
        // 12.
        loadStartTime = System.currentTimeMillis() / 1000;
        // Both flags are reset here so a click or failure from the previous cycle does not change
        // this cycle's close report.
        videoClicked = false;
        renderFailed = false;
        if (interstitialAdLoader == null) {
            if (this.listener != null) {
                this.listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }

        interstitialAdLoader.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        /**
         * 是否支持视频跳转逻辑和落地页
         */
        adConfig.supportDeeplink = true;
        /**
         * 设置广告宽高
         */
        adConfig.imageHeight = 1920;
        // The requested size is always fixed at 1080 by 1920. The width and height arguments are
        // not used.
        adConfig.imageWidth = 1080;
        adConfig.viewHeight = 1920;
        /**
         * 设置插屏广告所在的 Activity
         */
        adConfig.setInsertActivity(AdManager.getInstance().getActivity());
        // The anonymous listener writes back into this instance's fields, so loadedAd, serverEid
        // and renderFailed change only from these callbacks.
        interstitialAdLoader.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                if (error.errorMessage != null) {
                    Log.e("LWSDK", "插屏广告加载失败, code:" + error.errorCode + "msg:" + error.errorMessage);
                } else {
                    Log.e("LWSDK", "插屏广告加载失败, code:" + error.errorCode);
                }
                // This flag is shared with the render-fail path. Once set, onAdClosed sends no
                // delayed finish report until the next loadAd.
                renderFailed = true;
                if (listener != null) {
                    listener.onError(XiaomiInterstitialAd.this, error.errorCode, error.errorMessage);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }

                // each error code is reported only once
                if (AdModule.getInstance().fullScreenPreloadFlags != null && AdModule.getInstance().fullScreenPreloadFlags.get(error.errorCode) != null && AdModule.getInstance().fullScreenPreloadFlags.get(error.errorCode)) {
                    return;
                }

                // If the map is null, nothing is recorded and every error is reported.
                if (AdModule.getInstance().fullScreenPreloadFlags != null) {
                    AdModule.getInstance().fullScreenPreloadFlags.put(error.errorCode, true);
                }
                // The catch only prints the stack trace, so the report still goes out with
                // whatever fields were put before the failure.
                JSONObject object = new JSONObject();
                try {
                    object.put("error_code", error.errorCode);
                    object.put("error_msg", error.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The failure path passes 0 where the success path passes 1, and both send the
                // loadStartTime taken in loadAd.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "video", 0, loadStartTime, object, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        JSONObject data = response.data;
                        if (data != null) {
                            // optString falls back to an empty string when the response has no
                            // server_eid key.
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + serverEid);
                        // The finish report is chained inside the apply report's success callback,
                        // so it uses the serverEid just returned. If the apply report fails, no
                        // finish report is sent.
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "video", 1000, 0, 0, serverEid, object, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {

                            }

                            @Override
                            public void onFail(int code, String err) {

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String err) {

                    }
                });
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                // The ad is stored before the listener is told, so a showAd made from onAdLoaded
                // finds it.
                loadedAd = mmFullScreenInterstitialAd;
                JSONObject object = new JSONObject();
                // An empty object is sent, since there are no error details on success.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "video", 1, loadStartTime, object, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        JSONObject data = response.data;
                        if (data != null) {
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "插屏广告server_eid:" + serverEid);
                    }

                    @Override
                    public void onFail(int code, String err) {

                    }
                });
                Log.i("LWSDK", "插屏广告加载完成");
                // The listener is called without waiting for the apply report. A show that follows
                // quickly can therefore report with an older or empty serverEid.
                if (listener != null) {
                    listener.onAdLoaded(XiaomiInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
            }
        });
    }

    @Override
    public void releaseAd() {
        // With no loaded ad, the listener gets the same -2 error that showAd uses, and nothing is
        // destroyed.
        if (loadedAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }
        loadedAd.onDestroy();
    }

    @Override
    public void showAd() {
        // showAd needs onFullScreenInterstitialAdLoaded to have set loadedAd. Before that, or after
        // a failed load, the listener gets error -2.
        if (loadedAd == null) {
            if (this.listener != null) {
                this.listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }
        // The interaction listener is attached after showAd is called, and it holds all later
        // show, click and close handling.
        loadedAd.showAd(AdManager.getInstance().getActivity());
        loadedAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            /**
             * 插屏广告展示时回调
             */
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "插屏广告展示, Loc: " + loc);
                // Overwritten on every show, so the close report measures from the most recent
                // show.
                showTimeSeconds = System.currentTimeMillis() / 1000;
                if (listener != null) {
                    listener.onAdShow(XiaomiInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
            }

            /**
             * 插屏广告点击时回调
             */
            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "插屏广告点击, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClick(XiaomiInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
                // Set after the listener is notified. The delayed close task reads it a second
                // later.
                videoClicked = true;
            }

            /**
             * 插屏视频播放结束
             */
            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {

            }

            /**
             * 用户点击跳过广告
             */
            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {

            }

            /**
             * 插屏广告关闭
             */
            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "插屏广告关闭, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClose(XiaomiInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
                if (!renderFailed) {
                    // A fresh Timer runs the task on its own thread after 1000 ms. The
                    // timer.cancel inside run ends that thread after its one execution.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            long now = System.currentTimeMillis() / 1000;
                            // For example, if the ad was shown at second 100 and the task runs at
                            // second 131, then 31 is passed as both duration arguments. If
                            // onAdShown never ran, showTimeSeconds is still 0 and the difference
                            // is the full epoch-second count.
                            long duration = now - showTimeSeconds;
                            JSONObject object = new JSONObject();
                            Log.i("LWSDK", "mVideoClick:" + videoClicked);
                            // This report uses the type "interstitial", while the error paths use
                            // "video". The fifth argument is 1 when the ad was clicked and 0
                            // otherwise.
                            BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "interstitial", videoClicked ? 1 : 0, duration, duration, serverEid, object, new IAPICallListener() {
                                @Override
                                public void onSuccess(APIResponse response) {
                                    Log.i("LWSDK", "广告结果上报成功");
                                }

                                @Override
                                public void onFail(int code, String err) {

                                }
                            });
                            timer.cancel();
                        }
                    }, 1000);
                }
            }

            /**
             * 插屏广告问题导致播放失败
             */
            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg) {
                Log.e("LWSDK", "插屏广告播放失败, Loc: " + loc + " error: " + msg);
                // Setting this stops the delayed finish report in onAdClosed, so a failed render
                // is reported only by the call below.
                renderFailed = true;
                if (listener != null) {
                    listener.onError(XiaomiInterstitialAd.this, code, msg);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("error_code", code);
                    object.put("error_msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These are the same fixed arguments as the load-error finish report, but the call
                // is sent directly, with no apply report before it, using whatever serverEid the
                // load left.
                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "video", 1000, 0, 0, serverEid, object, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {

                    }

                    @Override
                    public void onFail(int code, String err) {

                    }
                });
            }
        });
    }
}
