/*
 * Parses one JSON configuration text in initConf into lookup tables and answers queries on them:
 * per-slot settings keyed by "loc", and four per-platform tables (general ad, banner, feed,
 * interstitial) that map a platform name to its entries keyed by "loc". AdManager reads the
 * platform tables to find a slot's ad_id, and randomLocPlatform uses a slot's weights to choose a
 * platform. Platform tables are filled only for names AdManager has already registered, so
 * backends must be added before initConf runs; until initConf succeeds the getters return null and
 * getAuditStatus returns 0.
 */
package com.valvivio.gsdkad;

import android.util.Log;

import com.valvivio.gsdkad.ad.AdFactory;
import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.ad.AdType;
import com.valvivio.gsdkad.weight.AdTypeChecker;
import com.valvivio.gsdkad.weight.PlatformWeight;
import com.valvivio.gsdkad.weight.WeightedPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyConfManager {

    /**
     * Created eagerly; the private constructor makes every caller share these tables.
     */
    private static final ClassifyConfManager instance = new ClassifyConfManager();
    /**
     * Whole loc_conf entries keyed by their "loc" value; getLocConfig and getTotalLocConfig read
     * it.
     */
    private HashMap<String, JSONObject> locConfigs = null;
    private ArrayList<String> locs = null;
    /**
     * Platform name to (loc to entry) for platform_ad_conf; for example
     * adConfigs.get("p1").get("home") is the entry with loc "home" from the array under "p1".
     */
    private HashMap<String, HashMap<String, JSONObject>> adConfigs = null;
    private HashMap<String, HashMap<String, JSONObject>> bannerConfigs = null;
    private HashMap<String, HashMap<String, JSONObject>> feedConfigs = null;
    private HashMap<String, HashMap<String, JSONObject>> interstitialConfigs = null;
    /**
     * Read from the required audit_status field; stays 0, or its previous value, when that read
     * fails.
     */
    private int auditStatus;

    private ClassifyConfManager() {

    }

    public static ClassifyConfManager getInstance() {
        return instance;
    }

    /**
     * Indexes each object of the array by its tag field, a repeated key keeping the later object.
     * A missing tag or non-object element throws, which is printed and ends the loop, so the map
     * holds only the entries before it.
     */
    private HashMap<String, JSONObject> parseConfigs(JSONArray array, String tag) {
        HashMap<String, JSONObject> configs = new HashMap<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String key = json.getString(tag);
                configs.put(key, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configs;
    }

    /**
     * Returns the platform_ad_conf entry for the slot on the given platform, or null when loc is
     * null or empty, initConf has not run, the platform had no non-empty array, or the slot is
     * absent. AdManager uses this table for both full-screen and reward video ads.
     */
    public JSONObject getADConfig(String loc, String channel) {
        if (loc == null || loc.isEmpty())
            return null;

        if (adConfigs == null) {
            return null;
        }
        if (!adConfigs.containsKey(channel)){
            return null;
        }

        HashMap<String,JSONObject> config = adConfigs.get(channel);
        if (!config.containsKey(loc)){
            return null;
        }

        return config.get(loc);
    }

    public int getAuditStatus(){
        return auditStatus;
    }

    /**
     * Same lookup as getADConfig against the platform_banner_conf table.
     */
    public JSONObject getBannerConfig(String loc, String channel) {
        if (loc == null || loc.isEmpty())
            return null;

        if (bannerConfigs == null) {
            return null;
        }

        if(!bannerConfigs.containsKey(channel)){
            return null;
        }

        HashMap<String,JSONObject> config = bannerConfigs.get(channel);
        if (!config.containsKey(loc)){
            return null;
        }

        return config.get(loc);
    }

    /**
     * Same lookup against platform_feed_ad_conf.
     */
    public JSONObject getFeedConfig(String loc, String channel) {
        if (loc == null || loc.isEmpty())
            return null;

        if (feedConfigs == null) {
            return null;
        }

        if (!feedConfigs.containsKey(channel)){
            return null;
        }
        HashMap<String,JSONObject> config = feedConfigs.get(channel);
        if (!config.containsKey(loc)){
            return null;
        }

        return config.get(loc);
    }

    /**
     * Same lookup against platform_interstitial_ad_conf.
     */
    public JSONObject getInterstitialAdConfig(String loc, String channel) {
        if (loc == null || loc.isEmpty())
            return null;

        if (interstitialConfigs == null) {
            return null;
        }
        if (!interstitialConfigs.containsKey(channel)){
            return null;
        }
        HashMap<String, JSONObject> config = interstitialConfigs.get(channel);
        if (!config.containsKey(loc)){
            return null;
        }

        return config.get(loc);
    }

    /**
     * Returns the whole loc_conf object for a slot, or null for a null or empty loc, before
     * initConf, or for an unknown slot.
     */
    public JSONObject getLocConfig(String loc) {
        if (loc == null || loc.isEmpty())
            return null;

        if (locConfigs == null) {
            return null;
        }

        if (!locConfigs.containsKey(loc)){
            return null;
        }

        return locConfigs.get(loc);
    }

    /**
     * Returns the map itself, so a caller's changes alter what every later lookup sees; null
     * before initConf.
     */
    public HashMap<String, JSONObject> getTotalLocConfig() {
        return locConfigs;
    }

    /**
     * Rebuilds all tables from one JSON text. A JSONException is printed and stops the work where
     * it happens: a missing loc_conf changes nothing, while a later failure leaves new slot
     * tables, possibly partly filled platform tables and the old auditStatus.
     */
    public void initConf(String confText) {
        try {
            JSONObject json = new JSONObject(confText);
            JSONArray array = json.getJSONArray("loc_conf");
            locConfigs = parseConfigs(array,"loc");
            Set<String> keyset = locConfigs.keySet();
            locs = new ArrayList<>();
            for (String key : keyset) {
                locs.add(key);
            }

            // The four platform tables are replaced with empty maps before filling, so entries
            // from an earlier call never survive past this point.
            adConfigs = new HashMap<>();
            bannerConfigs = new HashMap<>();
            feedConfigs = new HashMap<>();
            interstitialConfigs = new HashMap<>();

            JSONObject adconf = json.optJSONObject("platform_ad_conf");
            JSONObject bannerconfs = json.optJSONObject("platform_banner_conf");
            JSONObject feedconfs = json.optJSONObject("platform_feed_ad_conf");
            JSONObject interstitialconfs = json.optJSONObject("platform_interstitial_ad_conf");

            String[] supportPlatforms = AdManager.getSupportAdPlatforms();
            for (String platform: supportPlatforms){
                if (adconf != null && adconf.has(platform)) {
                    JSONArray entries = adconf.getJSONArray(platform);
                    // An empty array adds no inner map, so lookups for that platform return null
                    // just as for an absent one.
                    if (entries.length() > 0){
                        HashMap<String, JSONObject> conf = new HashMap<>();
                        for (int i=0; i<entries.length(); i++){
                            JSONObject entry = entries.getJSONObject(i);
                            // Every entry needs a "loc" field, otherwise the JSONException aborts
                            // the rest of initConf; a repeated loc keeps the later entry.
                            String key = entry.getString("loc");
                            conf.put(key, entry);
                        }
                        adConfigs.put(platform,conf);
                    }
                }

                if (bannerconfs != null && bannerconfs.has(platform)) {
                    JSONArray entries = bannerconfs.getJSONArray(platform);
                    if (entries.length() > 0){
                        HashMap<String, JSONObject> conf = new HashMap<>();
                        for (int i=0; i<entries.length(); i++){
                            JSONObject entry = entries.getJSONObject(i);
                            String key = entry.getString("loc");
                            conf.put(key, entry);
                        }
                        bannerConfigs.put(platform,conf);
                    }
                }

                if (feedconfs != null && feedconfs.has(platform)) {
                    JSONArray entries = feedconfs.getJSONArray(platform);
                    if (entries.length() > 0){
                        HashMap<String, JSONObject> conf = new HashMap<>();
                        for (int i=0; i<entries.length(); i++){
                            JSONObject entry = entries.getJSONObject(i);
                            String key = entry.getString("loc");
                            conf.put(key, entry);
                        }
                        feedConfigs.put(platform,conf);
                    }
                }
                if (interstitialconfs != null && interstitialconfs.has(platform)) {
                    JSONArray entries = interstitialconfs.getJSONArray(platform);
                    if (entries.length() > 0){
                        HashMap<String, JSONObject> conf = new HashMap<>();
                        for (int i=0; i<entries.length(); i++){
                            JSONObject entry = entries.getJSONObject(i);
                            String key = entry.getString("loc");
                            conf.put(key, entry);
                        }
                        interstitialConfigs.put(platform,conf);
                    }
                }
            }

            // Read last and required; if it is missing the tables are already rebuilt but
            // auditStatus keeps its old value.
            auditStatus = json.getInt("audit_status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a platform for a slot: reads its ad_types string and ad_platforms weight object, keeps
     * only platforms with a registered backend whose factory supports that ad type, and lets
     * WeightedPicker choose among them. Returns null, after logging, when the slot or its
     * ad_platforms object is missing.
     */
    public String randomLocPlatform(String loc) {
        JSONObject locConf = getLocConfig(loc);
        if (locConf == null) {
            Log.e("LWSDK", "没有Loc配置");
            return null;
        }

        // An absent or unrecognised ad_types becomes AdType.UNKNOWN, which is then checked against
        // each factory like any other type.
        AdType adType = AdManager.transformAdType(locConf.optString("ad_types"));
        JSONObject ad_platform = locConf.optJSONObject("ad_platforms");
        if (ad_platform == null) {
            Log.e("LWSDK", "没有广告平台权重信息");
            return null;
        }else{
            ArrayList<PlatformWeight<String>> platformWeights = new ArrayList<>();
            Iterator<String> iter = ad_platform.keys();
            while (iter.hasNext()) {
                String platform= iter.next();
                AdFactory factory = AdManager.getInstance().getAdBackend(platform);
                if (factory != null && AdTypeChecker.isAdTypeSupported(factory.getAdTypes(),adType)) {
                    PlatformWeight<String> weight = new PlatformWeight<>();
                    // optInt yields 0 for a weight that is not a number. Example: with
                    // ad_platforms {"p1": 70, "p2": 30} and only p1 registered with a matching
                    // type, the list holds the single entry p1 with weight 70.
                    weight.weight = ad_platform.optInt(platform);
                    weight.platform = platform;
                    platformWeights.add(weight);
                }
            }

            WeightedPicker<String> picker = new WeightedPicker<>();
            String selectPlatform = picker.pick(platformWeights);
            Log.i("LWSDK", selectPlatform);
            return selectPlatform;
        }
    }
}
