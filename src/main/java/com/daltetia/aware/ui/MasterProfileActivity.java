/*
 * Shows an author's profile: name, HTML bio, tagline, hero image, an optional intro video, a
 * website and a row of social-link icons, plus a fragment listing the author's courses. The data
 * arrives one of two ways. A serialized ModelAuthor in the "model" extra is rendered at once. An
 * "author_id" extra is instead passed to the injected AuthorDetailsPresenter, and its results come
 * back through the AuthorDetailsView methods showAuthorDetails and onPresentationError. Views are
 * bound first, then fields are injected, and the presenter is attached in onCreate and detached in
 * onDestroy. Course taps from the embedded list open course or singles detail screens, and website
 * and link taps are sent to AwareTracker before showBlog opens them.
 */
package com.daltetia.aware.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.DiscoverSectionFragment;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AuthorDetailsView for presenter results and DiscoverFragment's item-click listener
 * for the embedded course list; four of the interface methods are left empty here.
 */
public class MasterProfileActivity extends BaseActivity implements AuthorDetailsView,
        DiscoverFragment.OnCategoryCourseItemClickListener {

    //region butterknife bindings
    ImageView authorHeroImage;
    /**
     * These view fields are filled by ButterKnife.bind in onCreate from ids in
     * activity_master_profile and stay null until then.
     */
    ZTextView authorName;
    HTMLZTextView authorBio;
    ZTextView authorTagline;
    LinearLayout authorLinksLayout;
    ZTextView authorWebsite;
    ImageView close;
    ImageView introPlay;
    //endregion

    @Inject
    public AuthorDetailsPresenter authorDetailsPresenter;
    /**
     * Injected fields are null until the inject calls in onCreate, and they stay null when the
     * activity finishes early for missing extras.
     */
    @Inject
    public ModelCurrentsData modelCurrentsData;
    @Inject
    public User userDataModel;

    /**
     * Set only on the "model" path; the author_id path renders whatever reaches showAuthorDetails
     * without storing it here.
     */
    private ModelAuthor authorData;
    /**
     * Stays false on the author_id path, because only the "model" path reads "user_paid"; the
     * value is handed to the course-list fragment.
     */
    private boolean isUserPaid = false;  //to find user type

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_profile);
        // Must follow setContentView, since the binding looks the views up by id in the layout
        // just set.
        ButterKnife.bind(this);
        // Lets the layout draw behind the status bar, which the semi-transparent status bar color
        // below then overlays.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Changing status bar color if API is >= LOLLIPOP
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // semi transparent
            getWindow().setStatusBarColor(Color.parseColor("#40111111"));
        }
        // With no extras there is nothing to load, so the exception is only printed, never thrown,
        // and the activity finishes before injection runs.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            new NullPointerException("bundle is null").printStackTrace();
            Utils.boastMe("Error retrieving author details");
            finish();
            return;
        }
        // Both inject calls must come before attachView, which dereferences the injected
        // presenter.
        AwareApplication.singleton.getAppComponent().inject(this);
        AwareApplication.singleton.getModleComponenet().injectUserDataModel(this);
        authorDetailsPresenter.attachView(this);
        // A serialized author takes priority over "author_id" when both extras are present.
        if (extras.getSerializable("model") != null) {
            authorData = (ModelAuthor) extras.getSerializable("model");
            isUserPaid = extras.getBoolean("user_paid");
            setData(authorData);
        } else {
            String authorId = extras.getString("author_id");
            // An absent or empty id finishes the activity with a toast instead of sending a
            // request.
            if (authorId == null || authorId.length() == 0) {
                Utils.boastMe("An error occurred while loading author details");
                finish();
                return;
            }
            // Set here because setData, which also sets it, only runs once a result reaches
            // showAuthorDetails; until then the user can still leave.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            authorDetailsPresenter.getAuthorDetails(authorId);
        }
    }

    //region setData on UI
    private void setData(ModelAuthor data) {
        // With no data or no profile, all filling is skipped and only the close listener below is
        // set, so the layout's default content stays.
        if (data != null && data.getProfile() != null) {
            authorName.setText(data.getProfile().getFname() + " " + data.getProfile().getLname());
            authorBio.setHtml("" + data.getProfile().getBio());

            // The intro URL is kept in the view's tag and read back on tap to build the
            // VideoPlayerActivity intent.
            if (data.getIntro_video() != null && data.getIntro_video().length() > 0) {
                introPlay.setVisibility(View.VISIBLE);
                introPlay.setTag(data.getIntro_video());
                introPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(view.getContext(), VideoPlayerActivity.class);
                        i.putExtra("video_url",view.getTag().toString());
                        startActivity(i);
                    }
                });
            } else {
                introPlay.setVisibility(View.GONE);
            }

            // skipMemoryCache makes Glide load the landscape image without reusing or keeping an
            // in-memory copy.
            if (data.getImages().getLandscape() != null)
                Glide.with(this)
                        .load(data.getImages().getLandscape())
                        .skipMemoryCache(true)
                        .into(authorHeroImage);

            // The website row is wired only when a URL is present; otherwise its layout text stays
            // and it has no click listener.
            if (data.getProfile().getWebsite() != null && data.getProfile().getWebsite().length() > 0) {
                authorWebsite.setText(data.getProfile().getWebsite() + "");
                authorWebsite.setTag(data.getProfile().getWebsite() + "");
                authorWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A JSON failure is only logged, and showBlog still runs after the catch,
                        // so tracking errors never stop the link from being handled.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Title", MasterProfileActivity.this.authorName.getText().toString());
                            jsonObject.put("ID", data.get_id() + "");
                            jsonObject.put("Type", "website");
                            AwareTracker.trackMPEvent(null,"Clicked Master Social Link", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                        }
                        showBlog(view.getTag().toString());
                    }
                });
            }

            if (data.getProfile().getTagline() != null && data.getProfile().getTagline().length() > 0) {
                authorTagline.setText(data.getProfile().getTagline() + "");
            } else {
                // Cleared explicitly so that placeholder text from the layout is not left showing.
                authorTagline.setText("");
            }

            if (data.getLinks() != null && data.getLinks().size() > 0) {
                // setting social links
                for (int existingLinks = 0; existingLinks < data.getLinks().size(); existingLinks++) {
                    // Each icon is a 40dp square, while the margins below are raw pixels, not dp.
                    LinearLayout.LayoutParams linkIconLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(40), Utils.dpToPx(40));
                    // Example with three links: left/right margins are (0,10), (10,10), (10,10),
                    // so the first icon sits flush left and neighbouring icons end up 20px apart.
                    if (existingLinks != 0) {
                        linkIconLayoutParams.setMargins(10, 0, 10, 0);
                    } else {
                        linkIconLayoutParams.setMargins(0, 0, 10, 0);
                    }
                    ImageView linkIcon = new ImageView(this);
                    linkIcon.setLayoutParams(linkIconLayoutParams);
                    // URL and media type are stored under separate tag keys so the click listener
                    // can read both from the tapped view.
                    linkIcon.setTag(R.id.social_links_url, data.getLinks().get(existingLinks).getUrl());
                    linkIcon.setTag(R.id.social_links_media, data.getLinks().get(existingLinks).getMedia());
                    Glide.with(this)
                            .load(data.getLinks().get(existingLinks).getIcon())
                            .into(linkIcon);
                    linkIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("Title", MasterProfileActivity.this.authorName.getText().toString());
                                jsonObject.put("ID", data.get_id() + "");
                                // The media value becomes the tracked link Type, the same property
                                // the website row sets to "website".
                                jsonObject.put("Type", view
                                        .getTag(R.id.social_links_media).toString());
                                AwareTracker.trackMPEvent(null,"Clicked Master Social Link", jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                            showBlog(view.getTag(R.id.social_links_url).toString());
                        }
                    });
                    // Icons are appended to whatever authorLinksLayout already contains.
                    authorLinksLayout.addView(linkIcon);
                }
            }
            // The courses fragment is added only when the layout provides its container.
            if (findViewById(R.id.author_courses_fragment_container) != null) {
                // The author's id is passed as the last argument, together with the encoded email
                // from BaseActivity and the paid flag.
                DiscoverSectionFragment discoverCoursesFragment =
                        DiscoverSectionFragment.newInstance(7,
                                isUserPaid,
                                mEncodedEmail,
                                "Navigation Menu",
                                data.get_id());
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.author_courses_fragment_container, discoverCoursesFragment)
                        .commit();
                discoverCoursesFragment.onFragmentResumed();
            }
            // The profile view is tracked with this activity as context, while link taps pass
            // null.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ID", "" + data.get_id());
                jsonObject.put("Title", "" + authorName.getText().toString());
                AwareTracker.trackMPEvent(this,"Viewed Master Profile", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }

        }
        // Set even when data is missing, so the user can always leave. On the id path it is also
        // set in onCreate before the request.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    //endregion

    //region interface
    @Override
    public void showAuthorDetails(ModelAuthor data) {
        // Shares setData with the "model" path, so both sources render the same way.
        setData(data);
    }

    @Override
    public void onPresentationError(String errorMessage) {
        // The presenter's message is ignored; a fixed text is shown and the activity stays open.
        Utils.boastMe("Error loading author details");
    }

    @Override
    public void OnCategoryCourseItemClickListener(boolean isUserPaid, int itemPosition, int sectionType, ModelDiscoverCoursesList courseData) {

        Bundle bundle = new Bundle();
        // getCourse() separates courses from singles. Courses open for a result with request code
        // 1001, while singles are just started.
        if (courseData.getCourse()) {
            Intent intent;
            // Original courses open CourseDetailsActivity; all other courses open
            // MasterCourseDetailsActivity and also receive modelCurrentsData.
            if (courseData.isAwareOriginals()) {
                intent = new Intent(this, CourseDetailsActivity.class);
            } else {
                bundle.putSerializable("modelCurrentsData", modelCurrentsData);
                intent = new Intent(this, MasterCourseDetailsActivity.class);
            }

            // Paid status is read from the injected user model, not from the isUserPaid argument.
            bundle.putBoolean("user_paid", userDataModel.isPaidUser());
            bundle.putSerializable("model", courseData);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1001);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent(this, SinglesDetailsActivity.class);
            Bundle singlesBundle = new Bundle();
            singlesBundle.putBoolean("user_paid", userDataModel.isPaidUser());
            singlesBundle.putSerializable("model", courseData);
            // Only the singles screen receives the whole user model as well.
            singlesBundle.putSerializable("user_model", userDataModel);
            intent.putExtras(singlesBundle);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the activity finished before injection (no extras).
        if (authorDetailsPresenter != null)
            authorDetailsPresenter.detachView();
    }

    /**
     * Left empty, like the three methods after it, so favourites, daily-guide details, author
     * profile and resource-count callbacks do nothing on this screen.
     */
    @Override
    public void onAddToFavs(boolean isUserPremium, boolean isFav, ModelDiscoverCoursesList courseData) {

    }

    @Override
    public void showDgCourseDetails(ModelDiscoverCoursesList dgCourseModel) {

    }

    @Override
    public void showAuthorProfile(ModelAuthor authorData) {

    }

    @Override
    public void showCourseResourcesCount(Map<String, Object> courseDetailsData) {

    }
    //endregion
}
