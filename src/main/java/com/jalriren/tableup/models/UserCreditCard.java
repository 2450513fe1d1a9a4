package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A card that the user saved with the payment gateway; the app only holds its token and what
 * names it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserCreditCard implements Serializable {
    private String token;
    private String cardType;
    /**
     * Kept as a string, so leading zeros such as 0042 stay.
     */
    private String lastFour;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardType() {
        return this.cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return this.lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    /**
     * The name shown for the card, since list adapters show toString.
     */
    @Override
    public String toString() {
        // A missing field prints as null, e.g. "null ending in 4242" when cardType is absent.
        return this.cardType + " ending in " + this.lastFour;
    }
}
