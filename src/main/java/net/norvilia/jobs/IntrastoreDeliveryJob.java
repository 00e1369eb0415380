/*
 * Runs StoreDeliveryService.processIntrastoreDelivery as a Quartz job or through runJob, and
 * treats a false result as failure. Unlike the other jobs here, execute both passes a thrown
 * exception to Mailer.logMail and rethrows it wrapped, so failures reach the caller. The service
 * comes from the job data map key jobService in execute and from the constructor in runJob.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.StoreDeliveryService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IntrastoreDeliveryJob implements Job, RunJob {

    static final Logger logger = Logger.getLogger(IntrastoreDeliveryJob.class);

    private StoreDeliveryService service;

    public IntrastoreDeliveryJob() {

    }

    public IntrastoreDeliveryJob(StoreDeliveryService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Store Intrastore Delivery Job......");
        try {
            service = (StoreDeliveryService) jec.getJobDetail().getJobDataMap().get("jobService");
        } catch (Exception e) {
            throw new MerchantpulseException("Store Intrastore Delivery Service  not initialised", e);
        }
        if (service == null) {
            throw new MerchantpulseException("Store Intrastore Delivery Service not initialised.");
        }
        // Starts false so that only an explicit true from the service lets execute finish without
        // throwing.
        boolean result = false;
        try {
            result = service.processIntrastoreDelivery();
        } catch (Exception e) {
            new Mailer().logMail("There was problem in running Store Intrastore Delivery job", e);
            throw new MerchantpulseException(e.getMessage(), e);
        }
        // This throw sits outside the try, so a false result raises an exception without going
        // through Mailer.logMail.
        if (!result) {
            throw new MerchantpulseException("Store Intrastore Delivery job had some issues. Please contact system administrator.");
        }
    }

    @Override
    public void runJob() {
        System.out.println("Running Store Intrastore Delivery Job......");
        if (service == null) {
            throw new MerchantpulseException("Store Intrastore Delivery Service not initialised.");
        }
        boolean result = service.processIntrastoreDelivery();

        if (!result) {
            throw new MerchantpulseException("Store Intrastore Delivery job had some issues. Please contact system administrator.");
        }
    }
}
