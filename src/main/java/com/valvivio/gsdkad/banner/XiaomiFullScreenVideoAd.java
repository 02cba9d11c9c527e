/*
 * Full-screen video ad backed by the Xiaomi mediation SDK that forwards load and show events to
 * the listener and reports outcomes through BasicAPI. loadAd builds a fresh loader and resets the
 * per-load flags; a successful load keeps the ad for showAd and sends an apply report whose
 * server_eid is saved for later reports. A load error sends a failed apply report and then a
 * finish report, limited per error code through AdModule. showAd attaches callbacks that track
 * show time and clicks, which onAdClosed turns into a finish report unless a failure was recorded.
 */
package com.valvivio.gsdkad.banner;

import android.util.Log;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.AdModule;
import com.valvivio.gsdkad.ad.FullScreenVideoAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiFullScreenVideoAd extends FullScreenVideoAd {

    /**
     * Loader created anew by every loadAd call; showAd refuses to run while it is null.
     */
    private MMAdFullScreenInterstitial interstitial = null;
    /**
     * Loaded ad handed over by the load callback; showAd and releaseAd need it non-null.
     */
    private MMFullScreenInterstitialAd fullScreenAd = null;
    /**
     * Seconds since the epoch when the ad last appeared, set in onAdShown and subtracted in
     * onAdClosed to get the view time.
     */
    private long shownTime = 0;
    private boolean clicked = false;
    /**
     * Set by a load or render failure, after which onAdClosed skips its finish report. The next
     * loadAd sets it back to false.
     */
    private boolean failed = false;
    /**
     * Seconds since the epoch when the current load started, sent with each apply report.
     */
    private long loadTime = 0;
    /**
     * Id taken from the server_eid field of an apply report response and sent back with later
     * finish reports; empty until a response arrives.
     */
    private String serverEid = "";

    @Override
    public void loadAd() {
        // A fresh loader per call uses the activity AdManager currently holds and the ad id, so
        // the ad id must be set before loadAd.
        interstitial = new MMAdFullScreenInterstitial(AdManager.getInstance().getActivity(), adId);
        loadTime = System.currentTimeMillis()/1000;
        // Flags from the previous show are cleared so the next close report starts with no click
        // and no failure.
        clicked = false;
        failed = false;

        if (interstitial == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            }else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }
        interstitial.onCreate();

        // Portrait settings: a 1080 by 1920 image, a 1920 view height, deeplinks enabled, and the
        // current activity passed to setInsertActivity.
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageHeight = 1920;
        config.imageWidth = 1080;
        config.viewHeight = 1920;
        config.setInsertActivity(AdManager.getInstance().getActivity());

        interstitial.load(config, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                if (error.errorMessage != null) {
                    Log.e("LWSDK", "全屏视频加载失败, code:" + error.errorCode + ",externalErrorCode:" + error.externalErrorCode + ",msg:" + error.errorMessage);
                } else {
                    Log.e("LWSDK", "全屏视频加载失败, code:" + error.errorCode + ",externalErrorCode:" + error.externalErrorCode);
                }
                failed = true;
                // The listener hears every load error; only the server reports below are limited.
                if (listener != null) {
                    listener.onError(XiaomiFullScreenVideoAd.this, error.errorCode, error.errorMessage);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

                // 同一错误码只上报一次
                if(AdModule.getInstance().fullScreenPreloadFlags != null && AdModule.getInstance().fullScreenPreloadFlags.get(error.errorCode) != null && AdModule.getInstance().fullScreenPreloadFlags.get(error.errorCode)) {
                    return;
                }

                if (AdModule.getInstance().fullScreenPreloadFlags != null) {
                    AdModule.getInstance().fullScreenPreloadFlags.put(error.errorCode, true);
                }

                // The error code and message travel as extra data on both reports.
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", error.errorCode);
                    ext.put("error_msg", error.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Apply report with 0 here, against 1 in the loaded path; the finish report is
                // sent only from its success callback so it carries the fresh server_eid, and a
                // failed apply report means no finish report.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet",adId,"video", 0, loadTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        JSONObject data = response.data;
                        if (data != null) {
                            // A missing server_eid field yields an empty string and overwrites any
                            // earlier id.
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + serverEid);
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "video", 1000, 0, 0, serverEid, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {
                            }

                            @Override
                            public void onFail(int ret_code, String ret_msg) {
                            }
                        });
                    }

                    @Override
                    public void onFail(int ret_code, String ret_msg) {

                    }
                });
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                // Kept for showAd; until this runs, showAd reports an error.
                fullScreenAd = ad;
                JSONObject ext = new JSONObject();
                // Apply report with 1 and no extra data; its response sets serverEid later, and
                // onAdLoaded below is called without waiting for it.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "video", 1, loadTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        JSONObject data = response.data;
                        if (data != null) {
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "全屏广告server_eid:" + serverEid);
                    }

                    @Override
                    public void onFail(int ret_code, String ret_msg) {

                    }
                });
                Log.i("LWSDK", "全屏视频加载完成");
                if (listener != null) {
                    listener.onAdLoaded(XiaomiFullScreenVideoAd.this);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
            }
        });
    }

    @Override
    public void showAd() {
        // Both the loader and a loaded ad are required, so showAd before a successful load yields
        // error -2 instead of a show.
        if (interstitial == null || fullScreenAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            }else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }

        // Shown on the activity AdManager holds; the callbacks below are attached after this call.
        fullScreenAd.showAd(AdManager.getInstance().getActivity());
        fullScreenAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "全屏视频播放完成, Loc: " + loc);
                if (listener != null) {
                    listener.onAdComplete(XiaomiFullScreenVideoAd.this);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
            }

            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "全屏视频展示, Loc: " + loc);
                shownTime = System.currentTimeMillis()/1000;
                if (listener != null) {
                    listener.onAdShow(XiaomiFullScreenVideoAd.this);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMsg) {
                Log.e("LWSDK", "全屏视频播放失败, Loc: " + loc + " error: " + errorMsg);
                // Marks the show failed so the close callback does not send a second finish
                // report.
                failed = true;
                if (listener != null) {
                    listener.onError(XiaomiFullScreenVideoAd.this, errorCode, errorMsg);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", errorCode);
                    ext.put("error_msg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The finish report for a render failure goes out here directly, with the error
                // data and whatever serverEid the apply report left.
                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "video", 1000, 0, 0, serverEid, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {

                    }

                    @Override
                    public void onFail(int ret_code, String ret_msg) {

                    }
                });
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {

            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "全屏视频点击, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClick(XiaomiFullScreenVideoAd.this);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
                // onAdClosed reads this for the click flag. The next loadAd clears it.
                clicked = true;
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                Log.i("LWSDK", "全屏视频关闭, Loc: " + loc);
                // The listener is told of every close, failed or not; only the finish report
                // depends on the flag.
                if (listener != null) {
                    listener.onAdClose(XiaomiFullScreenVideoAd.this);
                }else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

                if (failed) {
                    return;
                }
                long now = System.currentTimeMillis()/1000;
                // Whole seconds between show and close: shown at 1700 s and closed at 1715 s gives
                // 15, sent as both time values of the finish report. loadAd does not reset
                // shownTime, so it comes from the latest onAdShown.
                long itemViewTime = now - shownTime;
                JSONObject ext = new JSONObject();

                // The click value is 1 if onAdClicked fired since the last loadAd, else 0.
                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "video", clicked?1:0, itemViewTime, itemViewTime, serverEid, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        Log.i("LWSDK", "广告结果上报成功");
                    }

                    @Override
                    public void onFail(int ret_code, String ret_msg) {

                    }
                });
            }
        });
    }

    @Override
    public void releaseAd() {
        // With no loaded ad, release reports error -2 to the listener, or logs when none is set.
        if (fullScreenAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            }else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }
    }
}
