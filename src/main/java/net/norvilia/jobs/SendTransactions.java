/*
 * Sends transactions through TransactionService.sendTransactions as a Quartz job or via runJob.
 * execute reads the service from the job data map key jobService and refuses to run without one; a
 * failure of sendTransactions is logged at debug level with its stack trace, also passed to
 * Mailer.logMail, then swallowed. runJob uses the constructor-supplied service and propagates
 * failures.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.TransactionService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SendTransactions implements Job, RunJob {

    static final Logger logger = Logger.getLogger(SendTransactions.class);

    private TransactionService service;

    public SendTransactions() {

    }

    public SendTransactions(TransactionService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Send Transaction Job......");
        // A non-TransactionService value under jobService throws ClassCastException here, which is
        // rewrapped as MerchantpulseException with that cause.
        try {
            service = (TransactionService) jec.getJobDetail().getJobDataMap().get("jobService");
        } catch (Exception e) {
            throw new MerchantpulseException("Transaction Service not initialised", e);
        }
        if (service == null) {
            throw new MerchantpulseException("Transaction Service not initialised.");
        }
        try {
            service.sendTransactions();
        } catch (Exception e) {
            logger.debug("There was problem in running Send Transaction job", e);
            new Mailer().logMail("There was problem in running Send Transaction job", e);
        }
    }

    @Override
    public void runJob() {
        System.out.println("Running Send Transactions Job......");
        if (service == null) {
            throw new MerchantpulseException("Transaction Service not initialised.");
        }
        service.sendTransactions();
    }
}
