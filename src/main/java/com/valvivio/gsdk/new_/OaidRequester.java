package com.valvivio.gsdk.new_;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valvivio.gsdk.DeviceInfo;

public class OaidRequester implements OaidFetcher.OaidCallback {

    private OaidFetcher fetcher;

    private String oaid = "";

    public String getOaid() {
        return oaid;
    }

    public void start(Activity context) {
        fetcher = new OaidFetcher(this);
        fetcher.startSdk(context.getApplicationContext());
    }

    @Override
    public void onOaid(@NonNull String oaid) {
        // The latch is released only when a supplier arrives, because a null supplier in OnSupport
        // never reaches this callback.
        // Stores the raw OAID, not the summary text passed in, before a waiter can read it.
        this.oaid = fetcher.getOaid();
        DeviceInfo.getInitLatch().countDown();
        Log.i("LWSDK", "OAID: " + this.oaid);
    }

}
