/*
 * Generic RecyclerView adapter base. Subclasses supply the row layout and fill each row. The base
 * inflates rows, wraps them in BaseViewHolder, and counts items from dataList.
 */
package com.wellevia.morethan.adapters.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list: each row is inflated from getLayoutId() and filled by
 * bindData. The list may be null (no rows); subclasses swap dataList themselves.
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    protected List<T> dataList;

    public BaseRecycleAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * 行布局ID
     */
    public abstract int getLayoutId();

    /**
     * 填充第position行
     */
    public abstract void bindData(BaseViewHolder holder, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row gets RecyclerView's layout params (margins).
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Hands the whole bind to the subclass. position indexes dataList.
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Searches the row's views on every call and caches nothing. A subclass that binds many
         * fields may want to keep the results.
         */
        public View getView(int id) {
            return itemView.findViewById(id);
        }
    }
}
