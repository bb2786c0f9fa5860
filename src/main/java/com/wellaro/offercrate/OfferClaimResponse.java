/*
 * Maps the server's eligibility to result flags; only ELIGIBLE and ALREADY_CLAIMED set a flag.
 */
package com.wellaro.offercrate;

class OfferClaimResponse {

    String campaignId;

    String userId;

    Eligibility eligibility;

    enum Eligibility {
        ELIGIBLE,
        ALREADY_CLAIMED,
        NOT_SUBSCRIBED,
        NOT_QUALIFIED,
    }

    OfferCrateResult toOfferCrateResult() {
        return new OfferCrateResult(campaignId, eligibility == Eligibility.ELIGIBLE,
                eligibility == Eligibility.ALREADY_CLAIMED);
    }

}
