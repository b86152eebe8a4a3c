/*
 * Mutable holder pairing a phone string with an integer reward; both read null and 0 until their
 * setters run.
 */
package com.pelnotra.adincent.entity;

public class InviteHistoryEntity {
    private String phone;
    private int reward;

    public String getPhone() {
        return phone;
    }

    public int getReward() {
        return reward;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }
}
