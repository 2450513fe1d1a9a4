/*
 * Bean that Jackson fills from the menu JSON, skipping unknown fields. It is Serializable so it
 * can travel between screens as an intent extra, together with its nested modifier groups.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dish on the menu; its price is in whole cents.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CGMenuItem implements Serializable {
    private String name;
    /**
     * A wrapper type, so it is null when the JSON leaves the price out.
     */
    private Integer price;
    private String description;
    private String detailImageURL;
    /**
     * Starts empty so an item with no groups in the JSON yields an empty list; an explicit JSON
     * null replaces it through the setter.
     */
    private List<MenuModifierGroup> modifierGroups = new ArrayList<MenuModifierGroup>();

    /**
     * Returns the same value as getName.
     */
    public String showItemName() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrice() {
        return this.price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetailImageURL() {
        return this.detailImageURL;
    }

    public void setDetailImageURL(String detailImageURL) {
        this.detailImageURL = detailImageURL;
    }

    public List<MenuModifierGroup> getModifierGroups() {
        return this.modifierGroups;
    }

    public void setModifierGroups(List<MenuModifierGroup> modifierGroups) {
        this.modifierGroups = modifierGroups;
    }
}
