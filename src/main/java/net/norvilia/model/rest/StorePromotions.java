/*
 * Groups a list of Promotion objects under one catName for JSON output; values are set only
 * through the constructor.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "catName",
        "promotions"
})
public class StorePromotions {

    @JsonProperty("catName")
    String catName;
    @JsonProperty("promotions")
    List<Promotion> promotions;

    // Keeps the given list reference, so later changes to the caller's list appear here; a null
    // list is omitted under NON_NULL.
    public StorePromotions(String catName, List<Promotion> promotions) {
        this.catName = catName;
        this.promotions = promotions;
    }

    public String getCatName() {
        return catName;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    @Override
    public String toString() {
        return "StorePromotions{" +
                "catName=" + catName +
                ", promotions=" + promotions +
                '}';
    }
}
