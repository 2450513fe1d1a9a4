/*
 * Describes one reward as a Jackson-bound holder with no logic, ignoring unknown JSON fields. Its
 * kind is a nested RewardType object rather than a plain string, so reading the kind takes
 * getRewardType().getName().
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * What an offer gives. A POS dollar discount is taken off a check; counter auto-redeem lets it
 * be redeemed without one.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Reward implements Serializable {
    private Integer rewardId;
    private String name;
    private String description;
    /**
     * Null when the JSON omits it, so check it before reading its name.
     */
    private RewardType rewardType;
    /**
     * Boxed Boolean that stays null when absent; unboxing it in a condition throws, while
     * Boolean.TRUE.equals treats null as false.
     */
    private Boolean isCounterAutoRedeem;

    public Integer getRewardId() {
        return this.rewardId;
    }

    public void setRewardId(Integer rewardId) {
        this.rewardId = rewardId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RewardType getRewardType() {
        return this.rewardType;
    }

    public void setRewardType(RewardType rewardType) {
        this.rewardType = rewardType;
    }

    public Boolean getIsCounterAutoRedeem() {
        return this.isCounterAutoRedeem;
    }

    public void setIsCounterAutoRedeem(Boolean isCounterAutoRedeem) {
        this.isCounterAutoRedeem = isCounterAutoRedeem;
    }
}
