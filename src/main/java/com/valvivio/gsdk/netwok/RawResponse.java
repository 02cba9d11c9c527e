/*
 * Holds the unparsed body bytes and the Content-Type header that readResponse collects.
 */
package com.valvivio.gsdk.netwok;

public class RawResponse {
    public byte[] body = null;
    public String contentType = "";
    public RawResponse() {
    }
}
