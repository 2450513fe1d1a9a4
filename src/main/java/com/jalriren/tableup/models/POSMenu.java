/*
 * Jackson bean that ignores unknown fields; Serializable so PaymentMethodsActivity can receive it
 * as an intent extra.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant's takeout menu as its point of sale sets it up: how an order may be paid, whether
 * comments and a tip line are offered, and the ready-time buffers.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class POSMenu implements Serializable {
    private Integer posMenuId;
    private String modifierCommentId;
    /**
     * The Boolean flags here are wrappers, so each is null when the JSON omits it rather than
     * false.
     */
    private Boolean allowComment;
    private Boolean hideTipLine;
    /**
     * PaymentMethodsActivity lists saved cards only when this is true.
     */
    private Boolean allowCreditcards;
    /**
     * When true, PaymentMethodsActivity adds Cash as the last row, after any cards.
     */
    private Boolean allowCash;
    /**
     * Starts empty so a menu with no buffers in the JSON yields an empty list.
     */
    private List<POSMenuBuffer> posMenuBuffers = new ArrayList<POSMenuBuffer>();
    private RewardDiscount activeRewardDiscount;

    public Integer getPosMenuId() {
        return this.posMenuId;
    }

    public void setPosMenuId(Integer posMenuId) {
        this.posMenuId = posMenuId;
    }

    public String getModifierCommentId() {
        return this.modifierCommentId;
    }

    public void setModifierCommentId(String modifierCommentId) {
        this.modifierCommentId = modifierCommentId;
    }

    public Boolean getAllowComment() {
        return this.allowComment;
    }

    public void setAllowComment(Boolean allowComment) {
        this.allowComment = allowComment;
    }

    public Boolean getHideTipLine() {
        return this.hideTipLine;
    }

    public void setHideTipLine(Boolean hideTipLine) {
        this.hideTipLine = hideTipLine;
    }

    public Boolean getAllowCreditcards() {
        return this.allowCreditcards;
    }

    public void setAllowCreditcards(Boolean allowCreditcards) {
        this.allowCreditcards = allowCreditcards;
    }

    public Boolean getAllowCash() {
        return this.allowCash;
    }

    public void setAllowCash(Boolean allowCash) {
        this.allowCash = allowCash;
    }

    public List<POSMenuBuffer> getPosMenuBuffers() {
        return this.posMenuBuffers;
    }

    public void setPosMenuBuffers(List<POSMenuBuffer> posMenuBuffers) {
        this.posMenuBuffers = posMenuBuffers;
    }

    public RewardDiscount getActiveRewardDiscount() {
        return this.activeRewardDiscount;
    }

    public void setActiveRewardDiscount(RewardDiscount activeRewardDiscount) {
        this.activeRewardDiscount = activeRewardDiscount;
    }
}
