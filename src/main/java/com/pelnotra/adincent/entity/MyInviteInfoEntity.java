package com.pelnotra.adincent.entity;

/**
 * Reply of the invite info request.
 */
public class MyInviteInfoEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Whether the user has already entered someone's invite code.
         */
        private boolean hasFilled;

        /**
         * False also when the reply leaves the field out, as a boolean field starts false.
         */
        public boolean isHasFilled() {
            return hasFilled;
        }
    }
}
