/*
 * Carries a restaurant's identity, address and payment setup as a plain Jackson-bound holder with
 * no logic. JSON fields not declared here are ignored. Being Serializable, it can be put whole
 * into an Intent extra.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Restaurant implements Serializable {
    /**
     * Boxed, so it stays null when the JSON omits it. The test sign-in passes this id to the
     * Ticket constructor as the cart's restaurantId.
     */
    private Integer restaurantId;
    private String name;
    private String address1;
    private String cityName;
    /**
     * Kept as the server sends it; nothing here checks or normalizes it.
     */
    private String state;
    /**
     * The merchant that takes this restaurant's card payments; "SPREEDLYMERCHANT" sends them to
     * the merchant payment call.
     */
    private String creditCardPaymentType;

    public Integer getRestaurantId() {
        return this.restaurantId;
    }

    public void setRestaurantId(Integer restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return this.address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreditCardPaymentType() {
        return this.creditCardPaymentType;
    }

    public void setCreditCardPaymentType(String creditCardPaymentType) {
        this.creditCardPaymentType = creditCardPaymentType;
    }
}
