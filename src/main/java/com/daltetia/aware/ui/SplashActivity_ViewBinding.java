/*
 * Binds each view field of a SplashActivity to the view with the matching id in its layout, and
 * clears all of them again on unbind. The one-argument constructor searches the activity's whole
 * window decor view, while the two-argument constructor accepts any root view and assigns the
 * fields in order. Each binding can be unbound once; a second unbind call throws, because the
 * stored target has already been set to null.
 */
package com.daltetia.aware.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;

public class SplashActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are assigned; unbind sets this to null, which marks the binding as
   * used up.
   */
  private SplashActivity target;

  /**
   * Binds against the window's decor view so that every view in the activity's hierarchy can be
   * found; the content view must already be set, or the lookups fail.
   */
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup needs a view with the given id under source whose class matches; otherwise
   * ButterKnife throws, with the quoted field text in the message. Binding then stops partway, and
   * the fields assigned before that point stay set.
   */
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mSocialLoginView = Utils.findRequiredViewAsType(source, R.id.social_login_buttons_layout, "field 'mSocialLoginView'", LinearLayout.class);
    target.mLoginLayout = Utils.findRequiredViewAsType(source, R.id.login_buttons_layout, "field 'mLoginLayout'", LinearLayout.class);
    target.mBtnGoogle = Utils.findRequiredViewAsType(source, R.id.btnGoogle, "field 'mBtnGoogle'", LinearLayout.class);
    target.mBtnFacebook = Utils.findRequiredViewAsType(source, R.id.btnFacebook, "field 'mBtnFacebook'", LinearLayout.class);
    target.mLoginBtnFacebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'mLoginBtnFacebook'", LoginButton.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.splash_logo, "field 'mLogo'", ImageView.class);
    target.logoLayout = Utils.findRequiredViewAsType(source, R.id.splash_logo_layout, "field 'logoLayout'", LinearLayout.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.login, "field 'btnLogin'", Button.class);
    target.btnSignUp = Utils.findRequiredViewAsType(source, R.id.signup, "field 'btnSignUp'", Button.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.name, "field 'txtName'", EditText.class);
    target.loginEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'loginEmail'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", EditText.class);
    target.txtNewChangePassord = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'txtNewChangePassord'", EditText.class);
    target.singupEmail = Utils.findRequiredViewAsType(source, R.id.signup_email, "field 'singupEmail'", EditText.class);
    target.signupPassword = Utils.findRequiredViewAsType(source, R.id.signup_password, "field 'signupPassword'", EditText.class);
    // reset_password is bound as a ZTextView, not a Button, so the layout must declare that widget
    // type for this id.
    target.btnResetPassword = Utils.findRequiredViewAsType(source, R.id.reset_password, "field 'btnResetPassword'", ZTextView.class);
    target.lblLogin = Utils.findRequiredViewAsType(source, R.id.lbl_login, "field 'lblLogin'", Button.class);
    target.lblSignUp = Utils.findRequiredViewAsType(source, R.id.lbl_signup, "field 'lblSignUp'", Button.class);
    target.layoutFormLogin = Utils.findRequiredViewAsType(source, R.id.login_form_layout, "field 'layoutFormLogin'", RelativeLayout.class);
    target.layoutFormSignup = Utils.findRequiredViewAsType(source, R.id.signup_form_layout, "field 'layoutFormSignup'", LinearLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", ZTextView.class);
    target.lblDescription = Utils.findRequiredViewAsType(source, R.id.lblDescription, "field 'lblDescription'", ZTextView.class);
    target.splashText = Utils.findRequiredViewAsType(source, R.id.splash_text, "field 'splashText'", HTMLZTextView.class);
    // The pager is held as a ViewStub, so binding does not inflate its content; the code that uses
    // it must inflate it.
    target.welcomePagerStub = Utils.findRequiredViewAsType(source, R.id.splash_welcome_pager, "field 'welcomePagerStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the lines below can still null
    // the activity's references.
    SplashActivity target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the views be collected even while the activity object is
    // still referenced.
    target.mSocialLoginView = null;
    target.mLoginLayout = null;
    target.mBtnGoogle = null;
    target.mBtnFacebook = null;
    target.mLoginBtnFacebook = null;
    target.mLogo = null;
    target.logoLayout = null;
    target.btnLogin = null;
    target.btnSignUp = null;
    target.txtName = null;
    target.loginEmail = null;
    target.loginPassword = null;
    target.txtNewChangePassord = null;
    target.singupEmail = null;
    target.signupPassword = null;
    target.btnResetPassword = null;
    target.lblLogin = null;
    target.lblSignUp = null;
    target.layoutFormLogin = null;
    target.layoutFormSignup = null;
    target.lblTitle = null;
    target.lblDescription = null;
    target.splashText = null;
    target.welcomePagerStub = null;
  }
}
