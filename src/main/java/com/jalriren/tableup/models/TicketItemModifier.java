/*
 * One modifier line of a ticket item. It is filled either by the three-argument constructor for a
 * picked modifier or by the two-argument one for a typed note. Jackson uses the no-argument
 * constructor and setters instead.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A modifier on a ticket item: a chosen menu modifier, or a free-text comment sent under the
 * menu's comment modifier id.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TicketItemModifier implements Serializable {
    private MenuModifier menuModifier;
    private Integer quantity;
    private String comment;
    private String modifierCommentId;

    public TicketItemModifier() { }

    /**
     * Leaves modifierCommentId null.
     */
    public TicketItemModifier(MenuModifier menuModifier, Integer quantity, String comment) {
        this.menuModifier = menuModifier;
        this.quantity = quantity;
        this.comment = comment;
    }

    /**
     * A line built here has a null menuModifier and quantity, so code reading either kind of line
     * must check menuModifier before using it.
     */
    public TicketItemModifier(String comment, String modifierCommentId) {
        this.comment = comment;
        this.modifierCommentId = modifierCommentId;
    }

    public MenuModifier getMenuModifier() {
        return this.menuModifier;
    }

    public void setMenuModifier(MenuModifier menuModifier) {
        this.menuModifier = menuModifier;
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

    public String getModifierCommentId() {
        return this.modifierCommentId;
    }

    public void setModifierCommentId(String modifierCommentId) {
        this.modifierCommentId = modifierCommentId;
    }
}
