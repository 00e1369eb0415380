/*
 * Checks both sides after each job: the requests the server received, and the POS rows and
 * settings left behind. start() passes extra settings such as trans.last.brec.no.
 * startWithProducts() first loads the POS script and runs a full product load, for jobs that need
 * products present. The @AfterEach step clears the Quartz default scheduler and the two cron
 * system properties before closing StandIns, so neither jobs nor schedules carry over into the
 * next test.
 */
package net.norvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import net.norvilia.entity.NorviliaEntity;
import net.norvilia.exceptions.InvalidJobTypeException;
import net.norvilia.jobs.EntityType;
import net.norvilia.jobs.JobType;
import net.norvilia.jobs.service.JobService;
import net.norvilia.service.JobServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * One test a job, each run as another program runs it, through JobServiceFactory, against the
 * sample data of the head office stand-in.
 */
class JobsTest {

    private StandIns standIns;

    @AfterEach
    void stop() throws Exception {
        // The Quartz default scheduler is shared, so its jobs are cleared before StandIns closes.
        // No scheduled job then fires after the close.
        StdSchedulerFactory.getDefaultScheduler().clear();
        System.clearProperty("cron.close.cash.schedule");
        System.clearProperty("cron.get.full.products.schedule");
        standIns.close();
    }

    private JobService start(String... settings) throws Exception {
        standIns = new StandIns(StandIns.SAMPLE_DATA, settings);
        return JobServiceFactory.getJobsService();
    }

    /** The sample POS database after GET_FULL_PRODUCTS. */
    private JobService startWithProducts() throws Exception {
        JobService service = start();
        // Loads the POS script through H2's RUNSCRIPT before the full product load.
        standIns.db.execute("RUNSCRIPT FROM 'stubs/pos-sample-data.sql'");
        service.runJob(JobType.GET_FULL_PRODUCTS);
        return service;
    }

    private List<Map<String, Object>> rows(String sql, Object... args) {
        return standIns.db.queryForList(sql, args);
    }

    @Test
    void sendTransactionsSendsTheSalesAfterTheMarkInBatchesAndMovesIt() throws Exception {
        // The mark starts at 1, so sale 1 is skipped. A batch size of 1 makes each later sale its
        // own request.
        JobService service = start("trans.last.brec.no=1", "trans.batch.size=1");
        standIns.sale(1, null, new Object[]{"9300000000011", 1, 3.3});
        standIns.sale(2, null, new Object[]{"9300000000011", 2, 3.3});
        standIns.sale(3, "ITOB-100000031", new Object[]{"9300000000028", 1, 2.75});

        service.runJob(JobType.SEND_TRANSACTIONS);

        List<JsonNode> sent = standIns.server.received("addTransaction");
        assertEquals(2, sent.size());
        JsonNode first = sent.get(0).get("transactions").get(0);
        assertEquals("2", first.get("transid").asText());
        // The barcode 9300000000011 goes out as the catalogue ref REF-101, with the qty of 2 as
        // sold.
        assertEquals("REF-101", first.get("translines").get(0).get("productid").asText());
        assertEquals(2.0, first.get("translines").get(0).get("qty").asDouble());
        // Sale 3 carries order ITOB-100000031, so its transid is the BRecNo, then the order
        // number, then a trailing dash.
        assertEquals("3-ITOB-100000031-", sent.get(1).get("transactions").get(0).get("transid").asText());
        // The mark moves to the last BRecNo sent.
        assertEquals("3", standIns.setting("trans.last.brec.no"));

        standIns.sale(4, null, new Object[]{"9300000000028", 1, 2.75});
        // A second run sends only sale 4, the one past the mark, and moves the mark to 4.
        service.runJob(JobType.SEND_TRANSACTIONS);

        sent = standIns.server.received("addTransaction");
        assertEquals(3, sent.size());
        assertEquals("4", sent.get(2).get("transactions").get(0).get("transid").asText());
        assertEquals("4", standIns.setting("trans.last.brec.no"));
    }

