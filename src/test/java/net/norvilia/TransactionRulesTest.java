/*
 * Sends POS sales through SEND_TRANSACTIONS to a local head office server and checks the
 * addTransaction body it received. It covers which sales go, the transid and transtypeid each
 * gets, how lines map to product refs, and where trans.last.brec.no ends up.
 */
package net.norvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;

import net.norvilia.jobs.JobType;
import net.norvilia.service.JobServiceFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TransactionRulesTest {

    private StandIns standIns;

    @AfterEach
    void stop() {
        standIns.close();
    }

    @Test
    void salesGetTheirOrderTypesAndIdsAndUnknownProductsAndSalesWithoutLinesAreHandled() throws Exception {
        standIns = new StandIns(StandIns.SAMPLE_DATA);
        // Sale 1 has two 3.3 lines of one barcode, a 2.5 line of the same barcode, and a line for
        // barcode 0000, which no product has. Sale 5 has no lines.
        standIns.sale(1, null, new Object[]{"9300000000011", 1, 3.3}, new Object[]{"9300000000011", 2, 3.3},
                new Object[]{"9300000000011", 1, 2.5}, new Object[]{"0000", 1, 1});
        standIns.sale(2, "IHSS-5", new Object[]{"9300000000028", 1, 2.75});
        standIns.sale(3, "ITOB-7", new Object[]{"9300000000028", 1, 2.75});
        standIns.sale(4, "WEB-9", new Object[]{"9300000000028", 1, 2.75});
        standIns.sale(5, null);

        JobServiceFactory.getJobsService().runJob(JobType.SEND_TRANSACTIONS);

        JsonNode sent = standIns.server.received("addTransaction").get(0).get("transactions");
        // Four of the five sales are sent; the line-less sale 5 is not.
        assertEquals(4, sent.size());
        JsonNode plain = sent.get(0);
        assertEquals("1", plain.get("transid").asText());
        assertEquals("1", plain.get("transtypeid").asText());
        Set<String> lines = new HashSet<>();
        // Lines are compared as a set, so their order does not matter. The two 3.3 lines arrive as
        // one line of quantity 3, and the unknown barcode arrives as Unknown-0000.
        plain.get("translines").forEach(l -> lines.add(l.get("productid").asText() + " " + l.get("qty") + " @ " + l.get("price")));
        assertEquals(Set.of("REF-101 3.0 @ 3.3", "REF-101 1.0 @ 2.5", "Unknown-0000 1.0 @ 1.0"), lines);
        // IHSS and ITOB order numbers give transids made of BRecNo, the order number and a
        // trailing dash, with types 4 and 2. WEB-9 is sent like a plain sale, as 4 with type 1.
        assertEquals("2-IHSS-5-", sent.get(1).get("transid").asText());
        assertEquals("4", sent.get(1).get("transtypeid").asText());
        assertEquals("3-ITOB-7-", sent.get(2).get("transid").asText());
        assertEquals("2", sent.get(2).get("transtypeid").asText());
        assertEquals("4", sent.get(3).get("transid").asText());
        assertEquals("1", sent.get(3).get("transtypeid").asText());
        // It ends at 4, sale 4's BRecNo, not at the 5 of the line-less sale.
        assertEquals("4", standIns.setting("trans.last.brec.no"));
    }

    @Test
    void aBarcodeSharedByTwoProductsIsSentAsTheFirstOnesRef() throws Exception {
        standIns = new StandIns(StandIns.data("""
                {"stores": {"1": {"products": [{"id": "1", "barcode": "B", "ref": "R1"}, {"id": "2", "barcode": "B", "ref": "R2"}]}}}"""));
        standIns.sale(1, null, new Object[]{"B", 1, 2});

        JobServiceFactory.getJobsService().runJob(JobType.SEND_TRANSACTIONS);

        JsonNode line = standIns.server.received("addTransaction").get(0).get("transactions").get(0).get("translines").get(0);
        // With barcode B on two products, the line takes the ref of the product listed first.
        assertEquals("R1", line.get("productid").asText());
    }
}
