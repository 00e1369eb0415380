/*
 * A read-only view of one scanned line as the server sends it, with unmapped keys ignored.
 * StockScanProduct holds a list of these.
 */
package net.norvilia.model.rest.stockscan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * One scanned line of a stock scan: the product's barcode and the quantity counted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "stockscanlineid",
        "productid",
        "qty"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    // A Long, so a line sent without an id reads as null. JobsTest expects the ids of the written
    // lines, 5011 and 5013, to come back in StockScanProductResponse.
    @JsonProperty("stockscanlineid")
    private Long stockscanlineid;
    @JsonProperty("productid")
    private String productid;
    // A primitive, so a missing qty reads as 0.
    @JsonProperty("qty")
    private double qty;

    public Long getStockscanlineid() {
        return stockscanlineid;
    }

    public String getProductid() {
        return productid;
    }

    public double getQty() {
        return qty;
    }
}
