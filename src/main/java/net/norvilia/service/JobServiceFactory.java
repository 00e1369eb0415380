/*
 * Hands out a new JobsServiceImpl on every call, with no caching or Spring wiring.
 */
package net.norvilia.service;

import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.JobService;

public class JobServiceFactory {
	
	public static JobService getJobsService() throws MerchantpulseException{
		return new JobsServiceImpl();
	}

}
