/*
 * Finds the five annotated views of ActivityOnboardingStories by id, assigns them to its fields,
 * and clears them again on unbind. The one-argument constructor searches from the window's decor
 * view, so the content view must already be set, as onCreate does before binding.
 */
package com.daltetia.aware.ui.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.StoriesProgressView;
import com.daltetia.aware.customwidgets.ZTextView;

public class ActivityOnboardingStories_ViewBinding implements Unbinder {
  private ActivityOnboardingStories target;

  @UiThread
  public ActivityOnboardingStories_ViewBinding(ActivityOnboardingStories target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityOnboardingStories_ViewBinding(ActivityOnboardingStories target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is absent or the view has a
    // different type.
    target.onboardingText = Utils.findRequiredViewAsType(source, R.id.onboarding_story_text, "field 'onboardingText'", HTMLZTextView.class);
    target.storiesProgressView = Utils.findRequiredViewAsType(source, R.id.onboarding_stories_progress, "field 'storiesProgressView'", StoriesProgressView.class);
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.onboarding_play_icon, "field 'playIcon'", LinearLayout.class);
    target.remindLater = Utils.findRequiredViewAsType(source, R.id.onboarding_stories_remind_later, "field 'remindLater'", ZTextView.class);
    target.tapContinueLbl = Utils.findRequiredViewAsType(source, R.id.onboarding_lbl_tap_continue, "field 'tapContinueLbl'", ZTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityOnboardingStories target = this.target;
    // target is cleared before the fields, so a second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so its listeners and callbacks can no longer
    // use them.
    target.onboardingText = null;
    target.storiesProgressView = null;
    target.playIcon = null;
    target.remindLater = null;
    target.tapContinueLbl = null;
  }
}
