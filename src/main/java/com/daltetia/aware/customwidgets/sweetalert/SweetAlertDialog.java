/*
 * Builds its whole view tree in code in the constructor, then applyType shows the mark or spinner
 * for the alert type; later setters only change texts and visibility. buildViews must run before
 * setContentView and applyType, since both use the views it creates. Both buttons report to
 * onClick, which hands the dialog to the matching listener or dismisses it. COURSE_COMPLETE_TYPE
 * reuses the title, content and button slots through setters with course-specific names.
 */
package com.daltetia.aware.customwidgets.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daltetia.aware.customwidgets.ZTextView;

/**
 * Alert dialog with a title, a message and up to two buttons (confirm, and cancel once it has a
 * text or showCancelButton(true)). A button without a click listener dismisses the dialog. The
 * type shows a coloured mark (error, success, warning), a spinner (progress), or, for
 * COURSE_COMPLETE_TYPE, the course name, description, recommended course and its two buttons.
 * The setters return the dialog so that calls can be chained.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Type values pick a branch in applyType; NORMAL_TYPE and any value it does not match show
     * neither a mark nor a spinner.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;
    public static final int COURSE_COMPLETE_TYPE = 7;

    /**
     * COLOR_SUCCESS also marks COURSE_COMPLETE_TYPE and is the spinner's starting tint.
     */
    private static final int COLOR_ERROR = Color.parseColor("#F27474");
    private static final int COLOR_SUCCESS = Color.parseColor("#A5DC86");
    private static final int COLOR_WARNING = Color.parseColor("#F8BB86");
    private static final int COLOR_CONFIRM = Color.parseColor("#3F51B5");
    private static final int COLOR_CANCEL = Color.parseColor("#9E9E9E");

    /**
     * Set only in the constructor, so the layout applyType picks stays for the dialog's life.
     */
    private int mAlertType;

    private LinearLayout mRoot;
    private View mTypeMark;
    private ProgressBar mProgressBar;
    private ProgressHelper mProgressHelper;
    private ZTextView mTitleTextView;
    private ZTextView mContentTextView;
    private ZTextView mRecommendedTextView;
    private Button mConfirmButton;
    private Button mCancelButton;

    /**
     * A null listener makes its button dismiss the dialog.
     */
    private OnSweetClickListener mCancelClickListener;
    private OnSweetClickListener mConfirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * The back key cancels the dialog but a touch outside does not. requestWindowFeature has to
     * come before setContentView, which Android requires.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mAlertType = alertType;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildViews(context);
        setContentView(mRoot);
        if (getWindow() != null) {
            // A transparent window background leaves only the rounded white background of mRoot
            // visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Runs last because it changes the visibility of views that buildViews created.
        applyType();
    }

    /**
     * Views are added top to bottom: mark, spinner, title, content, recommendation, button row.
     * Sizes are in dp converted by dp(), e.g. 24dp padding is 48px at density 2.
     */
    private void buildViews(Context context) {
        int pad = dp(context, 24);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        mRoot.setPadding(pad, pad, pad, pad);
        mRoot.setMinimumWidth(dp(context, 280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 6));
        mRoot.setBackground(background);

        mTypeMark = new View(context);
        // The mark's background must stay a GradientDrawable, since showMark casts it back to
        // recolour it.
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mTypeMark.setBackground(mark);
        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56));
        markParams.bottomMargin = dp(context, 16);
        mRoot.addView(mTypeMark, markParams);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56));
        progressParams.bottomMargin = dp(context, 16);
        mRoot.addView(mProgressBar, progressParams);
        // Starts the spinner in COLOR_SUCCESS; callers recolour it through getProgressHelper.
        mProgressHelper = new ProgressHelper(mProgressBar, COLOR_SUCCESS);

        mTitleTextView = new ZTextView(context);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mTitleTextView.setTextColor(Color.parseColor("#575757"));
        // ZTextView swaps a null typeface with the bold style for its bold font.
        mTitleTextView.setTypeface(null, Typeface.BOLD);
        mTitleTextView.setGravity(Gravity.CENTER);
        mRoot.addView(mTitleTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mContentTextView = new ZTextView(context);
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentTextView.setTextColor(Color.parseColor("#797979"));
        mContentTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(context, 12);
        mRoot.addView(mContentTextView, contentParams);

        mRecommendedTextView = new ZTextView(context);
        mRecommendedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRecommendedTextView.setTextColor(Color.parseColor("#575757"));
        mRecommendedTextView.setGravity(Gravity.CENTER);
        // Shares contentParams with the content text, so both get the same 12dp top margin.
        mRoot.addView(mRecommendedTextView, contentParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(context, 20);
        mRoot.addView(buttons, buttonsParams);

        mCancelButton = makeButton(context, COLOR_CANCEL);
        mConfirmButton = makeButton(context, COLOR_CONFIRM);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.leftMargin = dp(context, 6);
        buttonParams.rightMargin = dp(context, 6);
        // Cancel is added first, so it sits to the left of confirm.
        buttons.addView(mCancelButton, buttonParams);
        buttons.addView(mConfirmButton, buttonParams);
        // Both buttons use this dialog as listener; onClick tells them apart by identity.
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setText("Cancel");
        mConfirmButton.setText("OK");
        // Cancel and all three texts start hidden; the matching setters or applyType make them
        // visible.
        mCancelButton.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
        mContentTextView.setVisibility(View.GONE);
        mRecommendedTextView.setVisibility(View.GONE);
    }

    /**
     * The rounded drawable replaces the platform button background, so the fill colour alone shows
     * which button is which.
     */
    private Button makeButton(Context context, int color) {
        Button button = new Button(context);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 4));
        button.setBackground(background);
        button.setPadding(dp(context, 20), dp(context, 8), dp(context, 20), dp(context, 8));
        return button;
    }

    /**
     * Hides mark and spinner first so each type turns on only what it needs. PROGRESS_TYPE also
     * hides confirm, so with cancel still hidden the dialog has no button until showCancelButton
     * or setCancelText. COURSE_COMPLETE_TYPE sets both labels and shows cancel; later
     * setCancelText or setConfirmText calls replace those labels.
     */
    private void applyType() {
        mTypeMark.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        switch (mAlertType) {
            case ERROR_TYPE:
                showMark(COLOR_ERROR);
                break;
            case SUCCESS_TYPE:
                showMark(COLOR_SUCCESS);
                break;
            case WARNING_TYPE:
                showMark(COLOR_WARNING);
                break;
            case PROGRESS_TYPE:
                mProgressBar.setVisibility(View.VISIBLE);
                mConfirmButton.setVisibility(View.GONE);
                break;
            case COURSE_COMPLETE_TYPE:
                showMark(COLOR_SUCCESS);
                mCancelButton.setText("View Other Courses");
                mConfirmButton.setText("Get Started");
                mCancelButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showMark(int color) {
        ((GradientDrawable) mTypeMark.getBackground()).setColor(color);
        mTypeMark.setVisibility(View.VISIBLE);
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    /**
     * A null text hides the title; any other text shows it.
     */
    public SweetAlertDialog setTitleText(String text) {
        mTitleTextView.setText(text);
        mTitleTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentTextView.setText(text);
        mContentTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Hiding wins over an earlier setCancelText until either is called again.
     */
    public SweetAlertDialog showCancelButton(boolean isShow) {
        mCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * A null text changes neither label nor visibility; any other text also shows the button.
     */
    public SweetAlertDialog setCancelText(String text) {
        if (text != null) {
            mCancelButton.setText(text);
            showCancelButton(true);
        }
        return this;
    }

    /**
     * Visibility is left alone, so in PROGRESS_TYPE the confirm button stays hidden.
     */
    public SweetAlertDialog setConfirmText(String text) {
        if (text != null) {
            mConfirmButton.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    // COURSE_COMPLETE_TYPE: title, text, recommendation and the two buttons' actions

    public SweetAlertDialog setCourseCompleteName(String name) {
        return setTitleText(name);
    }

    public SweetAlertDialog setCourseCompleteDescp(String description) {
        return setContentText(description);
    }

    /**
     * Works like setTitleText for the line below the description.
     */
    public SweetAlertDialog setRecommendedCourse(String recommendedCourse) {
        mRecommendedTextView.setText(recommendedCourse);
        mRecommendedTextView.setVisibility(recommendedCourse == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * The cancel button carries this action; COURSE_COMPLETE_TYPE labels it View Other Courses.
     */
    public SweetAlertDialog setOnViewOtherCoursesClickListener(OnSweetClickListener listener) {
        return setCancelClickListener(listener);
    }

    /**
     * The confirm button carries this action, labelled Get Started in COURSE_COMPLETE_TYPE.
     */
    public SweetAlertDialog setContinueDailyGuideClickListener(OnSweetClickListener listener) {
        return setConfirmClickListener(listener);
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    /**
     * A set listener replaces dismissal, so it must dismiss the dialog itself if it should close.
     * Clicks from other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mCancelButton) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        } else if (v == mConfirmButton) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        }
    }

    /**
     * Rounds dp times display density, e.g. 6dp at density 1.5 gives 9px and 56dp at 2.75 gives
     * 154px.
     */
    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
