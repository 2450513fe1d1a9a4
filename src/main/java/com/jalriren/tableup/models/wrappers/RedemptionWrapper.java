/*
 * Unwraps a JSON object whose field "redemption" holds a RewardRedemption. Other fields are
 * ignored, and a missing one leaves the getter returning null.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.RewardRedemption;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RedemptionWrapper {
    private RewardRedemption redemption;

    public RewardRedemption getRedemption() {
        return this.redemption;
    }

    public void setRedemption(RewardRedemption redemption) {
        this.redemption = redemption;
    }
}
