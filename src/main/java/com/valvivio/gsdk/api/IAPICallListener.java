/*
 * Receives the outcome of one API call: onSuccess with the answer, or onFail with a code and
 * message.
 */
package com.valvivio.gsdk.api;

public interface IAPICallListener {
    void onSuccess(APIResponse response);

    void onFail(int code, String message);
}
