/*
 * Enumerates the ad kinds that getAdTypes in AdFactory can return.
 */
package com.valvivio.gsdkad.ad;

public enum AdType {
    UNKNOWN,
    REWARD_VIDEO,
    FULLSCREEN_VIDEO,
    BANNER,
    SPLASH,
    FEED,
    INTERACTION,
    NATIVE
};
