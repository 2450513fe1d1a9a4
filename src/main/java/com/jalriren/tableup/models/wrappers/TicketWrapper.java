/*
 * Reads a server answer that carries a ticket in "ticket" and a "cashTicket" value kept as plain
 * text. Either stays null when absent, and unknown fields are ignored.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.Ticket;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TicketWrapper {
    private Ticket ticket;
    private String cashTicket;

    public Ticket getTicket() {
        return this.ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public String getCashTicket() {
        return this.cashTicket;
    }

    public void setCashTicket(String cashTicket) {
        this.cashTicket = cashTicket;
    }
}
