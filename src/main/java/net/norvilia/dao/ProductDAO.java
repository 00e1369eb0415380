/*
 * Saves a list of REST model products.
 */
package net.norvilia.dao;

import java.util.List;

import net.norvilia.model.rest.Product;

public interface ProductDAO {
    void saveProducts(List<Product> products);
}
