/*
 * Runs SendHeadService.sendHead either as a Quartz job or through runJob. execute loads the
 * service from the job data map key jobService, so a service passed to the constructor is replaced
 * there; failures of sendHead are passed to Mailer.logMail and not rethrown. runJob uses the
 * constructor-supplied service and lets exceptions escape to its caller.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.SendHeadService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SendHeadJob implements Job, RunJob {

    static final Logger logger = Logger.getLogger(SendHeadJob.class);

    private SendHeadService service;

    public SendHeadJob() {

    }

    public SendHeadJob(SendHeadService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Send Head Job......");
        try {
            service = (SendHeadService) jec.getJobDetail().getJobDataMap().get("jobService");
        } catch (Exception e) {
            throw new MerchantpulseException("Send Head Service  not initialised", e);
        }
        // Catches an absent jobService entry, which the cast above lets through as null.
        if (service == null) {
            throw new MerchantpulseException("Send Head Service not initialised.");
        }
        try {
            service.sendHead();
        } catch (Exception e) {
            new Mailer().logMail("There was problem in running Send Head job", e);
        }
    }

    @Override
    public void runJob() {
        System.out.println("Running Send Head Job......");
        if (service == null) {
            throw new MerchantpulseException("Send Head Service not initialised.");
        }
        service.sendHead();
    }

}
