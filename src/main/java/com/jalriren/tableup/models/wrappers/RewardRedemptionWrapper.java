package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.Error;

/**
 * The answer to a redemption: the redemption, or the message that tells why it was refused.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RewardRedemptionWrapper {
    /**
     * When the redemption was refused this holds the reason; when it went through, read
     * rewardRedemption, which nests the record one level deeper.
     */
    private Error errorMessage;
    private RedemptionWrapper rewardRedemption;

    public Error getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(Error errorMessage) {
        this.errorMessage = errorMessage;
    }

    public RedemptionWrapper getRewardRedemption() {
        return this.rewardRedemption;
    }

    public void setRewardRedemption(RedemptionWrapper rewardRedemption) {
        this.rewardRedemption = rewardRedemption;
    }
}
