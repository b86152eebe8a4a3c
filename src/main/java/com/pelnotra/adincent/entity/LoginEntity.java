package com.pelnotra.adincent.entity;

/**
 * Reply of every login request: the session the backend opened.
 */
public class LoginEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The session token; ApiRequests sends the session's token as "token" on every request.
         */
        private String token;
        private int userId;
        /**
         * The user's own code, which others enter.
         */
        private String inviteCode;
        private String nickname;
        private String avatar;
        /**
         * 1 for a guest account.
         */
        private int isGuest;
        /**
         * The guest's id, sent as invite code when the guest binds a phone.
         */
        private int guestId;

        public String getToken() {
            return token;
        }

        public int getUserId() {
            return userId;
        }

        /**
         * The user's own code; whether the user entered someone else's is in MyInviteInfoEntity.
         */
        public String getInviteCode() {
            return inviteCode;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * The same flag UserConfig.getAccountState reports: 1 guest, 0 otherwise.
         */
        public int getIsGuest() {
            return isGuest;
        }

        /**
         * An int, so it goes out as its decimal string when sent as an invite code.
         */
        public int getGuestId() {
            return guestId;
        }
    }
}
