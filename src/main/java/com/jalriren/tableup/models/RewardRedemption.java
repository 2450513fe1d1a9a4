/*
 * Plain Jackson-bound holder with no logic that links a reward, an offer and a user to one moment.
 * Unlike Reward and Ticket it does not implement Serializable.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * The server's record that a user redeemed the reward of an offer.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RewardRedemption {
    private Integer rewardId;
    /**
     * Boxed ids, each null when the JSON leaves it out.
     */
    private Integer offerId;
    private Integer userId;
    /**
     * Null when the JSON carries no date.
     */
    private Date redemptionDate;

    public Integer getRewardId() {
        return this.rewardId;
    }

    public void setRewardId(Integer rewardId) {
        this.rewardId = rewardId;
    }

    public Integer getOfferId() {
        return this.offerId;
    }

    public void setOfferId(Integer offerId) {
        this.offerId = offerId;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getRedemptionDate() {
        return this.redemptionDate;
    }

    public void setRedemptionDate(Date redemptionDate) {
        this.redemptionDate = redemptionDate;
    }
}
