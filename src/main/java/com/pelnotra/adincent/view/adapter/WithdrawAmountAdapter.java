/*
 * Binds each withdraw limit to a grid cell that shows its amount in yuan. The cell's selected
 * state and the novice tag come from flags on the item, so moving the selection means changing
 * those flags and rebinding.
 */
package com.pelnotra.adincent.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.entity.WithdrawLimitEntity;

import java.util.List;

/**
 * Withdraw amount grid: each cell shows its amount in yuan, the selected cell is marked selected,
 * and the novice amount carries its tag.
 */
public class WithdrawAmountAdapter extends BaseRecyclerAdapter<WithdrawLimitEntity.DataBean.LimitAndCountListBean> {

    public WithdrawAmountAdapter(Context context, List<WithdrawLimitEntity.DataBean.LimitAndCountListBean> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adincent_item_withdraw_amount;
    }

    @Override
    protected void bindItem(ViewHolder holder, WithdrawLimitEntity.DataBean.LimitAndCountListBean item, int position) {
        TextView amountView = holder.getView(R.id.tv_amount);
        amountView.setText(context.getString(R.string.adincent_yuan_1, item.getLimit()));
        // Set on the whole cell, so the cell's children can all follow the selected state.
        holder.itemView.setSelected(item.isSelected());
        // GONE rather than INVISIBLE, so a cell without the novice tag keeps no space for it.
        holder.getView(R.id.tag_novice).setVisibility(item.isNovice() ? View.VISIBLE : View.GONE);
    }
}
