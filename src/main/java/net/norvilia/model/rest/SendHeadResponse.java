package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to sendHead. A missing "success" reads as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendHeadResponse {

    @JsonProperty("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
