package com.daltetia.aware.customwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's font: roboto-bold for a bold text style, roboto-regular otherwise. A
 * typeface set in code is kept; setTypeface(null, style) picks the app's font for that style.
 */
public class ZTextView extends TextView {

    public ZTextView(Context context) {
        super(context);
        applyCustomFont();
    }

    public ZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public ZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    private void applyCustomFont() {
        Typeface current = getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        setTypeface(null, style);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (tf == null && getContext() != null) {
            boolean bold = (style & Typeface.BOLD) != 0;
            tf = CustomType.getTypeface(getContext(), bold ? CustomType.BOLD : CustomType.REGULAR);
        }
        super.setTypeface(tf, style);
    }
}
