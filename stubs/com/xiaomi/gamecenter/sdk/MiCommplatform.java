// Stand-in for the Xiaomi game centre (sign-in). No account server is reached: it keeps the app
// info and the player's consent, makes the account of a login from this app id and the device, and
// answers the exit dialog as a player who confirms it.
package com.xiaomi.gamecenter.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Init stores the app info and posts the permissions not yet granted. miLogin needs Init and then
 * onUserAgreed; without them it posts -18001 or -18002. Otherwise it posts an account whose uid is
 * a name-based UUID of the app id and ANDROID_ID, the same on each login from that device.
 */
public class MiCommplatform {
    public static final int CODE_NOT_INITIALIZED = -18001;
    public static final int CODE_NO_CONSENT = -18002;
    public static final int CODE_EXIT_CONFIRMED = 10001;
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private static final MiCommplatform instance = new MiCommplatform();
    private volatile MiAppInfo appInfo;
    private volatile boolean userAgreed;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance.appInfo = appInfo;
        List<String> lacking = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        post(() -> listener.finishInitProcess(lacking, 0));
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void requestPermission(Activity activity) {
        activity.requestPermissions(PERMISSIONS, 1);
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAppInfo info = appInfo;
        if (info == null) {
            post(() -> listener.finishLoginProcess(CODE_NOT_INITIALIZED, null));
            return;
        }
        if (!userAgreed) {
            post(() -> listener.finishLoginProcess(CODE_NO_CONSENT, null));
            return;
        }
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = UUID.nameUUIDFromBytes((info.getAppId() + ":" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString().replace("-", ""));
        post(() -> listener.finishLoginProcess(0, account));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        post(() -> listener.onExit(CODE_EXIT_CONFIRMED));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
