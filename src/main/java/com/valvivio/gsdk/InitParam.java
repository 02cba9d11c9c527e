/*
 * Start-up settings: chn and debug have defaults, while the three host fields stay null until they
 * are set.
 */
package com.valvivio.gsdk;

/**
 * Start-up parameters handed to LWSDK.init and kept by SessionConfig.
 */
public class InitParam {
    public String chn = "";
    public boolean debug = false;
    public String host;
    public String debugHost;
    public String resourceHost;
}
