package com.pelnotra.adincent.manager;

import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.listener.ActionRecordListener;
import com.pelnotra.adincent.net.RequestManager;
import com.pelnotra.adincent.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the user's actions (for example "1", an invite shared) with the backend, which may
 * grant a score for them; the listener, when set, hears the outcome.
 */
public class ActionRecorder {

    private static ActionRecorder instance;

    private ActionRecordListener listener;

    public static synchronized ActionRecorder getInstance() {
        if (instance == null) {
            instance = new ActionRecorder();
        }
        return instance;
    }

    public void setListener(ActionRecordListener listener) {
        this.listener = listener;
    }

    public void recordEvent(final String eventId) {
        new ApiRequests().recordAction(eventId, null, new BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") != RequestManager.SUCCESS_CODE) {
                        onFailure(json.optInt("code"), json.optString("message"));
                        return;
                    }
                    if (listener != null) {
                        listener.onRecordSuccess();
                        JSONObject data = json.optJSONObject("data");
                        int score = data == null ? 0 : data.optInt("score");
                        if (score > 0) {
                            listener.onReward(score);
                        }
                    }
                } catch (JSONException e) {
                    onFailure(RequestManager.ERROR_NETWORK, e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.log("action " + eventId + " not recorded: " + errorCode);
                if (listener != null) {
                    listener.onRecordFailed();
                }
            }
        });
    }
}
