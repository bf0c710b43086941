/*
 * Converts the markup with Html.fromHtml and sets the result as spanned text, using the flagged
 * call on Android N and later and the one-argument call on older versions.
 */
package com.daltetia.aware.customwidgets;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * ZTextView that shows HTML markup (bold, italics, links, line breaks); links open on tap.
 */
public class HTMLZTextView extends ZTextView {

    public HTMLZTextView(Context context) {
        super(context);
    }

    public HTMLZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHtml(String html) {
        // Null is shown as empty text instead of being passed to fromHtml.
        if (html == null) {
            html = "";
        }
        CharSequence text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(html);
        }
        setText(text);
        // LinkMovementMethod makes the URL spans answer taps; without it the links would only be
        // drawn.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
