/*
 * Shows a reward made of coins and a coupon value in a frameless dialog. Both values arrive
 * through the fragment arguments set by newInstance. The coupon value picks an icon, and both
 * values are written into one line of text, while the receive button only dismisses.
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

public class CouponRewardDialog extends BaseDialogFragment implements View.OnClickListener{

    private TextView receiveButton;
    private TextView amountText;
    private ImageView couponIcon;

    public CouponRewardDialog() {
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public static CouponRewardDialog newInstance(int coins, double coupons){
        CouponRewardDialog dialog = new CouponRewardDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("coins", coins);
        bundle.putDouble("coupons", coupons);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_coin_coupon_reward, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receiveButton = view.findViewById(R.id.btn_receive);
        amountText = view.findViewById(R.id.tv_amount);
        couponIcon = view.findViewById(R.id.iv_coupon);
        receiveButton.setOnClickListener(this);
        // Both keys default to 0 when absent.
        int coins = getArguments().getInt("coins", 0);
        double coupons = getArguments().getDouble("coupons", 0);
        // Exact double comparisons pick one of three icons for 1, 0.5 and 0.1. Any other value
        // leaves the icon's background unchanged.
        if(1 == coupons){
            couponIcon.setBackgroundResource(R.mipmap.adincent_icon_coupon_1);
        } else if(0.5 == coupons){
            couponIcon.setBackgroundResource(R.mipmap.adincent_icon_coupon_0_5);
        } else if(0.1 == coupons){
            couponIcon.setBackgroundResource(R.mipmap.adincent_icon_coupon_0_1);
        }
        // The double prints in Java's default form. For example, newInstance(200, 1) gives "x
        // 200", the fixed text, "1.0" and the closing text.
        amountText.setText("x "+coins+"金币和"+coupons+"元提现券");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.btn_receive == id){
            dismissDialog();
        }
    }
}
