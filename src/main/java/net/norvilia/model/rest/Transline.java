package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One line of a Transaction. productid is the catalogue's ref of the product, or "Unknown-" and
 * the barcode.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "productid",
        "qty",
        "price"
})
public class Transline {

    @JsonProperty("productid")
    private String productid;
    @JsonProperty("qty")
    private double qty;
    @JsonProperty("price")
    private double price;

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
