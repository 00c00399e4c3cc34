package com.ixraro.cyisdk.pay.entiy;

/**
 * One entry of the billing server's goods list, read and handed to the game by Gson under these
 * field names. type: 0 in-app goods, 11 subscription, 12 point goods. goods_register_id is the
 * goods' product id in the store.
 */
public class GoodsEntity {

    private String goods_id;
    private String goods_register_id;
    private String goods_name;
    private String goods_desc;
    private String goods_price;
    private int type;

    public String getGoods_register_id() {
        return goods_register_id;
    }

    public int getType() {
        return type;
    }
}
