/*
 * Pulls pending online orders from the Itob REST API and copies them into the POS database through
 * the DAO. getItobOrders returns the pending orders as a list of entities, the type that
 * processEntities accepts. processEntities signs in again, fetches each order's detail lines,
 * stores the order and marks it processed in the API. Both methods check internet access and sign
 * in before any API call, and wrap any exception in a MerchantpulseException that names the store.
 */
package net.norvilia.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norvilia.Main;
import net.norvilia.config.RestConfigs;
import net.norvilia.dao.ItobDAO;
import net.norvilia.entity.NorviliaEntity;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.itob.model.ItobOrder;
import net.norvilia.itob.model.ItobOrderDetail;
import net.norvilia.jobs.service.ItobService;
import net.norvilia.model.rest.GenericSuccessResponse;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ItobServiceImpl implements ItobService {

	private static Logger logger = Logger.getLogger(ItobService.class);

	private RestConfigs config;
	private RestConsumer consumer;
	private ItobDAO itobDAO;

	@Autowired
	public ItobServiceImpl(RestConfigs config, ItobDAO dao) {

		this.consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		this.itobDAO = dao;
	}

	@Override
	public List<NorviliaEntity> getItobOrders() throws MerchantpulseException {

		try {
			boolean isOnline = Main.isInternetAvailable();
			if (!isOnline) {
				logger.debug("Internet Not Available for Store:");
				// Being offline is not an error here: callers get null, the same as when no orders
				// are waiting.
				return null;
			}

			LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
			if (res == null) {
				throw new MerchantpulseException("Error Occured while logging in USER for Store ."
						+ config.getStoreName());
			}			
			
			logger.debug("User logged in successfully.");
			ItobOrder[] itobOrders = consumer.getItobOrders();

			if(itobOrders == null || itobOrders.length == 0){				
				logger.info("ItobOrders API Response didn't receive any order to process.");
				return null;
			}
			
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
			// remove entries.
			List<NorviliaEntity> orderList = Arrays.asList(itobOrders);
			return orderList;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			logger.info(e.getMessage(), e);
			throw new MerchantpulseException("Error Occured fetching Itob Orders for Store ." + config.getStoreName(), e);
		}
	}

	@Override
	public boolean processEntities(List<NorviliaEntity> entityList) throws MerchantpulseException
	{
    	boolean result = false;
		
    	// Null or empty input counts as success, with no sign-in or network check.
    	if (entityList == null || !(entityList.size()>0)){
            return true;
    	}
    	
		try {
            boolean isOnline = Main.isInternetAvailable();
            if (!isOnline) {
                logger.info("Internet Not Available for Store:");
                // Unlike getItobOrders, being offline here yields false rather than null, so the
                // batch reads as not done.
                return false;
            }

            LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
	        if(res != null){
	        	logger.debug("User logged in successfully.");
	        }else{
	        	throw new MerchantpulseException("Error Occured while logging in USER for Store ." + config.getStoreName());
	        }
            
            // Collects every entity that was skipped or only partly handled; only whether this
            // list is empty affects the result.
            List<NorviliaEntity> failedEntities = new ArrayList<NorviliaEntity>();
            // Process orders one by one          
            for(NorviliaEntity entity : entityList){
            	
            	if(entity instanceof ItobOrder){
            		
	            	// Read ItobOrderDetails from Itob API
	            	ItobOrderDetail[] orderDetails = 
	            			consumer.getItobOrderDetail(((ItobOrder)entity).getIncrementId());
	            	
	            	if(orderDetails != null){
	            		
		            	// Insert the order to POS DB
		            	boolean posResult = this.itobDAO.pushToPOS(((ItobOrder)entity), Arrays.asList(orderDetails));
	            	
		            	// The order is marked processed in the API only after the POS insert
		            	// succeeds, so an order that failed to store stays pending there.
		            	if(posResult){
		            		
			            	// Mark the order as processed in Itob API
			            	GenericSuccessResponse response = 
			            			consumer.updateItobOrderStatus(String.valueOf(((ItobOrder)entity).getEntityId()));
			            	if(!response.isSuccess()){           		
			            		// Failed to mark this order as processed 
			            		logger.info("Order update Status Failed for entity: " + ((ItobOrder)entity).getEntityId());
			            		// The order is already in the POS database at this point, yet it
			            		// still counts as failed, which makes the whole batch return
			            		// false.
			            		failedEntities.add(entity);
			            	}
		            	}else{
		            		// Failed to store Itob Order to POS DB 
		            		logger.info("Order update Status Failed for entity: " + ((ItobOrder)entity).getEntityId());
		            		failedEntities.add(entity);
		            	}
	            	}else{
	            		// No detail lines came back, so the order was not stored
	            		failedEntities.add(entity);
	            	}
            	}else{
            		logger.info("Ignoring entity as it is not Itob Order Entity: " + entity.toString());
            		// Any entity that is not an ItobOrder also makes the result false.
            		failedEntities.add(entity);
            	}
            		            	            	
            }
            
            // One failure anywhere makes the result false, but the loop still tries every
            // remaining entity; an exception instead stops the loop at that entity.
            if(failedEntities.size()>0){
            	result = false;
            }else{
            	result = true;
            } 		
        }catch(Exception e){
        	e.printStackTrace(System.out);
        	logger.info(e.getMessage(), e);
        	throw new MerchantpulseException("Error Occured while processing Itob order for Store ." + config.getStoreName(), e);
        }
	
		return result;
	}

}
