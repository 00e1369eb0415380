/*
 * Contract for a single no-argument operation, closeCash, that may throw MerchantpulseException.
 */
package net.norvilia.jobs.service;

import net.norvilia.exceptions.MerchantpulseException;

public interface CloseCashService {

    void closeCash() throws MerchantpulseException;

}
