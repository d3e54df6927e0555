package com.landezo.b24.ui;

import android.view.View;

/**
 * The drag shadow of a dashboard card: the card itself, drawn at its own size under the finger.
 */
public class DragShadow extends View.DragShadowBuilder {
    public DragShadow(View view) {
        super(view);
    }
}
