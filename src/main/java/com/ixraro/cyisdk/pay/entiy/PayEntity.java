/*
 * A mutable bean with one getter and one setter per field, filled by the caller before a purchase.
 * BaseHelper.getPayOrder copies every field into the create-order body. OneStorePayHelper sends a
 * subset of the fields for verification, and reads goodsType and goodsRegistId to choose the
 * purchase.
 */
package com.ixraro.cyisdk.pay.entiy;

/**
 * A purchase request: who buys (user, role, server group), which goods, and through which media
 * channel. Goods types are decimal strings: "0" in-app goods, "11" subscriptions, "12" point goods.
 */
public class PayEntity {

    /**
     * Sent twice in both billing bodies, once as account_id and once as user_id.
     */
    private String uId;
    /**
     * Sent as role_id in both the create and the verify bodies.
     */
    private String roleId;
    /**
     * Sent only when the order is created, as role_name.
     */
    private String roleName;
    /**
     * Sent as group_id in both bodies.
     */
    private String groupId;
    /**
     * Sent as push_info, only when the order is created.
     */
    private String pushInfo;
    /**
     * Sent as media_channel_id in both bodies. It is separate from the channel id that getPayOrder
     * takes beside the entity.
     */
    private String mediaChannelId;
    /**
     * Sent as goods_id, only when the order is created.
     */
    private String goodsId;
    /**
     * Sent as goods_register_id in both bodies, and also used as the product id of the purchase
     * flow.
     */
    private String goodsRegistId;
    private String goodsName;
    private String goodsDesc;
    /**
     * Kept as a string and sent unchanged, so no number parsing or rounding happens here.
     */
    private String goodsPrice;
    /**
     * Also a string, sent as goods_num only when the order is created.
     */
    private String goodsNum;
    /**
     * OneStorePayHelper compares this with "11" to pick the subscription product type and to skip
     * consumption.
     */
    private String goodsType;

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getMediaChannelId() {
        return mediaChannelId;
    }

    public void setMediaChannelId(String mediaChannelId) {
        this.mediaChannelId = mediaChannelId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsRegistId() {
        return goodsRegistId;
    }

    public void setGoodsRegistId(String goodsRegistId) {
        this.goodsRegistId = goodsRegistId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    @Override
    public String toString() {
        // Lists every field, with unset ones shown as "null". The helpers' debug logs print it.
        return "PayEntity{uId=" + uId + ", roleId=" + roleId + ", roleName=" + roleName + ", groupId=" + groupId
                + ", pushInfo=" + pushInfo + ", mediaChannelId=" + mediaChannelId + ", goodsId=" + goodsId
                + ", goodsRegistId=" + goodsRegistId + ", goodsName=" + goodsName + ", goodsDesc=" + goodsDesc
                + ", goodsPrice=" + goodsPrice + ", goodsNum=" + goodsNum + ", goodsType=" + goodsType + "}";
    }
}
