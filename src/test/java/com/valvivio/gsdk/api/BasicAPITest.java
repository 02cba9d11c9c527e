/*
 * Each test runs after LoggedInTest's init and checks a group of SDK calls in two ways. It reads
 * the answer the game or listener gets, through awaitCallback or Answers. It also reads the
 * request bodies the backend recorded. A new backend is started for each test.
 */
package com.valvivio.gsdk.api;

import static com.valvivio.example.CocosHost.awaitCallback;
import static com.valvivio.example.CocosHost.callbacks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.valvivio.LoggedInTest;
import com.valvivio.example.CocosHost;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.netwok.HttpMethod;
import com.valvivio.sdk.CocosWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The calls that end in a backend request, each after a real init and login. */
@RunWith(RobolectricTestRunner.class)
public class BasicAPITest extends LoggedInTest {
    /** The events the server recorded under event_id with action, as {event_id, event}. */
    private List<JSONObject> events(String action) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // received returns every body posted to the path so far, so each call rescans them all;
        // one request can carry several events in its data array.
        for (JSONObject request : backend.received("/api/stat/event")) {
            for (int i = 0; i < request.getJSONArray("data").length(); i++) {
                JSONObject event = request.getJSONArray("data").getJSONObject(i);
                if (event.getString("action").equals(action)) {
                    out.add(new JSONObject().put("event_id", request.getString("event_id")).put("event", event));
                }
            }
        }
        return out;
    }

    private JSONObject awaitEvent(String action) throws Exception {
        // BooleanSupplier cannot throw checked exceptions, so a JSON error is rethrown unchecked
        // and fails the wait.
        CocosHost.await(() -> {
            try {
                return !events(action).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "event " + action);
        return events(action).get(0);
    }

    @Test
    public void serverTime() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        CocosWrapper.getServeTime(10, 11);

        // The server time comes back as a string of epoch seconds, and it must lie between the
        // times taken before the call and after the answer.
        long timestamp = Long.parseLong(awaitCallback(10, 1).getString("timestamp"));
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void customEvents() throws Exception {
        CocosWrapper.reportEvent("{\"action\":\"open_shop\",\"timestamp\":1700000000,\"ext\":{\"tab\":2}}", 20, 21);
        // The first id of the pair answers with c 0; the event is filed under USER_ACTION, with
        // the game's timestamp and ext kept as sent.
        assertEquals(0, awaitCallback(20, 1).getInt("c"));
        JSONObject shop = awaitEvent("open_shop");
        assertEquals("USER_ACTION", shop.getString("event_id"));
        assertEquals(1700000000, shop.getJSONObject("event").getLong("timestamp"));
        assertEquals(2, shop.getJSONObject("event").getJSONObject("ext").getInt("tab"));

        // reportCommonEvent takes the event_id from its second argument instead of using
        // USER_ACTION.
        CocosWrapper.reportCommonEvent("{\"action\":\"buy\",\"timestamp\":1700000001}", "SHOP", 22, 23);
        awaitCallback(22, 1);
        assertEquals("SHOP", awaitEvent("buy").getString("event_id"));

        StatEventParam a = new StatEventParam();
        a.action = "a";
        StatEventParam b = new StatEventParam();
        b.action = "b";
        Answers answers = new Answers();
        // Two events in one call get one answer, and the server holds each action exactly once.
        LWSDK.reportEvent(new StatEventParam[]{a, b}, answers);
        assertEquals(0, ((APIResponse) answers.await(1)).code);
        assertEquals(1, events("a").size());
        assertEquals(1, events("b").size());

        // A malformed event fires neither callback; the next call's answer shows it was passed by.
        CocosWrapper.reportEvent("{not json", 24, 25);
        CocosWrapper.reportEvent("{\"action\":\"after\"}", 26, 27);
        awaitCallback(26, 1);
        assertTrue(callbacks(24).isEmpty() && callbacks(25).isEmpty());
    }

    @Test
    public void stageAndGuideReports() throws Exception {
        CocosWrapper.reportEnterStage(3, 30, 31);
        // Arguments 1, 12, 2, 5, 40 arrive as status 1, stage 12, continue_times 2, op_times 5 and
        // cost_t 40.
        CocosWrapper.reportEndStage(1, 12, 2, 5, 40, 32, 33);
        CocosWrapper.reportSkipGuide(7, 34, 35);
        CocosWrapper.reportUserGuide(8, 36, 37);
        // Only the first id of each pair is awaited, and each answers with c 0.
        for (int id : new int[]{30, 32, 34, 36}) {
            assertEquals(0, awaitCallback(id, 1).getInt("c"));
        }

        assertEquals(3, awaitEvent("enter_stage").getJSONObject("event").getJSONObject("ext").getInt("stage"));
        JSONObject end = awaitEvent("end_stage").getJSONObject("event").getJSONObject("ext");
        assertEquals(12, end.getInt("stage"));
        assertEquals(1, end.getInt("status"));
        assertEquals(2, end.getInt("continue_times"));
        assertEquals(5, end.getInt("op_times"));
        assertEquals(40, end.getInt("cost_t"));
        assertEquals(7, awaitEvent("skip_guide").getJSONObject("event").getJSONObject("ext").getInt("guide_id"));
        assertEquals(8, awaitEvent("new_user_guide").getJSONObject("event").getJSONObject("ext").getInt("guide_id"));
    }

    @Test
    public void lifecycleReports() throws Exception {
        // onPause writes the current token and session into the LWSDK preferences file.
        LWSDK.onPause();
        SharedPreferences saved = host.activity.getSharedPreferences("LWSDK", 0);
        assertEquals(SessionConfig.getToken(), saved.getString("token", null));
        assertEquals(SessionConfig.getSession(), saved.getString("session", null));

        // onStop sends an enter_bg event under ACTIVE_TIME whose leave_ts is not before its
        // enter_ts.
        LWSDK.onStop();
        JSONObject background = awaitEvent("enter_bg");
        assertEquals("ACTIVE_TIME", background.getString("event_id"));
        JSONObject ext = background.getJSONObject("event").getJSONObject("ext");
        assertTrue(ext.getLong("leave_ts") >= ext.getLong("enter_ts"));

        // With an empty token, onStop sends no second enter_bg and logs the empty-token message,
        // while onDestroy's exit event still reaches the server with both timestamps.
        SessionConfig.setToken("");
        LWSDK.onStop();
        LWSDK.onDestroy();
        JSONObject exit = awaitEvent("exit").getJSONObject("event").getJSONObject("ext");
        assertTrue(exit.has("enter_ts") && exit.has("leave_ts"));
        assertEquals(1, events("enter_bg").size());
        assertTrue(ShadowLog.getLogsForTag("LWSDK").stream().anyMatch(l -> l.msg.contains("token 为空")));
    }

    @Test
    public void dailyCounters() throws Exception {
        Answers answers = new Answers();
        // Counts are kept per key: two increments of spin give 1 and then 2, get reads 2 without
        // adding, and chest starts at 1 on its own.
        LWSDK.incrDailyCount("spin", answers);
        assertEquals(1, ((APIResponse) answers.await(1)).data.getInt("count"));
        LWSDK.incrDailyCount("spin", answers);
        assertEquals(2, ((APIResponse) answers.await(2)).data.getInt("count"));
        LWSDK.getDailyCount("spin", answers);
        assertEquals(2, ((APIResponse) answers.await(3)).data.getInt("count"));
        LWSDK.incrDailyCount("chest", answers);
        assertEquals(1, ((APIResponse) answers.await(4)).data.getInt("count"));
    }

    @Test
    public void clientAddress() throws Exception {
        Answers answers = new Answers();
        LWSDK.getClientIp(answers);
        assertEquals("127.0.0.1", ((APIResponse) answers.await(1)).data.getString("ip"));
        LWSDK.getClientIPAndRegion(answers);
        JSONObject region = ((APIResponse) answers.await(2)).data;
        assertEquals("127.0.0.1", region.getString("ip"));
        assertEquals("loopback", region.getString("region"));
    }

    @Test
    public void apkSignatureCheck() throws Exception {
        Answers answers = new Answers();
        // The certificate that CocosHost installs is the one the backend accepts.
        LWSDK.verifyApkSign(answers);
        assertTrue(((APIResponse) answers.await(1)).data.getBoolean("verified"));

        // The second host's constructor installs CERTIFICATE_HEX again, so the other signature has
        // to be set after construction and before the second init.
        CocosHost repackaged = new CocosHost().withAppKeys();
        android.content.pm.PackageInfo info = org.robolectric.Shadows.shadowOf(repackaged.activity.getPackageManager())
                .getInternalMutablePackageInfo(repackaged.activity.getPackageName());
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0badc0de")};
        repackaged.init(backend.host());
        LWSDK.verifyApkSign(answers);
        // The mismatch arrives at onFail with the backend's code and message, not as a success
        // with verified false.
        assertArrayEquals(new Object[]{BackendServer.CODE_SIGN_MISMATCH, "keystore sha1 mismatch"}, (Object[]) answers.await(2));
    }

    @Test
    public void updateCheck() throws Exception {
        Answers answers = new Answers();
        LWSDK.checkAndroidUpdate(answers);
        JSONObject update = ((APIResponse) answers.await(1)).data;
        assertTrue(update.getBoolean("need_update"));
        // The request carries version_code 1, and the server answers that an update is needed.
        assertEquals(1, backend.received("/api/update/check_apk_update").get(0).getInt("version_code"));
    }

    @Test
    public void archiveSave() throws Exception {
        Answers answers = new Answers();
        // Saved with version 5 and true, the server keeps version 5 and ext. The next save with 0
        // and false comes back as version 6, one above the stored version.
        LWSDK.updateArchiveInfo(new JSONObject().put("gold", 120), 5, true, answers);
        JSONObject saved = ((APIResponse) answers.await(1)).data;
        assertEquals(5, saved.getInt("version"));
        assertEquals(120, saved.getJSONObject("ext").getInt("gold"));
        LWSDK.updateArchiveInfo(new JSONObject().put("gold", 80), 0, false, answers);
        assertEquals(6, ((APIResponse) answers.await(2)).data.getInt("version"));
    }

    @Test
    public void anyRequest() throws Exception {
        Answers answers = new Answers();
        // The generic request posts the body to any path and keeps the reply's text raw, so a
        // count of 0 comes back as text "0" with code 0.
        BasicAPI.request("/api/lottery/get_daily_count", "{\"counter_key\":\"spin\"}", HttpMethod.HTTP_METHOD_POST, true, answers);
        APIResponse count = (APIResponse) answers.await(1);
        assertEquals(0, count.code);
        assertEquals("0", count.text);
        assertEquals("spin", backend.received("/api/lottery/get_daily_count").get(0).getString("counter_key"));

        // For a plain reply the address arrives only as text.
        BasicAPI.request("/api/ip", "{}", HttpMethod.HTTP_METHOD_GET, false, answers);
        assertEquals("127.0.0.1", ((APIResponse) answers.await(2)).text);

        // A plain JSON error reply, with a charset in its content type and no data, keeps its code.
        BasicAPI.request("/api/none", "{}", HttpMethod.HTTP_METHOD_GET, false, answers);
        assertArrayEquals(new Object[]{BackendServer.CODE_UNKNOWN_PATH, "unknown path /api/none"}, (Object[]) answers.await(3));
    }

    @Test
    public void unknownTokenReachesOnFail() {
        // Replaces the token set at login, so the next request is rejected and reaches onFail with
        // the server's code.
        SessionConfig.setToken("not-a-token");
        Answers answers = new Answers();
        LWSDK.getDailyCount("spin", answers);
        assertArrayEquals(new Object[]{BackendServer.CODE_INVALID_TOKEN, "invalid token"}, (Object[]) answers.await(1));
    }
}
