/*
 * Holds a response's int code, message and return data as public fields with plain accessors.
 * There is no constructor, so code starts at 0 and msg and returnData start as null.
 */
package com.talsaren.sdk.entity;

public final class RespInfo {


    public int code;

    public String msg;

    public String returnData;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    @Override
    public String toString() {
        // Wraps code in quotes even though it is an int, so code 200 prints as code='200'.
        return "ResponseInfo{" +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", returnData='" + returnData + '\'' +
                '}';
    }
}
