package com.jalriren.tableup.models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A guest's account. The signed-in user is kept for the life of the process: a sign-in sets it
 * through setCurrentUser, and every screen reads the same object, so its cart and cards are
 * shared between them.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class User {
    /**
     * Static: it lasts as long as the process, and this class saves it nowhere else.
     */
    private static User currentUser;

    private Integer userId;
    private String username;
    private String password;
    private Ticket currentTicket;
    private List<UserCreditCard> userCreditCards;

    /**
     * Null until setCurrentUser has run in this process, and again after it is given null.
     */
    public static User getCurrentUser(Context context) {
        return currentUser;
    }

    /**
     * Replaces the shared reference; code that kept the old User still holds that object.
     */
    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Ticket getCurrentTicket() {
        return this.currentTicket;
    }

    public void setCurrentTicket(Ticket currentTicket) {
        this.currentTicket = currentTicket;
    }

    public List<UserCreditCard> getUserCreditCards() {
        return this.userCreditCards;
    }

    public void setUserCreditCards(List<UserCreditCard> userCreditCards) {
        this.userCreditCards = userCreditCards;
    }
}
