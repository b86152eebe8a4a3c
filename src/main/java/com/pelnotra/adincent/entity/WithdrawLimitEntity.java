/*
 * Mutable holder for a response with an integer code, a message and a DataBean describing payout
 * channels, balances and a list of amount options. Getters and setters only read and write fields
 * with no checks, so unset booleans read false, numbers read 0 and lists read null.
 */
package com.pelnotra.adincent.entity;

import java.util.List;

public class WithdrawLimitEntity  {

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

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean {

        /**
         * alipay and weChatPay are independent flags; both can be true or both false, so callers
         * must handle the case where neither is available.
         */
        private boolean alipay;
        /**
         * coin is an int while rmb is a double; no conversion between them happens here.
         */
        private int coin;
        private boolean novice;
        /**
         * Only a stored double; nothing here compares it with the limits in limitAndCountList or
         * with the novice flag.
         */
        private double noviceLimit;
        private double rmb;
        private boolean weChatPay;
        /**
         * The setter keeps the caller's list reference, so changes such as toggling an entry's
         * selection affect the list seen through this bean.
         */
        private List<LimitAndCountListBean> limitAndCountList;

        public boolean isAlipay() {
            return alipay;
        }

        public int getCoin() {
            return coin;
        }

        public boolean isNovice() {
            return novice;
        }

        public double getNoviceLimit() {
            return noviceLimit;
        }

        public double getRmb() {
            return rmb;
        }

        public boolean isWeChatPay() {
            return weChatPay;
        }

        public List<LimitAndCountListBean> getLimitAndCountList() {
            return limitAndCountList;
        }

        public void setAlipay(boolean alipay) {
            this.alipay = alipay;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setNovice(boolean novice) {
            this.novice = novice;
        }

        public void setNoviceLimit(double noviceLimit) {
            this.noviceLimit = noviceLimit;
        }

        public void setRmb(double rmb) {
            this.rmb = rmb;
        }

        public void setWeChatPay(boolean weChatPay) {
            this.weChatPay = weChatPay;
        }

        public void setLimitAndCountList(List<LimitAndCountListBean> limitAndCountList) {
            this.limitAndCountList = limitAndCountList;
        }

        public static class LimitAndCountListBean {

            private int count;
            private double limit;
            /**
             * The fields isSelected and isNovice are written by setSelected and setNovice and read
             * by isSelected() and isNovice(); unset, they read false.
             */
            private boolean isSelected;
            private boolean isNovice;

            public int getCount() {
                return count;
            }

            public double getLimit() {
                return limit;
            }

            public boolean isNovice() {
                return isNovice;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setLimit(double limit) {
                this.limit = limit;
            }

            public void setNovice(boolean novice) {
                isNovice = novice;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }
        }
    }
}
