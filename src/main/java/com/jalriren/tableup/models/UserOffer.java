package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * An offer as given to one user, with the date it runs out, if any.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserOffer implements Serializable {
    private Offer offer;
    /**
     * Null when the offer does not run out, so compare it with the current time only after a null
     * check.
     */
    private Date expirationDate;

    public Offer getOffer() {
        return this.offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
