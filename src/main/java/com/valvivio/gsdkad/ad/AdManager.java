/*
 * Keeps one registry of ad factories keyed by platform name and builds ads from it. init stores
 * the activity and debug flag, starts MiMoNewSdk when an app id and name are configured, and
 * registers one backend; each create method then finds the factory for a platform, asks
 * ClassifyConfManager for that slot's entry on that platform, builds the ad from its ad_id and
 * tags it with the platform. Any miss or exception yields null. init must run before
 * ClassifyConfManager.initConf, whose platform tables read the names registered here, and before
 * dip2px or getExpressContainer, which need the activity.
 */
package com.valvivio.gsdkad.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdkad.AdInitParam;
import com.valvivio.gsdkad.ClassifyConfManager;
import com.valvivio.gsdkad.banner.XiaomiAdFactory;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {
    private static final AdManager instance = new AdManager();

    /**
     * Null until init; dip2px, getExpressContainer and getActivity depend on it.
     */
    private Activity activity;
    private boolean debug;
    private FrameLayout expressContainer = null;

    private HashMap<String, AdFactory> adBackends;
    /**
     * Static, unlike adBackends, and appended on every addAdBackend call without deduplication, so
     * registering a name twice lists it twice.
     */
    private static ArrayList<String> supportPlatforms = new ArrayList<>();

    private AdManager() {
        adBackends = new HashMap<>();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Returns a new array on each call, so callers cannot alter the list through it.
     */
    public static String[] getSupportAdPlatforms(){
        return supportPlatforms.toArray(new String[0]);
    }

    /**
     * Maps the configuration's ad_types strings to AdType by exact, case-sensitive match; "video"
     * becomes FULLSCREEN_VIDEO and "interstitial" becomes INTERACTION, while null or any other
     * text such as "Banner" gives UNKNOWN.
     */
    public static AdType transformAdType(String adType){
        AdType type = AdType.UNKNOWN;
        if (adType != null) {
            if (adType.equals("banner")){
                type = AdType.BANNER;
            }else if (adType.equals("video")){
                type = AdType.FULLSCREEN_VIDEO;
            }else if (adType.equals("reward_video")){
                type = AdType.REWARD_VIDEO;
            }else if (adType.equals("splash")){
                type = AdType.SPLASH;
            }else if (adType.equals("feed")){
                type = AdType.FEED;
            }else if (adType.equals("native")){
                type = AdType.NATIVE;
            }else if (adType.equals("interstitial")){
                type = AdType.INTERACTION;
            }
        }
        return type;
    }

    /**
     * A later call with the same name replaces the factory in the map.
     */
    public void addAdBackend(String platform, AdFactory adFactory) {
        adBackends.put(platform, adFactory);
        supportPlatforms.add(platform);
    }

    /**
     * Uses the banner table; a missing ad_id field or a factory that returns null throws inside
     * the try, is printed, and ends in null.
     */
    public BannerAd createBannerAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject bannerConf = ClassifyConfManager.getInstance().getBannerConfig(loc, channel);
                if (bannerConf != null) {
                    BannerAd banner = factory.createBannerAd(bannerConf.getString("ad_id"),loc);
                    // Stamps the registry name used for the lookup onto the ad, so getPlatform
                    // matches the key of the config table.
                    banner.setPlatform(channel);
                    return banner;
                }else{
                    Log.e("LWSDK", "Banner Loc配置不存在: " + loc);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("LWSDK", "Banner平台支持不存在: " + channel);
        }
        return null;
    }

    /**
     * Same steps as createBannerAd using the feed table.
     */
    public FeedAd createFeedAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject feedConf = ClassifyConfManager.getInstance().getFeedConfig(loc, channel);
                if (feedConf != null) {
                    FeedAd ad = factory.createFeedAd(feedConf.getString("ad_id"),loc);
                    ad.setPlatform(channel);
                    return ad;
                }else{
                    Log.e("LWSDK", "信息流Loc配置不存在: " + loc);
                }

                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("LWSDK", "信息流平台支持不存在: " + channel);
        }
        return null;
    }

    /**
     * Reads the general ad table, the same one createRewardVideoAd uses, so both ad kinds on one
     * platform share a slot's entry.
     */
    public FullScreenVideoAd createFullScreenVideoAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject adConf = ClassifyConfManager.getInstance().getADConfig(loc, channel);
                if (adConf != null) {
                    FullScreenVideoAd ad = factory.createFullScreenVideoAd(adConf.getString("ad_id"),loc);
                    ad.setPlatform(channel);
                    return ad;
                }else{
                    Log.e("LWSDK", "全屏视频配置不存在: " + loc);
                }

                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("LWSDK", "全屏视频平台支持不存在: " + channel);
        }
        return null;
    }

    /**
     * Same steps with the interstitial table, but a missing factory or entry is not logged.
     */
    public InteractionAd createInteractionAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject adConf = ClassifyConfManager.getInstance().getInterstitialAdConfig(loc, channel);
                if (adConf != null) {
                    InteractionAd ad = factory.createInteractionAd(adConf.getString("ad_id"), loc);
                    ad.setPlatform(channel);
                    return ad;
                }

                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same steps as createBannerAd, logging a missing factory or entry.
     */
    public NativeAd createNativeAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject nativeConf = ClassifyConfManager.getInstance().getInterstitialAdConfig(loc, channel);
                if (nativeConf != null) {
                    NativeAd ad = factory.createNativeAd(nativeConf.getString("ad_id"),loc);
                    ad.setPlatform(channel);
                    return ad;
                }else{
                    Log.e("LWSDK", "原生Loc配置不存在: " + loc);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("LWSDK", "原生平台支持不存在: " + channel);
        }

        return null;
    }

    /**
     * Same steps as createFullScreenVideoAd on the shared general table.
     */
    public RewardVideoAd createRewardVideoAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject adConf = ClassifyConfManager.getInstance().getADConfig(loc, channel);
                if (adConf != null) {
                    RewardVideoAd ad = factory.createRewardVideoAd(adConf.getString("ad_id"), loc);
                    ad.setPlatform(channel);
                    return ad;
                }else{
                    Log.e("LWSDK", "激励视频配置不存在: " + loc);
                }

                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("LWSDK", "激励视频平台支持不存在: " + channel);
        }
        return null;
    }

    /**
     * Same steps without any log on a miss; a null result alone signals failure.
     */
    public SplashAd2 createSplashAd(String channel, String loc) {
        AdFactory factory = adBackends.get(channel);
        if (factory != null) {
            try {
                JSONObject adConf = ClassifyConfManager.getInstance().getInterstitialAdConfig(loc, channel);
                if (adConf != null) {
                    SplashAd2 ad = factory.createSplashAd(adConf.getString("ad_id"), loc);
                    ad.setPlatform(channel);
                    return ad;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //dip转换px
    public int dip2px(float dip) {
        // Rounds to nearest by adding 0.5 before truncation: 10 dip at density 2.75 gives 27.5 +
        // 0.5 = 28.0, so 28 pixels.
        final float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public Activity getActivity() {
        return activity;
    }

    public AdFactory getAdBackend(String platform) {
        return adBackends.get(platform);
    }

    public boolean getAdDebug() {
        return debug;
    }

    public FrameLayout getExpressContainer(){
        // Created on the first call and reused afterwards, so the full-size FrameLayout is added
        // to the activity's content only once.
        if (expressContainer == null){
            expressContainer = new FrameLayout(activity.getApplicationContext());
            activity.addContentView(expressContainer,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return expressContainer;
    }

    /**
     * The backend is registered even when the SDK start is skipped, so create calls can still find
     * its factory.
     */
    public void init(AdInitParam init, Activity activity) {
        this.debug = init.debug;
        this.activity = activity;

        String xiaomi_appid = LWSDK.getXiaomiAppID();
        String xiaomi_appname = LWSDK.getXiaomiAppName();
        boolean xiaomi_debug = LWSDK.getXiaomiAdDebug();

        // Skips MiMoNewSdk.init when either the app id or the app name is empty.
        if (!(xiaomi_appid.isEmpty() || xiaomi_appname.isEmpty())){
            xiaomiAdInit(activity.getApplicationContext(), xiaomi_appid, xiaomi_appname, xiaomi_debug);
        }

        XiaomiAdFactory factory = new XiaomiAdFactory();
        factory.createEmptyAd("","");
        // This name is the key that config tables and ad_platforms weights must use to reach this
        // factory.
        addAdBackend("xiaomi_adnet", factory);

        Log.i("LWSDK", "AdModule 初始化成功, 版本: 4.0.1");
    }

    public void xiaomiAdInit(Context context,String appId, String appName, boolean debug){
        // The result comes back through the listener, whose two methods only log, so nothing here
        // waits for or retries the start.
        MiMoNewSdk.init(context,
                appId, // app id
                appName,
                new MIMOAdSdkConfig.Builder().setDebug(debug).setStaging(debug).build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.i("LWSDK","初始化xiaomi失败");
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("LWSDK","xiaomi广告初始化成功");
                    }
                });
    }
}
