/*
 * Holds process-wide SDK settings in static fields. init copies the channel, debug flag and hosts
 * from an InitParam, then restores session and token from the private "LWSDK" preferences, and
 * saveSession writes those two back. Call init before the getters: until then the hosts, session
 * and token are null and chn is the empty string.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvivio.gsdk.InitParam;

public class SessionConfig {
    private static boolean debug;
    private static String chn = "";
    private static String host;
    private static String debugHost;
    private static String resourceHost;
    private static String session;
    private static String token;

    public static boolean isDebug() {
        return debug;
    }

    public static String getChn() {
        return chn;
    }

    /**
     * Writes the in-memory session and token. setSession and setToken change memory only, so their
     * values survive a restart only after this call; apply() commits asynchronously.
     */
    public static void saveSession(final Activity activity) {
        final SharedPreferences sp = activity.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putString("session", SessionConfig.session);
        edit.putString("token", SessionConfig.token);
        edit.apply();
    }

    public static void init(final InitParam initParam, final Activity activity) {
        chn = initParam.chn;
        debug = initParam.debug;
        host = initParam.host;
        debugHost = initParam.debugHost;
        resourceHost = initParam.resourceHost;
        final SharedPreferences sp = activity.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        // A missing key reads as the empty string, so the first launch yields "" rather than null.
        session = sp.getString("session", "");
        token = sp.getString("token", "");
    }

    public static void setSession(String session) {
        SessionConfig.session = session;
    }

    public static String getHost() {
        return host;
    }

    public static String getDebugHost() {
        return debugHost;
    }

    public static void setToken(String token) {
        SessionConfig.token = token;
    }

    public static String getResourceHost() {
        return resourceHost;
    }

    public static String getSession() {
        return session;
    }

    public static String getToken() {
        return token;
    }

}
