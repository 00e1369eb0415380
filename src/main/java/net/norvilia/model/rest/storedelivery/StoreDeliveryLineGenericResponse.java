/*
 * Reads the server's success flag and ignores other keys. As a primitive boolean, a missing
 * success reads as false.
 */
package net.norvilia.model.rest.storedelivery;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to a delivery confirmation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreDeliveryLineGenericResponse {

    @JsonProperty("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
