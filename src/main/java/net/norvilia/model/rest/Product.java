/*
 * Reads one catalogue product from the server's JSON and ignores keys it does not map. Every field
 * except pricesell is read-only after parsing, so pricesell is the one value a caller can replace.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A product of the head office's catalogue. taxid is a tax code kept as text ("1" is 10 %), and
 * pricesell is the price before tax.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "barcode",
        "ref",
        "productname",
        "display",
        "isactive",
        "taxid",
        "pricesell",
        "cost",
        "subCategory"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    @JsonProperty("id")
    private String id;
    @JsonProperty("barcode")
    private String barcode;
    @JsonProperty("ref")
    private String ref;
    @JsonProperty("productname")
    private String productname;
    @JsonProperty("display")
    private String display;
    // A Boolean, so a product sent without isactive reads as null. CatalogueRulesTest expects
    // false to be stored as ActiveFlg "N".
    @JsonProperty("isactive")
    private Boolean isactive;
    // With taxid "1", CatalogueRulesTest expects a pricesell of 1.99 to become 2.19 in the POS:
    // 1.99 × 1.10 = 2.189, rounded to cents.
    @JsonProperty("taxid")
    private String taxid;
    // A primitive double, so a missing pricesell reads as 0 rather than null. The same holds for
    // cost.
    @JsonProperty("pricesell")
    private double pricesell;
    @JsonProperty("cost")
    private double cost;
    // Names the product group. CatalogueRulesTest expects "Drinks" and " DRINKS " to share one
    // group, and an empty value to give no group.
    @JsonProperty("subCategory")
    private String subCategory;

    public String getId() {
        return id;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getRef() {
        return ref;
    }

    public String getProductname() {
        return productname;
    }

    public String getDisplay() {
        return display;
    }

    public Boolean getIsactive() {
        return isactive;
    }

    public String getTaxid() {
        return taxid;
    }

    public double getPricesell() {
        return pricesell;
    }

    public void setPricesell(double pricesell) {
        this.pricesell = pricesell;
    }

    public double getCost() {
        return cost;
    }

    public String getSubCategory() {
        return subCategory;
    }
}
