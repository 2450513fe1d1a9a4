package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of modifiers of a menu item; maximum 1 means a single choice, null or above 1 several.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MenuModifierGroup implements Serializable {
    private Integer menuModifierGroupId;
    private String name;
    private boolean required;
    private boolean isPizzaToppings;
    /**
     * Null counts as several choices, as does any value above 1.
     */
    private Integer maximum;
    /**
     * Starts empty. The dialogs index into this list, so its order must match getModifierStrings.
     */
    private List<MenuModifier> modifiers = new ArrayList<MenuModifier>();

    public Integer getMenuModifierGroupId() {
        return this.menuModifierGroupId;
    }

    public void setMenuModifierGroupId(Integer menuModifierGroupId) {
        this.menuModifierGroupId = menuModifierGroupId;
    }

    public String showItemName() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Jackson binds this and its setter to the JSON key "isPizzaToppings".
     */
    public boolean isIsPizzaToppings() {
        return this.isPizzaToppings;
    }

    public void setIsPizzaToppings(boolean isPizzaToppings) {
        this.isPizzaToppings = isPizzaToppings;
    }

    public Integer getMaximum() {
        return this.maximum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

    public List<MenuModifier> getModifiers() {
        return this.modifiers;
    }

    public void setModifiers(List<MenuModifier> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * The modifiers' names in the order and number of getModifiers, since the choice dialogs
     * show these and look the picked index up in getModifiers.
     */
    @JsonIgnore
    public List<String> getModifierStrings() {
        // A fresh list on each call, so changes to it do not touch modifiers.
        List<String> modifierStrings = new ArrayList<String>();
        for (MenuModifier modifier : this.modifiers) {
            modifierStrings.add(modifier.toString());
        }
        return modifierStrings;
    }

    /**
     * The name, since list adapters show toString.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
