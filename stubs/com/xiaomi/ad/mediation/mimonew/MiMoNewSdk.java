// Stand-in for the Xiaomi ad mediation SDK's entry point. No ad network is reached here: init
// records the app id, and the ad loaders of this folder serve plain local ads once it is set.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.StandIn;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    private static volatile String appId;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        if (appId == null || appId.isEmpty()) {
            StandIn.post(() -> listener.onFailed(StandIn.ERROR_NOT_INITIALIZED));
            return;
        }
        MiMoNewSdk.appId = appId;
        StandIn.post(listener::onSuccess);
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
