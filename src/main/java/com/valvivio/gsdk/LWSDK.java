/*
 * Static facade a game calls for setup, analytics and platform login. Configuration values (Umeng
 * and Xiaomi ids, policy URLs, uid) are set through setters and must be in place before init. init
 * stores the activity, then gates setup behind a privacy-consent dialog that showPrivacy shows
 * until the user accepts once. Acceptance is kept in the "data_cache" preferences under
 * "isShowPrivacy". Most data and event calls are passed straight to BasicAPI. onPause saves the
 * session, onStop and onDestroy report ACTIVE_TIME events carrying the enter and leave times in
 * seconds, and the Xiaomi helpers wrap game-centre login, exit and consent notice.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.SessionConfig;
import com.valvivio.gsdk.api.StatEventParam;
import com.valvivio.gsdk.dialog.PrivacyDialog;
import com.valvivio.gsdk.dialog.WebPolicyDialog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LWSDK {
    private static String version = "4.0.4";//sdk版本号
    private static boolean auditStatus = true;
    private static Activity gameActivity;//游戏activity
    /**
     * Seconds since the epoch, fixed when the class is first loaded rather than when init runs; it
     * is sent as enter_ts by onStop and onDestroy.
     */
    private static long enterTime = System.currentTimeMillis() / 1000;//进入游戏时间戳，上报用户存活时长时会用到
    private static String umengAppId = "";//友盟appid
    private static String umengChannel = "home";//友盟渠道
    private static String uid = "";//游戏区分用户的唯一标识
    private static String xiaomiAppId = "";
    private static String xiaomiAppKey = "";
    private static String xiaomiAppName = "";
    private static boolean xiaomiAdDebug = false;
    private static String privacyUrl = "";//隐私政策url
    private static String userAgreementUrl = "";//用户协议url
    /**
     * Mirrors the dialog checkbox; it is static, so a checked state remains for later dialogs in
     * the same process.
     */
    private static boolean privacyAgreed = false;//隐私协议是否已同意

    public static String getChn() {
        return SessionConfig.getChn();
    }

    public static String getHost() {
        return SessionConfig.getHost();
    }

    public static String getDebugHost() {
        return SessionConfig.getDebugHost();
    }

    public static String getResourceHost() {
        return SessionConfig.getResourceHost();
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static String getUmengAppID() {
        return umengAppId;
    }

    public static String getUmengChannel() {
        return umengChannel;
    }

    public static boolean isDebug() {
        return SessionConfig.isDebug();
    }

    public static String getUid() {
        return uid;
    }

    public static String getXiaomiAppID() {
        return xiaomiAppId;
    }

    public static String getXiaomiAppKey() {
        return xiaomiAppKey;
    }

    public static String getXiaomiAppName() {
        return xiaomiAppName;
    }

    public static boolean getXiaomiAdDebug() {
        return xiaomiAdDebug;
    }

    public static void setUid(String uid) {
        LWSDK.uid = uid;
    }

    public static void setUmengAppID(String appKey) {
        umengAppId = appKey;
    }

    public static void setUmengChannel(String channel) {
        umengChannel = channel;
    }

    public static void setPrivacyUrl(String privacyUrl) {
        LWSDK.privacyUrl = privacyUrl;
    }

    public static void setUserAgreementUrl(String userAgreementUrl) {
        LWSDK.userAgreementUrl = userAgreementUrl;
    }

    public static void setXiaomiAdDebug(boolean xiaomiAdDebug) {
        LWSDK.xiaomiAdDebug = xiaomiAdDebug;
    }

    public static void setXiaomiAppID(String appId) {
        LWSDK.xiaomiAppId = appId;
    }

    public static void setXiaomiAppKey(String appKey) {
        LWSDK.xiaomiAppKey = appKey;
    }

    public static void setXiaomiAppName(String appName) {
        LWSDK.xiaomiAppName = appName;
    }

    public static String getVersion() {
        return version;
    }

    public static boolean isAuditStatus() {
        return auditStatus;
    }

    public static void setAuditStatus(boolean auditStatus) {
        LWSDK.auditStatus = auditStatus;
    }

    /**
     * The activity is stored first because showPrivacy does nothing while gameActivity is null.
     * Session, device info, Umeng and Xiaomi game centre setup run only after consent, or at once
     * if consent was given before. listener gets null on success. With a null activity neither the dialog nor the
     * listener fires.
     */
    public static void init(final InitParam param, final Activity activity, final IAPICallListener listener) {
        gameActivity = activity;
        showPrivacy(new IAPICallListener() {
            // Runs either at once, when consent was already stored or a policy URL is empty, or
            // after the user accepts in the dialog; the Xiaomi id and key are read at this moment,
            // so setters called before then still take effect.
            @Override
            public void onSuccess(APIResponse response) {
                SessionConfig.init(param, activity);
                DeviceInfo.collectDeviceInfo(activity);
                UmengInitializer.initUmeng(gameActivity.getApplicationContext());
                XiaomiInitializer.initXiaomi(gameActivity.getApplicationContext(), xiaomiAppId, xiaomiAppKey);
                listener.onSuccess(null);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    public static void login(IAPICallListener listener) {
        BasicAPI.login(listener);
    }

    public static void onResume() {

    }

    public static void onPause() {
        // Uses the activity stored by init; session state is persisted each time the game pauses.
        SessionConfig.saveSession(gameActivity);
    }

    public static void onDestroy() {
        // Builds an "exit" event whose ext holds both timestamps in seconds. For example, entering
        // at 1000 and leaving at 1600 sends {"enter_ts":1000,"leave_ts":1600}. Unlike onStop,
        // there is no token check.
        final StatEventParam param = new StatEventParam();
        param.action = "exit";
        param.timestamp = System.currentTimeMillis() / 1000;
        param.ext = new JSONObject();
        try {
            param.ext.put("enter_ts", enterTime);
            param.ext.put("leave_ts", param.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The three-argument overload carries the "ACTIVE_TIME" label; failures are only logged,
        // and the process may already be ending.
        BasicAPI.reportEvent(param, "ACTIVE_TIME",new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {

            }

            @Override
            public void onFail(int code, String message) {
                Log.e("LWSDK", param.action + " report err: " + message);
            }
        });
    }

    public static void onStop() {
        // Background reports need a session token, so a null or empty token logs and returns
        // before any event is built.
        if (SessionConfig.getToken() == null || SessionConfig.getToken().isEmpty()) {
            Log.e("LWSDK", "token 为空，不进行上报");
            return;
        }

        final StatEventParam param = new StatEventParam();
        param.action = "enter_bg";
        param.timestamp = System.currentTimeMillis() / 1000;
        param.ext = new JSONObject();
        try {
            param.ext.put("enter_ts", enterTime);
            param.ext.put("leave_ts", param.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {

            }

            @Override
            public void onFail(int code, String message) {
                Log.e("LWSDK", param.action + " report err: " + message);
            }
        });
    }

    /**
     * 自定义事件接口
     *
     * @param params    事件列表
     * @param listener  结果监听器
     */
    public static void reportEvent(StatEventParam[] params, final IAPICallListener listener) {
        BasicAPI.reportEvent(params, listener);
    }

    public static void reportEvent(StatEventParam param, final IAPICallListener listener) {
        BasicAPI.reportEvent(param, listener);
    }

    public static void incrDailyCount(String key, final IAPICallListener listener) {
        BasicAPI.incrDailyCount(key, listener);
    }

    public static void getDailyCount(String keys, final IAPICallListener listener) {
        BasicAPI.getDailyCount(keys, listener);
    }

    public static void reportEnterStage(int stageId, final IAPICallListener listener) {
        BasicAPI.reportEnterStage(stageId, listener);
    }

    public static void reportEndStage(int action, int stageId, int rank, int pass, int totalTime, final IAPICallListener listener) {
        // The facade takes action first but BasicAPI receives stageId first, so any change to
        // either signature must keep this mapping.
        BasicAPI.reportEndStage(stageId, action, rank, pass, totalTime, listener);
    }

    public static void reportSkipGuide(int guideId, final IAPICallListener listener) {
        BasicAPI.reportSkipGuide(guideId, listener);
    }

    public static void reportUserGuide(int guideId, final IAPICallListener listener) {
        BasicAPI.reportUserGuide(guideId, listener);
    }

    public static void getServeTime(final IAPICallListener listener) {
        BasicAPI.getServeTime(listener);
    }

    public static void getClientIPAndRegion(final IAPICallListener listener) {
        BasicAPI.getClientIPAndRegion(listener);
    }

    public static void getClientIp(final IAPICallListener listener) {
        BasicAPI.getClientIp(listener);
    }

    public static void verifyApkSign(final IAPICallListener listener) {
        BasicAPI.verifyApkSign(listener);
    }

    public static void checkAndroidUpdate(final IAPICallListener listener) {
        BasicAPI.checkAndroidUpdate(listener);
    }

    public static void updateArchiveInfo(JSONObject archiveInfo, int version, boolean isOverWrite, IAPICallListener listener) {
        BasicAPI.updateArchiveInfo(archiveInfo, version, isOverWrite, listener);
    }

    public static void onXiaomiLogin() {
        // Does nothing until init has stored an activity; on code 0 only the uid and session id
        // are logged, and every other code is ignored.
        if (getGameActivity() != null) {
            MiCommplatform.getInstance().miLogin(getGameActivity(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                    // 0 表示登录成功
                    if (code == 0) {
                        String uid = accountInfo.getUid();
                        String sessionid = accountInfo.getSessionId();
                        Log.i("LWSDK", "xiaomi uid:" + uid);
                        Log.i("LWSDK", "xiaomi session:" + sessionid);
                    }
                }
            });
        }
    }

    public static void onXiaomiExit() {
        if (getGameActivity() != null) {
            MiCommplatform.getInstance().miAppExit(getGameActivity(), new OnExitListner() {

                @Override
                public void onExit(int code) {
                    // 10001 表示确认退出
                    if (code == 10001) {
                        //sdk退出
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }); // 通知游戏开始退出游戏
        }
    }

    public static void requestPermission(Activity activity) {
        MiCommplatform.getInstance().requestPermission(activity);
    }

    public static void onUserAgreed(Activity activity) {
        // A null activity is ignored, so the game-centre consent notice is skipped.
        if (activity != null) {
            MiCommplatform.getInstance().onUserAgreed(activity);
        }
    }

    /**
     * @param privacyCallback 用户同意隐私政策后的回调
     */
    public static void showPrivacy(final IAPICallListener privacyCallback) {
        // With no stored activity the callback is never invoked, so init's setup never runs.
        if (gameActivity != null) {
            final SharedPreferences dataCache = gameActivity.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
            // The dialog appears only when consent was never stored and both URLs are set;
            // otherwise consent is treated as given, and the Xiaomi notice and callback run at
            // once.
            if (!dataCache.getBoolean("isShowPrivacy", false) && !privacyUrl.isEmpty() && !userAgreementUrl.isEmpty()) {
                //设置弹窗
                final PrivacyDialog privacyDialog = new PrivacyDialog(gameActivity);

                TextView tvPrivacyBtn = privacyDialog.findViewById(R.id.tv_privacy_btn);
                TextView btnExit = privacyDialog.findViewById(R.id.btn_exit);
                TextView btnEnter = privacyDialog.findViewById(R.id.btn_enter);
                CheckBox agreeCheckBox = privacyDialog.findViewById(R.id.agree_checkbox);

                agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        privacyAgreed = isChecked;
                    }
                });
                //显示弹窗
                privacyDialog.show();

                //设置请查看隐私政策超链接
                String look = gameActivity.getResources().getString(R.string.sdk_privacy_look);
                String privacyKey = gameActivity.getResources().getString(R.string.sdk_privacy_tips_key);
                // indexOf finds the first occurrence of the key text in the prompt. For example, a
                // 6-character key at index 4 gets colour, 14dp size and click spans over [4, 10).
                int index_start = look.indexOf(privacyKey);
                int index_end = index_start + privacyKey.length();
                SpannableString spannableString = new SpannableString(look);

                spannableString.setSpan(new ForegroundColorSpan(gameActivity.getResources().getColor(R.color.colorBlue)), index_start, index_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), index_start, index_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The empty updateDrawState stops ClickableSpan from drawing its default link
                // colour and underline, so the ForegroundColorSpan's blue is what shows.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        showPrivacyPolicy(gameActivity, privacyUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }
                }, index_start, index_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                String privacyUser = gameActivity.getResources().getString(R.string.sdk_userAgreement_tips_key);
                int index_start_user = look.indexOf(privacyUser);
                int index_end_user = index_start_user + privacyUser.length();
                spannableString.setSpan(new ForegroundColorSpan(gameActivity.getResources().getColor(R.color.colorBlue)), index_start_user, index_end_user, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), index_start_user, index_end_user, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        showPrivacyPolicy(gameActivity, userAgreementUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }
                }, index_start_user, index_end_user, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is what routes taps to the ClickableSpans, and the
                // transparent highlight hides the press background on the link text.
                tvPrivacyBtn.setHighlightColor(Color.TRANSPARENT);
                tvPrivacyBtn.setMovementMethod(LinkMovementMethod.getInstance());
                tvPrivacyBtn.setText(spannableString);


                //设置宽度
                Display d = gameActivity.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
                // The dialog takes 90% of the display width, e.g. 1080 pixels gives 972.
                p.width = (int) (d.getWidth() * 0.9);
                privacyDialog.getWindow().setAttributes(p);

                //退出按钮：仅提示需同意隐私政策
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(gameActivity, "请查看并同意隐私政策才能进入游戏哦~", Toast.LENGTH_SHORT).show();
                    }
                });

                //进入游戏
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On acceptance, the dialog is dismissed and consent is reported before
                        // the callback runs init's setup. The flag is written only afterwards,
                        // with an asynchronous apply, so it is not stored if the callback throws.
                        if (privacyAgreed) {
                            privacyDialog.dismiss();
                            onUserAgreed(gameActivity);
                            privacyCallback.onSuccess(null);
                            SharedPreferences.Editor edit = dataCache.edit();
                            edit.putBoolean("isShowPrivacy", true);
                            edit.apply();
                        } else {
                            Toast.makeText(gameActivity, "请查看并同意隐私政策才能进入游戏哦~", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                onUserAgreed(gameActivity);
                privacyCallback.onSuccess(null);
            }
        }

    }

    /**
     * 显示隐私政策页面
     */
    public static void showPrivacyPolicy(final Activity activity, final String url) {

        // Posting to the UI thread lets this be called from any thread, including the span click
        // handlers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置隐私政策弹窗
                final WebPolicyDialog webPolicyDialog = new WebPolicyDialog(activity);

                FrameLayout webViewContainer = webPolicyDialog.findViewById(R.id.web_view_container);
                Button btnClose = webPolicyDialog.findViewById(R.id.btn_close);

                //显示弹窗
                webPolicyDialog.show();

                // The WebView is built on the application context in code and added to the
                // dialog's container, rather than declared in the layout.
                final WebView webview = new WebView(activity.getApplicationContext());

                webview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                //设置允许跳转page页面
                webview.setWebViewClient(new WebViewClient());

                webViewContainer.addView(webview);

                webview.loadUrl(url);

                //关闭
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing dismisses the dialog and destroys the WebView that was created
                        // for this one display.
                        webPolicyDialog.dismiss();
                        webview.destroy();
                    }
                });

                //设置宽度
                Display d = activity.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = webPolicyDialog.getWindow().getAttributes();
                // The dialog is sized to 80% of the display in both directions, e.g. 1080x1920
                // gives 864x1536.
                p.width = (int) (d.getWidth() * 0.8);
                p.height = (int) (d.getHeight() * 0.8);
                webPolicyDialog.getWindow().setAttributes(p);
            }
        });

    }
}
