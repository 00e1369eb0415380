package net.norvilia.model.rest.storedelivery;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One line of an intrastore delivery. productid is the catalogue's product id, and price is the
 * unit price with tax.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "productid",
        "units",
        "price"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreIntrastoreDeliveryDetail {

    @JsonProperty("productid")
    private String productid;
    @JsonProperty("units")
    private double units;
    @JsonProperty("price")
    private double price;

    public String getProductid() {
        return productid;
    }

    public double getUnits() {
        return units;
    }

    public double getPrice() {
        return price;
    }
}
