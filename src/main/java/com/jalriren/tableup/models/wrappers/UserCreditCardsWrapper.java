/*
 * Reads the user's saved cards from the "userCreditCards" field. A missing field leaves the list
 * null rather than empty, and unknown fields are skipped.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.UserCreditCard;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserCreditCardsWrapper {
    private List<UserCreditCard> userCreditCards;

    public List<UserCreditCard> getUserCreditCards() {
        return this.userCreditCards;
    }

    public void setUserCreditCards(List<UserCreditCard> userCreditCards) {
        this.userCreditCards = userCreditCards;
    }
}
