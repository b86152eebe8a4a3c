/*
 * Sends one action id to the backend through ApiRequests.recordAction, using a single lazily made
 * instance. Success is ignored, and a failure only writes the id and error code to the log.
 */
package com.pelnotra.adincent.manager;

import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.LogUtils;

/**
 * Records the user's actions (for example "1", an invite shared) with the backend.
 */
public class ActionRecorder {

    private static ActionRecorder instance;

    public static synchronized ActionRecorder getInstance() {
        if (instance == null) {
            instance = new ActionRecorder();
        }
        return instance;
    }

    public void recordEvent(final String eventId) {
        // A new ApiRequests is made for each action.
        new ApiRequests().recordAction(eventId, null, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity response) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Nothing retries, so an action that fails is lost apart from this log line.
                LogUtils.log("action " + eventId + " not recorded: " + errorCode);
            }
        });
    }
}
