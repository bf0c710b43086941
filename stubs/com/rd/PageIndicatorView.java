// Stand-in for the PageIndicatorView library (com.rd): a row of dots, the selected page's dot in another colour.
// It follows a ViewPager given with setViewPager, or is driven with setSelection; the dot count comes from the
// pager's adapter or from the layout attribute app:piv_count (read by name).
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    /**
     * Colours are fixed here, while the library takes them from the piv_selectedColor and
     * piv_unselectedColor layout attributes.
     */
    private static final int SELECTED_COLOR = 0xFF26A69A;
    private static final int UNSELECTED_COLOR = 0xFF9E9E9E;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mCount;
    private int mSelection;
    private ViewPager mViewPager;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelection(position);
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius and gap are fixed at 4dp and 8dp, and the loop below reads only piv_count; the
        // library also reads attributes such as piv_radius, piv_padding and piv_viewPager, which
        // this stub ignores.
        mRadius = 4 * density;
        mSpacing = 8 * density;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("piv_count".equals(attrs.getAttributeName(i))) {
                    mCount = attrs.getAttributeIntValue(i, 0);
                }
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().registerDataSetObserver(mAdapterObserver);
            }
            viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(@NonNull ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                    if (oldAdapter != null) {
                        oldAdapter.unregisterDataSetObserver(mAdapterObserver);
                    }
                    if (newAdapter != null) {
                        newAdapter.registerDataSetObserver(mAdapterObserver);
                    }
                    updateCount();
                }
            });
            updateCount();
            setSelection(viewPager.getCurrentItem());
        }
    }

    public void setSelection(int position) {
        // The new dot is drawn at once on the next frame, with no transition; the library can
        // animate the change of selection.
        mSelection = position;
        invalidate();
    }

    private void updateCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        mCount = mViewPager.getAdapter().getCount();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
