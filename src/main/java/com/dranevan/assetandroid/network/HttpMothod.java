/*
 * HTTP verbs accepted by ApiClient.request, mapped there to integer codes.
 */
package com.dranevan.assetandroid.network;

public enum HttpMothod {
    GET,
    POST,
    PUT,
    DELETE
}
