/*
 * Shows the invite screen and turns a tap on the invite button into a share sheet. The screen's
 * copy comes from a cached JSON preference or, when that is empty, from the presenter, which
 * answers through onInviteText. When online, a tap asks the presenter for a stored invite URL; if
 * there is none, it creates an invite id, builds a short dynamic link from it, saves the pair and
 * shares the link. When offline, a fixed message is shared instead. A back press plays an exit
 * animation, and the activity finishes only when that animation ends.
 */
package com.daltetia.aware.ui.more.invite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.log.LogMe;

import javax.inject.Inject;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements InviteView{


	@BindView(R.id.invite_friend)
	ZTextView mInviteFriend;
	@BindView(R.id.img_invite_friend)
	ImageView mImageInvite;
	@BindView(R.id.invite_content_view)
	LinearLayout mContainer;
	@BindView(R.id.invite_content_label_view)
	LinearLayout mLabelsView;
	@Inject
	InvitePresenter invitePresenter;
	
	@BindView(R.id.app_bar_title)
	ZTextView appBarTitle;
	@BindView(R.id.app_bar_right_icon)
	ImageButton appbarRightIcon;
	@BindView(R.id.app_bar_left_icon)
	ImageButton appBarLeftIcon;

	@BindView(R.id.invite_title)
	ZTextView inviteTitle;
	@BindView(R.id.invite_description)
	ZTextView inviteDescription;
	@BindView(R.id.invite_content_progress)
	ContentLoadingProgressBar contentLoadingProgressBar;
	@BindView(R.id.invite_content_layout)
	LinearLayout contentLayout;

	/**
	 * Copy shown on screen and read by showShareIntent. It stays null until it is parsed from the
	 * preference or delivered to onInviteText, and while it is null the built-in texts are used.
	 */
	Referral referral = null;

	/**
	 * Limits the entrance animation to the first onResume, so coming back to the screen does not
	 * hide the views and animate them in again.
	 */
	private boolean isAnimated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		ButterKnife.bind(this);
		((AwareApplication) getApplication()).getAppComponent().inject(this);
		invitePresenter.attachView(InviteActivity.this);

		Toolbar toolbar = findViewById(R.id.base_toolbar);
		setSupportActionBar(toolbar);
		setTitle("");
		appBarTitle.setText("Invite");
		appbarRightIcon.setVisibility(View.GONE);
		appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
		// Turning the arrow drawable by 180 degrees reuses it as the back button, and the colour
		// filter tints it white.
		appBarLeftIcon.setRotation(180);
		appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

		appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		SharedPreferences prefs = AwareSharedPrefs.getDefaultSharedPprefs();
		String refString = prefs.getString("invite_ref_details", "");

		// Non-empty cached JSON means the copy is already known, so the content shows at once.
		// Otherwise the spinner shows until the presenter's getInviteText reply reaches
		// onInviteText.
		if(refString.length() >0){
			contentLoadingProgressBar.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);

			referral = new Gson().fromJson(refString, Referral.class);
		}else{
			contentLoadingProgressBar.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);

			invitePresenter.getInviteText(mEncodedEmail);
		}

		// Cached copy is shown only while the device is online; when offline, or when nothing was
		// cached, the fixed fallback texts are used. The tracking event gets the Previous Screen
		// property only when the launching intent carried an extras bundle.
		if(referral != null && Utils.isOnline()){
			inviteTitle.setText(referral.getTitle());
			inviteDescription.setText(referral.getDescription());

			try {
				Bundle bundle = getIntent().getBundleExtra("extras");
				JSONObject props = new JSONObject();
				if (bundle != null) {
					props.put("Previous Screen", bundle.getString("Previous Screen"));
				}

				AwareTracker.trackMPEvent(this, "Viewed Referral Screen", props);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			inviteTitle.setText("Share some awareness");
			inviteDescription.setText("Let your friends know that they can sign up for free");
		}
		
		mInviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				LogMe.i("","Invite friend clicked");

				// Online, the presenter's reply arrives in getInviteUrl. Offline, the share sheet
				// opens at once with an empty URL, which showShareIntent replaces with its fixed
				// offline text.
				if(Utils.isOnline()){
					invitePresenter.getInviteUrl();
				}else{
					showShareIntent("");
				}

			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if(!isAnimated){
			mContainer.setAlpha(0);
			mInviteFriend.setAlpha(0);
			mLabelsView.setAlpha(0);
			
			// The views start transparent. The image and spinner scale in after 300 ms while the
			// content and labels fade in, each over 400 ms, and the invite button slides and fades
			// in only after that group has finished.
			ViewAnimator
                    .animate(mImageInvite, contentLoadingProgressBar)
                    .startDelay(300)
                    .scaleX(0,1)
					.scaleY(0,1)
					.alpha(-10, 20)
					.interpolator(new AccelerateDecelerateInterpolator())
					.duration(400)
					.andAnimate(mContainer)
					.alpha(0, 1)
					.andAnimate(mLabelsView)
					.alpha(0,1)
					.fadeIn()
					.duration(400)
					.thenAnimate(mInviteFriend)
					.alpha(0,1)
					.translationY(-70,100)
					.duration(300)
					.start();
			
			
			isAnimated = true;
		}
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every menu item is reported as handled, but only the home item leads to the animated
		// exit.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public void onBackPressed(){
		// Back never finishes the activity directly; finishing is left to the end of the exit
		// animation.
		animateAndFinish();
	}
	
	private void animateAndFinish(){
		ViewAnimator
				.animate(mImageInvite, contentLoadingProgressBar)
				.scaleX(1, 0)
				.scaleY(1, 0)
				.alpha(1, 0)
				.interpolator(new AccelerateDecelerateInterpolator())
				.duration(300)
				.andAnimate(mLabelsView)
				.alpha(1,0)
				.fadeOut()
				.andAnimate(mInviteFriend)
				.alpha(1,0)
				.fadeOut()
				.duration(300)
				.custom(new AnimationListener.Update<ZTextView>(){
					@Override
					public void update(ZTextView view, float value){
						// finish once the exit animation has fully run
						if(value == 1){
							InviteActivity.this.finish();
							// Replaces the default window transition with a fade so the close
							// matches the fading views.
							InviteActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				}, 0, 1)
				.start();
	}

	@Override
	public void getInviteUrl(String inviteUrl){
		// A non-empty stored URL is shared directly. Null or empty means no invite exists yet, so
		// the presenter creates an invite id and the flow continues in onInviteIdCreated.
		if(inviteUrl != null && inviteUrl.length()!=0){
			showShareIntent(inviteUrl);
		}else{
			invitePresenter.createInviteId();
		}
	}

	@Override
	public void onInviteIdCreated(final String inviteId){
		// The invite id and an android source tag go into the query of the deep link that the
		// short link wraps.
		Uri link = Uri.parse("https://mindful-invite.example/_r/?invite_id="+inviteId+"&source=android");

		// The request adds per-platform minimum versions and store fallbacks, analytics tags and
		// social preview metadata. It runs asynchronously, and exactly one of the two listeners
		// below fires when it completes.
		FirebaseDynamicLinks.getInstance().createDynamicLink()
				.setLink(link)
				.setDynamicLinkDomain(Constants._APP_SUB_DOMAIN)
				.setAndroidParameters(
						new DynamicLink.AndroidParameters.Builder(AwareApplication.singleton.getPackageName())
				.setMinimumVersion(50)
						.setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.daltetia.aware&referrer=utm_source%3Dreferral%26utm_medium%3Din-app"))
				.build())
				.setIosParameters(new DynamicLink.IosParameters.Builder("com.daltetia.Aware")
						.setAppStoreId("APP_STORE_ID")
						.setMinimumVersion("2.20")
						.setFallbackUrl(Uri.parse("https://itunes.apple.com/app/apple-store/idAPP_STORE_ID?pt=PROVIDER_TOKEN&ct=Referral%20Install&mt=8"))
						.build())
				.setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
						.setSource("android")
						.setMedium("referral")
						.setCampaign("invite")
						.build())
				.setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
						.setTitle("Aware - Meditation & Mindfulness")
						.setDescription("Aware makes meditation simpler and gradually teaches you skills to significantly improve your quality of life.")
						.setImageUrl(Uri.parse("https://mindful-invite.example/wp-content/uploads/2017/11/512.png"))
						.build())
				.buildShortDynamicLink()
				.addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
					@Override
					public void onSuccess(ShortDynamicLink shortDynamicLink) {
						// Short link created
						Uri shortLink = shortDynamicLink.getShortLink();

						LogMe.i("",""+shortLink.toString());
						// The invite id and its short link are handed to the presenter to save
						// before the share sheet opens.
						invitePresenter.saveReferralDetails(inviteId, shortLink.toString());
						showShareIntent(shortLink.toString());
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// On failure the error is printed and the user is told; no share sheet opens.
						e.printStackTrace();
						Utils.boastMe("Could not create the invite link. Please try again.");
					}
				});
	}

	@Override
	public void onPresentationError(String error_msg){
		// Presenter errors are only logged. If getInviteText fails, the spinner stays visible,
		// since only onInviteText hides it.
		LogMe.i("", ""+error_msg);
	}

	@Override
	public void onInviteText(Referral details){
		// Stores the fetched copy so that later shares use it, then swaps the spinner for the
		// content.
		referral = details;
		contentLoadingProgressBar.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		if(referral != null && Utils.isOnline()){
			inviteTitle.setText(referral.getTitle());
			inviteDescription.setText(referral.getDescription());

			try {
				Bundle bundle = getIntent().getBundleExtra("extras");
				String previousScreen = bundle.getString("Previous Screen");
				JSONObject props = new JSONObject();
				props.put("Previous Screen", previousScreen);
				AwareTracker.trackMPEvent(this, "Viewed Referral Screen", props);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			inviteTitle.setText("Share some awareness");
			inviteDescription.setText("Let your friends know that they can sign up for free");
		}
	}

	private void showShareIntent(String url) {
		Intent sharingIntent = new Intent();

		sharingIntent.setAction(Intent.ACTION_SEND);

		String title = "";

		// Three cases follow. With no connection or no referral, a fixed text is shared and url is
		// ignored. For a referral, url is appended to the link text. For a plain invite, the link
		// text is sent alone and url is ignored too; for example, online with isReferral() false,
		// the new short link is dropped.
		if(!Utils.isOnline() || referral == null){

			AwareTracker.sendGA(this, "Invite", "Clicked Invite Button");

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Welcome to the World of Mindfulness Meditation");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "Aware is your personal mindfulness trainer that guides you through the day with mindfulness, helping you to fight stress and anxiety; achieve balance and clarity for a healthier and happier YOU. Click here to download the app for FREE and join our Beta Program - https://goo.gl/OqKMj2");

			title = "Invite to Download Aware";
		}else{
			if(referral.isReferral()){
				AwareTracker.sendGA(this, "Invite", "Clicked Referral Button");
				AwareTracker.trackMPEvent(this, "Clicked Referral Button", null);

				title = referral.getTitle();

				sharingIntent.putExtra(Intent.EXTRA_TEXT, referral.getLink_text()+url);
			}else{
				AwareTracker.sendGA(this, "Invite", "Clicked Invite Button");
				AwareTracker.trackMPEvent(this, "Clicked Invite Button", null);

				title = referral.getTitle();

				sharingIntent.putExtra(Intent.EXTRA_TEXT, referral.getLink_text());
			}

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		sharingIntent.setType("text/plain");

		// Wrapping the intent in a chooser makes the system show the app picker, headed by title,
		// rather than opening a default target.
		startActivity(Intent.createChooser(sharingIntent, title));
	}
}
