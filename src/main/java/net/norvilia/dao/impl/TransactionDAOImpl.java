/*
 * Reads the sales whose record number is above a given value from SALE_HEADER and builds
 * Transaction objects with their lines. For each header row, a nested query groups its SALE_LINE
 * rows by product and price, summing the quantities. Barcodes are turned into product refs through
 * the supplied map. Failures at header or line level don't stop the read: they are reported by
 * mail with the store name from StoreInformation, and the affected sale is left out of the
 * returned list.
 */
package net.norvilia.dao.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import net.norvilia.Mailer;
import net.norvilia.config.StoreInformation;
import net.norvilia.dao.TransactionDAO;
import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.Transaction;
import net.norvilia.model.rest.Transline;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
public class TransactionDAOImpl implements TransactionDAO {

    /**
     * Used both for the header query and for the line query issued from inside the header row
     * mapper.
     */
    private JdbcTemplate jdbcTemplate;

    private static Logger logger = Logger.getLogger(TransactionDAO.class);

    // constatnts
    private static final String GET_ALL_TRANSACTIONS = " select id ,  BRecNo as ticketid, SaleTime as TIMESTAMP1, 1 as transtypeid, round(SaleTotal,2) as total, OrderNo as itobOrder from SALE_HEADER where BRecNo > ?";

    /**
     * Grouping by sale, product and price merges repeated lines into one; lines of 1 and 2 units
     * at 3.00 become a single line of qty 3.
     */
    private static final String GET_ALL_TRANSLINE = " select  t.SaleId as transid, t.ProdNo as barcode, sum(t.QtySold) as qty, t.NewUPrice as price from SALE_LINE t " +
            " inner join SALE_HEADER r on t.SaleId = r.id where t.SaleId = ? " +
            " group by t.SaleId, t.ProdNo, t.NewUPrice";

    /**
     * Supplies the store name used in every failure mail.
     */
    private StoreInformation storeInfo;

    @Autowired
    public TransactionDAOImpl(DataSource dataSource, StoreInformation storeInfo) {
        jdbcTemplate = new JdbcTemplate(dataSource);
        this.storeInfo = storeInfo;
    }

    /**
     * Each header row runs its own line query. A row that fails is mailed and becomes null. Nulls
     * and transactions without lines or with a failed line are removed before returning.
     */
    public List<Transaction> getTransactions(Long brecNo, Map<String, Product> products) {

        // Only headers with BRecNo strictly above brecNo are read; for example, 100 returns sales
        // 101 onward.
        List<Transaction> result = jdbcTemplate.query(GET_ALL_TRANSACTIONS,
                new Object[]{brecNo}, new RowMapper<Transaction>() {
                    public Transaction mapRow(ResultSet rs, int rowNumber) throws SQLException {
                    try {
                        Transaction tr = new Transaction();
                        tr.setTicketid(rs.getString("ticketid"));
                        // A null SaleTime throws here; the outer catch mails it and the row
                        // becomes null.
                        tr.setTimestamp(rs.getTimestamp("TIMESTAMP1").toLocalDateTime());
                        tr.setTotal(rs.getDouble("total"));
                        tr.setTransTypeId("1");
                        String itobOrder = rs.getString("itobOrder");
                        String transId = rs.getString("ticketid");

                        // Ticket 57 with order "ITOB12" gets transid "57-ITOB12-" and type 2, and
                        // an IHSS order gets type 4. An order containing both markers also gets
                        // type 4, while ticketid stays "57".
                        if (itobOrder != null && itobOrder.length() > 0 && (itobOrder.contains("ITOB") || itobOrder.contains("IHSS"))) {
                            transId = transId + "-" + itobOrder + "-";
                            if (itobOrder.contains("IHSS"))
                                tr.setTransTypeId("4");
                            else {
                                tr.setTransTypeId("2");
                            }
                        }
                        tr.setTransid(transId);
                        try {
                            // Runs once per header row while the outer result set is still being
                            // read.
                            List<Transline> t = jdbcTemplate.query(GET_ALL_TRANSLINE,
                                    new Object[]{rs.getString("id")}, new RowMapper<Transline>() {
                                        public Transline mapRow(ResultSet rs, int rowNum) throws SQLException {

                                            try {
                                                Transline tl = new Transline();
                                                tl.setPrice(rs.getDouble("price"));
                                                tl.setProductid(getProductId(rs.getString("barcode")));
                                                tl.setQty(rs.getDouble("qty"));
                                                return tl;
                                            } catch (Exception e) {
                                                new Mailer().logMail("Problem occured whle fetching transaction line for store  " + storeInfo.getStoreName(), e);

                                            }

                                            // A null line makes the final filter drop the whole
                                            // sale.
                                            return null;
                                        }

                                        // A barcode missing from the map does not fail the line;
                                        // "930" becomes "Unknown-930".
                                        private String getProductId(String id) {
                                            boolean contains = products.containsKey(id);
                                            if (contains)
                                                return products.get(id).getRef();

                                            return "Unknown-" + id;
                                        }

                                    });
                            // An empty line list is mailed here, and the filter later drops the
                            // sale.
                            if (t == null || t.isEmpty()) {
                                new Mailer().logMail("No trasaction line exists for trasaction id: " + tr.getTransid() + " for store " + storeInfo.getStoreName());
                            }
                            tr.setTranslines(t);
                        } catch (Exception e) {
                            new Mailer().logMail("Problem occured while fetching transaction lines for store " + storeInfo.getStoreName() + " . Trasaction Id is: " + tr.getTransid(), e);

                        }
                        // After a line-query failure the transaction is still returned, with no
                        // lines set by this call.
                        return tr;
                        }catch(Exception e)
                        {
                            new Mailer().logMail("Problem while fetching Transaction for store id:" + storeInfo.getStoreName(), e);
                        }

                        return null;
                    }
                });
                 if(result!=null)
                 {
                    // A sale whose header, line query or one of its lines failed is left out of the
                    // result and is reported only through the mail.
                    List<Transaction> tempTrans =result.stream().filter(t -> (t!=null && t.getTranslines()!=null && !t.getTranslines().isEmpty() && !t.getTranslines().contains(null))).collect(Collectors.toList());
                  // Each kept transaction is logged at info level through its string form.
                  tempTrans.forEach(t->logger.info(t));
                  return tempTrans;
                 }

                return result;
    }

}
