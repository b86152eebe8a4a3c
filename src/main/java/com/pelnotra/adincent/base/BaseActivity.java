package com.pelnotra.adincent.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the reward centre's screens: sets the layout, then runs initViews and initData in that
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews so the views looked up there exist.
        setContentView(getLayoutId());
        initViews();
        // Runs after initViews so the data can go into views already found.
        initData();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract int getLayoutId();
}
