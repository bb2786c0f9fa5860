/*
 * Receives a claim's outcome: a result, or an error message.
 */
package com.wellaro.offercrate;

public interface IOfferCrateResultHandler {

    void onOfferCrateResult(OfferCrateResult result);

    void onOfferCrateError(String errorMessage);

}
