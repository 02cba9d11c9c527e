package com.valvivio.gsdk.netwok;

import org.json.JSONObject;

public class HttpResult {
    public int code = 0;
    public JSONObject json = null;
    public String text = null;
    public String message = null;

    public HttpResult(int c, String m, JSONObject j, String t) {
        this.code = c;
        this.message = m;
        this.text = t;
        this.json = j;
    }
}