    @Test
    void getProductsInsertsTheStoresProductsWithTaxInOneGroupPerSubCategory() throws Exception {
        JobService service = start();

        service.runJob(JobType.GET_PRODUCTS);

        // The five products of store "1" are inserted.
        assertEquals(5, rows("select * from PRODUCT").size());
        Map<String, Object> cola = rows("select * from PRODUCT where ProdNo = '9300000000011'").get(0);
        // 3.30 is the stored price with tax included, and the active flag reads "Y".
        assertEquals(3.30, ((Number) cola.get("RetailPrice")).doubleValue(), 0.001);
        assertEquals("Y", cola.get("ActiveFlg"));
        assertEquals("Drinks", standIns.db.queryForObject("select MainGroupNme from PRODUCT_GROUP_MAIN where MainGuid = ?",
                String.class, cola.get("ProductGroupMainGuid")));
        // Product 9300000000028 is expected in the same group as the cola.
        assertEquals(1, rows("select * from PRODUCT where ProductGroupMainGuid = ? and ProdNo = '9300000000028'",
                cola.get("ProductGroupMainGuid")).size());
    }

    @Test
    void getFullProductsUpdatesEveryProductEvenWhenFetchedBefore() throws Exception {
        JobService service = start();
        service.runJob(JobType.GET_PRODUCTS);
        // Every price is overwritten first, so the full load has to write them all again.
        standIns.db.update("update PRODUCT set RetailPrice = 9.99");

        service.runJob(JobType.GET_FULL_PRODUCTS);

        Map<String, Object> cola = rows("select * from PRODUCT where ProdNo = '9300000000011'").get(0);
        assertEquals(3.30, ((Number) cola.get("RetailPrice")).doubleValue(), 0.001);
        // RowVer 2 shows one update on top of the insert.
        assertEquals(2, cola.get("RowVer"));
    }

    @Test
    void getPromotionsSavesTwoForDealsAndTopUpsAndRedoesThemOnTheNextRun() throws Exception {
        JobService service = startWithProducts();

        // Runs the job twice with the same expectations, so the second run must undo the first
        // before saving again. Doubled rows, or prices cut twice, would fail the checks.
        for (int run = 0; run < 2; run++) {
            service.runJob(JobType.GET_PROMOTIONS);

            // The two-for price is stored in MULTI_PRICE, while the product's own RetailPrice
            // stays at 3.30 below.
            assertEquals(2.80, standIns.db.queryForObject(
                    "select UnitPrice from MULTI_PRICE where ProdNo = '9300000000011' and MinQty = 2 and MaxQty = 2", Double.class), 0.001);
            assertEquals(2, rows("select * from MULTI_PRICE").size());
            assertEquals(1, rows("select * from PRODUCT_TOPUP").size());
            // The prices of the products in the top-up group after the top-up, with only one
            // PRODUCT_TOPUP row.
            assertEquals(31.50, standIns.db.queryForObject(
                    "select RetailPrice from PRODUCT where ProdNo = '9300000000035'", Double.class), 0.001);
            assertEquals(298.00, standIns.db.queryForObject(
                    "select RetailPrice from PRODUCT where ProdNo = '9300000000042'", Double.class), 0.001);
            assertEquals(3.30, standIns.db.queryForObject(
                    "select RetailPrice from PRODUCT where ProdNo = '9300000000011'", Double.class), 0.001);
        }
    }

    @Test
    void sendHeadSendsTheGitHeadOfTheInstalledBuild() throws Exception {
        JobService service = start();
        // Reads HEAD with git from the working directory, so this test needs git on the path and a
        // checkout with at least one commit.
        Process git = new ProcessBuilder("git", "rev-list", "--max-count=1", "HEAD").start();
        String head = new BufferedReader(new InputStreamReader(git.getInputStream())).readLine();

        service.runJob(JobType.SEND_HEAD);

        List<JsonNode> sent = standIns.server.received("sendHead");
        assertEquals(1, sent.size());
        // The job must send the same commit id that git reports, along with store id "1".
        assertEquals(head, sent.get(0).get("currentHead").asText());
        assertEquals("1", sent.get(0).get("storeId").asText());
    }

