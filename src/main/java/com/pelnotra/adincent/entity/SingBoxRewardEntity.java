package com.pelnotra.adincent.entity;

/**
 * Reply of opening the sign-in progress box: gold and a withdraw coupon.
 */
public class SingBoxRewardEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int gold;
        /**
         * Coupon value in yuan: 0.1, 0.5 or 1.
         */
        private double coupon;

        /**
         * Gold of this opening.
         */
        public int getGold() {
            return gold;
        }

        /**
         * A double, so 0.1 is not held exactly and an == test against 0.1 computed another way can
         * fail.
         */
        public double getCoupon() {
            return coupon;
        }
    }
}
