/*
 * Stores one boolean in a private preferences file; the default true means stripping is on until
 * setEnabled(false) has been stored.
 */
package com.norrito.camera.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether saved media are stripped of identifying metadata; on until the user turns it off. */
public final class MetadataPrivacy {

    private static final String PREFERENCES = "norrito_camera_privacy";
    private static final String KEY_ENABLED = "strip_metadata";

    private MetadataPrivacy() {
    }

    public static boolean isEnabled(Context context) {
        return preferences(context).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply updates the in-memory value at once, so isEnabled sees it immediately, while the
        // disk write happens later.
        preferences(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
