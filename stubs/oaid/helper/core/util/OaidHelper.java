// Stand-in for the OAID helper library: no OAID has been stored on this device.
package oaid.helper.core.util;

import android.content.Context;

public class OaidHelper {
    public static String loadOaid(Context context) {
        return null;
    }
}
