/*
 * Binds each withdraw coupon to a grid cell. The cell picture is chosen by an exact match on the
 * amount, and the amount is written into the yuan string.
 */
package com.pelnotra.adincent.page.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.entity.WithdrawCoupon;

import java.util.List;

/**
 * Coupon grid cells: the coupon's picture for 1, 0.5 or 0.1 yuan and its value.
 */
public class CouponAdapter extends BaseRecyclerAdapter<WithdrawCoupon.DataBean.ListBean> {

    public CouponAdapter(Context context, List<WithdrawCoupon.DataBean.ListBean> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adincent_item_coupon;
    }

    @Override
    protected void bindItem(ViewHolder holder, WithdrawCoupon.DataBean.ListBean item, int position) {
        double amount = item.getAmount();
        // Exact double comparisons: only the values 1, 0.5 and 0.1 pick a picture. Any other
        // amount, such as 0.2, leaves the cell's background as it was.
        if (1 == amount) {
            holder.getView(R.id.iv_coupon).setBackgroundResource(R.mipmap.adincent_icon_coupon_1);
        } else if (0.5 == amount) {
            holder.getView(R.id.iv_coupon).setBackgroundResource(R.mipmap.adincent_icon_coupon_0_5);
        } else if (0.1 == amount) {
            holder.getView(R.id.iv_coupon).setBackgroundResource(R.mipmap.adincent_icon_coupon_0_1);
        }
        ((TextView) holder.getView(R.id.tv_amount)).setText(context.getString(R.string.adincent_yuan_1, amount));
    }
}
