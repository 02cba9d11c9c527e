/*
 * Linear search over an array of AdType values.
 */
package com.valvivio.gsdkad.weight;

import com.valvivio.gsdkad.ad.AdType;

public class AdTypeChecker {
    /**
     * True when types holds type.
     */
    public static boolean isAdTypeSupported(AdType[] types, AdType type) {
        // A null array holds nothing; enum constants compare by identity, so == matches exactly.
        if (types == null) {
            return false;
        }
        for (AdType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
