/*
 * Wraps a row view so list adapters can fill it; setText finds a TextView by id and returns the
 * holder so calls can chain.
 */
package com.renbevo.transassist.adpter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one row of a CommonAdapter list.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int viewId, String text) {
        TextView textView = itemView.findViewById(viewId);
        textView.setText(text);
        return this;
    }
}
