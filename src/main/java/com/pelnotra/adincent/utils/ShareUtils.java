/*
 * Opens the system chooser to share plain text.
 */
package com.pelnotra.adincent.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sharing through the system share sheet.
 */
public class ShareUtils {

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With a null title, the chooser shows the system's default title.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
