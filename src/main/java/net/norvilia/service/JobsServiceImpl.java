/*
 * Schedules store-level jobs with Quartz cron triggers, or runs them once right away, using
 * service beans taken from a Spring context built from AppConfig. The public entry points switch
 * on a JobType or EntityType and hand off to a private run method with a doSchedule flag. With the
 * flag set, that method lazily starts the shared scheduler and registers the job under a key of
 * the store id plus a job suffix, storing the service in the JobDataMap as "jobService". With the
 * flag cleared, it builds the job with the service and calls runJob directly. The constructor
 * fails unless a non-blank "storeid" property exists.
 */
package net.norvilia.service;

import static org.quartz.CronScheduleBuilder.cronSchedule;
import static org.quartz.JobBuilder.newJob;
import static org.quartz.TriggerBuilder.newTrigger;

import java.util.List;

import net.norvilia.config.AppConfig;
import net.norvilia.entity.NorviliaEntity;
import net.norvilia.exceptions.InvalidJobTypeException;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.CloseCash;
import net.norvilia.jobs.EntityType;
import net.norvilia.jobs.GetProducts;
import net.norvilia.jobs.GetPromotions;
import net.norvilia.jobs.IntrastoreDeliveryJob;
import net.norvilia.jobs.JobType;
import net.norvilia.jobs.SendHeadJob;
import net.norvilia.jobs.SendTransactions;
import net.norvilia.jobs.StockScanJob;
import net.norvilia.jobs.service.CloseCashService;
import net.norvilia.jobs.service.ItobService;
import net.norvilia.jobs.service.JobService;
import net.norvilia.jobs.service.ProductService;
import net.norvilia.jobs.service.PromotionService;
import net.norvilia.jobs.service.SendHeadService;
import net.norvilia.jobs.service.StockScanProductService;
import net.norvilia.jobs.service.StoreDeliveryService;
import net.norvilia.jobs.service.TransactionService;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * This uses quartz to schedule jobs.
 */
class JobsServiceImpl implements JobService {
	
