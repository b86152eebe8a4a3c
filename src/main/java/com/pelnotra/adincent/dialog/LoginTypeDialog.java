/*
 * Presents WeChat, QQ and guest login choices plus a close button, and reports the chosen
 * LoginType to an OnLoginTypeListener. It only relays the choice: it starts no login itself and
 * does not close after a choice, leaving both to the listener.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseDialogFragment;
import com.pelnotra.adincent.config.LoginType;

public class LoginTypeDialog extends BaseDialogFragment implements View.OnClickListener{

    private ImageView closeButton;
    private ImageView wxButton;
    private ImageView qqButton;
    private TextView guestButton;

    /**
     * Choices are ignored while this is null, though close still works.
     */
    private OnLoginTypeListener listener;

    public LoginTypeDialog() {
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public void setListener(OnLoginTypeListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.btn_close);
        wxButton = view.findViewById(R.id.btn_login_wx);
        qqButton = view.findViewById(R.id.btn_login_qq);
        guestButton = view.findViewById(R.id.btn_login_guest);

        guestButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close is handled before the listener check and returns early, so the dialog can be
        // dismissed even with no listener set.
        if(R.id.btn_close == id){
            dismissDialog();
            return;
        }

        // The three login buttons map one-to-one onto LoginType.WX, QQ and GUEST; any other id
        // falls through with no call.
        if(listener != null){
            if(R.id.btn_login_wx == id){
                listener.onLoginTypeSelected(LoginType.WX);
            } else if(R.id.btn_login_qq == id){
                listener.onLoginTypeSelected(LoginType.QQ);
            } else if (R.id.btn_login_guest == id){
                listener.onLoginTypeSelected(LoginType.GUEST);
            }
        }
    }

    /**
     * Called once per tap, so repeated taps deliver repeated selections.
     */
    public interface OnLoginTypeListener{
        public void onLoginTypeSelected(LoginType type);
    }

}
