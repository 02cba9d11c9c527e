/*
 * With no app id, every reward video load fails. The test checks that the fail callback 62 fires
 * with -100 exactly once, then waits a second for any repeat. Since no platform is left to fall
 * back to, no reward or close callback may follow.
 */
package com.valvivio.gsdkad.ad;

import static com.valvivio.example.CocosHost.awaitCallback;
import static com.valvivio.example.CocosHost.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvivio.example.CocosHost;
import com.valvivio.sdk.CocosWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A reward video that fails to load falls back to no other platform when none is left. */
@RunWith(RobolectricTestRunner.class)
public class RewardFallbackTest {

    @Test
    public void failedLoadReachesFailOnceAndStops() throws Exception {
        BackendServer backend = BackendServer.start(0);
        // No Xiaomi app id: the ad SDK is not initialised, so every load fails.
        new CocosHost().init(backend.host());

        CocosWrapper.showRewardVideo("reward", 60, 61, 62);
        assertEquals(-100, awaitCallback(62, 1).getInt("c"));
        // The wait passes only once a full second has gone by, long enough for a second fail
        // callback to show up in the size check below.
        long end = System.currentTimeMillis() + 1000;
        CocosHost.await(() -> System.currentTimeMillis() > end, "a second");

        assertEquals(1, callbacks(62).size());
        assertTrue(callbacks(60).isEmpty() && callbacks(61).isEmpty());
        backend.stop();
    }
}
