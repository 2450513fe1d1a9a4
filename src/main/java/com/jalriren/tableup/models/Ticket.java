/*
 * A check with no logic of its own: it is built locally as a cart, then filled from the server's
 * answer. Jackson uses the no-argument constructor and the setters and skips unknown fields. All
 * amounts are whole cents held in boxed Integers.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A guest's check: the cart while it is built, and the server's ticket once it is placed or
 * joined. Money is in whole cents.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Ticket implements Serializable {
    private Integer ticketId;
    private Integer restaurantId;
    private Integer userId;
    /**
     * Copied from the user by the three-argument constructor and carried with the ticket.
     */
    private String password;
    private Integer menuId;
    private String posDiscountId;
    private String posTableResourceId;
    /**
     * Whole cents, so 1299 means 12.99. Being boxed, subTotal, tax and total stay null until
     * something sets them.
     */
    private Integer subTotal;
    private Integer tax;
    private Integer total;
    /**
     * Starts as an empty list rather than null, so items can be added to a new cart at once.
     * setTicketItems replaces the list outright, and a JSON null there sets it to null.
     */
    private List<TicketItem> ticketItems = new ArrayList<TicketItem>();

    public Ticket() { }

    /**
     * Builds a fresh cart. ticketId, menuId, the discount and table ids and the totals are left
     * null, and the item list is left empty.
     */
    public Ticket(Integer restaurantId, Integer userId, String password) {
        this.restaurantId = restaurantId;
        this.userId = userId;
        this.password = password;
    }

    public Integer getTicketId() {
        return this.ticketId;
    }

    public void setTicketId(Integer ticketId) {
        this.ticketId = ticketId;
    }

    public Integer getRestaurantId() {
        return this.restaurantId;
    }

    public void setRestaurantId(Integer restaurantId) {
        this.restaurantId = restaurantId;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getMenuId() {
        return this.menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public String getPosDiscountId() {
        return this.posDiscountId;
    }

    public void setPosDiscountId(String posDiscountId) {
        this.posDiscountId = posDiscountId;
    }

    public String getPosTableResourceId() {
        return this.posTableResourceId;
    }

    public void setPosTableResourceId(String posTableResourceId) {
        this.posTableResourceId = posTableResourceId;
    }

    public Integer getSubTotal() {
        return this.subTotal;
    }

    public void setSubTotal(Integer subTotal) {
        this.subTotal = subTotal;
    }

    public Integer getTax() {
        return this.tax;
    }

    public void setTax(Integer tax) {
        this.tax = tax;
    }

    public Integer getTotal() {
        return this.total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this ticket.
     */
    public List<TicketItem> getTicketItems() {
        return this.ticketItems;
    }

    public void setTicketItems(List<TicketItem> ticketItems) {
        this.ticketItems = ticketItems;
    }
}
