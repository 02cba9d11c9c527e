/*
 * Wraps the SDK's server endpoints as static, callback-based calls. Each public method queues a
 * worker through ThreadRunner.execute. The worker builds a JSON body, usually a seconds timestamp
 * t plus the token from SessionConfig, sends it through the shared HttpClient singleton and parses
 * the HttpResult. It then hops onto the game activity's UI thread with runOnUiThread, where a
 * handler turns the result into IAPICallListener.onSuccess or onFail. Login is the one stateful
 * flow: it either checks the stored token or performs an encrypted fresh login, then stores token,
 * session, audit status and uid, which the other calls read afterwards.
 */
package com.valvivio.gsdk.api;

import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.netwok.CryptoUtil;
import com.valvivio.gsdk.netwok.HttpClient;
import com.valvivio.gsdk.netwok.HttpMethod;
import com.valvivio.gsdk.netwok.HttpResult;
import com.valvivio.gsdk.new_.ThreadRunner;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no instance state; shared state lives in
 * SessionConfig, LWSDK and the HttpClient singleton.
 */
public class BasicAPI {
    /**
     * Relative endpoint paths, each used by one method below and passed to HttpClient.sendRequest;
     * nothing reassigns them although they are not final.
     */
    private static String ipPath = "/api/ip";
    private static String ipRegionPath = "/api/ip_region";
    private static String timestampPath = "/api/timestamp";
    private static String loginPath = "/api/auth/client/login_v2";
    private static String getDailyCountPath = "/api/lottery/get_daily_count";
    private static String updateAssetPath = "/api/user/asset/update";
    private static String incrDailyCountPath = "/api/lottery/incr_daily_count";
    private static String checkSessionPath = "/api/auth/check_session/v2";
    private static String statEventPath = "/api/stat/event";
    private static String reportResultPath = "/api/effect/report_result";
    private static String checkApkUpdatePath = "/api/update/check_apk_update";
    private static String reportApplyResultPath = "/api/effect/report_apply_result";
    private static String verifyPath = "/api/client/verify";

