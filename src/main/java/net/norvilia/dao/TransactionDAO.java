/*
 * Loads transactions from a starting brec no, given products mapped by string.
 */
package net.norvilia.dao;

import java.util.List;
import java.util.Map;

import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.Transaction;

public interface TransactionDAO {
    List<Transaction> getTransactions(Long startBrecNo, Map<String, Product> productMap);
}
