/*
 * Contract for two void, no-argument operations that declare no checked exceptions.
 */
package net.norvilia.jobs.service;

public interface ProductService {

    void getAndSaveProducts();
    void getAndSaveFullProducts();
}
