/*
 * Offers a reward amount with two choices, receive it or double it, and passes the choice to an
 * OnRewardListener. The amount comes from the "amount" argument set by newInstance. Neither button
 * closes the dialog itself, so the listener owns dismissal and whatever follows.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseDialogFragment;

public class DoubleRewardDialog extends BaseDialogFragment implements View.OnClickListener{

    private TextView receiveButton;
    private RelativeLayout doubleButton;
    /**
     * Without a listener both buttons are inert, so set it before the user can press them.
     */
    private OnRewardListener listener;

    public DoubleRewardDialog() {
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public static DoubleRewardDialog newInstance(int amount){
        DoubleRewardDialog dialog = new DoubleRewardDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("amount", amount);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(OnRewardListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_double_reward, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receiveButton = view.findViewById(R.id.btn_receive);
        doubleButton = view.findViewById(R.id.btn_double);
        TextView amountText = view.findViewById(R.id.tv_amount);
        // getArguments() is assumed non-null; newInstance(80) displays "x 80".
        amountText.setText("x " + getArguments().getInt("amount", 0));
        receiveButton.setOnClickListener(this);
        doubleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A null listener swallows both presses; the dialog stays open either way.
        if(listener != null){
            if(R.id.btn_receive == id){
                listener.onReceive();
            } else if (R.id.btn_double == id) {
                listener.onDouble();
            }
        }
    }

    /**
     * Implemented by the host. Each method is called once per matching button press, with no guard
     * against repeated presses.
     */
    public interface OnRewardListener{
        void onReceive();

        void onDouble();
    }
}
