/*
 * Keeps promotion prices in the product tables through plain JDBC. saveCignalPromotions resolves a
 * barcode to its main product group and loads that group's active products. It then either writes
 * two-for multi-price rows, or creates a PRODUCT_TOPUP row with per-sub-group PRODUCT_TOPUP_GROUP
 * amounts and lowered PRODUCT retail prices, with the writes inside one transaction taken from the
 * injected manager. deleteAllTopUps goes the other way: it clears MULTI_PRICE, restores each
 * top-up's product prices and deletes the group and top-up rows. The private query helpers each
 * map one table's rows into entity objects, and they all share the single JdbcTemplate.
 */
package net.norvilia.dao.impl;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import net.norvilia.dao.PromotionDAO;
import net.norvilia.entity.ProductGroupSub;
import net.norvilia.entity.ProductInfo;
import net.norvilia.entity.TopUp;
import net.norvilia.entity.TopUpGroup;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.model.rest.Promotion;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Spring component implementing PromotionDAO; its only instance state is the template and
 * transaction manager set in the constructor.
 */
@Component
public class PromotionDAOImpl implements PromotionDAO {

    /**
     * Ten placeholders, bound by position in saveCignalPromotions: main group, start, end, the
     * three Y/N flags, type id, two row timestamps and row version.
     */
    private static final String SQL_INSERT_CIGNAL_PROMOTIONS = "Insert into product_topup(ProductGroupMainGuid, StartDte, EndDte, EnabledFlg, AppliedFlg" +
            ",ExpiredFlg,TopupTypeId,RowCreDte, RowModDte, RowVer) values (?,?,?,?,?,?,?,?,?,?)";
    private static final String SQL_GET_MAIN_GROUP_BY_PROD_ID = "SELECT ProductGroupMainGuid FROM PRODUCT  WHERE ProdNo = ?";

    private static final String SQL_GET_TOPUP_BY_GROUP_NAME = "SELECT * FROM PRODUCT_TOPUP WHERE ProductGroupMainGuid = ?";

    /**
     * Only active products that are not scan cards are picked up, and the ordering fixes the order
     * of products inside each sub-group list that saveCignalPromotions builds from this result.
     */
    private static final String SQL_GET_PRODUCT_BY_GROUP_NAME = "SELECT p.TopupId, p.TopupStartDte, p.TopupEndDte, p.TopupAmount," +
            "p.RetailPrice, P.ProdNo, P.Descript, P.ProductGroupSubGuid, P.UnitNo, P.UnitName, U.UomAbbrev AS PackName, " +
            " P.PromotionTotalAmount, P.StdRetailPrice, P.DepartmentId " +
            " FROM PRODUCT P left join UOM_ITEM U on P.PackUOMId = U.UomId " +
            " WHERE  P.ProductGroupMainGuid = ? " +
            " AND  P.ActiveFlg = 'Y' AND P.ScanCardFlg = 'N' " +
            " ORDER BY P.DepartmentId, P.ProductGroupSubGuid, P.Descript";

    /**
     * Unlike the main-group query, this one has no ActiveFlg or ScanCardFlg filter, so a restore
     * reaches every product that still carries the top-up id.
     */
    private static final String SQL_GET_PRODUCT_BY_TOPUP_ID = "SELECT p.TopupId, p.TopupStartDte, p.TopupEndDte, p.TopupAmount," +
            "p.RetailPrice, P.ProdNo, P.Descript, P.ProductGroupSubGuid, P.UnitNo, P.UnitName, U.UomAbbrev AS PackName, " +
            " P.PromotionTotalAmount, P.StdRetailPrice, P.DepartmentId " +
            " FROM PRODUCT P left join UOM_ITEM U on P.PackUOMId = U.UomId " +
            " WHERE P.TopupId = ? " +
            " ORDER BY P.DepartmentId, P.ProductGroupSubGuid, P.Descript";

    private static final String SQL_TOPUPGROUP_TOPUPID = " select Id, ProductTopupId, ProductGroupSubGuid, Amount from PRODUCT_TOPUP_GROUP where " +
            " ProductTopupId = ?";

