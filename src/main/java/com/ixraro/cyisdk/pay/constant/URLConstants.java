package com.ixraro.cyisdk.pay.constant;

/**
 * The billing server's paths, each appended to the billing URL setting (AppInfoUtil.getUrlBilling).
 */
public class URLConstants {

    /** The goods the app sells. */
    public static final String GOODS_LIST = "/goods/list";
    /** Creates an order for a purchase and answers its order id. */
    public static final String CREATE_ORDER = "/order/create";
    /** Checks a store receipt against the order it pays. */
    public static final String VERIFY_ORDER = "/order/verify";
}
