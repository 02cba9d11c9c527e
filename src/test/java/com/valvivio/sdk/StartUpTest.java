/*
 * Runs start-up as a Cocos game does: init returns a JSONArray holding a status and its payload.
 * Each test starts a fresh BackendServer and stops it afterwards. A first launch with app keys
 * logs in through login_v2 and registers. A second init on the same host checks the saved session
 * once and does not log in again.
 */
package com.valvivio.sdk;

import static com.valvivio.example.CocosHost.INIT_FAIL;
import static com.valvivio.example.CocosHost.INIT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvivio.example.CocosHost;
import com.valvivio.gsdk.LWSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Start-up and login through CocosWrapper.init, as a Cocos game starts. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The port is read back later through port(), so the server supplies the actual one.
        backend = BackendServer.start(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void firstLaunchLogsInAndRelaunchChecksTheSavedSession() throws Exception {
        CocosHost host = new CocosHost().withAppKeys();
        JSONArray first = host.init(backend.host());

        assertEquals(INIT_OK, first.getInt(0));
        JSONObject login = first.getJSONObject(1);
        assertFalse(login.getString("token").isEmpty());
        assertTrue(login.getJSONObject("conf").has("loc_conf"));
        assertEquals(1, backend.received("/api/auth/client/login_v2").size());
        // register is true because this is the first login for this host.
        assertTrue(login.getBoolean("register"));

        LWSDK.onPause();
        JSONArray second = host.init(backend.host());

        assertEquals(INIT_OK, second.getInt(0));
        // The relaunch payload carries a positive ttl from the session check.
        assertTrue(second.getJSONObject(1).getInt("ttl") > 0);
        assertEquals(1, backend.received("/api/auth/check_session/v2").size());
        assertEquals(1, backend.received("/api/auth/client/login_v2").size());
    }

    @Test
    public void initWithNoServerReachesTheFailCallback() throws Exception {
        // The port is read before stopping the server, so the URL points where nothing listens.
        // Init must then end in INIT_FAIL with code 400005 and that message.
        int closedPort = backend.port();
        backend.stop();
        JSONArray result = new CocosHost().withAppKeys().init("http://127.0.0.1:" + closedPort);

        assertEquals(INIT_FAIL, result.getInt(0));
        assertEquals(400005, result.getJSONObject(1).getInt("c"));
        assertEquals("请求返回数据异常", result.getJSONObject(1).getString("m"));
    }
}
