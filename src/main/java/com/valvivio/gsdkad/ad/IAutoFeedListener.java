/*
 * Receives a result code and message for success or for an error.
 */
package com.valvivio.gsdkad.ad;

public interface IAutoFeedListener {
    void onError(int code, String message);

    void onSuccess(int code, String message);
}
