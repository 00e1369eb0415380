/*
 * Totals the sales of one time window and returns them as a single CloseCash with retail,
 * wholesale and order-sourced amounts, a customer count and a card-payment total. getCashAmounts
 * runs one aggregate query, which yields exactly one row even for an empty window, and a row
 * mapper copies its columns across while setting the remaining fields to fixed values.
 */
package net.norvilia.dao.impl;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.sql.DataSource;

import net.norvilia.dao.CloseCashDAO;
import net.norvilia.model.rest.CloseCash;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
public class CloseCashDAOImpl implements CloseCashDAO {
	/**
	 * Totals one time window of sales. The left join attaches each sale's payments of type 2,
	 * summed to one row, so efttotal counts just those and no sale is counted twice; isnull turns a
	 * window with no such payment into 0.
	 */
	private static final String GET_CLOSE_CASH =

			"SELECT " +
					"SUM(IIf(SaleType = 'RS' and (OrderNo IS NULL OR orderNo not like 'ITOB-%'), SaleTotal, 0)) AS rstotal, "+
					" SUM(IIf(SaleType = 'WS' and (OrderNo IS NULL OR orderNo not like 'ITOB-%' AND orderNo not like 'IHSS-%'), SaleTotal, 0)) AS wstotal, "+
					" SUM(IIf(SaleType = 'RS' and OrderNo IS NOT NULL and (OrderNo like 'ITOB-%' or OrderNo like 'IHSS-%'), SaleTotal, 0)) AS sstotal, "+
					"count(BRecNo) as customercount," +
					"isnull(sum(PayAmt),0) as efttotal " +
					"from SALE_HEADER sh " +
					"left join (select SaleId, PaymentTypeId, sum(PayAmt) PayAmt from SALE_PAYMENT group by SaleId, PaymentTypeId) sp " +
					"on  sp.saleId = sh.id " +
					"and sp.PaymentTypeId = 2 " +
					" where SaleTime > ? " +
					" and SaleTime <=  ? ";

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public CloseCashDAOImpl(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private Date localTimeToDate(LocalDateTime lt) {
		ZoneId zoneId = ZoneId.systemDefault();
		long epoch = lt.atZone(zoneId).toInstant().toEpochMilli();
		return new Date(epoch);
	}

	/**
	 * The window is open at oldDate and closed at newDate. oldDate binds SaleTime > ? and newDate
	 * binds SaleTime <= ?, so a sale stamped exactly at oldDate belongs to the previous window.
	 */
	@Override
	public CloseCash getCashAmounts(LocalDateTime newDate, LocalDateTime oldDate) {
		CloseCash closeCash = jdbcTemplate.queryForObject(
				GET_CLOSE_CASH,
				new Object[]{Timestamp.valueOf(oldDate), Timestamp.valueOf(newDate)},
				new RowMapper<CloseCash>() {
					@Override
					public CloseCash mapRow(ResultSet rs, int rowNumber) throws SQLException {
						CloseCash closeCash = new CloseCash();
						// When no sale falls in the window the SUM columns come back as SQL NULL,
						// which getDouble reads as 0, and the count is 0.
						closeCash.setAmount(rs.getDouble("rstotal"));
						closeCash.setCustomerCount(rs.getLong("customercount"));
						closeCash.setWsamount(rs.getDouble("wstotal"));
						// The query does not compute the other-sale amount, till-open count or
						// voids, so they are always zero. The date is the server's current day,
						// not one taken from the window.
						closeCash.setOsamount(0.0);
						closeCash.setSsamount(rs.getDouble("sstotal"));
						closeCash.setEftposAmount(rs.getDouble("efttotal"));
						closeCash.setTillOpened(0l);
						closeCash.setVoids(0l);
						closeCash.setDate(LocalDate.now());
						return closeCash;
					}
				}
		);
		return closeCash;
	}
}
