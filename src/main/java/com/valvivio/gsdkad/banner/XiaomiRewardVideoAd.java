/*
 * Wraps a Xiaomi mediation reward video behind the RewardVideoAd contract. loadAd creates an
 * MMAdRewardVideo and loads it, and on success keeps the MMRewardVideoAd. showAd plays that ad and
 * forwards each playback event to the listener. Alongside these events it reports to BasicAPI: an
 * apply-result report when loading ends, whose response supplies serverEid, and a finish report
 * when playback completes, errors or is skipped. The fields requestTime, showTime, clicked, failed
 * and serverEid carry state from load time to play time, so loadAd must run before showAd.
 */
package com.valvivio.gsdkad.banner;

import android.util.Log;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.AdModule;
import com.valvivio.gsdkad.ad.RewardVideoAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiRewardVideoAd extends RewardVideoAd {

    /**
     * Loader, recreated on every loadAd; releaseAd only checks whether one exists.
     */
    private MMAdRewardVideo rewardVideo = null;
    /**
     * Set only in onRewardVideoAdLoaded; while it is null, showAd refuses to play and reports
     * error -2.
     */
    private MMRewardVideoAd rewardAd=null;

    /**
     * Epoch seconds from onAdShown, subtracted from the completion time to give the watched
     * duration.
     */
    private long showTime =0;
    /**
     * Sent as 1 or 0 in the completion finish report; onAdClicked sets it and loadAd clears it.
     */
    private boolean clicked = false;
    private boolean failed=false;
    /**
     * Epoch seconds at loadAd, passed to every apply-result report for this load.
     */
    private long requestTime = 0;
    /**
     * Filled from the server_eid of an apply-result response. Until that response arrives it keeps
     * its earlier value, or "" at first, so a finish report sent earlier carries that value.
     */
    private String serverEid = "";


    @Override
    public void loadAd() {
        rewardVideo = new MMAdRewardVideo(AdManager.getInstance().getActivity(), adId);
        // Integer division truncates to whole seconds, e.g. 12345678 ms becomes 12345.
        requestTime = System.currentTimeMillis() / 1000;
        // Reset per load so a click or failure from the previous session does not leak into the
        // next finish report.
        clicked = false;
        failed = false;
        if (rewardVideo == null){
            if (null != listener) {
                listener.onError(this, -2, "mRewardVideo is null");
            } else {
                Log.e("LWSDK", "mRewardVideo is null && listener is null");
            }
            return;
        }

        rewardVideo.onCreate();
        // Requests portrait 1080x1920 creatives and view size, allows deeplinks, and hands the
        // current activity to the SDK for playing the video.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth=1080;
        adConfig.viewHeight=1920;
        adConfig.setRewardVideoActivity(AdManager.getInstance().getActivity());
        // 拉取激励视频
        rewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            /**
             * 激励视频广告加载错误回调
             *
             * @param mmAdError the mm ad error
             */
            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                Log.e("LWSDK", "激励视频加载失败, code:" + mmAdError.errorCode
                        +",externalErrorCode:"
                        + ((mmAdError.errorMessage != null) ? mmAdError.externalErrorCode + ",msg:" + mmAdError.errorMessage : mmAdError.externalErrorCode));
                // Until the next loadAd clears failed, a later onAdVideoComplete sends no finish
                // report.
                failed = true;
                if (null != listener) {
                    listener.onError(XiaomiRewardVideoAd.this, mmAdError.errorCode, mmAdError.errorMessage);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                // rewardPreloadFlags remembers error codes already reported. The first error with
                // a given code is flagged and reported. A later error with the same code still
                // reaches the listener but returns here, so no reports are sent. Example: code 5
                // fails twice, and only the first is reported. If the map is null, every error is
                // reported.
                if(AdModule.getInstance().rewardPreloadFlags != null &&
                        (AdModule.getInstance().rewardPreloadFlags.get(mmAdError.errorCode) != null && AdModule.getInstance().rewardPreloadFlags.get(mmAdError.errorCode)) ){
                    return;
                }
                if(AdModule.getInstance().rewardPreloadFlags != null)
                    AdModule.getInstance().rewardPreloadFlags.put(mmAdError.errorCode,true);
                JSONObject adInfo = new JSONObject();
                try {
                    adInfo.put("error_code", mmAdError.errorCode);
                    adInfo.put("error_msg", mmAdError.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The apply-result report is sent with result 0. Only when it succeeds does the
                // nested finish report follow, so that report carries the serverEid just returned.
                // It uses status 1000 and zero durations.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "reward_video", 0, requestTime, adInfo, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse resp) {
                        JSONObject data = resp.data;
                        if (data != null) {
                            // optString falls back to "" when the response lacks server_eid.
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","激励视频server_eid:" + serverEid);

                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "reward_video", 1000, 0, 0, serverEid, adInfo, new IAPICallListener() {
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

            /**
             * 激励视频广告加载成功.
             *
             * @param mmRewardVideoAd the mm reward video ad
             */
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                Log.i("LWSDK","xiaomi激励视频加载完成");
                // Stored before the listener is told, so a showAd triggered from onAdLoaded finds
                // the ad.
                rewardAd = mmRewardVideoAd;
                JSONObject adInfo = new JSONObject();
                Log.i("LWSDK","adId:" + adId);
                // Sends result 1 with an empty adInfo. The call is not awaited, so the listener
                // below may fire before serverEid is updated.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "reward_video", 1, requestTime, adInfo, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse resp) {
                        JSONObject data = resp.data;
                        if (data != null) {
                            serverEid = data.optString("server_eid", "");
                        }
                        Log.i("LWSDK","激励视频server_eid:" + serverEid);
                    }

                    @Override
                    public void onFail(int code, String errMsg) {
                        Log.i("LWSDK", "广告申请结果上报失败，code：" + code + "，msg：" + errMsg);
                    }
                });

                if (null != listener) {
                    listener.onAdLoaded(XiaomiRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
            }
        });
    }

    @Override
    public void releaseAd() {
        // Only acts when loadAd never created a loader, reporting error -2; when a loader exists
        // it does nothing.
        if (null == rewardVideo) {
            if (null != listener) {
                listener.onError(this, -2, "mRewardVideo is null");
            } else {
                Log.e("LWSDK", "mRewardVideo is null && listener is null");
            }
        }
    }

    /**
     * Plays the loaded ad and wires the playback callbacks. rewardAd is set when onAdLoaded fires;
     * before that, or after a load error, the listener gets error -2.
     */
    @Override
    public void showAd() {
        if (null == rewardAd) {
            if (null != listener) {
                listener.onError(this, -2, "mRewardVideo is null");
            } else {
                Log.e("LWSDK", "mRewardVideo is null && listener is null");
            }
            return;
        }
        rewardAd.showAd(AdManager.getInstance().getActivity());
        rewardAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                //广告展示
                Log.i("LWSDK","激励视频展示, Loc: " + loc);
                // Starts the duration clock used by onAdVideoComplete.
                showTime = System.currentTimeMillis()/1000;
                if (null != listener) {
                    listener.onAdShow(XiaomiRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                //广告播放完成
                Log.i("LWSDK","激励视频播放完成, Loc: " + loc);
                if (null != listener) {
                    listener.onAdComplete(XiaomiRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                // The finish report is skipped after any load or play error since the last loadAd.
                // Duration is now minus showTime, e.g. shown at 100 s and complete at 130 s gives
                // 30, passed as both durations. The status field is the click flag.
                if(!failed ) {
                    long endCacheTs = System.currentTimeMillis() / 1000;
                    long totalTime = endCacheTs - showTime;
                    JSONObject adInfo = new JSONObject();
                    BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "reward_video", clicked ? 1 : 0, totalTime, totalTime, serverEid, adInfo, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse resp) {
                            Log.i("LWSDK", "广告结果上报成功");
                        }

                        @Override
                        public void onFail(int code, String errMsg) {

                        }
                    });
                }
            }

            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                //广告关闭
                Log.i("LWSDK","激励视频播放完成, Loc: " + loc);
                if (null != listener) {
                    listener.onAdClose(XiaomiRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                //广告播放错误
                Log.e("LWSDK", "xiaomi激励视频播放失败, Loc: " + loc + " error: " + mmAdError.errorMessage);
                // Blocks the completion finish report if the video later reports completion.
                failed = true;
                if (null != listener) {
                    listener.onError(XiaomiRewardVideoAd.this, mmAdError.errorCode, mmAdError.errorMessage);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                JSONObject adInfo = new JSONObject();
                try {
                    adInfo.put("error_code", mmAdError.errorCode);
                    adInfo.put("error_msg", mmAdError.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Not chained to an apply-result report, so it uses whatever serverEid the
                // load-time report stored.
                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "reward_video", 1000, 0, 0, serverEid, adInfo, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse resp) {

                    }

                    @Override
                    public void onFail(int code, String errMsg) {

                    }
                });
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                //广告播放跳过
                Log.i("LWSDK","激励视频跳过播放, Loc: " + loc);
                // A skip is surfaced to the listener as error -2 "ad skip" and reported with
                // status 1000. failed stays false, so a later onAdVideoComplete would still send
                // its own report.
                if (null != listener) {
                    listener.onError(XiaomiRewardVideoAd.this, -2, "ad skip");
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                JSONObject adInfo = new JSONObject();
                try {
                    adInfo.put("error_code", -2);
                    adInfo.put("error_msg", "ad skip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "reward_video", 1000, 0, 0, serverEid, adInfo, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse resp) {

                    }

                    @Override
                    public void onFail(int code, String errMsg) {

                    }
                });
            }

            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                Log.i("LWSDK","激励视频点击, Loc: " + loc);
                if (null != listener) {
                    listener.onAdClick(XiaomiRewardVideoAd.this);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
                // Set after the listener call, and read only when the completion report is built.
                clicked=true;
                //广告被点击
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                Log.i("LWSDK","激励视频播放完成, Loc: " + loc);
                if (null != listener) {
                    // Reward granted: the listener gets onAdVerify with true.
                    listener.onAdVerify(XiaomiRewardVideoAd.this, true);
                } else {
                    Log.e("LWSDK", "激励视频listener为空");
                }
            }
        });
    }
}
