package com.mitanor.authentication.realname;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's layouts, view ids and drawables by name (the file name less ".xml") in the app's
 * package, so the SDK needs no R class of its own.
 */
public class ResourceHelper {
    private static ResourceHelper instance;
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        // The Context is compared by reference, so any other Context object replaces the shared
        // instance and the last caller's context wins.
        if (instance == null || instance.context != context) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    public View inflateLayout(String name) {
        // Inflated with no parent, so the layout's root gets no layout params from a container.
        return LayoutInflater.from(context).inflate(getId(name, "layout"), null);
    }

    public View findView(View parent, String name) {
        return parent.findViewById(getId(name, "id"));
    }

    public Drawable loadDrawable(String name) {
        return context.getResources().getDrawable(getId(name, "drawable"), context.getTheme());
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 for a name it does not find, and callers pass that id on
        // unchecked.
        return context.getResources().getIdentifier(name.replace(".xml", ""), type, context.getPackageName());
    }
}
