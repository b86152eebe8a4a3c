/*
 * Shows a close icon, a total amount and a three-column grid of coupons, all taken from a data
 * object passed in through fragment arguments. newInstance packs the object into the argument
 * Bundle under one key, and onViewCreated reads it back with the same key, so the two strings must
 * match. With no arguments or a null object, the grid stays empty and the total text keeps
 * whatever the layout sets. The close icon only dismisses.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseDialogFragment;
import com.pelnotra.adincent.entity.WithdrawCoupon;
import com.pelnotra.adincent.page.adapter.CouponAdapter;

import java.util.ArrayList;
import java.util.List;

public class WithdrawCouponDialog extends BaseDialogFragment {

    private ImageView closeButton;
    private TextView rmbText;
    private RecyclerView couponList;

    private WithdrawCoupon.DataBean data;
    /**
     * Handed to the adapter in onViewCreated; it is filled before the adapter is built, so no
     * change notification is needed.
     */
    private List<WithdrawCoupon.DataBean.ListBean> coupons = new ArrayList<>();
    private CouponAdapter adapter;

    public WithdrawCouponDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public static WithdrawCouponDialog newInstance(WithdrawCoupon.DataBean data) {
        WithdrawCouponDialog couponDialog = new WithdrawCouponDialog();
        Bundle bundle = new Bundle();
        // putParcelable requires the data to be Parcelable; fragment arguments are restored when
        // the fragment is recreated, unlike plain fields.
        bundle.putParcelable("key_coupon_data", data);
        couponDialog.setArguments(bundle);
        return couponDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_withdraw_coupon, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rmbText = view.findViewById(R.id.tv_rmb);
        couponList = view.findViewById(R.id.rv_coupon);
        closeButton = view.findViewById(R.id.btn_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        Bundle argumentsData = getArguments();
        if (argumentsData != null) {
            data = argumentsData.getParcelable("key_coupon_data");
        }

        if (data != null) {
            // String.valueOf turns the total into text whatever its numeric type, avoiding the
            // setText overload that would treat an int as a resource id.
            rmbText.setText(String.valueOf(data.getTotal()));
        }

        // A null or empty coupon list leaves coupons empty, and the grid shows nothing.
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            coupons.addAll(data.getList());
        }

        adapter = new CouponAdapter(getContext(), coupons);
        // Three coupons per row; for example, seven coupons fill two full rows plus one cell of a
        // third row.
        couponList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        couponList.setAdapter(adapter);
    }
}
