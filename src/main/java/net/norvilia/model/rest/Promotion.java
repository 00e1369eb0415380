/*
 * Binds one promotion record from JSON: identifiers, a name, a start and end date read and written
 * as yyyy-MM-dd, a subcategory, amount and ctnamount values, and remote and markedexpired values.
 * Any JSON key that matches no field is kept in additionalProperties through the any-setter and
 * written back flat by the any-getter, so unknown keys survive a read-and-write cycle. Two helpers
 * turn the dates into LocalDateTime bounds for a whole-day window. equals and hashCode use the
 * same eleven fields and leave barcode and stickQty out of both.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * NON_NULL drops null object fields, but amount and ctnamount are primitives and always appear, as
 * 0.0 when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
"promoid",
"promoname",
"startdate",
"enddate",
"subcat",
"amount",
"ctnamount",
"remote",
"markedexpired",
"stickqty",
"barcode",
"promotypeid"
})
public class Promotion implements Serializable
{

    @JsonProperty("barcode")
    private String barcode;
    @JsonProperty("promoid")
    private String promoid;
    // The Java name stickQty is bound to the lower-case key stickqty, and the value is text, not a
    // number.
    @JsonProperty("stickqty")
    private String stickQty;
    @JsonProperty("promoname")
    private String promoname;
    // The pattern fixes both parsing and writing to year-month-day text, so input in any other
    // layout fails to bind.
    @JsonProperty("startdate")
    @JsonFormat(pattern="yyyy-MM-dd")
    private LocalDate startdate;
    @JsonProperty("enddate")
    @JsonFormat(pattern="yyyy-MM-dd")
    private LocalDate enddate;
    @JsonProperty("subcat")
    private String subcat;
    @JsonProperty("amount")
    private double amount;
    @JsonProperty("ctnamount")
    private double ctnamount;
    @JsonProperty("remote")
    private String remote;

    // promotypeid and markedexpired are nullable Integer values, so they drop out of output when
    // null.
    @JsonProperty("promotypeid")
    private Integer promotypeid;

    @JsonProperty("markedexpired")
    private Integer markedexpired;

    // Catches every JSON key that has no matching property. @JsonIgnore keeps the map itself from
    // appearing as a nested object named additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    private final static long serialVersionUID = 2072087801565106935L;


    public Promotion() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getStickQty() {
        return stickQty;
    }

    public void setStickQty(String stickQty) {
        this.stickQty = stickQty;
    }

    // The only constructor that sets barcode and promotypeid; the two shorter ones leave both
    // null.
    public Promotion(String barcode, String promoid, String stickQty, String promoname, LocalDate startdate, LocalDate enddate, String subcat, double amount, double ctnamount, String remote, Integer promotypeid, Integer markedexpired) {
        this.barcode = barcode;
        this.promoid = promoid;
        this.stickQty = stickQty;
        this.promoname = promoname;
        this.startdate = startdate;
        this.enddate = enddate;
        this.subcat = subcat;
        this.amount = amount;
        this.ctnamount = ctnamount;
        this.remote = remote;
        this.promotypeid = promotypeid;
        this.markedexpired = markedexpired;
    }

    public Integer getPromotypeid() {
        return promotypeid;
    }

    public void setPromotypeid(Integer promotypeid) {
        this.promotypeid = promotypeid;
    }

    // Leaves barcode and promotypeid null.
    public Promotion(String promoid, String stickQty, String promoname, LocalDate startdate, LocalDate enddate, String subcat, double amount, double ctnamount, String remote, Integer markedexpired) {
        this.promoid = promoid;
        this.stickQty = stickQty;
        this.promoname = promoname;
        this.startdate = startdate;
        this.enddate = enddate;
        this.subcat = subcat;
        this.amount = amount;
        this.ctnamount = ctnamount;
        this.remote = remote;
        this.markedexpired = markedexpired;
    }

    // Leaves barcode, stickQty and promotypeid null.
    public Promotion(String promoid, String promoname, LocalDate startdate, LocalDate enddate, String subcat, double amount, double ctnamount, String remote, Integer markedexpired) {
        this.promoid = promoid;
        this.promoname = promoname;
        this.startdate = startdate;
        this.enddate = enddate;
        this.subcat = subcat;
        this.amount = amount;
        this.ctnamount = ctnamount;
        this.remote = remote;
        this.markedexpired = markedexpired;
    }

    @JsonProperty("promoid")
    public String getPromoid() {
        return promoid;
    }

    @JsonProperty("promoid")
    public void setPromoid(String promoid) {
        this.promoid = promoid;
    }

    @JsonProperty("promoname")
    public String getPromoname() {
        return promoname;
    }

    @JsonProperty("promoname")
    public void setPromoname(String promoname) {
        this.promoname = promoname;
    }

    @JsonProperty("startdate")
    public LocalDate getStartdate() {
        return startdate;
    }

    /**
     * Returns the end date with a time one minute before the end of that day
     */
    public LocalDateTime getEnddateWithTime(){
        // LocalTime.MAX is 23:59:59.999999999, so the result is 23:58:59.999999999 on enddate.
        // enddate must be set, or LocalDateTime.of throws NullPointerException.
        return LocalDateTime.of(enddate , LocalTime.MAX.minusMinutes(1));
    }

    // Starts at 00:00 on startdate, so together with getEnddateWithTime it spans from the first
    // day's start to near the last day's end. A null startdate throws NullPointerException.
    public LocalDateTime getStartdateWithTime() {
        return LocalDateTime.of(startdate , LocalTime.MIN);
    }

    @JsonProperty("startdate")
    public void setStartdate(LocalDate startdate) {
        this.startdate = startdate;
    }

    @JsonProperty("enddate")
    public LocalDate getEnddate() {
        return enddate;
    }

    @JsonProperty("enddate")
    public void setEnddate(LocalDate enddate) {
        this.enddate = enddate;
    }

    @JsonProperty("subcat")
    public String getSubcat() {
        return subcat;
    }

    @JsonProperty("subcat")
    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    @JsonProperty("amount")
    public double getAmount() {
        return amount;
    }

    @JsonProperty("amount")
    public void setAmount(double amount) {
        this.amount = amount;
    }

    @JsonProperty("ctnamount")
    public double getCtnamount() {
        return ctnamount;
    }

    @JsonProperty("ctnamount")
    public void setCtnamount(double ctnamount) {
        this.ctnamount = ctnamount;
    }

    @JsonProperty("remote")
    public String getRemote() {
        return remote;
    }

    @JsonProperty("remote")
    public void setRemote(String remote) {
        this.remote = remote;
    }

    @JsonProperty("markedexpired")
    public Integer getMarkedexpired() {
        return markedexpired;
    }

    @JsonProperty("markedexpired")
    public void setMarkedexpired(Integer markedexpired) {
        this.markedexpired = markedexpired;
    }

    // Returns the live map, not a copy, so a caller that changes it also changes what equals,
    // hashCode and output see.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Stores each unmapped key as it arrives; a repeated key overwrites the earlier value because
    // the map is a HashMap.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Lists every field, including barcode, stickQty and the additional keys that equals ignores
    // or compares.
    @Override
    public String toString() {
        return "Promotion{" +
                "promoid=" + promoid +
                ", barcode=" + barcode +
                ", stickQty=" + stickQty +
                ", promoname=" + promoname +
                ", startdate=" + startdate +
                ", enddate=" + enddate +
                ", subcat=" + subcat +
                ", amount=" + amount +
                ", ctnamount=" + ctnamount +
                ", remote=" + remote +
                ", markedexpired=" + markedexpired +
                ", promotypeid=" + promotypeid +
                ", additionalProperties=" + additionalProperties +
                '}';
    }

    // Hashes the same eleven fields that equals compares, so objects that are equal by equals
    // always share a hash code.
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(amount).append(startdate).append(subcat).append(additionalProperties).append(promoid).append(ctnamount).append(remote).append(enddate).append(markedexpired).append(promoname).append(promotypeid).toHashCode();
    }

    // EqualsBuilder compares doubles by their bit patterns, so 0.0 and -0.0 differ and NaN equals
    // NaN. Two promotions that differ only in barcode or stickQty count as equal.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Promotion) == false) {
            return false;
        }
        Promotion rhs = ((Promotion) other);
        return new EqualsBuilder().append(promotypeid, rhs.promotypeid).append(amount, rhs.amount).append(startdate, rhs.startdate).append(subcat, rhs.subcat).append(additionalProperties, rhs.additionalProperties).append(promoid, rhs.promoid).append(ctnamount, rhs.ctnamount).append(remote, rhs.remote).append(enddate, rhs.enddate).append(markedexpired, rhs.markedexpired).append(promoname, rhs.promoname)
                .isEquals();
    }

}
