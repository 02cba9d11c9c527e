/*
 * Carries one parsed reply: code is the server's code or a local error code, with a message and
 * either a JSON object or a text payload.
 */
package com.valvivio.gsdk.netwok;

import org.json.JSONObject;

public class HttpResult {
    public int code = 0;
    public JSONObject json = null;
    public String text = null;
    public String message = null;

    public HttpResult(int code, String message, JSONObject json, String text) {
        this.code = code;
        this.message = message;
        this.text = text;
        this.json = json;
    }
}