    /**
     * Worker body for verifyApkSign: posts the time, the token and the value of
     * DeviceInfo.getSignatureSha1 under keystore_sha1 to the verify endpoint.
     */
    private static void doVerifyApkSign(IAPICallListener callback) {
        try {
            // Epoch seconds: 1700000000123 ms becomes 1700000000, and the int cast keeps the value
            // exact only while it stays at or below 2147483647.
            long t = System.currentTimeMillis() / 1000;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("keystore_sha1", DeviceInfo.getSignatureSha1());

            // Arguments are path, body string, method and auth flag; auth is true here, as in
            // every call that carries the token.
            HttpURLConnection httpURLConnection = HttpClient.getInstance().sendRequest(
                    verifyPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            // Both calls block, which is why they run on the ThreadRunner worker and the result
            // reaches the callback only afterwards through runOnUiThread.
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            // Delivery moves to the UI thread so listeners can touch views; result is assigned
            // once, which lets the lambda capture it.
            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleVerifyResult(result, callback);
            });
        } catch (Exception e) {
            // Any exception from building the JSON or from the client ends here and becomes code
            // 99 with a fixed message.
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * Code 0 means success and the parsed JSON body goes into the APIResponse; any other code is
     * forwarded with the server message.
     */
    private static void handleVerifyResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Returns at once; the request runs on ThreadRunner and the outcome arrives later on the
     * callback.
     */
    public static void verifyApkSign(IAPICallListener callback){
        ThreadRunner.execute(() -> doVerifyApkSign(callback));
    }

    /**
     * Same success rule as handleVerifyResult; used by doReportFinishAdVideo.
     */
    private static void handleAdVideoReport(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Same success rule as handleVerifyResult; used by doReportApplyResult.
     */
    private static void handleApplyReport(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Same success rule as handleVerifyResult; the update answer is passed to the listener as the
     * raw response JSON.
     */
    private static void handleApkUpdateResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Sends the installed version code and the channel from LWSDK.getChn along with the token; the
     * reply is forwarded unchanged through handleApkUpdateResult.
     */
    private static void requestApkUpdate(IAPICallListener callback) {
        try {
            long t = System.currentTimeMillis() / 1000;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("version_code", DeviceInfo.getAppVersionCode());
            jsonObject.put("chn", LWSDK.getChn());
            jsonObject.put("token", SessionConfig.getToken());

            HttpURLConnection httpURLConnection = HttpClient.getInstance().sendRequest(
                    checkApkUpdatePath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleApkUpdateResult(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    public static void checkAndroidUpdate(IAPICallListener callback) {
        ThreadRunner.execute(() -> requestApkUpdate(callback));
    }

    /**
     * Fresh login: gathers device identifiers, encrypts them with a random per-request key and IV,
     * posts them, and on success stores token and session, sets the audit flag and configures the
     * ad module. It returns an APIResponse instead of using a callback because doLogin and
     * checkSession call it synchronously on the worker thread.
     */
    private static APIResponse loginV2() {
        try {
            try {
                // Whatever await returns is ignored and any exception is only printed, so login
                // goes ahead after at most about one second either way.
                DeviceInfo.getInitLatch().await(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long t = System.currentTimeMillis() / 1000;
            // The MD5 of the Android ID serves as the openid field.
            String openid = DeviceInfo.getAndroidIdMd5();

            JSONObject reqBody = new JSONObject();
            reqBody.put("openid", openid);
            reqBody.put("imei", DeviceInfo.getImei());
            reqBody.put("oaid", DeviceInfo.getExtraInfo());
            JSONArray ad_platforms = new JSONArray();
            try {
                // Reflection keeps the ad module optional: when the class is absent the
                // ClassNotFoundException is swallowed and an empty ad_platforms array is sent.
                // Other reflection failures are not caught here and reach the outer catch, failing
                // the whole login with code 99.
                Class<?> c = Class.forName("com.valvivio.gsdkad.ad.AdManager");
                Method m = c.getMethod("getSupportAdPlatforms");
                String[] supAds = (String[]) m.invoke(null);
                for (String s : supAds) {
                    ad_platforms.put(s);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            reqBody.put("ad_platforms", ad_platforms);
            reqBody.put("android_id", DeviceInfo.getAndroidId());

            // Generate a 32-character UUID string and take key and IV from it
            String uuidStr = UUID.randomUUID().toString().replace("-", "");
            // Key is hex characters 0 to 7 and IV is 8 to 15, both 8 characters long; if uuidStr
            // starts 0123456789abcdef the key is 01234567 and the IV 89abcdef.
            String key = uuidStr.substring(0, 8);
            String iv = uuidStr.substring(8, 16);

            // Encrypt the request body
            String jsonBody = reqBody.toString();
            // The encrypted result is a JSON string that must hold a code field, since getString
            // below throws otherwise and the login ends with code 99.
            String encryptedBody = CryptoUtil.encryptRequestToString(jsonBody, key, iv);
            JSONObject encryptedReq = new JSONObject(encryptedBody);

            // Prefix the encrypted code with key and IV
            encryptedReq.put("code", key + iv + encryptedReq.getString("code"));

            // Auth is false here, unlike the calls that carry a token.
            HttpURLConnection httpURLConnection = HttpClient.getInstance().sendRequest(
                    loginPath, encryptedReq.toString(), HttpMethod.HTTP_METHOD_POST, false);
            // Login is the only call parsed with parseResponseWithKey; every other call uses
            // parseResponse.
            HttpResult httpResult = HttpClient.getInstance().parseResponseWithKey(httpURLConnection, true, true);

            if (httpResult.code == 0) {
                StatEventParam p = new StatEventParam();
                // The stat action tells a returning user (sdk_init__login) from a new one
                // (sdk_init__reg) using the optional register flag, which defaults to false.
                p.action = "sdk_init__login";
                if (httpResult.json.optBoolean("register", false)) {
                    p.action = "sdk_init__reg";
                }
                p.timestamp = System.currentTimeMillis()/1000;
                p.ext = new JSONObject();
                // Cost is whole seconds since t was taken before the request; with t 100 and a
                // report time of 103 the cost is 3.
                p.ext.put("cost", p.timestamp - t);
                p.ext.put("res", httpResult.code);
                // Fire-and-forget: reportEvent queues its own worker, so the login result does not
                // wait for it, and a failure is only logged.
                BasicAPI.reportEvent(p, "TIME_COST", new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {

                    }

                    @Override
                    public void onFail(int code, String message) {
                        Log.e("LWSDK", "login report err: " + message);
                    }
                });

                JSONObject data = httpResult.json;
                // getString and getJSONObject throw when token, session or conf is missing, which
                // turns a code-0 reply into an APIResponse with code 99.
                String token = data.getString("token");
                // Storing token and session here lets a later doLogin take the checkSession path
                // and lets every other call send the token.
                SessionConfig.setToken(token);
                String session = data.getString("session");
                SessionConfig.setSession(session);

                int audit_status = data.getJSONObject("conf").getInt("audit_status");
                // Any positive audit_status sets audit mode; 0 or a negative value clears it.
                LWSDK.setAuditStatus(audit_status > 0);

                // Init ClassifyConfManager
                try {
                    // Hands the server's conf object as a JSON string to the ad module's manager
                    // singleton; as with AdManager, only a missing class is tolerated.
                    Class<?> c = Class.forName("com.valvivio.gsdkad.ClassifyConfManager");
                    Method getInstance = c.getMethod("getInstance");
                    Method initConf = c.getMethod("initConf", String.class);
                    Object manager = getInstance.invoke(null);
                    initConf.invoke(manager, data.getJSONObject("conf").toString());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // Message is null on success; token, session and conf stay readable in data.
                return new APIResponse(0, null, data);
            } else {
                Log.e("LWSDK", httpResult.message);
                return new APIResponse(httpResult.code, httpResult.message, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new APIResponse(99, "未知错误", null);
        }
    }

    /**
     * Checks a stored token. A non-zero code or a ttl of 0 or less falls back to a full loginV2,
     * so the caller gets a login outcome instead of a stale-session error.
     */
    private static APIResponse checkSession(String token) {
        try {
            // t is the start time for the cost stat; the body's t reads the clock again and can
            // differ from it by a second.
            long t = System.currentTimeMillis() / 1000;
            JSONObject reqBody = new JSONObject();
            reqBody.put("t", (int) (System.currentTimeMillis() / 1000));
            reqBody.put("token", token);

            JSONArray ad_platforms = new JSONArray();
            try {
                Class<?> c = Class.forName("com.valvivio.gsdkad.ad.AdManager");
                Method m = c.getMethod("getSupportAdPlatforms");
                String[] supAds = (String[]) m.invoke(null);
                for (String s : supAds) {
                    ad_platforms.put(s);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            reqBody.put("ad_platforms", ad_platforms);

            HttpURLConnection httpURLConnection =
            HttpClient.getInstance().sendRequest(checkSessionPath, reqBody.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult httpResult = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            if (httpResult.code == 0) {
                JSONObject data = httpResult.json;
                // getInt throws when ttl is missing, which ends in the outer catch as code 99
                // instead of falling back to loginV2.
                int ttl = data.getInt("ttl");
                // A positive ttl keeps the session: token and session in SessionConfig stay as
                // they are, and only the audit flag and the ad conf are refreshed.
                if (ttl > 0) {
                    int audit_status = data.getJSONObject("conf").getInt("audit_status");
                    LWSDK.setAuditStatus(audit_status > 0);
                    // Report time cost
                    StatEventParam p = new StatEventParam();
                    // Same timing report as in loginV2, under the action sdk_init__cs.
                    p.action = "sdk_init__cs";
                    p.timestamp = System.currentTimeMillis()/1000;
                    p.ext = new JSONObject();
                    p.ext.put("cost", p.timestamp - t);
                    p.ext.put("res", httpResult.code);
                    BasicAPI.reportEvent(p, "TIME_COST", new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse response) {

                        }

                        @Override
                        public void onFail(int code, String message) {
                            Log.e("LWSDK", "login report err: " + message);
                        }
                    });

                    // Init ClassifyConfManager
                    try {
                        Class<?> c = Class.forName("com.valvivio.gsdkad.ClassifyConfManager");
                        Method getInstance = c.getMethod("getInstance");
                        Method initConf = c.getMethod("initConf", String.class);
                        Object manager = getInstance.invoke(null);
                        initConf.invoke(manager, data.getJSONObject("conf").toString());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    return new APIResponse(0, null, data);
                } else {
                    return loginV2();
                }
            } else {
                return loginV2();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new APIResponse(99, "未知错误", null);
        }
    }

    /**
     * Runs on the UI thread. On success it stores the uid before notifying the listener, so the
     * listener can already read it from LWSDK.
     */
    private static void dispatchLoginResult(APIResponse response, IAPICallListener callback) {
        if (response.code == 0) {
            // Falls back to the literal string uid when hashed_uid is absent.
            String uid = response.data.optString("hashed_uid", "uid");
            LWSDK.setUid(uid);
            callback.onSuccess(response);
        } else {
            callback.onFail(response.code, response.message);
        }
    }

    /**
     * Picks the login path: with both session and token stored it passes the session to HttpClient
     * and checks it, otherwise it logs in afresh. An empty string counts as missing, the same as
     * null.
     */
    private static void doLogin(IAPICallListener callback) {
        APIResponse rsp;
        String session = SessionConfig.getSession();
        String token = SessionConfig.getToken();
        if (session == null || session.isEmpty() || token == null || token.isEmpty()) {
            rsp = loginV2();
        } else {
            // Called before checkSession, which sends an authenticated request through this same
            // client instance.
            HttpClient.getInstance().setKeyAndIv(session);
            rsp = checkSession(token);
        }

        // rsp is assigned exactly once on each branch, so the lambda may capture it.
        LWSDK.getGameActivity().runOnUiThread(() -> dispatchLoginResult(rsp, callback));
    }

    public static void login(IAPICallListener callback) {
        ThreadRunner.execute(() -> doLogin(callback));
    }

    /**
     * Same success rule as handleVerifyResult; used by doReportEvent.
     */
    private static void handleEventResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Batches all events into one request under a single event_id; an empty array sends an empty
     * data list.
     */
    private static void doReportEvent(String eventID, StatEventParam[] events, IAPICallListener callback) {
        try {
            long t = System.currentTimeMillis() / 1000;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("event_id", eventID);
            JSONArray data = new JSONArray();
            for (StatEventParam event : events) {
                JSONObject d = new JSONObject();
                d.put("timestamp", event.timestamp);
                d.put("action", event.action);
                // A null ext goes to JSONObject.put, which in org.json removes the key, so that
                // event is sent without ext.
                d.put("ext", event.ext);
                data.put(d);
            }
            jsonObject.put("data", data);

            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(statEventPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleEventResult(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * Builds one enter_stage event with the stage in ext and sends it under the default
     * USER_ACTION id.
     */
    public static void reportEnterStage(int stage, IAPICallListener callback) {
        try {
            StatEventParam p = new StatEventParam();
            // The timestamp is cast to int here, while loginV2 and checkSession store a long; both
            // end up as a JSON number.
            p.timestamp = (int)(System.currentTimeMillis() / 1000);
            p.action = "enter_stage";
            JSONObject ext = new JSONObject();
            ext.put("stage", stage);
            p.ext = ext;
            BasicAPI.reportEvent(p, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }
    /**
     * length_of_time is sent as cost_t and op_status as status; the other arguments keep their
     * names in ext.
     */
    public static void reportEndStage(int stage, int op_status, int continue_times, int op_times, int length_of_time, IAPICallListener callback) {
        try {
            StatEventParam p = new StatEventParam();
            p.timestamp = (int)(System.currentTimeMillis() / 1000);
            p.action = "end_stage";
            JSONObject ext = new JSONObject();
            ext.put("stage", stage);
            ext.put("status", op_status);
            ext.put("continue_times", continue_times);
            ext.put("op_times", op_times);
            ext.put("cost_t", length_of_time);
            p.ext = ext;
            BasicAPI.reportEvent(p, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }
    public static void reportShowAdVideo(String ad_key, String ad_name, IAPICallListener callback) {}
    /**
     * Same shape as reportEnterStage, with the action skip_guide and the guide id in ext.
     */
    public static void reportSkipGuide(int guide_id, IAPICallListener callback) {
        try {
            StatEventParam p = new StatEventParam();
            p.timestamp = (int)(System.currentTimeMillis() / 1000);
            p.action = "skip_guide";
            JSONObject ext = new JSONObject();
            ext.put("guide_id", guide_id);
            p.ext = ext;
            BasicAPI.reportEvent(p, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }
    /**
     * Identical to reportSkipGuide except for the action new_user_guide.
     */
    public static void reportUserGuide(int guide_id, IAPICallListener callback) {
        try {
            StatEventParam p = new StatEventParam();
            p.timestamp = (int)(System.currentTimeMillis() / 1000);
            p.action = "new_user_guide";
            JSONObject ext = new JSONObject();
            ext.put("guide_id", guide_id);
            p.ext = ext;
            BasicAPI.reportEvent(p, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }
    /**
     * Overload chain: a single event is wrapped in a one-element array, and without an event id
     * USER_ACTION is used; every path ends in the last overload.
     */
    public static void reportEvent(StatEventParam event, IAPICallListener callback) {
        reportEvent(new StatEventParam[]{event}, callback);
    }
    public static void reportEvent(StatEventParam event, String eventID, IAPICallListener callback) {
        reportEvent(new StatEventParam[]{event}, eventID, callback);
    }
    public static void reportEvent(StatEventParam[] events, IAPICallListener callback) {
        reportEvent(events, "USER_ACTION", callback);
    }
    /**
     * Only this overload queues work; events is read later on the worker, so changes made to the
     * array or its items before then are sent.
     */
    public static void reportEvent(StatEventParam[] events, String eventID, IAPICallListener callback) {
        ThreadRunner.execute(() -> doReportEvent(eventID, events, callback));
    }

    /**
     * Posts the caller's JSON as ext, together with the version number and the use_client_version
     * flag, to the asset update endpoint.
     */
    private static void doUpdateArchiveInfo(
        JSONObject jsonData,
        int version,
        boolean use_client_version,
        IAPICallListener callback
    ) {
        try {
            long t = System.currentTimeMillis() / 1000;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("ext", jsonData);
            jsonObject.put("version", version);
            jsonObject.put("use_client_version", use_client_version);

            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(updateAssetPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleAssetUpdateResult(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    public static void updateArchiveInfo(
        JSONObject jsonData,
        int version,
        boolean use_client_version,
        IAPICallListener callback
    ) {
        // jsonData is captured by reference and serialized later on the worker.
        ThreadRunner.execute(() -> doUpdateArchiveInfo(jsonData, version, use_client_version, callback));
    }

    /**
     * Same success rule as handleVerifyResult; used by doUpdateArchiveInfo.
     */
    private static void handleAssetUpdateResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * The text body is parsed as a number and wrapped as count; for a body of 5 the listener gets
     * count 5.0 in a new JSON object.
     */
    private static void onIncrDailyCount(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("count", Double.parseDouble(result.text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(new APIResponse(result.code, result.message, jsonObject));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Sends the counterKey with the token to the increment endpoint; onIncrDailyCount turns the
     * reply into count.
     */
    private static void doIncrDailyCount(String counterKey, IAPICallListener callback) {
        try {
            long t = System.currentTimeMillis() / 1000;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("counter_key", counterKey);

            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(incrDailyCountPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.onIncrDailyCount(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    public static void incrDailyCount(String counterKey, IAPICallListener callback) {
        ThreadRunner.execute(() -> doIncrDailyCount(counterKey, callback));
    }

    /**
     * Same conversion as onIncrDailyCount: the text body becomes count as a double.
     */
    private static void handleDailyCountValue(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("count", Double.parseDouble(result.text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(new APIResponse(result.code, result.message, jsonObject));

        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Reads the counter named by counterKey; the request body is identical to the increment call,
     * and only the path differs.
     */
    private static void requestDailyCount(String counterKey, IAPICallListener callback) {
        try {
            long t = System.currentTimeMillis() / 1000;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("counter_key", counterKey);

            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(getDailyCountPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleDailyCountValue(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    public static void getDailyCount(String counterKey, IAPICallListener callback) {
        ThreadRunner.execute(() -> requestDailyCount(counterKey, callback));
    }

    /**
     * Generic call: starts from t and the token, then copies every top-level key of jsonData over
     * them, so a t or token supplied by the caller replaces the default. jsonData must parse as a
     * JSON object, or the call fails with code 99.
     */
    private static void doRequest(String jsonData, String path, HttpMethod method, boolean auth, IAPICallListener callback) {
        try {
            long t = System.currentTimeMillis() / 1000L;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int) t);
            jsonObject.put("token", SessionConfig.getToken());

            JSONObject reqData = new JSONObject(jsonData);
            for (Iterator<String> iter = reqData.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = reqData.get(key);
                jsonObject.put(key, value);
            }
            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(path, jsonObject.toString(), method, auth);
            // The same auth flag governs sending and parsing, so a request and its response are
            // handled in the same mode.
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, auth);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleRequestResult(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * The only handler that also passes the raw text body, so callers can read replies whose
     * content is in text rather than JSON.
     */
    private static void handleRequestResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json, result.text));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    public static void request(String path, String jsonData, HttpMethod httpMethod, boolean auth, IAPICallListener callback) {
        // request takes path first while doRequest takes jsonData first; the lambda maps them by
        // name.
        ThreadRunner.execute(() -> doRequest(jsonData, path, httpMethod, auth, callback));
    }

    /**
     * Unauthenticated GET with no body and no token.
     */
    private static void requestClientIp(IAPICallListener callback) {
        HttpURLConnection httpURLConnection = HttpClient.getInstance().sendRequest(ipPath, null, HttpMethod.HTTP_METHOD_GET, false);
        HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, false);

        LWSDK.getGameActivity().runOnUiThread(() -> BasicAPI.handleIpResult(result, callback));
    }

    /**
     * Same success rule as handleVerifyResult; the region reply is forwarded as parsed JSON.
     */
    private static void handleIpRegionResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            callback.onSuccess(new APIResponse(result.code, result.message, result.json));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    public static void getClientIp(IAPICallListener callback) {
        ThreadRunner.execute(() -> requestClientIp(callback));
    }


    private static void requestIpRegion(IAPICallListener callback) {
        HttpURLConnection httpURLConnection = HttpClient.getInstance().sendRequest(ipRegionPath, null, HttpMethod.HTTP_METHOD_GET, false);
        HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, false);

        LWSDK.getGameActivity().runOnUiThread(() -> {
            BasicAPI.handleIpRegionResult(result, callback);
        });
    }

    /**
     * The reply text is taken as the IP itself and wrapped as ip in a new JSON object, unlike the
     * region call, which forwards parsed JSON.
     */
    private static void handleIpResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ip", result.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.onSuccess(new APIResponse(result.code, result.message, jsonObject));
        } else {
            callback.onFail(result.code, result.message);
        }
    }

    /**
     * Goes to the ip_region endpoint and returns its JSON unchanged through handleIpRegionResult.
     */
    public static void getClientIPAndRegion(IAPICallListener callback) {
        ThreadRunner.execute(() -> requestIpRegion(callback));
    }

    /**
     * Reports one ad apply outcome as a single-element apply_ad_list under loc; ext is added to
     * that item only when it is non-null.
     */
    private static void doReportApplyResult(
        String loc,
        String ad_platform,
        String ad_id,
        String ad_type,
        int apply_result,
        float apply_timestamp,
        JSONObject ext,
        IAPICallListener callback
    ) {
        try {
            long t = System.currentTimeMillis() / 1000;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("loc", loc);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonArrayItem = new JSONObject();
            jsonArrayItem.put("ad_platform", ad_platform);
            jsonArrayItem.put("ad_id", ad_id);
            jsonArrayItem.put("ad_type", ad_type);
            jsonArrayItem.put("apply_result", apply_result);
            // Sent as the float passed in, with no conversion.
            jsonArrayItem.put("apply_timestamp", apply_timestamp);
            if (ext != null) {
                jsonArrayItem.put("ext", ext);
            }
            jsonArray.put(jsonArrayItem);
            jsonObject.put("apply_ad_list", jsonArray);

            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(reportApplyResultPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleApplyReport(result, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    public static void reportApplyResult(
        String loc,
        String ad_platform,
        String ad_id,
        String ad_type,
        int apply_result,
        float apply_timestamp,
        JSONObject ext,
        IAPICallListener callback
    ) {
        ThreadRunner.execute(() -> doReportApplyResult(
            loc,
            ad_platform,
            ad_id,
            ad_type,
            apply_result,
            apply_timestamp,
            ext,
            callback
        ));
    }


    /**
     * Reports a finished ad video. Each call gets a fresh 32-character hex eid from a random UUID,
     * so a repeated report carries a different eid; server_eid and ext are included only when
     * non-null.
     */
    private static void doReportFinishAdVideo(
        String ad_platform,
        String ad_id,
        String ad_type,
        String loc,
        int result,
        float stay_time,
        float display_time,
        String server_eid,
        JSONObject ext,
        IAPICallListener callback
    ) {
        try {
            long t = System.currentTimeMillis() / 1000;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", (int)t);
            jsonObject.put("token", SessionConfig.getToken());
            jsonObject.put("eid", UUID.randomUUID().toString().replaceAll("-", ""));
            jsonObject.put("ad_platform", ad_platform);
            jsonObject.put("ad_id", ad_id);
            jsonObject.put("ad_type", ad_type);
            jsonObject.put("loc", loc);
            jsonObject.put("result", result);
            jsonObject.put("stay_time", stay_time);
            jsonObject.put("display_time", display_time);
            if (server_eid != null) {
                jsonObject.put("server_eid", server_eid);
            }
            if (ext != null) {
                jsonObject.put("ext", ext);
            }

            HttpURLConnection httpURLConnection =
                HttpClient.getInstance().sendRequest(reportResultPath, jsonObject.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult httpResult = HttpClient.getInstance().parseResponse(httpURLConnection, true);

            LWSDK.getGameActivity().runOnUiThread(() -> {
                BasicAPI.handleAdVideoReport(httpResult, callback);
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * The public order puts loc first, while doReportFinishAdVideo takes it fourth; the lambda
     * maps them by name, so any signature change must keep both lists aligned.
     */
    public static void reportFinishAdVideo(
        String loc,
        String ad_platform,
        String ad_id,
        String ad_type,
        int result,
        float stay_time,
        float display_time,
        String server_eid,
        JSONObject ext,
        IAPICallListener callback
    ) {
        ThreadRunner.execute(() -> doReportFinishAdVideo(
            ad_platform,
            ad_id,
            ad_type,
            loc,
            result,
            stay_time,
            display_time,
            server_eid,
            ext,
            callback
        ));
    }

    /**
     * Asynchronous entry for requestServerTime; the reply is delivered as a string under
     * timestamp.
     */
    public static void getServeTime(IAPICallListener callback) {
        ThreadRunner.execute(() -> requestServerTime(callback));
    }

    private static void requestServerTime(IAPICallListener callback) {
        // Unauthenticated GET with no body, like the IP calls.
        HttpURLConnection httpURLConnection = HttpClient.getInstance().sendRequest(timestampPath, null, HttpMethod.HTTP_METHOD_GET, false);
        HttpResult result = HttpClient.getInstance().parseResponse(httpURLConnection, false);

        LWSDK.getGameActivity().runOnUiThread(() -> {
            BasicAPI.handleServerTimeResult(result, callback);
        });
    }

    /**
     * The text body is stored as a JSON string, not a number, so listeners must parse timestamp
     * themselves.
     */
    private static void handleServerTimeResult(HttpResult result, IAPICallListener callback) {
        if (result.code == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("timestamp", result.text);
                callback.onSuccess(new APIResponse(result.code, result.message, jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            callback.onFail(result.code, result.message);
        }
    }
}
