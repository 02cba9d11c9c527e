// Stand-in for the device identifier SDK. No identifier service runs on this device, so it
// answers, on the main thread, that identifiers are not supported, with empty ones.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier empty = new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(false, empty));
        return INIT_NOT_SUPPORTED;
    }
}
