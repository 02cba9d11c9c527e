/*
 * Initialises the Xiaomi game-centre SDK with an app id and key when both are non-empty; otherwise
 * it does nothing. Of the init callbacks, the splash-end callback is ignored and the finish
 * callback only logs, without checking the permission list or the result code.
 */
package com.valvivio.gsdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class XiaomiInitializer {
    public static void initXiaomi(Context applicationContext, String xiaomiAppID, String xiaomiAppKey) {

        // Both strings must be non-null; LWSDK's fields default to empty strings, so an unset id
        // or key simply skips initialisation.
        if (!xiaomiAppID.isEmpty() && !xiaomiAppKey.isEmpty()) {
            MiAppInfo appInfo = new MiAppInfo(); // 初始化appInfo对象
            appInfo.setAppId(xiaomiAppID); // 设置appId
            appInfo.setAppKey(xiaomiAppKey); // 设置appKey
            MiCommplatform.Init(applicationContext, appInfo, new OnInitProcessListener() { // 初始化SDK
                @Override
                public void onMiSplashEnd() {
                }

                @Override
                public void finishInitProcess(List<String> permissions, int code) {
                    Log.i("LWSDK", "初始化xiaomi完成");
                }
            });
        }
    }
}
