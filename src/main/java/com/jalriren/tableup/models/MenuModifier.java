package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One choice of a modifier group. In a pizza-toppings group, the pizza type says where a topping
 * goes, and two modifiers flagged as the left-side and right-side markers are sent before the
 * toppings of each half.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MenuModifier implements Serializable {

    /**
     * Must stay in the order of PizzaToppingsActivity.PLACEMENTS, which maps to these by ordinal.
     */
    public enum PizzaType {
        PizzaWhole,
        PizzaLeft,
        PizzaRight
    }

    private String name;
    /**
     * Null means the topping is not placed. Only placed toppings are returned from the toppings
     * screen.
     */
    private PizzaType pizzaType;
    /**
     * Markers are not listed as toppings.
     */
    private boolean isPizzaLeftSide;
    private boolean isPizzaRightSide;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PizzaType getPizzaType() {
        return this.pizzaType;
    }

    public void setPizzaType(PizzaType pizzaType) {
        this.pizzaType = pizzaType;
    }

    /**
     * Jackson strips the "is" from this getter and its setter's "set". That binds both to the JSON
     * key "isPizzaLeftSide", so renaming either changes the key.
     */
    public boolean isIsPizzaLeftSide() {
        return this.isPizzaLeftSide;
    }

    public void setIsPizzaLeftSide(boolean isPizzaLeftSide) {
        this.isPizzaLeftSide = isPizzaLeftSide;
    }

    public boolean isIsPizzaRightSide() {
        return this.isPizzaRightSide;
    }

    public void setIsPizzaRightSide(boolean isPizzaRightSide) {
        this.isPizzaRightSide = isPizzaRightSide;
    }

    /**
     * The name, since list adapters show toString.
     */
    @Override
    public String toString() {
        // A null name shows as blank in list rows.
        return this.name;
    }
}
