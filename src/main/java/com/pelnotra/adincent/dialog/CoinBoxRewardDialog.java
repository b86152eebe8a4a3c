/*
 * Shows a frameless dialog with a coin count and a receive button that closes it. The count
 * travels in the fragment arguments under "coins", so it survives the framework re-creating the
 * fragment.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseDialogFragment;

public class CoinBoxRewardDialog extends BaseDialogFragment implements View.OnClickListener{

    private TextView receiveButton;
    private TextView amountText;

    public CoinBoxRewardDialog() {
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_coin_box_reward, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receiveButton = view.findViewById(R.id.btn_receive);
        amountText = view.findViewById(R.id.tv_amount);
        receiveButton.setOnClickListener(this);
        // Requires arguments set by newInstance, because getArguments() is read without a null
        // check. A missing key shows 0, and newInstance(30) displays "x 30".
        int amount = getArguments().getInt("coins", 0);
        amountText.setText("x "+amount);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Receiving only dismisses; nothing else happens on this press.
        if(R.id.btn_receive == id){
            dismissDialog();
        }
    }

    /**
     * Use this instead of the constructor so the amount is in the arguments before onViewCreated
     * reads it.
     */
    public static CoinBoxRewardDialog newInstance(int amount){
        CoinBoxRewardDialog dialog = new CoinBoxRewardDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("coins", amount);
        dialog.setArguments(bundle);
        return dialog;
    }
}
