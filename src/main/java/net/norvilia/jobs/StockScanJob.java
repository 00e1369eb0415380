/*
 * Runs StockScanProductService.getStockScanProducts as a Quartz job or through runJob. execute
 * takes the service from the job data map key jobService, rejecting a missing or mistyped entry
 * with MerchantpulseException, and passes any failure of the scan to Mailer.logMail without
 * rethrowing. runJob relies on the constructor-supplied service and lets failures reach its
 * caller.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.StockScanProductService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class StockScanJob implements Job, RunJob {

    static final Logger logger = Logger.getLogger(StockScanJob.class);

    private StockScanProductService service;

    public StockScanJob() {

    }

    /**
     * This constructor serves runJob; execute overwrites the value it sets by reloading the
     * service from the job data map.
     */
    public StockScanJob(StockScanProductService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Stock Scan Job......");
        try {
            service = (StockScanProductService) jec.getJobDetail().getJobDataMap().get("jobService");
        } catch (Exception e) {
            throw new MerchantpulseException("StockScanProduct Service  not initialised", e);
        }
        if (service == null) {
            throw new MerchantpulseException("StockScanProduct Service not initialised.");
        }
        try {
            service.getStockScanProducts();
        } catch (Exception e) {
            new Mailer().logMail("There was problem in running StockScan job", e);
        }
    }

    @Override
    public void runJob() {
        System.out.println("RRunning Stock Scan Job......");
        if (service == null) {
            throw new MerchantpulseException("StockScanProduct Service not initialised.");
        }
        service.getStockScanProducts();
    }

}
