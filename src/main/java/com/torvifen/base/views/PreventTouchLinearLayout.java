/*
 * A LinearLayout that can block all touches to its children. When the flag is set, it intercepts
 * every gesture at the first event, so no child ever sees it.
 */
package com.torvifen.base.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PreventTouchLinearLayout extends LinearLayout {

    private boolean preventTouch;

    public PreventTouchLinearLayout(Context context) {
        super(context);
    }

    public PreventTouchLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreventTouchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPreventTouch(boolean preventTouch) {
        this.preventTouch = preventTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent.
        // Returning false, the default because the field starts false, passes events to the
        // children as usual.
        return preventTouch;
    }
}
