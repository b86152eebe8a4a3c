/*
 * Lets the user enter an invite code and submit it to the server through
 * ApiRequests.bindInviteCode. On success the OnInviteSuccessListener is told and the dialog
 * closes. On failure the confirm button is re-enabled and a toast shows either the invite-code
 * error text, for code 43, or the connection-failed text. The close button dismisses without any
 * request.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseDialogFragment;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.ToastUtils;

public class InviteCodeDialog extends BaseDialogFragment implements View.OnClickListener{

    private ImageView closeButton;
    private EditText inviteCodeInput;
    private TextView confirmButton;

    /**
     * Optional; a successful bind still dismisses the dialog when it is null.
     */
    private OnInviteSuccessListener listener;

    public InviteCodeDialog() {
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public void setListener(OnInviteSuccessListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_input_invite_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.btn_close);
        confirmButton = view.findViewById(R.id.btn_confirm);
        inviteCodeInput = view.findViewById(R.id.edt_input);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_confirm == id){
            // Disabling clicks until the request returns stops a double tap from sending a second
            // bind request. Only the failure path turns clicks back on, since success closes the
            // dialog.
            confirmButton.setClickable(false);
            // A new ApiRequests is made for each submit, and the text is sent exactly as typed,
            // even when empty.
            ApiRequests api = new ApiRequests();
            api.bindInviteCode(inviteCodeInput.getText().toString(), null, new BaseCallback<EmptyEntity>() {
                @Override
                public void onSuccess(EmptyEntity entity) {
                    if(listener != null){
                        listener.onInviteSuccess();
                    }
                    dismissDialog();
                }

                @Override
                public void onFailure(int code, String message) {
                    confirmButton.setClickable(true);
                    // Code 43 selects the invite-code message and every other failure code gets
                    // the generic one. Strings come from the SDK context rather than the fragment,
                    // so the lookup does not depend on the dialog still being attached when the
                    // response arrives.
                    if (43 == code){
                        ToastUtils.show(AdIncentSDK.getContext().getString(R.string.adincent_invite_code_error));
                    } else {
                        ToastUtils.show(AdIncentSDK.getContext().getString(R.string.adincent_connection_failed));
                    }
                }
            });
        } else if (R.id.btn_close == id){
            dismissDialog();
        }
    }

    public interface OnInviteSuccessListener{
        void onInviteSuccess();
    }
}
