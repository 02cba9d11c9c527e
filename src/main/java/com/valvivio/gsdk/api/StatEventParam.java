/*
 * Plain holder for one event; timestamp is in seconds and ext starts as null.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * One custom event: its action, its time in seconds and its extra fields.
 */
public class StatEventParam {
    public String action;
    public long timestamp;
    public JSONObject ext;
}
