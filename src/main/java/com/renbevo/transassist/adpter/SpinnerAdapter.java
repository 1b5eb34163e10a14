/*
 * Feeds a Spinner from a list of SpType values, using the item_listdialog row and putting each
 * type's name into its tv_text view; getItem returns the SpType itself and the item id is simply
 * its position.
 */
package com.renbevo.transassist.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.bean.SpType;

import java.util.List;

/**
 * Spinner rows showing each SpType's name.
 */
public class SpinnerAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SpType> mTypes;

    public SpinnerAdapter(Context context, List<SpType> types) {
        mContext = context;
        mTypes = types;
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its text is replaced, so a row is inflated only
        // when the Spinner has none to give back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listdialog, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(mTypes.get(position).name);
        return convertView;
    }
}
