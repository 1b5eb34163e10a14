/*
 * Base screen that fixes the setup order: the layout from contentViewId, then initView, then
 * initData. Subclasses supply all three and share the add/update result and request codes.
 */
package com.renbevo.transassist.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    static final int RESULT_ADD = 201;
    static final int RESULT_UPDATE = 202;

    static final int REQUEST_UPDATE = 102;
    static final int REQUEST_ADD = 101;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before initView looks up views, and initData relies on those
        // views.
        setContentView(contentViewId());
        initView();
        initData();
    }
    abstract int contentViewId();

    abstract void initView();

    abstract void initData();
}
