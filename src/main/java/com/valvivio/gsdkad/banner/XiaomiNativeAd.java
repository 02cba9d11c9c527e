/*
 * Implements NativeAd on the Xiaomi template ad. loadAd makes a fresh template and frame and loads
 * into the frame. The load callback keeps the first ad and, after autoLoad, shows it at once.
 * showAd positions the frame and shows the ad. Dismissal and hideAd end in destroyNative, and
 * failures go through fail. Both of these end in report.
 */
package com.valvivio.gsdkad.banner;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.NativeAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native ad on the Xiaomi mediation template ad, built like XiaomiBannerAd: it loads into its own
 * container inside AdManager's express container, and every outcome is reported with
 * reportApplyResult, then reportFinishAdVideo with the server_eid that the first call returned.
 */
public class XiaomiNativeAd extends NativeAd {

    /**
     * Loads in flight across all native ads; the auto feed only starts or hides an ad while it is 0.
     */
    private static final AtomicInteger loadsInFlight = new AtomicInteger();

    /**
     * Set by loadAd; showAd and hideAd treat null as never loaded and report error -2.
     */
    private MMAdTemplate template = null;
    /**
     * The loaded ad; destroyNative uses a non-null value here to decide whether a display report
     * is due.
     */
    private MMTemplateAd templateAd = null;
    public FrameLayout container;

    // Layout options from CocosWrapper.initNativeConfig: a vertical ad fills the parent's width,
    // and paintBottom is kept free below it.
    private int imgUrlRequiredCount = 1;
    private boolean isVertical = false;
    private int paintBottom = 0;
    private boolean showDislike = true;

    /**
     * Set by autoLoad and never cleared in this class, so every later load of this object shows
     * the ad once it arrives.
     */
    private boolean autoShow = false;
    /**
     * Position used when a finished load shows the ad by itself; showAd's x and y parameters do
     * not change these fields.
     */
    private float x = 0;
    private float y = 0;

    /**
     * Seconds since the epoch when the ad last appeared; destroyNative measures display time from
     * it.
     */
    private long showTime = 0;
    private boolean clicked = false;
    /**
     * Set by any failure and not cleared in this class, so after one failure destroyNative sends
     * no display report for this object.
     */
    private boolean loadFailed = false;
    private long requestTime = 0;
    /**
     * Keeps the last server_eid returned, and keeps its old value when an answer has no data.
     */
    private String serverEid = "";

    public static boolean isIdle() {
        return loadsInFlight.get() == 0;
    }

    @Override
    public void init(int imgUrlRequiredCount, boolean isVertical, int paintBottom, boolean showDislike) {
        this.imgUrlRequiredCount = imgUrlRequiredCount;
        this.isVertical = isVertical;
        this.paintBottom = paintBottom;
        this.showDislike = showDislike;
    }

