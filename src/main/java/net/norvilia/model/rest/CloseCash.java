/*
 * Carries one store's close-of-cash figures as a JSON body for Jackson. The fields are
 * package-private and annotated, and the getters and setters repeat the same property names, so
 * each value maps to one JSON key. tillOpened is written under registerOpens, and date leaves
 * through getDate as text.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.LocalDate;

/**
 * NON_NULL can drop customerCount or storeid when they are null. The double and long fields are
 * primitives, so they are always written, as 0 when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "amount",
    "customerCount",
    "storeid",
    "date",
    "wsamount",
    "osamount",
    "ssamount",
    "eftposAmount",
    "registerOpens",
	"voids"
})
public class CloseCash {

    @JsonProperty("amount")
    double amount;
    @JsonProperty("customerCount")
    Long customerCount;
    @JsonProperty("storeid")
    String storeid;

    @JsonProperty("date")
    LocalDate date;
    @JsonProperty("wsamount")
    double wsamount;

    @JsonProperty("osamount")
    double osamount;

    @JsonProperty("ssamount")
    double ssamount;

    @JsonProperty("eftposAmount")
    double eftposAmount;


    @JsonProperty("voids")
    long voids;

    @JsonProperty("voids")
	public long getVoids() {
		return voids;
	}
	@JsonProperty("voids")
	public void setVoids(long voids) {
		this.voids = voids;
	}


	// Bound to the JSON name registerOpens, which the property order places before voids even
	// though the field follows it here.
	@JsonProperty("registerOpens")
	long tillOpened;

	@JsonProperty("registerOpens")
	public long getTillOpened() {
		return tillOpened;
	}
	@JsonProperty("registerOpens")
	public void setTillOpened(long tillOpened) {
		this.tillOpened = tillOpened;
	}

	@Override
	public String toString() {
		return "CloseCash{" +
				"amount=" + amount +
				", customerCount=" + customerCount +
				", storeid=" + storeid +
				", date=" + date +
				", wsamount=" + wsamount +
				", osamount=" + osamount +
				", ssamount=" + ssamount +
				", eftposAmount=" + eftposAmount +
				", voids=" + voids +
				", tillOpened=" + tillOpened +
				'}';
	}

	@JsonProperty("amount")
	public double getAmount() {
		return amount;
	}

	@JsonProperty("amount")
	public void setAmount(double amount) {
		this.amount = amount;
	}

	@JsonProperty("customerCount")
    public Long getCustomerCount() {
		return customerCount;
	}

	@JsonProperty("customerCount")
	public void setCustomerCount(Long customerCount) {
		this.customerCount = customerCount;
	}

	@JsonProperty("storeid")
	public String getStoreid() {
		return storeid;
	}
	@JsonProperty("storeid")
	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	// Builds the text with LocalDate.toString, which gives the ISO yyyy-MM-dd form. date must be
	// set first, because a null date throws NullPointerException here.
	@JsonProperty("date")
	public String getDate() {
		return date.toString();
	}

	// Takes a LocalDate while the getter returns a String, so code that reads the value back
	// through getDate gets text, not the object it set.
	public void setDate(LocalDate date) {
		this.date = date;
	}

	@JsonProperty("wsamount")
	public double getWsamount() {
		return wsamount;
	}
	@JsonProperty("wsamount")
	public void setWsamount(double wsamount) {
		this.wsamount = wsamount;
	}

	@JsonProperty("osamount")
	public double getOsamount() {
		return osamount;
	}
	@JsonProperty("osamount")
	public void setOsamount(double osamount) {
		this.osamount = osamount;
	}

	@JsonProperty("ssamount")
	public double getSsamount() {
		return ssamount;
	}

	@JsonProperty("ssamount")
	public void setSsamount(double ssamount) {
		this.ssamount = ssamount;
	}

	@JsonProperty("eftposAmount")
	public double getEftposAmount() {
		return eftposAmount;
	}
	@JsonProperty("eftposAmount")
	public void setEftposAmount(double eftposAmount) {
		this.eftposAmount = eftposAmount;
	}

}
