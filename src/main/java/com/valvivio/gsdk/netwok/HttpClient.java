/*
 * Sends SDK requests over HttpURLConnection and turns the responses into HttpResult values, all
 * through one shared instance. sendRequest prefixes the configured host and adds device and SDK
 * headers; when encryption is requested, it wraps the body with CryptoUtil using the stored key
 * and IV, and openConnection writes the body. parseResponseWithKey reads the body and branches on
 * content type; for encrypted replies it splits the code field into key, IV and ciphertext, and
 * can keep the key and IV for later. An encrypted request therefore needs an earlier setKeyAndIv
 * or a parse with needKey set.
 */
package com.valvivio.gsdk.netwok;

import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.api.SessionConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final HttpClient instance = new HttpClient();
    /**
     * Empty until setKeyAndIv or a needKey parse fills them; sendRequest refuses encrypted
     * requests while either is empty.
     */
    private String key = "";
    private String iv = "";

    private HttpClient() {
    }

    private RawResponse readResponse(HttpURLConnection connection) {
        RawResponse resObj = null;

        try {
            // Forces the request to complete. For HTTP error statuses getInputStream throws, the
            // catch returns null, and the caller reports 400005.
            connection.getResponseCode();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            resObj = new RawResponse();
            resObj.contentType = connection.getContentType();
            if (is != null) {
                while ((len = is.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }

                byteArrayOutputStream.flush();
                resObj.body = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resObj = null;
        } finally {
            // The connection is always disconnected here, so callers cannot read from it again
            // after parsing.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return resObj;
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public HttpResult parseResponse(HttpURLConnection connection, boolean needUnEncrypted) {
        return this.parseResponseWithKey(connection, needUnEncrypted, false);
    }

    public HttpResult parseResponseWithKey(HttpURLConnection connection, boolean needUnEncrypted, boolean needKey) {
        HttpResult resObj = null;
        RawResponse resp = this.readResponse(connection);
        // A failed read or an empty body maps to 400005 before any content-type check.
        if (resp == null || resp.body == null || resp.body.length <= 0) {
            return new HttpResult(400005, "请求返回数据异常", null, null);
        }
        String body = new String(resp.body);
        // Any content type containing "text", such as text/plain or text/html, returns the raw
        // body as text with code 0 and no decryption.
        if (resp.contentType.indexOf("text") != -1) {
            return new HttpResult(0, null, null, body);
        }
        // Only the media type before ';' is compared, so "application/json; charset=utf-8" is
        // accepted.
        if (!resp.contentType.split(";")[0].trim().equalsIgnoreCase("application/json")) {
            return new HttpResult(400004, "不支持的ContentType: " + resp.contentType, null, null);
        }
        if (needUnEncrypted) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String code = jsonObject.getString("code");
                String data = jsonObject.getString("data");
                // The code field holds 8 key characters, then 8 IV characters, then the encrypted
                // alphabet, the same layout sendRequest builds.
                String key = code.substring(0, 8);
                String iv = code.substring(8, 16);
                String orgCode = code.substring(16);
                if (needKey) {
                    this.key = key;
                    this.iv = iv;
                }
                String innerBody = CryptoUtil.decryptAndDecode(orgCode, data, key, iv);
                JSONObject innerJson = new JSONObject(innerBody);

                // optInt gives 0 when "c" is missing, so a reply without a code reads as code 0.
                int resultCode = innerJson.optInt("c");
                String msg = innerJson.optString("m");
                JSONObject dataJson = innerJson.optJSONObject("d");
                if (dataJson != null) {
                    resObj = new HttpResult(resultCode, msg, dataJson, null);
                } else {
                    // A "d" that is not an object is kept as text, so the number 5 becomes "5"; a
                    // missing "d" gives null text.
                    Object dataObject = innerJson.opt("d");
                    resObj = new HttpResult(resultCode, msg, null, dataObject != null ? dataObject.toString() : null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("LWSDK", "Error: " + e.getLocalizedMessage());
                resObj = new HttpResult(400003, "JSON解析异常", null, null);
            }

        } else {
            JSONObject json = null;
            try {
                json = new JSONObject(body);
                // Unlike the encrypted path, "c" and "m" are required here and a missing one lands
                // in the 400003 branch; a "d" that is not an object is dropped.
                int resultCode = json.getInt("c");
                String msg = json.getString("m");
                JSONObject dataJson = json.optJSONObject("d");
                resObj = new HttpResult(resultCode, msg, dataJson, null);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("LWSDK", "Error: " + e.getLocalizedMessage());
                Log.e("LWSDK", body);
                resObj = new HttpResult(400003, "JSON解析异常", null, null);
            }

        }
        return resObj;
    }

    public HttpURLConnection openConnection(String url, HttpMethod method, byte[] data, Map<String, String> headers) {
        HttpURLConnection resObj = null;

        try {
            URL realURL = new URL(url);
            resObj = (HttpURLConnection) realURL.openConnection(); //URLConnection 是 抽象类 ， HttpURLConnection 是子类
            // The connection attempt times out after 3 s and each read after 10 s.
            resObj.setConnectTimeout(3000);
            resObj.setReadTimeout(10000);
            if (method == HttpMethod.HTTP_METHOD_POST) {
                resObj.setDoInput(true);
                resObj.setRequestMethod("POST");
                resObj.setDoOutput(true);
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a Content-Length.
                resObj.setChunkedStreamingMode(0);
            } else {
                resObj.setRequestMethod("GET");
            }

            resObj.setUseCaches(false);
            if (headers != null) {
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    resObj.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Set after the caller's headers, so it replaces any header passed under the same key.
            resObj.setRequestProperty("Content-type", "application/json");
            resObj.connect();
            // The body is written after connect() and only for POST; a GET ignores data.
            if (method == HttpMethod.HTTP_METHOD_POST && data != null) {
                BufferedOutputStream outStream = new BufferedOutputStream(resObj.getOutputStream());
                outStream.write(data, 0, data.length);
                outStream.flush();
                outStream.close();
            }

            return resObj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public HttpURLConnection sendRequest(String url, String data, HttpMethod method, boolean needEncrypted) {
        HttpURLConnection resObj = null;
        if (url == null || url.isEmpty()) {
            Log.e("LWSDK", "Request url为空");
            return resObj;
        } else {
            // The path is appended to the debug host when debug mode is on, and to the normal host
            // otherwise.
            String realUrl = SessionConfig.isDebug() ? SessionConfig.getDebugHost() + url : SessionConfig.getHost() + url;
            Map<String, String> headers = new HashMap<>();
            headers.put("platform", DeviceInfo.getOsName());
            headers.put("model", DeviceInfo.getDeviceModel());
            headers.put("brand", DeviceInfo.getDeviceBrand());
            headers.put("language", DeviceInfo.getCountry());
            headers.put("chn", LWSDK.getChn());
            headers.put("pixel-ratio", DeviceInfo.getDensityDpi());
            headers.put("screen-width", DeviceInfo.getScreenWidth());
            headers.put("screen-height", DeviceInfo.getScreenHeight());
            headers.put("window-width", DeviceInfo.getDisplayWidth());
            headers.put("window-height", DeviceInfo.getDisplayHeight());
            headers.put("os-ver", DeviceInfo.getOsVersion());
            headers.put("gsdk-ver", LWSDK.getVersion());
            headers.put("network", DeviceInfo.getNetworkType());
            headers.put("app-ver", DeviceInfo.getAppVersionName());
            headers.put("debug", LWSDK.isDebug() ? "1" : "0");
            headers.put("app-env", DeviceInfo.getPlatform());
            headers.put("channel-class", DeviceInfo.getOaid());
            headers.put("channel-entry", DeviceInfo.getExtraId());
            headers.put("gsdk-name", "android_xiaomi_fx");
            // Three cases: a plain body is sent as is, an encrypted body is sent when key and IV
            // are set, and otherwise nothing is sent and null is returned.
            if (!needEncrypted) {
                resObj = this.openConnection(realUrl, method, data != null ? data.getBytes() : null, headers);

            } else if (this.key != null && !this.key.isEmpty() && this.iv != null && !this.iv.isEmpty()) {
                // 加密请求体，code前拼接key和iv
                JSONObject jsonObject = CryptoUtil.encryptRequest(data, this.key, this.iv);
                try {
                    // Puts the key and IV in front of the encrypted alphabet, the layout that
                    // parseResponseWithKey splits at 8 and 16.
                    String procCode = this.key + this.iv + jsonObject.optString("code");
                    jsonObject.put("code", procCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                data = jsonObject.toString();
                resObj = this.openConnection(realUrl, method, data != null ? data.getBytes() : null, headers);

            } else {
                Log.e("LWSDK", "(Encrypt) DesrgbKey or DesrgbIV is IsNullOrEmpty,please check session");

            }

            return resObj;
        }
    }

    /**
     * The session string needs at least 16 characters: the first 8 become the key and the next 8
     * the IV, and a shorter string makes substring throw.
     */
    public void setKeyAndIv(String session) {
        this.key = session.substring(0, 8);
        this.iv = session.substring( 8, 16);
    }
}
