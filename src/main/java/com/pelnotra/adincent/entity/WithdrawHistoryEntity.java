/*
 * Holds one page of the withdraw history reply. The data object wraps the page count and the
 * records, each carrying id, amount, channel, state and creation time as the backend sends them.
 * Getters return the stored values without defaults, so a missing field stays null or zero.
 */
package com.pelnotra.adincent.entity;

import java.util.List;

/**
 * Reply of the withdraw records: one page of them.
 */
public class WithdrawHistoryEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Page count the backend reports for the page size requested; fetchRecordList numbers
         * pages from 1.
         */
        private int totalPages;
        private List<ContentBean> content;

        public int getTotalPages() {
            return totalPages;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * One withdrawal.
         */
        public static class ContentBean {
            private String withdrawId;
            private double amount;
            /**
             * 1 WeChat, 2 Alipay.
             */
            private int type;
            /**
             * 0 in progress, 1 paid, 2 failed.
             */
            private int status;
            /**
             * Kept as the backend's text; nothing here parses or formats it.
             */
            private String createTime;

            public String getWithdrawId() {
                return withdrawId;
            }

            public double getAmount() {
                return amount;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
