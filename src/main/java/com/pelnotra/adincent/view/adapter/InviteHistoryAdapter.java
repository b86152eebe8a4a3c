/*
 * Binds each invite record to a row showing the invited phone as given and the reward, formatted
 * with the same gold string the task rows use.
 */
package com.pelnotra.adincent.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.entity.InviteHistoryEntity;

import java.util.List;

/**
 * Invite history rows: the invited phone and the reward credited for it.
 */
public class InviteHistoryAdapter extends BaseRecyclerAdapter<InviteHistoryEntity> {

    public InviteHistoryAdapter(Context context, List<InviteHistoryEntity> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adincent_item_invite_history;
    }

    /**
     * The position is not used; each row depends only on its item.
     */
    @Override
    protected void bindItem(ViewHolder holder, InviteHistoryEntity item, int position) {
        ((TextView) holder.getView(R.id.tv_phone)).setText(item.getPhone());
        ((TextView) holder.getView(R.id.tv_reward)).setText(context.getString(R.string.adincent_task_gold, item.getReward()));
    }
}
