/*
 * ButterKnife binder that finds the fragment's parameter layout and two buttons in the inflated
 * view and stores them in its fields, then clears those fields again on unbind.
 */
package com.daltetia.aware.ui.tools.breathe.create;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;

public class BreatheCreateCustomFragment$$ViewBinder<T extends BreatheCreateCustomFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // findRequiredView throws if the id is absent, naming the field in its message; castView then
    // checks the found view against the field's type.
    target.breatheParamsLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.breathe_create_custom_params_layout, "field 'breatheParamsLayout'"), R.id.breathe_create_custom_params_layout, "field 'breatheParamsLayout'"));
    target.savePresetAndContinue = ((ZTextView)finder.castView((View)finder.findRequiredView(source, R.id.breathe_create_custom_save, "field 'savePresetAndContinue'"), R.id.breathe_create_custom_save, "field 'savePresetAndContinue'"));
    target.continueWithPreset = ((ZTextView)finder.castView((View)finder.findRequiredView(source, R.id.breathe_create_custom_contine, "field 'continueWithPreset'"), R.id.breathe_create_custom_contine, "field 'continueWithPreset'"));
  }

  @Override
  public void unbind(T target)
  {
    // Nulling the references means the fragment no longer holds the views from the layout it was
    // bound to.
    target.breatheParamsLayout = null;
    target.savePresetAndContinue = null;
    target.continueWithPreset = null;
  }
}
