/*
 * Binds the fragment's sectionStub to a ViewStub in a layout view and clears it on unbind,
 * following Butter Knife's Unbinder contract.
 */
package com.daltetia.aware.ui.meditation;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;

public class DiscoverSectionFragment_ViewBinding implements Unbinder {
    private DiscoverSectionFragment target;

    public DiscoverSectionFragment_ViewBinding(DiscoverSectionFragment target, View source) {
        this.target = target;

        // Throws if section_stub is missing or is not a ViewStub, so a layout mismatch fails at
        // bind time.
        target.sectionStub = Utils.findRequiredViewAsType(source, R.id.section_stub, "field 'sectionStub'", ViewStub.class);
    }

    @Override
    public void unbind() {
        DiscoverSectionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sectionStub = null;
    }
}
