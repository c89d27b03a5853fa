package com.ds.video.jiasu.loginAndVip.model;

/**
 * The account server's answer: a status code, a message and the user.
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
