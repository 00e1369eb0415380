/*
 * Turns a map of barcodes to quantities into a counter sale in the point-of-sale database.
 * pushToPOS first reserves a sale record number from a counter table. It then looks up each
 * barcode in PRODUCT and fills in derived profit, markup, rebate and discount-type fields. If any
 * product matched, it inserts one SALE_HEADER row, one SALE_LINE row per matched product and one
 * SALE_PAYMENT row, all keyed by the header's generated id. Barcodes with no product row go to the
 * fail list, and any exception is rethrown as MerchantpulseException.
 */
package net.norvilia.dao.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Map;

import javax.sql.DataSource;

import net.norvilia.dao.StockScanProductDAO;
import net.norvilia.exceptions.MerchantpulseException;

import org.apache.commons.math3.util.Precision;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;

@Component
public class StockScanProductDAOImpl implements StockScanProductDAO {

	/**
	 * The logger is keyed by the interface class, so output from this class appears under the
	 * interface's name.
	 */
	private static Logger logger = Logger.getLogger(StockScanProductDAO.class);

	/**
	 * Built once in the constructor from the injected DataSource; getProduct uses the field
	 * directly while the writers go through getJdbcTemplate.
	 */
	private JdbcTemplate jdbcTemplate;

	/**
	 * WITH (UPDLOCK) is a SQL Server hint that takes an update lock on the row read; TOP 1 reads a
	 * single counter value.
	 */
	private final String GET_BREC_NO = " SELECT TOP 1 NextId FROM COUNTER_SALE_BRECNO WITH (UPDLOCK)";

	/**
	 * There is no WHERE clause, so NextId is set on every row of the counter table.
	 */
	private final String UPDATE_BREC_NO = " UPDATE COUNTER_SALE_BRECNO SET NextId = ? ";

	/**
	 * The thirteen placeholders are filled positionally by writeSaleHeader.
	 */
	private final String INSERT_SALE_HEADER = "INSERT INTO SALE_HEADER"
			+ "(SaleDate, SaleTime, BRecNo, SaleType, OverrideOccurredFlg, TenderTotal, RoundOff, SaleTotal, CashOut, Change, TotDisc, TotTax,Machine) "
			+ "                                VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Parameterised lookup by ProdNo, to which getProducts passes the scanned barcode.
	 */
	private final String GET_PRODUCT_BY_CODE = "SELECT * FROM [PRODUCT] WHERE ProdNo= ?";

