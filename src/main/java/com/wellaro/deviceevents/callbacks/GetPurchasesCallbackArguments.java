/*
 * Carries an error plus two lists, of SKUs and of tokens, which Gson writes as JSON arrays. The
 * lists are stored as given rather than copied, so later changes to them show in the JSON.
 */
package com.wellaro.deviceevents.callbacks;

import java.util.ArrayList;

public final class GetPurchasesCallbackArguments extends CallbackArguments {
    private final String error;
    private final ArrayList<String> skus;
    private final ArrayList<String> tokens;
    
    public GetPurchasesCallbackArguments(String error, ArrayList<String> skus, ArrayList<String> tokens){
        this.error = error;
        this.skus = skus;
        this.tokens = tokens;
    }
}
