/*
 * Collects a phone number and a verification code in a frameless dialog and hands both to an
 * OnPhoneSubmitListener. When the code field reports input complete, the phone number is checked
 * with PhoneUtils. If it passes, a countdown starts on the code field and a send-code request goes
 * out through a lazily created ApiRequests. Pressing confirm passes the raw contents on without
 * checking them, and the host reports problems back through showPhoneError and showCodeError.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseDialogFragment;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.PhoneUtils;
import com.pelnotra.adincent.widget.AdIncentEditTextView;

public class BindPhoneDialog extends BaseDialogFragment implements View.OnClickListener{

    private AdIncentEditTextView phoneInput;
    private AdIncentEditTextView codeInput;
    private TextView confirmButton;

    /**
     * Receives the submit; while it is null, confirm presses do nothing.
     */
    private OnPhoneSubmitListener listener;
    /**
     * Created on the first send-code request and reused for later ones.
     */
    private ApiRequests api;

    public BindPhoneDialog() {
        // Setting the style in the constructor makes it apply before the framework builds the
        // dialog window.
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public void setListener(OnPhoneSubmitListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_bind_phone, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneInput = view.findViewById(R.id.edit_phone);
        codeInput = view.findViewById(R.id.edit_verification_code);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        phoneInput.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        // Input complete on the code field is what triggers sending a code. A valid phone number
        // clears its error and requests a code of type 1, while an invalid one shows the phone
        // error and sends nothing.
        codeInput.setOnInputCompleteListener(new AdIncentEditTextView.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Both fields are assigned only in onViewCreated, so this guard skips the work if
                // the callback runs without them.
                if (phoneInput != null && codeInput != null){
                    String phone = phoneInput.getInputContent();
                    if(PhoneUtils.isPhoneNumber(phone)) {
                        phoneInput.clearError();
                        sendVerifyCode(phone, 1);
                    } else {
                        showPhoneError();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            int id = v.getId();
            // Old errors are cleared before submitting, so only the host's answer through
            // showPhoneError or showCodeError can put one back.
            if (R.id.btn_confirm == id){
                if (phoneInput != null && codeInput != null){
                    phoneInput.clearError();
                    codeInput.clearError();
                    listener.onSubmit(phoneInput.getInputContent(), codeInput.getInputContent());
                }
            }
        }
    }

    /**
     * Called by the host after a failed submit; it does nothing before the view exists.
     */
    public void showCodeError(){
        if (codeInput != null){
            codeInput.showError(getString(R.string.adincent_please_input_correct_verify_code));
        }
    }

    public void showPhoneError(){
        if (phoneInput != null){
            phoneInput.showError(getString(R.string.adincent_please_input_correct_phone));
        }
    }

    private void sendVerifyCode(String phone, int type){
        if(api == null){
            api = new ApiRequests();
        }
        // The countdown starts before the request is sent, and neither callback touches the field
        // afterwards.
        codeInput.startCountdown();
        api.sendVerifyCode(phone, type, null, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity entity) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    public interface OnPhoneSubmitListener {
        void onSubmit(String phone, String verifyCode);
    }
}