	@Autowired
	public StockScanProductDAOImpl(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * Returns the pass/fail lists even when nothing is written because every barcode failed;
	 * returns null when the reserved number is negative.
	 */
	@Override
	public PassFailProductLists pushToPOS(Map<String, Double> items) {

		PassFailProductLists productsByBarcodes = null;

		try {
			// The number is reserved and written back before any lookup, so a call whose barcodes
			// all fail still advances the counter.
			long bRecNo = getBRecNo();
			if (bRecNo >= 0) {
				productsByBarcodes = getProducts(items);

				if (productsByBarcodes != null && productsByBarcodes.getPass() != null
						&& productsByBarcodes.getPass().size() > 0) {
					// Example: qty 2 at 5.50 with a tax rate plus qty 1 at 3.00 with rate 0 gives
					// transAmount 14.00 and taxedAmount 11.00.
					double transAmount = 0.0;
					double taxedAmount = 0.0;
					for (Product p : productsByBarcodes.getPass()) {
						// The payment and header totals are the sum of qty times retail price over
						// the passing products; tax is charged on those with a tax rate. A line that
						// fails to insert fails the whole sale.
						transAmount += p.getQty() * p.getRetailPrice();
						if (p.getTaxRate() != 0) {
							taxedAmount += p.getQty() * p.getRetailPrice();
						}
					}

					// The header goes first because its generated id is the SaleId for the lines
					// and the payment.
					long saleHeaderId = writeSaleHeader(bRecNo, transAmount, taxedAmount).longValue();
					writeSaleLines(saleHeaderId, productsByBarcodes);
					// One payment row carries the full total; it is written after the lines, so a
					// line failure stops before any payment exists.
					writePayment(saleHeaderId, transAmount);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new MerchantpulseException("Error while writing transactions", e);
		}

		return productsByBarcodes;
	}

	/**
	 * Inserts the header and returns its generated id. TenderTotal and SaleTotal both get the full
	 * amount, and round-off, cash-out, change and discount are zero.
	 */
	private Number writeSaleHeader(long bRecNo, double totalAmount, double taxedAmount) {

		// This takes one eleventh of the tax-inclusive total of the taxed products as the tax. For
		// example, 110.00 gives 10.00.
		double tax = Precision.round((0.1 * taxedAmount) / 1.1, 2);

		KeyHolder keyHolder = new GeneratedKeyHolder();

		jdbcTemplate.update(connection -> {

			PreparedStatement ps = connection.prepareStatement(INSERT_SALE_HEADER, Statement.RETURN_GENERATED_KEYS);
			// SaleDate and SaleTime each call now() separately, so they can differ slightly.
			ps.setTimestamp(1, Timestamp.valueOf(LocalDateTime.now()));
			ps.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			ps.setLong(3, bRecNo);
			// Sale type, override flag and machine name are the same literals for every sale.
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

			return ps;

		}, keyHolder);

		// Without a generated key the lines and payment could not be linked, so the sale stops
		// here.
		if (keyHolder.getKey() == null) {
			throw new MerchantpulseException("Error while creating topup.");
		}

		return keyHolder.getKey();
	}

	/**
	 * Throws rather than returning null, so callers never see a null template.
	 */
	private JdbcTemplate getJdbcTemplate() {
		if (this.jdbcTemplate == null) {
			throw new MerchantpulseException("JDBC Template not Initialized for Stock Scan Product DAO.");
		} else {
			return this.jdbcTemplate;
		}

	}

	/**
	 * Writes one insert per passing product in list order, using the profit, markup, rebate and
	 * discount type set earlier by setProductValues.
	 */
	private void writeSaleLines(long headerId, PassFailProductLists productsByBarcodes) {

		String query = "INSERT INTO SALE_LINE"
				+ "(SaleId, ProdNo, ProdDesc, DiscountedFlg,CostPrice, StdUPrice, NewUPrice, QtySold, UnitNo, UnitName,"
				+ "TaxRate, DepartmentId, MainCat, SubCat, DiscType, SupplierNo, TotalProfit, MarkupPerc, RebateAmt) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// A failing line insert is logged and fails the whole sale, which the caller rolls back.
		for (Product p : productsByBarcodes.getPass()) {

			try {
				getJdbcTemplate().update(query, new Object[] { headerId, p.getProdNo(), p.getDescript(),
						p.getDiscountedFlg(), p.getCostPrice(), p.getStdRetailPrice(), p.getRetailPrice(), p.getQty(),
						p.getUnitNo(), p.getUnitName(), p.getTaxRate(), p.getDepartmentId(), p.getMainCat(),
						p.getSubCat(), p.getDiscType(), p.getSupplierNo(), p.getTotalProfit(), p.getMarkupPerc(),
						p.getRebateAmt() });

			} catch (Exception e) {
				productsByBarcodes.getFail().add(p);
				logger.info("Sale Line failed for product id: " + p.getProdNo(), e);
				e.printStackTrace();
				// Rethrowing stops the remaining lines and the payment from being written.
				throw new MerchantpulseException("Sale Line Entries Failed. Please contact administrator.", e);
			}
		}
	}

	/**
	 * Writes a single payment of type 1 for the whole amount.
	 */
	private void writePayment(long headerId, double paymentamount) {

		final String query = "INSERT INTO SALE_PAYMENT " + "(SaleId, PaymentTypeId, PayAmt) " + " values(?,?,?)";

		getJdbcTemplate().update(query, new Object[] { headerId, 1, paymentamount });

	}

	/**
	 * Reads the stored number, adds one, and stores and returns the result: a stored 41 yields 42.
	 * A missing row makes queryForObject throw EmptyResultDataAccessException.
	 */
	private long getBRecNo() {

		long bRecNo = getJdbcTemplate().queryForObject(GET_BREC_NO, Long.class);
		bRecNo = bRecNo + 1;
		getJdbcTemplate().update(UPDATE_BREC_NO, bRecNo);
		return bRecNo;
	}

	/**
	 * Prices are tax-inclusive, so the tax portion is rate*price/(1+rate). For a scan card with
	 * rate 0.1, price 11.00, cost 7.00 and qty 2: tax 1.00, profit (11-1-7)*2 = 6.00. Otherwise
	 * promo and top-up are added to the price first: adding promo 1.10 gives price 12.10, tax 1.10
	 * and profit 8.00. A zero quantity returns 0.0.
	 */
	public Double calculateTotalProfit(boolean isScanCard, double costPrice, double salePrice, double taxRate,
			double promoAmount, double topUpAmount, double qtySold) {

		double totalProfit = 0.0;
		if (qtySold != 0) {
			if (isScanCard) {
				double taxAmount = ((taxRate * salePrice) / (1 + taxRate));
				totalProfit = ((salePrice - taxAmount) - costPrice) * qtySold;
			} else {
				double taxAmount = ((taxRate * (salePrice + promoAmount + topUpAmount)) / (1 + taxRate));
				totalProfit = ((salePrice + promoAmount + topUpAmount) - taxAmount - costPrice) * qtySold;
			}
			totalProfit = Precision.round(totalProfit, 2);
		}
		return totalProfit;
	}

	/**
	 * Scan cards and zero cost give 0. Otherwise cost is grossed up by tax and compared with the
	 * sale price, rounded to 4 places: cost 10, rate 0.1 and sale 13.20 give (13.2-11)/11 = 0.2.
	 */
	private Double calculateMarkUp(boolean isScanCard, double costPrice, double salePrice, double taxRate) {

		double markUp = 0.0;

		if (!isScanCard) {
			markUp = costPrice == 0 ? 0
					: Precision.round(
							((salePrice - (costPrice + (costPrice * taxRate))) / (costPrice + (costPrice * taxRate))),
							4);
		}
		return markUp;
	}

	/**
	 * Fills in the derived fields that writeSaleLines stores; a zero quantity zeroes the retail
	 * price and every derived amount instead.
	 */
	private void setProductValues(Product p) {

		if (p.getQty() != 0) {

			double price = p.getRetailPrice();
			// Only "Y", in either case, marks a scan card.
			boolean isScanCard = !p.getScanCardFlg().isEmpty() && p.getScanCardFlg().equalsIgnoreCase("Y");
			double costPrice = p.getCostPrice();
			double retailPrice = p.getRetailPrice();
			double taxRate = p.getTaxRate();
			double promoAmount = 0.0;
			Double nullableAmount = p.getPromotionTotalAmount();
			promoAmount = nullableAmount != null ? nullableAmount.doubleValue() : 0.0;
			double topupAmount = 0.0;
			nullableAmount = p.getTopupAmount();
			topupAmount = nullableAmount != null ? nullableAmount.doubleValue() : 0.0;
			double qtySold = p.getQty();
			double totalProfit = calculateTotalProfit(isScanCard, costPrice, retailPrice, taxRate, promoAmount,
					topupAmount, qtySold);

			p.setTotalProfit(totalProfit);

			double promoAmountForSale = 0.0;
			nullableAmount = p.getPromotionTotalAmount();
			promoAmountForSale = nullableAmount != null ? nullableAmount.doubleValue() : 0.0;
			// The markup price includes promotion and top-up, the same sum the non-scan-card
			// profit uses.
			double baseAmount = price + promoAmountForSale;

			double topupAmountForSale = 0.0;
			nullableAmount = p.getTopupAmount();
			topupAmountForSale = nullableAmount != null ? nullableAmount.doubleValue() : 0.0;
			double salePrice = baseAmount + topupAmountForSale;

			double markUpPerc = calculateMarkUp(isScanCard, p.getCostPrice(), salePrice, p.getTaxRate());

			p.setMarkupPerc(markUpPerc);

			// Scan cards get no rebate; other products get promo plus top-up, each counted only
			// when present. For example, 1.50 and 2.00 give 3.50.
			if (isScanCard) {
				p.setRebateAmt(0.0);
			} else {
				p.setRebateAmt(0.0);
				nullableAmount = p.getPromotionTotalAmount();
				if (nullableAmount != null) {
					double promoRebate = 0.0;
					nullableAmount = p.getPromotionTotalAmount();
					promoRebate = nullableAmount != null ? nullableAmount.doubleValue() : 0.0;
					p.setRebateAmt(promoRebate);
				}
				nullableAmount = p.getTopupAmount();
				if (nullableAmount != null) {
					double rebateTotal = (p.getRebateAmt());
					double topupRebate = 0.0;
					nullableAmount = p.getTopupAmount();
					topupRebate = nullableAmount != null ? nullableAmount.doubleValue() : 0.0;
					rebateTotal = rebateTotal + topupRebate;
					p.setRebateAmt(rebateTotal);
				}
			}

		} else {
			p.setRetailPrice(0.0);
			p.setTotalProfit(0.0);
			p.setMarkupPerc(0.0);
			p.setRebateAmt(0.0);
		}
		// This runs after the zero-quantity branch, so a zero-quantity product with a nonzero
		// standard price has its retail price reset to 0 and is marked MAN.
		String discType = (p.getStdRetailPrice() != p.getRetailPrice()) ? "MAN" : "AUTO";
		p.setDiscType(discType);
	}

	/**
	 * Runs one PRODUCT query per map entry, in the map's iteration order, and sets each found
	 * product's quantity from its map value.
	 */
	private PassFailProductLists getProducts(Map<String, Double> items) {

		PassFailProductLists products = new PassFailProductLists();

		items.forEach((barcode, qty) -> {

			Product p = getProduct(barcode);
			if (p != null) {
				p.setQty(qty);
				setProductValues(p);
				products.getPass().add(p);
			} else {
				// A placeholder carries the unmatched barcode as ProdNo so the caller can report
				// it.
				Product prd = new Product();
				prd.setProdNo(barcode);
				prd.setDescript("Failure Product");
				products.getFail().add(prd);
			}
		});

		return products;
	}

	/**
	 * Returns null when no row matches; more than one row makes queryForObject throw, and that
	 * exception reaches pushToPOS.
	 */
	private Product getProduct(String barcode) {
		Product product = null;

		try {
			product = jdbcTemplate.queryForObject(GET_PRODUCT_BY_CODE, new Object[] { barcode }, new RowMapper<Product>() {
				public Product mapRow(ResultSet rs, int rowNumber) throws SQLException {
					Product p = new Product();
					p.setCostPrice(rs.getDouble("CostPrice"));
					p.setDepartmentId(rs.getLong("DepartmentId"));
					p.setDescript(rs.getString("Descript"));
					// DiscountedFlg is always set to "N" rather than read from the row.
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
}
