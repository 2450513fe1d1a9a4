/*
 * Outermost layer of a redemption answer. It reads the field "rewardRedemptionWrapper", which in
 * turn holds an error message or a RedemptionWrapper. Unknown fields are skipped.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RewardRedemptionWrapperWrapper {
    private RewardRedemptionWrapper rewardRedemptionWrapper;

    public RewardRedemptionWrapper getRewardRedemptionWrapper() {
        return this.rewardRedemptionWrapper;
    }

    public void setRewardRedemptionWrapper(RewardRedemptionWrapper rewardRedemptionWrapper) {
        this.rewardRedemptionWrapper = rewardRedemptionWrapper;
    }
}
