/*
 * Carries a purchase result, either an error with purchase data and a signature or an error on its
 * own, for JSON serialization.
 */
package com.wellaro.deviceevents.callbacks;

public final class PurchaseCallbackArguments extends CallbackArguments{
    private final String error;
    private final String purchaseData;
    private final String signature;
    
    public PurchaseCallbackArguments(String error, String purchaseData, String signature){
        this.error = error;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    /**
     * The error-only form; Gson's default settings leave the null data and signature out of the
     * JSON.
     */
    public PurchaseCallbackArguments(String error) {
        this.error = error;
        this.purchaseData = null;
        this.signature = null;
    }
}
