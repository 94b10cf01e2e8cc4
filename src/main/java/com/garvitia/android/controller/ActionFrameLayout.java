package com.garvitia.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The full-screen layer the SDK puts over the game for its screens, popups, loading overlay and
 * floating action button.
 */
public class ActionFrameLayout extends FrameLayout {
    public ActionFrameLayout(Context context) {
        super(context);
    }

    public ActionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
