package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's plain answer to a call that changes its state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericSuccessResponse {

    @JsonProperty("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
