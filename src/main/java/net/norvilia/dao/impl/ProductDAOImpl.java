/*
 * Upserts products from a REST model into the PRODUCT table, with prices stored tax-inclusive.
 * saveProducts loads every existing product keyed by trimmed ProdNo. Then, in one transaction, it
 * resolves each product's subcategory to a PRODUCT_GROUP_MAIN row, creating one when none matches.
 * Finally it either updates the existing row or inserts a new one with fixed defaults.
 */
package net.norvilia.dao.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import net.norvilia.dao.ProductDAO;
import net.norvilia.entity.CignalProduct;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.model.rest.Product;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Component
public class ProductDAOImpl implements ProductDAO {

	private static Logger logger = Logger.getLogger(ProductDAO.class);

	private static final String SQL_GET_ALL_PRODUCTS = "SELECT ProdNo, Descript, RetailPrice, ProductGroupMainGuid from PRODUCT";
	
	private static final String SQL_INSERT_PRODUCT = "insert into PRODUCT (ProdNo, Descript, CostPrice, RetailPrice, TaxRate, ActiveFlg, MinMargin, RowCreDte, RowModDte, RowVer, StdRetailPrice,"
			+ "DepartmentId,AllowSellNegativePriceFlg,AllowSellQtyFractionFlg,HOControlledFlg,HOPriceControlledFlg,ScanCardFlg, FullDescript,UnitNo,UnitName, PackSize, ProductGroupMainGuid  ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String SQL_UPDATE_PRODUCT = "update PRODUCT set Descript = ?, CostPrice=?, RetailPrice=?, ActiveFlg=?, RowModDte=?, RowVer = RowVer + 1, ProductGroupMainGuid=? where ProdNo =?";

	private static final String SQL_GET_MAIN_GROUP_BY_NAME = "SELECT  TOP (1) MainGuid as MainGuid FROM PRODUCT_GROUP_MAIN WHERE trim(upper(HOControlledFlg)) = 'N' and trim(upper(MainGroupNme)) = ?";
	
	private static final String SQL_CREATE_MAIN_GROUP="insert into PRODUCT_GROUP_MAIN (MainGuid, HOControlledFlg, MainGroupNme, RowCreDte, RowModDte, RowVer) values(?,?,?,?,?,?) ";

	private JdbcTemplate jdbcTemplate;

	private DataSourceTransactionManager manager;
	
