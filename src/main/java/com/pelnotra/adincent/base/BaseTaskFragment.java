package com.pelnotra.adincent.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.adincent.net.RequestManager;

/**
 * Base of the task tabs: inflates getLayoutId(), then runs initData once the view exists, so
 * getView() is set there. The tabs tag their requests with their class name, and those requests
 * are cancelled when the view goes.
 */
public abstract class BaseTaskFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView returned, so getView() is not null in initData.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getClass() is the concrete tab, so each tab cancels only the requests tagged with its
        // own name.
        RequestManager.getInstance().cancelByTag(getClass().getName());
    }

    protected abstract void initData();

    protected abstract int getLayoutId();
}
