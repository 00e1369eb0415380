/*
 * Store name and id, without the REST settings of RestConfigs.
 */
package net.norvilia.config;

public interface StoreInformation {
    String getStoreName();
    String getStoreId();
}
