/*
 * Holds the relative endpoint paths that RestConsumer appends to its base URL. Paths have no
 * leading slash. Tokens wrapped in dollar signs ($storeid$, $incrementid$, $entityid$) are literal
 * placeholders that RestConsumer replaces with String.replace before sending, so a misspelled
 * token here would be sent unchanged.
 */
package net.norvilia.rest;

public class RestEndpoints {
	/**
	 * Private so the class serves only as a holder of constants and cannot be instantiated.
	 */
	private RestEndpoints(){
		
	}
	public static final String LOGIN = "login";
	public static final String GET_SHIFTS = "getShifts";
	public static final String GET_PROMOTIONS = "stores/$storeid$/cignallpromos";
	public static final String CLOSE_CASH_TEMP = "addTempCloseCash";
	public static final String GET_CATEGORIES = "stores/$storeid$/categories"; 
	public static final String GET_PRODUCTS = "stores/$storeid$/products";
	public static final String GET_FULL_PRODUCTS = "stores/$storeid$/fullproducts";
	public static final String GET_ALL_PRODUCTS = "stores/$storeid$/allProducts";
	public static final String ADD_TRANSACTION = "addTransaction";
	public static final String SEND_PRICES = "setStoreSubcats";
	public static final String SEND_VOIDS = "sendVoids";
	public static final String SEND_HEAD = "sendHead";
	/**
	 * The store id follows the action name here instead of sitting under stores/, so the position
	 * of the placeholder varies by endpoint.
	 */
	public static final String GET_STOCK_SCAN_PRODUCTS="getStockScanProducts/$storeid$";
	public static final String GET_STOCK_SCAN_PRODUCTS_RESPONSE = "stockScanResponse";
	public static final String GET_ITOB_ORDERS="itob/getItobOrders";
	public static final String GET_ITOB_ORDER_DETAIL="itob/getItobOrderDetail/$incrementid$";
	public static final String UPDATE_ITOB_ORDER_STATUS="itob/updateItobOrderStatus/$entityid$";
	
	public static final String GET_STORE_INTRASTORE_DELIVERY_PRODUCTS="getIntrastoreScanProducts/$storeid$";
	public static final String SEND_STORE_DELIVERY_RESPONSE = "storeDeliveryResponse";
	
	public static final String GET_CIGNAL_ALL_PRODUCTS="stores/$storeid$/getCignalFullCatalog";
}
