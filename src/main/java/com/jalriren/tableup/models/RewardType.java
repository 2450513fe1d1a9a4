package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The kind of a reward by name, such as "POSDOLLARDISCOUNT".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RewardType implements Serializable {
    /**
     * Matched as an exact string such as "POSDOLLARDISCOUNT"; null when the JSON gives no name.
     */
    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
