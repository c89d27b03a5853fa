/*
 * Bean for one product entry: app name, two keys, name, original and current price, and state, all
 * kept as strings with plain accessors. The three constants hold the Chinese labels for monthly,
 * yearly and lifetime membership, which a caller can compare against a product name. Nothing here
 * links a constant to a field.
 */
package com.ds.video.jiasu.loginAndVip.model;

public class VipGoodsModel {
    /**
     * Fixed label texts; a match against productName has to be exact, character for character.
     */
    public static final String MONTH_VIP = "月度会员";
    public static final String YEAR_VIP = "年度会员";
    public static final String FOREVER_VIP = "永久会员";
    private String appName;
    private String key;
    private String productKey;
    private String productName;
    /**
     * Both prices are strings, so arithmetic or formatting needs the caller to parse them first.
     */
    private String productOriginalPrice;
    private String productPrice;
    private String productState;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
