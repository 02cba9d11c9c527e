/*
 * Options for AdManager.init, which copies debug into the manager.
 */
package com.valvivio.gsdkad;

public class AdInitParam {

    public boolean debug = false;

    public String channel = null;
}
