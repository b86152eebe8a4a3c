package com.pelnotra.adincent.entity;

/**
 * Reply of the invite info request.
 */
public class MyInviteInfoEntity {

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

        /**
         * Whether the user has already entered someone's invite code.
         */
        private boolean hasFilled;

        public boolean isHasFilled() {
            return hasFilled;
        }
    }
}
