/*
 * Drives each ad kind as a game would, through CocosWrapper or AdModule and AdManager, against the
 * backend field inherited from LoggedInTest. Each test checks both the numbered callbacks and the
 * reports the server received. The helpers filter backend.received by loc: apply reports carry
 * apply_ad_list, and finish reports carry result, ad_type and server_eid. Reports arrive
 * asynchronously, so tests wait through awaitReports before reading them.
 */
package com.valvivio.gsdkad.ad;

import static com.valvivio.example.CocosHost.awaitCallback;
import static com.valvivio.example.CocosHost.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valvivio.LoggedInTest;
import com.valvivio.example.CocosHost;
import com.valvivio.sdk.CocosWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Banner, full-screen video, interstitial, reward video, splash and feed ads through AdModule and
 * the Xiaomi ad classes, after a real login.
 */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest extends LoggedInTest {
    /**
     * Both report kinds carry a loc field, which every helper below filters on.
     */
    static final String APPLY = "/api/effect/report_apply_result";
    static final String FINISH = "/api/effect/report_result";

    /** The apply reports the server got for loc, each as its one apply_ad_list item. */
    static List<JSONObject> applies(BackendServer backend, String loc) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject report : backend.received(APPLY)) {
            if (report.getString("loc").equals(loc)) {
                // Only the first entry of apply_ad_list is taken. A report listing several ads
                // therefore counts as one.
                out.add(report.getJSONArray("apply_ad_list").getJSONObject(0));
            }
        }
        return out;
    }

    static List<JSONObject> finishes(BackendServer backend, String loc) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject report : backend.received(FINISH)) {
            if (report.getString("loc").equals(loc)) {
                out.add(report);
            }
        }
        return out;
    }

    /**
     * The counts are minimums, so later extra reports, such as a preload, never make the wait
     * fail. JSON exceptions inside the predicate are rethrown unchecked, so a malformed report
     * fails the wait rather than being swallowed.
     */
    static void awaitReports(BackendServer backend, String loc, int applies, int finishes) {
        CocosHost.await(() -> {
            try {
                return applies(backend, loc).size() >= applies && finishes(backend, loc).size() >= finishes;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "reports for " + loc);
    }

    /** A listener of type that adds each call to heard as its method name, or "onError code". */
    static <T> T recorder(Class<T> type, List<String> heard) {
        // The proxy implements every method of type and returns null, which suits void listener
        // methods. args[1] is taken as the error code, so onError(ad, -2, msg) is recorded as
        // "onError -2".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName().equals("onError") ? "onError " + args[1] : method.getName());
            return null;
        }));
    }

    /**
     * Matches on the exact float position given to the show call. It returns null when no child
     * sits there.
     */
    static View childAt(FrameLayout parent, float x, float y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getX() == x && child.getY() == y) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void banner() throws Exception {
        // awaitCallback(id, n) waits for the n-th callback on id. Here 30 gives the banner key, 31
        // answers each load, and 32 answers each show.
        CocosWrapper.createBanner("banner", 30, 31, 32, 33);
        String key = awaitCallback(30, 1).getString("bannerKey");
        CocosWrapper.loadBannerAd(key, 600, 90);
        assertEquals(0, awaitCallback(31, 1).getInt("c"));
        CocosWrapper.showBannerAd(key, 10, 20);
        awaitCallback(32, 1);
        FrameLayout express = AdManager.getInstance().getExpressContainer();
        View banner = childAt(express, 10, 20);
        assertNotNull(banner);
        // The height of 90 comes from the loadBannerAd request.
        assertEquals(90, banner.getLayoutParams().height);

        CocosWrapper.closeBannerAd(key);
        awaitReports(backend, "banner", 1, 1);
        // The view's removal is checked only after both reports arrive.
        assertEquals(-1, express.indexOfChild(banner));
        JSONObject apply = applies(backend, "banner").get(0);
        assertEquals(1, apply.getInt("apply_result"));
        assertEquals("xm-banner-001", apply.getString("ad_id"));
        JSONObject finish = finishes(backend, "banner").get(0);
        assertEquals("banner", finish.getString("ad_type"));
        // issued confirms that server_eid was handed out by this server, tying the finish report
        // to a real session.
        assertTrue(backend.issued(finish.getString("server_eid")));
    }

    @Test
    public void bannerReportsEachShownDisplayOnceWithItsOwnClick() throws Exception {
        CocosWrapper.createBanner("banner", 30, 31, 32, 33);
        String key = awaitCallback(30, 1).getString("bannerKey");
        CocosWrapper.loadBannerAd(key, 600, 90);
        awaitCallback(31, 1);
        CocosWrapper.showBannerAd(key, 10, 20);
        awaitCallback(32, 1);
        ((FrameLayout) childAt(AdManager.getInstance().getExpressContainer(), 10, 20)).getChildAt(0).performClick();
        CocosWrapper.closeBannerAd(key);
        awaitReports(backend, "banner", 1, 1);

        // A closed banner needs a new load before it shows again.
        CocosWrapper.showBannerAd(key, 10, 20);
        // A show after close answers on the load callback id 31, with c = -2, not on the show id.
        assertEquals(-2, awaitCallback(31, 2).getInt("c"));
        // Loaded and closed unseen: no display to report.
        CocosWrapper.loadBannerAd(key, 600, 90);
        awaitCallback(31, 3);
        // This banner was loaded but never shown, so closing it adds no finish report. Only the
        // two shown displays count toward the 2 awaited below.
        CocosWrapper.closeBannerAd(key);
        CocosWrapper.loadBannerAd(key, 600, 90);
        awaitCallback(31, 4);
        CocosWrapper.showBannerAd(key, 10, 20);
        awaitCallback(32, 2);
        CocosWrapper.closeBannerAd(key);
        awaitReports(backend, "banner", 2, 2);

        List<JSONObject> finishes = finishes(backend, "banner");
        assertEquals(2, finishes.size());
        assertEquals(1, finishes.get(0).getInt("result"));
        // The second display had no click, so its result is 0. Its display_time stays under 60.
        assertEquals(0, finishes.get(1).getInt("result"));
        assertTrue(finishes.get(1).getDouble("display_time") < 60);
    }

    @Test
    public void bannerWithoutAdIdFailsAndReports() throws Exception {
        CocosWrapper.createBanner("banner_no_id", 30, 31, 32, 33);
        CocosWrapper.loadBannerAd(awaitCallback(30, 1).getString("bannerKey"), 600, 90);

        // The missing ad id gives -300 on the load callback and the same code in the apply's ext.
        // The finish result is 1000 rather than a display result.
        assertEquals(-300, awaitCallback(31, 1).getInt("c"));
        awaitReports(backend, "banner_no_id", 1, 1);
        JSONObject apply = applies(backend, "banner_no_id").get(0);
        assertEquals(0, apply.getInt("apply_result"));
        assertEquals(-300, apply.getJSONObject("ext").getInt("error_code"));
        assertEquals(1000, finishes(backend, "banner_no_id").get(0).getInt("result"));
    }

    @Test
    public void fullScreenVideoFromTheCacheThenFresh() throws Exception {
        // Waits for the preload apply made before any show, so the count below starts at exactly
        // one.
        awaitReports(backend, "video", 1, 0);
        CocosWrapper.showFullscreenVideo("video", 40, 41);
        assertEquals("播放成功", awaitCallback(40, 1).getString("m"));
        // The preloaded video was shown: no other load was applied for.
        assertEquals(1, applies(backend, "video").size());

        // The cached video is used up, so this show loads fresh and makes a second apply.
        CocosWrapper.showFullscreenVideo("video", 40, 41);
        awaitCallback(40, 2);
        awaitReports(backend, "video", 2, 0);
        assertTrue(callbacks(41).isEmpty());

        // An ad that the platform cannot create, for want of an ad id, ends with no callback.
        CocosWrapper.showFullscreenVideo("video_no_id", 42, 43);
        // Idling the main looper runs queued main-thread work. An empty callback list then means
        // no callback, rather than one still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callbacks(42).isEmpty() && callbacks(43).isEmpty());
    }

    @Test
    public void interstitial() {
        CocosWrapper.showInteraction("interstitial", 50, 51, 52);
        awaitCallback(50, 1);
        awaitCallback(51, 1);
        assertTrue(callbacks(52).isEmpty());

        List<String> heard = new ArrayList<>();
        // loadAd returns before the ad is ready, so showAd straight after it reports onError with
        // -2 through the listener.
        InteractionAd early = AdManager.getInstance().createInteractionAd("xiaomi_adnet", "interstitial");
        early.setListener(recorder(IInteractionAdListener.class, heard));
        early.loadAd(0, 0);
        early.showAd();
        assertEquals(List.of("onError -2"), heard);
    }

    @Test
    public void rewardVideoRewardsClosesAndPreloadsTheNext() throws Exception {
        // The first apply is the preload. After the show, the wait for two applies and one finish
        // also covers the next preload.
        awaitReports(backend, "reward", 1, 0);
        CocosWrapper.showRewardVideo("reward", 60, 61, 62);
        awaitCallback(60, 1);
        awaitCallback(61, 1);
        assertTrue(callbacks(62).isEmpty());
        awaitReports(backend, "reward", 2, 1);
        // The ad_type is reward_video, even though the loc is named reward.
        assertEquals("reward_video", finishes(backend, "reward").get(0).getString("ad_type"));

        CocosWrapper.showRewardVideo("reward_no_id", 63, 64, 65);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callbacks(63).isEmpty() && callbacks(64).isEmpty() && callbacks(65).isEmpty());

        List<String> heard = new ArrayList<>();
        RewardVideoAd early = AdManager.getInstance().createRewardVideoAd("xiaomi_adnet", "reward");
        early.setListener(recorder(IRewardVideoAdListener.class, heard));
        early.loadAd();
        early.showAd();
        assertEquals(List.of("onError -2"), heard);
    }

    @Test
    public void splash() throws Exception {
        List<String> heard = new ArrayList<>();
        AdModule.getInstance().showSplashAd("splash", new ISplashAdListener() {
            public void onAdClick(SplashAd2 ad) { heard.add("click"); }
            public void onAdClose(SplashAd2 ad) { heard.add("close"); }
            public void onAdLoaded(SplashAd2 ad) { heard.add("loaded"); }
            public void onAdShow(SplashAd2 ad) { heard.add("show"); }
            public void onError(SplashAd2 ad, int code, String msg) { heard.add("error " + code); }
        });
        FrameLayout express = AdManager.getInstance().getExpressContainer();
        // The splash is the last child added to the express container and fills it both ways. Its
        // ad view arrives later, hence the wait for one child.
        FrameLayout splash = (FrameLayout) express.getChildAt(express.getChildCount() - 1);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        CocosHost.await(() -> splash.getChildCount() == 1, "splash view");

        // The splash closes without any call from the test, and its container leaves the express
        // container then.
        CocosHost.await(() -> heard.contains("close"), "splash close");
        assertEquals(-1, express.indexOfChild(splash));
        awaitReports(backend, "splash", 1, 1);
        assertEquals(1, applies(backend, "splash").get(0).getInt("apply_result"));
    }

    @Test
    public void feedLoads() {
        List<String> heard = new ArrayList<>();
        FeedAd feed = AdModule.getInstance().createFeed("feed", new IFeedAdListener() {
            public void onAdClick(FeedAd ad) { heard.add("click"); }
            public void onAdClose(FeedAd ad) { heard.add("close"); }
            public void onAdLoaded(FeedAd ad) { heard.add("loaded " + ad.getAdId()); }
            public void onAdShow(FeedAd ad) { heard.add("show"); }
            public void onError(FeedAd ad, int code, String msg) { heard.add("error"); }
        });
        // There is no wait between loadAd and the assertion, so onAdLoaded must fire before loadAd
        // returns, carrying the feed slot's ad id.
        feed.loadAd(0, 0);
        assertEquals(List.of("loaded xm-feed-001"), heard);
    }
}