    @Test
    void closeCashPostsTheSalesSinceTheLastCloseAndMovesItToNow() throws Exception {
        JobService service = start();
        // Kept so the last check can show that the mark moved forward.
        String lastClose = standIns.setting("last.close.cash");
        long paidByTwoCards = standIns.sale(1, null, new Object[]{"9300000000011", 1, 10});
        standIns.sale(2, null, new Object[]{"9300000000011", 2, 10});
        standIns.sale(3, "ITOB-1", new Object[]{"9300000000011", 1, 5});
        // Sale 1 is paid in two parts, 4 and 6, and the eftposAmount of 10 below is their sum.
        standIns.db.update("insert into SALE_PAYMENT (SaleId, PaymentTypeId, PayAmt) values (?, 2, 4), (?, 2, 6)", paidByTwoCards, paidByTwoCards);
        // Adds two WS sales, one plain and one with order IHSS-2, both timed now.
        standIns.db.update("insert into SALE_HEADER (SaleTime, BRecNo, SaleType, SaleTotal, OrderNo) values (?, 4, 'WS', 4, null), (?, 5, 'WS', 7, 'IHSS-2')",
                LocalDateTime.now(), LocalDateTime.now());

        service.runJob(JobType.CLOSE_CASH);

        List<JsonNode> sent = standIns.server.received("addTempCloseCash");
        assertEquals(1, sent.size());
        // amount 30, wsamount 4 and ssamount 5 are the totals expected from these five sales, and
        // customerCount is 5.
        assertEquals(30.0, sent.get(0).get("amount").asDouble());
        assertEquals("5", sent.get(0).get("customerCount").asText());
        assertEquals(4.0, sent.get(0).get("wsamount").asDouble());
        assertEquals(5.0, sent.get(0).get("ssamount").asDouble());
        assertEquals(10.0, sent.get(0).get("eftposAmount").asDouble());
        assertEquals("1", sent.get(0).get("storeId").asText());
        // last.close.cash is parsed as a LocalDateTime and must move past its old value.
        assertTrue(LocalDateTime.parse(standIns.setting("last.close.cash")).isAfter(LocalDateTime.parse(lastClose)));
    }

    @Test
    void writeStockScanWritesEachScanAsOnePosSaleAndAnswersIt() throws Exception {
        JobService service = startWithProducts();

        service.runJob(JobType.WRITE_STOCK_SCAN);

        // The scan becomes two sale lines, ordered by ProdNo with the first holding 6 units, under
        // one SALE_HEADER paid 28.05.
        List<Map<String, Object>> lines = rows("select ProdNo, QtySold from SALE_LINE order by ProdNo");
        assertEquals(2, lines.size());
        assertEquals(6.0, ((Number) lines.get(0).get("QtySold")).doubleValue());
        assertEquals(28.05, standIns.db.queryForObject("select PayAmt from SALE_PAYMENT", Double.class), 0.001);
        assertEquals(1, rows("select * from SALE_HEADER").size());
        JsonNode answer = standIns.server.received("stockScanResponse").get(0);
        // The server is told the ids of the lines written, and that the scan is not completed (0).
        assertEquals("[5011,5013]", answer.get("stockscanlineids").toString());
        assertEquals(0, answer.get("iscompleted").asInt());

        // A second run must not write the same scan again, so there is still one header.
        service.runJob(JobType.WRITE_STOCK_SCAN);
        assertEquals(1, rows("select * from SALE_HEADER").size());
    }

    @Test
    void intrastoreDeliveriesBecomeSalesSplitNear2500AndAreConfirmed() throws Exception {
        JobService service = startWithProducts();

        service.runJob(JobType.GET_STORE_INTRASTORE_DELIVERIES);

        // The delivery is written as two sales, IHSS-701 first, with totals of 1650 and 1562, each
        // below 2500.
        List<Map<String, Object>> sales = rows("select Id, OrderNo, SaleTotal from SALE_HEADER order by Id");
        assertEquals(2, sales.size());
        assertEquals("IHSS-701", sales.get(0).get("OrderNo"));
        assertEquals(1650.0, ((Number) sales.get(0).get("SaleTotal")).doubleValue(), 0.001);
        assertEquals(1562.0, ((Number) sales.get(1).get("SaleTotal")).doubleValue(), 0.001);
        // The MISC123 line keeps the description "Misc and sundry".
        assertEquals("Misc and sundry", standIns.db.queryForObject(
                "select ProdDesc from SALE_LINE where ProdNo = 'MISC123'", String.class));
        // The confirmation carries delivery id 701.
        assertEquals(701, standIns.server.received("storeDeliveryResponse").get(0).get("deliveryid").asInt());
    }

