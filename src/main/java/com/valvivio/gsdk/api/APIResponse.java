/*
 * Plain data carrier that the API code fills in and hands to IAPICallListener.onSuccess.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * A server answer: its code, message, data object and, for plain answers, the raw text.
 */
public class APIResponse {
    public int code;
    public String message;
    public JSONObject data;
    public String text;

    /**
     * Leaves text null; only answers built with the four-argument form carry raw text.
     */
    public APIResponse(int code, String message, JSONObject data) {
        this(code, message, data, null);
    }

    public APIResponse(int code, String message, JSONObject data, String text) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.text = text;
    }
}
