/*
 * Binds a list to a RecyclerView with a single row layout: onCreateViewHolder inflates mLayoutId
 * and wires the click listeners from MultiItemTypeAdapter, and onBindViewHolder hands each row's
 * item and position to the subclass's convert.
 */
package com.renbevo.transassist.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renbevo.transassist.adpter.base.ViewHolder;

import java.util.List;

/**
 * One row layout for every item; convert fills a row from its item.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected Context mContext;
    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(datas);
        mContext = context;
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves adding it to the RecyclerView.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
