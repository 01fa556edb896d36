/*
 * Holds the tracking server's reply to one post, as Gson reads it: whether the server took the
 * records, and its message.
 */
package com.drasanix.investment.mylibrary.bean;

/**
 * 服务器返回结果的实体类
 */
public class Output {
    private boolean IsSuccess; //是否成功
    private String Message; //返回信息

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public String getMessage() {
        return Message;
    }
}
