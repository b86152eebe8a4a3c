/*
 * Mutable holder for a response with an integer code, a message and a DataBean of activity counts
 * plus a list of per-task status entries. Getters return fields as stored and setters overwrite
 * them without checks, so an unset int reads 0 and an unset list or string reads null.
 */
package com.pelnotra.adincent.entity;

import java.util.List;

public class TaskDailyEntity {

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

        private int activity;
        /**
         * An int rather than a boolean; nothing here limits it to 0 and 1, so callers compare it
         * to whatever values they expect.
         */
        private int isReceive;
        /**
         * activity and totalActivity are independent ints; no code here keeps activity at or below
         * totalActivity or computes a ratio.
         */
        private int totalActivity;
        private List<StatusListBean> statusList;

        public int getActivity() {
            return activity;
        }

        public int getIsReceive() {
            return isReceive;
        }

        public int getTotalActivity() {
            return totalActivity;
        }

        public List<StatusListBean> getStatusList() {
            return statusList;
        }

        public void setActivity(int activity) {
            this.activity = activity;
        }

        public void setIsReceive(int isReceive) {
            this.isReceive = isReceive;
        }

        public void setTotalActivity(int totalActivity) {
            this.totalActivity = totalActivity;
        }

        public void setStatusList(List<StatusListBean> statusList) {
            this.statusList = statusList;
        }

        /**
         * One status entry; current and total are separate ints, so a caller deriving progress
         * such as current 3 of total 5 must guard against total being 0 before dividing.
         */
        public static class StatusListBean {

            private int current;
            private int gold;
            private String name;
            /**
             * Stored as any int, with no range check or constants here.
             */
            private int status;
            private int taskId;
            private int total;

            public int getCurrent() {
                return current;
            }

            public int getGold() {
                return gold;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public int getTaskId() {
                return taskId;
            }

            public int getTotal() {
                return total;
            }

            public void setCurrent(int current) {
                this.current = current;
            }

            public void setGold(int gold) {
                this.gold = gold;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTaskId(int taskId) {
                this.taskId = taskId;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }
}
