package com.pelnotra.yomobads.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's resources by name in the host app, which holds the pelnotra_* resources, so the
 * SDK needs no R class of its own. A missing name gives 0 or null.
 */
public class ResourceUtils {

    public static int getResourceId(String type, String name) {
        Context context = ThreadUtils.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View findViewByName(View parent, String name) {
        int id = getResourceId("id", name);
        // An unknown name gives id 0, returned as null without a lookup.
        return id == 0 ? null : parent.findViewById(id);
    }

    public static View inflateLayout(String name) {
        // With a null parent, the root's layout params from XML are not applied until the view is
        // added somewhere.
        return LayoutInflater.from(ThreadUtils.getAppContext()).inflate(getResourceId("layout", name), null);
    }
}
