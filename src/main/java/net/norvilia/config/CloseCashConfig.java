/*
 * Reads and stores the last close-cash time, plus REST settings.
 */
package net.norvilia.config;

import java.time.LocalDateTime;

public interface CloseCashConfig extends RestConfigs
{
    void setLastDateTimeProperty(LocalDateTime dateTime);
    LocalDateTime getLastDateTimeProperty();
}
