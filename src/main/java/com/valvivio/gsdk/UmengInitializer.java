/*
 * Initialises Umeng analytics with the app id and channel held by LWSDK, as a phone device with
 * null as the last argument, and turns on automatic page collection; a null or empty id skips it,
 * and failures are only logged.
 */
package com.valvivio.gsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengInitializer {
    public static void initUmeng(Context applicationContext) {
        String appkey = LWSDK.getUmengAppID();
        if (appkey != null && !appkey.isEmpty()) {
            try {
                UMConfigure.init(applicationContext, LWSDK.getUmengAppID(), LWSDK.getUmengChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
