/*
 * Wraps one Spring RestTemplate to call a remote JSON service. Each public method appends an
 * endpoint path from RestEndpoints to baseUrl, fills any path placeholder, sends a GET or POST,
 * and returns the decoded response body. signIn passes the returned token to the
 * AuthorizationInterceptor registered on the template, and every later request passes through that
 * interceptor, so the interceptor is state shared by all calls. Every public method is
 * synchronized on the instance, so calls on one consumer run one at a time.
 */
package net.norvilia.rest;

import net.norvilia.exceptions.RestTemplateResponseErrorHandler;
import net.norvilia.itob.model.ItobOrder;
import net.norvilia.itob.model.ItobOrderDetail;
import net.norvilia.model.rest.CloseCash;
import net.norvilia.model.rest.CloseCashResponse;
import net.norvilia.model.rest.GenericSuccessResponse;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.Product;
import net.norvilia.model.rest.Promotion;
import net.norvilia.model.rest.SendHeadRequest;
import net.norvilia.model.rest.SendHeadResponse;
import net.norvilia.model.rest.TransactionRequest;
import net.norvilia.model.rest.TransactionResponse;
import net.norvilia.model.rest.stockscan.StockScanProduct;
import net.norvilia.model.rest.stockscan.StockScanProductResponse;
import net.norvilia.model.rest.storedelivery.StoreDeliveryLineGenericResponse;
import net.norvilia.model.rest.storedelivery.StoreDeliveryLineResponse;
import net.norvilia.model.rest.storedelivery.StoreIntrastoreDelivery;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RestConsumer {
	/**
	 * Prefix for every endpoint. The endpoint constants have no leading slash, so this value must
	 * end with the path separator for the concatenation to form a valid path.
	 */
	private String baseUrl;
	private RestTemplate restTemplate;
	
	private static Logger logger = Logger.getLogger(RestConsumer.class);
	
	/**
	 * Created once in initRestTemplate and kept in this field so signIn can update its token after
	 * the template already holds it.
	 */
	private AuthorizationInterceptor interceptor;
	
	/**
	 * The template is fully built here, so any method can be called right after construction.
	 * Calls made before signIn has stored a token go out without the token from a login.
	 */
	public RestConsumer(String baseUrl){
		this.baseUrl = baseUrl;
		initRestTemplate();
		logger.info("##################Rest Service Initialized#######################");
	}
	
	private synchronized void initRestTemplate(){
		restTemplate = new RestTemplate();
		// Non-success statuses go to RestTemplateResponseErrorHandler instead of the template's
		// default handler, so what a failing call throws or returns depends on that class.
		restTemplate.setErrorHandler(new RestTemplateResponseErrorHandler());
		
		MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
		// Appended after the default converters. Spring uses the first converter in the list that
		// can handle the type, so this one is reached only when no earlier converter accepts it.
		restTemplate.getMessageConverters().add(converter);
		
		interceptor = new AuthorizationInterceptor();
		// Registered on the template so it sees each outgoing request. The field keeps the same
		// instance so signIn can update it.
		restTemplate.getInterceptors().add(interceptor);
	}
	
	public synchronized LoginResponse signIn(LoginDetails userDetails){
		String url = baseUrl+RestEndpoints.LOGIN;
		ResponseEntity<LoginResponse> response = restTemplate
				.postForEntity(url, userDetails,LoginResponse.class);
		logger.info("######Response Received for Login########################"+response.getBody());
		// A null body leaves the interceptor's previous token in place and returns null to the
		// caller.
		if(response.getBody()!=null){
			interceptor.setToken(response.getBody().getToken());
		}
		return response.getBody();
	}
	
	public synchronized Promotion[] getPromotions(String storeId){
		// String.replace swaps every literal "$storeid$" for the id, so storeId "12" gives
		// "stores/12/cignallpromos". A null storeId throws NullPointerException before any request
		// is sent.
		String url = baseUrl+RestEndpoints.GET_PROMOTIONS.replace("$storeid$", storeId);
		ResponseEntity<Promotion[]> response = restTemplate
				.getForEntity(url,Promotion[].class);
		return response.getBody();
	}
	
	public synchronized StockScanProduct[] getStockScanProducts(String storeId){
		String url = baseUrl+RestEndpoints.GET_STOCK_SCAN_PRODUCTS.replace("$storeid$", storeId);
		ResponseEntity<StockScanProduct[]> response = restTemplate
				.getForEntity(url,StockScanProduct[].class);
		logger.info("######Response Received for Stock Scan Products########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized GenericSuccessResponse sendStockScanResponse(StockScanProductResponse res){
		String url = baseUrl+RestEndpoints.GET_STOCK_SCAN_PRODUCTS_RESPONSE;
		ResponseEntity<GenericSuccessResponse> response = restTemplate
				.postForEntity(url,res,GenericSuccessResponse.class);
		logger.info("######Response Received for stockScanResponse########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized CloseCashResponse closeCashTemp(CloseCash closeCash){
		String url = baseUrl+RestEndpoints.CLOSE_CASH_TEMP;
		
		// The form content type makes the template pick its form converter instead of JSON, so the
		// fields below are sent as key=value pairs rather than a JSON object.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		// The keys are the field names the server receives, and some differ from the getter names:
		// storeId comes from getStoreid and registerOpens from getTillOpened. LinkedMultiValueMap
		// keeps the keys in insertion order.
		MultiValueMap<String, Object> map= new LinkedMultiValueMap<String, Object>();
		map.add("amount", closeCash.getAmount());
		map.add("customerCount",closeCash.getCustomerCount());
		map.add("storeId",closeCash.getStoreid());
		map.add("date", closeCash.getDate());
		map.add("wsamount", closeCash.getWsamount());
		map.add("osamount", closeCash.getOsamount());
		map.add("ssamount", closeCash.getSsamount());
		map.add("eftposAmount", closeCash.getEftposAmount());
		map.add("registerOpens", closeCash.getTillOpened());
		map.add("voids", closeCash.getVoids());
		
		HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(map, headers);
		ResponseEntity<CloseCashResponse> response = restTemplate
				.postForEntity(url,request, CloseCashResponse.class);
		logger.info("######Response Received for Close Cash Temp########################"+response.getBody());
		return response.getBody();
	}
	
	/**
	 * Uses the same placeholder substitution as getPromotions. getProducts, getFullProducts,
	 * getAllProducts and getCignalAllProducts differ only in endpoint path, and all decode into
	 * Product[].
	 */
	public synchronized Product[] getProducts(String storeId){
		String url = baseUrl+RestEndpoints.GET_PRODUCTS.replace("$storeid$", storeId);
		ResponseEntity<Product[]> response = restTemplate
				.getForEntity(url,Product[].class);
		logger.info("######Response Received for Get Products########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized StoreDeliveryLineGenericResponse sendStoreDeliveryResponse(StoreDeliveryLineResponse res){
		String url = baseUrl+RestEndpoints.SEND_STORE_DELIVERY_RESPONSE;
		ResponseEntity<StoreDeliveryLineGenericResponse> response = restTemplate
				.postForEntity(url,res,StoreDeliveryLineGenericResponse.class);
		logger.info("######Response Received for Store Delivery########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized Product[] getFullProducts(String storeId){
		String url = baseUrl+RestEndpoints.GET_FULL_PRODUCTS.replace("$storeid$", storeId);
		ResponseEntity<Product[]> response = restTemplate
				.getForEntity(url,Product[].class);
		logger.info("######Response Received for Get Full Products########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized StoreIntrastoreDelivery[] getIntrastoreDeliveryProducts(String storeId){
		String url = baseUrl+RestEndpoints.GET_STORE_INTRASTORE_DELIVERY_PRODUCTS.replace("$storeid$", storeId);
		ResponseEntity<StoreIntrastoreDelivery[]> response = restTemplate
				.getForEntity(url,StoreIntrastoreDelivery[].class);
		logger.info("######Response Received for Store Delivery Products########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized Product[] getAllProducts(String storeId){
		String url = baseUrl+RestEndpoints.GET_ALL_PRODUCTS.replace("$storeid$", storeId);
		ResponseEntity<Product[]> response = restTemplate
				.getForEntity(url,Product[].class);
		logger.info("######Response Received for Get All Products########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized Product[] getCignalAllProducts(String storeId){
		String url = baseUrl+RestEndpoints.GET_CIGNAL_ALL_PRODUCTS.replace("$storeid$", storeId);
		ResponseEntity<Product[]> response = restTemplate
				.getForEntity(url,Product[].class);
		logger.info("######Response Received for Get All Products########################"+response.getBody());
		return response.getBody();
	}
	
	/**
	 * Takes no store id, because this endpoint path has no placeholder.
	 */
	public synchronized ItobOrder[] getItobOrders(){
		String url = baseUrl+RestEndpoints.GET_ITOB_ORDERS;
		ResponseEntity<ItobOrder[]> response = restTemplate
				.getForEntity(url,ItobOrder[].class);
		logger.info("######Response Received for Get All ITOB ORDERS########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized ItobOrderDetail[] getItobOrderDetail(String incrementId){
		// Fills $incrementid$ rather than $storeid$. A null incrementId throws
		// NullPointerException from String.replace.
		String url = baseUrl+RestEndpoints.GET_ITOB_ORDER_DETAIL.replace("$incrementid$", incrementId);
		ResponseEntity<ItobOrderDetail[]> response = restTemplate
				.getForEntity(url,ItobOrderDetail[].class);
		logger.info("######Response Received for Itob Order Detail########################"+response.getBody());
		return response.getBody();
	}
	
	public synchronized GenericSuccessResponse updateItobOrderStatus(String entityId){
		// The status change is requested with a GET, and the entity id is carried only in the
		// path.
		String url = baseUrl+RestEndpoints.UPDATE_ITOB_ORDER_STATUS.replace("$entityid$", entityId);
		ResponseEntity<GenericSuccessResponse> response = restTemplate
				.getForEntity(url,GenericSuccessResponse.class);
		logger.info("######Response Received for Itob Update Order Status########################"+response.getBody());
		return response.getBody();
	}
	
	/**
	 * One request object is posted, and the reply is decoded as an array of TransactionResponse.
	 */
	public synchronized TransactionResponse[] sendTransactions(TransactionRequest tr){
		String url = baseUrl+RestEndpoints.ADD_TRANSACTION;
		ResponseEntity<TransactionResponse[]> response = restTemplate
				.postForEntity(url,tr,TransactionResponse[].class);
		
		logger.info("######Response Received for Add Transactions########################"+response.getBody());
		return response.getBody();
	}
	
	/**
	 * Posts the request as JSON through the Jackson converter and returns the decoded
	 * SendHeadResponse.
	 */
	public synchronized SendHeadResponse sendHead(SendHeadRequest req){
		String url = baseUrl+RestEndpoints.SEND_HEAD;
		ResponseEntity<SendHeadResponse> response = restTemplate
				.postForEntity(url,req,SendHeadResponse.class);
		logger.info("######Response Received for Send Head########################"+response.getBody());
		return response.getBody();
	}
}
