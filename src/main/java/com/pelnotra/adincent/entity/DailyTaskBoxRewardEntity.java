package com.pelnotra.adincent.entity;

/**
 * Reply of opening the daily activity box: the gold granted.
 */
public class DailyTaskBoxRewardEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Gold granted by this opening only.
         */
        private int gold;

        public int getGold() {
            return gold;
        }
    }
}
