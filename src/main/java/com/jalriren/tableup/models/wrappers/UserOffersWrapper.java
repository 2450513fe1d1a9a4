/*
 * Reads the user's offers from "userOffers" into an ArrayList. Since ArrayList and UserOffer are
 * both Serializable, the list can go whole into an Intent extra.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.UserOffer;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserOffersWrapper {
    private ArrayList<UserOffer> userOffers;

    public ArrayList<UserOffer> getUserOffers() {
        return this.userOffers;
    }

    public void setUserOffers(ArrayList<UserOffer> userOffers) {
        this.userOffers = userOffers;
    }
}
