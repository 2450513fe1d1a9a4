package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A discount as the point of sale knows it, by its resource id.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class POSDiscount implements Serializable {
    /**
     * The discount's id at the point of sale, kept as text.
     */
    private String resourceId;

    public String getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
