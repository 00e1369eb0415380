/*
 * Runs the close-cash step of CloseCashService either as a Quartz job or directly. execute takes
 * the service from the job data map under jobService and passes any failure from closeCash to
 * Mailer.logMail instead of rethrowing; runJob uses the constructor-supplied service and lets
 * failures propagate.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.CloseCashService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CloseCash implements Job, RunJob {

    static final Logger logger = Logger.getLogger(CloseCash.class);

    private CloseCashService service;

    public CloseCash() {

    }

    public CloseCash(CloseCashService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Close Cash Job......");
        try {
            // A value of the wrong type under jobService fails the cast here and is wrapped, so
            // the scheduler sees a MerchantpulseException carrying the cause.
            service = (CloseCashService) jec.getJobDetail().getJobDataMap().get("jobService");
        } catch (Exception e) {
            throw new MerchantpulseException("Close Cash Service not initialised", e);
        }
        try {
            service.closeCash();
        } catch (Exception e) {
            new Mailer().logMail("There was problem in running Close Cash job", e);
        }
    }

    @Override
    public void runJob() {
        System.out.println("Running Close Cash Job......");
        if (service == null) {
            throw new MerchantpulseException("Close Cash Service not initialised.");
        }
        service.closeCash();
    }
}
