/*
 * Bridges a Cocos JavaScript game to a native game SDK and its ad module. JS calls the public
 * static methods with plain values and integer callback ids. Each method moves onto the Android UI
 * thread to call the SDK, and each SDK result is moved back onto the GL thread, wrapped as {id,
 * args:[...]} and evaluated as window.callbackHandler.processCallback("...") in the JS engine.
 * init must run first, because it stores the activity and the ad module that the ad and report
 * methods check before doing anything. Banner and native ads are created once and stored in static
 * maps under generated keys that are sent back to JS; JS then loads, shows or hides them by that
 * key.
 */
package com.valvivio.sdk;

import android.util.Log;

import com.valvivio.gsdk.InitParam;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.StatEventParam;
import com.valvivio.gsdk.netwok.HttpMethod;
import com.valvivio.gsdkad.AdInitParam;
import com.valvivio.gsdkad.ad.AdModule;
import com.valvivio.gsdkad.ad.BannerAd;
import com.valvivio.gsdkad.ad.FeedAd;
import com.valvivio.gsdkad.ad.FullScreenVideoAd;
import com.valvivio.gsdkad.ad.IAutoFeedListener;
import com.valvivio.gsdkad.ad.IBannerAdListener;
import com.valvivio.gsdkad.ad.IFullScreenVideoAdListener;
import com.valvivio.gsdkad.ad.IInteractionAdListener;
import com.valvivio.gsdkad.ad.INativeAdListener;
import com.valvivio.gsdkad.ad.IRewardVideoAdListener;
import com.valvivio.gsdkad.ad.InteractionAd;
import com.valvivio.gsdkad.ad.NativeAd;
import com.valvivio.gsdkad.ad.RewardVideoAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and methods are static and no instance is ever created. Cocos reflection calls from JS
 * find these methods by class name, method name and parameter signature, so renaming a public
 * method or changing its parameter types breaks the JS caller with no Java compile error.
 */
public class CocosWrapper {
    /**
     * Created by init together with mainActivity. Because both are set in the same synchronous
     * step, the mainActivity null guard in the ad methods also ensures this field exists before
     * createBanner, createNative and the show methods use it.
     */
    private static AdModule adModule;

    /**
     * Assigned in init from SDKWrapper's context. It stays null until then, and each guarded
     * method returns at once without any callback while it is null. It also provides runOnUiThread
     * for SDK calls and runOnGLThread for replies to JS.
     */
    private static AppActivity mainActivity;
    /**
     * Banner registry keyed "key1", "key2" and so on. createBanner writes to it from the GL
     * thread, and load, show and close read from it on the UI thread, which is why it is wrapped
     * with synchronizedMap. No code here removes entries, so a key keeps resolving for the life of
     * the process.
     */
    private static Map<String, BannerAd> bannerMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Source of banner keys. It starts at 0 and is incremented only inside GL-thread tasks, so the
     * first banner gets "key1" and no two banners share a key.
     */
    private static int bannerNum;
    private static int feedNum = 0;
    private static HashMap<String, FeedAd> feedMap = new HashMap<>();
    /**
     * Kept separate from bannerNum, so the first banner and the first native ad are both "key1". A
     * key only has meaning together with the map it came from.
     */
    private static int nativeNum = 0;
    /**
     * Native ad registry with the same thread split as bannerMap: written on the GL thread in
     * createNative and read on the UI thread by initNativeConfig, load, show and close.
     */
    private static Map<String, NativeAd> nativeMap = Collections.synchronizedMap(new HashMap<>());
    private static HttpMethod curMethod = null;

