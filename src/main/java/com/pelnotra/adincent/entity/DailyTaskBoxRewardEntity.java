package com.pelnotra.adincent.entity;

/**
 * Reply of opening the daily activity box: the gold granted.
 */
public class DailyTaskBoxRewardEntity {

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

        private int gold;

        public int getGold() {
            return gold;
        }
    }
}
