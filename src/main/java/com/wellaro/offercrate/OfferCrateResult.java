package com.wellaro.offercrate;

/**
 * isEligible and isClaimed are never both true. Both are false for NOT_SUBSCRIBED and
 * NOT_QUALIFIED.
 */
public final class OfferCrateResult {

    /// The campaign ID for which the result applies.
    final public String campaignId;

    /// Denotes whether the user is eligible for the campaign rewards.
    final public boolean isEligible;

    /// Denotes whether the user has already claimed the campaign rewards.
    final public boolean isClaimed;

    OfferCrateResult(String campaignId, boolean isEligible, boolean isClaimed) {
        this.campaignId = campaignId;
        this.isEligible = isEligible;
        this.isClaimed = isClaimed;
    }

}
