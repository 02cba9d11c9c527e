/*
 * Records every API outcome in arrival order, so a test that waits for each answer before its next
 * call can read answer n as the reply to call n.
 */
package com.valvivio.gsdk.api;

import com.valvivio.example.CocosHost;

import java.util.ArrayList;
import java.util.List;

/** Collects what reaches a listener: an APIResponse on success, {code, message} on failure. */
public class Answers implements IAPICallListener {
    public final List<Object> all = new ArrayList<>();

    @Override
    public synchronized void onSuccess(APIResponse response) {
        all.add(response);
    }

    @Override
    public synchronized void onFail(int code, String message) {
        all.add(new Object[]{code, message});
    }

    /** Waits for the n-th answer (from 1) and returns it. */
    public Object await(int n) {
        // n starts at 1.
        CocosHost.await(() -> size() >= n, "answer " + n);
        // The lock makes an answer added on another thread visible here.
        synchronized (this) {
            return all.get(n - 1);
        }
    }

    private synchronized int size() {
        return all.size();
    }
}
