/*
 * Plain holder of one order's fields. Each field is read and written through its own getter and
 * setter, with no checks or conversion, so whatever a caller sets is what later readers get, null
 * included. Setting a store-filled field replaces the game's value outright.
 */
package com.melretec.ossdk.agent.model;

/**
 * An order as the game asks for it; the SDK fills in the price, name and currency from the store.
 * payType is 1 for a one-time purchase, 2 for a subscription.
 */
public class OSOrderParam {
    private String goodsId;
    private String goodsName;
    /**
     * The price is kept as text, in whatever format the setter was given; nothing here parses it.
     */
    private String goodsPrice;
    private String tppUnit;
    private String roleId;
    private String roleName;
    private String sId;
    private String cpOrderId;
    private String ext;
    private String osOrderId;
    /**
     * An unset payType reads as 0, which is neither the one-time value (1) nor the subscription
     * value (2).
     */
    private int payType;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getTppUnit() {
        return tppUnit;
    }

    public void setTppUnit(String tppUnit) {
        this.tppUnit = tppUnit;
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

    /**
     * The accessor names follow the field sId, giving getsId and setsId.
     */
    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setOsOrderId(String osOrderId) {
        this.osOrderId = osOrderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
