/*
 * Gathers device, display, network, app-version and identifier details into static fields in one
 * pass, then hands them out through static getters. collectDeviceInfo must run with a live
 * Activity before the getters are useful; until then the plain getters return null, or 0 for the
 * version code. The identifiers gathered are the OAID from a helper library, the telephony device
 * id when permission allows, the Android ID with its MD5 hex, and the SHA-1 fingerprint of the
 * app's first signing signature. A second OAID source, OaidRequester, is started at the end and
 * queried later through getExtraInfo.
 */
package com.valvivio.gsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valvivio.gsdk.new_.NetworkUtils;
import com.valvivio.gsdk.new_.OaidRequester;

import oaid.helper.core.util.OaidHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class DeviceInfo {
    /**
     * Created with a count of one and only handed out by getInitLatch; nothing in this class
     * counts it down, so any thread waiting on it depends on a countDown made elsewhere.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    private static String osName;
    private static String platform;
    //deviceid
    private static String imei;
    private static String androidId;
    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes of androidId, built by computeMd5.
     */
    private static String androidIdMd5;
    // 分辨率
    private static String screenWidth;
    private static String screenHeight;
    /**
     * Display sizes are copies of the screen sizes, taken from the same DisplayMetrics call.
     */
    private static String displayWidth;
    private static String displayHeight;
    private static String osVersion;
    //手机品牌
    private static String deviceBrand;
    //机型
    private static String deviceModel;
    private static String oaid;
    private static String extraId;
    /**
     * Set and started by collectDeviceInfo; getExtraInfo reads its OAID at call time, separately
     * from the oaid field.
     */
    private static OaidRequester deviceExtras;
    private static String networkType;
    //当前国家
    private static String country;
    private static String appVersionName;
    private static String densityDpi;
    /**
     * Stays 0 if the package lookup in collectDeviceInfo fails.
     */
    private static int appVersionCode;

    /**
     * Null when the package lookup or the SHA1 digest fails.
     */
    private static String signatureSha1;

    public static String getDensityDpi() {
        return densityDpi;
    }

    public static CountDownLatch getInitLatch() {
        return initLatch;
    }

    public static String getAndroidIdMd5() {
        return androidIdMd5;
    }

    public static String getOsName() {
        return osName;
    }

    public static String getImei() {
        return imei;
    }

    public static String getScreenHeight() {
        return screenHeight;
    }

    public static String getScreenWidth() {
        return screenWidth;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * Hashes the first signature's bytes with SHA-1 and renders them as uppercase hex pairs joined
     * by colons. For example, bytes 0x0A and 0xFF give "0A:FF:" before the trailing colon is cut,
     * so a 20-byte digest yields 59 characters.
     */
    private static String computeSignatureSha1(Activity activity) {
        String str;
        try {
            // Only the first signature is hashed.
            Signature[] signatureArr = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            StringBuffer stringBuffer = new StringBuffer();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatureArr[0].toByteArray());
            for (int i = 0; i < digest.length; i++) {
                // Masking with 255 turns a signed byte such as -1 into 255, so toHexString gives
                // "FF" instead of "FFFFFFFF".
                String upperCase = Integer.toHexString(digest[i] & 255).toUpperCase(Locale.US);
                if (upperCase.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(upperCase);
                stringBuffer.append(":");
            }
            // Drops the final colon left by the loop.
            str = stringBuffer.substring(0, stringBuffer.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            str = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * Returns lowercase hex, two digits per byte, so the 16-byte MD5 digest gives 32 characters.
     * The checked exceptions are rethrown unchecked; the Java platform is required to provide both
     * MD5 and UTF-8.
     */
    private static String computeMd5(String str) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int value = b & 255;
            // Pads values below 16 with a leading zero, e.g. 0x07 becomes "07" rather than "7".
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    public static String getCountry() {
        return country;
    }

    public static String getSignatureSha1() {
        return signatureSha1;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getPlatform() {
        return platform;
    }

    //收集设备信息
    @SuppressLint({"HardwareIds"})
    public static void collectDeviceInfo(Activity activity) {

        osName = "android";
        deviceModel = Build.MODEL;
        deviceBrand = Build.BRAND;
        country = Locale.getDefault().getCountry();

        // The metrics come from the activity's default display in pixels and are stored as decimal
        // strings; for example, 1080 wide becomes "1080".
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = String.valueOf(dm.densityDpi);
        screenWidth = Integer.toString(dm.widthPixels);
        screenHeight = Integer.toString(dm.heightPixels);
        displayWidth = screenWidth;
        displayHeight = screenHeight;
        osVersion = Build.VERSION.RELEASE;

        // Maps NetworkUtils codes 1 to 4 to labels; any other code, including 0, is stored as
        // "unknown".
        switch (NetworkUtils.getNetworkType(activity)) {
            case 1:
                networkType = "wifi";
                break;
            case 2:
                networkType = "2G";
                break;
            case 3:
                networkType = "3G";
                break;
            case 4:
                networkType = "4G";
                break;
            default:
                networkType = "unknown";
        }

        // A failed lookup is only logged, leaving the version name and code at their earlier
        // values.
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        platform = "android";
        // A null OAID is stored as an empty string, so getOaid returns non-null once collection
        // has run.
        oaid = OaidHelper.loadOaid(activity.getApplicationContext());
        if (oaid == null) {
            oaid = "";
        }
        extraId = "";
        // Without phone-state permission getDeviceId throws SecurityException, which is logged and
        // leaves imei at its earlier value, null on the first run.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("LWSDK", "Android ID: " + androidId);
        // The MD5 is derived from the Android ID just read, so the two fields always come from the
        // same call.
        androidIdMd5 = computeMd5(androidId);
        signatureSha1 = computeSignatureSha1(activity);

        // Starting the second OAID requester is isolated in its own try block, so its failure does
        // not undo the fields already collected.
        try {
            deviceExtras = new OaidRequester();
            deviceExtras.start(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getDeviceBrand() {
        return deviceBrand;
    }

    public static String getNetworkType() {
        return networkType;
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getDisplayHeight() {
        return displayHeight;
    }

    public static String getDisplayWidth() {
        return displayWidth;
    }

    /**
     * Queries the requester at call time, so the value can differ from getOaid, which holds the
     * helper library's result from collection time.
     */
    public static String getExtraInfo() {
        return deviceExtras.getOaid();
    }

    public static String getExtraId() {
        return extraId;
    }
}
