/*
 * Holds a close-of-cash record read back as JSON, with every money figure and the customer count
 * kept as text rather than numbers. Two fields are Long: isProcessedByPortal and tempid. Its keys
 * are spelled differently from CloseCash: customercount is all lower case and the EFTPOS figure
 * sits under eftpos_amount. A CloseCash body therefore does not map key for key onto this class.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Null fields are left out when writing. Every field is an object type, so any unset value is
 * omitted rather than written as 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "amount",
        "customercount",
        "storeid",
        "date",
        "isProcessedByPortal",
        "wsamount",
        "osamount",
        "ssamount",
        "eftpos_amount",
        "tempid"
})
public class CloseCashResponse {

    // Amounts stay as strings, so callers must parse them themselves and JSON binding does no
    // numeric conversion.
    @JsonProperty("amount")
    private String amount;
    @JsonProperty("customercount")
    private String customercount;
    @JsonProperty("storeid")
    private String storeid;
    @JsonProperty("date")
    private String date;
    // Stored as a nullable Long rather than a boolean, so it can be absent, and any numeric value
    // is accepted as given.
    @JsonProperty("isProcessedByPortal")
    private Long isProcessedByPortal;
    @JsonProperty("wsamount")
    private String wsamount;
    @JsonProperty("osamount")
    private String osamount;
    @JsonProperty("ssamount")
    private String ssamount;
    // The Java name eftposAmount is bound to the snake_case key eftpos_amount on both the field
    // and the accessors.
    @JsonProperty("eftpos_amount")
    private String eftposAmount;
    // A nullable Long; like the other fields, it is omitted from output when not set.
    @JsonProperty("tempid")
    private Long tempid;


    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @JsonProperty("customercount")
    public String getCustomercount() {
        return customercount;
    }

    @JsonProperty("customercount")
    public void setCustomercount(String customercount) {
        this.customercount = customercount;
    }

    @JsonProperty("storeid")
    public String getStoreid() {
        return storeid;
    }

    @JsonProperty("storeid")
    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("isProcessedByPortal")
    public Long getIsProcessedByPortal() {
        return isProcessedByPortal;
    }

    @JsonProperty("isProcessedByPortal")
    public void setIsProcessedByPortal(Long isProcessedByPortal) {
        this.isProcessedByPortal = isProcessedByPortal;
    }

    @JsonProperty("wsamount")
    public String getWsamount() {
        return wsamount;
    }

    @JsonProperty("wsamount")
    public void setWsamount(String wsamount) {
        this.wsamount = wsamount;
    }

    @JsonProperty("osamount")
    public String getOsamount() {
        return osamount;
    }

    @JsonProperty("osamount")
    public void setOsamount(String osamount) {
        this.osamount = osamount;
    }

    @JsonProperty("ssamount")
    public String getSsamount() {
        return ssamount;
    }

    @JsonProperty("ssamount")
    public void setSsamount(String ssamount) {
        this.ssamount = ssamount;
    }

    @JsonProperty("eftpos_amount")
    public String getEftposAmount() {
        return eftposAmount;
    }

    @JsonProperty("eftpos_amount")
    public void setEftposAmount(String eftposAmount) {
        this.eftposAmount = eftposAmount;
    }

    @JsonProperty("tempid")
    public Long getTempid() {
        return tempid;
    }

    @JsonProperty("tempid")
    public void setTempid(Long tempid) {
        this.tempid = tempid;
    }

    // Uses the commons-lang ToStringBuilder default style, which gives the class name, an identity
    // hash and each field as name=value in brackets, with nulls shown as <null>.
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("amount", amount)
                .append("customercount", customercount)
                .append("storeid", storeid)
                .append("date", date)
                .append("isProcessedByPortal", isProcessedByPortal)
                .append("wsamount", wsamount)
                .append("osamount", osamount)
                .append("ssamount", ssamount)
                .append("eftposAmount", eftposAmount)
                .append("tempid", tempid)
                .toString();
    }
}
