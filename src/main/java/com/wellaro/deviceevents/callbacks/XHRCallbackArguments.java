/*
 * Holds an HTTP status code and a response body, serialized to JSON for a callback.
 */
package com.wellaro.deviceevents.callbacks;

public final class XHRCallbackArguments extends CallbackArguments{
    private int status;
    private String body;
    
    public XHRCallbackArguments(int status, String body){
        this.status = status;
        this.body = body;
    }
}
