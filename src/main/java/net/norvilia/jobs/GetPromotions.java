/*
 * Runs PromotionService.getAndSavePromotions either as a Quartz job or through runJob. execute
 * pulls the service from the job data map key jobService, rejects a missing one, and hands any
 * failure of the run to Mailer.logMail without rethrowing; runJob needs the service given to the
 * constructor and lets failures propagate.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.PromotionService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GetPromotions implements Job, RunJob {

    static final Logger logger = Logger.getLogger(GetPromotions.class);

    private PromotionService service;

    public GetPromotions() {

    }

    public GetPromotions(PromotionService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Get Promotions Job......");
        try {
            service = (PromotionService) jec.getJobDetail().getJobDataMap().get("jobService");
        } catch (Exception e) {
            throw new MerchantpulseException("Promotion Service not initialised", e);
        }
        // get returns null when jobService is absent, which passes the cast above, so this check
        // is what catches an unconfigured job.
        if (service == null) {
            throw new MerchantpulseException("Promotion Service not initialised.");
        }
        try {
            service.getAndSavePromotions();
        } catch (Exception e) {
            new Mailer().logMail("There was problem in running Promotion job", e);
        }
    }

    @Override
    public void runJob() {
        System.out.println("Running Get Promotions Job......");
        if (service == null) {
            throw new MerchantpulseException("Promotion Service not initialised.");
        }
        service.getAndSavePromotions();
    }
}
