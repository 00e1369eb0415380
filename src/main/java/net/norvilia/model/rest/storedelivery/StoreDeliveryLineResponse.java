/*
 * Builds the confirmation body from the delivery id and the store id, leaving out either one when
 * it is null. toString prints both for logs. JobsTest expects deliveryid 701 after delivery 701 is
 * written as sale IHSS-701.
 */
package net.norvilia.model.rest.storedelivery;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Confirms to the server that a delivery was written to the POS.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "deliveryid",
        "storeid"
})
public class StoreDeliveryLineResponse {

    @JsonProperty("deliveryid")
    private Long deliveryid;
    @JsonProperty("storeid")
    private String storeid;

    public void setDeliveryid(Long deliveryid) {
        this.deliveryid = deliveryid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    @Override
    public String toString() {
        return "StoreDeliveryLineResponse{" +
                "deliveryid=" + deliveryid +
                ", storeid=" + storeid +
                '}';
    }
}
