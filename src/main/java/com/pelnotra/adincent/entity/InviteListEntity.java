package com.pelnotra.adincent.entity;

import java.util.List;

/**
 * Reply of the invite history: one page of the users this user invited.
 */
public class InviteListEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Number of pages; with pages counted from 1, the last one is page totalPages.
         */
        private int totalPages;
        /**
         * The rows of the page asked for.
         */
        private List<InviteHistoryEntity> content;

        public int getTotalPages() {
            return totalPages;
        }

        public List<InviteHistoryEntity> getContent() {
            return content;
        }
    }
}
