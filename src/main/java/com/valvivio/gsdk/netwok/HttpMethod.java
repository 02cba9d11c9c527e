/*
 * The two request methods a caller can choose for an API request.
 */
package com.valvivio.gsdk.netwok;

public enum HttpMethod {
    HTTP_METHOD_GET,
    HTTP_METHOD_POST
}
