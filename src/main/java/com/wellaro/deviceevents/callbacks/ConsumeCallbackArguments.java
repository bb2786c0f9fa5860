/*
 * Carries an error and a token to a callback; Gson leaves out whichever of them is null.
 */
package com.wellaro.deviceevents.callbacks;

public final class ConsumeCallbackArguments extends CallbackArguments{
    private final String error;
    private final String token;
    
    public ConsumeCallbackArguments(String error, String token){
        this.error = error;  
        this.token = token;
    }
}
