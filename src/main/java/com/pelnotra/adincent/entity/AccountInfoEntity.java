package com.pelnotra.adincent.entity;

/**
 * Reply of the account request: the user's coins and the cash that can be withdrawn.
 */
public class AccountInfoEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Whole coins; the withdrawable cash is kept apart in rmb.
         */
        private int coin;
        /**
         * Cash in yuan.
         */
        private double rmb;

        public int getCoin() {
            return coin;
        }

        /**
         * Yuan as a double, so sums of small amounts can come out inexact.
         */
        public double getRmb() {
            return rmb;
        }
    }
}
