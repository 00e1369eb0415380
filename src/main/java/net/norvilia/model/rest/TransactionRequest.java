/*
 * Wraps one batch of Transaction objects with the store id for addTransaction. Under NON_NULL, a
 * null storeId or a null list is left out of the body. With trans.batch.size=1, JobsTest expects
 * one such request per sale.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * One batch of sales for addTransaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "storeId",
        "transactions"
})
public class TransactionRequest {

    @JsonProperty("storeId")
    private String storeId;
    @JsonProperty("transactions")
    private List<Transaction> transactions;

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }
}
