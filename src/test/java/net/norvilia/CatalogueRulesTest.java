/*
 * Runs the catalogue jobs against JSON given by each test and checks the POS rows they leave
 * behind. The checks cover prices with tax rounded to cents, updates of existing rows, skipped
 * products, product groups, and the top-ups and two-unit prices of promotions. Each test builds
 * its own StandIns from its JSON, gets the JobService through JobServiceFactory, seeds rows
 * through standIns.db where needed, runs one job and queries PRODUCT and the promotion tables. The
 * @AfterEach step closes the StandIns, so each test builds its own.
 */
package net.norvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;

import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.JobType;
import net.norvilia.jobs.service.JobService;
import net.norvilia.service.JobServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules of the products and promotions that come down from the head office. */
class CatalogueRulesTest {

    private StandIns standIns;

    @AfterEach
    void stop() {
        standIns.close();
    }

    /**
     * Builds StandIns from the given JSON before asking JobServiceFactory for the service. stop()
     * closes it after each test.
     */
    private JobService start(String json) throws Exception {
        standIns = new StandIns(StandIns.data(json));
        return JobServiceFactory.getJobsService();
    }

    private Map<String, Object> product(String prodNo) {
        return standIns.db.queryForMap("select * from PRODUCT where ProdNo = ?", prodNo);
    }

    private double price(String prodNo) {
        // RetailPrice may come back as any Number type, so it is read through Number.
        return ((Number) product(prodNo).get("RetailPrice")).doubleValue();
    }

    @Test
    void productsGetTaxRoundedToCentsUpdateExistingRowsAndSkipLongBarcodes() throws Exception {
        JobService service = start("""
                {"stores": {"1": {"products": [
                  {"id": "1", "barcode": "111", "display": "Water", "isactive": true, "taxid": "1", "pricesell": 1.99, "cost": 1, "subCategory": "Drinks"},
                  {"id": "2", "barcode": "222", "display": "Juice", "isactive": false, "taxid": "0", "pricesell": 5, "cost": 2, "subCategory": " DRINKS "},
                  {"id": "3", "barcode": "333", "display": "Chips new", "isactive": true, "taxid": "1", "pricesell": 4, "cost": 3, "subCategory": "Snacks"},
                  {"id": "4", "barcode": "1234567890123456", "display": "Too long", "isactive": true, "taxid": "1", "pricesell": 4, "cost": 3, "subCategory": "Snacks"},
                  {"id": "5", "barcode": "555", "display": "No group", "isactive": true, "taxid": "1", "pricesell": 1, "cost": 0, "subCategory": ""}
                ]}}}""");
        // Seeded with TaxRate 5, StdRetailPrice 3 and RowVer 1 so that an update can be told apart
        // from an insert. Afterwards only Descript, RetailPrice and RowVer should change.
        standIns.db.update("insert into PRODUCT (ProdNo, Descript, RetailPrice, StdRetailPrice, TaxRate, RowVer) values ('333', 'Chips', 3, 3, 5, 1)");

        // Runs under the German default locale, which writes decimals with a comma. The prices
        // below hold only if the job's rounding does not depend on the default locale. The old
        // locale is put back even if the job throws.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            service.runJob(JobType.GET_PRODUCTS);
        } finally {
            Locale.setDefault(locale);
        }

        // 1.99 with tax code "1" (10 %) gives 2.189, which rounds to 2.19. Tax code "0" leaves
        // Juice at 5.00.
        assertEquals(2.19, price("111"), 0.0001);
        assertEquals(10.0, ((Number) product("111").get("TaxRate")).doubleValue());
        assertEquals(5.00, price("222"), 0.0001);
        assertEquals("N", product("222").get("ActiveFlg"));
        // "Drinks" and " DRINKS " land in one group, so neither case nor surrounding spaces split
        // a group.
        assertEquals(product("111").get("ProductGroupMainGuid"), product("222").get("ProductGroupMainGuid"));

        Map<String, Object> updated = product("333");
        // 4 × 1.10 = 4.40 replaces the old price of 3. TaxRate and StdRetailPrice keep their
        // seeded values, and RowVer rises from 1 to 2.
        assertEquals(4.40, price("333"), 0.0001);
        assertEquals("Chips new", updated.get("Descript"));
        assertEquals(5.0, ((Number) updated.get("TaxRate")).doubleValue());
        assertEquals(3.0, ((Number) updated.get("StdRetailPrice")).doubleValue());
        assertEquals(2, updated.get("RowVer"));