    @Override
    public void loadAd(float width, float height) {
        this.width = width;
        this.height = height;
        requestTime = System.currentTimeMillis() / 1000;
        Activity activity = AdManager.getInstance().getActivity();
        template = new MMAdTemplate(activity, adId);
        template.onCreate();

        // A size of 0 or less lets the ad take the size it needs.
        container = new FrameLayout(activity.getApplicationContext());
        // Width: a vertical layout fills the parent; otherwise 300.6 becomes 301, and 0 or a
        // negative width becomes WRAP_CONTENT. Height follows the same rule without the vertical
        // case.
        int w = isVertical ? FrameLayout.LayoutParams.MATCH_PARENT
                : width > 0 ? Math.round(width) : FrameLayout.LayoutParams.WRAP_CONTENT;
        int h = height > 0 ? Math.round(height) : FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.bottomMargin = paintBottom;
        AdManager.getInstance().getExpressContainer().addView(container, params);

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        // The ad view size gets the rounded numbers even when they are 0 or less, unlike the
        // frame's layout size.
        adConfig.viewWidth = Math.round(width);
        adConfig.viewHeight = Math.round(height);
        adConfig.setTemplateContainer(container);

        // Counted before load is called, so isIdle is false while the request is out; each load
        // callback lowers the count once.
        loadsInFlight.incrementAndGet();
        template.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                loadsInFlight.decrementAndGet();
                Log.e("LWSDK", "原生广告加载失败, code:" + error.errorCode + ",desc: " + error.errorMessage);
                fail(error.errorCode, error.errorMessage);
            }

            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
                loadsInFlight.decrementAndGet();
                // A null or empty list is handled as a failure with code -1.
                if (ads == null || ads.isEmpty()) {
                    Log.e("LWSDK", "原生广告加载失败: 无广告");
                    fail(-1, "无广告");
                    return;
                }
                templateAd = ads.get(0);
                Log.i("LWSDK", "原生广告加载完成");
                if (listener != null) {
                    listener.onAdLoaded(XiaomiNativeAd.this);
                }
                // A finished load shows the ad at the stored x and y without another call.
                if (autoShow) {
                    showAd(x, y);
                }
            }
        });
    }

    @Override
    public void showAd(float x, float y) {
        if (template == null) {
            if (listener != null) {
                listener.onError(this, -2, "mTemplate is null");
            }
            return;
        }
        // The frame is moved even when no ad has loaded; in that case only a log line follows and
        // the listener hears nothing.
        container.setX(x);
        container.setY(y);
        if (templateAd == null) {
            Log.e("LWSDK", "mTemplateAd is null");
            return;
        }
        templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdShow() {
                showTime = System.currentTimeMillis() / 1000;
                if (listener != null) {
                    listener.onAdShow(XiaomiNativeAd.this);
                }
            }

            @Override
            public void onAdClicked() {
                // Makes the later completion report send result 1 instead of 0.
                clicked = true;
                if (listener != null) {
                    listener.onAdClick(XiaomiNativeAd.this);
                }
            }

            @Override
            public void onAdDismissed() {
                Log.i("LWSDK", "原生广告关闭, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClose(XiaomiNativeAd.this);
                }
                // A dismissed ad is torn down and reported as a completed display.
                destroyNative();
            }

            @Override
            public void onAdRenderFail(int code, String msg) {
                Log.e("LWSDK", "原生广告渲染失败, code:" + code + " desc: " + msg);
                // A render failure goes the same way as a load failure: an error to the listener
                // and a failure report.
                fail(code, msg);
            }
        });
    }

    @Override
    public void hideAd() {
        if (template == null) {
            if (listener != null) {
                listener.onError(this, -2, "mTemplate is null");
            }
            return;
        }
        // destroyNative removes a view, so it has to run on the UI thread.
        AdManager.getInstance().getActivity().runOnUiThread(this::destroyNative);
    }

    @Override
    public void releaseAd() {
        // Tears the ad down without sending any report.
        if (container != null) {
            AdManager.getInstance().getExpressContainer().removeView(container);
            // The fields are set to null, so a second call does nothing.
            container = null;
        }
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    /**
     * Loads on the UI thread and shows the ad as soon as it has loaded.
     */
    @Override
    public void autoLoad() {
        autoShow = true;
        // Reuses the width and height stored by the last loadAd.
        AdManager.getInstance().getActivity().runOnUiThread(() -> loadAd(width, height));
    }

    /**
     * Does the teardown of releaseAd, then reports a completed display unless a failure was
     * already reported.
     */
    private void destroyNative() {
        // Read before releaseAd, which clears templateAd.
        boolean loaded = templateAd != null;
        releaseAd();
        if (!loaded || loadFailed) {
            return;
        }
        // Display time in seconds: an ad shown at 1000 and closed at 1030 gives 30.
        long du = System.currentTimeMillis() / 1000 - showTime;
        report(1, clicked ? 1 : 0, du, new JSONObject());
    }

    private void fail(int code, String msg) {
        // Set before the listener runs, so a teardown started from onError also skips the display
        // report.
        loadFailed = true;
        if (listener != null) {
            listener.onError(this, code, msg);
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("error_code", code);
            extra.put("error_msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failure report: apply result 0, result 1000 and duration 0, with the error code and
        // message in extra.
        report(0, 1000, 0, extra);
    }

    private void report(int applyResult, int result, long du, JSONObject extra) {
        // Chained calls: a failure in either report is dropped, and the finish report is sent only
        // after the apply report succeeds.
        BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "native", applyResult, requestTime, extra, new IAPICallListener() {
            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onSuccess(APIResponse resp) {
                if (resp.data != null) {
                    serverEid = resp.data.optString("server_eid", "");
                }
                Log.i("LWSDK", "server_eid:" + serverEid);
                // du is passed for both duration arguments.
                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "native", result, du, du, serverEid, extra, new IAPICallListener() {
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
