/*
 * Shows one course's detail screen and drives its actions: liking, sharing, downloading, and
 * starting the course or its daily guide. The course model and paid flag come from the launching
 * intent. Author details, resource counts, the daily guide and module progress arrive through the
 * view callbacks, and the injected current-courses data supplies the active timeline. Starting
 * runs an active-course shortcut, a lock and payment check, a one-off read of the user's saved
 * course, a confirmation dialog, a timeline write and a presenter reload, after which onDataLoaded
 * finishes with a show_timeline result. The download row follows a task id kept in shared
 * preferences, refreshed by handler polling and by a batch-completion broadcast.
 */
package com.daltetia.aware.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.GsonBuilder;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.data.Data;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.receiver.DownloadManagerBatchCompletionReceiver;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsPresenter;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsView;
import com.daltetia.aware.ui.meditation.courses.details.ModelCourseTechniques;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.DownloadsSharedPrefs;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.download.AwareDownloadManager;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.download.QueryFilterDownloadIdsAsyncTask;
import com.daltetia.aware.utils.log.LogMe;
import com.mixpanel.android.java_websocket.util.Base64;
import com.novoda.downloadmanager.lib.Query;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterCourseDetailsActivity extends BaseActivity implements AuthorDetailsView, CourseDetailsView {

    @BindView(R.id.course_hero_image)
    ImageView courseHeroImage;
    @BindView(R.id.author_thumbnail)
    CircleImageView authorThumbnail;
    @BindView(R.id.author_name)
    ZTextView authorName;
    @BindView(R.id.course_res_videos)
    ZTextView courseResVideos;
    @BindView(R.id.course_res_reads)
    ZTextView courseResReads;
    /**
     * Module key to progress entry. onCreate first takes it from the injected current data, and
     * loadModulesByUserMap later replaces it with the per-user result. The start-button wording,
     * checkIfCourseIsComplete and the completion write in startCourse all read it.
     */
    private HashMap<String, ModuleMapping> moduleMappingHashMap;

    @BindView(R.id.course_title)
    ZTextView courseTitle;
    @BindView(R.id.course_sessions)
    ZTextView courseSessions;
    @BindView(R.id.viewProfile)
    ZTextView viewProfile;
    @BindView(R.id.course_descp)
    ZTextView courseDescp;
    @BindView(R.id.course_dg_desc)
    ZTextView courseDgDescp;
    @BindView(R.id.author_details)
    HTMLZTextView authorBio;
    @BindView(R.id.start_course)
    ZTextView startCourse;
    @BindView(R.id.start_dg)
    ZTextView startDailyGuide;
    /**
     * Inflated once in onCreate; after that its views are reached only through actionsStub.
     */
    @BindView(R.id.course_actions_stub)
    ViewStub stubCourseActions;
    @BindView(R.id.view_profile)
    ZTextView viewAuthorProfile;
    @BindView(R.id.authorBottomTagline)
    ZTextView authorBottomTagline;
    @BindView(R.id.authorBottomName)
    ZTextView authorBottomName;
    @BindView(R.id.authorBottomThumbnail)
    CircleImageView authorBottomThumbnail;
    @BindView(R.id.authorLinks)
    LinearLayout authorLinksLayout;
    @BindView(R.id.close)
    ImageView close;


    @Inject
    public CourseDetailsPresenter coursesPresenter;
    @Inject
    public AuthorDetailsPresenter authorDetailsPresenter;
    @Inject
    ModelCurrentsData modelCurrentsData;
    /**
     * Shown while a course switch is written in addCourseToCurrents; dismissed in onDataLoaded or
     * when the read is cancelled with an error.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * Set in onCreate from the "model" extra; the click listeners, the download code and the
     * polling all read it afterwards.
     */
    private ModelDiscoverCoursesList courseDetails;
    /**
     * Read from the "user_paid" extra and false when absent. Starting a course, starting a daily
     * guide and downloading all show the upgrade dialog instead when it is false.
     */
    private boolean isUserPaid = false;
    /**
     * Holder for the inflated action row (like, download, share); created in onCreate before any
     * listener is set on those views.
     */
    private StubView actionsStub;

    /**
     * Matches the download library's batch-completion broadcast; registered in onStart and removed
     * in onStop, so the receiver only hears it while the screen is started.
     */
    IntentFilter filter = new IntentFilter("com.novoda.downloadmanager.action.BATCH_COMPLETE");
    /**
     * After the base receiver runs, re-evaluates the download row, but only when the finished
     * batch's file is a zip. The batch id extra defaults to -1 when the intent lacks it.
     */
    private BroadcastReceiver downloadManagerBatchCompletionReceiver = new DownloadManagerBatchCompletionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (coursesPresenter != null) {
                long downloadId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", -1);
                String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                if (mimeType.equals("application/zip")) {
                    setDownloadActions();
                }

            }
        }
    };
    /**
     * Built while the activity is constructed, so posted runnables run on that thread and may
     * touch views.
     */
    private Handler queryHandler = new Handler();
    /**
     * Set true only when a query reports the course download complete; the start buttons then skip
     * their online check so a downloaded course can start offline.
     */
    private boolean courseDownloaded = false;
    /**
     * Makes the timeline prefetch in queryDownloads run at most once per activity, even though
     * polling can report completion many times.
     */
    private boolean preFetchCalled = false;

    /**
     * Counts polling rounds for runnableCode; nothing in this class resets it.
     */
    private int checkDownloadsCount = 0;

    // Polls the download state every 2 seconds, a few times, then queries once more and stops
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            LogMe.i("", "checkDownloadsCount ==> " + checkDownloadsCount);
            // Trace from zero: runs at counts 0, 1 and 2 query and reschedule, leaving the count
            // at 3. The fourth run sees 3 > 2, queries once more and stops. Because the count
            // stays at 3, any later post of this runnable, from onResume or a download start,
            // queries exactly once.
            if (checkDownloadsCount > 2) {
                LogMe.i("", "Querying stopped. No active downloads");
                // Drops any copy still queued, so polling ends even if the runnable was posted
                // more than once.
                queryHandler.removeCallbacks(runnableCode);
                queryDownloads();
            } else {
                checkDownloadsCount++;
                queryDownloads();
                queryHandler.postDelayed(runnableCode, 2000);
            }
        }
    };
    /**
     * True between onPause and onResume; onDataLoaded ignores results while it is set.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_course_details);

        // Binding must come first: stubCourseActions is a bound field and is null until this call.
        ButterKnife.bind(this);

        // A ViewStub can be inflated only once, since it removes itself from the hierarchy, so
        // this happens here and the returned root is bound into the holder.
        actionsStub = new StubView(
                stubCourseActions.inflate()
        );

        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setTitle(getString(R.string.progress_dialog_loading));
        mLoadingDialog.setMessage("Please wait...");
        mLoadingDialog.setCancelable(false);

        // Lets the layout draw under the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour can only be set from Lollipop on; older devices keep their
            // default bar.
            getWindow().setStatusBarColor(Color.parseColor("#40111111"));
        }

        // Injection must happen before attachView and before any presenter or modelCurrentsData
        // use below; those fields are null until then.
        AwareApplication.singleton.getAppComponent().inject(this);
        AwareApplication.singleton.getModleComponenet().inject(this);
        authorDetailsPresenter.attachView(this);
        coursesPresenter.attachView(this);

        // Opening this screen without extras fails at once instead of later on courseDetails.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new NullPointerException("bundle is null");
        }

        // The "model" extra is cast directly, so a launching intent must put a
        // ModelDiscoverCoursesList there; a different type throws ClassCastException.
        courseDetails = (ModelDiscoverCoursesList) bundle.get("model");
        isUserPaid = bundle.getBoolean("user_paid");

        // skipMemoryCache(true) makes Glide bypass its memory cache for the banner.
        Glide.with(this).load(courseDetails.getInfo().getBanner_image()).skipMemoryCache(true).into(courseHeroImage);
        /*
         * Favs
         */

        actionsStub.courseFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter gets the requested state, the negation of the current flag, before
                // the local flag is flipped at the end of this handler.
                coursesPresenter.addToFavs(courseDetails.getInfo().getTitle(), !courseDetails.getFaved(),
                        courseDetails.get_node_key(), courseDetails.getId());
                // Branches on the old state. An unliked course becomes liked and is added under
                // its id as a string to both static lists in DiscoverFragment. onResume reads
                // those lists, so the state survives returning to this screen.
                if (!courseDetails.getFaved()) {
                    actionsStub.favTitle.setText("Liked");
                    actionsStub.favIcon.setImageResource(R.drawable.vd_heart_selected);
                    actionsStub.favIcon.clearColorFilter();

                    DiscoverFragment.getFavsList().put("" + courseDetails.getId(), courseDetails);
                    DiscoverFragment.getFavsIdsList().add("" + courseDetails.getId());
                } else {
                    actionsStub.favTitle.setText("Like");
                    actionsStub.favIcon.setImageResource(R.drawable.vd_heart);
                    // The unliked heart is tinted grey with SRC_IN; the liked heart clears the
                    // filter to show its own colours.
                    actionsStub.favIcon.setColorFilter(Color.parseColor("#4A4A4A"), PorterDuff.Mode.SRC_IN);
                    DiscoverFragment.getFavsList().remove("" + courseDetails.getId());
                    DiscoverFragment.getFavsIdsList().remove("" + courseDetails.getId());
                }
                // Flipped last so both the presenter call and the branch above see the old value.
                courseDetails.setFaved(!courseDetails.getFaved());
            }
        });

        coursesPresenter.loadDailyGuide(courseDetails.getKey());
        coursesPresenter.getModulesListByUser(mEncodedEmail);

        // An unreleased course hides the whole like, download and share row.
        if (courseDetails.isReleased()) {
            actionsStub.courseActions.setVisibility(View.VISIBLE);
        } else {
            actionsStub.courseActions.setVisibility(View.GONE);
        }

        AwareTracker.trackGAScreenView(this, "Courses  " + courseDetails.getInfo().getTitle());

        // Analytics only; a JSON failure is logged and the screen carries on.
        try {
            JSONObject prop = new JSONObject();
            prop.put("ID", "" + courseDetails.getId());
            prop.put("Type", "1");
            AwareTracker.trackMPEvent(this, "Viewed Content Page", prop);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }

        // The "" + prefix turns a null description into the text "null" instead of throwing.
        courseDescp.setText("" + courseDetails.getInfo().getDescription());

        courseTitle.setText("" + courseDetails.getInfo().getTitle());
        // A duration of 7 shows as "7 Sessions".
        courseSessions.setText("" + courseDetails.getInfo().getDuration() + " Sessions");

        authorDetailsPresenter.getAuthorDetails(courseDetails.getAuthorId());
        authorDetailsPresenter.getResourcesCount(courseDetails.getKey());

        // The start wording is set only when the current data has a timeline with a current
        // module; otherwise the layout's own text stays.
        if (modelCurrentsData != null && modelCurrentsData.getTimeline() != null &&
                modelCurrentsData.getTimeline().getCurrent_module() != null) {

            moduleMappingHashMap = modelCurrentsData.getModuleMappingHashMap();

            // This course is the active one. A current day equal to the course duration gives
            // "Resume" and any other day gives "Continue": with duration 10, day 10 shows Resume
            // and day 4 shows Continue.
            if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseDetails.getKey())) {
                if (modelCurrentsData.getTimeline().getCurrent_day().equals(courseDetails.getInfo().getDuration())) {
                    startCourse.setText("Resume");
                } else {
                    startCourse.setText("Continue");
                }
            } else {
                if (moduleMappingHashMap != null && moduleMappingHashMap.containsKey(courseDetails.getKey())) {
                    // Progress is parsed from its string form. "100" or "101" gives "Retake
                    // Course" and "40" gives "Start Course". A non-numeric value throws
                    // NumberFormatException here.
                    if (Integer.parseInt(("" + moduleMappingHashMap.get(courseDetails.getKey()).getComplete_percentage())) >= 100) {
                        startCourse.setText("Retake Course");
                    } else {
                        startCourse.setText("Start Course");
                    }
                } else {
                    startCourse.setText("Start Course");
                }
            }

            // loadModulesByUserMap and showDailyGuideDetails can overwrite this text later when
            // their results arrive.
            if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseDetails.getDailyGuideKey())) {
                startDailyGuide.setText("Continue");
            }
        }
        startCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A downloaded course can start offline. Otherwise an offline tap is refused with
                // a message, and startCourse() is never reached.
                if (courseDownloaded) {
                    startCourse();
                } else {
                    if (!Utils.isOnline()) {
                        Utils.boastMe("Course is not available for offline play");
                        return;
                    }
                    startCourse();
                }
            }
        });

        actionsStub.courseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AwareTracker.sendGA(MasterCourseDetailsActivity.this, "Share", "Clicked Share Button");
                // Sends a plain-text invite through the system chooser, so the user picks the app
                // that shares it.
                Intent growthIntent = new Intent();
                growthIntent.setAction(Intent.ACTION_SEND);
                growthIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Invite to Download Aware");
                growthIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "I have been using Aware to meditate, and it's been really helpful. Try it today for free and learn the life-changing skill of meditation! - https://invite.example/app");
                growthIntent.setType("text/plain");
                startActivity(Intent.createChooser(growthIntent, "Invite to Download Aware"));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setting a result, so the caller receives RESULT_CANCELED and no
                // show_timeline flag.
                finish();
            }
        });
    }

    /**
     * Fills both the top and bottom author blocks from the same profile. It hides the bottom
     * tagline when the tagline is null or empty, wires both profile buttons to the same author,
     * and adds one clickable icon per social link.
     */
    @Override
    public void showAuthorDetails(final ModelAuthor authorDetails) {
        authorName.setText(authorDetails.getProfile().getFname() + " " + authorDetails.getProfile().getLname());
        authorBio.setHtml(authorDetails.getProfile().getShort_bio());

        authorBottomName.setText(authorDetails.getProfile().getFname() + " " + authorDetails.getProfile().getLname());
        if (authorDetails.getProfile().getTagline() != null && !authorDetails.getProfile().getTagline().isEmpty()) {
            authorBottomTagline.setText(authorDetails.getProfile().getTagline());
        } else {
            authorBottomTagline.setVisibility(View.GONE);
        }

        viewAuthorProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAuthorProfile(authorDetails);
            }
        });

        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAuthorProfile(authorDetails);
            }
        });

        Glide.with(this).load(authorDetails.getProfile().getAvatar()).into(authorThumbnail);
        Glide.with(this).load(authorDetails.getProfile().getAvatar()).into(authorBottomThumbnail);

        if (authorDetails.getLinks() != null && authorDetails.getLinks().size() > 0) {
            // 24 dp converted to pixels, used as both width and height of each link icon.
            int widthAndHeight = Utils.dpToPx(24);

            for (int i = 0; i < authorDetails.getLinks().size(); i++) {
                // each icon needs its own params, otherwise all icons share the last margins
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (widthAndHeight, widthAndHeight);
                // The first icon gets no left margin. Three links get left/right pixel margins of
                // 0/10, 10/10 and 10/10, so adjacent icons sit 20 px apart.
                if (i != 0)
                    params.setMargins(10, 0, 10, 0);
                else
                    params.setMargins(0, 0, 10, 0);

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                // URL and media type ride on the view as tags, so the click handler reads them
                // from the clicked view rather than from the loop index.
                imageView.setTag(R.id.social_links_url, authorDetails.getLinks().get(i).getUrl());
                imageView.setTag(R.id.social_links_media, authorDetails.getLinks().get(i).getMedia());
                Glide.with(this).load(authorDetails.getLinks().get(i).getIcon()).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject prop = new JSONObject();
                            prop.put("Title", authorName.getText().toString());
                            prop.put("ID", "" + authorDetails.get_id());
                            prop.put("Type", view.getTag(R.id.social_links_media).toString());
                            AwareTracker.trackMPEvent(null, "Clicked Master Social Link", prop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                        }
                        showBlog(view.getTag(R.id.social_links_url).toString());
                    }
                });
                authorLinksLayout.addView(imageView);
            }
        }
    }

    /**
     * Passes the paid flag and the author under the same "user_paid" and "model" keys this
     * activity reads from its own intent.
     */
    private void viewAuthorProfile(ModelAuthor authorDetails) {
        Intent authorProfileIntent = new Intent(this, MasterProfileActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("user_paid", isUserPaid);
        bundle.putSerializable("model", authorDetails);
        authorProfileIntent.putExtras(bundle);
        startActivity(authorProfileIntent);
    }

    /**
     * Each counter is shown only when its key is present. A map of {reads=3} shows "3 Blogs" and
     * leaves the videos view as the layout set it.
     */
    @Override
    public void showCourseResourcesCount(Map<String, Object> stringObjectMap) {
        if (stringObjectMap.containsKey("reads")) {
            courseResReads.setVisibility(View.VISIBLE);
            courseResReads.setText(stringObjectMap.get("reads") + " Blogs");
        }

        if (stringObjectMap.containsKey("videos")) {
            courseResVideos.setVisibility(View.VISIBLE);
            courseResVideos.setText(stringObjectMap.get("videos") + " Videos");
        }
    }

    @Override
    public void showDgCourseDetails(ModelDiscoverCoursesList dailyGuide) {
        if (dailyGuide != null) {
            dailyGuide.getInfo();
        }
    }

    /**
     * Shows the same author-loading message whatever error text is passed in.
     */
    @Override
    public void onPresentationError(String er) {
        Utils.boastMe("Error loading author details");
    }

    /**
     * Order matters. If this course is already the active module, the screen returns to the
     * timeline before any lock or payment check. The course key is lowercased before it is
     * compared with the stored current module.
     */
    private void startCourse() {
        if (courseDetails.getKey().toLowerCase()
                .equals(modelCurrentsData.getTimeline().getCurrent_module())) {
            finishAndShowTimeline();
            return;
        }
        // A locked course names "Foundation" in the popup. A free user who passes the lock gets
        // the upgrade dialog instead of a start.
        if (!checkIfFoundationCourseIsComplete("foundation")) {
            showCourseLockedPopUp(courseDetails.getCourseType(), "Foundation");
        } else {
            if (isUserPaid) {
                startCourse(courseDetails.getCourseType(), courseDetails.getKey());
            } else {
                showUpgradeDialog();
            }
        }

    }

    /**
     * Two-button dialog. Later only dismisses it. Upgrade dismisses it and opens the subscriptions
     * screen 300 ms afterwards, while the dismiss animation runs.
     */
    private void showUpgradeDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Unlock the world of Aware")
                .setContentText("Like what you've learned so far? Please upgrade to continue.")
                .setCancelText("Later")
                .setConfirmText("Upgrade")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MasterCourseDetailsActivity.this, SubscriptionsActivity.class);
                                startActivity(intent);
                            }
                        }, 300);
                    }
                })
                .show();

    }

    /**
     * Returns false when the user has no course data. Otherwise it returns true exactly when the
     * key is among the user's courses, because the duration comparison that follows can only set
     * the flag to true again. It still reads the current course details for the duration, so those
     * must be present.
     */
    private boolean checkIfFoundationCourseIsComplete(String foundationKey) {
        if (modelCurrentsData.getUserCourses() != null) {
            boolean foundationExists = modelCurrentsData.getUserCourses().getCourses()
                    .containsKey(foundationKey);
            String duration = String.valueOf(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration());
            if (foundationKey.equals("foundation") &&
                    modelCurrentsData.getUserCourses().getCourses()
                            .containsKey(foundationKey) &&
                    modelCurrentsData.getUserCourses().getCourses().get(foundationKey)
                            .getCurrent_day().equals(duration)) {
                foundationExists = true;
            }
            return foundationExists;
        }

        return false;
    }

    /**
     * Returns true only when the base course is among the user's courses and its mapped progress
     * parses to at least 100. With "101" it passes; with "80", or with the course missing from the
     * user's courses, it returns false.
     */
    private boolean checkIfCourseIsComplete(String baseCourse) {
        boolean courseCompleted = modelCurrentsData.getUserCourses().getCourses().containsKey(baseCourse);
        if (!courseCompleted && moduleMappingHashMap.containsKey(baseCourse)) {
            if (Integer.parseInt(moduleMappingHashMap.get(baseCourse)
                    .getComplete_percentage()) >= 100) {
                courseCompleted = false;
            } else {
                courseCompleted = false;
            }
        } else {
            if (courseCompleted && modelCurrentsData.getUserCourses().getCourses().containsKey(baseCourse)) {
                if (Integer.parseInt(moduleMappingHashMap.get(baseCourse)
                        .getComplete_percentage()) >= 100) {
                    courseCompleted = true;
                } else {
                    courseCompleted = false;
                }
            }
        }
        return courseCompleted;
    }

    /**
     * Mirrors startCourse(): an already active daily guide goes straight back to the timeline.
     * Otherwise the guide's base course must be complete, and then payment is checked.
     */
    private void startDailyGuide(ModelDiscoverCoursesList dailyGuide) {
        if (courseDetails.getDailyGuideKey().toLowerCase()
                .equals(modelCurrentsData.getTimeline().getCurrent_module())) {
            finishAndShowTimeline();
            return;
        }
        if (checkIfCourseIsComplete(dailyGuide.getBaseCourse())) {
            if (isUserPaid) {
                startCourse(dailyGuide.getCourseType(), dailyGuide.getKey());
            } else {
                showUpgradeDialog();
            }
        } else {
            // Underscores in the base course key become spaces for the popup, so "deep_focus"
            // reads as "deep focus".
            showCourseLockedPopUp(dailyGuide.getCourseType(), dailyGuide.getBaseCourse().replace("_", " "));

        }
    }

    /**
     * Single-button lock notice. TYPE_COURSE gets the course wording; every other type gets the
     * training-program wording.
     */
    private void showCourseLockedPopUp(int courseType, String baseCourse) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MasterCourseDetailsActivity.this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText("The course is locked");
        sweetAlertDialog.setConfirmText("Okay");
        if (courseType == CourseType.TYPE_COURSE) {
            sweetAlertDialog.setContentText("The course will be unlocked when you complete the " + baseCourse + " course so that you get used to the basics of mindfulness before diving deeper.");
        } else {
            sweetAlertDialog.setContentText("The course will be unlocked when you complete the training program on " + baseCourse + ".");
        }
        sweetAlertDialog.show();
        sweetAlertDialog.showCancelButton(false);
    }

    /**
     * For a regular course with existing user course data, it marks the module complete when the
     * user's current day for course_key equals this screen's duration. Any exception in that
     * marking is swallowed, and printed only in debug builds. Every path then continues to
     * onCoursesFragmentInteraction with type 0.
     */
    private void startCourse(int courseType, String course_key) {
        if (courseType == CourseType.TYPE_COURSE) {
            if (modelCurrentsData.getUserCourses() != null &&
                    modelCurrentsData.getUserCourses().getCourses().size() != 0) {
                String duration = courseDetails.getInfo().getDuration();
                try {
                    // With duration "10" and the saved current day for course_key at "10", the
                    // module gets marked; day "9" leaves progress untouched.
                    if (moduleMappingHashMap.containsKey(course_key) &&
                            modelCurrentsData.getUserCourses().getCourses().get(course_key)
                                    .getCurrent_day().equals(duration)) {
                        // user has completed everything of this course, mark it as complete
                        DatabaseReference modulesRef = Controller.newInstance(Data.mProfile.getEmail()).mBaseRef.child("modulesMappings").child(Data.mProfile.getEmail());
                        // The write is {module: {complete_percentage: "101"}}. updateChildren
                        // replaces only that module's child under the user's mapping and leaves
                        // the other modules alone. The value 101, not 100, is what
                        // loadModulesByUserMap later folds back to 100.
                        Map tempMap = new HashMap();
                        tempMap.put("complete_percentage", "101");

                        Map<String, Object> completedMap = new HashMap();
                        completedMap.put(modelCurrentsData.getUserCourses().getTimelineForCourse(course_key).getCurrent_module(), tempMap);

                        modulesRef.updateChildren(completedMap);

                    }
                } catch (Exception e) {
                    if (AppConfig.IS_DEBUG)
                        e.printStackTrace();
                }
            }
        }
        onCoursesFragmentInteraction(0, "Clicked " + course_key, course_key);
    }

    /**
     * Only type 0 is handled; any other type does nothing. The active course goes back to the
     * timeline, and any other course is checked against the user's saved courses before switching.
     */
    public void onCoursesFragmentInteraction(int type, String description, String courseKey) {
        if (type == 0) {
            if (courseKey.equals(modelCurrentsData.getTimeline().getCurrent_module())) {
                finishAndShowTimeline();
            } else {
                checkIfCourseExists(courseKey);
            }
            LogMe.i("", "" + description.toString());
            AwareTracker.sendGA(this, "My Courses", "Clicked Course", "" + courseKey);
        }
    }

    /**
     * Reads the user's saved entry for courseKey once. If it exists, the saved timeline is
     * restored and the dialog wording depends on progress. If it does not exist, a fresh timeline
     * at day 1 is built and its progress reset to 0. Either confirm path saves the old course's
     * day before addCourseToCurrents runs. A cancelled read changes nothing on screen.
     */
    private void checkIfCourseExists(final String courseKey) {

        Controller.getInstance().mUserCurrentsCoursesRef
                .child(courseKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {

                            // The saved timeline for the chosen course, so a return resumes at its
                            // stored day.
                            final Timeline newTimeline = dataSnapshot.getValue(Timeline.class);
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MasterCourseDetailsActivity.this);
                            sweetAlertDialog.setTitleText("Aware");
                            // 100 or more (101 marks a retaken completed course) gets the
                            // continue wording. Anything lower gets the mid-course warning.
                            if (Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage()) >= 100) {
                                sweetAlertDialog.setContentText("Do you want to continue with this course?");
                            } else {
                                sweetAlertDialog.setContentText("You're in the middle of a course. Are you sure about moving to another course?\n\n*Your progress on the active course will be saved.");
                            }

                            sweetAlertDialog.setConfirmText("Yes");
                            sweetAlertDialog.setCancelText("No");
                            sweetAlertDialog.showCancelButton(true);

                            try {
                                JSONObject prop = new JSONObject();
                                prop.put("Action", newTimeline.getCurrent_module());
                                AwareTracker.trackMPEvent(MasterCourseDetailsActivity.this, "Interaction My Courses Screen", prop);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }

                            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    try {
                                        JSONObject prop = new JSONObject();
                                        prop.put("Action", newTimeline.getCurrent_module());
                                        prop.put("Value", "No");
                                        AwareTracker.trackMPEvent(MasterCourseDetailsActivity.this, "Interaction My Courses Screen", prop);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                                    }


                                }
                            });

                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // change course
                                    AwareTracker.sendGA(MasterCourseDetailsActivity.this, "My Courses", "Changed course", "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());
                                    LogMe.i("", "Switching courses => From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());
                                    // Deletes the downloaded files of the course being left. For a
                                    // daily guide the base course key is passed, otherwise the
                                    // course's own key.
                                    Utils.removeFilesFor(modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE ?
                                            modelCurrentsData.getCurrentCourseDetails().getBaseCourse() :
                                            modelCurrentsData.getCurrentCourseDetails().getKey());

                                    // Captured before the write. The completion listener fires
                                    // only once the server acknowledges it, so online the switch
                                    // waits for that callback, while offline it proceeds right
                                    // away below. This keeps addCourseToCurrents from running
                                    // twice.
                                    final boolean startedOffline = !Utils.isOnline();
                                    Controller.newInstance(mEncodedEmail)
                                            .mUserCurrentsCoursesRef
                                            .child(modelCurrentsData.getTimeline().getCurrent_module())
                                            .child("current_day")
                                            .setValue(modelCurrentsData.getTimeline().getCurrent_day(), new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    if (!startedOffline) {
                                                        addCourseToCurrents(newTimeline);
                                                    }
                                                }
                                            });

                                    if (startedOffline) {
                                        addCourseToCurrents(newTimeline);
                                    }


                                    sweetAlertDialog.dismiss();
                                    try {
                                        JSONObject prop = new JSONObject();
                                        prop.put("Action", newTimeline.getCurrent_module());
                                        prop.put("Value", "Yes");
                                        AwareTracker.trackMPEvent(MasterCourseDetailsActivity.this, "Interaction My Courses Screen", prop);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                                    }
                                }
                            });
                            sweetAlertDialog.show();
                        } else {
                            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MasterCourseDetailsActivity.this);
                            sweetAlertDialog.setTitleText("Aware");
                            sweetAlertDialog.setContentText("You're in the middle of a course. Are you sure about moving to another course?\n\n*Your progress on the active course will be saved.");
                            sweetAlertDialog.setConfirmText("Yes");
                            sweetAlertDialog.setCancelText("No");
                            sweetAlertDialog.showCancelButton(true);
                            sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // A new course starts at day "1" and keeps the voice of the
                                    // current timeline.
                                    final Timeline newTimeline = new Timeline(courseKey, "1", modelCurrentsData.getTimeline().getCurrent_voice());

                                    DatabaseReference modulesRef = Controller.newInstance(mEncodedEmail).mBaseRef.child("modulesMappings").child(mEncodedEmail);

                                    Map tempMap = new HashMap();
                                    // Resets the new module's progress to "0" through a merge that
                                    // touches only that module.
                                    tempMap.put("complete_percentage", "0");

                                    Map<String, Object> completedMap = new HashMap();
                                    completedMap.put(newTimeline.getCurrent_module(), tempMap);


                                    modulesRef.updateChildren(completedMap);

                                    AwareTracker.sendGA(MasterCourseDetailsActivity.this, "My Courses", "Changed course", "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());
                                    LogMe.i("", "Switching courses => From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());
                                    Utils.removeFilesFor(modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE ?
                                            modelCurrentsData.getCurrentCourseDetails().getBaseCourse() :
                                            modelCurrentsData.getCurrentCourseDetails().getKey());

                                    // Unlike the existing-course branch, this one always waits for
                                    // the save of the old course's day before adding the new
                                    // course.
                                    Controller.newInstance(mEncodedEmail)
                                            .mUserCurrentsCoursesRef
                                            .child(modelCurrentsData.getTimeline().getCurrent_module())
                                            .child("current_day")
                                            .setValue(modelCurrentsData.getTimeline().getCurrent_day(), new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    addCourseToCurrents(newTimeline);
                                                }
                                            });
                                }
                            });
                            sweetAlertDialog.show();

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    /**
     * Shows the loading dialog, then reads currents/<email>/courses/<module> once. A missing entry
     * is written from the timeline before switching; an existing entry is left as it is and the
     * switch goes ahead. A cancelled read dismisses the dialog.
     */
    public void addCourseToCurrents(final Timeline courseTimeline) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        final DatabaseReference mCurrentsTimelineRef = FirebaseDatabase.getInstance().getReference()
                .child("currents/" + mEncodedEmail
                        + "/courses/" + courseTimeline.getCurrent_module());
        mCurrentsTimelineRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    ObjectMapper oMapper = new ObjectMapper();
                    // Jackson turns the timeline's bean properties into a map, so updateChildren
                    // writes each property as its own child.
                    HashMap<String, Object> timelineMap = (HashMap<String, Object>) oMapper.convertValue(courseTimeline, Map.class);

                    mCurrentsTimelineRef.updateChildren(timelineMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            switchCourse(courseTimeline);
                        }
                    });
                } else {
                    switchCourse(courseTimeline);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (databaseError != null) {
                    databaseError.toException().printStackTrace();
                    LogMe.i("", "Error " + databaseError.getMessage());
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The three timeline fields are written as separate setValue calls, then the local model is
     * updated and the presenter is asked to reload the current timeline. When the controller has
     * no current timeline reference, nothing is written, reloaded or tracked.
     */
    private void switchCourse(Timeline courseTimeline) {
        if (Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef != null) {
            Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef
                    .child("current_day").setValue(courseTimeline.getCurrent_day());
            Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef
                    .child("current_module").setValue(courseTimeline.getCurrent_module());
            Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef
                    .child("current_voice").setValue(courseTimeline.getCurrent_voice());
            modelCurrentsData.setTimeline(courseTimeline);
            coursesPresenter.getCurrentTimeline(mEncodedEmail);

            try {
                JSONObject prop = new JSONObject();
                prop.put("Current Course", courseDetails.getInfo().getTitle());
                // A module key containing "daily_guide", in any case, is tracked as a daily guide
                // start and any other key as a course start.
                if (modelCurrentsData.getTimeline().getCurrent_module().toLowerCase().contains("daily_guide")) {
                    AwareTracker.trackMPEvent(this, "Started DG Course", prop);
                } else {
                    AwareTracker.trackMPEvent(this, "Started Course", prop);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }
        }
    }

    /**
     * Returns RESULT_OK with show_timeline set to true, then closes this screen.
     */
    private void finishAndShowTimeline() {
        Intent intent = new Intent();
        intent.putExtra("show_timeline", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Paired with onStop so the receiver is registered only while the screen is started; each
     * unregister matches one register.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(downloadManagerBatchCompletionReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(downloadManagerBatchCompletionReceiver);
    }

    /**
     * Every resume posts runnableCode once. After the first polling cycle has ended, that is a
     * single query. The like state is then rebuilt from the shared ids list so that changes made
     * on other screens show here, and the model's flag is set to match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (queryHandler != null && runnableCode != null) {
            queryHandler.post(runnableCode);
        }
        isPaused = false;

        if (DiscoverFragment.getFavsIdsList().contains("" + courseDetails.getId())) {
            actionsStub.favTitle.setText("Liked");
            actionsStub.favIcon.setImageResource(R.drawable.vd_heart_selected);
            actionsStub.favIcon.clearColorFilter();
            courseDetails.setFaved(true);
        } else {
            actionsStub.favTitle.setText("Like");
            actionsStub.favIcon.setImageResource(R.drawable.vd_heart);
            actionsStub.favIcon.setColorFilter(Color.parseColor("#4A4A4A"), PorterDuff.Mode.SRC_IN);
            courseDetails.setFaved(false);
        }
    }

    /**
     * Run when a zip batch finishes. A paid user with a stored task id, where -1 means none,
     * starts polling; a paid user with no task sees the download icon. An unpaid user's download
     * row only opens the upgrade dialog.
     */
    private void setDownloadActions() {
        if (isUserPaid) {
            // user has downloads access
            long taskId = DownloadsSharedPrefs.getDefaultSharedPprefs(MasterCourseDetailsActivity.this)
                    .getLong("" + courseDetails.getKey(), -1);
            if (taskId != -1) {
                // task exists. query and setup status
                queryHandler.post(runnableCode);

            } else {
                actionsStub.downloadIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.vd_ic_download));
                showDownloadIcon();
            }
        } else {
            actionsStub.downloadCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUserPaid) {
                        showUpgradeDialog();
                    }
                }
            });
        }
    }

    /**
     * Opens the downloads fragment in its host activity. The previous-screen extra is added only
     * when it is non-empty.
     */
    private void showDownloads(String previousScreen) {
        Intent intent = new Intent(this, BaseFragmentActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(previousScreen)) {
            bundle.putString("Previous Screen", previousScreen);
        }
        bundle.putString("mEncodedEmail", mEncodedEmail);
        bundle.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_DOWNLOADS);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Resets the row to the idle "Download" state and installs its click handler. A tap checks
     * payment, then network, then any known task id, before it starts a download.
     */
    private void showDownloadIcon() {
        actionsStub.downloadIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.vd_ic_download));
        actionsStub.downloadLabel.setText("Download");
        actionsStub.downloadIcon.setVisibility(View.VISIBLE);
        actionsStub.contentLoadingProgressBar.setVisibility(View.GONE);
        actionsStub.downloadCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isUserPaid) {
                    showUpgradeDialog();
                    return;
                } else {
                    if (!Utils.isOnline()) {
                        Utils.boastMe("Network error");
                        return;
                    }

                    // if a download task is known, only start a new one when that task no longer exists
                    long taskId = DownloadsSharedPrefs.getDefaultSharedPprefs(MasterCourseDetailsActivity.this)
                            .getLong("" + courseDetails.getKey(), -1);
                    // An empty query result means the stored task no longer exists, so a new
                    // download may start. Any match means that download is still known to the
                    // manager.
                    if (taskId != -1) {
                        QueryFilterDownloadIdsAsyncTask.newInstance(downloadManager, new QueryFilterDownloadIdsAsyncTask.Callback() {
                            @Override
                            public void onQueryResult(List<ModelDownload> result) {
                                if (result.size() == 0) {
                                    startDownload();
                                } else {
                                    Utils.boastMe("Download in progress...");
                                }
                            }
                        }).execute(new Query().setFilterById(taskId));
                    } else {
                        startDownload();
                    }
                }
            }
        });
    }

    /**
     * Needs enough internal space before anything changes. After that, the "Downloading" label
     * works as a guard, so repeated taps while a start is pending do nothing.
     */
    private void startDownload() {
        if (!Utils.isInternalStorageSpaceAvailableForCourse()) {
            Utils.boastMe("Insufficient space");
            return;
        }
        if (!actionsStub.downloadLabel.getText().equals("Downloading")) {
            // Polling is stopped first. A query against the old or missing task id could return
            // nothing and reset the row to the idle icon over the state set here.
            queryHandler.removeCallbacks(runnableCode);
            actionsStub.downloadLabel.setText("Downloading");
            actionsStub.downloadIcon.setVisibility(View.GONE);
            actionsStub.contentLoadingProgressBar.setVisibility(View.VISIBLE);
            try {
                // The course model is serialized to JSON, encoded as UTF-8 bytes, then Base64, and
                // sent in the download's extra data with its key and type "1".
                byte[] model = new GsonBuilder().create().toJson(courseDetails, ModelDiscoverCoursesList.class).getBytes("UTF-8");
                String modelValues = Base64.encodeBytes(model);
                JSONObject json = new JSONObject();
                json.put("model_values", modelValues);
                json.put("key", courseDetails.getKey());
                json.put("type", "1");

                AwareDownloadManager awareDownloadManager = new AwareDownloadManager.AwareDownloadBuilder()
                        .setTitle(courseDetails.getInfo().getTitle())
                        .setDescription("" + courseDetails.getInfo().getDescription())
                        .setDir(courseDetails.getKey())
                        .setExtraData(json)
                        .setFileName(courseDetails.getKey())
                        .setType("1")
                        .showNotification(true)
                        .setdownloadManager(downloadManager)
                        .build();

                // Timeline data for the course and for its daily guide is prefetched as soon as a
                // download starts.
                coursesPresenter.prefetchTimelineDataFor(courseDetails.getKey(),
                        mEncodedEmail);
                coursesPresenter.prefetchTimelineDataFor(courseDetails.getDailyGuideKey(),
                        mEncodedEmail);

                try {
                    JSONObject prop = new JSONObject();
                    prop.put("Type", "Course");
                    prop.put("Name", courseDetails.getInfo().getTitle());
                    AwareTracker.trackMPEvent(MasterCourseDetailsActivity.this, "Download", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                awareDownloadManager.setDownloadManagerListener(new AwareDownloadManager.IAwareDownloadManagerListener() {
                    @Override
                    public void onDownloadStarted(long taskId) {
                        queryHandler.post(runnableCode);
                        actionsStub.downloadLabel.setText("Downloading");
                        actionsStub.downloadIcon.setVisibility(View.GONE);
                        actionsStub.contentLoadingProgressBar.setVisibility(View.VISIBLE);
                        DownloadsSharedPrefs.getDefaultSharedPprefs(MasterCourseDetailsActivity.this)
                                .edit().putLong("" + courseDetails.getKey(), taskId).apply();
                    }

                    @Override
                    public void onDownloadURLReceived() {
                        // The URL is ready but the transfer has not reported started yet.
                        actionsStub.downloadLabel.setText("Pending");
                    }

                    @Override
                    public void onDownloadError(String errorMessage) {
                        // The label is no longer "Downloading", so the guard at the top of
                        // startDownload lets a later tap try again.
                        actionsStub.downloadLabel.setText("Retry");
                        Utils.boastMe(errorMessage);
                    }
                });
                // Request body naming the course and the user's encoded email, sent with the
                // course download type.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("course_name", courseDetails.getKey());
                jsonObject.put("email", "" + mEncodedEmail);
                awareDownloadManager.startDownload(this, Constants.DOWNLOAD_COURSE, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.boastMe("An error occurred while starting the download");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Utils.boastMe("An error occurred while starting the download");
            }
        }
    }

    /**
     * Looks up the stored task id, or -1, and filters the manager by it. An empty result gives the
     * idle icon. A task in progress shows the spinner, and tapping it opens the downloads screen.
     * A finished task shows the tick and allows offline starts. Any other state leaves the row
     * unchanged.
     */
    private void queryDownloads() {
        if (courseDetails != null) {
            long downloadId = DownloadsSharedPrefs.getDefaultSharedPprefs(MasterCourseDetailsActivity.this)
                    .getLong("" + courseDetails.getKey(), -1);
            QueryFilterDownloadIdsAsyncTask.newInstance(downloadManager, new QueryFilterDownloadIdsAsyncTask.Callback() {
                @Override
                public void onQueryResult(List<ModelDownload> result) {
                    if (result.size() == 0) {
                        showDownloadIcon();
                    } else {
                        // The filter is by a single id, so only the first result is examined.
                        ModelDownload modelDownload = result.get(0);
                        if (modelDownload.isDownloadInPorgress()) {
                            actionsStub.downloadIcon.setBackground(ContextCompat.getDrawable(MasterCourseDetailsActivity.this, R.drawable.vd_ic_download));
                            actionsStub.downloadLabel.setText("Downloading");
                            actionsStub.contentLoadingProgressBar.setVisibility(View.VISIBLE);
                            actionsStub.downloadIcon.setVisibility(View.GONE);
                            actionsStub.downloadCourse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isUserPaid) {
                                        showUpgradeDialog();
                                    } else {
                                        showDownloads("Courses Details");
                                    }
                                }
                            });
                        } else if (modelDownload.isDownloadComplete()) {
                            // Completion is reported on every poll, but preFetchCalled limits the
                            // prefetch to the first time.
                            actionsStub.downloadIcon.setBackground(ContextCompat.getDrawable(MasterCourseDetailsActivity.this, R.drawable.vd_ic_tick));
                            actionsStub.downloadLabel.setText("Downloaded");
                            courseDownloaded = true;
                            actionsStub.downloadIcon.setVisibility(View.VISIBLE);
                            actionsStub.contentLoadingProgressBar.setVisibility(View.GONE);
                            if (!preFetchCalled) {
                                preFetchCalled = true;
                                coursesPresenter.prefetchTimelineDataFor(courseDetails.getKey(),
                                        mEncodedEmail);
                                coursesPresenter.prefetchTimelineDataFor(courseDetails.getDailyGuideKey(),
                                        mEncodedEmail);
                            }
                        }
                    }
                }
            }).execute(new Query().setFilterById(downloadId));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Read by onDataLoaded to ignore results that arrive while the screen is not in front.
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued polls so runnableCode cannot touch views after destruction; the presenters
        // are detached after that.
        queryHandler.removeCallbacks(runnableCode);
        authorDetailsPresenter.detachView();
        coursesPresenter.detachView();
    }

    @Override
    public void onDataLoaded(ModelCurrentsData modelCurrentsData) {
        // A result that arrives while paused is ignored, so the loading dialog stays and the
        // screen does not close.
        if (isPaused)
            return;

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        finishAndShowTimeline();
    }

    /**
     * On a daily guide screen the button shows "Resume" if this guide is active and "Continue"
     * otherwise. Its tap follows the same offline rule as the course button.
     */
    @Override
    public void showDailyGuideDetails(final ModelDiscoverCoursesList dailyGuide) {
        if (dailyGuide != null) {
            if (courseDetails.getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
                if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseDetails.getKey())) {
                    startDailyGuide.setText("Resume");
                } else {
                    startDailyGuide.setText("Continue");
                }
            }

            courseDgDescp.setText("" + dailyGuide.getInfo().getDescription());

            startDailyGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (courseDownloaded) {
                        startDailyGuide(dailyGuide);
                    } else {
                        if (!Utils.isOnline()) {
                            Utils.boastMe("Course is not available for offline play");
                            return;
                        }
                        startDailyGuide(dailyGuide);
                    }
                }
            });
        }
    }

    /**
     * Replaces the mapping used by the completion checks. Progress of 100 or more unlocks the
     * daily guide button and styles it like the start button; any other value, including a missing
     * entry or "null", shows it as locked.
     */
    @Override
    public void loadModulesByUserMap(HashMap<String, ModuleMapping> mapping) {
        this.moduleMappingHashMap = mapping;
        // set dg state
        if (mapping.containsKey(courseDetails.getKey())) {
            String per = "" + mapping.get(courseDetails.getKey()).getComplete_percentage();
            // 101 is stored when a completed course is finished again, so it is treated as 100
            // here.
            if (per.equals("101")) {
                per = "100";
            }
            if (per.equals("100")) {
                // check if the dg is active, if yes change the action text to resume
                if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseDetails.getDailyGuideKey())) {
                    startDailyGuide.setText("Resume");
                } else {
                    startDailyGuide.setText("Continue");
                }

                startDailyGuide.setBackground(ContextCompat.getDrawable(startDailyGuide.getContext(),
                        R.drawable.button_blue_with_drop_shadow));
                startDailyGuide.setTextColor(Color.WHITE);
                int px = Utils.dpToPx(10);
                startDailyGuide.setPadding(0, 0, 0, px);
                // The start button's own LayoutParams object is reused, so both buttons share one
                // params instance.
                startDailyGuide.setLayoutParams(startCourse.getLayoutParams());

            } else {
                // daily guide is locked
                startDailyGuide.setText("Daily Guide Locked");
            }
        } else {
            // daily guide is locked
            startDailyGuide.setText("Daily Guide Locked");
        }
    }

    @Override
    public void showCourseDetails(ModelDiscoverCoursesList dailyGuide) {

    }

    @Override
    public void showTechniques(ModelCourseTechniques courseTechniques) {
    }

    @Override
    public void showEnergizers(ArrayList<Day> energizers) {

    }

    /**
     * Holds the views inside the inflated action stub. The constructor's bind fills every field,
     * or fails if any id is missing from that view.
     */
    public class StubView {

        @BindView(R.id.course_actions_layout)
        LinearLayout courseActions;
        @BindView(R.id.course_download)
        LinearLayout downloadCourse;
        @BindView(R.id.course_download_label)
        ZTextView downloadLabel;
        @BindView(R.id.course_download_icon)
        ImageView downloadIcon;
        @BindView(R.id.course_download_progress)
        ContentLoadingProgressBar contentLoadingProgressBar;
        @BindView(R.id.course_fav)
        LinearLayout courseFav;
        @BindView(R.id.course_fav_title)
        ZTextView favTitle;
        @BindView(R.id.course_fav_icon)
        ImageView favIcon;
        @BindView(R.id.course_share)
        LinearLayout courseShare;

        StubView(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