	/**
	 * Built as soon as an instance is created, before the constructor body runs. Every service
	 * bean and the AppConfig bean are looked up from this context.
	 */
	private AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class);
	/**
	 * Logged under the JobService interface's category, not under this class's name.
	 */
	static final Logger logger = Logger.getLogger(JobService.class);
	/**
	 * Null until the first scheduling request calls startJobsService. It is then shared by every
	 * run method, so all scheduled jobs go to one scheduler.
	 */
	private Scheduler sched;
	/**
	 * Prefix of every job key. For example, "S12" gives keys such as "S12-getproducts", so each
	 * store's jobs are told apart in the scheduler.
	 */
	private String storeId;
	private AppConfig config;

	/**
	 * Blank is judged after trimming, so a value of only spaces is rejected the same as a missing
	 * one.
	 */
	JobsServiceImpl() throws MerchantpulseException {
		config = context.getBean(AppConfig.class);
		storeId = config.getProperty("storeid");
		if(storeId == null || storeId.trim().length() == 0){
			// The context is closed before throwing, because no instance will exist to close it
			// later.
			context.close();
			throw new MerchantpulseException("Store Id not found in property file. Please contact administrator.");
		}
	}

	/**
	 * Only ITOB_ORDER is handled; the boolean that processItobEntities returns is passed straight
	 * back to the caller.
	 */
	@Override
	public boolean processNorviliaEntity(EntityType type,List<NorviliaEntity> entityList) throws MerchantpulseException {
		boolean result = false;
		try {
			switch(type){
			case ITOB_ORDER:
				result = processItobEntities(entityList);
				break;
			default:
				// Any other entity type ends here and reaches the caller unwrapped, because of the
				// first catch below.
				throw new InvalidJobTypeException("No valid Entity Type supplied for store: "+config.getStoreName());
			}
			return result;
		} catch(InvalidJobTypeException e){
			throw e;
		} catch (Exception e) {
			// Any other failure, including a MerchantpulseException from processItobEntities, is
			// wrapped again with the entity type and the store name.
			throw new MerchantpulseException("Thre was problem in processing enitties "+type.name() +" for store "+config.getStoreName(), e);
		}
	}
	
	/**
	 * Registers a recurring job rather than running it. A type already registered for this store
	 * is only logged, so calling this twice with the same type is harmless.
	 */
	@Override
	public void scheduleJob(JobType job) throws MerchantpulseException, InvalidJobTypeException {
		try {
			switch(job){
			case CLOSE_CASH:
				runCloseCash(true);
				break;
			case GET_PRODUCTS:
				runProducts(true);
				break;
			case GET_FULL_PRODUCTS:
				runFullProducts(true);
				break;
			case GET_PROMOTIONS:
				runGetPromotions(true);
				break;
			// SEND_PRICE_LIST and SEND_VOID_LINES are accepted here and return without scheduling
			// anything.
			case SEND_PRICE_LIST:
				break;
			case SEND_VOID_LINES:
				break;
			case SEND_TRANSACTIONS:
				runSendTransactions(true);
				break;
			case SEND_HEAD:
				runSendHead(true);
				break;
			case WRITE_STOCK_SCAN:
				runStockScan(true);
				break;
			case GET_STORE_INTRASTORE_DELIVERIES:
				runIntrastoreDelivery(true);
				break;
			default:
				// GET_ITOB_ORDERS has no case in this switch, so asking to schedule it lands here
				// and fails with InvalidJobTypeException.
				throw new InvalidJobTypeException("No valid Job Type supplied for store: "+config.getStoreName());
			}
		} catch(InvalidJobTypeException e){
			throw e;
		} catch (Exception e) {
			// SchedulerException, MerchantpulseException and runtime errors from the run methods
			// all become a MerchantpulseException that names the job and the store.
			throw new MerchantpulseException("Thre was problem in scheduling the "+job.name() +" for store "+config.getStoreName(), e);
		}
	}

	/**
	 * Runs a job once, synchronously, on the calling thread, without touching the scheduler.
	 */
	@Override
	public List<NorviliaEntity> runJob(JobType job) throws MerchantpulseException {
		// Stays null for every job type except GET_ITOB_ORDERS, so callers get a list only from
		// that type.
		List<NorviliaEntity> entity = null;
		try {
			switch(job){
			case CLOSE_CASH:
				runCloseCash(false);
				break;
			case GET_PRODUCTS:
				runProducts(false);
				break;
			case GET_FULL_PRODUCTS:
				runFullProducts(false);
				break;
			case GET_PROMOTIONS:
				runGetPromotions(false);
				break;
			case SEND_PRICE_LIST:
				break;
			case SEND_VOID_LINES:
				break;
			case SEND_TRANSACTIONS:
				runSendTransactions(false);
				break;
			case SEND_HEAD:
				runSendHead(false);
				break;
			case WRITE_STOCK_SCAN:
				runStockScan(false);
				break;
			case GET_STORE_INTRASTORE_DELIVERIES:
				runIntrastoreDelivery(false);
				break;
			// Only in runJob: the fetched orders are returned to the caller instead of being
			// handed to a job.
			case GET_ITOB_ORDERS:
				entity = getItobOrders();
				break;
			default:
				throw new InvalidJobTypeException("No valid Job Type supplied for store: "+config.getStoreName());
			}
			return entity;
		} catch(InvalidJobTypeException e){
			throw e;
		} catch (Exception e) {
			// The stack trace is printed here as well as carried as the cause of the wrapped
			// exception.
			e.printStackTrace();
			throw new MerchantpulseException("Thre was problem in running the "+job.name() +" for store "+config.getStoreName(), e);
		}
	}

	//If doSchedule is false, we won't schedule job instead just call run method
	private void runStockScan(boolean doSchedule) throws SchedulerException{
		// The scheduling branch follows the same steps as the other run methods: ensure a running
		// scheduler, check the key, build the job and the cron trigger, then register both.
		if(doSchedule){
			try{
				// A scheduler that was never created or is not started is replaced by a new one
				// from startJobsService.
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				// Checked again after the start attempt. If it still is not running, the method
				// fails before any job or trigger is built.
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store : "+config.getStoreName());
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store : "+config.getStoreName());
				}
				JobKey key = new JobKey(storeId+"-writeStockScan");
				// If the key already exists, nothing is built or replaced, so a changed cron
				// property takes effect only for a key that is not yet registered.
				if(!sched.checkExists(key)){
					// The expression is read at scheduling time. A malformed value makes
					// cronSchedule throw below, before scheduleJob is reached, so nothing is
					// registered.
					String cronSchedule = config.getProperty("cron.stock.scan.schedule");
					JobDetail stockScanJobDetail = newJob(StockScanJob.class)
							.withIdentity(key)
							.build();
					StockScanProductService service = context.getBean(StockScanProductService.class);
					// The scheduled job class receives its service through this "jobService"
					// entry, not through a constructor as in the direct-run branch.
					stockScanJobDetail.getJobDataMap().put("jobService", service);
					Trigger stockScanTrigger = newTrigger()
							.withIdentity("writeStockScanTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Stock Scan job started.");
					sched.scheduleJob(stockScanJobDetail, stockScanTrigger);
				}else{
					logger.debug("Stock Scan Job alreay scheduled for store : "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Stock Scan Job for Store : "+config.getStoreName()+". Please check."+ex.getMessage());
				throw ex;
			}
		}else{
			// The direct path builds the job with the service itself; any exception from runJob
			// propagates to the caller's wrapper.
			StockScanProductService service = context.getBean(StockScanProductService.class);
			StockScanJob stockScan = new StockScanJob(service);
			stockScan.runJob();
		}
	}

	//If doSchedule is false, we won't schedule job instead just call run method
	private void runSendHead(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store : "+config.getStoreName());
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store : "+config.getStoreName());
				}
				// Same scheduling pattern as the stock scan, with the "-sendHead" key suffix and
				// the send-head cron property.
				JobKey key = new JobKey(storeId+"-sendHead");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.send.head.schedule");
					JobDetail sendHeadJobDetail = newJob(SendHeadJob.class)
							.withIdentity(key)
							.build();
					SendHeadService service = context.getBean(SendHeadService.class);
					sendHeadJobDetail.getJobDataMap().put("jobService", service);
					Trigger sendHeadTrigger = newTrigger()
							.withIdentity("sendHeadTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Send Head job started.");
					sched.scheduleJob(sendHeadJobDetail, sendHeadTrigger);
				}else{
					logger.debug("Send Head Job alreay scheduled for store : "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Send Head Job for Store : "+config.getStoreName()+". Please check."+ex.getMessage());
				throw ex;
			}
		}else{
			SendHeadService service = context.getBean(SendHeadService.class);
			SendHeadJob sendHead = new SendHeadJob(service);
			sendHead.runJob();
		}
	}
	
	//If doSchedule is false, we won't schedule job instead just call run method
	private void runProducts(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store id: "+storeId);
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store: "+config.getStoreName());
				}
				// The ordinary and full product jobs share the GetProducts class but use different
				// keys ("-getproducts" and "-getfullproducts"), so both can be registered at once.
				JobKey key = new JobKey(storeId+"-getproducts");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.get.products.schedule");
					JobDetail getProductJobDetail = newJob(GetProducts.class).withIdentity(key).build();
					ProductService service = context.getBean(ProductService.class);
					getProductJobDetail.getJobDataMap().put("jobService", service);
					// An isFull value of false marks this as the partial product fetch. The
					// direct-run branch passes the same false to the GetProducts constructor.
					getProductJobDetail.getJobDataMap().put("isFull", false);
					Trigger getProductTrigger = newTrigger()
							.withIdentity("getProductsTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Get Products job started.");
					sched.scheduleJob(getProductJobDetail, getProductTrigger);
				}else{
					logger.debug("Get Products Job alreay scheduled for store name: "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Get Products Job for Store: "+config.getStoreName()+". Please check."+ex.getMessage());
				throw ex;
			}
		}else{
			GetProducts products;
			// Only MerchantpulseException is caught and wrapped; other exceptions from the job
			// pass through to runJob's general handler.
			try {
				ProductService service = context.getBean(ProductService.class);
				products = new GetProducts(false,service);
				products.runJob();
				logger.debug("All Products Saved Successfully.");
			} catch (MerchantpulseException e) {
				logger.debug("Error While Calling Get Products.", e);
				throw new MerchantpulseException("Error While Calling Get Products Job", e);
			}
		}
	}
	
	//If doSchedule is false, we won't schedule job instead just call run method
	private void runFullProducts(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store id: "+storeId);
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store: "+config.getStoreName());
				}
				// Mirrors runProducts except for the key suffix, the cron property, the trigger
				// name, and an isFull of true.
				JobKey key = new JobKey(storeId+"-getfullproducts");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.get.full.products.schedule");
					JobDetail getProductJobDetail = newJob(GetProducts.class).withIdentity(key).build();
					ProductService service = context.getBean(ProductService.class);
					getProductJobDetail.getJobDataMap().put("jobService", service);
					// Setting this to true is all that separates the scheduled full fetch from the
					// ordinary product job.
					getProductJobDetail.getJobDataMap().put("isFull", true);
					Trigger getProductTrigger = newTrigger()
							.withIdentity("getfullProductsTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Get Full Products job started.");
					sched.scheduleJob(getProductJobDetail, getProductTrigger);
				}else{
					logger.debug("Get Full Products Job alreay scheduled for store name: "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Get Products Job for Store: "+config.getStoreName()+". Please check."+ ex.getMessage());
				throw ex;
			}
		}else{
			GetProducts products;
			try {
				ProductService service = context.getBean(ProductService.class);
				// The boolean first argument selects the full fetch, matching the isFull flag used
				// when scheduling.
				products = new GetProducts(true,service);
				products.runJob();
				logger.debug("All Products Saved Successfully.");
			} catch (MerchantpulseException e) {
				logger.debug("Error While Calling Get Products.", e);
				throw new MerchantpulseException("Error While Calling Get Products Job", e);
			}
		}
	}


	//If doSchedule is false, we won't schedule job instead just call run method
	private void runSendTransactions(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store : "+config.getStoreName());
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store : "+config.getStoreName());
				}
				// Key suffix "-sendTransactions" and the send-transactions cron property.
				// Otherwise this follows the stock scan steps.
				JobKey key = new JobKey(storeId+"-sendTransactions");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.send.transactions.schedule");
					JobDetail sendTransactionsJobDetail = newJob(SendTransactions.class)
							.withIdentity(key)
							.build();
					TransactionService service = context.getBean(TransactionService.class);
					sendTransactionsJobDetail.getJobDataMap().put("jobService", service);
					Trigger sendTransactionsTrigger = newTrigger()
							.withIdentity("sendTransactionsTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Send Transactions job started.");
					sched.scheduleJob(sendTransactionsJobDetail, sendTransactionsTrigger);
				}else{
					logger.debug("Send Transactions Job alreay scheduled for store : "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Send Transactions Job for Store : "+config.getStoreName()+". Please check."+ex.getMessage());
				throw ex;
			}
		}else{
			TransactionService service = context.getBean(TransactionService.class);
			SendTransactions tr = new SendTransactions(service);
			tr.runJob();
		}
	}


	//If doSchedule is false, we won't schedule job instead just call run method
	private void runCloseCash(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store : "+config.getStoreName());
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store : "+config.getStoreName());
				}
				// Close-cash uses the "-closeCash" key suffix and the close-cash cron property.
				JobKey key = new JobKey(storeId+"-closeCash");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.close.cash.schedule");
					JobDetail closeCashJobDetail = newJob(CloseCash.class)
							.withIdentity(key)
							.build();
					CloseCashService service = context.getBean(CloseCashService.class);
					closeCashJobDetail.getJobDataMap().put("jobService", service);
					Trigger closeCashTrigger = newTrigger()
							.withIdentity("closeCashTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					sched.scheduleJob(closeCashJobDetail, closeCashTrigger);
				}else{
					logger.debug("Close Cash Job alreay scheduled for store : "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Close Cash Job for Store : "+config.getStoreName()+". Please check."+ex.getMessage());
				throw ex;
			}
		}else{
			// Run inline with the CloseCashService bean; errors reach runJob's wrapper unchanged.
			CloseCashService service = context.getBean(CloseCashService.class);
			CloseCash closeCash = new CloseCash(service);
			closeCash.runJob();
		}
	}


	/**
	 * Creates and starts the quartz scheduler.
	 */
	private void startJobsService() throws SchedulerException{
		try {
			// A new factory is made on each call, and the resulting scheduler is stored in sched
			// for later checks by every run method.
			SchedulerFactory schedFact = new StdSchedulerFactory();
			sched = schedFact.getScheduler();
			sched.start();
		} catch (SchedulerException ex) {
			// The failure is logged with the store id and then rethrown, so the calling run
			// method's catch logs it a second time.
			logger.debug("Scheduler can't be started for Store Id: "+storeId+". Please check."+ex.getMessage(), ex);
			throw ex;
		}
	}
	
	//If doSchedule is false, we won't schedule job instead just call run method
	private void runGetPromotions(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store id: "+storeId);
					// Unlike most run methods, this one reports the store id rather than the store
					// name in its messages.
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store id: "+ storeId);
				}
				// Key suffix "-getpromotions" and the promotions cron property. Otherwise this
				// follows the product scheduling steps, without an isFull flag.
				JobKey key = new JobKey(storeId+"-getpromotions");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.get.promotions.schedule");
					JobDetail getPromotionsJobDetail = newJob(GetPromotions.class)
							.withIdentity(key)
							.build();
					PromotionService service = context.getBean(PromotionService.class);
					getPromotionsJobDetail.getJobDataMap().put("jobService", service);
					Trigger getPromotionsTrigger = newTrigger()
							.withIdentity("getPromotionsTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Get Promotions job started.");
					sched.scheduleJob(getPromotionsJobDetail, getPromotionsTrigger);
				}else{
					logger.debug("Get Promotions Job alreay scheduled for store id: "+storeId);
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Get Promotions Job for Store Id: "+storeId+". Please check."+ ex.getMessage());
				throw ex;
			}
		}else{
			GetPromotions promotions;
			try {
				PromotionService service = context.getBean(PromotionService.class);
				promotions = new GetPromotions(service);
				promotions.runJob();
				logger.debug("All Promotions Saved Successfully.");
			} catch (MerchantpulseException e) {
				// The message is logged on its own and then again with the stack trace, before
				// being wrapped with a promotions-specific message.
				logger.debug(e.getMessage());
				logger.debug("Error While Calling Get Promtions.", e);
				throw new MerchantpulseException("Error while getting promotions.", e);
			}
		}
	}
	
	/**
	 * Reached only from runJob's GET_ITOB_ORDERS case. The list comes straight from ItobService,
	 * and a MerchantpulseException from it is wrapped with an itob-specific message.
	 */
	private List<NorviliaEntity> getItobOrders() throws MerchantpulseException {
		try{
			ItobService service = context.getBean(ItobService.class);
			return service.getItobOrders();
			
		} catch (MerchantpulseException e) {
			logger.info(e.getMessage());
			throw new MerchantpulseException("Error while getting itob orders.", e);
		}
	}
	
	/**
	 * Compiles without a throws clause only because MerchantpulseException is unchecked. The
	 * result of ItobService.processEntities becomes the result of processNorviliaEntity.
	 */
	private boolean processItobEntities(List<NorviliaEntity> entityList) {
		try{
			ItobService service = context.getBean(ItobService.class);
			// The bean is looked up on each call rather than held in a field, matching how every
			// other method here gets its services.
			return service.processEntities(entityList);
			
		} catch (MerchantpulseException e) {
			logger.info(e.getMessage());
			throw new MerchantpulseException("Error while processing itob orders. PLease contact administrator.", e);
		}
	}
	
	//If doSchedule is false, we won't schedule job instead just call run method
	private void runIntrastoreDelivery(boolean doSchedule) throws SchedulerException{
		if(doSchedule){
			try{
				if (sched == null || !sched.isStarted()){
					startJobsService();
				}
				if(sched == null || !sched.isStarted()){
					logger.info("Scheduler Not Started. Please first start scheduler for store : "+config.getStoreName());
					throw new SchedulerException("Scheduler Hasn't been started. Please start scheduler for store : "+config.getStoreName());
				}
				// The key suffix "-writeIntrastoreDelivery" and the property
				// "cron.store.intrastore.delivery.schedule" set this job apart from the others.
				JobKey key = new JobKey(storeId+"-writeIntrastoreDelivery");
				if(!sched.checkExists(key)){
					String cronSchedule = config.getProperty("cron.store.intrastore.delivery.schedule");
					JobDetail storeIntrastoreDeliveryJobDetail = newJob(IntrastoreDeliveryJob.class)
							.withIdentity(key)
							.build();
					StoreDeliveryService service = context.getBean(StoreDeliveryService.class);
					storeIntrastoreDeliveryJobDetail.getJobDataMap().put("jobService", service);
					Trigger storeIntrastoreDeliveryTrigger = newTrigger()
							.withIdentity("writeStoreIntrastoreDeliveryTrigger")
							.withSchedule(cronSchedule(cronSchedule))
							.build();
					logger.debug("Store Intrastore Delivery job started.");
					sched.scheduleJob(storeIntrastoreDeliveryJobDetail, storeIntrastoreDeliveryTrigger);
				}else{
					logger.debug("Store Intrastore Delivery Job alreay scheduled for store : "+config.getStoreName());
				}
			}catch(SchedulerException ex){
				logger.debug("Error While Scheduling Store Intrastore Delivery Job for Store : "+config.getStoreName()+". Please check."+ex.getMessage());
				throw ex;
			}
		}else{
			// The direct run uses the same StoreDeliveryService bean that the scheduled job
			// receives through "jobService".
			StoreDeliveryService service = context.getBean(StoreDeliveryService.class);
			IntrastoreDeliveryJob delivery = new IntrastoreDeliveryJob(service);
			delivery.runJob();
		}
	}
}
