/*
 * Plain holder for a reply made of a status code, a message and a map of string settings. The
 * three constants give the code values 200, 1 and 0 a name, so callers can compare them against
 * getCode().
 */
package com.ds.video.jiasu.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {

    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;

    private int code;
    private String msg;
    /**
     * Stays null until setObj is called. getObj hands back this same map, so a caller's changes to
     * it show up here.
     */
    private Map<String,String> obj;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }
}
