/*
 * Fetches and saves products through ProductService, choosing a full or regular load by the
 * fullProducts flag. Under Quartz, execute reads both the service (jobService) and the flag
 * (isFull) from the job data map, overwriting constructor values, and sends service failures to
 * Mailer.logMail; runJob uses constructor values and lets failures propagate.
 */
package net.norvilia.jobs;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.ProductService;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GetProducts implements Job, RunJob {

    static final Logger logger = Logger.getLogger(GetProducts.class);

    private ProductService service;
    /**
     * false selects getAndSaveProducts and true selects getAndSaveFullProducts; the
     * single-argument constructor keeps it false.
     */
    private boolean fullProducts = false;

    public GetProducts() {
        fullProducts = false;
    }

    public GetProducts(boolean fullProducts, ProductService service) {
        this.fullProducts = fullProducts;
        this.service = service;
    }

    public GetProducts(ProductService service) {
        this.service = service;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Running Get Products Job......");
        try {
            service = (ProductService) jec.getJobDetail().getJobDataMap().get("jobService");
            // isFull must be a Boolean; a missing entry fails on unboxing and a wrong type on the
            // cast, and both are reported below as the service not being initialised.
            fullProducts = (Boolean) jec.getJobDetail().getJobDataMap().get("isFull");
        } catch (Exception e) {
            throw new MerchantpulseException("Product Service not initialised", e);
        }
        if (service == null) {
            throw new MerchantpulseException("Product Service not initialised.");
        }
        try {
            if (fullProducts) {
                service.getAndSaveFullProducts();
            } else {
                service.getAndSaveProducts();
            }
        } catch (Exception e) {
            new Mailer().logMail("There was problem in running Product job", e);
        }
    }

    @Override
    public void runJob() {
        System.out.println("Running Get Products Job......");
        if (service == null) {
            throw new MerchantpulseException("Product Service not initialised.");
        }
        if (fullProducts) {
            service.getAndSaveFullProducts();
        } else {
            service.getAndSaveProducts();
        }
    }
}
