/*
 * Transaction batch size and the stored last brec no, read and written.
 */
package net.norvilia.config;

public interface TransactionConfig extends RestConfigs{
    int getTransBatchSize();
    Long getLastBrecNo();
    void setLastBrecNo(Long brecNo);
}
