package com.pelnotra.adincent.entity;

/**
 * Reply of the withdrawal query by id.
 */
public class WithdrawDetailEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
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
         * Value of the withdrawal, a double like the amount requestWithdraw sends.
         */
        public double getAmount() {
            return amount;
        }

        /**
         * 1 WeChat, 2 Alipay; for type 2, theThirdParty names the account paid to.
         */
        public int getType() {
            return type;
        }

        public String getTheThirdParty() {
            return theThirdParty;
        }
    }
}
