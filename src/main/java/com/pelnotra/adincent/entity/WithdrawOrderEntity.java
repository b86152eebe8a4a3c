package com.pelnotra.adincent.entity;

/**
 * Reply of a WeChat or Alipay withdraw order.
 */
public class WithdrawOrderEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The id queryWithdraw takes to read this order back.
         */
        private String withdrawId;

        public String getWithdrawId() {
            return withdrawId;
        }
    }
}
