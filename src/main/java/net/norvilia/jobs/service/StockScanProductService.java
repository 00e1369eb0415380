/*
 * Contract for one void, no-argument operation that declares no checked exceptions.
 */
package net.norvilia.jobs.service;

public interface StockScanProductService {

    void getStockScanProducts();
}
