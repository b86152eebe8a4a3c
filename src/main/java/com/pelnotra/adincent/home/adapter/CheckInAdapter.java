/*
 * Adapter for the seven-day sign-in grid. Each cell shows its day label, "+amount" and a status
 * chip whose text and background colour come from one of four cases. Only today's actionable cell
 * gets a click listener, which forwards its bean to OnStatusClickListener. Today is found by
 * comparing each bean's period with its own timing, so the caller must copy timing into every bean
 * before binding.
 */
package com.pelnotra.adincent.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.entity.SingStateEntity;

import java.util.List;

/**
 * 七日签到：one cell a day. Today's cell (period == timing) signs in while its status is 0 and
 * doubles the reward while it is 1; the other cells only show their state.
 */
public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy; clearData empties that same list.
     */
    private List<SingStateEntity.DataBean.StatusListBean> data;
    private OnStatusClickListener listener;

    public CheckInAdapter(Context context, List<SingStateEntity.DataBean.StatusListBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adincent_item_check_in, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SingStateEntity.DataBean.StatusListBean bean = data.get(position);
        // The day string resource is formatted with the period as its argument.
        holder.dayText.setText(context.getString(R.string.adincent_check_in_day, bean.getPeriod()));
        holder.amountText.setText("+" + bean.getAmount());
        // Example: with timing 3, the day-3 bean is today; a day-2 bean with status 1 skips the
        // first two cases and shows as signed in gray, with no click.
        boolean today = bean.getPeriod() == bean.getTiming();
        int statusRes;
        int colorRes;
        View.OnClickListener click = null;
        if (today && bean.getStatus() == 0) {
            statusRes = R.string.adincent_check_in_sign;
            colorRes = R.color.adincent_orange;
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStatusClick(bean);
                    }
                }
            };
        } else if (today && bean.getStatus() == 1) {
            statusRes = R.string.adincent_check_in_double;
            colorRes = R.color.adincent_red;
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStatusDouble(bean);
                    }
                }
            };
        } else if (bean.getStatus() != 0) {
            statusRes = R.string.adincent_check_in_signed;
            colorRes = R.color.adincent_gray;
        } else {
            statusRes = R.string.adincent_check_in_not_signed;
            colorRes = R.color.adincent_white;
        }
        holder.statusText.setText(statusRes);
        holder.statusText.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        holder.itemView.setOnClickListener(click);
        // setOnClickListener(null) leaves the view clickable, so clickable is reset explicitly to
        // stop recycled cells reacting to presses.
        holder.itemView.setClickable(click != null);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, as size() is called on it directly.
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView amountText;
        TextView statusText;

        ViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day);
            amountText = itemView.findViewById(R.id.tv_amount);
            statusText = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * onStatusClick fires only for today with status 0, onStatusDouble only for today with status
     * 1.
     */
    public interface OnStatusClickListener {
        void onStatusClick(SingStateEntity.DataBean.StatusListBean statusBean);

        void onStatusDouble(SingStateEntity.DataBean.StatusListBean status);
    }
}
