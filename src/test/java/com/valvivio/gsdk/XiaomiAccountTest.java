/*
 * Walks the game-centre account calls in order. Login before init logs nothing. Login after init
 * and consent logs the uid and session. requestPermission asks for phone state, and exit kills the
 * process.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Log;

import com.valvivio.example.CocosHost;
import com.valvivio.sdk.CocosWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import backend.BackendServer;

/** Consent, login, permission and exit through the Xiaomi game centre. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountTest {

    /**
     * True when any INFO line under the LWSDK tag starts with prefix.
     */
    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("LWSDK").stream().anyMatch(l -> l.type == Log.INFO && l.msg.startsWith(prefix));
    }

    @Test
    public void loginLogsTheAccountAndAConfirmedExitEndsTheProcess() throws Exception {
        BackendServer backend = BackendServer.start(0);
        CocosHost host = new CocosHost().withAppKeys();
        CocosWrapper.onXiaomiLogin();
        long end = System.currentTimeMillis() + 300;
        // Only runs the main looper for 300 ms of real time, so a quick login answer would have
        // been logged before the check.
        CocosHost.await(() -> System.currentTimeMillis() > end, "a moment");
        assertTrue(!logged("xiaomi uid:"));

        host.init(backend.host());
        // init has already waited for its answer, so consent and login come after a finished init.
        CocosWrapper.onUserAgreed();
        CocosWrapper.onXiaomiLogin();
        CocosHost.await(() -> logged("xiaomi uid:") && logged("xiaomi session:"), "xiaomi login");

        LWSDK.requestPermission(host.activity);
        assertTrue(Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));

        CocosWrapper.onXiaomiExit();
        // ShadowProcess records the kill instead of ending the JVM that runs the test.
        CocosHost.await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), "process killed");
        backend.stop();
    }
}
