/*
 * Runs the stock scan, intrastore delivery and ITOB order jobs against a fresh in-memory database
 * and a local head office server fed with inline JSON, then checks the SALE_HEADER and SALE_LINE
 * rows written and what the server received. Each test calls start first. It builds the fixture,
 * adds products S1 and S2, and only then asks JobServiceFactory for a service. That order matters
 * because the fixture writes the settings file and sets config.home, and the service reads its
 * store id from those settings. The AfterEach hook stops that test's server and shuts down its
 * database.
 */
package net.norvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import net.norvilia.entity.NorviliaEntity;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.EntityType;
import net.norvilia.jobs.JobType;
import net.norvilia.jobs.service.JobService;
import net.norvilia.service.JobServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules by which stock scans, intrastore deliveries and ITOB orders become POS sales. */
class PosSalesRulesTest {

    private StandIns standIns;

    @AfterEach
    void stop() {
        standIns.close();
    }

    private JobService start(String json) throws Exception {
        standIns = new StandIns(StandIns.data(json));
        // S1 sells at 11 including tax, since every product gets TaxRate 0.1, and costs 7.333. S2
        // sells at 5 and costs 0. Both sit in groups G1 and SU.
        standIns.product("S1", 11, 7.333, "G1", "SU");
        standIns.product("S2", 5, 0, "G1", "SU");
        return JobServiceFactory.getJobsService();
    }

    /**
     * Joins each line to its header, so a condition may use either table, and also returns the
     * header's OrderNo. The where text is pasted into the SQL as it is. Rows come in line id
     * order, so get(0) and get(1) are stable.
     */
    private List<Map<String, Object>> lines(String where) {
        return standIns.db.queryForList("select l.*, h.OrderNo from SALE_LINE l join SALE_HEADER h on l.SaleId = h.Id where "
                + where + " order by l.Id");
    }

    /**
     * Columns come back as whatever Number the driver picks; widening to double lets assertEquals
     * compare them with double literals.
     */
    private static double number(Map<String, Object> row, String column) {
        return ((Number) row.get(column)).doubleValue();
    }

    @Test
    void stockScanLinesGetProfitAndMarkupAndUnknownBarcodesFail() throws Exception {
        // Scan 1 mixes a sold product, a zero quantity, an unknown barcode and S3, which exists
        // only once it is added below. Scan 2 holds nothing but an unknown barcode.
        JobService service = start("""
                {"stores": {"1": {"stockscans": [
                  {"stockscanid": 1, "productcount": 4, "products": [
                    {"stockscanlineid": 11, "productid": "S1", "qty": 2},
                    {"stockscanlineid": 12, "productid": "S2", "qty": 0},
                    {"stockscanlineid": 13, "productid": "NOPE", "qty": 1},
                    {"stockscanlineid": 14, "productid": "S3", "qty": 1}]},
                  {"stockscanid": 2, "productcount": 1, "products": [
                    {"stockscanlineid": 21, "productid": "NOPE", "qty": 1}]}
                ]}}}""");
        // S3 is added after the data file is loaded but before the job runs. Its TaxRate is forced
        // to 0, so it adds nothing to TotTax.
        standIns.product("S3", 4, 2, "G1", "SU");
        standIns.db.update("update PRODUCT set TaxRate = 0 where ProdNo = 'S3'");

        service.runJob(JobType.WRITE_STOCK_SCAN);

        Map<String, Object> s1 = lines("l.ProdNo = 'S1'").get(0);
        // The expected values match (11 / 1.1 − 7.333) × 2 = 5.334, rounded to 5.33, and a markup
        // of 2.667 / 7.333 ≈ 0.3637.
        assertEquals(5.33, number(s1, "TotalProfit"));
        assertEquals(0.3637, number(s1, "MarkupPerc"));
        assertEquals("AUTO", s1.get("DiscType"));
        Map<String, Object> s2 = lines("l.ProdNo = 'S2'").get(0);
        assertEquals(0.0, number(s2, "NewUPrice"));
        assertEquals(0.0, number(s2, "TotalProfit"));
        assertEquals("MAN", s2.get("DiscType"));
        // SaleTotal 26 is S1's 2 × 11 plus S3's 1 × 4, with S2 at quantity 0. TotTax 2 is the 10
        // percent tax inside S1's 22, since S3 is tax-free.
        assertEquals(26.0, standIns.db.queryForObject("select SaleTotal from SALE_HEADER", Double.class));
        assertEquals(2.0, standIns.db.queryForObject("select TotTax from SALE_HEADER", Double.class));

        List<JsonNode> answers = standIns.server.received("stockScanResponse");
        assertEquals(1, answers.size());
        assertEquals("[14,11,12]", answers.get(0).get("stockscanlineids").toString());
        assertEquals(0, answers.get(0).get("iscompleted").asInt());
        assertEquals(1, standIns.db.queryForObject("select count(*) from SALE_HEADER", Integer.class));
    }

