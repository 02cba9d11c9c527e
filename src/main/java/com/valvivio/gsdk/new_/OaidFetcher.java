/*
 * Starts the identifier SDK through MdidSdkHelper and receives its answer in OnSupport, which
 * stores the OAID, VAID and AAID, passes a multi-line summary of all three to the callback and
 * logs them. getOaid returns the stored raw OAID, which is null until OnSupport has run with a
 * supplier.
 */
package com.valvivio.gsdk.new_;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidFetcher implements IIdentifierListener {

    private  String oaid;
    private  String vaid;
    private  String aaid;

    private OaidCallback callback;

    public int startSdk(Context context) {
        // Returns InitSdk's code unchanged; the identifiers arrive later through OnSupport, not
        // through this value.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier leaves the fields as they were and skips the callback.
        if (idSupplier == null)
            return;

        oaid = idSupplier.getOAID();
        vaid = idSupplier.getVAID();
        aaid = idSupplier.getAAID();

        StringBuilder sb = new StringBuilder();
        sb.append("support").append(": ").append(isSupport ? "true" : "false").append("\n");
        sb.append("OAID: ").append(oaid).append("\n");
        sb.append("VAID: ").append(vaid).append("\n");
        sb.append("AAID: ").append(aaid).append("\n");

        if (callback != null) {
            callback.onOaid(sb.toString());
        }

        Log.d("LWBox", "receive oaid: " + oaid + " vaid: " + vaid + " aaid: " + aaid);
    }

    public OaidFetcher(OaidCallback callback) {
        this.callback = callback;
    }

    public interface OaidCallback {
        void onOaid(@NonNull String oaid);
    }

    public String getOaid() {
        return oaid;
    }
}
