/*
 * Turns an intrastore delivery into one or more retail sales in the point-of-sale tables.
 * pushToPOS asks getProducts to resolve each delivery line to a PRODUCT row, falling back to a
 * miscellaneous product, and to split the lines into batches by running value. Each non-empty
 * batch becomes one sale: a receipt number from the counter table, a SALE_HEADER row whose
 * generated id links the SALE_LINE rows, and one SALE_PAYMENT row for the batch total. Any
 * exception along the way is logged and reported as a false result rather than thrown.
 */
package net.norvilia.dao.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.norvilia.dao.IntrastoreDeliveryDAO;
import net.norvilia.dao.ItobDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.storedelivery.StoreIntrastoreDelivery;
import net.norvilia.model.rest.storedelivery.StoreIntrastoreDeliveryDetail;

import org.apache.commons.math3.util.Precision;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;

@Component
public class IntrastoreDeliveryDAOImpl implements IntrastoreDeliveryDAO {
    private static Logger logger = Logger.getLogger(IntrastoreDeliveryDAO.class);
    private JdbcTemplate jdbcTemplate;
    private final String GET_BREC_NO = " SELECT TOP 1 NextId FROM COUNTER_SALE_BRECNO WITH (UPDLOCK)";
    private final String UPDATE_BREC_NO = " UPDATE COUNTER_SALE_BRECNO SET NextId = ? ";
    private final String INSERT_SALE_HEADER =
            "INSERT INTO SALE_HEADER(SaleDate, SaleTime, BRecNo, SaleType, OverrideOccurredFlg, TenderTotal, RoundOff, SaleTotal, CashOut, Change, TotDisc, TotTax,Machine, OrderNo)                                 VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private final String GET_PRODUCT_BY_CODE = "SELECT * FROM [PRODUCT] WHERE ProdNo= ?";
    private DataSourceTransactionManager manager;

