/*
 * Collects the result of writing one stock scan so it can be sent to the server. Setters fill the
 * scan id, the three flags and the count, and the caller adds line ids to the list returned by
 * getStockscanlineids. Long fields left unset are dropped from the JSON.
 */
package net.norvilia.model.rest.stockscan;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the server how a stock scan was written to the POS. The line id list starts empty and
 * the caller adds to it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "stockscanid",
        "isprocessed",
        "isscanned",
        "iscompleted",
        "scancount",
        "stockscanlineids"
})
public class StockScanProductResponse {

    @JsonProperty("stockscanid")
    private Long stockscanid;
    // The flags are Long rather than boolean. JobsTest expects iscompleted to arrive as 0 after a
    // scan is written.
    @JsonProperty("isprocessed")
    private Long isprocessed;
    @JsonProperty("isscanned")
    private Long isscanned;
    @JsonProperty("iscompleted")
    private Long iscompleted;
    @JsonProperty("scancount")
    private Long scancount;
    // Starts as an empty list and has no setter, so adding to the returned list changes what is
    // sent. It is sent even when empty, as []. JobsTest expects [5011,5013], in the order the ids
    // were added.
    @JsonProperty("stockscanlineids")
    private List<Long> stockscanlineids = new ArrayList<>();

    public void setStockscanid(Long stockscanid) {
        this.stockscanid = stockscanid;
    }

    public void setIsprocessed(Long isprocessed) {
        this.isprocessed = isprocessed;
    }

    public void setIsscanned(Long isscanned) {
        this.isscanned = isscanned;
    }

    public void setIscompleted(Long iscompleted) {
        this.iscompleted = iscompleted;
    }

    public void setScancount(Long scancount) {
        this.scancount = scancount;
    }

    public List<Long> getStockscanlineids() {
        return stockscanlineids;
    }
}
