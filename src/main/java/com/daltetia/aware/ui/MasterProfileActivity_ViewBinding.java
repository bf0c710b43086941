/*
 * Binds the eight views of the author-profile screen into MasterProfileActivity's fields by
 * resource id and clears them on unbind. Each id here must exist in the layout the activity has
 * set, or the constructor throws at the first missing view. unbind nulls the same eight fields and
 * then refuses a second call.
 */
package com.daltetia.aware.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;

public class MasterProfileActivity_ViewBinding implements Unbinder {
  private MasterProfileActivity target;

  /**
   * Searches from the window's decor view, which contains the whole content view set by
   * setContentView.
   */
  public MasterProfileActivity_ViewBinding(MasterProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MasterProfileActivity_ViewBinding(MasterProfileActivity target, View source) {
    this.target = target;

    target.authorHeroImage = Utils.findRequiredViewAsType(source, R.id.author_hero, "field 'authorHeroImage'", ImageView.class);
    target.authorName = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'authorName'", ZTextView.class);
    target.authorBio = Utils.findRequiredViewAsType(source, R.id.author_bio, "field 'authorBio'", HTMLZTextView.class);
    target.authorTagline = Utils.findRequiredViewAsType(source, R.id.author_tagline, "field 'authorTagline'", ZTextView.class);
    // author_links is the container to which setData appends the social-link icons.
    target.authorLinksLayout = Utils.findRequiredViewAsType(source, R.id.author_links, "field 'authorLinksLayout'", LinearLayout.class);
    target.authorWebsite = Utils.findRequiredViewAsType(source, R.id.author_website, "field 'authorWebsite'", ZTextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.author_close, "field 'close'", ImageView.class);
    // introPlay is shown or hidden by setData depending on whether an intro video URL exists.
    target.introPlay = Utils.findRequiredViewAsType(source, R.id.master_intro_play, "field 'introPlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    MasterProfileActivity target = this.target;
    // this.target is already null after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authorHeroImage = null;
    target.authorName = null;
    target.authorBio = null;
    target.authorTagline = null;
    target.authorLinksLayout = null;
    target.authorWebsite = null;
    target.close = null;
      target.introPlay = null;
  }
}
