/*
 * Generic RecyclerView adapter. Subclasses supply the row layout and bindItem, and the base
 * inflates each row and binds the item at each position. It also wires row taps to an optional
 * listener. Each ViewHolder caches child views by id, so bindItem can fetch them on every bind
 * without repeating findViewById.
 */
package com.pelnotra.adincent.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list the caller owns: the caller changes the list and calls notifyDataSetChanged.
 * A tap on a row is passed to the item click listener with the row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context context;
    protected List<T> data;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    protected abstract int getItemLayoutId();

    protected abstract void bindItem(ViewHolder holder, T item, int position);

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params;
        // RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindItem(holder, data.get(position), position);
        // A new listener is set on every bind, so a recycled holder never keeps a stale one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at tap time, so one set after rows were bound still
                // receives taps.
                if (itemClickListener != null) {
                    // The position is read when tapped, not the one bound, so a row moved since
                    // binding reports its current place; it can be -1 (NO_POSITION) while the row
                    // is being removed.
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never reached with it.
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked; asking for the wrong view type fails with ClassCastException
            // where the caller assigns the result.
            return (V) view;
        }
    }
}
