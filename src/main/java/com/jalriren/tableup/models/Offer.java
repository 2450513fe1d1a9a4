/*
 * Jackson bean for an offer and its reward; Serializable so offer lists can be passed as intent
 * extras.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A restaurant group's offer of one reward.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Offer implements Serializable {
    private Integer offerId;
    /**
     * UserOfferListAdapter reads this reward's name for each row.
     */
    private Reward reward;

    public Integer getOfferId() {
        return this.offerId;
    }

    public void setOfferId(Integer offerId) {
        this.offerId = offerId;
    }

    public Reward getReward() {
        return this.reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
