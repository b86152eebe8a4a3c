package com.pelnotra.adincent.entity;

/**
 * Reply of the Alipay withdraw form: the withdrawal created.
 */
public class AliPayBindEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The id queryWithdraw takes to read this withdrawal back.
         */
        private String withdrawId;

        public String getWithdrawId() {
            return withdrawId;
        }
    }
}