	@Autowired
	public ProductDAOImpl(DataSource dataSource, DataSourceTransactionManager manager) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.manager = manager;
	}

	/**
	 * Compares the trimmed, upper-cased name with group rows whose HOControlledFlg is N and takes
	 * the first match. No match, or any error, returns null, which makes saveProducts create the
	 * group.
	 */
	private String getMainGroupByName(String name) {
		try {
			String groupId = jdbcTemplate.queryForObject(SQL_GET_MAIN_GROUP_BY_NAME,
						new Object[] { name.trim().toUpperCase() }, String.class);

			
			return groupId;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads only the columns saveProducts needs to choose between update and insert and to see
	 * each product's current group.
	 */
	private List<CignalProduct> getAllProducts() {

		
		List<CignalProduct> allPrd = jdbcTemplate.query(SQL_GET_ALL_PRODUCTS, new RowMapper<CignalProduct>() {

			@Override
			public CignalProduct mapRow(ResultSet rs, int rowNum) throws SQLException {
				CignalProduct p = new CignalProduct();
				try {
					p.setDescrpt(rs.getString("Descript"));
					p.setProd_no(rs.getString("ProdNo"));
					p.setRetail_price(rs.getDouble("RetailPrice"));
					p.setMainGuid(rs.getString("ProductGroupMainGuid"));
					return p;
				} catch (Exception e) {
					logger.debug("Error while fetching All Products.", e);
					throw new MerchantpulseException("Error while fetching All Products.", e);
				}
			}
		});

		return allPrd;
	}

	/**
	 * Upserts products by barcode in one transaction. Any exception rolls back the whole batch and
	 * is rethrown to the caller.
	 */
	@Override
	public void saveProducts(List<Product> products) {
	
		List<CignalProduct> existingPrd = getAllProducts();

		Map<String, CignalProduct> mapExistProd = existingPrd.stream()
				.collect(Collectors.toMap(p -> p.getProd_no().trim(), p -> p, (a, b) -> {
					System.out.println("Duplicate Key  " + a.getDescrpt() + "  " + b.getDescrpt());
					return a;
				}));

		Timestamp currentTime = Timestamp.valueOf(LocalDateTime.now());
		
		// Getting transaction from PlatformTransactionManager
		TransactionDefinition txDef = new DefaultTransactionDefinition();
		TransactionStatus txStatus = manager.getTransaction(txDef);

		try {
			// Update existing products and insert new ones
			products.stream().forEach(apiPrd -> {
				
				String activeFlag = apiPrd.getIsactive() ? "Y" : "N";
			
				logger.debug(apiPrd);
				
				// Scales taxid by ten into a percentage, so a taxid of 1 gives 10. This value is
				// also written to TaxRate on insert.
				double tax = Double.parseDouble(apiPrd.getTaxid()) * 10 ;
				
				DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ROOT)); 
				// Adds tax and rounds to two decimals: 10.00 at 10 gives 11.00, written with a point
				// whatever the default locale. The incoming object is overwritten with this
				// tax-inclusive price.
				double totalAmount =  Double.valueOf(df.format(apiPrd.getPricesell() + (apiPrd.getPricesell()* (tax/100))));
				
				
				apiPrd.setPricesell(totalAmount);

				CignalProduct cigPrd = mapExistProd.get(apiPrd.getBarcode().trim());
				String mainGuidId = null;
				
			
				
				// Without a subcategory mainGuidId stays null. The check below then replaces any
				// stored group, so an update clears the product's group.
				if(apiPrd.getSubCategory()!=null && apiPrd.getSubCategory().length()>0) {
					mainGuidId = getMainGroupByName(apiPrd.getSubCategory());
					if(mainGuidId == null) {
						mainGuidId = createMainGuid(apiPrd.getSubCategory());
					}
				}
				
				
				String prdGuid = cigPrd!=null?cigPrd.getMainGuid():null;
				
				// The product ends up with the group resolved from its subcategory. The stored
				// value is kept only when, trimmed, it already equals that group.
				if(prdGuid ==null || (prdGuid !=null && !prdGuid.trim().equals(mainGuidId))) {
					prdGuid = mainGuidId;
				}
				
				if (mapExistProd.containsKey(apiPrd.getBarcode().trim())) {

					// Updates description, cost, tax-inclusive price, active flag, modified time
					// and group, and the statement bumps RowVer. TaxRate is left unchanged.
					jdbcTemplate.update(SQL_UPDATE_PRODUCT, new Object[] { apiPrd.getDisplay(), apiPrd.getCost(),
							apiPrd.getPricesell(), activeFlag, currentTime, prdGuid, apiPrd.getBarcode() });
				} else {
					// New barcodes longer than 15 characters are skipped and only logged at debug
					// level, so they don't abort the batch.
					if (apiPrd.getBarcode().length() <= 15) {
						// Inserts the new row with StdRetailPrice equal to RetailPrice and the
						// other columns at fixed values. Created and modified times share the one
						// timestamp taken for the whole call.
						jdbcTemplate.update(SQL_INSERT_PRODUCT,
								new Object[] { apiPrd.getBarcode(), apiPrd.getDisplay(), apiPrd.getCost(),
										apiPrd.getPricesell(), tax, activeFlag, 100, currentTime, currentTime, 1,
										apiPrd.getPricesell(), 10, "Y", "Y", "N", "N", "N", apiPrd.getDisplay(),
										1.0, "unit",1,
										prdGuid });

					} else {
						logger.debug("Barcode length is longer than 35 character for product: "
								+ apiPrd.getProductname());
					}

				}

			});
			
			manager.commit(txStatus);
			
		} catch (Exception e) {
			logger.debug("Error occured while processing products. ", e);
			// Undoes every update and insert made in this call, not just the one that failed.
			manager.rollback(txStatus);
			throw new MerchantpulseException("Error occured while processing products. ", e);
		}

	}

	/**
	 * Creates the group with HOControlledFlg N so getMainGroupByName finds it on later calls, and
	 * returns its random UUID key. On any error it returns null, which leaves the product without
	 * a group.
	 */
	private String createMainGuid(String subCategory) {
		try {
			String key = UUID.randomUUID().toString();
			jdbcTemplate.update(SQL_CREATE_MAIN_GROUP , new Object[] { key, "N", subCategory, Timestamp.valueOf(LocalDateTime.now()), Timestamp.valueOf(LocalDateTime.now()), 2 });
			logger.info("UUID: "+key);
			return key;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
