/*
 * Replaces the store's promotions with the ones fetched from the REST service. After checking
 * internet access and signing in, it deletes all top-ups and then saves each fetched promotion one
 * at a time. Promotions that fail to save are collected, and their ids are mailed as an HTML
 * table. Every failure, including that mailed one, reaches the caller as a MerchantpulseException
 * raised by the outer catch.
 */
package net.norvilia.service;

import java.util.ArrayList;

import net.norvilia.Mailer;
import net.norvilia.Main;
import net.norvilia.config.RestConfigs;
import net.norvilia.dao.PromotionDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.PromotionService;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.Promotion;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PromotionServiceImpl implements PromotionService {
	
	private static Logger logger = Logger.getLogger(PromotionService.class);
	
	private RestConfigs config;
	private RestConsumer consumer;
	private PromotionDAO promotionDAO;
	
	@Autowired
	public PromotionServiceImpl(RestConfigs config,PromotionDAO dao) {
		consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		promotionDAO = dao;
	}

	@Override
	public void getAndSavePromotions() {
		// The outer try covers the login failure and the failed-promotions exception thrown below,
		// so these are wrapped a second time, with the inner exception as the cause.
		try {
			LoginResponse res;
			boolean isOnline = Main.isInternetAvailable();
			if(!isOnline) {
				new Mailer().logMail("Internet Not Available for Store: " + config.getStoreName());
				logger.debug("Internet Not Available for Store:");
				return;
			}
			res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
			if(res != null) {
				logger.debug("User logged in successfully.");
			} else {
				throw new MerchantpulseException("Error Occured while logging in USER for Store ." + this.config.getStoreName());
			}
			
			Promotion[] promotions = consumer.getPromotions(config.getStoreId());
			ArrayList<Promotion> failedPromotions = new ArrayList<Promotion>();
			
	
			logger.debug("Received no of promotions:" + promotions.length);
			int errorCount = 0;
			
			
			try {
			
			// Top-ups are deleted before any promotion is saved. If the delete fails, the
			// exception is rethrown and no promotion is saved.
			promotionDAO.deleteAllTopUps();}catch(Exception e) {
				logger.info("Exeption while deleting Topups : ", e); 
				throw e;
			}
	
			for (Promotion r : promotions) {
				// Each save has its own try, so one failing promotion does not stop the rest:
				// saved promotions stay saved and the loop continues.
				try {
					logger.debug("Printing promotion");
					logger.debug(r.toString());
					promotionDAO.saveCignalPromotions(r);
				}
				catch (Exception e) {
					e.printStackTrace(System.out);
					logger.debug("Promtion Saving Failed.", e);
					errorCount++;
					failedPromotions.add(r);
				}
	
			}
			// Find Failed Promotions Ids
			StringBuffer s = new StringBuffer();
			// Each failed promotion adds one row, so failed ids 7 and 9 give
			// "<tr><td>7</td></tr><tr><td>9</td></tr>".
			for (Promotion r : failedPromotions) {
				s.append("<tr><td>" + r.getPromoid() + "</td></tr>");
			}
			
			// The buffer is non-empty exactly when at least one promotion failed, because every
			// row adds its tags.
			if(s.toString().trim().length() > 0) {
				String messge = "<table><th>Following Promtions failed for store Name: " + this.config.getStoreName() + "</th>" + s.toString() + "</table>"; 
				logger.debug(messge);
				new Mailer().logMail(messge);
				throw new MerchantpulseException("Error while saving promotions.");
			} else {
				logger.debug("Promtions Job finished without any error.");
			}
		} catch(Exception e) {
			e.printStackTrace(System.out);
			throw new MerchantpulseException("Error Occured ruuning promotion job for Store ." + this.config.getStoreName(),e);
		}
	}
}
