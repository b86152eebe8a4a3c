/*
 * Mutable holder for a response with an integer code, a message and a nested DataBean, which pairs
 * one progress record with a list of task records. Every getter returns the stored field as it is,
 * and every setter overwrites it with no checks, copies or derived values. Unset ints therefore
 * read 0, and unset objects, strings and lists read null. Callers walk getData(), then
 * getUserAchievementProgress() or getUserAchievementTaskList(), and must test each step for null.
 */
package com.pelnotra.adincent.entity;

import java.util.List;

public class TaskAchievementEntity {

    /**
     * Integer status code carried alongside the data; nothing here interprets it, so 0 is both the
     * default and a possible stored value.
     */
    private int code;
    /**
     * Null until setData runs; callers must check it before reaching the progress record or the
     * task list.
     */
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

    /**
     * Groups a single progress record with a list of per-task records; the two are set
     * independently and either can be null.
     */
    public static class DataBean {

        private UserAchievementProgressBean userAchievementProgress;
        /**
         * Held by reference: setUserAchievementTaskList stores the caller's list itself, so later
         * edits to that list show through this getter.
         */
        private List<UserAchievementTaskListBean> userAchievementTaskList;

        public UserAchievementProgressBean getUserAchievementProgress() {
            return userAchievementProgress;
        }

        public List<UserAchievementTaskListBean> getUserAchievementTaskList() {
            return userAchievementTaskList;
        }

        public void setUserAchievementProgress(UserAchievementProgressBean userAchievementProgress) {
            this.userAchievementProgress = userAchievementProgress;
        }

        public void setUserAchievementTaskList(List<UserAchievementTaskListBean> userAchievementTaskList) {
            this.userAchievementTaskList = userAchievementTaskList;
        }

        /**
         * Single progress record; its counter is named completionTimes, unlike completedTimes in
         * the task bean, so code that copies between the two must map the names by hand.
         */
        public static class UserAchievementProgressBean {

            private int completed;
            private int completionTimes;
            /**
             * Kept as the raw string it was set to; no date parsing or format check happens here.
             */
            private String createTime;
            private int id;
            private int level;
            /**
             * levelStart and levelEnd are stored independently; nothing here keeps levelStart at
             * or below levelEnd.
             */
            private int levelEnd;
            private int levelStart;
            private int rewardAmount;
            /**
             * A string, while id is an int, so user and record identifiers are not interchangeable
             * types.
             */
            private String userId;

            public int getCompleted() {
                return completed;
            }

            public int getCompletionTimes() {
                return completionTimes;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getId() {
                return id;
            }

            public int getLevel() {
                return level;
            }

            public int getLevelEnd() {
                return levelEnd;
            }

            public int getLevelStart() {
                return levelStart;
            }

            public int getRewardAmount() {
                return rewardAmount;
            }

            public String getUserId() {
                return userId;
            }

            public void setCompleted(int completed) {
                this.completed = completed;
            }

            public void setCompletionTimes(int completionTimes) {
                this.completionTimes = completionTimes;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setLevelEnd(int levelEnd) {
                this.levelEnd = levelEnd;
            }

            public void setLevelStart(int levelStart) {
                this.levelStart = levelStart;
            }

            public void setRewardAmount(int rewardAmount) {
                this.rewardAmount = rewardAmount;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }

        /**
         * One entry of the task list; besides the progress-style fields it carries taskId,
         * taskName, type and userLevel.
         */
        public static class UserAchievementTaskListBean {

            private int completed;
            /**
             * Named differently from completionTimes in the progress bean, although both are plain
             * int counters.
             */
            private int completedTimes;
            private String createTime;
            private int id;
            private int levelEnd;
            private int levelStart;
            private int rewardAmount;
            private int taskId;
            private String taskName;
            /**
             * Plain int with no constants or validation here, so any value set is returned
             * unchanged.
             */
            private int type;
            private String userId;
            /**
             * Stored separately from levelStart and levelEnd, with no check tying the level to
             * that range.
             */
            private int userLevel;

            public int getCompleted() {
                return completed;
            }

            public int getCompletedTimes() {
                return completedTimes;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getId() {
                return id;
            }

            public int getLevelEnd() {
                return levelEnd;
            }

            public int getLevelStart() {
                return levelStart;
            }

            public int getRewardAmount() {
                return rewardAmount;
            }

            public int getTaskId() {
                return taskId;
            }

            public String getTaskName() {
                return taskName;
            }

            public int getType() {
                return type;
            }

            public String getUserId() {
                return userId;
            }

            public int getUserLevel() {
                return userLevel;
            }

            public void setCompleted(int completed) {
                this.completed = completed;
            }

            public void setCompletedTimes(int completedTimes) {
                this.completedTimes = completedTimes;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLevelEnd(int levelEnd) {
                this.levelEnd = levelEnd;
            }

            public void setLevelStart(int levelStart) {
                this.levelStart = levelStart;
            }

            public void setRewardAmount(int rewardAmount) {
                this.rewardAmount = rewardAmount;
            }

            public void setTaskId(int taskId) {
                this.taskId = taskId;
            }

            public void setTaskName(String taskName) {
                this.taskName = taskName;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setUserLevel(int userLevel) {
                this.userLevel = userLevel;
            }
        }
    }
}
