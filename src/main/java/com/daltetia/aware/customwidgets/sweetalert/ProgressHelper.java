/*
 * Keeps the spinner's colour and applies it to the bar as its indeterminate tint on each set, so
 * getBarColor returns the colour last applied, starting with the constructor's.
 */
package com.daltetia.aware.customwidgets.sweetalert;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/**
 * The spinning bar of a progress-type SweetAlertDialog.
 */
public class ProgressHelper {
    private ProgressBar mProgressBar;
    private int mBarColor;

    ProgressHelper(ProgressBar progressBar, int barColor) {
        mProgressBar = progressBar;
        setBarColor(barColor);
    }

    public int getBarColor() {
        return mBarColor;
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(barColor));
    }
}
