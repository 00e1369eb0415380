/*
 * A request body holding a store id and a current head value, both strings, serialized in that key
 * order with nulls omitted.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "storeId",
        "currentHead"
})
public class SendHeadRequest {

    // The key is camelCase storeId, unlike the lowercase storeid used by the close-cash classes.
    @JsonProperty("storeId")
    String storeId;

    @JsonProperty("currentHead")
    String currentHead;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCurrentHead() {
        return currentHead;
    }

    public void setCurrentHead(String currentHead) {
        this.currentHead = currentHead;
    }

    @Override
    public String toString() {
        return "SendHeadRequest{" +
                "storeId=" + storeId +
                ", currentHead=" + currentHead +
                '}';
    }
}
