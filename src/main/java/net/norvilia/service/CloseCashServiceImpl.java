/*
 * Reports the cash taken at one store since the last successful run. It reads the last run time
 * from config, asks the DAO for totals between then and now, signs in to the REST service and
 * posts the totals. The stored time moves forward only after the post, so a skipped or failed run
 * is covered again by the next window.
 */
package net.norvilia.service;

import java.time.LocalDateTime;

import net.norvilia.config.CloseCashConfig;
import net.norvilia.dao.CloseCashDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.CloseCashService;
import net.norvilia.model.rest.CloseCash;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloseCashServiceImpl implements CloseCashService {

	private static Logger logger = Logger.getLogger(CloseCashService.class);
	private CloseCashConfig config;
	private RestConsumer consumer;
	private CloseCashDAO closeCashDAO;

	@Autowired
	public CloseCashServiceImpl(CloseCashConfig config, CloseCashDAO dao) {

		this.consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		this.closeCashDAO = dao;
	}

	@Override
	public void closeCash() throws MerchantpulseException {

		LocalDateTime newTime = LocalDateTime.now();
		LocalDateTime oldTime = this.config.getLastDateTimeProperty();

		// This check sits outside the try, so its message is thrown as is, without the store-name
		// suffix added below.
		if (oldTime == null) {
			throw new MerchantpulseException(
					"Close Cash Last Date not found in property file for store: " + this.config.getStoreName());
		}

		try {
			CloseCash closeCash = this.closeCashDAO.getCashAmounts(newTime, oldTime);
			closeCash.setStoreid(this.config.getStoreId());
			
			// Nothing to report since the last run
			if(closeCash.getAmount() == 0||closeCash.getCustomerCount() == 0){
				// Returning here leaves the last run time unchanged, so the next window still
				// starts from the old time.
				return;
			}
			logger.debug(closeCash);

			LoginResponse res = consumer.signIn(new LoginDetails(this.config.getRestUser(), this.config.getRestPassword()));
			if (res == null) {
				throw new MerchantpulseException("Error Occured while logging in USER for Store ."
						+ this.config.getStoreName());
			}
			logger.debug("User logged in successfully.");

			consumer.closeCashTemp(closeCash);
			// This is saved last, so the window advances only once the totals were sent without an
			// exception.
			this.config.setLastDateTimeProperty(newTime);
		} catch (Exception e) {
			logger.debug(e);
			throw new MerchantpulseException(e.getMessage() + " : " + this.config.getStoreName());
		}

	}

}
