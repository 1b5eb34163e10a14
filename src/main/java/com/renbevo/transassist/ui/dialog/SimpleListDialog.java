/*
 * Shows a string array as a one-column list in a dialog and reports clicks to a
 * MultiItemTypeAdapter listener. The adapter exists only once onCreateView runs, so setListener
 * stores the listener and also passes it on when the adapter is already there, while onCreateView
 * hands over whatever listener is stored at that moment.
 */
package com.renbevo.transassist.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.transassist.R;
import com.renbevo.transassist.adpter.CommonAdapter;
import com.renbevo.transassist.adpter.MultiItemTypeAdapter;
import com.renbevo.transassist.adpter.base.ViewHolder;

import java.util.Arrays;

/**
 * Lists names to choose one. The listener may be set after show(): the list is built later, and
 * takes it then.
 */
public class SimpleListDialog extends DialogFragment {
    private final String[] items;
    private MultiItemTypeAdapter.OnItemClickListener listener;
    private CommonAdapter<String> commonAdapter;

    public SimpleListDialog(String[] items) {
        this.items = items;
    }

    public void setListener(MultiItemTypeAdapter.OnItemClickListener listener) {
        this.listener = listener;
        if (commonAdapter != null) {
            commonAdapter.setOnItemClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Arrays.asList wraps the array without copying, so each row shows the array's entry as it
        // is when that row is bound.
        commonAdapter = new CommonAdapter<String>(inflater.getContext(), R.layout.item_listdialog, Arrays.asList(items)) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.tv_text, s);
            }
        };
        // A null listener is allowed here: the adapter checks for it on each click and ignores
        // clicks until one is set.
        commonAdapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(commonAdapter);
        return recyclerView;
    }
}
