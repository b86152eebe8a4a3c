package com.pelnotra.adincent.entity;

import java.util.List;

/**
 * Reply of the sign-in state: the seven days, the progress and the box.
 */
public class SingStateEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Today's day number, 1 to 7.
         */
        private int timing;
        /**
         * Days signed, 0 to 6 on the progress bar.
         */
        private int activity;
        /**
         * 1 when the progress box can be opened.
         */
        private int isReceive;
        /**
         * One bean per day, seven in all. Each bean's timing must be copied from this DataBean's
         * timing before CheckInAdapter shows them: it counts a day as today only when period
         * equals that timing, and left at 0 it matches no day 1 to 7.
         */
        private List<StatusListBean> statusList;

        public int getTiming() {
            return timing;
        }

        /**
         * Drives the progress bar, 0 to 6.
         */
        public int getActivity() {
            return activity;
        }

        /**
         * 1 when openSignBox can be called for coins and a coupon.
         */
        public int getIsReceive() {
            return isReceive;
        }

        public List<StatusListBean> getStatusList() {
            return statusList;
        }

        /**
         * One day of the seven-day sign-in.
         */
        public static class StatusListBean {
            /**
             * Day number, 1 to 7.
             */
            private int period;
            /**
             * Coins of the day.
             */
            private int amount;
            /**
             * 0 not signed, 1 signed (can be doubled), 2 signed and doubled.
             */
            private int status;
            /**
             * Today's day number, copied from DataBean by the sheet.
             */
            private int timing;

            public int getPeriod() {
                return period;
            }

            public int getAmount() {
                return amount;
            }

            public int getStatus() {
                return status;
            }

            public int getTiming() {
                return timing;
            }

            /**
             * Used for that copy; nothing else here sets it.
             */
            public void setTiming(int timing) {
                this.timing = timing;
            }
        }
    }
}
