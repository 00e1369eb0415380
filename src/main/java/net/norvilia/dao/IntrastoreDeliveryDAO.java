/*
 * Pushes an intrastore delivery to the POS with products mapped by string, returning success.
 */
package net.norvilia.dao;

import java.util.Map;

import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.storedelivery.StoreIntrastoreDelivery;

public interface IntrastoreDeliveryDAO {
    boolean pushToPOS(StoreIntrastoreDelivery delivery, Map<String, Product> products);
}
