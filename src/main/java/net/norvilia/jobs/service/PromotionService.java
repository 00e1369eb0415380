/*
 * Contract for one void, no-argument operation that may throw MerchantpulseException.
 */
package net.norvilia.jobs.service;

import net.norvilia.exceptions.MerchantpulseException;

public interface PromotionService {

    void getAndSavePromotions() throws MerchantpulseException;

}