    private static final String SQL_TOPUPGROUP_BY_TUID_PRDGRPNAME = " select Id, ProductTopupId, ProductGroupSubGuid, Amount from PRODUCT_TOPUP_GROUP where " +
            " ProductTopupId = ? AND ProductGroupSubGuid = ?";

    private static final String SQL_UPDATE_EXPIRY_TOPUP = "UPDATE PRODUCT_TOPUP SET ExpiredFlg = ? , ExpiredDte = ? WHERE Id = ?";

    /**
     * Besides the price, this stamps the product with its top-up window, id and amount;
     * deleteAllTopUps binds null to those four columns.
     */
    private static final String SQL_UPDATE_PRODUCT = "update PRODUCT set " +
            "RetailPrice = ?, TopupStartDte = ?, TopupEndDte = ?, TopupId = ?, TopupAmount = ? " +
            "where ProdNo = ?";

    private static final String SQL_UPDATE_EXISTING_TOPUP = "UPDATE PRODUCT_TOPUP SET " +
            "StartDte = ?, EndDte = ?, EnabledFlg = ?, AppliedFlg = ?, " +
            " ExpiredFlg = ? TopupTypeId = ? " +
            "WHERE Id = ?";

    private static final String SQL_ALL_TOPUPS = " select * from PRODUCT_TOPUP ";

    private static final String SQL_ALL_PRD_GRP_SUB = " select SubGuid, SubGroupNme from PRODUCT_GROUP_SUB";

    private static final String SQL_DELETE_TOPUP= " delete from PRODUCT_TOPUP where Id = ?";

    private static final String SQL_DELETE_TUGRP = " delete from PRODUCT_TOPUP_GROUP where ProductTopupId = ? ";

    /**
     * ProductTopupId receives the generated key of the PRODUCT_TOPUP row inserted just before.
     */
    private static final String SQL_INSERT_TUGRP = " insert into PRODUCT_TOPUP_GROUP(ProductTopupId, ProductGroupSubGuid, Amount, RowVer,RowCreDte,RowModDte)" +
            " values(?,?,?,?,?,?)";

    private static final String SQL_INSERT_MULTI_PRICE = " insert into MULTI_PRICE (ProdNo, MinQty, MaxQty, UnitPrice,SaleType,RowCreDte,RowModDte,RowVer) " +
            "values(?,?,?,?,?,?,?,?)";

    /**
     * There is no WHERE clause, so this removes every multi-price row in the table.
     */
    private static final String SQL_DELETE_MULTI_PRICE = " delete from MULTI_PRICE";

    /**
     * Logs under the PromotionDAO interface's category rather than this class's.
     */
    private static Logger logger = Logger.getLogger(PromotionDAO.class);

    /**
     * Built in the constructor from the injected DataSource; every query and update in this class
     * goes through it.
     */
    private JdbcTemplate jdbcTemplate;
    /**
     * Used only by saveCignalPromotions to begin, commit and roll back its transaction.
     */
    private DataSourceTransactionManager manager;

