/*
 * Saves a promotion and deletes all top-ups; both signal failure with MerchantpulseException.
 */
package net.norvilia.dao;

import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.model.rest.Promotion;

public interface PromotionDAO {
    void saveCignalPromotions(Promotion promotion) throws MerchantpulseException;
    void deleteAllTopUps() throws MerchantpulseException;
}
