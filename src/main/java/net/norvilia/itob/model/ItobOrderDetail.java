package net.norvilia.itob.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One line of an ITOB order. The server sends the quantity and the prices as text; price is the
 * price charged and old_price the shelf price, both with tax.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "sku",
        "product_name",
        "qty",
        "price",
        "old_price"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItobOrderDetail {

    @JsonProperty("sku")
    private String sku;
    @JsonProperty("product_name")
    private String productName;
    @JsonProperty("qty")
    private String qty;
    @JsonProperty("price")
    private String price;
    @JsonProperty("old_price")
    private String oldPrice;

    public String getSku() {
        return sku;
    }

    public String getProductName() {
        return productName;
    }

    public String getQty() {
        return qty;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }
}
