/*
 * A read-only view of one intrastore delivery from the server, with unmapped keys ignored.
 * JobsTest expects delivery 701 to be written under OrderNo IHSS-701 and its id to be sent back as
 * deliveryid in a StoreDeliveryLineResponse.
 */
package net.norvilia.model.rest.storedelivery;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * One intrastore delivery to the store with its lines.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "storeid",
        "details"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreIntrastoreDelivery {

    @JsonProperty("id")
    private Long id;
    @JsonProperty("storeid")
    private String storeid;
    // Null when the server leaves the key out.
    @JsonProperty("details")
    private List<StoreIntrastoreDeliveryDetail> details;

    public Long getId() {
        return id;
    }

    public String getStoreid() {
        return storeid;
    }

    public List<StoreIntrastoreDeliveryDetail> getDetails() {
        return details;
    }
}
