/*
 * Contract for a single void, no-argument operation, sendTransactions, with no checked exceptions.
 */
package net.norvilia.jobs.service;

public interface TransactionService {


    void sendTransactions();
}
