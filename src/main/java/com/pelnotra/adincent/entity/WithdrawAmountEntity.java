/*
 * Mutable holder for one withdrawal amount as a double plus a selection flag; these read 0.0 and
 * false until set.
 */
package com.pelnotra.adincent.entity;

/**
 * 提现金额数量实体
 */
public class WithdrawAmountEntity {
    private double amount;

    /**
     * 是否选择当前提现数量
     */
    private boolean isSelected;

    public double getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
