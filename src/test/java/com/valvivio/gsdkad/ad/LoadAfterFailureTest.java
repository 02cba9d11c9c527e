/*
 * Uses its own backend and a host without app keys, so the ad SDK is not initialised and the first
 * banner and video loads both fail with -100. It then calls xiaomiAdInit and loads, shows and
 * closes the same banner key and video object. It polls until each loc has a finish report showing
 * a display, not just the earlier failure.
 */
package com.valvivio.gsdkad.ad;

import static com.valvivio.example.CocosHost.awaitCallback;
import static org.junit.Assert.assertEquals;

import com.valvivio.example.CocosHost;
import com.valvivio.sdk.CocosWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * A banner or video whose first load failed, before the ad SDK was initialised, reports its later
 * display.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadAfterFailureTest {

    /**
     * 1000 is the result a failed load reports, so any other result marks a display. Returns false
     * when only failure reports, or none, have arrived.
     */
    private static boolean displayReported(BackendServer backend, String loc) throws Exception {
        for (JSONObject finish : AdModuleTest.finishes(backend, loc)) {
            if (finish.getInt("result") != 1000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void laterDisplayIsReported() throws Exception {
        BackendServer backend = BackendServer.start(0);
        CocosHost host = new CocosHost();
        host.init(backend.host());

        CocosWrapper.createBanner("banner", 30, 31, 32, 33);
        String key = awaitCallback(30, 1).getString("bannerKey");
        CocosWrapper.loadBannerAd(key, 600, 90);
        assertEquals(-100, awaitCallback(31, 1).getInt("c"));
        List<String> heard = new ArrayList<>();
        FullScreenVideoAd video = AdManager.getInstance().createFullScreenVideoAd("xiaomi_adnet", "video");
        video.setListener(AdModuleTest.recorder(IFullScreenVideoAdListener.class, heard));
        video.loadAd();
        CocosHost.await(() -> heard.contains("onError -100"), "video load error");

        // The banner key and video created before init are reused here. This checks that the state
        // left by the failed first load does not keep the later display unreported.
        AdManager.getInstance().xiaomiAdInit(host.activity, "2882303761500000001", "Demo Game", false);
        CocosWrapper.loadBannerAd(key, 600, 90);
        assertEquals(0, awaitCallback(31, 2).getInt("c"));
        CocosWrapper.showBannerAd(key, 10, 20);
        awaitCallback(32, 1);
        CocosWrapper.closeBannerAd(key);
        // showAd waits for onAdLoaded because, as in AdModuleTest, a show before the load
        // completes is rejected.
        video.loadAd();
        CocosHost.await(() -> heard.contains("onAdLoaded"), "video load");
        video.showAd();
        CocosHost.await(() -> heard.contains("onAdClose"), "video close");

        // Both locs must qualify in the same poll. Parse errors are rethrown unchecked to fail the
        // wait.
        CocosHost.await(() -> {
            try {
                return displayReported(backend, "banner") && displayReported(backend, "video");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "display reports");
        backend.stop();
    }
}
