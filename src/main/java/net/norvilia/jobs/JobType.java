/*
 * Lists eleven job kinds, with separate constants for regular and full product loads.
 */
package net.norvilia.jobs;

public enum JobType {
    CLOSE_CASH,
    GET_PRODUCTS,
    GET_FULL_PRODUCTS,
    GET_PROMOTIONS,
    SEND_PRICE_LIST,
    SEND_TRANSACTIONS,
    SEND_HEAD,
    SEND_VOID_LINES,
    WRITE_STOCK_SCAN,
    GET_ITOB_ORDERS,
    GET_STORE_INTRASTORE_DELIVERIES;
}
