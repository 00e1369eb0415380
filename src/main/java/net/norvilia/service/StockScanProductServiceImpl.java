/*
 * Takes the stock scans fetched from the REST service for the store and pushes their quantities
 * into the point-of-sale database, one transaction per scan. For each scan, the quantities are
 * summed per product id and passed to the DAO, which splits the products into passed and failed.
 * When any product passed, the scan's matching line ids are reported to the server, and the
 * transaction commits only if the server confirms. Otherwise it is rolled back. A scan that throws
 * is rolled back and reported as processed but not completed, and the loop moves on to the next
 * scan.
 */
package net.norvilia.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.norvilia.Mailer;
import net.norvilia.Main;
import net.norvilia.config.RestConfigs;
import net.norvilia.dao.StockScanProductDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.StockScanProductService;
import net.norvilia.model.rest.GenericSuccessResponse;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.stockscan.Product;
import net.norvilia.model.rest.stockscan.StockScanProduct;
import net.norvilia.model.rest.stockscan.StockScanProductResponse;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class StockScanProductServiceImpl implements StockScanProductService {
	private static Logger logger = Logger.getLogger(StockScanProductService.class);

	private RestConfigs config;
	private RestConsumer consumer;
	private StockScanProductDAO stockScanProductDAO;
	private DataSourceTransactionManager transactionManager;

	/**
	 * This is a field rather than a local because it is assigned inside a lambda, which cannot
	 * assign a local variable. It is reset to null before each passed product.
	 */
	private Long lineId;
	
	@Autowired
	public StockScanProductServiceImpl(RestConfigs config, StockScanProductDAO dao,
			DataSourceTransactionManager transactionManager) {
		consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		this.stockScanProductDAO = dao;
		this.transactionManager = transactionManager;
	}

	@Override
	public void getStockScanProducts() {
		boolean isOnline = Main.isInternetAvailable();
		if (!isOnline) {
			new Mailer().logMail("Internet Not Available for Store: " + config.getStoreName());
			logger.debug("Internet Not Available for Store:");
			return;
		}
		LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
		if (res == null) {
			throw new MerchantpulseException("Error Occured while logging in USER for Store ." + config.getStoreName());
		}

		logger.debug("User logged in successfully.");
		StockScanProduct[] response = consumer.getStockScanProducts(config.getStoreId());
		// An empty or null result is only logged: no mail is sent and nothing is thrown.
		if (response == null || response.length == 0) {
			logger.info("StockScanProducts API Response didn't receive any products to process. Aborting Job.");
			return;
		}
		try {
			List<StockScanProduct> responseList = Arrays.asList(response);

			StockScanProductResponse scanResponse = null;
			for (StockScanProduct ssp : responseList) {
				TransactionDefinition txDef = new DefaultTransactionDefinition();
				// The transaction started here is committed or rolled back before the next scan
				// starts its own.
				TransactionStatus txStatus = transactionManager.getTransaction(txDef);
				try {
					// Sum the scanned quantities per product id
					Map<String, Double> barcodeWithQty = new HashMap<>();
					// Duplicate product ids are summed: lines A×2, A×3 and B×1 give {A=5.0,
					// B=1.0}.
					for (Product p : ssp.getProducts()) {
						if (barcodeWithQty.containsKey(p.getProductid())) {
							double qty = barcodeWithQty.get(p.getProductid());
							qty += p.getQty();
							barcodeWithQty.put(p.getProductid(), qty);
						} else {
							barcodeWithQty.put(p.getProductid(), p.getQty());
						}
					}
					StockScanProductDAO.PassFailProductLists r = stockScanProductDAO.pushToPOS(barcodeWithQty);
					
					// A response is sent only when at least one product passed. With no passed
					// product, the else branch below rolls back and sends nothing.
					if (r.getPass() != null && r.getPass().size() > 0) {
						scanResponse = new StockScanProductResponse();
						scanResponse.setStockscanid(ssp.getStockscanid());
						scanResponse.setIsprocessed(1L);
						scanResponse.setIsscanned(1L);
						// The scan counts as completed only when no product failed. One failure
						// out of five passes gives iscompleted 0.
						if (r.getFail() != null && r.getFail().size() != 0) {
							scanResponse.setIscompleted(0L);
						} else {
							scanResponse.setIscompleted(1L);
						}
						scanResponse.setScancount(ssp.getProductCount());
						Supplier<Stream<Product>> sup = () -> {
							return ssp.getProducts().stream();
						};
						// For each passed product, the first scan line whose product id matches
						// supplies the line id. A passed product with no matching line adds
						// nothing.
						for (StockScanProductDAO.Product prd : r.getPass()) {
							lineId = null;
							sup.get().filter(sspPrd -> sspPrd.getProductid().equals(prd.getProdNo())).findFirst()
									.ifPresent(c -> lineId = c.getStockscanlineid());
							if (lineId != null) {
								scanResponse.getStockscanlineids().add(lineId);
							}
						}
						GenericSuccessResponse genericResponse = consumer.sendStockScanResponse(scanResponse);
						// A null or unsuccessful server reply undoes this scan's POS writes. Scans
						// committed earlier stay committed.
						if (genericResponse == null || !genericResponse.isSuccess()) {
							logger.info("Stock Scan Response received was not successful. Rolling back all transactions");
							transactionManager.rollback(txStatus);
						} else {
							transactionManager.commit(txStatus);
						}
					} else {
						transactionManager.rollback(txStatus);
						List<StockScanProductDAO.Product> failures = r.getFail();
						String result = failures.stream().map(StockScanProductDAO.Product::getProdNo)
								.collect(Collectors.joining("::"));
						logger.info("All Scan Line Ids failed. Following are Product Names failed to scan.");
						logger.info(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					transactionManager.rollback(txStatus);
					try {
						scanResponse = new StockScanProductResponse();
						scanResponse.setStockscanid(ssp.getStockscanid());
						scanResponse.setIsprocessed(1L);
						scanResponse.setIscompleted(0L);
						scanResponse.setScancount(ssp.getProductCount());
						scanResponse.setIsscanned(1L);
						GenericSuccessResponse genericResponse = consumer.sendStockScanResponse(scanResponse);
						if (genericResponse == null || !genericResponse.isSuccess()) {
							logger.info("Stock Scan Response received was not successful. Rolling back all transactions");
							transactionManager.rollback(txStatus);
						}
					} catch (Exception er) {
						er.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			throw new MerchantpulseException("Problem occured while writing stock scan transactions for store: "
					+ config.getStoreName(), e);
		}
	}

}
