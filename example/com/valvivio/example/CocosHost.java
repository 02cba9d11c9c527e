/*
 * Drives the SDK under Robolectric the way a Cocos game would. The constructor builds and resumes
 * AppActivity and fixes the device id and package signature, withAppKeys sets keys on LWSDK, and
 * start or init call CocosWrapper.init. Every answer comes back only as an INFO line under the
 * CocosWrapper log tag. scripts parses those lines into [callback id, first argument] pairs, and
 * initScripts, callbacks and await poll that list while running the main looper. Each check
 * rereads the whole log, so answers from earlier calls stay visible.
 */
package com.valvivio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.sdk.CocosWrapper;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Cocos host's part under Robolectric, which stands for the phone: it starts the game's
 * AppActivity, gives the device what every phone has and Robolectric lacks, sets on LWSDK what a
 * game sets before init, and calls CocosWrapper as the game's JavaScript would. The scripts that
 * CocosWrapper sends to JavaScript are read back from its log.
 */
public class CocosHost {
    /**
     * Callback ids that start passes to CocosWrapper.init for success and failure; initScripts
     * picks out answers by these two ids, so other calls must not use 1 or 2 as ids.
     */
    public static final int INIT_OK = 1;
    public static final int INIT_FAIL = 2;
    /** The signing certificate of this device's package; the backend stand-in expects its SHA-1. */
    public static final String CERTIFICATE_HEX = "76616c766976696f2d64656d6f2d6b657973746f7265";
    public static final String ANDROID_ID = "5f1c0de2a7b94e31";
    /**
     * Opening of every callback script as it is logged; scripts skips log lines that do not begin
     * with it.
     */
    private static final String PROCESS_CALLBACK = "window.callbackHandler.processCallback(\"";

    public final AppActivity activity;

    /** Starts the game's activity on this device. */
    public CocosHost() {
        // setup() takes the activity through create, start and resume, so the SDK sees a running
        // activity before its first call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A fixed ANDROID_ID, so every run presents the same device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // This PackageInfo is the mutable one held by the shadow package manager, so replacing its
        // signatures changes the signing certificate the app reads; apkSignatureCheck sets another
        // value the same way after construction.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{new Signature(CERTIFICATE_HEX)};
    }

    /** What a game sets on LWSDK before init. */
    public CocosHost withAppKeys() {
        LWSDK.setXiaomiAppID("2882303761500000001");
        LWSDK.setXiaomiAppKey("5750000000001");
        LWSDK.setXiaomiAppName("Demo Game");
        LWSDK.setUmengAppID("6500000000000000000000a1");
        // Returns this so the call chains onto the constructor.
        return this;
    }

    /**
     * CocosWrapper.init against host, then waits for its success or fail callback and returns it
     * as [callback id, argument].
     */
    public JSONArray init(String host) {
        // The log keeps earlier init answers, since a relaunch calls init a second time, so the
        // wait is for the count to grow past this snapshot rather than for any answer to exist.
        int before = initScripts().size();
        start(host);
        await(() -> initScripts().size() > before, "init callback");
        List<JSONArray> all = initScripts();
        // The newest init answer is the one this call produced, as [INIT_OK or INIT_FAIL,
        // argument].
        return all.get(all.size() - 1);
    }

    /** CocosWrapper.init against host, as the game's first call; its callbacks come later. */
    public void start(String host) {
        // host is pasted into the JSON text unescaped, so it must hold no quote or backslash.
        CocosWrapper.init("{\"chn\":\"xiaomi\",\"debug\":false,\"host\":\"" + host + "\"}", INIT_OK, INIT_FAIL);
    }

    private static List<JSONArray> initScripts() {
        List<JSONArray> out = new ArrayList<>();
        for (JSONArray call : scripts()) {
            if (call.optInt(0) == INIT_OK || call.optInt(0) == INIT_FAIL) {
                out.add(call);
            }
        }
        return out;
    }

    /** The first argument of every script sent to JavaScript for callback id, oldest first. */
    public static List<JSONObject> callbacks(int id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONArray call : scripts()) {
            if (call.optInt(0) == id) {
                // optJSONObject gives null when the first argument is missing or not an object, so
                // the list can hold nulls.
                out.add(call.optJSONObject(1));
            }
        }
        return out;
    }

    /** Waits, running the main thread's work, until the callback id has fired count times. */
    public static JSONObject awaitCallback(int id, int count) {
        await(() -> callbacks(id).size() >= count, "callback " + id);
        // count starts at 1: awaitCallback(10, 1) returns the first answer logged for id 10.
        return callbacks(id).get(count - 1);
    }

    /** Each script as [id, first argument]. */
    private static List<JSONArray> scripts() {
        List<JSONArray> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosWrapper")) {
            // Only INFO lines that begin with the processCallback call are scripts; other messages
            // under the tag are skipped.
            if (item.type != Log.INFO || !item.msg.startsWith(PROCESS_CALLBACK)) {
                continue;
            }
            // Drops the prefix and the script's last three characters, leaving the escaped JSON
            // text from inside the string literal.
            String quoted = item.msg.substring(PROCESS_CALLBACK.length(), item.msg.length() - 3);
            try {
                // Unescapes quotes first and then backslashes, turning the literal's text back
                // into a JSON object with id and args.
                JSONObject call = new JSONObject(quoted.replace("\\\"", "\"").replace("\\\\", "\\"));
                // Only args[0] is kept; opt gives null when args is empty.
                out.add(new JSONArray().put(call.getInt("id")).put(call.getJSONArray("args").opt(0)));
            } catch (JSONException e) {
                // A processCallback line that does not parse fails the caller at once instead of
                // being skipped.
                throw new IllegalStateException("not a callback script: " + item.msg, e);
            }
        }
        return out;
    }

    /**
     * Runs the main thread's queued work and lets its clock advance until condition holds, as the
     * phone's main loop would; fails after 20 seconds.
     */
    public static void await(BooleanSupplier condition, String what) {
        // The 20-second limit is wall-clock time, while idleFor advances the looper's own clock,
        // so delayed main-thread work falls due sooner than on a phone.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs the main-thread tasks due within the next 50 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives work on other threads, such as network replies, time
                // to post its results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the wait ends with no error and the interrupt flag set again, so
                // the condition may still be false.
                return;
            }
        }
    }
}
