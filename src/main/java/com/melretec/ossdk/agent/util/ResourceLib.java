package com.melretec.ossdk.agent.util;

import com.melretec.ossdk.agent.ui.OSApplication;

/**
 * Looks up the app's resources by name, so the SDK needs no R of its own; an unknown name gives 0.
 */
public class ResourceLib {

    private static int getId(String name, String type) {
        // Looks up names in the host app's package, where the SDK's resources are merged.
        return OSApplication.sContext.getResources().getIdentifier(name, type, OSApplication.sContext.getPackageName());
    }

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewID(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    /**
     * Also takes a framework style by its full name, such as "@android:style/Theme.Translucent".
     */
    public static int getStyleId(String name) {
        return getId(name, "style");
    }

    public static String getStringFormResouse(String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return OSApplication.sContext.getString(getStringId(name));
    }
}
