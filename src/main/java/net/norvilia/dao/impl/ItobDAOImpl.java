/*
 * Writes an online order into the point-of-sale sale tables. pushToPOS first resolves every order
 * line to a PRODUCT row through getProducts. That method also adds a price-adjustment line and
 * splits the lines into batches at a running-total threshold of 2500. Then, inside one transaction
 * from the injected manager, each non-empty batch takes the next receipt number from the counter
 * table and becomes one SALE_HEADER row with its SALE_LINE rows and one SALE_PAYMENT row. Any
 * failure rolls back every batch of the order and surfaces as a MerchantpulseException.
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

import javax.sql.DataSource;

import net.norvilia.dao.ItobDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.itob.model.ItobOrder;
import net.norvilia.itob.model.ItobOrderDetail;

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
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Component
public class ItobDAOImpl implements ItobDAO {

	private static Logger logger = Logger.getLogger(ItobDAO.class);

	private JdbcTemplate jdbcTemplate;

	/**
	 * The SQL Server UPDLOCK hint keeps the counter row locked until the enclosing transaction
	 * ends, so two callers can't read the same NextId before one writes the increment back.
	 */
	private final String GET_BREC_NO = " SELECT TOP 1 NextId FROM COUNTER_SALE_BRECNO WITH (UPDLOCK)";

	/**
	 * Has no WHERE clause, so the table is treated as a single counter row that is set to the
	 * number just issued.
	 */
	private final String UPDATE_BREC_NO = " UPDATE COUNTER_SALE_BRECNO SET NextId = ? ";

	private final String INSERT_SALE_HEADER = "INSERT INTO SALE_HEADER(SaleDate, SaleTime, BRecNo, SaleType, OverrideOccurredFlg, TenderTotal, RoundOff, SaleTotal, CashOut, Change, TotDisc, TotTax,Machine, OrderNo) "
			+ "                                 VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	private final String GET_PRODUCT_BY_CODE="SELECT * FROM [PRODUCT] WHERE ProdNo= ?";
	
	private DataSourceTransactionManager manager;

	@Autowired
	public ItobDAOImpl(DataSource dataSource, DataSourceTransactionManager manager) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.manager = manager;
	}
	
	/**
	 * Returns true after the commit and throws on every failure, so false is never returned.
	 * Product lookups run before the transaction opens, so an unknown SKU with no fallback product
	 * fails before any sale row is written.
	 */
	@Override
	public boolean pushToPOS(ItobOrder order,  List<ItobOrderDetail> orderDetails) {

		boolean result = false;
		TransactionStatus txStatus = null;
		try {
			
			List<List<Product>> productsList = getProducts(orderDetails);
			// Getting transaction from PlatformTransactionManager
			TransactionDefinition txDef = new DefaultTransactionDefinition();
			txStatus = manager.getTransaction(txDef);
			
			for(List<Product> products:productsList) {
				// getProducts can leave a batch empty, for example the first one when the very
				// first line alone reaches 2500. Empty batches are skipped without taking a
				// receipt number.
				if (products != null && products.size() > 0) {
					long bRecNo = getBRecNo();

					if (bRecNo < 0)
						continue;

					// Sums the tax-inclusive prices: two units at 11.00 plus an adjustment line of
					// 1.10 give 23.10. This one figure feeds both the header totals and the
					// payment.
					double transAmount = products.stream().mapToDouble(p -> p.getStdRetailPrice() * p.getQty()).sum();
					
					
					// Every batch of one order gets the same OrderNo, so a split order shows as
					// several SALE_HEADER rows that share it.
					String orderNo = "ITOB-"+order.getIncrementId();
					//Write to SALE_HEADER, SALE_LINE and SALE_PAYMENT. Rollback if failed any of operations. 
					try {
						long saleHeaderId =  writeSaleHeader(bRecNo, transAmount, orderNo).longValue();

						List<Product> failedPrds = writeSaleLines(saleHeaderId, products);

						// writeSaleLines reports failed lines instead of throwing. Raising an
						// exception here stops a header from being committed with missing lines.
						if (failedPrds.size() > 0) {
							throw new MerchantpulseException("Sale Line Entries Failed. Please contact administrator.");
						}
						writePayment(saleHeaderId, transAmount);
						
					} catch(Exception e) {
						// Undoes every batch written so far, not only the current one, because all
						// batches share the one transaction.
						manager.rollback(txStatus);
						throw e;
					}	
				}
			}
			
			manager.commit(txStatus);
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failure outside the inner try, such as reading the counter, still ends the
			// transaction.
			if (txStatus != null && !txStatus.isCompleted()) manager.rollback(txStatus);
			throw new MerchantpulseException("Error while writing Itob order transactions", e);
		}

		return result;
	}

	/**
	 * Records one payment for the whole batch total, so the payment matches the tender and sale
	 * totals in the header.
	 */
	private void writePayment(long headerId, double paymentamount) {

		String query = "INSERT INTO SALE_PAYMENT (SaleId, PaymentTypeId, PayAmt)  values(?,?,?)";

		getJdbcTemplate().update(query, new Object[] { headerId, 1, paymentamount });

	}

	/**
	 * Each insert is tried on its own, so one failing product doesn't stop the rest. The returned
	 * list is empty when every line went in.
	 */
	private List<Product> writeSaleLines(long headerId, List<Product> products) {
		List<Product> failedProducts = new ArrayList<Product>();

		String query = "INSERT INTO SALE_LINE(SaleId, ProdNo, ProdDesc, DiscountedFlg,CostPrice, StdUPrice, NewUPrice, QtySold, UnitNo, UnitName,TaxRate, DepartmentId, MainCat, SubCat, DiscType, SupplierNo, TotalProfit, MarkupPerc, RebateAmt) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		for (Product p : products) {
			try {
				getJdbcTemplate().update(query, new Object[] { headerId, p.getProdNo(), p.getDescript(),
						p.getDiscountedFlg(), p.getCostPrice(), p.getStdRetailPrice(), p.getRetailPrice(),
						p.getQty(), p.getUnitNo(), p.getUnitName(), p.getTaxRate(), p.getDepartmentId(),
						p.getMainCat(), p.getSubCat(), p.getDiscType(), p.getSupplierNo(), p.getTotalProfit(),
						p.getMarkupPerc(), p.getRebateAmt() });

			} catch (Exception e) {
				failedProducts.add(p);
				logger.info("Sale Line failed for product id: " + p.getProdNo(), e);
				e.printStackTrace();
			}
		}
		return failedProducts;

	}

	/**
	 * Returns the generated SaleId that the lines and payment refer to. Tender and sale totals are
	 * both the batch total, and round-off, cash-out, change and discount are zero.
	 */
	private Number writeSaleHeader(long bRecNo, double totalAmount, String orderNo) {
		
		// Takes the tax share out of a tax-inclusive total at a 10% rate, rounded to two decimals:
		// 110.00 gives 110 × 0.1 / 1.1 = 10.00, and 23.10 gives 2.10.
		double tax =  Precision.round(totalAmount*.1/1.1,2);
		KeyHolder keyHolder = new GeneratedKeyHolder();

		jdbcTemplate.update(connection -> {
			PreparedStatement ps = connection.prepareStatement(INSERT_SALE_HEADER, Statement.RETURN_GENERATED_KEYS);

			// SaleDate holds only the day, at midnight, while SaleTime holds the full current date
			// and time.
			ps.setTimestamp(1, Timestamp.valueOf(LocalDate.now().atStartOfDay()));
			ps.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			ps.setLong(3, bRecNo);
			ps.setString(4, "RS");
			ps.setString(5, "N");
			ps.setDouble(6, totalAmount);
			ps.setDouble(7, 0.0);
			ps.setDouble(8, totalAmount);
			ps.setDouble(9, 0.0);
			ps.setDouble(10, 0.0);
			ps.setDouble(11, 0.0);
			ps.setDouble(12, tax);
			ps.setString(13, "POS1");
			ps.setString(14, orderNo);

			return ps;
		}, keyHolder);
		
		if (keyHolder.getKey() == null) {
			throw new MerchantpulseException("Error while creating topup.");					
		}
		
		return keyHolder.getKey();

	}

	/**
	 * Reads NextId, adds one, writes it back and returns the new value, so a stored 41 issues
	 * receipt 42. The locked read and the update must share a transaction for the lock to cover
	 * both.
	 */
	private long getBRecNo() {
		long bRecNo = getJdbcTemplate().queryForObject(GET_BREC_NO, Long.class);
		bRecNo++;
		getJdbcTemplate().update(UPDATE_BREC_NO, new Object[] { bRecNo });

		return bRecNo;
	}

	private JdbcTemplate getJdbcTemplate() {
		if (jdbcTemplate == null) {
			throw new MerchantpulseException("JDBC Template not Initialized for Stock Scan Product DAO.");
		}
		return jdbcTemplate;
	}

	
	/**
	 * Builds a fresh Product from the row, so callers can change it freely, with DiscountedFlg
	 * always N. Returns null when no row matches, which makes getProducts fall back to MISC123.
	 */
	private Product getProduct(String barcode) {
		Product product = null;
		
		try {
			product = jdbcTemplate.queryForObject(GET_PRODUCT_BY_CODE, new Object[] { barcode },
					new RowMapper<Product>() {
						@Override
						public Product mapRow(ResultSet rs, int rowNumber) throws SQLException {

							Product p = new Product();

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
					});
		} catch (EmptyResultDataAccessException e) {
			product = null;
		}
		return product;
	}

	/**
	 * qty, price and oldPrice are parsed as doubles, so a non-numeric value throws
	 * NumberFormatException. StdRetailPrice holds the tax-inclusive price and RetailPrice that
	 * price divided by 1.1. The result always starts with one batch, which may stay empty.
	 */
	private List<List<Product>> getProducts(List<ItobOrderDetail> orderDetails) {

		double totalActual = 0.0, totalFix = 0;

		List<List<Product>> products = new ArrayList<List<Product>>();
		
		List<Product> prdList = new ArrayList<Product>();
		       
		products.add(prdList);

		double runningTotal = 0;
		// Start a new batch once the running total reaches this amount
		double cmpTotal = 2500;
		for (ItobOrderDetail detail : orderDetails) {
			Product p = getProduct(detail.getSku());
			if(p==null) {
				p = getProduct("MISC123");
				if(p==null) {
					throw new MerchantpulseException("Product Not Found for SKU: "+detail.getSku());
				} 
				 // Replaces & with "and", then cuts names of 35 characters or more to their first
				 // 34.
				 String description = detail.getProductName().replace("&", "and");
				if((description).length()>=35) {
					description = description.substring(0, 34);
				}
				p.setDescript(description);
			}
			
			double qty = Double.parseDouble(detail.getQty());
			double price = Double.parseDouble(detail.getPrice());
			double oldPrice = Double.parseDouble(detail.getOldPrice());
			p.setQty(qty);
			p.setStdRetailPrice(price);
			p.setRetailPrice(price / 1.1);
			
			runningTotal = runningTotal+( price*qty);
			// A line that brings the total to 2500 or more opens a new batch. With three lines of
			// 1000 the total goes 1000, 2000, 3000, so the third line starts a second batch and
			// the total restarts at 1000.
			if(runningTotal >= cmpTotal) { 
				 prdList = new ArrayList<Product>();
				products.add(prdList);
				runningTotal = price*qty;
			}
			prdList.add(p);

			
			totalFix = totalFix + (price*qty/1.1);
			totalActual = totalActual + (oldPrice*qty/1.1);
		}
		
		// Tax-exclusive total at the old prices minus the total at the charged prices. One unit
		// with oldPrice 12.10 and price 11.00 gives 11.00 − 10.00 = 1.00. The result is negative
		// when prices rose, and any nonzero value adds a line.
		double adjustment = totalActual- totalFix;
		
		if(adjustment!=0) {
			// Adds the adjustment as one unit of MISC123, priced 1.10 tax-inclusive and 1.00
			// tax-exclusive in the example. If MISC123 is absent, a bare Product with only a
			// number and a description is used.
			Product p = getProduct("MISC123");
			if(p==null) {
				p = new Product();
				p.setProdNo("MISC123");
				p.setDescript("Adjustment Product");
			}
			p.setQty(1);
			p.setStdRetailPrice(adjustment*1.1);
			p.setRetailPrice(adjustment);
			
			// Unlike the loop, this adds the tax-exclusive amount, and the adjustment goes alone
			// into a new batch when the threshold is reached.
			runningTotal = runningTotal+( adjustment);
			if(runningTotal >= cmpTotal) { 
				 prdList = new ArrayList<Product>();
				products.add(prdList);
				runningTotal = 0;
			}
			prdList.add(p);
			
		}

		logger.debug(products);
		for(List<Product> prdLists:products) {
			logger.debug("Pring List");
			prdLists.forEach(p -> logger.debug(p));
			logger.debug("Pring List End");
		}
		
		return products;
	}
}
