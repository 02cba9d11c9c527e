/*
 * Serves as a single entry point for creating and showing ads. Methods that take only a location
 * pick a platform through ClassifyConfManager.randomLocPlatform, ask AdManager to build the
 * matching ad object, and wrap or attach the caller's listener. Banner, feed and native creators
 * return the ad unloaded. Interstitial and splash ads are loaded and then shown as soon as they
 * report loaded. Reward and fullscreen videos share per-instance caches keyed by platform and ad
 * id: prepareVideoAd and the load methods fill them, the show methods drain them, closing an ad
 * schedules a reload, and a freshly created video that fails falls back through the other
 * supported platforms one at a time.
 */
package com.valvivio.gsdkad.ad;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdkad.AdInitParam;
import com.valvivio.gsdkad.ClassifyConfManager;
import com.valvivio.gsdkad.banner.XiaomiNativeAd;
import com.valvivio.gsdkad.weight.AdTypeChecker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class AdModule {

    /**
     * Eager singleton. The video caches and the preload flag maps live on this instance, while
     * init and currentNativeAd are static, so they are shared across every caller regardless of
     * which reference they hold.
     */
    private static final AdModule instance = new AdModule();

    public static AdModule getInstance(){
        return instance;
    }

    /**
     * Init SDK
     * @param initParam SDK init param
     * @param activity activity
     */
    public static void init(AdInitParam initParam, Activity activity){
        // All setup is delegated to AdManager. Nothing on this class changes here, so the video
        // caches stay empty until prepareVideoAd or a load method runs.
        AdManager.getInstance().init(initParam, activity);
    }

    //region===== Feed Ad

    private static NativeAd currentNativeAd = null;

    /**
     * Nothing in this class adds entries to these maps. Each successful preload in loadRewardVideo
     * or loadFullScreenVideo clears the whole matching map, not just one key.
     */
    public HashMap<Integer, Boolean> rewardPreloadFlags = new HashMap<>();
    public HashMap<Integer, Boolean> fullScreenPreloadFlags = new HashMap<>();

    /**
     * just for native ad
     * <p>
     * Attention: feed ad will auto run
     *
     * @param loc ad loc
     * @param seconds auto run period in seconds
     * @param listener listener
     */
    @SuppressWarnings("SameParameterValue")
    public void autoRunFeed(final String loc, final int seconds, IAutoFeedListener listener) {
        // A zero or negative interval is rejected with code 40001 before any ad is created, so no
        // timer chain starts.
        if (seconds <= 0) {
            Log.e("LWSDK", "间隔时间小于 0, 原生广告不会自动跑");
            listener.onError(40001, "间隔时间小于 0, 原生广告不会自动跑");
            return;
        }

        // This check repeats on every cycle because the timer calls back into this method. If the
        // platform list is null, the else branch reports 40003 and the chain ends there.
        if (AdManager.getSupportAdPlatforms() != null) {
            // The platform is drawn again each cycle, so successive native ads for the same loc
            // can come from different platforms.
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            currentNativeAd = AdManager.getInstance().createNativeAd(platform, loc);
            // Returning with code 40002 skips scheduling the next run, so an unknown loc stops the
            // chain for good, even partway through a running cycle.
            if (currentNativeAd == null){
                // loc error
                Log.i("LWBOX", "此 loc 对应的广告不存在");
                listener.onError(40002, "此 loc 对应的广告不存在");
                return;
            }

            // 闲置时自动加载
            if (XiaomiNativeAd.isIdle()) {
                // The ad loads only when the idle check passes. Otherwise it is created but left
                // unloaded until the next cycle replaces it.
                currentNativeAd.autoLoad();
            }

            // Each cycle makes a new single-shot Timer. The repetition comes from the task calling
            // autoRunFeed again, not from a periodic schedule, and the task runs on that Timer's
            // own thread.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The current ad is hidden and dropped only when the idle check passes. If the
                    // check fails, the ad is not hidden, yet the recursive call below still
                    // replaces currentNativeAd with a new instance.
                    if (currentNativeAd != null && XiaomiNativeAd.isIdle()){
                        currentNativeAd.hideAd();
                        currentNativeAd = null;
                    }

                    // The same listener is passed on, so onSuccess fires again on every cycle that
                    // schedules, and any later error code ends the chain permanently.
                    autoRunFeed(loc, seconds, listener);
                }
            };

            // The delay is in milliseconds: seconds = 30 gives 30 * 1000 = 30000 ms. The product
            // is an int, so values above 2147483 seconds wrap negative, and Timer.schedule rejects
            // a negative delay with IllegalArgumentException.
            timer.schedule(task, seconds * 1000);
            // Success means only that the next cycle was scheduled. It does not mean the ad loaded
            // or was shown.
            listener.onSuccess(0, "自动跑启动成功");
        }
        else{
            Log.i("LWBOX", "平台不存在, 无法启动自动跑");
            // platform error
            listener.onError(40003, "平台不存在, 无法启动自动跑");
        }
    }

    /**
     * Create BannerAd instance
     *
     * @param loc ad loc
     * @param listener banner listener
     * @return BannerAd? ad instance
     */
    public BannerAd createBanner(String loc, IBannerAdListener listener) {
        // Returns null both when no platform list exists and when the chosen platform cannot build
        // a banner for this loc, so callers cannot tell the two cases apart. The listener is
        // attached, but loading is left to the caller.
        if (AdManager.getSupportAdPlatforms() != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            BannerAd bannerAd = AdManager.getInstance().createBannerAd(platform, loc);
            if (bannerAd == null){
                return null;
            }

            bannerAd.setListener(listener);
            return bannerAd;
        }

        return null;
    }

    /**
     * Create FeedAd instance
     *
     * @param loc ad loc
     * @param listener feed listener
     * @return FeedAd? ad instance
     */
    public FeedAd createFeed(String loc, IFeedAdListener listener) {
        // Follows the same flow as createBanner. It returns null when there are no platforms or no
        // feed ad for the loc, and otherwise returns the unloaded ad with its listener set.
        if (AdManager.getSupportAdPlatforms() != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            FeedAd feedAd = AdManager.getInstance().createFeedAd(platform, loc);
            if (feedAd == null){
                return null;
            }

            feedAd.setListener(listener);
            return feedAd;
        }

        return null;
    }

    /**
     * Create NativeAd instance
     *
     * @param loc ad loc
     * @param listener native listener
     * @return NativeAd? ad instance
     */
    public NativeAd createNative(String loc, INativeAdListener listener) {
        // Unlike autoRunFeed, this native ad is neither stored in currentNativeAd nor given a
        // timer, so the caller decides when to load and hide it.
        if (AdManager.getSupportAdPlatforms() != null) {
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            NativeAd nativeAd = AdManager.getInstance().createNativeAd(platform, loc);
            if (nativeAd == null){
                return null;
            }

            nativeAd.setListener(listener);
            return nativeAd;
        }

        return null;
    }

    //endregion

    //region===== Video / Reward Video
    /// platform:adId:视频广告
    final HashMap<String, HashMap<String, Queue<RewardVideoAd>>> rewardVideoCache = new HashMap<>();

    /// platform:adId:视频广告
    final HashMap<String, HashMap<String, Queue<FullScreenVideoAd>>> fullScreenVideoCache = new HashMap<>();

    /**
     * Load all video ad
     * e.g: reward video or fullscreen video
     */
    public void prepareAllVideoAd() {
        // Passes the platform list straight through. prepareVideoAd iterates the array directly,
        // so it must be non-null when this is called.
        prepareVideoAd(AdManager.getSupportAdPlatforms());
    }

    /**
     * Load all video ad
     *
     * @param platformArr ad platform array
     * e.g: reward video or fullscreen video
     */
    public void prepareVideoAd(String[] platformArr) {
        // Keys are the ad ids already scheduled during this call. One ad id is therefore preloaded
        // only once, even when several locs or platforms share it.
        HashMap<String, Boolean> map = new HashMap<>();
        // fetch video ad loc type
        // key: loc; value: AdType
        HashMap<String, AdType> videoLocType = new HashMap<>();
        // First pass: keep every loc whose non-empty ad_types string maps to a known AdType,
        // whatever that type is. Narrowing to video types happens only in the switch below.
        for (Map.Entry<String, JSONObject> entry : ClassifyConfManager.getInstance().getTotalLocConfig().entrySet()) {
            String loc = entry.getKey();
            String typeStr = entry.getValue().optString("ad_types");
            if (typeStr == null || typeStr.isEmpty()) {
                continue;
            }

            AdType adType = AdManager.transformAdType(typeStr);
            if (adType != AdType.UNKNOWN){
                videoLocType.put(loc, adType);
            }
        }

        // Second pass crosses every platform with every kept loc. Platforms follow the array order
        // and locs follow HashMap iteration order, so which loc claims a shared ad id is not
        // fixed. For example, if locs a and b both use ad_id X on platform P, only one of them
        // triggers a load.
        for (String platform : platformArr) {
            for (Map.Entry<String, AdType> entry : videoLocType.entrySet()){
                String loc = entry.getKey();
                AdType adType = entry.getValue();

                // A platform with no config for the loc, or with an empty ad_id, is skipped before
                // the id is recorded, so a later platform can still claim that loc.
                JSONObject adDict = ClassifyConfManager.getInstance().getADConfig(loc, platform);
                if (adDict == null) {
                    continue;
                }

                String adId = adDict.optString("ad_id");
                if (adId.isEmpty()){
                    continue;
                }

                if (map.containsKey(adId)) {
                    continue;
                }

                map.put(adId, true);
                // Only the two video types start a load. Any other known type falls through, but
                // its ad id was already recorded above, so it blocks a video loc that uses the
                // same id.
                switch (adType){
                    case REWARD_VIDEO:
                        loadRewardVideo(platform, loc);
                        break;
                    case FULLSCREEN_VIDEO:
                        loadFullScreenVideo(platform, loc);
                        break;
                }
            }
        }
    }
    //endregion

    //region===== Fullscreen Video Ad
    @SuppressWarnings("SameParameterValue")
    final void loadFullScreenVideo(String platform, String loc){
        // Preloads one fullscreen ad into the cache. The ad is never shown from here; it is only
        // queued once it reports loaded.
        Log.i("LWSDK:", "全屏视频缓冲开始" + loc);
        FullScreenVideoAd fullScreenVideoAd = AdManager.getInstance().createFullScreenVideoAd(platform, loc);
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdClick(FullScreenVideoAd ad) {}

                @Override
                public void onAdClose(FullScreenVideoAd ad) {}

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {}

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {}

                @Override
                public void onAdShow(FullScreenVideoAd ad) {}

                @Override
                public void onError(FullScreenVideoAd ad, int code, String msg) {
                    // On failure the load retries itself after 5000 ms with no cap on attempts.
                    // Each retry creates a fresh ad and a fresh Timer, and runs on that Timer's
                    // thread.
                    Log.e("LWSDK", "msg:" + msg);
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            loadFullScreenVideo(platform, loc);
                        }
                    };
                    timer.schedule(task, 5000);
                }

                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                    //清除预加载标记
                    if (AdModule.getInstance().fullScreenPreloadFlags != null){
                        // Every successful load clears the entire flag map, whatever platform or
                        // ad id it came from.
                        AdModule.getInstance().fullScreenPreloadFlags.clear();
                    }
                    // The nested maps are created lazily before the ad is appended. Repeated
                    // preloads of the same id therefore queue several ready ads instead of
                    // replacing one.
                    if (!fullScreenVideoCache.containsKey(platform)) {
                        fullScreenVideoCache.put(platform, new HashMap<>());
                    }
                    // The key is the adId the ad itself carries. showFullScreenVideoWithRetry
                    // reuses the ad only when this equals the ad_id read from config for the loc
                    // and platform.
                    if (!Objects.requireNonNull(fullScreenVideoCache.get(platform)).containsKey(ad.adId)) {
                        Objects.requireNonNull(fullScreenVideoCache.get(platform)).put(ad.adId, new ArrayDeque<>());
                    }
                    Objects.requireNonNull(Objects.requireNonNull(fullScreenVideoCache.get(platform)).get(ad.adId)).add(ad);
                    Log.d("LWSDK", "全屏视频缓冲完成: " + platform + " adId: " + ad.adId);
                }
            });
            fullScreenVideoAd.loadAd();
        }
    }
    //endregion

    /**
     * Show Fullscreen ad with loc
     *
     * @param loc ad loc
     * @param userListener fullscreen video listener
     */
    public void showFullscreenVideo(String loc, IFullScreenVideoAdListener userListener) {
        // With no platform list, the call returns and the listener receives no callback at all.
        if (AdManager.getSupportAdPlatforms() != null){
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showFullscreenVideo(platform, loc, userListener);
        }
    }

    /**
     * Show Fullscreen ad with platform and loc
     *
     * @param platform ad platform
     * @param loc ad loc
     * @param userListener fullscreen video listener
     */
    public void showFullscreenVideo(String platform, String loc, IFullScreenVideoAdListener userListener) {
        // Starts the fallback chain with an empty failed list. The same list object is then shared
        // by every retry in this chain.
        showFullScreenVideoWithRetry(platform, loc, userListener, new ArrayList<>());
    }

    /**
     * Prefers a queued preloaded ad, and otherwise creates, loads and shows a new one. Only the
     * newly created path falls back to other platforms when an error occurs.
     */
    final void showFullScreenVideoWithRetry(String platform, String loc, IFullScreenVideoAdListener userListener, List<String> failedAdPlatformArr) {
        JSONObject adDict = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        // With no config for this loc and platform, or no ad that the platform can create, the call
        // ends silently with no callback. During fallback this also stops further retries.
        if (adDict == null) {
            return;
        }

        String adId = adDict.optString("ad_id");
        if (adId == null){
            return;
        }

        // The lookup goes from platform to ad id. A missing inner map or queue leaves cacheQueue
        // null, which is handled exactly like an empty queue.
        Queue<FullScreenVideoAd> cacheQueue = null;
        // Check if there is a cached instance to reuse
        if (fullScreenVideoCache.containsKey(platform) && Objects.requireNonNull(fullScreenVideoCache.get(platform)).containsKey(adId)) {
                cacheQueue = Objects.requireNonNull(Objects.requireNonNull(fullScreenVideoCache.get(platform)).get(adId));
        }

        if (cacheQueue == null || cacheQueue.isEmpty()) {
            // Create a new instance if no cached instance is available
            FullScreenVideoAd fullScreenVideoAd = AdManager.getInstance().createFullScreenVideoAd(platform, loc);
            if (fullScreenVideoAd == null) {
                return;
            }
            // This listener forwards user events but handles load and fallback itself. The ad is
            // shown only after onAdLoaded and is never added to the cache.
            fullScreenVideoAd.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdClick(FullScreenVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdClick(ad);
                    }
                }

                @Override
                public void onAdClose(FullScreenVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdClose(ad);
                    }
                    // Cache the next ad
                    HashMap<String, Queue<FullScreenVideoAd>> adIdQueues = fullScreenVideoCache.get(platform);
                    // After a freshly created ad closes, a reload is scheduled 100 ms later only
                    // if no preloaded ad is already waiting under this platform and ad id.
                    Queue<FullScreenVideoAd> adQueue = adIdQueues == null ? null : adIdQueues.get(adId);
                    if (adQueue == null || adQueue.isEmpty()) {
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                loadFullScreenVideo(platform, loc);
                            }
                        };
                        timer.schedule(task, 100);
                    }
                }

                @Override
                public void onAdComplete(FullScreenVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdComplete(ad);
                    }
                }

                @Override
                public void onAdLoaded(FullScreenVideoAd ad) {
                    // The ad is shown immediately on load. On neither path does the user listener
                    // receive an onAdLoaded callback.
                    ad.showAd();
                }

                @Override
                public void onAdShow(FullScreenVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdSkip(FullScreenVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdSkip(ad);
                    }
                }

                @Override
                public void onError(FullScreenVideoAd ad, int code, String message) {
                    // Each failed platform reports onError to the caller before the next one is
                    // tried, so one show can produce several onError callbacks. The platform added
                    // to the failed list is the captured parameter. The loop below declares a
                    // variable that shadows it, so the add must stay ahead of that loop.
                    if (userListener != null) {
                        userListener.onError(ad, code, message);
                    }

                    // show other platform ad
                    failedAdPlatformArr.add(platform);
                    List<String> platformArr = new ArrayList<>();
                    String[] supportAdPlatforms = AdManager.getSupportAdPlatforms();
                    // Candidates come from getSupportAdPlatforms in array order, keeping only
                    // those whose backend lists FULLSCREEN_VIDEO. Every platform that already
                    // failed in this chain is then removed.
                    for (int idx = 0; idx < supportAdPlatforms.length; ++idx) {
                        String platform = supportAdPlatforms[idx];
                        if (AdTypeChecker.isAdTypeSupported(AdManager.getInstance().getAdBackend(platform).getAdTypes(), AdType.FULLSCREEN_VIDEO)) {
                            platformArr.add(platform);
                        }
                    }
                    for (String failPlatform : failedAdPlatformArr){
                        platformArr.remove(failPlatform);
                    }
                    // Example: supported platforms are [A, B, C], all support fullscreen, and A
                    // fails, so failed becomes [A] and B is tried. If B fails, failed is [A, B]
                    // and C is tried. If C fails, the list is empty and the chain ends after three
                    // onError calls. The next platform is always the first remaining one, not a
                    // random pick, and a retry may still use that platform's cache.
                    if (!platformArr.isEmpty()) {
                        showFullScreenVideoWithRetry(platformArr.get(0), loc, userListener, failedAdPlatformArr);
                    }
                }
            });
            fullScreenVideoAd.loadAd();
        } else {
            // Reuse a cached instance
            FullScreenVideoAd cachedAd = cacheQueue.remove();
            // The queued ad gets a new listener here, replacing its preload listener. Errors on
            // this path are only forwarded: there is no fallback to other platforms and no reload.
            cachedAd.setListener(new IFullScreenVideoAdListener() {
                @Override
                public void onAdClick(FullScreenVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdClick(cachedAd);
                    }
                }

                @Override
                public void onAdClose(FullScreenVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdClose(cachedAd);
                    }
                    // Cache the next ad
                    Timer timer = new Timer();
                    // After a cached ad closes, a reload is always scheduled 100 ms later,
                    // refilling the queue one for one.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            loadFullScreenVideo(platform, loc);
                        }
                    };
                    timer.schedule(task, 100);
                }

                @Override
                public void onAdComplete(FullScreenVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdComplete(cachedAd);
                    }
                }

                // Queued ads already reported loaded before they were cached, which is why showAd
                // below is called directly.
                @Override
                public void onAdLoaded(FullScreenVideoAd cachedAd) {
                    // Do nothing here, because the ad is already loaded
                }

                @Override
                public void onAdShow(FullScreenVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdShow(cachedAd);
                    }
                }

                @Override
                public void onAdSkip(FullScreenVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdSkip(cachedAd);
                    }
                }

                @Override
                public void onError(FullScreenVideoAd cachedAd, int code, String message) {
                    if (userListener != null) {
                        userListener.onError(cachedAd, code, message);
                    }
                }
            });
            // The reused ad is tagged with the loc being shown now. A preloaded ad may have been
            // created for a different loc that shares the same ad id in prepareVideoAd.
            cachedAd.setLoc(loc);
            cachedAd.showAd();
        }
    }

    //region===== Interstitial Ad
    public void showInteraction(String adLoc, IInteractionAdListener listener) {
        // With no platform list, the call returns and no callback is made.
        if (AdManager.getSupportAdPlatforms() != null){
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(adLoc);
            showInteraction(adLoc, platform, listener);
        }
    }

    public void showInteraction(String adLoc, String platform, IInteractionAdListener userListener) {
        // Interstitials have no cache and no fallback. A null ad returns silently; otherwise each
        // call loads a new ad, shows it on load and forwards the other events.
        InteractionAd interactionAd = AdManager.getInstance().createInteractionAd(platform, adLoc);
        if (interactionAd == null) {
            return;
        }
        interactionAd.setListener(new IInteractionAdListener() {
            @Override
            public void onAdClick(InteractionAd ad) {
                if (userListener != null) {
                    userListener.onAdClick(ad);
                }
            }

            @Override
            public void onAdClose(InteractionAd ad) {
                if (userListener != null) {
                    userListener.onAdClose(ad);
                }
            }

            @Override
            public void onAdLoaded(InteractionAd ad) {
                ad.showAd();
            }

            @Override
            public void onAdShow(InteractionAd ad) {
                if (userListener != null) {
                    userListener.onAdShow(ad);
                }
            }

            @Override
            public void onError(InteractionAd ad, int code, String message) {
                if (userListener != null) {
                    userListener.onError(ad, code, message);
                }
            }
        });
        interactionAd.loadAd(0.0F, 0.0F);
    }
    //endregion

    //region===== SplashAd

    public void showSplashAd(String loc, ISplashAdListener listener) {
        // With no platform list, the call returns and no callback is made.
        if (AdManager.getSupportAdPlatforms() != null){
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showSplashAd(platform, loc, listener);
        }
    }

    public void showSplashAd(String platform, String loc, ISplashAdListener userListener) {
        // Splash ads follow the interstitial pattern: create, load, show on load and forward the
        // remaining events. A null ad returns without any callback.
        SplashAd2 splashAd = AdManager.getInstance().createSplashAd(platform, loc);
        if (splashAd == null) {
            return;
        }
        splashAd.setListener(new ISplashAdListener() {

            @Override
            public void onAdClick(SplashAd2 ad) {
                if (userListener != null) {
                    userListener.onAdClick(ad);
                }
            }

            @Override
            public void onAdClose(SplashAd2 ad) {
                if (userListener != null) {
                    userListener.onAdClose(ad);
                }
            }

            @Override
            public void onAdLoaded(SplashAd2 ad) {
                ad.showAd();
            }

            @Override
            public void onAdShow(SplashAd2 ad) {
                if (userListener != null) {
                    userListener.onAdShow(ad);
                }
            }

            @Override
            public void onError(SplashAd2 ad, int code, String message) {
                if (userListener != null) {
                    userListener.onError(ad, code, message);
                }
            }
        });
        splashAd.loadAd();
    }
    //endregion

    //region===== Video / Reward Video

    /**
     * Show Reward ad with loc
     *
     * @param loc ad loc
     * @param userListener reward video listener
     */
    public void showRewardVideo(String loc, IRewardVideoAdListener userListener) {
        // With no platform list, the call returns and the reward listener receives nothing.
        if (AdManager.getSupportAdPlatforms() != null){
            String platform = ClassifyConfManager.getInstance().randomLocPlatform(loc);
            showRewardVideo(platform, loc, userListener);
        }
    }

    /**
     * Show Reward ad with platform and loc
     *
     * @param platform ad platform
     * @param loc ad loc
     * @param userListener reward video listener
     */
    public void showRewardVideo(String platform, String loc, IRewardVideoAdListener userListener) {
        // Starts a fresh fallback chain; the empty failed list is shared by every retry that
        // follows.
        showRewardVideoWithRetry(platform, loc, userListener, new ArrayList<>());
    }

    /**
     * Works like the fullscreen retry with the same cache lookup and fallback, and additionally
     * forwards onAdVerify on both paths.
     */
    final void showRewardVideoWithRetry(String platform, String loc, IRewardVideoAdListener userListener, List<String> failedAdPlatformArr) {
        // With no config for this loc and platform, or no ad that the platform can create, the call
        // ends silently with no callback. During fallback this also stops further retries.
        JSONObject adDict = ClassifyConfManager.getInstance().getADConfig(loc, platform);
        if (adDict == null) {
            return;
        }

        String adId = adDict.optString("ad_id");
        if (adId == null){
            return;
        }
        Queue<RewardVideoAd> cacheQueue = null;
        // Check if there is a cached instance to reuse
        if (rewardVideoCache.containsKey(platform) && Objects.requireNonNull(rewardVideoCache.get(platform)).containsKey(adId)) {
            cacheQueue = Objects.requireNonNull(Objects.requireNonNull(rewardVideoCache.get(platform)).get(adId));
        }

        if (cacheQueue == null || cacheQueue.isEmpty()) {
            // Create a new instance if no cached instance is available
            RewardVideoAd rewardVideoAd = AdManager.getInstance().createRewardVideoAd(platform, loc);
            if (rewardVideoAd == null) {
                return;
            }
            rewardVideoAd.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdClick(RewardVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdClick(ad);
                    }
                }

                // Mirrors the fullscreen close handler: a reload is scheduled after 100 ms only
                // when the queue for this platform and ad id is empty.
                @Override
                public void onAdClose(RewardVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdClose(ad);
                    }
                    // Cache the next ad
                    HashMap<String, Queue<RewardVideoAd>> adIdQueues = rewardVideoCache.get(platform);
                    Queue<RewardVideoAd> adQueue = adIdQueues == null ? null : adIdQueues.get(adId);
                    if (adQueue == null || adQueue.isEmpty()) {
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                loadRewardVideo(platform, loc);
                            }
                        };
                        timer.schedule(task, 100);
                    }
                }

                @Override
                public void onAdComplete(RewardVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdComplete(ad);
                    }
                }

                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                    ad.showAd();
                }

                @Override
                public void onAdShow(RewardVideoAd ad) {
                    if (userListener != null) {
                        userListener.onAdShow(ad);
                    }
                }

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean verify) {
                    if (userListener != null) {
                        userListener.onAdVerify(ad, verify);
                    }
                }

                // Fallback filters on REWARD_VIDEO support. It uses the same shared failed list
                // and the same shadowed loop variable, so adding the captured platform must happen
                // before the loop.
                @Override
                public void onError(RewardVideoAd ad, int code, String message) {
                    if (userListener != null) {
                        userListener.onError(ad, code, message);
                    }

                    // show other platform ad
                    failedAdPlatformArr.add(platform);
                    List<String> platformArr = new ArrayList<>();
                    String[] supportAdPlatforms = AdManager.getSupportAdPlatforms();
                    for (int idx = 0; idx < supportAdPlatforms.length; ++idx) {
                        String platform = supportAdPlatforms[idx];
                        if (AdTypeChecker.isAdTypeSupported(AdManager.getInstance().getAdBackend(platform).getAdTypes(), AdType.REWARD_VIDEO)) {
                            platformArr.add(platform);
                        }
                    }
                    for (String failPlatform : failedAdPlatformArr){
                        platformArr.remove(failPlatform);
                    }
                    if (!platformArr.isEmpty()) {
                        showRewardVideoWithRetry(platformArr.get(0), loc, userListener, failedAdPlatformArr);
                    }
                }
            });
            rewardVideoAd.loadAd();
        } else {
            // Reuse a cached instance
            RewardVideoAd cachedAd = cacheQueue.remove();
            // Here setLoc runs before the new listener is attached, the reverse of the fullscreen
            // path. Both steps still complete before showAd.
            cachedAd.setLoc(loc);
            cachedAd.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdClick(RewardVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdClick(cachedAd);
                    }
                }

                @Override
                public void onAdClose(RewardVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdClose(cachedAd);
                    }
                    // Cache the next ad
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            loadRewardVideo(platform, loc);
                        }
                    };
                    timer.schedule(task, 100);
                }

                @Override
                public void onAdComplete(RewardVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdComplete(cachedAd);
                    }
                }

                @Override
                public void onAdLoaded(RewardVideoAd cachedAd) {
                    // Do nothing here, because the ad is already loaded
                }

                @Override
                public void onAdShow(RewardVideoAd cachedAd) {
                    if (userListener != null) {
                        userListener.onAdShow(cachedAd);
                    }
                }

                // Verify results are forwarded from a cached ad just as from a freshly created
                // one.
                @Override
                public void onAdVerify(RewardVideoAd ad, boolean verify) {
                    if (userListener != null) {
                        userListener.onAdVerify(ad, verify);
                    }
                }

                @Override
                public void onError(RewardVideoAd cachedAd, int code, String message) {
                    if (userListener != null) {
                        userListener.onError(cachedAd, code, message);
                    }
                }
            });
            // If this cached ad fails, only onError is forwarded. Reloading is tied to onAdClose,
            // so an error here leaves the queue one ad shorter.
            cachedAd.showAd();
        }
    }

    @SuppressWarnings("SameParameterValue")
    final void loadRewardVideo(String platform, String loc){
        // Preloads one reward ad. Its listener ignores user-facing events and handles only
        // retrying on failure and queueing on success.
        RewardVideoAd rewardVideoAd = AdManager.getInstance().createRewardVideoAd(platform, loc);
        if (rewardVideoAd != null) {
            rewardVideoAd.setListener(new IRewardVideoAdListener() {
                @Override
                public void onAdClick(RewardVideoAd ad) {}

                @Override
                public void onAdClose(RewardVideoAd ad) {}

                @Override
                public void onAdComplete(RewardVideoAd ad) {}

                @Override
                public void onAdShow(RewardVideoAd ad) {}

                @Override
                public void onAdVerify(RewardVideoAd ad, boolean verify) {}

                @Override
                public void onError(RewardVideoAd ad, int code, String msg) {
                    // A failed preload retries after 5000 ms with no cap on attempts, each time
                    // with a new ad and Timer, exactly as loadFullScreenVideo does.
                    Log.e("LWSDK", "msg:" + msg);
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            loadRewardVideo(platform, loc);
                        }
                    };
                    timer.schedule(task, 5000);
                }

                @Override
                public void onAdLoaded(RewardVideoAd ad) {
                    //清除预加载标记
                    if (AdModule.getInstance().rewardPreloadFlags != null){
                        // Any successful reward load clears every reward preload flag, not only
                        // one belonging to this platform or loc.
                        AdModule.getInstance().rewardPreloadFlags.clear();
                    }
                    if (!rewardVideoCache.containsKey(platform)) {
                        rewardVideoCache.put(platform, new HashMap<>());
                    }
                    if (!Objects.requireNonNull(rewardVideoCache.get(platform)).containsKey(ad.adId)) {
                        Objects.requireNonNull(rewardVideoCache.get(platform)).put(ad.adId, new ArrayDeque<>());
                    }
                    // The ad is queued under its own adId. A later show reuses it only when that
                    // id matches the ad_id configured for the loc and platform.
                    Queue<RewardVideoAd> cacheQueue = Objects.requireNonNull(rewardVideoCache.get(platform)).get(ad.adId);
                    Objects.requireNonNull(cacheQueue).add(ad);
                    Log.d("LWSDK", "激励视频缓冲完成: " + platform + " adId: " + ad.adId);
                }
            });
            // This starts an asynchronous load. The ad reaches the cache only through onAdLoaded,
            // and a failure loops back through the 5000 ms retry.
            rewardVideoAd.loadAd();
        }
    }
    //endregion
}