    /**
     * Starts the SDK's automatic feed ad for posId with the given timeout. successCB or failCB
     * receives {c, m} with the SDK's code and message. This method goes through
     * AdModule.getInstance() rather than the adModule field.
     */
    public static void autoRunFeed(String posId, int timeout, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        // The SDK call runs on the UI thread. Every listener reply is posted with runOnGLThread
        // because Cocos2dxJavascriptJavaBridge.evalString is meant to run on the GL thread, where
        // the JS engine lives.
        mainActivity.runOnUiThread(() -> AdModule.getInstance().autoRunFeed(posId, timeout, new IAutoFeedListener() {
            @Override
            public void onSuccess(int code, String msg) {
                mainActivity.runOnGLThread(() -> {
                    // The reply has the shape {"id": callbackId, "args": [ {...} ]}. JS looks up
                    // the stored function by id and applies args to it. A JSONException is only
                    // printed, and the eval below still runs with whatever was put before the
                    // failure.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", code);
                        arg.put("m", msg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Turns the JSON text into a JS string literal. For
                    // {"id":7,"args":[{"c":0,"m":"ok"}]} the script becomes
                    // processCallback("{\"id\":7,\"args\":[{\"c\":0,\"m\":\"ok\"}]}"); Backslashes
                    // must be doubled before quotes are escaped. In the other order, the backslash
                    // added before each quote would itself be doubled into \\", which closes the
                    // JS string early.
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    // Logs every script at info level, including the SDK messages it carries.
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onError(int code, String msg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Same payload shape as the success reply, sent to failCB, so JS tells the
                        // two outcomes apart only by which callback id is called.
                        jsonObject.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", code);
                        arg.put("m", msg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }
        }));
    }

    /**
     * Hides the banner stored under key. An unknown key, or a key from nativeMap, finds nothing
     * and sends no callback. The entry stays in bannerMap, so the key still resolves after hiding.
     */
    public static void closeBannerAd(String key) {
        if (mainActivity == null) {
            return;
        }
        // The lookup runs inside the UI-thread task. It can only find a banner whose createBanner
        // GL task has already registered it, which is guaranteed once JS has received the key from
        // keyCB.
        mainActivity.runOnUiThread(() -> {
            BannerAd banner = bannerMap.get(key);
            if (banner != null) {
                banner.hideAd();
            }
        });
    }

    /**
     * Native counterpart of closeBannerAd: an unknown key is ignored, and the entry stays in
     * nativeMap after hiding.
     */
    public static void closeNativeAd(String key) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> {
            NativeAd nativeAd = nativeMap.get(key);
            if (nativeAd != null) {
                nativeAd.hideAd();
            }
        });
    }

    /**
     * Callback roles: keyCB gets {c: 0, m, bannerKey} once the banner object exists. loadCB fires
     * on load and also on error, so JS tells them apart by c (0 on load, the SDK code on error).
     * showCB fires on show and closeCB on close. Clicks are not reported.
     */
    public static void createBanner(String pos, int keyCB, int loadCB, int showCB, int closeCB) {
        if (mainActivity == null) {
            return;
        }
        // The banner object is created on the UI thread. Its key is registered and sent back
        // afterwards in a separate GL-thread task, so keyCB arrives after this UI task has
        // finished.
        mainActivity.runOnUiThread(() -> {
            BannerAd bannerAd = adModule.createBanner(pos, new IBannerAdListener() {
                @Override
                public void onAdClick(BannerAd ad) {

                }

                @Override
                public void onAdClose(BannerAd ad) {
                    // Close, load and show replies all carry c = 0 and a fixed message. Only the
                    // error reply below carries a nonzero SDK code.
                    mainActivity.runOnGLThread(() -> {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", closeCB);
                            JSONObject arg = new JSONObject();
                            arg.put("c", 0);
                            arg.put("m", "banner 关闭成功");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(arg);
                            jsonObject.put("args", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                        Log.i("CocosWrapper", jsCode);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                    });
                }

                @Override
                public void onAdLoaded(BannerAd ad) {
                    mainActivity.runOnGLThread(() -> {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", loadCB);
                            JSONObject arg = new JSONObject();
                            arg.put("c", 0);
                            arg.put("m", "banner 加载成功");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(arg);
                            jsonObject.put("args", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                        Log.i("CocosWrapper", jsCode);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                    });
                }

                @Override
                public void onAdShow(BannerAd ad) {
                    mainActivity.runOnGLThread(() -> {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", showCB);
                            JSONObject arg = new JSONObject();
                            arg.put("c", 0);
                            arg.put("m", "banner 展示成功");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(arg);
                            jsonObject.put("args", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                        Log.i("CocosWrapper", jsCode);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                    });
                }

                @Override
                public void onError(BannerAd ad, int code, String msg) {
                    mainActivity.runOnGLThread(() -> {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Errors share loadCB with onAdLoaded; c carries the SDK code instead
                            // of 0.
                            jsonObject.put("id", loadCB);
                            JSONObject arg = new JSONObject();
                            arg.put("c", code);
                            arg.put("m", msg);
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(arg);
                            jsonObject.put("args", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                        Log.i("CocosWrapper", jsCode);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                    });
                }
            });
            // Key assignment runs on the GL thread, so bannerNum++ and the map write are
            // serialized for every createBanner call. For example, three calls in a row give key1,
            // key2 and key3 in the order their GL tasks run. JS cannot call loadBannerAd before it
            // receives this key, so loadCB and showCB always come after keyCB.
            mainActivity.runOnGLThread(() -> {
                // Logs the SDK banner object's toString each time a banner is registered.
                Log.i("banner", bannerAd.toString());
                JSONObject jsonObject = new JSONObject();
                bannerNum++;
                String num = "key" + bannerNum;
                bannerMap.put(num, bannerAd);
                try {
                    jsonObject.put("id", keyCB);
                    JSONObject arg = new JSONObject();
                    arg.put("c", 0);
                    arg.put("m", "返回 banner 对象");
                    // bannerKey is the handle JS must pass back to loadBannerAd, showBannerAd and
                    // closeBannerAd.
                    arg.put("bannerKey", num);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(arg);
                    jsonObject.put("args", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                Log.i("CocosWrapper", jsCode);
                Cocos2dxJavascriptJavaBridge.evalString(jsCode);
            });
        });
    }

    /**
     * Unlike createBanner, the native ad is created on the thread that calls this method. Only key
     * registration and replies are posted to the GL thread. Callback roles: keyCB gets {c: 0, m,
     * nativeKey}, loadCB fires on load and on error, showCB on show, clickCB on click and closeCB
     * on close.
     */
    public static void createNative(String pos, int keyCB, int loadCB, int showCB, int clickCB, int closeCB) {
        if (mainActivity == null) {
            return;
        }
        // nativeAd is assigned once and then captured by the GL-thread lambda below, which stores
        // it under the new key.
        NativeAd nativeAd = adModule.createNative(pos, new INativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // As with banners, the load, show, close and click replies carry c = 0 and a fixed
                // text. Only onError forwards the SDK's code and message.
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", loadCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "信息流加载成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onAdShow(NativeAd ad) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", showCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "信息流展示成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onAdClose(NativeAd ad) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", closeCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "信息流关闭成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onAdClick(NativeAd ad) {
                // clickCB is reported for native ads, unlike banners, where the click handler
                // sends nothing.
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", clickCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "信息流已点击");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onError(NativeAd ad, int code, String msg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Errors share loadCB with onAdLoaded; c carries the SDK code instead of 0.
                        jsonObject.put("id", loadCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", code);
                        arg.put("m", msg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }
        });
        // Same key scheme as createBanner, but using nativeCounter nativeNum and nativeMap. The
        // key is returned in the field nativeKey instead of bannerKey, so JS must read a different
        // field for each ad type.
        mainActivity.runOnGLThread(() -> {
            JSONObject jsonObject = new JSONObject();
            nativeNum++;
            String num = "key" + nativeNum;
            nativeMap.put(num, nativeAd);
            try {
                jsonObject.put("id", keyCB);
                JSONObject arg = new JSONObject();
                arg.put("c", 0);
                arg.put("m", "返回 native 对象");
                arg.put("nativeKey", num);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(arg);
                jsonObject.put("args", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
            Log.i("CocosWrapper", jsCode);
            Cocos2dxJavascriptJavaBridge.evalString(jsCode);
        });
    }

    /**
     * Asks the SDK for server time. On success JS receives {timestamp} only, with no c or m. On
     * failure failCB receives {c, m} with the SDK error code and message.
     */
    public static void getServeTime(int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> LWSDK.getServeTime(new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse res) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        // Logs the raw response data before the timestamp field is taken from it.
                        Log.i("time", res.data.toString());
                        // optString returns "" when timestamp is absent, and turns a numeric value
                        // such as 12345 into the text "12345". JS therefore always receives a
                        // string and must convert it itself.
                        String time = res.data.optString("timestamp");
                        arg.put("timestamp", time);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", errorCode);
                        arg.put("m", errorMsg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }
        }));
    }

    /**
     * Stores the activity and creates AdModule synchronously, before posting any work. Guarded
     * methods therefore run as soon as init returns, even if SDK init later fails. The posted
     * chain is: parse paramsJson, read the asset config, LWSDK.init, AdModule.init, then login.
     * Only the login outcome, or an SDK init failure, reaches JS.
     */
    public static void init(String paramsJson, int successCB, int failCB) {
        // The cast requires the SDKWrapper context to be an AppActivity. Any other context type
        // throws ClassCastException here, before anything is stored.
        mainActivity = (AppActivity) SDKWrapper.getInstance().getContext();
        adModule = new AdModule();
        mainActivity.runOnUiThread(() -> {
            InitParam initParams;
            try {
                // Keys missing from paramsJson become "" through optString and false through
                // optBoolean. Malformed paramsJson prints the stack trace and returns, and neither
                // successCB nor failCB is ever called.
                JSONObject jsonObject = new JSONObject(paramsJson);
                initParams = new InitParam();
                initParams.chn = jsonObject.optString("chn");
                initParams.debug = jsonObject.optBoolean("debug");
                initParams.host = jsonObject.optString("host");
                initParams.debugHost = jsonObject.optString("debugHost");
                initParams.resourceHost = jsonObject.optString("resourceHost");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // gsdk_config.json is read line by line from the app assets and the lines are appended
            // with no separator. JSON treats the dropped line breaks as ordinary whitespace
            // between tokens.
            try {
                InputStream inputStream = mainActivity.getAssets().open("gsdk_config.json");
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                StringBuilder result = new StringBuilder();
                while ((line = bufReader.readLine()) != null) {
                    result.append(line);
                }
                bufReader.close();
                inputReader.close();
                inputStream.close();
                // A missing asset, a read error or invalid config JSON is caught by the outer
                // catch (Exception). No JS callback is sent in that case either.
                JSONObject json = new JSONObject(result.toString());
                LWSDK.init(initParams, mainActivity, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        // The ad module is only initialised after the SDK reports success. channel
                        // falls back to null and debug to false when the config file omits them.
                        AdInitParam params = new AdInitParam();
                        params.channel = json.optString("channel", null);
                        params.debug = json.optBoolean("debug", false);
                        AdModule.init(params, mainActivity);
                        // Login is the last step and decides which callback JS gets. It runs only
                        // after both the SDK and the ad module have been initialised.
                        LWSDK.login(new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse apiResponse) {
                                mainActivity.runOnGLThread(() -> {
                                    Log.i("初始化到这一步", "3");
                                    JSONObject obj = new JSONObject();
                                    try {
                                        // The success args hold the login response data itself
                                        // rather than a {c, m} object, so JS receives whatever
                                        // object the SDK returned.
                                        obj.put("id", successCB);
                                        JSONArray arr = new JSONArray();
                                        arr.put(apiResponse.data);
                                        obj.put("args", arr);
                                        // Video ads start preparing on the GL thread before JS
                                        // hears of success. A JSONException here skips the eval as
                                        // well, because it sits inside the same try.
                                        adModule.prepareAllVideoAd();
                                        String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                                        Log.i("CocosWrapper", js);
                                        Cocos2dxJavascriptJavaBridge.evalString(js);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                mainActivity.runOnGLThread(() -> {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("id", failCB);
                                        JSONObject arg = new JSONObject();
                                        arg.put("c", errorCode);
                                        arg.put("m", errorMsg);
                                        JSONArray arr = new JSONArray();
                                        arr.put(arg);
                                        obj.put("args", arr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                                    Log.i("CocosWrapper", js);
                                    Cocos2dxJavascriptJavaBridge.evalString(js);
                                });
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        mainActivity.runOnGLThread(() -> {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("id", failCB);
                                JSONObject arg = new JSONObject();
                                arg.put("c", errorCode);
                                arg.put("m", errorMsg);
                                JSONArray arr = new JSONArray();
                                arr.put(arg);
                                obj.put("args", arr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                            Log.i("CocosWrapper", js);
                            Cocos2dxJavascriptJavaBridge.evalString(js);
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Passes layout options to the native ad stored under key. An unknown key is ignored with no
     * callback. Both this and loadNativeAd go through runOnUiThread, so calls made in order from
     * one thread reach the ad in that order; calling it before loadNativeAd means the options are
     * set before loading starts.
     */
    public static void initNativeConfig(String key, int imgUrlRequiredCount, boolean isVertical, int paintBottom, boolean showDislike) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> {
            NativeAd nativeAd = nativeMap.get(key);
            if (nativeAd != null) {
                nativeAd.init(imgUrlRequiredCount, isVertical, paintBottom, showDislike);
            }
        });
    }


    /**
     * Loads the banner under key at the given size. An unknown key does nothing and sends no
     * callback. The load result reaches JS through the loadCB callback registered in createBanner.
     */
    public static void loadBannerAd(String key, float adWidth, float adHeight) {
        if (mainActivity == null) {
            return;
        }
        LWSDK.getGameActivity().getResources().getDisplayMetrics();
        mainActivity.runOnUiThread(() -> {
            // Width and height are passed to the SDK exactly as JS sent them, with no unit
            // conversion here.
            BannerAd bannerAd = bannerMap.get(key);
            if (bannerAd != null) {
                bannerAd.loadAd(adWidth, adHeight);
            }
        });
    }

    /**
     * Loads the native ad under key at the given size. An unknown key does nothing. The result
     * reaches JS through the loadCB callback registered in createNative.
     */
    public static void loadNativeAd(String key, float adWidth, float adHeight) {
        if (mainActivity == null) {
            return;
        }
        LWSDK.getGameActivity().getResources().getDisplayMetrics();
        mainActivity.runOnUiThread(() -> {
            // A missing key means no load happens and loadCB never fires, so JS gets no signal for
            // a wrong key.
            NativeAd nativeAd = nativeMap.get(key);
            if (nativeAd != null) {
                nativeAd.loadAd(adWidth, adHeight);
            }
        });
    }

    /**
     * Unlike most methods, this one has no mainActivity guard and reads the context itself, so it
     * can be called before init.
     */
    public static void onUserAgreed() {
        LWSDK.onUserAgreed((AppActivity) SDKWrapper.getInstance().getContext());
    }

    /**
     * Forwards directly to the SDK with no guard, thread switch or JS callback.
     */
    public static void onXiaomiExit() {
        LWSDK.onXiaomiExit();
    }

    public static void onXiaomiLogin() {
        LWSDK.onXiaomiLogin();
    }

    /**
     * Same parsing as reportEvent, but sent through BasicAPI.reportEvent with statModule passed
     * through unchanged. A missing action becomes "", a missing or non-object ext becomes null,
     * and a missing or non-numeric timestamp becomes 0. Malformed jsonString is only printed, and
     * no callback is sent.
     */
    public static void reportCommonEvent(String jsonString, String statModule, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                StatEventParam statParams = new StatEventParam();
                statParams.action = jsonObject.optString("action");
                statParams.ext = jsonObject.optJSONObject("ext");
                statParams.timestamp = jsonObject.optLong("timestamp");
                BasicAPI.reportEvent(statParams, statModule, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        mainActivity.runOnGLThread(() -> {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("id", successCB);
                                JSONObject arg = new JSONObject();
                                // Success replies carry the server's code and message, so c in
                                // successCB is not fixed at 0 and may be nonzero.
                                arg.put("c", apiResponse.code);
                                arg.put("m", apiResponse.message);
                                JSONArray arr = new JSONArray();
                                arr.put(arg);
                                obj.put("args", arr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                            Log.i("CocosWrapper", js);
                            Cocos2dxJavascriptJavaBridge.evalString(js);
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        mainActivity.runOnGLThread(() -> {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("id", failCB);
                                JSONObject arg = new JSONObject();
                                arg.put("c", errorCode);
                                arg.put("m", errorMsg);
                                JSONArray arr = new JSONArray();
                                arr.put(arg);
                                obj.put("args", arr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                            Log.i("CocosWrapper", js);
                            Cocos2dxJavascriptJavaBridge.evalString(js);
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Each int argument goes to the SDK unchanged. success is an int flag rather than a boolean,
     * because JS passes it as a number. Both replies use the {c, m} shape.
     */
    public static void reportEndStage(int success, int stageId, int failCount, int maxContinualCount, int gold, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> LWSDK.reportEndStage(success, stageId, failCount, maxContinualCount, gold, new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", apiResponse.code);
                        arg.put("m", apiResponse.message);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", errorCode);
                        arg.put("m", errorMsg);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }
        }));
    }


    /**
     * Reports entering stageId. successCB receives the response code and message, and failCB
     * receives the error code and message.
     */
    public static void reportEnterStage(int stageId, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> LWSDK.reportEnterStage(stageId, new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", apiResponse.code);
                        arg.put("m", apiResponse.message);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", errorCode);
                        arg.put("m", errorMsg);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }
        }));
    }

    /**
     * Parses jsonString into a StatEventParam and reports it through LWSDK. Missing fields get the
     * same "" / null / 0 defaults as in reportCommonEvent. Invalid JSON sends no callback.
     */
    public static void reportEvent(String jsonString, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                StatEventParam statParams = new StatEventParam();
                statParams.action = jsonObject.optString("action");
                statParams.ext = jsonObject.optJSONObject("ext");
                statParams.timestamp = jsonObject.optLong("timestamp");
                LWSDK.reportEvent(statParams, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        mainActivity.runOnGLThread(() -> {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("id", successCB);
                                JSONObject arg = new JSONObject();
                                arg.put("c", apiResponse.code);
                                arg.put("m", apiResponse.message);
                                JSONArray arr = new JSONArray();
                                arr.put(arg);
                                obj.put("args", arr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                            Log.i("CocosWrapper", js);
                            Cocos2dxJavascriptJavaBridge.evalString(js);
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        mainActivity.runOnGLThread(() -> {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("id", failCB);
                                JSONObject arg = new JSONObject();
                                arg.put("c", errorCode);
                                arg.put("m", errorMsg);
                                JSONArray arr = new JSONArray();
                                arr.put(arg);
                                obj.put("args", arr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                            Log.i("CocosWrapper", js);
                            Cocos2dxJavascriptJavaBridge.evalString(js);
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Reports skipping guide guideId. Replies follow the same {c, m} pattern as the other report
     * methods.
     */
    public static void reportSkipGuide(int guideId, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> LWSDK.reportSkipGuide(guideId, new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", apiResponse.code);
                        arg.put("m", apiResponse.message);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", errorCode);
                        arg.put("m", errorMsg);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }
        }));
    }

    /**
     * Reports guide step stepId. The id is logged on the calling thread before the SDK call is
     * posted to the UI thread.
     */
    public static void reportUserGuide(int stepId, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        Log.i("guideID", " " + stepId);

        mainActivity.runOnUiThread(() -> LWSDK.reportUserGuide(stepId, new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", apiResponse.code);
                        arg.put("m", apiResponse.message);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", errorCode);
                        arg.put("m", errorMsg);
                        JSONArray arr = new JSONArray();
                        arr.put(arg);
                        obj.put("args", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String js = "window.callbackHandler.processCallback(\"" + obj.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                });
            }
        }));
    }

    /**
     * Shows the banner under key at the given position. An unknown key is ignored. A successful
     * show reaches JS through the showCB callback from createBanner.
     */
    public static void showBannerAd(String key, float x, float y) {
        if (mainActivity == null) {
            return;
        }
        LWSDK.getGameActivity().getResources().getDisplayMetrics();
        mainActivity.runOnUiThread(() -> {
            BannerAd bannerAd = bannerMap.get(key);
            if (bannerAd != null) {
                // x and y are passed through unchanged. Showing a banner that has not finished
                // loading is handled entirely by the SDK.
                bannerAd.showAd(x, y);
            }
        });
    }

    /**
     * Shows a full-screen video for pos. successCB fires from onAdClose with c = 0, and failCB
     * fires from onError with the SDK code. Complete, click, load, show and skip send nothing, so
     * successCB marks only that the video was closed.
     */
    public static void showFullscreenVideo(String pos, int successCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(() -> adModule.showFullscreenVideo(pos, new IFullScreenVideoAdListener() {
            @Override
            public void onAdClose(FullScreenVideoAd ad) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", successCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "播放成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            // Completion is not reported to JS. Only the close event below produces successCB.
            @Override
            public void onAdComplete(FullScreenVideoAd ad) {

            }

            @Override
            public void onAdClick(FullScreenVideoAd ad) {

            }

            @Override
            public void onAdLoaded(FullScreenVideoAd ad) {

            }

            @Override
            public void onAdShow(FullScreenVideoAd ad) {

            }

            @Override
            public void onAdSkip(FullScreenVideoAd ad) {

            }

            @Override
            public void onError(FullScreenVideoAd ad, int code, String msg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", code);
                        arg.put("m", msg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }
        }));
    }

    /**
     * showCB fires on show, closeCB on close and failCB on error with the SDK code. Clicks and
     * loads are not reported.
     */
    public static void showInteraction(String pos, int showCB, int closeCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        // Unlike banner and native ads, interaction ads are shown directly by position, with no
        // key or map entry.
        mainActivity.runOnUiThread(() -> adModule.showInteraction(pos, new IInteractionAdListener() {
            @Override
            public void onAdClick(InteractionAd ad) {

            }

            @Override
            public void onAdClose(InteractionAd ad) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", closeCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "关闭成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onAdLoaded(InteractionAd ad) {

            }

            @Override
            public void onAdShow(InteractionAd ad) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", showCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        // showCB receives c = 0 with a fixed message once the ad is on screen.
                        arg.put("m", "播放成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onError(InteractionAd ad, int code, String msg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", code);
                        arg.put("m", msg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }
        }));
    }

    /**
     * Shows the native ad under key at the given position. An unknown key is ignored. A successful
     * show reaches JS through the showCB callback from createNative.
     */
    public static void showNativeAd(String key, float x, float y) {
        if (mainActivity == null) {
            return;
        }
        LWSDK.getGameActivity().getResources().getDisplayMetrics();
        mainActivity.runOnUiThread(() -> {
            NativeAd nativeAd = nativeMap.get(key);
            if (nativeAd != null) {
                // Position values go to the SDK unchanged. An unknown key means nothing is shown
                // and showCB never fires.
                nativeAd.showAd(x, y);
            }
        });
    }

    /**
     * adVerifyCB fires on onAdVerify with a reward, closeCB on close and failCB on error. Complete,
     * click, load and show send nothing.
     */
    public static void showRewardVideo(String pos, int adVerifyCB, int closeCB, int failCB) {
        if (mainActivity == null) {
            return;
        }
        // Rewarded video is shown directly by position, with no key. The replies are adVerifyCB,
        // closeCB and failCB.
        mainActivity.runOnUiThread(() -> adModule.showRewardVideo(pos, new IRewardVideoAdListener() {
            @Override
            public void onAdClick(RewardVideoAd ad) {

            }

            @Override
            public void onAdComplete(RewardVideoAd ad) {
            }

            @Override
            public void onAdLoaded(RewardVideoAd ad) {

            }

            @Override
            public void onAdShow(RewardVideoAd ad) {

            }

            @Override
            public void onAdVerify(RewardVideoAd ad, boolean hasReward) {
                // A video that earned no reward sends no verify callback; JS then hears only close.
                if (!hasReward) {
                    return;
                }
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", adVerifyCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "播放成功");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onAdClose(RewardVideoAd ad) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // closeCB fires on every close whether or not a reward was granted. Reward
                        // handling in JS therefore depends on adVerifyCB, and closeCB only marks
                        // the end.
                        jsonObject.put("id", closeCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", 0);
                        arg.put("m", "关闭激励视频");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }

            @Override
            public void onError(RewardVideoAd ad, int code, String msg) {
                mainActivity.runOnGLThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Errors carry the SDK code and message to failCB. This path is separate
                        // from the close callback.
                        jsonObject.put("id", failCB);
                        JSONObject arg = new JSONObject();
                        arg.put("c", code);
                        arg.put("m", msg);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(arg);
                        jsonObject.put("args", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsCode = "window.callbackHandler.processCallback(\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
                    Log.i("CocosWrapper", jsCode);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                });
            }
        }));
    }


    /**
     * Does nothing while adModule is null, that is, before init. Otherwise it starts the auto feed
     * for the fixed position "auto_ad" with timeout 30, in whatever unit the SDK uses. It calls
     * the adModule field directly on the calling thread, without runOnUiThread, and both listener
     * methods ignore the result, so nothing reaches JS.
     */
    public static void xiaomiInit() {
        if (adModule!=null){
            adModule.autoRunFeed("auto_ad", 30, new IAutoFeedListener() {
                @Override
                public void onSuccess(int code, String msg) {

                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }
}
