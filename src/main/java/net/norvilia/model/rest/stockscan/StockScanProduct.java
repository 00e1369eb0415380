/*
 * A read-only view of one stock scan from the server, with unmapped keys ignored. Its products are
 * the stockscan Product lines, not the catalogue Product of the rest package.
 */
package net.norvilia.model.rest.stockscan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * One stock scan of the store with its scanned lines.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "stockscanid",
        "productcount",
        "products"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class StockScanProduct {

    @JsonProperty("stockscanid")
    private Long stockscanid;
    // Sent by the server alongside the list. Nothing in this class checks it against the size of
    // products.
    @JsonProperty("productcount")
    private Long productCount;
    // Null when the server leaves the key out, so callers cannot count on getting a list.
    @JsonProperty("products")
    private List<Product> products;

    public Long getStockscanid() {
        return stockscanid;
    }

    public Long getProductCount() {
        return productCount;
    }

    public List<Product> getProducts() {
        return products;
    }
}
