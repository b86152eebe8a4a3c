package com.pelnotra.adincent.entity;

/**
 * Reply of the Alipay withdraw form: the withdrawal created.
 */
public class AliPayBindEntity {

    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {

        private String withdrawId;

        public String getWithdrawId() {
            return withdrawId;
        }
    }
}