    @Autowired
    public PromotionDAOImpl(DataSource dataSource, DataSourceTransactionManager manager) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.manager = manager;
    }

    /**
     * Builds a lookup from sub-group guid to sub-group name, which saveCignalPromotions uses to
     * spot carton and outer groups. Collectors.toMap throws IllegalStateException if two rows
     * share a guid, and NullPointerException if a name is null.
     */
    private Map<String, String> getSubGroupNames(){
        List<ProductGroupSub> allSubGrpsList = jdbcTemplate.query(SQL_ALL_PRD_GRP_SUB, new RowMapper<ProductGroupSub>() {

            public ProductGroupSub mapRow(ResultSet rs, int rowNum) throws SQLException {
                try{
                    ProductGroupSub subGrp = new ProductGroupSub();
                    subGrp.setGroupName(rs.getString("SubGroupNme"));
                    subGrp.setGuid(rs.getString("SubGuid"));
                    return subGrp;
                }catch(Exception e){
                    e.printStackTrace();
                    // mapRow declares only SQLException, so MerchantpulseException must be
                    // unchecked; it passes straight out of query to the caller.
                    throw new MerchantpulseException("Error While Fetching all top ups.", e);
                }
            }

        });
        Map<String, String> allSubGrps = allSubGrpsList.stream().collect(Collectors.toMap(ProductGroupSub::getGuid, group -> group.getGroupName()));

        return allSubGrps;
    }

    /**
     * Loads every PRODUCT_TOPUP row whatever its flags, so deleteAllTopUps reaches all of them.
     */
    private List<TopUp> getAllTopUps(){
        List<TopUp> allTopUps = jdbcTemplate.query(SQL_ALL_TOPUPS, new RowMapper<TopUp>() {

            public TopUp mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    TopUp t1 = new TopUp();
                    t1.setAppliedFlag(rs.getString("AppliedFlg"));
                    t1.setEnableFlag(rs.getString("EnabledFlg"));
                    Timestamp t = rs.getTimestamp("EndDte");
                    // Null timestamps leave the date fields unset instead of failing; getInt and
                    // getLong below return 0 for SQL NULL.
                    if (t != null) t1.setEndDate(t.toLocalDateTime());
                    t1.setExpiredFlag(rs.getString("ExpiredFlg"));
                    t = rs.getTimestamp("ExpiredDte");
                    if (t != null) t1.setExpiryDate(t.toLocalDateTime());
                    t1.setGroupName(rs.getString("ProductGroupMainGuid"));
                    t = rs.getTimestamp("StartDte");
                    if (t != null) t1.setStartDate(t.toLocalDateTime());
                    t1.setTopupId(rs.getLong("Id"));
                    // TopupQtyLimit and ExpiredDte come from the SELECT * columns; the insert in
                    // this class sets neither of them.
                    t1.setTopupQtyLimit(rs.getInt("TopupQtyLimit"));
                    t1.setTopupTypeId(rs.getInt("TopupTypeId"));
                    return t1;
                }catch(Exception e){
                    e.printStackTrace();
                    throw new MerchantpulseException("Error While Fetching all top ups.", e);
                }
            }

        });
        return allTopUps;
    }

    /**
     * Supplies saveCignalPromotions with the products whose prices a new promotion will change.
     */
    private List<ProductInfo> getProductsByMainGroup(String mainGroup){
        List<ProductInfo> products = jdbcTemplate.query(SQL_GET_PRODUCT_BY_GROUP_NAME, new Object[]{mainGroup},new RowMapper<ProductInfo>() {

            public ProductInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    ProductInfo p = new ProductInfo();
                    Timestamp t = rs.getTimestamp("TopupStartDte");
                    if (t != null) p.setTopStartDate(t.toLocalDateTime());
                    t = rs.getTimestamp("TopupEndDte");
                    if (t != null) p.setTopEndDate(t.toLocalDateTime());
                    p.setRetailPrice(rs.getDouble("RetailPrice"));
                    p.setTopAmount(rs.getDouble("TopupAmount"));
                    p.setTopId(rs.getLong("TopupId"));
                    p.setPackName(rs.getString("PackName"));
                    // StdRetailPrice is kept as the price before any promotion, which is what a
                    // restore can fall back to.
                    p.setPriorPromoRetailPrice(rs.getDouble("StdRetailPrice"));
                    p.setProdDesc(rs.getString("Descript"));
                    p.setProdNo(rs.getString("ProdNo"));
                    p.setPromoPrice(rs.getDouble("PromotionTotalAmount"));
                    // The sub-group guid goes into subProdGrpName; saveCignalPromotions groups
                    // products by this field and looks the guid up in getSubGroupNames.
                    p.setSubProdGrpName(rs.getString("ProductGroupSubGuid"));
                    p.setUnitName(rs.getString("UnitName"));
                    p.setUnitNo(rs.getLong("UnitNo"));
                    return p;
                }catch(Exception e){
                    e.printStackTrace();
                    logger.info("Error While Fetching product for main group: " + mainGroup);
                    // A row that fails to map is logged and leaves a null element in the list,
                    // rather than aborting the whole query.
                    return null;
                }
            }

        });

        return products;
    }


    /**
     * Supplies deleteAllTopUps with every product currently stamped with the given top-up id.
     */
    private List<ProductInfo> getProductsByTopUpId(Long id){
        // This is a left join, so a product whose PackUOMId has no UOM_ITEM row is still returned,
        // with a null PackName, and deleteAllTopUps restores it too.
        List<ProductInfo> products = jdbcTemplate.query(SQL_GET_PRODUCT_BY_TOPUP_ID, new Object[]{id},new RowMapper<ProductInfo>() {

            public ProductInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    ProductInfo p = new ProductInfo();
                    Timestamp t = rs.getTimestamp("TopupStartDte");
                    if (t != null) p.setTopStartDate(t.toLocalDateTime());
                    t = rs.getTimestamp("TopupEndDte");
                    if (t != null) p.setTopEndDate(t.toLocalDateTime());
                    p.setRetailPrice(rs.getDouble("RetailPrice"));
                    p.setTopAmount(rs.getDouble("TopupAmount"));
                    p.setTopId(rs.getLong("TopupId"));
                    p.setPackName(rs.getString("PackName"));
                    p.setPriorPromoRetailPrice(rs.getDouble("StdRetailPrice"));
                    p.setProdDesc(rs.getString("Descript"));
                    p.setProdNo(rs.getString("ProdNo"));
                    // getDouble yields 0 for NULL, so a product without PromotionTotalAmount maps
                    // to promo price 0, which sends it to the standard-price branch in
                    // deleteAllTopUps.
                    p.setPromoPrice(rs.getDouble("PromotionTotalAmount"));
                    p.setSubProdGrpName(rs.getString("ProductGroupSubGuid"));
                    p.setUnitName(rs.getString("UnitName"));
                    p.setUnitNo(rs.getLong("UnitNo"));
                    return p;
                }catch(Exception e){
                    e.printStackTrace();
                    logger.info("Error While Fetching product for TopUP ID: " + id);
                    // As in the main-group mapper, a failed row becomes a null list element.
                    return null;
                }
            }

        });

        return products;
    }

    /**
     * Resolves a barcode, matched against ProdNo, to its main group guid. queryForObject throws
     * when no row or several rows match; those and any other failure are caught and returned as
     * null, which saveCignalPromotions treats as no main group.
     */
    private String getMainGroupByProduct(String id){
        try {
            String groupName = jdbcTemplate.queryForObject(SQL_GET_MAIN_GROUP_BY_PROD_ID, new Object[]{id}, String.class);
            return groupName;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every sub-group amount row of one top-up, or an empty list when there are none.
     */
    private List<TopUpGroup> getTopUpGroupByTopUpId(Long id){
        List<TopUpGroup> topupGroups = jdbcTemplate.query(SQL_TOPUPGROUP_TOPUPID, new Object[]{id},new RowMapper<TopUpGroup>() {
            public TopUpGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
                TopUpGroup tg = new TopUpGroup();
                tg.setAmount(rs.getDouble("Amount"));
                tg.setGroupId(rs.getLong("Id"));
                tg.setSubGroupName(rs.getString("ProductGroupSubGuid"));
                tg.setTopUpId(rs.getLong("ProductTopupId"));
                return tg;
            }
        });
        return topupGroups;
    }

    /**
     * queryForObject needs exactly one matching row; zero or several raise a Spring data-access
     * exception, which this method passes on.
     */
    private TopUpGroup getTopUpGroupByTopUpIdAndSubGroup(Long id,String prdGrpName){
        TopUpGroup topupGroups = jdbcTemplate.queryForObject(SQL_TOPUPGROUP_BY_TUID_PRDGRPNAME, new Object[]{id,prdGrpName},new RowMapper<TopUpGroup>() {
            public TopUpGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
                TopUpGroup tg = new TopUpGroup();
                tg.setAmount(rs.getDouble("Amount"));
                tg.setGroupId(rs.getLong("Id"));
                tg.setSubGroupName(rs.getString("ProductGroupSubGuid"));
                tg.setTopUpId(rs.getLong("ProductTopupId"));
                return tg;
            }
        });
        return topupGroups;
    }

    /**
     * Unlike the mapper in getAllTopUps, a mapping failure here returns null instead of throwing,
     * while zero or several rows for the group still make queryForObject throw.
     */
    private TopUp getTopUpByGroupName(String grpName){
        TopUp t = jdbcTemplate.queryForObject(SQL_GET_TOPUP_BY_GROUP_NAME, new Object[]{grpName},new RowMapper<TopUp>() {
            public TopUp mapRow(ResultSet rs, int rowNum) throws SQLException {

                try {
                    TopUp t1 = new TopUp();
                    t1.setAppliedFlag(rs.getString("AppliedFlg"));
                    t1.setEnableFlag(rs.getString("EnabledFlg"));
                    Timestamp t = rs.getTimestamp("EndDte");
                    if (t != null) t1.setEndDate(t.toLocalDateTime());
                    t1.setExpiredFlag(rs.getString("ExpiredFlg"));
                    t = rs.getTimestamp("ExpiredDte");
                    if (t != null) t1.setExpiryDate(t.toLocalDateTime());
                    t1.setGroupName(rs.getString("ProductGroupMainGuid"));
                    t = rs.getTimestamp("StartDte");
                    if (t != null) t1.setStartDate(t.toLocalDateTime());
                    t1.setTopupId(rs.getLong("Id"));
                    t1.setTopupQtyLimit(rs.getInt("TopupQtyLimit"));
                    t1.setTopupTypeId(rs.getInt("TopupTypeId"));
                    return t1;
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

            // Converts a SQL date to a LocalDate and returns null on any failure, including a null
            // argument.
            private LocalDate getDate(Date d){
                try{
                    return d.toLocalDate();
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

        });
        return t;
    }

    /**
     * Opens no transaction through the manager; each update runs on its own through the template.
     */
    @Override
    public void deleteAllTopUps(){
        // Multi-price rows are cleared all at once, because the multi-price insert in this class
        // stores no top-up id that could match them to a top-up.
        jdbcTemplate.update(SQL_DELETE_MULTI_PRICE);
        List<TopUp> allTopUps = getAllTopUps();
        if(allTopUps != null){
            allTopUps.stream().forEach(t -> {
                List<ProductInfo> allProductsForTopup = getProductsByTopUpId(t.getTopupId());
                allProductsForTopup.forEach(p -> {
                    // With a positive promo price, the stored top-up amount is added back: retail
                    // 110.00 and top-up 10.00 give 120.00. Otherwise the standard retail price
                    // replaces the current one.
                    if(p.getPromoPrice() > 0){
                        double currentRetailPrice = p.getRetailPrice();
                        double topupAmount = p.getTopAmount();
                        double retailPrice = currentRetailPrice + topupAmount;
                        p.setRetailPrice(retailPrice);
                    }else{
                        p.setRetailPrice(p.getPriorPromoRetailPrice());
                    }

                    // The nulls clear the top-up window, id and amount, so the product no longer
                    // matches SQL_GET_PRODUCT_BY_TOPUP_ID for this id.
                    jdbcTemplate.update(SQL_UPDATE_PRODUCT, p.getRetailPrice(), null,
                            null, null, null, p.getProdNo());
                });
                // Group rows are deleted before the top-up row whose Id they hold in
                // ProductTopupId.
                jdbcTemplate.update(SQL_DELETE_TUGRP, t.getTopupId());
                jdbcTemplate.update(SQL_DELETE_TOPUP, t.getTopupId());
            });
        }
    }

    /**
     * Only the barcode lookup and the product load run before the transaction begins. Every write
     * after getTransaction ends in a commit, or in a rollback through the outer catch.
     */
    @Override
    public void saveCignalPromotions(Promotion promotion) throws MerchantpulseException {
        if(jdbcTemplate == null){
            throw new MerchantpulseException("JDBC Template not Initialized for Promotion DAO.");
        }
        TransactionDefinition txDef = null;
        TransactionStatus txStatus = null;
        try{
            // A null or empty guid falls to the else branch, which throws; the outer catch then
            // wraps that exception without a rollback, because no transaction has started yet.
            String mainGroup = getMainGroupByProduct(promotion.getBarcode());
            if(mainGroup != null && mainGroup.length() > 0){
                List<ProductInfo> productsInfo = getProductsByMainGroup(mainGroup);
                // An empty product list is only logged; the method returns normally and writes
                // nothing.
                if(productsInfo.size() > 0){
                    txDef = new DefaultTransactionDefinition();
                    txStatus = manager.getTransaction(txDef);

                    // Type 6 takes the two-for path; any other type, including a null one, creates
                    // a top-up.
                    if(promotion != null &&
                            promotion.getPromotypeid() != null &&
                            promotion.getPromotypeid() == 6){
                        productsInfo.stream().forEach(p -> {
                            //2For Code Begin
                            try {
                                // Example: retail 5.00 and amount 3.00 give a unit price of 5.00 -
                                // 1.50 = 3.50, so two units cost 7.00, which is 3.00 below two at
                                // retail. Retail prices are not changed on this path.
                                double unitPrice = p.getRetailPrice() - (promotion.getAmount() / 2);
                                int minQty = 2;
                                int maxQty = 2;
                                String saleType = "RS";
                                int rowVersion = 2;
                                logger.info("Saving Promotion 2For Deal");
                                jdbcTemplate.update(SQL_INSERT_MULTI_PRICE
                                        , p.getProdNo(), minQty, maxQty, unitPrice, saleType
                                        , Timestamp.valueOf(LocalDateTime.now()), Timestamp.valueOf(LocalDateTime.now())
                                        , rowVersion);
                            }catch(Exception e){
                                e.printStackTrace();
                                logger.info(e);
                                // Throwing inside forEach stops the remaining products, and the
                                // exception reaches the outer catch, which rolls the transaction
                                // back.
                                throw new MerchantpulseException("Promotion failed while inserting multip price.");
                            }
                            //2For Deal Code End
                        });
                        // Commits the multi-price inserts; nothing else runs on this branch.
                        if(txStatus != null) manager.commit(txStatus);
                    }else {
                        TopUp t = new TopUp();
                        // Applied is Y when the start time is now or already past, e.g. a 09:00
                        // start checked at 09:30, and N for a future start or a null start date.
                        // Each comparison reads the clock separately.
                        if (promotion.getStartdate() != null &&
                                (promotion.getStartdateWithTime().isBefore(LocalDateTime.now()) ||
                                        promotion.getStartdateWithTime().isEqual(LocalDateTime.now()))) {
                            t.setAppliedFlag("Y");
                        } else {
                            t.setAppliedFlag("N");
                        }
                        t.setEnableFlag("Y");
                        t.setEndDate(promotion.getEnddateWithTime());
                        t.setExpiredFlag("N");
                        t.setStartDate(promotion.getStartdateWithTime());
                        // Every top-up created here is stored with type id 2.
                        t.setTopupTypeId(2);
                        t.setGroupName(mainGroup);

                        KeyHolder keyHolder = new GeneratedKeyHolder();
                        final TopUp topup = t;

                        // The statement asks the driver for generated keys, so the new Id can be
                        // read back through keyHolder and written to the group rows and the
                        // products.
                        jdbcTemplate.update(connection -> {
                            PreparedStatement ps = connection.prepareStatement(SQL_INSERT_CIGNAL_PROMOTIONS, Statement.RETURN_GENERATED_KEYS);
                            ps.setString(1, topup.getGroupName());
                            ps.setTimestamp(2, Timestamp.valueOf(topup.getStartDate()));
                            ps.setTimestamp(3, Timestamp.valueOf(topup.getEndDate()));
                            ps.setString(4, topup.getEnableFlag());
                            ps.setString(5, topup.getAppliedFlag());
                            ps.setString(6, topup.getExpiredFlag());
                            ps.setLong(7, topup.getTopupTypeId());
                            ps.setTimestamp(8, Timestamp.valueOf(LocalDateTime.now()));
                            ps.setTimestamp(9, Timestamp.valueOf(LocalDateTime.now()));
                            ps.setLong(10, 1);
                            return ps;
                        }, keyHolder);

                        // Without a generated key there is no id to link the group rows and
                        // products to, so this throws and the outer catch rolls back the top-up
                        // insert.
                        if (keyHolder.getKey() != null) {
                            t.setTopupId(keyHolder.getKey().longValue());
                        } else {
                            throw new MerchantpulseException("Error while creating topup.");
                        }

                        // Collectors.groupingBy throws NullPointerException when a product's
                        // sub-group guid is null; the outer catch turns that into a rollback.
                        Map<String, List<ProductInfo>> prdSubGrps = productsInfo.stream()
                                .collect(Collectors.groupingBy(ProductInfo::getSubProdGrpName));

                        // Loaded once here and shared by all the groups below.
                        Map<String, String> subGroupNames = getSubGroupNames();

                        prdSubGrps.entrySet().stream().forEach(grp -> {
                            try {
                                // Products with an empty sub-group guid are skipped entirely: no
                                // group row is written and no price changes.
                                if (grp.getKey() != null && grp.getKey().length() > 0) {
                                    double topupAmount = promotion.getAmount();
                                    // A guid with no PRODUCT_GROUP_SUB row aborts the whole
                                    // promotion through the catch below.
                                    String subGrpName = subGroupNames.get(grp.getKey());
                                    if (subGrpName == null)
                                        throw new MerchantpulseException("Products Sub Group Name not found.");
                                    // Carton and outer sub-groups, matched without regard to case,
                                    // take the carton amount instead; e.g. amount 1.00 and carton
                                    // amount 10.00 give 10.00 for a group named Carton.
                                    if (subGrpName.equalsIgnoreCase("carton") ||
                                            subGrpName.equalsIgnoreCase("outer")) {
                                        topupAmount = promotion.getCtnamount();
                                    }
                                    // A zero or negative amount writes no group row, but the
                                    // products below are still stamped with the top-up id and that
                                    // amount.
                                    if (topupAmount > 0) {
                                        logger.info("Saving Promotion top up group2");
                                        logger.info("top up id2:" + t.getTopupId() + "    group2: " + grp.getKey());
                                        jdbcTemplate.update(SQL_INSERT_TUGRP, t.getTopupId(), grp.getKey(), topupAmount, 1, Timestamp.valueOf(LocalDateTime.now()), Timestamp.valueOf(LocalDateTime.now()));
                                    }
                                    // A separate local is needed because lambdas can only capture
                                    // effectively final variables, and topupAmount is reassigned
                                    // above.
                                    double prdAddRetailPrice = topupAmount;
                                    List<ProductInfo> prds = grp.getValue();
                                    if (prds != null && prds.size() > 0) {
                                        prds.stream().forEach(prd -> {
                                            try {
                                                // Example: a retail price of 120.00 in a carton
                                                // group with amount 10.00 becomes 110.00, and 10.00
                                                // is stored as TopupAmount for deleteAllTopUps to
                                                // add back.
                                                double prdFinalRetailPrice = prd.getRetailPrice() - prdAddRetailPrice;
                                                logger.info("updating product");
                                                logger.info("id: " + prd.getProdNo() + "    name: " + prd.getProdDesc());
                                                jdbcTemplate.update(SQL_UPDATE_PRODUCT, prdFinalRetailPrice,
                                                        Timestamp.valueOf(promotion.getStartdateWithTime()),
                                                        Timestamp.valueOf(promotion.getEnddateWithTime()),
                                                        topup.getTopupId(),
                                                        prdAddRetailPrice,
                                                        prd.getProdNo());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                logger.info(e);
                                                // The sub-group catch below replaces this with its
                                                // own exception, which carries no cause, so this
                                                // message reaches only the log and standard error.
                                                throw new MerchantpulseException("Promotion failed while updating product table.");
                                            }
                                        });
                                    }
                                }
                            }catch(Exception e) {
                                e.printStackTrace();
                                logger.info(e);
                               // The outer catch rolls back and wraps this exception as the cause
                               // of the one the caller receives.
                               throw new MerchantpulseException("Promotion failed while saving in top up table.");
                            }

                        });

                        //Commit this Transaction after inserting and updating all records;
                        if (txStatus != null) manager.commit(txStatus);
                    }
                }else{
                    logger.info("No Products Found for Main Group: " + mainGroup);
                }
            }else{
                logger.info("No Main Group Found for Promotion with Barcode: " + promotion.getBarcode());
                throw new MerchantpulseException("No Main Group Found for Promotion with Barcode: " + promotion.getBarcode());
            }
        }catch(Exception e){
            e.printStackTrace();
            // txStatus is non-null only once getTransaction has run, so failures during the
            // lookups skip the rollback.
            if (txStatus != null) manager.rollback(txStatus);
            // Every failure, including the no-main-group case, reaches the caller as this
            // MerchantpulseException, with the caught exception as its cause.
            throw new MerchantpulseException("Error Occured while Inserting/Saving the promotions.", e);
        }
    }
}
