package com.jalriren.tableup.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message from the server that tells why it refused a request.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Error {
    /**
     * The server's explanation, null when it sends none.
     */
    private String message;

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
