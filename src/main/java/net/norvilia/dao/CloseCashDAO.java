/*
 * Builds a CloseCash for the span between two given times.
 */
package net.norvilia.dao;

import java.time.LocalDateTime;

import net.norvilia.model.rest.CloseCash;

public interface CloseCashDAO
{
    CloseCash getCashAmounts(LocalDateTime lastTime, LocalDateTime thisTime);
}
