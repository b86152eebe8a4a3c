/*
 * Callback contract that reports whether a record attempt succeeded or failed and passes an
 * integer reward score.
 */
package com.pelnotra.adincent.listener;

public interface ActionRecordListener {
    void onRecordSuccess();

    void onRecordFailed();

    void onReward(int score);

}