    @Autowired
    public IntrastoreDeliveryDAOImpl(DataSource dataSource, DataSourceTransactionManager manager) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.manager = manager;
    }

    /**
     * Returns true only when every batch was written. A missing product, a failed sale line, a
     * missing generated key or any database error gives false. The header must be written first,
     * because the lines and the payment refer to its generated id.
     */
    @Override
    public boolean pushToPOS(StoreIntrastoreDelivery delivery, Map<String, Product> mappingProducts) {
        boolean result = false;
        try {
            List<List<ItobDAO.Product>> productsList = getProducts(delivery.getDetails(), mappingProducts);
            for( List<ItobDAO.Product> products:productsList) {
                if (products != null && products.size() > 0) {
                    long bRecNo = getBRecNo();
                    if (bRecNo >= 0) {
                        double transAmount = products.stream().mapToDouble(p -> p.getStdRetailPrice() * p.getQty()).sum();
                        // Every batch from one delivery gets the same order number, e.g. delivery
                        // 57 gives IHSS-57. The close-cash query picks out these sales by the
                        // IHSS- prefix.
                        String orderNo = "IHSS-" + delivery.getId();
                        long saleHeaderId = writeSaleHeader(bRecNo, transAmount, orderNo).longValue();
                        List<ItobDAO.Product> failedPrds = writeSaleLines(saleHeaderId, products);
                        // Line inserts collect their failures instead of throwing, so this check
                        // is what turns a failed line into a false result. It also stops the
                        // payment for that batch from being written.
                        if (failedPrds.size() > 0) {
                            throw new MerchantpulseException("Sale Line Entries Failed. Please contact administrator.");
                        }

                        writePayment(saleHeaderId, transAmount);
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * Records the whole batch total as one payment of type 1, which the close-cash EFT total (type
     * 2 only) does not include.
     */
    private void writePayment(long headerId, double paymentamount) {
        String query = "INSERT INTO SALE_PAYMENT (SaleId, PaymentTypeId, PayAmt)  values(?,?,?)";
        getJdbcTemplate().update(query, headerId, 1, paymentamount);
    }

    /**
     * Each product is inserted on its own, so one bad row does not stop the rest. The returned
     * list holds the products whose insert threw and is empty when all succeeded.
     */
    private List<ItobDAO.Product> writeSaleLines(long headerId, List<ItobDAO.Product> products) {
        List<ItobDAO.Product> failedProducts = new ArrayList<>();
        String query = "INSERT INTO SALE_LINE(SaleId, ProdNo, ProdDesc, DiscountedFlg," +
                "CostPrice, StdUPrice, NewUPrice, QtySold, UnitNo, UnitName," +
                "TaxRate, DepartmentId, MainCat, SubCat, DiscType, SupplierNo, TotalProfit, MarkupPerc, RebateAmt) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        for (ItobDAO.Product p : products) {
            try {
                getJdbcTemplate().update(query, headerId, p.getProdNo(), p.getDescript(), p.getDiscountedFlg(),
                        p.getCostPrice(), p.getStdRetailPrice(), p.getRetailPrice(), p.getQty(), p.getUnitNo(),
                        p.getUnitName(), p.getTaxRate(), p.getDepartmentId(), p.getMainCat(), p.getSubCat(), p.getDiscType(),
                        p.getSupplierNo(), p.getTotalProfit(), p.getMarkupPerc(), p.getRebateAmt());
            } catch (Exception e) {
                failedProducts.add(p);
                logger.info("Sale Line failed for product id: " + p.getProdNo(), e);
                e.printStackTrace();
            }
        }

        return failedProducts;
    }

    private Number writeSaleHeader(long bRecNo, double totalAmount, String orderNo) {
        // Takes the tax contained in a tax-inclusive total as one eleventh, rounded to cents:
        // 110.00 gives 10.00 and 2500.00 gives 227.27.
        double tax = Precision.round((totalAmount * 0.1) / 1.1, 2);
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement ps = connection.prepareStatement(INSERT_SALE_HEADER, Statement.RETURN_GENERATED_KEYS);
            // SaleDate is today's midnight and SaleTime the current moment, both from the server
            // clock; the close-cash window filters on SaleTime.
            ps.setTimestamp(1, Timestamp.valueOf(LocalDate.now().atStartOfDay()));
            ps.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
            ps.setLong(3, bRecNo);
            ps.setString(4, "RS");
            ps.setString(5, "N");
            ps.setDouble(6, totalAmount);
            ps.setDouble(7, 0);
            ps.setDouble(8, totalAmount);
            ps.setDouble(9, 0);
            ps.setDouble(10, 0);
            ps.setDouble(11, 0);
            ps.setDouble(12, tax);
            ps.setString(13, "POS1");
            ps.setString(14, orderNo);
            return ps;
        }, keyHolder);

        // The id comes from the database's generated keys. Without it no line could be linked, so
        // the sale is abandoned with an exception.
        if (keyHolder.getKey() == null) {
            throw new MerchantpulseException("Error while creating topup.");
        }
        return keyHolder.getKey();
    }

    /**
     * Reads the counter, adds one, stores the new value and returns it, e.g. NextId 41 returns 42
     * and leaves 42 in the table. With no counter row, queryForObject throws and pushToPOS reports
     * false.
     */
    private long getBRecNo() {
        long bRecNo = getJdbcTemplate().queryForObject(GET_BREC_NO, Long.class);
        bRecNo++;
        getJdbcTemplate().update(UPDATE_BREC_NO, bRecNo);
        return bRecNo;
    }

    private JdbcTemplate getJdbcTemplate() {
        if (jdbcTemplate == null) {
            throw new MerchantpulseException("JDBC Template not Initialized for Stock Scan Product DAO.");
        }
        return jdbcTemplate;
    }

    /**
     * Looks up a PRODUCT row by ProdNo and returns null when none matches. More than one match
     * throws from queryForObject. The caller must set the quantity, and the discount flag is
     * always N.
     */
    private ItobDAO.Product getProduct(String barcode) {
        ItobDAO.Product product = null;
        try {
            product = this.jdbcTemplate.queryForObject(
                    GET_PRODUCT_BY_CODE,
                    new Object[]{barcode},
                    new RowMapper<ItobDAO.Product>() {
                        @Override
                        public ItobDAO.Product mapRow(ResultSet rs, int rowNum) throws SQLException {
                            ItobDAO.Product p = new ItobDAO.Product();
                            p.setCostPrice(rs.getDouble("CostPrice"));
                            p.setDepartmentId(rs.getLong("DepartmentId"));
                            p.setDescript(rs.getString("Descript"));
                            p.setDiscountedFlg("N");
                            p.setMainCat(rs.getString("MainCat"));
                            p.setProdNo(rs.getString("ProdNo"));
                            p.setPromotionTotalAmount(rs.getDouble("PromotionTotalAmount"));
                            p.setRetailPrice(rs.getDouble("RetailPrice"));
                            p.setScanCardFlg(rs.getString("ScanCardFlg"));
                            p.setStdRetailPrice(rs.getDouble("StdRetailPrice"));
                            p.setSubCat(rs.getString("SubCat"));
                            p.setSupplierNo(rs.getLong("SupplierNo"));
                            p.setTaxRate(rs.getDouble("TaxRate"));
                            p.setTopupAmount(rs.getDouble("TopupAmount"));
                            p.setUnitName(rs.getString("UnitName"));
                            p.setUnitNo(rs.getDouble("UnitNo"));
                            return p;
                        }
                    }
            );
        } catch (EmptyResultDataAccessException e) {
            product = null;
        }
        return product;
    }

    /**
     * Always starts with one empty batch, so an empty delivery yields a single empty list, which
     * pushToPOS skips.
     */
    private List<List<ItobDAO.Product>> getProducts(List<StoreIntrastoreDeliveryDetail> deliveryDetails,
                                               Map<String, net.norvilia.model.rest.Product> mappingProducts) {
        List<List<ItobDAO.Product>> products = new ArrayList<>();
        List<ItobDAO.Product> prdList = new ArrayList<>();
        products.add(prdList);

        double runningTotal = 0, cmpTotal=2500;
        for (StoreIntrastoreDeliveryDetail detail : deliveryDetails) {
            net.norvilia.model.rest.Product mappedProduct = mappingProducts.get(detail.getProductid());
            ItobDAO.Product p = null;
            if (mappedProduct != null) {
                p = getProduct(mappedProduct.getBarcode());
            }
            // Both cases fall back: a product with no mapping and one whose mapped barcode has no
            // PRODUCT row.
            if (p == null) {
                // unmapped products fall back to the miscellaneous product
                p = getProduct("MISC123");
                if (p == null) {
                    throw new MerchantpulseException("Product Not Found for SKU: " + detail.getProductid());
                }
                // Only the fallback product's description is changed: ampersands become "and", and
                // a description of 35 characters or more is cut to its first 34.
                String description = p.getDescript().replace("&", "and");
                if (description.length() >= 35) {
                    description = description.substring(0, 34);
                }
                p.setDescript(description);
            }

            double qty = detail.getUnits();
            double price = detail.getPrice();
            p.setQty(qty);
            // The delivery price is treated as tax-inclusive, and the ex-tax retail price divides
            // it by 1.1, so 11.00 gives 10.00.
            p.setStdRetailPrice(price);
            p.setRetailPrice(price / 1.1);

            // start a new sale once the running total reaches cmpTotal
            runningTotal+= (price * qty);
            // The line that crosses the limit starts the next batch, so a batch stays under 2500
            // unless one line alone reaches it. Lines worth 1000, 1000 and 600 push the total to
            // 2600 at the third, which opens a new batch starting at 600. A first line worth 3000
            // leaves the initial batch empty.
            if(runningTotal >= cmpTotal) {
                prdList = new ArrayList<>();
                products.add(prdList);
                runningTotal = (price * qty);
            }

            prdList.add(p);
        }

        logger.debug(products);
        for(List<ItobDAO.Product> prdLists: products) {
            logger.debug("Pring List");
            prdLists.forEach(p -> logger.debug(p));
            logger.debug("Pring List End");
        }

        return products;
    }
}
