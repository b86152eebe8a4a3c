/*
 * Binds withdraw records to rows showing the amount, the channel, the creation time and a coloured
 * status. The constructor installs an item click listener that looks the record up by position and
 * calls the fail listener only for status 2. Status 2 shows the fail text, 1 the success text, and
 * any other value the in-progress text.
 */
package com.pelnotra.adincent.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.entity.WithdrawHistoryEntity;

import java.util.List;

/**
 * Withdraw records: amount, channel, time and state. A tap on a failed record (status 2) calls the
 * fail listener; other rows do nothing.
 */
public class WithdrawHistoryAdapter extends BaseRecyclerAdapter<WithdrawHistoryEntity.DataBean.ContentBean> {

    public interface OnFailClickListener {
        void onFailClick();
    }

    private OnFailClickListener failClickListener;

    public WithdrawHistoryAdapter(Context context, List<WithdrawHistoryEntity.DataBean.ContentBean> data) {
        super(context, data);
        // Installed in the constructor, so the tap check is in place before any row is bound.
        // setOnFailClickListener can come later, because the field is read at tap time.
        setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks the record up in the adapter's data by position at tap time; with no fail
                // listener set, the tap does nothing.
                if (failClickListener != null && WithdrawHistoryAdapter.this.data.get(position).getStatus() == 2) {
                    failClickListener.onFailClick();
                }
            }
        });
    }

    public void setOnFailClickListener(OnFailClickListener failClickListener) {
        this.failClickListener = failClickListener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adincent_item_withdraw_history;
    }

    @Override
    protected void bindItem(ViewHolder holder, WithdrawHistoryEntity.DataBean.ContentBean item, int position) {
        ((TextView) holder.getView(R.id.tv_amount)).setText(context.getString(R.string.adincent_yuan_1, item.getAmount()));
        ((TextView) holder.getView(R.id.tv_type)).setText(item.getType() == 1 ? R.string.adincent_wx : R.string.adincent_alipay);
        ((TextView) holder.getView(R.id.tv_time)).setText(item.getCreateTime());

        TextView statusView = holder.getView(R.id.tv_status);
        // Each branch sets both text and colour, so a recycled row never keeps the colour of its
        // previous state.
        if (item.getStatus() == 2) {
            statusView.setText(R.string.adincent_withdraw_state_fail);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.adincent_screens_accent));
        } else if (item.getStatus() == 1) {
            statusView.setText(R.string.adincent_withdraw_state_success);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.adincent_screens_wechat));
        } else {
            // Any status other than 1 or 2, including 0, reads as in progress.
            statusView.setText(R.string.adincent_withdraw_state_doing);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.adincent_screens_go));
        }
    }
}
