package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The reward discount that a menu has running, tied to the point of sale's discount.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RewardDiscount implements Serializable {
    /**
     * Null when the JSON has no posDiscount; check it before reaching the discount through it.
     */
    private POSDiscount posDiscount;

    public POSDiscount getPosDiscount() {
        return this.posDiscount;
    }

    public void setPosDiscount(POSDiscount posDiscount) {
        this.posDiscount = posDiscount;
    }
}
