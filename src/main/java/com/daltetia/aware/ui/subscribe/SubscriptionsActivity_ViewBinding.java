/*
 * Binds the view fields of a SubscriptionsActivity to views looked up by id, and clears them
 * again. The constructor fills eleven fields from a source view, and unbind nulls the same eleven.
 * Each binding object can be unbound only once.
 */
package com.daltetia.aware.ui.subscribe;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.WrapContentViewPager;
import com.daltetia.aware.customwidgets.ZTextView;

public class SubscriptionsActivity_ViewBinding implements Unbinder {
  private SubscriptionsActivity target;

  @UiThread
  public SubscriptionsActivity_ViewBinding(SubscriptionsActivity target) {
    // The one-argument form searches the activity window's decor view, so it must run after the
    // content view is set or the required lookups below will fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionsActivity_ViewBinding(SubscriptionsActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of a different class, throws with the
    // quoted field name in the message rather than leaving the field null.
    target.appBarTitle = Utils.findRequiredViewAsType(source, R.id.app_bar_title, "field 'appBarTitle'", ZTextView.class);
    target.appbarRightIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_right_icon, "field 'appbarRightIcon'", ImageButton.class);
    target.appBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.app_bar_left_icon, "field 'appBarLeftIcon'", ImageButton.class);
    target.subscriptionItemsViewGroup = Utils.findRequiredViewAsType(source, R.id.subscriptions_container, "field 'subscriptionItemsViewGroup'", LinearLayout.class);
    target.contentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.subscriptions_loading_progressbar, "field 'contentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.subscriptions_viewPager, "field 'viewPager'", WrapContentViewPager.class);
    target.postSubscribeViewPager = Utils.findRequiredViewAsType(source, R.id.post_subscriptions_viewPager, "field 'postSubscribeViewPager'", WrapContentViewPager.class);
    // These two are bound as plain View with no class check, so any view carrying the id is
    // accepted.
    target.subscriptionsContentView = Utils.findRequiredView(source, R.id.content_subscriptions, "field 'subscriptionsContentView'");
    target.postSubscriptionsContentView = Utils.findRequiredView(source, R.id.content_post_subscription, "field 'postSubscriptionsContentView'");
    target.postSubscribeSkip = Utils.findRequiredViewAsType(source, R.id.post_subscriptions_skip, "field 'postSubscribeSkip'", ZTextView.class);
    target.postSubscribeNext = Utils.findRequiredViewAsType(source, R.id.post_subscriptions_next, "field 'postSubscribeNext'", ZTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionsActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views once unbinding is
    // done.
    target.appBarTitle = null;
    target.appbarRightIcon = null;
    target.appBarLeftIcon = null;
    target.subscriptionItemsViewGroup = null;
    target.contentLoadingProgressBar = null;
    target.viewPager = null;
    target.postSubscribeViewPager = null;
    target.subscriptionsContentView = null;
    target.postSubscriptionsContentView = null;
    target.postSubscribeSkip = null;
    target.postSubscribeNext = null;
  }
}
