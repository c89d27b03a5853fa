package com.ds.video.jiasu.loginAndVip.model;

import java.util.List;

/**
 * The account server's answer to queryVipPriceByKey: a status code, a message and the products.
 */
public class VipConfigModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
