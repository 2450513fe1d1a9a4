/*
 * Plain data holder that Jackson fills through its setters, skipping JSON fields not declared
 * here; it has no logic and checks neither range nor null.
 */
package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The minutes a takeout order takes in the quarter hour that starts at startHour:startMinute on
 * dayOfWeek (Calendar's numbering).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class POSMenuBuffer implements Serializable {
    /**
     * Calendar numbering starts at 1 for Sunday and ends at 7 for Saturday, so this is not
     * zero-based.
     */
    private Integer dayOfWeek;
    private Integer startHour;
    private Integer startMinute;
    /**
     * In minutes. Every field is boxed, so a field missing from the JSON stays null, and unboxing
     * it throws.
     */
    private Integer bufferTime;

    public Integer getDayOfWeek() {
        return this.dayOfWeek;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public Integer getStartHour() {
        return this.startHour;
    }

    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public Integer getStartMinute() {
        return this.startMinute;
    }

    public void setStartMinute(Integer startMinute) {
        this.startMinute = startMinute;
    }

    public Integer getBufferTime() {
        return this.bufferTime;
    }

    public void setBufferTime(Integer bufferTime) {
        this.bufferTime = bufferTime;
    }
}
