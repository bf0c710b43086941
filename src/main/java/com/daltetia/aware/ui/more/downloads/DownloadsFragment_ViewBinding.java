/*
 * Connects a DownloadsFragment's view fields to the views in its inflated layout and later
 * releases them. The constructor looks up each view by id inside the source view and casts it to
 * the field's type. unbind clears the same fields and can succeed only once per binding.
 */
package com.daltetia.aware.ui.more.downloads;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class DownloadsFragment_ViewBinding implements Unbinder {
    private DownloadsFragment target;

    public DownloadsFragment_ViewBinding(DownloadsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or the view has another type, and
        // the quoted field name appears in that error. The layout must therefore contain all nine
        // views.
        target.coursesRecyclerView = Utils.findRequiredViewAsType(source, R.id.downloads_courses_rv, "field 'coursesRecyclerView'", RecyclerView.class);
        target.singlesRecyclerView = Utils.findRequiredViewAsType(source, R.id.downloads_singles_rv, "field 'singlesRecyclerView'", RecyclerView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.downloads_nested_scrollview, "field 'nestedScrollView'", NestedScrollView.class);
        target.noDownloadsLayout = Utils.findRequiredViewAsType(source, R.id.downloads_zero_layout, "field 'noDownloadsLayout'", LinearLayout.class);
        target.courseDownloadCount = Utils.findRequiredViewAsType(source, R.id.downloads_courses_count, "field 'courseDownloadCount'", ZTextView.class);
        target.singlesDownloadCount = Utils.findRequiredViewAsType(source, R.id.downloads_singles_count, "field 'singlesDownloadCount'", ZTextView.class);
        target.totalDownloadedSize = Utils.findRequiredViewAsType(source, R.id.downloads_total_size, "field 'totalDownloadedSize'", ZTextView.class);
        target.coursesHeaderLayout = Utils.findRequiredViewAsType(source, R.id.downloads_courses_header_layout, "field 'coursesHeaderLayout'", RelativeLayout.class);
        target.singlesHeaderLayout = Utils.findRequiredViewAsType(source, R.id.downloads_singles_header_layout, "field 'singlesHeaderLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DownloadsFragment target = this.target;
        // A second unbind throws IllegalStateException, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the views, so they are no longer
        // held through the fragment after unbind.
        target.coursesRecyclerView = null;
        target.singlesRecyclerView = null;
        target.nestedScrollView = null;
        target.noDownloadsLayout = null;
        target.courseDownloadCount = null;
        target.singlesDownloadCount = null;
        target.totalDownloadedSize = null;
        target.coursesHeaderLayout = null;
        target.singlesHeaderLayout = null;
    }
}