    @Test
    void deliveriesSplitNear2500FallBackToMisc123AndFailWholeWithoutIt() throws Exception {
        // Delivery 1's product ids map to barcodes S1 and S2 through the store's product list.
        // Delivery 2 names product 9, which that list lacks.
        JobService service = start("""
                {"stores": {"1": {
                  "products": [{"id": "1", "barcode": "S1"}, {"id": "2", "barcode": "S2"}],
                  "deliveries": [
                    {"id": 1, "storeid": "1", "details": [
                      {"productid": "1", "units": 1, "price": 1500}, {"productid": "2", "units": 1, "price": 900},
                      {"productid": "1", "units": 1, "price": 300}, {"productid": "2", "units": 1, "price": 2300}]},
                    {"id": 2, "storeid": "1", "details": [{"productid": "9", "units": 2, "price": 1300}]}
                ]}}}""");

        // Without a MISC123 product the job throws on delivery 2, but by then delivery 1 has
        // already been written and answered.
        assertThrows(MerchantpulseException.class, () -> service.runJob(JobType.GET_STORE_INTRASTORE_DELIVERIES));

        // Delivery 1 is split into sales of 2400, 300 and 2300. 1500 + 900 stays together, while
        // adding 300 to 2400, or 2300 to 300, would each pass 2500.
        assertEquals(List.of(2400.0, 300.0, 2300.0), standIns.db.queryForList(
                "select SaleTotal from SALE_HEADER where OrderNo = 'IHSS-1' order by Id", Double.class));
        // Delivery 2 fails as a whole: none of its lines is written and it is not answered.
        assertEquals(0, lines("h.OrderNo = 'IHSS-2'").size());
        assertEquals(1, standIns.server.received("storeDeliveryResponse").size());

        // Once MISC123 exists, the rerun handles delivery 2. Delivery 1 is not served again
        // because the server skips deliveries it has answered, so IHSS-1 is not duplicated.
        standIns.product("MISC123", 0, 0, "G9", "SU");
        service.runJob(JobType.GET_STORE_INTRASTORE_DELIVERIES);

        List<Map<String, Object>> misc = lines("h.OrderNo = 'IHSS-2'");
        assertEquals(1, misc.size());
        // The unknown product is booked as MISC123 at the delivery's price of 1300 per unit.
        assertEquals("MISC123", misc.get(0).get("ProdNo"));
        assertEquals(1300.0, number(misc.get(0), "StdUPrice"));
        assertEquals(2, standIns.server.received("storeDeliveryResponse").size());
    }

    @Test
    void itobOrdersSplitNear2500AndCarryAnAdjustmentLine() throws Exception {
        // One ITOB order with lines of 2000, 600 and 1900 for known SKUs, plus an 11 line (old
        // price 22) whose SKU is unknown and whose name holds an '&'.
        JobService service = start("""
                {"itoborders": [{"entity_id": 7, "increment_id": "100007", "details": [
                  {"sku": "S1", "product_name": "One", "qty": "1", "price": "2000", "old_price": "2000"},
                  {"sku": "S2", "product_name": "Two", "qty": "1", "price": "600", "old_price": "600"},
                  {"sku": "S1", "product_name": "One", "qty": "1", "price": "1900", "old_price": "1900"},
                  {"sku": "NOPE", "product_name": "Snack & dip pack with a very long name", "qty": "1", "price": "11", "old_price": "22"}
                ]}]}""");
        // Fetching only reads the orders. Nothing is written until processNorviliaEntity, which
        // this test calls three times on the same list.
        List<NorviliaEntity> orders = service.runJob(JobType.GET_ITOB_ORDERS);

        // Without MISC123, processing throws, writes no header and does not mark the order
        // processed on the server.
        assertThrows(MerchantpulseException.class, () -> service.processNorviliaEntity(EntityType.ITOB_ORDER, orders));
        assertEquals(0, standIns.db.queryForObject("select count(*) from SALE_HEADER", Integer.class));
        assertTrue(standIns.server.received("itob/updateItobOrderStatus").isEmpty());

        standIns.product("MISC123", 0, 0, "G9", "SU");
        // With COUNTER_SALE_BRECNO emptied, processing still fails even though MISC123 now exists.
        // The row is put back as 0 before the run that succeeds. The exact three totals asserted
        // below show the failed run left no ITOB-100007 sale.
        standIns.db.update("delete from COUNTER_SALE_BRECNO");
        assertThrows(MerchantpulseException.class, () -> service.processNorviliaEntity(EntityType.ITOB_ORDER, orders));
        standIns.db.update("insert into COUNTER_SALE_BRECNO values (0)");
        assertTrue(service.processNorviliaEntity(EntityType.ITOB_ORDER, orders));

        // 600 and 1900 land in separate sales even though together they make exactly 2500.
        assertEquals(List.of(2000.0, 600.0, 1922.0), standIns.db.queryForList(
                "select SaleTotal from SALE_HEADER where OrderNo = 'ITOB-100007' order by Id", Double.class));
        List<Map<String, Object>> misc = lines("l.ProdNo = 'MISC123'");
        // The unknown line's name becomes MISC123's description, with '&' written as 'and' and the
        // text cut to 34 characters.
        assertEquals("Snack and dip pack with a very lon", misc.get(0).get("ProdDesc"));
        // The second MISC123 line has a NewUPrice of 10 against a StdUPrice of 11. The delta
        // allows for double rounding.
        assertEquals(10.0, number(misc.get(1), "NewUPrice"), 0.0001);
        assertEquals(11.0, number(misc.get(1), "StdUPrice"), 0.0001);
        // Only the successful run marks the order processed, and it does so once.
        assertEquals(1, standIns.server.received("itob/updateItobOrderStatus").size());
    }
}
