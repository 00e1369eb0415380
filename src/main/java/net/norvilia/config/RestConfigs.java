/*
 * REST location, credentials and store identity, read from configuration.
 */
package net.norvilia.config;

public interface RestConfigs {
    String getRestLocation();
    String getRestUser();
    String getRestPassword();
    String getStoreId();
    String getStoreName();
}
