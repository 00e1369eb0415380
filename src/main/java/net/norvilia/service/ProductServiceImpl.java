/*
 * Fetches the product list for the configured store from the REST service and saves it through the
 * DAO. Each of the two public methods follows the same order: check internet access, sign in,
 * fetch, then save. They differ only in which product endpoint they call. Being offline or getting
 * no products is mailed and ends the call quietly, while a failed login or a failed save throws
 * MerchantpulseException.
 */
package net.norvilia.service;

import java.util.Arrays;
import java.util.List;

import net.norvilia.Mailer;
import net.norvilia.Main;
import net.norvilia.config.RestConfigs;
import net.norvilia.dao.ProductDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.ProductService;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.Product;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductServiceImpl implements ProductService {
	
	private static Logger logger = Logger.getLogger(ProductService.class);
	
	private RestConfigs config;
	private RestConsumer consumer;
	private ProductDAO productDAO;
	
	/**
	 * One RestConsumer is built here from the configured location and reused by both methods on
	 * every call.
	 */
	@Autowired
	public ProductServiceImpl(RestConfigs config,ProductDAO productDAO) {
		consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		this.productDAO = productDAO;
	}

	@Override
	public void getAndSaveProducts() {
		// When offline, the call mails a notice and returns normally, so the caller cannot tell
		// this apart from a successful run.
		boolean isOnline = Main.isInternetAvailable();
		if(!isOnline) {
			new Mailer().logMail("Internet Not Available for Store: " + config.getStoreName());
			logger.debug("Internet Not Available for Store:");
			return;
		}
		// Sign-in must come before the fetch. A null response counts as a failed login and throws
		// before anything is fetched.
		LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
		if(res != null) {
			logger.debug("User logged in successfully.");
		} else {
			throw new MerchantpulseException("Error Occured while logging in USER for Store ." + this.config.getStoreName());
		}
		
		Product[] prds = consumer.getProducts(config.getStoreId());
		// A null array and an empty array are handled the same way: mailed and returned, with
		// nothing saved.
		if(prds == null || prds.length <= 0) {
			logger.debug("No Products found for store: " + this.config.getStoreName());
			new Mailer().logMail("No Products found for store: " + this.config.getStoreName());
			return;
		}
		try {
			// Arrays.asList gives a fixed-size list view over the fetched array.
			List<Product> prdList = Arrays.asList(prds);
			productDAO.saveProducts(prdList);
		} catch(Exception e) {
			// Any exception from the DAO is wrapped with the store name and kept as the cause.
			throw new MerchantpulseException("Problem occured while saving Products for store: " + this.config.getStoreName(),e);
		}
	}

	@Override
	public void getAndSaveFullProducts() {
		boolean isOnline = Main.isInternetAvailable();
		if(!isOnline) {
			new Mailer().logMail("Internet Not Available for Store: " + config.getStoreName());
			logger.debug("Internet Not Available for Store:");
			return;
		}
		LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
		if(res != null) {
			logger.debug("User logged in successfully.");
		} else {
			throw new MerchantpulseException("Error Occured while logging in USER for Store ." + this.config.getStoreName());
		}
		
		Product[] prds = consumer.getFullProducts(config.getStoreId());
		if(prds == null || prds.length <= 0) {
			logger.debug("No Products found for store: " + this.config.getStoreName());
			new Mailer().logMail("No Products found for store: " + this.config.getStoreName());
			return;
		}
		try {
			List<Product> prdList = Arrays.asList(prds);
			productDAO.saveProducts(prdList);
		} catch(Exception e) {
			throw new MerchantpulseException("Problem occured while saving Full Products for store: " + this.config.getStoreName(),e);
		}
	}

}
