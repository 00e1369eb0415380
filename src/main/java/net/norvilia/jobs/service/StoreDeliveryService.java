/*
 * Contract for one operation that returns a boolean outcome and may throw MerchantpulseException.
 */
package net.norvilia.jobs.service;

import net.norvilia.exceptions.MerchantpulseException;

public interface StoreDeliveryService {

    boolean processIntrastoreDelivery() throws MerchantpulseException;
}
