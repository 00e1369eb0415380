/*
 * Applies intrastore deliveries fetched from the REST service to the point-of-sale database, one
 * transaction per delivery. After checking internet access and signing in, it loads the store's
 * products keyed by id and passes each delivery to the DAO together with that map. A delivery is
 * committed only when the DAO reports success and the server accepts the response sent back. The
 * boolean result is true when there was nothing to do or every delivery committed, and false when
 * no products were loaded or any delivery was rolled back.
 */
package net.norvilia.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.norvilia.Mailer;
import net.norvilia.Main;
import net.norvilia.config.RestConfigs;
import net.norvilia.dao.IntrastoreDeliveryDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.StoreDeliveryService;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.storedelivery.StoreDeliveryLineGenericResponse;
import net.norvilia.model.rest.storedelivery.StoreDeliveryLineResponse;
import net.norvilia.model.rest.storedelivery.StoreIntrastoreDelivery;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class StoreDeliveryServiceImpl implements StoreDeliveryService{

	private static Logger logger = Logger.getLogger(StoreDeliveryService.class);
	private RestConfigs config;
	private RestConsumer consumer;
	private IntrastoreDeliveryDAO dao;
	private DataSourceTransactionManager transactionManager;
	/**
	 * This flag is shared across the loop. It is set to true before the deliveries are processed
	 * and turned false by any delivery that is rolled back, and it becomes the method's return
	 * value.
	 */
	private  boolean success = true;
	
	@Autowired
	public StoreDeliveryServiceImpl(RestConfigs config, IntrastoreDeliveryDAO dao, 
			DataSourceTransactionManager transactionManager) {
		this.consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		this.dao = dao;
		this.transactionManager = transactionManager;
	}
	
	/**
	 * Returns a map from product id to product. When the service returns no products, the map is
	 * empty instead of null.
	 */
	private Map<String, Product> getAllProducts() {
		Product[] prds = consumer.getCignalAllProducts(config.getStoreId());
		if(prds == null || prds.length <= 0) {
			return new HashMap<>();
		}
		try {
			List<Product> prdList = Arrays.asList(prds);
			// When two products share an id, the merge function returns null, so Map.merge removes
			// that id from the map. A third product with the same id would be put back in.
			Map<String,Product> mapExistProd = prdList.stream().collect(Collectors.toMap(a -> a.getId(), b-> b, (p,q) -> null));
			return mapExistProd;
		}catch (Exception e) {
			e.printStackTrace();
			throw new MerchantpulseException("Problem occured while getting all Products for store: " + this.config.getStoreName(), e);
		}
	}
	
	@Override
	public boolean processIntrastoreDelivery() throws MerchantpulseException {
		
		boolean isOnline = Main.isInternetAvailable();
		if (!isOnline) {
			new Mailer().logMail("Internet Not Available for Store: " + config.getStoreName());
			logger.debug("Internet Not Available for Store:");
			// Being offline is mailed but reported as success (true), the same as when there are
			// no deliveries.
			return true;
		}
		LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
		if (res != null) {
			logger.debug("User logged in successfully.");
		} else {
			throw new MerchantpulseException(
					"Error Occured while logging in USER for Store ." + this.config.getStoreName());
		}
		
		try {
			StoreIntrastoreDelivery[] deliveries = consumer.getIntrastoreDeliveryProducts(config.getStoreId());
			if (deliveries == null || deliveries.length == 0) {
				logger.info("Store Delivery API Response didn't receive any products to process. Aborting Job.");
				return true;
			}

			Map<String, Product> allProducts = getAllProducts();
			if (allProducts == null || allProducts.isEmpty()) {
				logger.info("No Products fetched. Aborting Job.");
				// Without products the deliveries cannot be applied, so the job stops before any
				// transaction and returns false.
				return false;
			}
			
			success = true;
			for(StoreIntrastoreDelivery delivery : deliveries) {
				TransactionDefinition txDef = new DefaultTransactionDefinition();
				TransactionStatus txStatus = transactionManager.getTransaction(txDef);
				try {
					// The DAO writes the delivery within this delivery's transaction. A false
					// result rolls back without contacting the server.
					boolean result = dao.pushToPOS(delivery, allProducts);
					
					if(result) {
						StoreDeliveryLineResponse dres = new StoreDeliveryLineResponse();
						dres.setDeliveryid(delivery.getId());
						dres.setStoreid(delivery.getStoreid());
						logger.info("Sending response back: " +dres);
						StoreDeliveryLineGenericResponse genericResponse = consumer.sendStoreDeliveryResponse(dres);
						// Commit only after the server accepts the response. A rejected response
						// rolls back this delivery's writes and marks the run as failed.
						if (genericResponse.isSuccess()) {
							transactionManager.commit(txStatus);
						} else {
							transactionManager.rollback(txStatus);
							success = false;
						}
					} else {
						transactionManager.rollback(txStatus);
						success = false;
					}
				
				}catch(Exception e) {
					// Any exception during one delivery rolls back that delivery only, and the
					// loop goes on to the next one.
					transactionManager.rollback(txStatus);
					success = false;
				}
			}
		  
		}catch (Exception e) {
			e.printStackTrace(System.out);
			// Failures while fetching the deliveries or the products end up here and are wrapped
			// with the store name.
			throw new MerchantpulseException("Problem occured while writing intrastore delivery for store: " + this.config.getStoreName(),e);
		}
		return success;
		
	}
}
