/*
 * Drives native ads and the auto feed through CocosWrapper after the inherited login, checking
 * both the view tree under the express container and the server reports. showNative runs the full
 * create, configure, load and show sequence on five consecutive callback ids. The auto-feed tests
 * watch the express container for feed containers that gain their ad view and are replaced each
 * period.
 */
package com.valvivio.gsdkad.ad;

import static com.valvivio.example.CocosHost.awaitCallback;
import static com.valvivio.example.CocosHost.callbacks;
import static com.valvivio.gsdkad.ad.AdModuleTest.applies;
import static com.valvivio.gsdkad.ad.AdModuleTest.awaitReports;
import static com.valvivio.gsdkad.ad.AdModuleTest.childAt;
import static com.valvivio.gsdkad.ad.AdModuleTest.finishes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvivio.LoggedInTest;
import com.valvivio.example.CocosHost;
import com.valvivio.sdk.CocosWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native ads and the auto feed from CocosWrapper, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends LoggedInTest {
    /** Creates, configures, loads and shows a native ad at x, y; returns its container. */
    private FrameLayout showNative(int firstId, float x, float y) throws Exception {
        // Callback ids run from firstId: firstId gives the key, +1 the load, +2 the show, and +3 a
        // click on the ad's first child. Clicking its second child fires +4 and removes the
        // container.
        CocosWrapper.createNative("native", firstId, firstId + 1, firstId + 2, firstId + 3, firstId + 4);
        String key = awaitCallback(firstId, 1).getString("nativeKey");
        // Of these settings, the 12 shows up as the container's bottomMargin.
        CocosWrapper.initNativeConfig(key, 1, false, 12, true);
        // The 300 by 200 size becomes the container's layout width and height.
        CocosWrapper.loadNativeAd(key, 300, 200);
        assertEquals(0, awaitCallback(firstId + 1, 1).getInt("c"));
        CocosWrapper.showNativeAd(key, x, y);
        awaitCallback(firstId + 2, 1);
        FrameLayout container = (FrameLayout) childAt(AdManager.getInstance().getExpressContainer(), x, y);
        assertNotNull(container);
        return container;
    }

    @Test
    public void nativeAdLoadsShowsClicksAndCloses() throws Exception {
        FrameLayout container = showNative(70, 15, 25);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(12, params.bottomMargin);
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        ad.getChildAt(0).performClick();
        awaitCallback(73, 1);

        // Re-reading callback 70 returns the same first callback again, which is how the key is
        // recovered here.
        CocosWrapper.closeNativeAd(awaitCallback(70, 1).getString("nativeKey"));
        awaitReports(backend, "native", 1, 1);
        assertEquals(-1, AdManager.getInstance().getExpressContainer().indexOfChild(container));
        assertEquals(1, applies(backend, "native").get(0).getInt("apply_result"));
        JSONObject finish = finishes(backend, "native").get(0);
        assertEquals("native", finish.getString("ad_type"));
        assertEquals(1, finish.getInt("result"));
        assertTrue(backend.issued(finish.getString("server_eid")));

        // The second ad uses ids 80–84 and a new position, so childAt cannot match the first ad's
        // container.
        FrameLayout second = showNative(80, 40, 50);
        ((ViewGroup) second.getChildAt(0)).getChildAt(1).performClick();
        awaitCallback(84, 1);
        assertEquals(-1, AdManager.getInstance().getExpressContainer().indexOfChild(second));
    }

    @Test
    public void autoFeedShowsAnAdAndRotatesItEachPeriod() throws Exception {
        FrameLayout express = AdManager.getInstance().getExpressContainer();
        int before = express.getChildCount();
        // The period is 1. Callback 90 fires for each ad shown, and 91 for a failure.
        CocosWrapper.autoRunFeed("auto_ad", 1, 90, 91);
        assertEquals(0, awaitCallback(90, 1).getInt("c"));
        // The container can appear before its ad view, so the check needs both a new child and its
        // one inner view.
        CocosHost.await(() -> express.getChildCount() > before
                && ((ViewGroup) express.getChildAt(before)).getChildCount() == 1, "first feed ad shown");
        View first = express.getChildAt(before);

        awaitCallback(90, 2);
        // Rotation removes the first container and puts the next at the same index.
        CocosHost.await(() -> express.indexOfChild(first) == -1 && express.getChildCount() > before
                && ((ViewGroup) express.getChildAt(before)).getChildCount() == 1, "next feed ad shown");
        assertTrue(callbacks(91).isEmpty());
        awaitReports(backend, "auto_ad", 1, 1);
    }

    @Test
    public void autoFeedRefusesANonPositivePeriodAndAnUnknownLoc() throws Exception {
        CocosWrapper.autoRunFeed("auto_ad", 0, 92, 93);
        // A period of 0 gives 40001 and an unknown loc gives 40002. Both arrive on the second id,
        // and the first ids stay empty.
        assertEquals(40001, awaitCallback(93, 1).getInt("c"));
        CocosWrapper.autoRunFeed("nowhere", 5, 94, 95);
        assertEquals(40002, awaitCallback(95, 1).getInt("c"));
        assertTrue(callbacks(92).isEmpty() && callbacks(94).isEmpty());
    }

    @Test
    public void xiaomiInitRunsTheFeedForAutoAd() {
        // xiaomiInit takes no loc, yet an ad appears, so it starts the feed for auto_ad on its
        // own.
        CocosWrapper.xiaomiInit();
        CocosHost.await(NativeAdTest::hasShownAd, "auto_ad shown");
    }

    /**
     * Any ViewGroup child holding exactly one view counts as shown, whichever loc it came from.
     */
    private static boolean hasShownAd() {
        FrameLayout express = AdManager.getInstance().getExpressContainer();
        for (int i = 0; i < express.getChildCount(); i++) {
            View child = express.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1) {
                return true;
            }
        }
        return false;
    }
}
