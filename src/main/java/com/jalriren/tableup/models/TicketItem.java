/*
 * One ordered item: the menu item, how many, a free-text note, the modifier lines, and three maps
 * of picked modifiers per group, split into required, optional and pizza groups. It has no logic.
 * The maps and the modifier list are separate fields, so changing one never updates the other.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One menu item on a ticket, with its quantity, its modifiers in the order they were added, and
 * the choices by group that they came from.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TicketItem implements Serializable {
    private CGMenuItem menuItem;
    /**
     * Boxed, so it stays null when neither the constructor nor the JSON sets it.
     */
    private Integer quantity;
    private String comment;
    /**
     * Starts empty rather than null, so modifiers can be appended straight away. The getter hands
     * out this same list.
     */
    private List<TicketItemModifier> modifiers = new ArrayList<TicketItemModifier>();
    /**
     * Unlike modifiers, these maps start null, so a caller must create one before putting into it.
     * Keys are group names, and each value lists the modifiers picked in that group.
     */
    private Map<String, List<MenuModifier>> selectedRequiredModifiersByGroupName;
    private Map<String, List<MenuModifier>> selectedOptionalModifiersByGroupName;
    private Map<String, List<MenuModifier>> selectedPizzaModifiersByGroupName;

    public TicketItem() { }

    /**
     * Leaves the modifier list empty and all three maps null.
     */
    public TicketItem(CGMenuItem menuItem, Integer quantity, String comment) {
        this.menuItem = menuItem;
        this.quantity = quantity;
        this.comment = comment;
    }

    public CGMenuItem getMenuItem() {
        return this.menuItem;
    }

    public void setMenuItem(CGMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<TicketItemModifier> getModifiers() {
        return this.modifiers;
    }

    /**
     * Replaces the list, so the caller's list becomes the one that later appends go into.
     */
    public void setModifiers(List<TicketItemModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public Map<String, List<MenuModifier>> getSelectedRequiredModifiersByGroupName() {
        return this.selectedRequiredModifiersByGroupName;
    }

    public void setSelectedRequiredModifiersByGroupName(Map<String, List<MenuModifier>> selectedRequiredModifiersByGroupName) {
        this.selectedRequiredModifiersByGroupName = selectedRequiredModifiersByGroupName;
    }

    public Map<String, List<MenuModifier>> getSelectedOptionalModifiersByGroupName() {
        return this.selectedOptionalModifiersByGroupName;
    }

    public void setSelectedOptionalModifiersByGroupName(Map<String, List<MenuModifier>> selectedOptionalModifiersByGroupName) {
        this.selectedOptionalModifiersByGroupName = selectedOptionalModifiersByGroupName;
    }

    public Map<String, List<MenuModifier>> getSelectedPizzaModifiersByGroupName() {
        return this.selectedPizzaModifiersByGroupName;
    }

    public void setSelectedPizzaModifiersByGroupName(Map<String, List<MenuModifier>> selectedPizzaModifiersByGroupName) {
        this.selectedPizzaModifiersByGroupName = selectedPizzaModifiersByGroupName;
    }
}
