/*
 * Each test builds its own fixture with the sample head office data, overriding one setting or
 * property. It checks both the error or mail that results and that the database and settings file
 * are left as they were.
 */
package net.norvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.itob.model.ItobOrder;
import net.norvilia.jobs.EntityType;
import net.norvilia.jobs.JobType;
import net.norvilia.jobs.service.JobService;
import net.norvilia.service.JobServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What every job rests on: the store id, signing in, the server check, and close cash's empty window. */
class ServiceRulesTest {

    private StandIns standIns;

    @AfterEach
    void stop() {
        standIns.close();
    }

    @Test
    void aMissingStoreIdStopsTheService() throws Exception {
        // The trailing space leaves the store id blank, and the factory refuses it before any job
        // runs.
        standIns = new StandIns(StandIns.SAMPLE_DATA, "storeid= ");

        MerchantpulseException e = assertThrows(MerchantpulseException.class, JobServiceFactory::getJobsService);
        assertTrue(e.getMessage().startsWith("Store Id not found"));
    }

    @Test
    void aWrongPasswordStopsTheJobAtSignIn() throws Exception {
        standIns = new StandIns(StandIns.SAMPLE_DATA, "api.password=wrong");
        JobService service = JobServiceFactory.getJobsService();

        // The 401 from login arrives wrapped, so the loop walks to the innermost cause to reach
        // the error handler's message.
        MerchantpulseException e = assertThrows(MerchantpulseException.class, () -> service.runJob(JobType.GET_PRODUCTS));
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals("Unauthorised access. Please contact administrator.", cause.getMessage());
        // The failed sign-in leaves PRODUCT empty.
        assertEquals(0, standIns.db.queryForObject("select count(*) from PRODUCT", Integer.class));
    }

    @Test
    void jobsRunWhileTheServerIsUnreachableMailItAndChangeNothing() throws Exception {
        standIns = new StandIns(StandIns.SAMPLE_DATA);
        JobService service = JobServiceFactory.getJobsService();
        // A pending sale gives SEND_TRANSACTIONS something it could send.
        standIns.sale(1, null, new Object[]{"9300000000011", 1, 3.3});
        // Moves the internet check off the server's port. Each new fixture sets this property back
        // to its server's port, so later tests are unaffected.
        System.setProperty("internet.check.port", "1");

        JobType[] jobs = {JobType.SEND_TRANSACTIONS, JobType.GET_PRODUCTS, JobType.GET_FULL_PRODUCTS,
                JobType.GET_PROMOTIONS, JobType.SEND_HEAD, JobType.WRITE_STOCK_SCAN, JobType.GET_STORE_INTRASTORE_DELIVERIES};
        for (JobType job : jobs) {
            // MAILS collects what Mailer's logger logs. Clearing it before each job makes each
            // assertion see only that job's mail, and job.name() identifies the job on failure.
            StandIns.MAILS.clear();
            service.runJob(job);
            assertEquals(Collections.singletonList("Internet Not Available for Store: Test Store"), StandIns.MAILS, job.name());
        }
        // The ITOB calls signal the same condition through their results instead: null orders, and
        // false from processing.
        assertNull(service.runJob(JobType.GET_ITOB_ORDERS));
        assertFalse(service.processNorviliaEntity(EntityType.ITOB_ORDER, Collections.singletonList(new ItobOrder())));

        // Nothing moved: the last sent BRecNo is still 0, no products arrived, and the one sale is
        // still there.
        assertEquals("0", standIns.setting("trans.last.brec.no"));
        assertEquals(0, standIns.db.queryForObject("select count(*) from PRODUCT", Integer.class));
        assertEquals(1, standIns.db.queryForObject("select count(*) from SALE_HEADER", Integer.class));
    }

    @Test
    void closeCashWithNoSalesSendsNothing() throws Exception {
        standIns = new StandIns(StandIns.SAMPLE_DATA);
        // The fixture sets last.close.cash to one hour ago, and the database holds no sales at
        // all.
        String lastClose = standIns.setting("last.close.cash");

        JobServiceFactory.getJobsService().runJob(JobType.CLOSE_CASH);

        assertTrue(standIns.server.received("addTempCloseCash").isEmpty());
        assertEquals(lastClose, standIns.setting("last.close.cash"));
    }
}
