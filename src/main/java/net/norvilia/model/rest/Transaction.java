/*
 * Builds one POS sale for the addTransaction call. Setters fill the header fields and the lines,
 * and Jackson writes the keys in the listed order, dropping the null ones. Only transid, ticketid
 * and translines can be read back, and toString gives a short line for logs.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.LocalDateTime;
import java.util.List;

/**
 * One POS sale as sent to addTransaction. ticketid is the sale's BRecNo; transid is the same
 * number, with the ITOB or IHSS order number appended for online and intrastore sales.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "transid",
        "ticketid",
        "transtypeid",
        "timestamp",
        "total",
        "translines"
})
public class Transaction {

    // For sale 3 with order ITOB-100000031, JobsTest expects transid "3-ITOB-100000031-". A plain
    // sale 2 gets just "2".
    @JsonProperty("transid")
    private String transid;
    @JsonProperty("ticketid")
    private String ticketid;
    @JsonProperty("transtypeid")
    private String transTypeId;
    // The pattern keeps seconds and drops any fraction of a second, so two sales made within the
    // same second carry the same timestamp.
    @JsonProperty("timestamp")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime timestamp;
    // A primitive double, so NON_NULL never drops it: an unset total goes out as 0.
    @JsonProperty("total")
    private double total;
    @JsonProperty("translines")
    private List<Transline> translines;

    public String getTransid() {
        return transid;
    }

    public void setTransid(String transid) {
        this.transid = transid;
    }

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public void setTransTypeId(String transTypeId) {
        this.transTypeId = transTypeId;
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public List<Transline> getTranslines() {
        return translines;
    }

    public void setTranslines(List<Transline> translines) {
        this.translines = translines;
    }

    @Override
    public String toString() {
        // Prints the number of lines, not the lines themselves, and prints 0 when translines is
        // null instead of throwing.
        return "Transaction{" +
                "transid=" + transid +
                ", transtypeid=" + transTypeId +
                ", total=" + total +
                ", translines=" + (translines == null ? 0 : translines.size()) +
                '}';
    }
}
