/*
 * Carries an error and a map from SKU to display price. Entries are added one at a time after
 * construction, and the map is written as a JSON object.
 */
package com.wellaro.deviceevents.callbacks;

import java.util.HashMap;

public final class GetSkuDetailsCallbackArguments extends CallbackArguments{
    private final String error;
    private final HashMap<String, String> displayPrices = new HashMap<String, String>();
    
    public GetSkuDetailsCallbackArguments(String error){
        this.error = error;
    }
    
    /**
     * A repeated sku replaces its earlier price.
     */
    public void addDisplayPriceEntry(String sku, String displayPrice){
        this.displayPrices.put(sku, displayPrice);
    }
    
}
