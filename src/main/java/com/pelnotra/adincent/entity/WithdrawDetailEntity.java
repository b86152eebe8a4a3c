package com.pelnotra.adincent.entity;

/**
 * Reply of the withdrawal query by id.
 */
public class WithdrawDetailEntity {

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

        private double amount;
        /**
         * 1 WeChat, 2 Alipay.
         */
        private int type;
        /**
         * The Alipay account paid to.
         */
        private String theThirdParty;
        /**
         * 0 in progress, 1 paid, 2 failed.
         */
        private int status;

        public double getAmount() {
            return amount;
        }

        public int getType() {
            return type;
        }

        public String getTheThirdParty() {
            return theThirdParty;
        }

        public int getStatus() {
            return status;
        }
    }
}
