/*
 * Shows a Mimo splash ad inside a full-size FrameLayout added to AdManager's express container.
 * loadAd fetches nothing: it records requestTime and reports loaded at once. The real load happens
 * in showAd through loadAndShow. On load or render failure it removes the container, tells the
 * listener, and sends an apply-result 0 report followed by a status-1000 finish report. On
 * dismissal it removes the container, reports close, and, if nothing failed, sends apply-result 1
 * followed by a finish report with the click flag and shown duration. A successful splash is
 * therefore reported only when it is dismissed.
 */
package com.valvivio.gsdkad.banner;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.SplashAd2;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiSplashAd extends SplashAd2 {

    /**
     * Replaced on every showAd; removeContainer removes only the latest one.
     */
    public FrameLayout container;
    /**
     * Epoch seconds from onAdShow, the start of the duration sent at dismissal.
     */
    private long showTimeSec = 0;
    private boolean clicked = false;
    /**
     * Set by load or render failure and cleared per showAd; it suppresses the success reports in
     * onAdDismissed.
     */
    private boolean failed = false;

    /**
     * Null until the first showAd, so removeContainer treats null as the sign that nothing was
     * shown.
     */
    private SplashAd splashAd = null;
    private long requestTime = 0;
    private String serverEid = "";

    /**
     * Removes the current container from the express container. If showAd has never run, it
     * reports error -2 to the listener instead.
     */
    public void removeContainer() {
        if (null == splashAd) {
            if (null != listener) {
                listener.onError(this, -2, "mSplashAd is null");
            } else {
                Log.e("LWSDK", "mSplashAd is null && listener is null");
            }
        }else{
            AdManager.getInstance().getExpressContainer().removeView(container);
        }
    }
    @Override
    public void loadAd() {
        // Whole seconds, later sent in whichever apply-result report this show produces.
        requestTime = System.currentTimeMillis() / 1000;
        if (null != listener) {
            // Signals loaded immediately so the caller moves on to showAd, where the SDK actually
            // fetches the ad.
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void showAd() {
        final Activity activity = AdManager.getInstance().getActivity();
        // Reset per show so each dismissal report reflects only this display.
        clicked = false;
        failed = false;
        container = new FrameLayout(activity.getApplicationContext());
        // MATCH_PARENT on both axes makes the splash fill the express container.
        AdManager.getInstance().getExpressContainer().addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // A fresh SplashAd per show; loadAndShow both fetches the ad and renders it into the
        // container.
        splashAd = new SplashAd();
        splashAd.loadAndShow(container, adId, new SplashAd.SplashAdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("LWSDK", "开屏加载完成");
            }
            @Override
            public void onAdLoadFailed(int errorCode, String errorMsg) {
                // The empty container is taken off screen before the listener and the reports run.
                removeContainer();
                Log.e("LWSDK", "开屏加载失败, code:" + errorCode + " desc: " + errorMsg);
                failed = true;
                if (null != listener) {
                    listener.onError(XiaomiSplashAd.this, errorCode, errorMsg);
                } else {
                    Log.e("LWSDK", "开屏listener为空");
                }
                JSONObject adInfo = new JSONObject();
                try {
                    adInfo.put("error_code", errorCode);
                    adInfo.put("error_msg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The finish report is nested in the apply-result success callback so it carries
                // the serverEid from that response. If the apply-result report fails, no finish
                // report is sent.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "splash", 0, requestTime, adInfo, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse resp) {
                        JSONObject data = resp.data;
                        if (data != null) {
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + serverEid);
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "splash", 1000, 0, 0, serverEid, adInfo, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse resp) {

                            }

                            @Override
                            public void onFail(int code, String errMsg) {

                            }
                        });
                    }
                    @Override
                    public void onFail(int code, String errMsg) {
                    }
                });
            }

            @Override
            public void onAdRenderFailed() {
                removeContainer();
                failed = true;
                if (null != listener) {
                    listener.onError(XiaomiSplashAd.this, -1, "adRenderFailed");
                } else {
                    Log.e("LWSDK", "开屏listener为空");
                }
                JSONObject adInfo = new JSONObject();
                try {
                    adInfo.put("error_code", -1);
                    adInfo.put("error_msg", "adRenderFailed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "splash", 0, requestTime, adInfo, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse resp) {
                        JSONObject data = resp.data;
                        if (data != null) {
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + serverEid);
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "splash", 1000, 0, 0, serverEid, adInfo, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse resp) {

                            }

                            @Override
                            public void onFail(int code, String errMsg) {

                            }
                        });
                    }
                    @Override
                    public void onFail(int code, String errMsg) {
                    }
                });
            }

            @Override
            public void onAdShow() {
                showTimeSec = System.currentTimeMillis()/1000;
            }

            @Override
            public void onAdClick() {
                clicked = true;
            }

            @Override
            public void onAdDismissed() {
                // The container is removed on every dismissal; the reports below depend only on
                // failed.
                removeContainer();
                Log.i("LWSDK","开屏关闭, Loc: " + loc);
                if (null != listener) {
                    listener.onAdClose(XiaomiSplashAd.this);
                } else {
                    Log.e("LWSDK", "开屏listener为空");
                }

                if(!failed ) {
                    // Duration is taken at dismissal, before the network call, so report latency
                    // is excluded, e.g. shown at 200 s and dismissed at 205 s gives 5.
                    long endCacheTs = System.currentTimeMillis() / 1000;
                    long totalTime = endCacheTs - showTimeSec;
                    JSONObject adInfo = new JSONObject();
                    BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "splash", 1, requestTime, adInfo, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse resp) {
                            JSONObject data = resp.data;
                            if (data != null) {
                                serverEid = data.optString("server_eid", "");
                            }
                            Log.i("LWSDK", "server_eid:" + serverEid);
                            // Sent only after the apply-result success, with status 1 if clicked
                            // and 0 otherwise, and the same duration in both time fields.
                            BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "splash", clicked ? 1 : 0, totalTime, totalTime, serverEid, adInfo, new IAPICallListener() {
                                @Override
                                public void onSuccess(APIResponse resp) {
                                    Log.i("LWSDK", "广告结果上报成功");
                                }

                                @Override
                                public void onFail(int code, String errMsg) {

                                }
                            });
                        }
                        @Override
                        public void onFail(int code, String errMsg) {
                        }
                    });
                }
            }
        });
    }
}
