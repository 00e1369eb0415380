/*
 * Pushes new sales transactions from the local database to a REST backend for one configured
 * store. sendTransactions checks connectivity, signs in, builds a barcode-keyed product lookup,
 * fetches transactions for the stored last record number, sends them in batches, then advances
 * that number to the highest ticket id sent. The config object holds both connection settings and
 * this progress marker, which carries state from one run to the next.
 */
package net.norvilia.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import net.norvilia.Mailer;
import net.norvilia.Main;
import net.norvilia.config.TransactionConfig;
import net.norvilia.dao.TransactionDAO;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.TransactionService;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.Transaction;
import net.norvilia.model.rest.TransactionRequest;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransactionServiceImpl implements TransactionService {

	private static Logger logger = Logger.getLogger(TransactionService.class);
	private TransactionConfig config;
	private RestConsumer consumer;
	private TransactionDAO transactionDAO;

	@Autowired
	public TransactionServiceImpl(TransactionConfig config,TransactionDAO dao) {
		// One RestConsumer is built from the configured location and reused for sign-in, product
		// lookup and sending.
		this.consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
		this.transactionDAO = dao;
	}

	/**
	 * Returns an empty map when the backend gives null or no products, so callers always get a
	 * map; a failed conversion is wrapped in MerchantpulseException.
	 */
	private Map<String, Product> getAllProducts() {
		Product[] prds = consumer.getAllProducts(this.config.getStoreId());
		if (prds != null && prds.length > 0) {
			try {
				List<Product> prdList = Arrays.asList(prds);
				// Keyed by barcode. When two products share a barcode, the first one is kept.
				Map<String, Product> mapExistProd = prdList.stream()
					.collect(Collectors.toMap(p -> p.getBarcode(),p -> p,(a,b) -> a));
				return mapExistProd;
			} catch (Exception e) {
				e.printStackTrace();
				throw new MerchantpulseException("Problem occured while getting all Products for store: "
						+ this.config.getStoreName(), e);
			}
		}
		return new HashMap<String, Product>();
	}

	@Override
	public void sendTransactions() {

		// Without internet the run is mailed, logged and ends without throwing, leaving the marker
		// unchanged.
		boolean isOnline = Main.isInternetAvailable();
		if (!isOnline) {
			new Mailer().logMail("Internet Not Available for Store: " + this.config.getStoreName());
			logger.debug("Internet Not Available for Store:");
			return;
		}
		LoginResponse res = this.consumer
				.signIn(new LoginDetails(this.config.getRestUser(), this.config.getRestPassword()));
		// A null sign-in response is treated as a failed login and raised in the else branch.
		if (res != null) {
			logger.debug("User logged in successfully.");
			try {
				Map<String, Product> allProducts = getAllProducts();

				Long brecNo = this.config.getLastBrecNo();
				List<Transaction> transactions = transactionDAO.getTransactions(brecNo, allProducts);
				if (transactions.size() > 0) {
					try {
						// split into batches of the configured size and send to backend
						List<List<Transaction>> transChunks = Lists.partition(transactions,
								this.config.getTransBatchSize());
						// Batches go out in order, e.g. 250 transactions with batch size 100 give
						// requests of 100, 100 and 50. Lists.partition rejects a batch size below
						// 1. If one send throws, later batches are skipped and the marker is not
						// advanced.
						transChunks.forEach(list -> {
							TransactionRequest tr = new TransactionRequest();
							tr.setStoreId(this.config.getStoreId());
							tr.setTransactions(list);
							this.consumer.sendTransactions(tr);
						});
						// Ticket ids are parsed as longs, so a non-numeric id throws and lands in
						// the catch below. For ids 101, 205 and 150 the new marker is 205, set
						// only after every batch was sent.
						OptionalLong maxValue = transactions.stream()
								.mapToLong(t -> Long.parseLong(t.getTicketid()))
								.max();
						if (maxValue.isPresent()) {
							this.config.setLastBrecNo(maxValue.getAsLong());
						} else {
							throw new MerchantpulseException(
									"Error getting Max Brec No from Transactions Fetched from database.");
						}
						logger.debug("Transaction Job finished without any error.");
					} catch (Exception e) {
						// Send errors are mailed, then rethrown; the outer catch wraps them once
						// more.
						new Mailer().logMail(
								"Error occured while sending transactions for store " + this.config.getStoreName(),
								e);
						throw new MerchantpulseException(
								"Error occured while sending transactions for store " + this.config.getStoreName(),
								e);
					}
				} else {
					logger.debug("No Transactions to process.");
				}
			} catch (Exception e) {
				logger.debug(e.getMessage());
				logger.debug(e);
				e.printStackTrace();
				throw new MerchantpulseException(
						"Error Occured while fetching Transactions for Store ." + this.config.getStoreName(), e);

			}
		} else {
			throw new MerchantpulseException(
					"Error Occured while logging in USER for Store ." + this.config.getStoreName());
		}

	}

}