        // The product with the 16-digit barcode is not stored at all.
        assertEquals(0, standIns.db.queryForObject("select count(*) from PRODUCT where ProdNo = '1234567890123456'", Integer.class));
        assertNull(product("555").get("ProductGroupMainGuid"));
        // Two groups in all, Drinks and Snacks. The empty subCategory of product 555 makes no
        // group.
        assertEquals(2, standIns.db.queryForObject("select count(*) from PRODUCT_GROUP_MAIN", Integer.class));
    }

    @Test
    void aProductThatFailsToSaveFailsTheJobAndSavesNone() throws Exception {
        // The second product has a long display name and no subCategory. The job is expected to
        // throw and leave PRODUCT empty, so the first product is not kept either.
        JobService service = start("""
                {"stores": {"1": {"products": [
                  {"id": "1", "barcode": "111", "display": "Water", "isactive": true, "taxid": "1", "pricesell": 1, "cost": 1, "subCategory": "Drinks"},
                  {"id": "2", "barcode": "222", "display": "Sparkling mineral water with lemon and lime", "isactive": true, "taxid": "1", "pricesell": 1, "cost": 1}
                ]}}}""");

        assertThrows(MerchantpulseException.class, () -> service.runJob(JobType.GET_PRODUCTS));
        assertEquals(0, standIns.db.queryForObject("select count(*) from PRODUCT", Integer.class));
    }

    @Test
    void promotionsCutTwoUnitPricesAndTopUpByCartonOrUnitAndMailTheFailedOnes() throws Exception {
        JobService service = start("""
                {"stores": {"1": {"promotions": [
                  {"promoid": "TWO", "barcode": "D1", "promotypeid": 6, "startdate": "2026-01-01", "enddate": "2099-12-31", "amount": 3, "ctnamount": 0},
                  {"promoid": "TOP", "barcode": "P1", "promotypeid": 1, "startdate": "2026-01-01", "enddate": "2099-12-31", "amount": 1.5, "ctnamount": 10},
                  {"promoid": "LATER", "barcode": "L1", "promotypeid": 1, "startdate": "2099-01-01", "enddate": "2099-12-31", "amount": 1, "ctnamount": 1},
                  {"promoid": "BAD", "barcode": "B1", "promotypeid": 1, "startdate": "2026-01-01", "enddate": "2099-12-31", "amount": 1, "ctnamount": 1},
                  {"promoid": "NONE", "barcode": "N1", "promotypeid": 1, "startdate": "2026-01-01", "enddate": "2099-12-31", "amount": 1, "ctnamount": 1}
                ]}}}""");
        // The sub group names differ in case ("outer", "CARTON"), and the top-up must still match
        // them.
        standIns.db.update("insert into PRODUCT_GROUP_SUB values ('SU', 'Unit'), ('SO', 'outer'), ('SC', 'CARTON')");
        // The first number is the RetailPrice the checks start from, and the two strings are the
        // main and sub group guids. B1 has no sub group.
        standIns.product("D1", 10, 5, "G2", "SU");
        standIns.product("D2", 4, 2, "G2", "SU");
        standIns.product("P1", 10, 5, "G1", "SU");
        standIns.product("P2", 12, 5, "G1", "SO");
        standIns.product("P3", 50, 30, "G1", "SC");
        standIns.product("L1", 6, 3, "G3", "SU");
        standIns.product("B1", 6, 3, "G4", null);

        // BAD and NONE fail, so the job throws, yet the checks below show the other promotions are
        // still saved.
        assertThrows(MerchantpulseException.class, () -> service.runJob(JobType.GET_PROMOTIONS));

        // TWO takes 3 off a pair. D1 gets (10 + 10 − 3) / 2 = 8.5, and D2, in the same main group,
        // gets (4 + 4 − 3) / 2 = 2.5, while D1's RetailPrice stays at 10.
        assertEquals(8.5, standIns.db.queryForObject("select UnitPrice from MULTI_PRICE where ProdNo = 'D1'", Double.class));
        assertEquals(2.5, standIns.db.queryForObject("select UnitPrice from MULTI_PRICE where ProdNo = 'D2'", Double.class));
        assertEquals(10.0, price("D1"));
        // TOP cuts the unit product by amount, 10 − 1.5 = 8.5. It cuts the outer and carton
        // products by ctnamount: 12 − 10 = 2 and 50 − 10 = 40.
        assertEquals(8.5, price("P1"));
        assertEquals(2.0, price("P2"));
        assertEquals(40.0, price("P3"));
        assertEquals(10.0, ((Number) product("P3").get("TopupAmount")).doubleValue());
        // One PRODUCT_TOPUP_GROUP row for each of G1's three sub groups.
        assertEquals(3, standIns.db.queryForObject("select count(*) from PRODUCT_TOPUP_GROUP g join PRODUCT_TOPUP t"
                + " on g.ProductTopupId = t.Id where t.ProductGroupMainGuid = 'G1'", Integer.class));
        assertEquals("Y", standIns.db.queryForObject("select AppliedFlg from PRODUCT_TOPUP where ProductGroupMainGuid = 'G1'", String.class));
        // LATER has not started yet, so it is saved with AppliedFlg "N", while TOP's flag is "Y".
        assertEquals("N", standIns.db.queryForObject("select AppliedFlg from PRODUCT_TOPUP where ProductGroupMainGuid = 'G3'", String.class));
        // B1 has no sub group, so BAD changes no price and saves no top-up for G4. BAD and NONE,
        // whose barcode N1 matches no product, are mailed in a table, and TOP is not.
        assertEquals(6.0, price("B1"));
        assertEquals(0, standIns.db.queryForObject("select count(*) from PRODUCT_TOPUP where ProductGroupMainGuid = 'G4'", Integer.class));
        assertTrue(StandIns.MAILS.stream().anyMatch(m -> m.contains("<tr><td>BAD</td></tr><tr><td>NONE</td></tr>") && !m.contains("TOP<")));
    }

    @Test
    void everyTopUpAndMultiPriceIsUndoneBeforePromotionsAreSaved() throws Exception {
        // Starts from an empty promotion list, so any change below comes from undoing the seeded
        // top-up and multi price.
        JobService service = start("{\"stores\": {\"1\": {\"promotions\": []}}}");
        standIns.product("U1", 7, 3, "G1", "SU");
        standIns.product("U2", 5, 3, "G1", "SU");
        standIns.db.update("insert into PRODUCT_TOPUP (ProductGroupMainGuid, TopupTypeId) values ('G1', 2)");
        long topup = standIns.db.queryForObject("select Id from PRODUCT_TOPUP", Long.class);
        standIns.db.update("insert into PRODUCT_TOPUP_GROUP (ProductTopupId, ProductGroupSubGuid, Amount) values (?, 'SU', 2)", topup);
        standIns.db.update("update PRODUCT set StdRetailPrice = 9, TopupId = ?, TopupAmount = 2 where ProdNo = 'U1'", topup);
        standIns.db.update("update PRODUCT set StdRetailPrice = 8, TopupId = ?, TopupAmount = 1, PromotionTotalAmount = 0.5, PackUOMId = null where ProdNo = 'U2'", topup);
        standIns.db.update("insert into MULTI_PRICE (ProdNo, MinQty, MaxQty, UnitPrice) values ('U1', 2, 2, 6)");

        service.runJob(JobType.GET_PROMOTIONS);

        // U1 goes back to 9, which is both 7 plus its TopupAmount of 2 and its StdRetailPrice. U2
        // is expected at 6, which is 5 plus its TopupAmount of 1, not its StdRetailPrice of 8.
        assertEquals(9.0, price("U1"));
        assertEquals(6.0, price("U2"));
        assertNull(product("U1").get("TopupId"));
        assertNull(product("U2").get("TopupAmount"));
        // Counts all three tables together, so one leftover row in any of them fails the test.
        assertEquals(0, standIns.db.queryForObject("select (select count(*) from PRODUCT_TOPUP) + (select count(*) from PRODUCT_TOPUP_GROUP)"
                + " + (select count(*) from MULTI_PRICE)", Integer.class));
    }
}