    @Test
    void itobOrdersAreFetchedThenWrittenAsSalesAndMarkedProcessed() throws Exception {
        JobService service = startWithProducts();

        // The fetched orders are returned, not written. processNorviliaEntity then writes them and
        // reports true.
        List<NorviliaEntity> orders = service.runJob(JobType.GET_ITOB_ORDERS);
        assertEquals(1, orders.size());
        assertTrue(service.processNorviliaEntity(EntityType.ITOB_ORDER, orders));

        // The sale takes "ITOB-" and the order's increment_id as its OrderNo, with a total of
        // 14.85 and four lines.
        assertEquals("ITOB-100000031", standIns.db.queryForObject("select OrderNo from SALE_HEADER", String.class));
        assertEquals(14.85, standIns.db.queryForObject("select SaleTotal from SALE_HEADER", Double.class), 0.001);
        assertEquals(4, rows("select * from SALE_LINE").size());
        // entity_id 31 is sent to mark the order processed.
        assertEquals("31", standIns.server.received("itob/updateItobOrderStatus").get(0).get("entity_id").asText());
        // Once processed, the order is not fetched again, and the job returns null rather than an
        // empty list.
        assertNull(service.runJob(JobType.GET_ITOB_ORDERS));
    }

    @Test
    void scheduleJobRegistersEachTypeOnceRefusesItobAndFiresTheJobs() throws Exception {
        // Both crons fire every second, so the close cash and full product jobs run within the
        // wait below.
        System.setProperty("cron.close.cash.schedule", "* * * * * ?");
        System.setProperty("cron.get.full.products.schedule", "* * * * * ?");
        JobService service = start();
        // One sale gives close cash a non-zero amount to post.
        standIns.sale(1, null, new Object[]{"9300000000011", 1, 10});
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();

        for (JobType type : JobType.values()) {
            if (type == JobType.GET_ITOB_ORDERS) {
                // GET_ITOB_ORDERS cannot be scheduled and throws InvalidJobTypeException.
                assertThrows(InvalidJobTypeException.class, () -> service.scheduleJob(type));
            } else {
                service.scheduleJob(type);
            }
        }
        int jobs = scheduler.getJobKeys(GroupMatcher.anyGroup()).size();
        assertEquals(8, jobs);
        // Scheduling CLOSE_CASH again, or GET_PRODUCTS through a new call to JobServiceFactory,
        // must not add a job.
        service.scheduleJob(JobType.CLOSE_CASH);
        JobServiceFactory.getJobsService().scheduleJob(JobType.GET_PRODUCTS);
        assertEquals(jobs, scheduler.getJobKeys(GroupMatcher.anyGroup()).size());

        // Polls up to 100 times, 100 ms apart (about 10 seconds), until close cash has posted and
        // products exist.
        for (int i = 0; i < 100 && (standIns.server.received("addTempCloseCash").isEmpty()
                || rows("select * from PRODUCT").isEmpty()); i++) {
            Thread.sleep(100);
        }
        // Close cash posts the single sale of 10, and the full load inserts all five products.
        assertEquals(10.0, standIns.server.received("addTempCloseCash").get(0).get("amount").asDouble());
        assertEquals(5, rows("select * from PRODUCT").size());

        // The full load fetched none of the store's products as new ones.
        scheduler.deleteJob(new JobKey("1-getfullproducts"));
        // Waits for any run still in progress, so the GET_PRODUCTS run below does not overlap a
        // full load.
        while (!scheduler.getCurrentlyExecutingJobs().isEmpty()) {
            Thread.sleep(50);
        }
        // Mails from the scheduled runs are cleared so that only those of GET_PRODUCTS count. The
        // assertion message lists any mails that were sent.
        StandIns.MAILS.clear();
        service.runJob(JobType.GET_PRODUCTS);
        assertTrue(StandIns.MAILS.isEmpty(), StandIns.MAILS.toString());
    }
}
