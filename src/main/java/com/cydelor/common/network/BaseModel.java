/*
 * Gson model of the reply envelope; data is null when the reply carries none.
 */
package com.cydelor.common.network;

/**
 * Envelope of every ad-server reply: {"code":200,"data":...}. Only code 200 counts as success.
 */
public class BaseModel<T> {
    public int code;
    public String msg;
    public T data;
}
