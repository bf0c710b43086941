/*
 * Shows one meditation course's details screen and lets the user like it, share it, download it
 * for offline play, start or switch to it or its daily guide, and expand a know-more panel.
 * onCreate reads the course model from the intent extras, injects and attaches the presenter, and
 * asks it for the daily guide and the user's module mappings. The CourseDetailsView callbacks then
 * fill the screen; loadModulesByUserMap stores the mappings that showCourseDetails,
 * checkIfCourseIsComplete and startCourse read later. Starting a different course reads the user's
 * saved timeline from Firebase, confirms the switch in a dialog, and writes the old and new
 * progress back. The screen then finishes with a show_timeline result once onDataLoaded arrives.
 * Download state is kept per course key in DownloadsSharedPrefs and refreshed by a short polling
 * loop on queryHandler and by a batch-complete broadcast receiver that is registered between
 * onStart and onStop.
 */
package com.daltetia.aware.ui.meditation.courses.details;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.data.Data;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.model.User;
import com.daltetia.aware.receiver.DownloadManagerBatchCompletionReceiver;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View half of the course details presenter. Its shared mutable state includes courseItem, which
 * showCourseDetails replaces; moduleMappingHashMap, which stays null until loadModulesByUserMap
 * runs; and the download flags that the start buttons read.
 */
public class CourseDetailsActivity extends BaseActivity implements CourseDetailsView {

    @BindView(R.id.app_bar_title)
    ZTextView appBarTitle;

    @BindView(R.id.course_start)
    ZTextView startCourse;

    @BindView(R.id.course_download_label)
    ZTextView downloadLabel;

    @BindView(R.id.course_fav_title)
    ZTextView favTitle;

    @BindView(R.id.course_top_label)
    ZTextView courseTopLabel;

    @BindView(R.id.course_duration)
    ZTextView courseDuration;

    @BindView(R.id.left_icon)
    ImageButton appBarLeftIcon;

    @BindView(R.id.right_icon)
    ImageButton appbarRightIcon;

    @BindView(R.id.course_download)
    LinearLayout downloadCourse;

    @BindView(R.id.course_download_icon)
    ImageView downloadIcon;

    @BindView(R.id.course_fav)
    LinearLayout courseFav;

    @BindView(R.id.course_fav_icon)
    ImageView favIcon;

    @BindView(R.id.course_details_container)
    LinearLayout courseDetailsContainer;

    @BindView(R.id.course_techniques_list)
    RecyclerView courseTechniquesRvList;

    @BindView(R.id.course_energizers_list)
    RecyclerView courseEnergizersRvList;

    @BindView(R.id.course_know_more_container)
    LinearLayout knowMoreContainer;

    @BindView(R.id.course_know_more)
    RelativeLayout knowMore;

    @BindView(R.id.course_know_more_arrow)
    ImageView knowMoreArrow;

    @BindView(R.id.course_know_more_layout)
    LinearLayout knowMoreLayout;

    @BindView(R.id.course_descp)
    ZTextView courseDescp;

    @BindView(R.id.course_name)
    ZTextView courseName;

    @BindView(R.id.course_date_changes_layout)
    LinearLayout courseActions;

    @BindView(R.id.progress_bar)
    ContentLoadingProgressBar contentLoadingProgressBar;

    @BindView(R.id.course_completed_container)
    LinearLayout courseCompletedContainer;

    @BindView(R.id.course_complete_percent)
    ZTextView courseCompletePercent;

    @BindView(R.id.course_daily_guide_locked_status)
    ZTextView courseDailyGuideLockedStatus;

    @BindView(R.id.course_daily_guide_bottom_layout)
    RelativeLayout courseDailyGuideBottomLayout;

    @BindView(R.id.course_daily_guide_descp)
    ZTextView courseDailyGuideDescp;

    @BindView(R.id.course_daily_guide_start)
    ZTextView courseStartDailyGuide;

    @BindView(R.id.course_share)
    LinearLayout courseShare;

    /**
     * Injected in onCreate only after the intent and stored email checks pass, so it is still null
     * if onCreate throws or finishes early; onDestroy checks for that before detaching.
     */
    @Inject
    public CourseDetailsPresenter coursesPresenter;

    /**
     * Course being shown. It comes from the "model" extra and is replaced by the copy passed to
     * showCourseDetails, which first takes over this one's like flag.
     */
    private ModelDiscoverCoursesList courseItem;
    private EnergizersListAdapter energizersListAdapter;
    private TechniquesListAdapter techniquesListAdapter;
    /**
     * Both lists back the inner adapters, which read these fields directly, so showTechniques and
     * showEnergizers refill them in place instead of assigning new lists.
     */
    private List<ModelCourseTechniqueItem> techniqueItemList = new ArrayList<>();
    private List<Day> energizersList = new ArrayList<>();

    /**
     * Injected model of the user's current timeline, course progress and active course details;
     * the start and switch logic compares courseItem keys against its current module.
     */
    @Inject
    public ModelCurrentsData modelCurrentsData;
    /**
     * Fetched from the application's model module after injection; its paid flag gates starting
     * courses, daily guides and downloads.
     */
    public User modelUserData;

    @Nullable
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    /**
     * Module key to progress entry, set only by loadModulesByUserMap. complete_percentage is a
     * string parsed with Integer.parseInt, and 100 or more counts as complete.
     */
    private HashMap<String, ModuleMapping> moduleMappingHashMap;

    /**
     * Shown while a course switch is written in addCourseToCurrents; closed by onDataLoaded or
     * when the currents read is cancelled.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * User key read from the default shared preferences; an empty value ends onCreate early. It
     * builds the currents and modulesMappings database paths and is sent with download requests.
     */
    private String mEncodedEmail = "";

    /**
     * Taken from the "isFromRecommended" extra; when true, starting or resuming a course also
     * records an interaction through the presenter.
     */
    private boolean isFromRecommended = false;

    // Used for download manager
    IntentFilter filter = new IntentFilter("com.novoda.downloadmanager.action.BATCH_COMPLETE");
    /**
     * Runs the shared batch-completion handling first, then refreshes the download button when the
     * finished batch is a zip file. The batch id comes from the broadcast extra and defaults to
     * -1. onStart registers it and onStop unregisters it, so it only reacts while the screen is
     * started.
     */
    private BroadcastReceiver downloadManagerBatchCompletionReceiver = new DownloadManagerBatchCompletionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (coursesPresenter != null) {
                long downloadId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", -1);
                String mimeType = CourseDetailsActivity.this.downloadManager.getMimeTypeForDownloadedFile(downloadId);
                if (mimeType.equals("application/zip")) {
                    setDownloadActions();
                }
            }
        }
    };

    /**
     * Tracks whether the know-more panel is open. expand and collapse set it as they begin, so the
     * toggle in onCreate picks the opposite action on the next tap.
     */
    public boolean expanded = false;
    private Handler queryHandler = new Handler();
    /**
     * Set only when queryDownloads finds the stored download complete; it lets both start buttons
     * work while offline.
     */
    private boolean courseDownloaded = false;
    /**
     * Keeps the completed-download branch of queryDownloads from prefetching timeline data more
     * than once per activity instance.
     */
    private boolean preFetchCalled = false;

    /**
     * Counts passes of runnableCode. It is never reset, so the repeating loop only runs during the
     * first passes of this activity instance.
     */
    private int checkDownloadsCount = 0;
    /**
     * Polls download state every two seconds. Trace from a fresh activity: counts 0, 1 and 2 each
     * increment, query and reschedule; at count 3 the check passes, pending posts are removed and
     * one final query runs. That gives four queries over about six seconds. Every later post, such
     * as from onResume, setDownloadActions or onDownloadStarted, runs a single query without
     * rescheduling.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            LogMe.i("", "checkDownloadsCount ==> " + checkDownloadsCount);
            if (checkDownloadsCount > 2)
            {
                LogMe.i("", "Querying stopped. No active downloads");
                queryHandler.removeCallbacks(runnableCode);
                queryDownloads();
            } else
            {
                checkDownloadsCount ++;
                queryDownloads();
                queryHandler.postDelayed(runnableCode, 2 * 1000);
            }
        }
    };

    /**
     * Builds the screen from the intent. A missing bundle, or a model that is null or has no key,
     * throws NullPointerException. A missing stored email logs to Crashlytics and finishes before
     * injection. Injection must come before attachView and the presenter loads, because those use
     * the injected presenter and models.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");


        // Not cancelable, so back can't dismiss it; only onDataLoaded or a cancelled currents read
        // closes it.
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setTitle(getString(R.string.progress_dialog_loading));
        mLoadingDialog.setMessage("Please wait...");
        mLoadingDialog.setCancelable(false);

        // The arrow drawable is rotated 180 degrees and tinted white to serve as the back button.
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        appBarLeftIcon.setRotation(180);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appbarRightIcon.setVisibility(View.GONE);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Read with Bundle.get and a cast, so the "model" extra must be a
            // ModelDiscoverCoursesList.
            courseItem = (ModelDiscoverCoursesList) args.get("model");
            if (courseItem != null && courseItem.getKey() != null) {
                isFromRecommended = args.getBoolean("isFromRecommended");

                // Read from the application's default preferences, not this activity's own.
                mEncodedEmail = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton)
                            .getString("ENCODED_EMAIL", null);
                if (TextUtils.isEmpty(mEncodedEmail)) {
                    Crashlytics.logException(new Throwable("Unable to get user email id from Shared Prefs in Course Details Activity"));
                    finish();
                    return;
                }

                ((AwareApplication) getApplication()).getAppComponent().inject(this);
                ((AwareApplication) getApplication()).getModleComponenet().inject(this);
                modelUserData = AwareApplication.singleton.getModelModule().providersUserDataModel();

                coursesPresenter.attachView(this);

                // Sends the toggled like state to the presenter. It then updates the icon and
                // DiscoverFragment's static like collections from the state before the toggle, and
                // flips courseItem's flag last. The id is stored as a string key, so id 42 becomes
                // "42" in both the map and the id list.
                courseFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        coursesPresenter.addToFavs(courseItem.getInfo().getTitle(),
                                !courseItem.getFaved(), courseItem.get_node_key(), courseItem.getId());



                        // Branches on the old value: false means the course is being liked now.
                        if (courseItem.getFaved() == false) {
                            favTitle.setText("Liked");
                            favIcon.setImageResource(R.drawable.vd_heart_selected);
                            favIcon.clearColorFilter();
                            DiscoverFragment.getFavsList().put(courseItem.getId() + "", courseItem);
                            DiscoverFragment.getFavsIdsList().add(courseItem.getId() + "");
                        } else {
                            favTitle.setText("Like");
                            favIcon.setImageResource(R.drawable.vd_heart);
                            favIcon.setColorFilter(Color.parseColor("#4A4A4A"), PorterDuff.Mode.SRC_IN);
                            DiscoverFragment.getFavsList().remove(courseItem.getId() + "");
                            DiscoverFragment.getFavsIdsList().remove(courseItem.getId() + "");
                        }
                        courseItem.setFaved(!courseItem.getFaved());
                    }
                });

                // The details render from loadModulesByUserMap, which stores the mappings and then
                // calls showCourseDetails, the method that reads them.
                coursesPresenter.loadDailyGuide(courseItem.getKey());
                coursesPresenter.getModulesListByUser(mEncodedEmail);

                // Unreleased courses hide the date-change actions; showCourseDetails also disables
                // their start button.
                if (courseItem.isReleased()) {
                    courseActions.setVisibility(View.VISIBLE);
                } else {
                    courseActions.setVisibility(View.GONE);
                }

                appBarTitle.setText("" + courseItem.getInfo().getTitle());
                courseName.setText("" + courseItem.getInfo().getTitle());
                AwareTracker.trackGAScreenView(this, "Courses " + " " + courseItem.getInfo().getTitle());

                // The analytics event sends the course id as a string with Type "1"; a
                // JSONException is only logged.
                try {
                    JSONObject json = new JSONObject();
                    json.put("ID", "" + courseItem.getId());
                    json.put("Type", "1");
                    AwareTracker.trackMPEvent(this, "Viewed Content Page", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                // A downloaded course starts regardless of network. Otherwise an offline tap is
                // refused with a toast and an online tap starts. courseDownloaded is set only by
                // queryDownloads, so an offline tap before the first query finishes is also
                // refused.
                startCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseDownloaded)
                        {
                            startCourse();
                        } else if (!Utils.isOnline())
                        {
                            Utils.boastMe("Course is not available for offline play");
                        } else
                        {
                            startCourse();
                        }
                    }
                });

                // Know more expandable code
                knowMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expanded) {
                            knowMoreArrow.setRotation(90);
                            collapse(knowMoreLayout);
                        } else {
                            knowMoreArrow.setRotation(-90);
                            expand(knowMoreLayout);
                        }
                    }
                });

                techniquesListAdapter = new TechniquesListAdapter(this);
                // Nested scrolling is turned off so these lists move with the outer
                // NestedScrollView rather than scrolling on their own.
                courseTechniquesRvList.setNestedScrollingEnabled(false);
                courseTechniquesRvList.setLayoutManager(new LinearLayoutManager(this));
                courseTechniquesRvList.setAdapter(techniquesListAdapter);

                energizersListAdapter = new EnergizersListAdapter(this);
                courseEnergizersRvList.setNestedScrollingEnabled(false);
                courseEnergizersRvList.setLayoutManager(new LinearLayoutManager(this));
                courseEnergizersRvList.setAdapter(energizersListAdapter);

                courseShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AwareTracker.sendGA(CourseDetailsActivity.this, "Share", "Clicked Share Button");

                        // Plain-text share through the system chooser. The text is an app invite,
                        // not details of this course.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invite to Download Aware");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "I have been using Aware to meditate, and it's been really helpful. Try it today for free and learn the life-changing skill of meditation! - https://invite.example/app");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Invite to Download Aware"));
                    }
                });
            } else {
                throw new NullPointerException("Model item is null");
            }

        } else {
            throw new NullPointerException("bundle is null");
        }
    }

    /**
     * Decides what the main button does. If this course's key, lowercased, is already the current
     * module, the screen just returns to the timeline. Otherwise the foundation check must pass,
     * or a locked popup names Foundation. After that, paid users go on to startCourse(type, key)
     * and others get the upgrade dialog. Example: key "Foundation" with current module
     * "foundation" matches and returns to the timeline.
     */
    private void startCourse() {

        if (courseItem.getKey().toLowerCase().equals(modelCurrentsData.getTimeline().getCurrent_module())) {
            finishAndShowTimeline();
        } else {

            if (!checkIfFoundationCourseIsComplete("foundation")) {

                showCourseLockedPopUp(courseItem.getCourseType(), "Foundation");

            } else {
                if (modelUserData.isPaidUser()) {
                    startCourse(courseItem.getCourseType(), courseItem.getKey());
                } else
                {
                    showUpgradeDialog();
                }
            }
        }
    }

    /**
     * Two-button prompt. Later only dismisses it. Upgrade dismisses it with animation and opens
     * SubscriptionsActivity 300 ms later on a Handler for the current thread, so the dismiss
     * animation plays first.
     */
    private void showUpgradeDialog()
    {
        final SweetAlertDialog pDialog = new SweetAlertDialog(CourseDetailsActivity.this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText("Unlock the world of Aware");
        pDialog.setContentText("Like what you've learned so far? Please upgrade to continue.");
        pDialog.setCancelText("Later");
        pDialog.setConfirmText("Upgrade");
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CourseDetailsActivity.this, SubscriptionsActivity.class);
                        startActivity(intent);
                    }
                },300);
            }
        });
        pDialog.show();
    }

    /**
     * Every path that finds the key in the user's courses returns true, and a null course set or a
     * missing key returns false, so the day comparison does not change the result. It is called
     * only with "foundation", so starting any course requires a foundation entry in the user's
     * courses.
     */
    private boolean checkIfFoundationCourseIsComplete(String courseName) {
        boolean courseIsComplete = false;

        if (modelCurrentsData.getUserCourses() != null) {

            boolean courseExists = modelCurrentsData.getUserCourses().getCourses().containsKey(courseName);
            String durationString = "" + modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration();

            if (courseName.equals("foundation")) {
                if (modelCurrentsData.getUserCourses().getCourses().containsKey(courseName)) {
                    if (modelCurrentsData.getUserCourses().getCourses().get(courseName).getCurrent_day().equals(durationString)) {
                        courseIsComplete = true;
                    } else {
                        courseIsComplete = courseExists;
                    }
                } else {
                    courseIsComplete = courseExists;
                }
            } else {
                courseIsComplete = courseExists;
            }
        }
        return courseIsComplete;
    }

    /**
     * Returns true only when the user's courses and moduleMappingHashMap both hold the key and its
     * complete_percentage parses to 100 or more. When the user's courses lack the key, the first
     * branch can only give false, because its inner containsKey repeats the lookup that already
     * failed. Example: mapping "101" with a user entry gives true, "99" gives false, and no user
     * entry gives false whatever the mapping says. moduleMappingHashMap must already be set.
     */
    private boolean checkIfCourseIsComplete(String courseName) {
        boolean courseIsComplete = false;

        if (modelCurrentsData.getUserCourses() == null) {
            return false;
        }

        boolean courseExists = modelCurrentsData.getUserCourses().getCourses().containsKey(courseName);

        if (courseExists == false && moduleMappingHashMap.containsKey(courseName)) {
            if (Integer.parseInt(moduleMappingHashMap.get(courseName).getComplete_percentage()) < 100) {
                courseIsComplete = false;
            } else {
                courseIsComplete = modelCurrentsData.getUserCourses().getCourses().containsKey(courseName);

                if (courseIsComplete) {
                    if (Integer.parseInt(moduleMappingHashMap.get(courseName).getComplete_percentage()) < 100) {
                        courseIsComplete = false;
                    } else {
                        courseIsComplete = true;
                    }
                }
            }
        } else {
            courseIsComplete = modelCurrentsData.getUserCourses().getCourses().containsKey(courseName)
                    && moduleMappingHashMap.containsKey(courseName);

            if (courseIsComplete) {
                if (Integer.parseInt(moduleMappingHashMap.get(courseName).getComplete_percentage()) < 100) {
                    courseIsComplete = false;
                } else {
                    courseIsComplete = true;
                }
            }
        }
        return courseIsComplete;
    }

    /**
     * For a regular course the user already has progress on, finishing the last day marks its
     * mapping complete before moving on. When the mapping has the key and the user's current_day
     * equals the course duration, complete_percentage "101" is written for that course's timeline
     * module. Example: duration "21" with current_day "21" writes "101", while "20" writes
     * nothing. Any exception here, such as a missing user entry, is swallowed and printed only in
     * debug builds. Both course types then go to onCoursesFragmentInteraction with action 0.
     */
    private void startCourse(int courseType, final String courseName) {
        if (courseType == CourseType.TYPE_COURSE) {

            if (modelCurrentsData.getUserCourses() != null && modelCurrentsData.getUserCourses().getCourses().size() != 0) {
                String duration = courseItem.getInfo().getDuration();
                try {
                    if (moduleMappingHashMap.containsKey(courseName) && modelCurrentsData.getUserCourses().getCourses()
                            .get(courseName).getCurrent_day().equals(duration)) {
                        String uid = Data.mProfile.getEmail();
                        DatabaseReference newModulesRef = Controller.newInstance(uid).mBaseRef.child("modulesMappings").child(uid);
                        Map<String, Object> moduleMappingInfo = new HashMap<String, Object>();

                        Map<String, Object> newModuleMappingInfo = new HashMap<String, Object>();

                        // 101 counts as complete wherever it is read: showCourseDetails and
                        // checkIfCourseIsComplete test for 100 or more, and loadModulesByUserMap
                        // shows it as 100%.
                        newModuleMappingInfo.put("complete_percentage", "101");
                        moduleMappingInfo.put(modelCurrentsData.getUserCourses().getTimelineForCourse(courseName).getCurrent_module(), newModuleMappingInfo);
                        // updateChildren replaces only this module's child and leaves other
                        // modules' mappings in place.
                        newModulesRef.updateChildren(moduleMappingInfo);
                    }
                } catch (Exception e) {
                    if (AppConfig.IS_DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
        onCoursesFragmentInteraction(courseType, 0, "Clicked " + courseName, courseName);
    }

    /**
     * Only action type 0 does anything. The course name is compared exactly, case included, with
     * the current module; a match returns to the timeline and anything else goes through
     * checkIfCourseExists. The description is only logged, and the click is sent to the tracker.
     */
    public void onCoursesFragmentInteraction(final int courseType, int actionType, String description, final String courseName) {
        if (actionType == 0) {
            if (courseName.equals(modelCurrentsData.getTimeline().getCurrent_module())) {
                finishAndShowTimeline();
            } else {
                checkIfCourseExists(courseName, courseType);
            }
            LogMe.i("", "" + description.toString());
            AwareTracker.sendGA(this, "My Courses", "Clicked Course", "" + courseName);
        }
    }

    /**
     * Reads the user's stored timeline for the target course once. If one exists, that saved
     * timeline is switched to. If none exists, a fresh timeline at day "1" is built and the
     * course's mapping is reset to "0". Either way a Yes/No dialog confirms the switch. Yes saves
     * the current course's day, removes the current course's downloaded files and then calls
     * addCourseToCurrents. A cancelled read does nothing.
     */
    private void checkIfCourseExists(final String coursemodel, final int courseType) {

        Controller.getInstance().mUserCurrentsCoursesRef.child(coursemodel).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final Timeline newTimeline = dataSnapshot.getValue(Timeline.class);

                    SweetAlertDialog alertDialog = new SweetAlertDialog(CourseDetailsActivity.this);
                    alertDialog.setTitleText("Aware");


                    // The prompt asks about leaving an unfinished course only when the active
                    // module is below 100 percent.
                    if (Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage()) >= 100) {
                        alertDialog.setContentText("Do you want to continue with this course?");
                    } else {
                        alertDialog.setContentText("You're in the middle of a course. Are you sure about moving to another course?"
                                + "\n\n*Your progress on the active course will be saved.");
                    }

                    alertDialog.setConfirmText("Yes");
                    alertDialog.setCancelText("No");
                    alertDialog.showCancelButton(true);

                    try {
                        JSONObject json = new JSONObject();
                        // Logged when the dialog is shown, without a Value; the button handlers
                        // log again with "Yes" or "No".
                        json.put("Action", newTimeline.getCurrent_module());
                        AwareTracker.trackMPEvent(CourseDetailsActivity.this, "Interaction My Courses Screen", json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }


                    alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("Action", newTimeline.getCurrent_module());
                                json.put("Value", "No");
                                AwareTracker.trackMPEvent(CourseDetailsActivity.this, "Interaction My Courses Screen", json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                        }
                    });
                    // Runs in order: track, record the recommended interaction, delete the current
                    // course's files, save its current day, then move to the new timeline through
                    // addCourseToCurrents.
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            AwareTracker.sendGA(CourseDetailsActivity.this, "My Courses", "Changed course", "" + "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());

                            LogMe.i("", "Switching courses => " + "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());

                            if (isFromRecommended) {
                                coursesPresenter.saveInteraction(true, courseItem.getId() + "", (courseType == CourseType.TYPE_COURSE)? "resumed_course": "resumed_dg");
                            }

                            // For an active daily guide the files sit under its base course key;
                            // otherwise they sit under the course key itself.
                            Utils.removeFilesFor( (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) ? modelCurrentsData.getCurrentCourseDetails().getBaseCourse(): modelCurrentsData.getCurrentCourseDetails().getKey());

                            // Captured before the write. Firebase runs a write's completion
                            // listener only once the server confirms it, so offline the switch
                            // starts right away instead of waiting, and online it runs from the
                            // listener. The flag keeps both paths from calling
                            // addCourseToCurrents.
                            final boolean startedOffline = !Utils.isOnline();
                            Controller.newInstance(mEncodedEmail).mUserCurrentsCoursesRef
                                    .child(modelCurrentsData.getTimeline().getCurrent_module())
                                    .child("current_day")
                                    .setValue(modelCurrentsData.getTimeline().getCurrent_day(), new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError error, DatabaseReference ref) {

                                            if (!startedOffline)
                                                addCourseToCurrents(newTimeline);
                                        }
                                    });
                            if (startedOffline)
                            {
                                addCourseToCurrents(newTimeline);
                            }
                            sDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("Action", newTimeline.getCurrent_module());
                                json.put("Value", "Yes");
                                AwareTracker.trackMPEvent(CourseDetailsActivity.this, "Interaction My Courses Screen", json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                        }
                    });
                    alertDialog.show();
                } else {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(CourseDetailsActivity.this);
                    alertDialog.setTitleText("Aware");
                    alertDialog.setContentText("You're in the middle of a course. Are you sure about moving to another course?"
                            + "\n\n*Your progress on the active course will be saved.");
                    alertDialog.setConfirmText("Yes");
                    alertDialog.setCancelText("No");
                    alertDialog.showCancelButton(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // New timeline: the target course at day "1", keeping the current
                            // voice.
                            final Timeline newTimeline = new Timeline(coursemodel, "1", modelCurrentsData.getTimeline().getCurrent_voice());

                            String uid = mEncodedEmail;
                            // Starts the new course at "0" percent under the encoded-email path,
                            // leaving other modules' mappings untouched.
                            DatabaseReference newModulesRef = Controller.newInstance(uid).mBaseRef.child("modulesMappings").child(uid);
                            Map<String, Object> moduleMappingInfo = new HashMap<String, Object>();

                            Map<String, Object> newModuleMappingInfo = new HashMap<String, Object>();
                            newModuleMappingInfo.put("complete_percentage", "0");
                            moduleMappingInfo.put(newTimeline.getCurrent_module(), newModuleMappingInfo);
                            newModulesRef.updateChildren(moduleMappingInfo);

                            AwareTracker.sendGA(CourseDetailsActivity.this, "My Courses", "Changed course", "" + "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());

                            LogMe.i("", "Switching courses => " + "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + newTimeline.getCurrent_module());

                            if (isFromRecommended) {
                                coursesPresenter.saveInteraction(true, courseItem.getId() + "", (courseType == CourseType.TYPE_COURSE)? "started_course": "started_dg");
                            }


                            Utils.removeFilesFor( (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) ? modelCurrentsData.getCurrentCourseDetails().getBaseCourse(): modelCurrentsData.getCurrentCourseDetails().getKey());

                            // This branch always waits for the write's completion listener before
                            // switching. The error argument isn't checked, so the switch also
                            // proceeds after a failed write.
                            Controller.newInstance(mEncodedEmail).mUserCurrentsCoursesRef
                                    .child(modelCurrentsData.getTimeline().getCurrent_module())
                                    .child("current_day")
                                    .setValue(modelCurrentsData.getTimeline().getCurrent_day(), new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError error, DatabaseReference ref) {

                                            addCourseToCurrents(newTimeline);
                                        }
                                    });
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Makes sure the target course has an entry under currents/<email>/courses before switching.
     * The loading dialog is shown first and stays up until onDataLoaded or a cancelled read. A
     * missing entry is written from the timeline, and switchCourse runs from that write's
     * completion listener. An existing entry is left unchanged and switchCourse runs at once.
     */
    public void addCourseToCurrents(final Timeline newTimeline) {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        final DatabaseReference mCurrentsTimelineRef = FirebaseDatabase.getInstance().getReference().child("currents/" + mEncodedEmail + "/courses/" + newTimeline.getCurrent_module());
        mCurrentsTimelineRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!dataSnapshot.exists()) {
                    ObjectMapper mapper = new ObjectMapper();

                    // Jackson maps the timeline's bean properties to a map for updateChildren; the
                    // cast holds because Jackson's default Map type is a LinkedHashMap.
                    HashMap<String, Object> result = (HashMap<String, Object>) mapper.convertValue(newTimeline, Map.class);
                    mCurrentsTimelineRef.updateChildren(result, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            switchCourse(newTimeline);
                        }
                    });
                } else {
                    switchCourse(newTimeline);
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
     * Writes the new day, module and voice as three separate child writes, updates the local
     * model, then asks the presenter to reload the current timeline. The dialog and screen are
     * closed later in onDataLoaded. Nothing happens if the controller has no timeline reference.
     */
    private void switchCourse(Timeline newTimeline) {
        if (Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef != null) {
            Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef.child("current_day").setValue(newTimeline.getCurrent_day());
            Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef.child("current_module").setValue(newTimeline.getCurrent_module());
            Controller.newInstance(mEncodedEmail).mCurrentsTimelineRef.child("current_voice").setValue(newTimeline.getCurrent_voice());

           modelCurrentsData.setTimeline(newTimeline);

            // Load final data
            coursesPresenter.getCurrentTimeline(mEncodedEmail);

            try {
                JSONObject json = new JSONObject();
                json.put("Current Course", courseItem.getInfo().getTitle());
                // Runs after setTimeline, so it reads the new module: a name containing
                // "daily_guide" logs a daily-guide start, anything else a course start.
                if (modelCurrentsData.getTimeline().getCurrent_module().toLowerCase().contains("daily_guide")) {
                    AwareTracker.trackMPEvent(CourseDetailsActivity.this, "Started DG Course", json);
                } else {
                    AwareTracker.trackMPEvent(CourseDetailsActivity.this, "Started Course", json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }
        }
    }

    /**
     * Renders a course and picks the start label. The like flag is copied from the previous item
     * before it is replaced. For a released course the label is Resume when it is the current
     * module on its last day, Continue when it is current but not finished, Retake when its
     * mapping is 100 or more, and Start otherwise. Example: a non-current course with mapping
     * "101" shows Retake. Unreleased courses hide the progress sections and get a disabled
     * Upcoming button. Reads moduleMappingHashMap, so it must run after loadModulesByUserMap.
     */
    @Override
    public void showCourseDetails(ModelDiscoverCoursesList courseInfo) {
        courseInfo.setFaved(courseItem.getFaved());
        this.courseItem = courseInfo;

        courseDuration.setText(courseInfo.getInfo().getDuration() + " Days");
        courseDescp.setText("" + courseInfo.getInfo().getDescription());

        startCourse.setVisibility(View.VISIBLE);

        if (courseInfo.getKey().equals("foundation")) {
            courseTopLabel.setText("Introduction to Mindfulness");
        } else {
            courseTopLabel.setText("Mindfulness course on");
        }

        // If course is released
        if (courseInfo.isReleased()) {
            knowMoreContainer.setVisibility(View.VISIBLE);
            courseCompletedContainer.setVisibility(View.VISIBLE);
            courseDailyGuideBottomLayout.setVisibility(View.VISIBLE);

            if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseInfo.getKey())) {

                if (modelCurrentsData.getTimeline().getCurrent_day().equals(courseInfo.getInfo().getDuration())) {
                    startCourse.setText("Resume");
                } else {
                    startCourse.setText("Continue");
                }
            } else {
                if (moduleMappingHashMap.containsKey(courseInfo.getKey())) {

                    if (Integer.parseInt("" + moduleMappingHashMap.get(courseInfo.getKey()).getComplete_percentage()) >= 100) {
                        startCourse.setText("Retake");
                    } else {
                        startCourse.setText("Start");
                    }

                } else {
                    startCourse.setText("Start");
                }
            }

            // Only Continue is set for the daily guide button here; its Resume and Start labels
            // come from showDailyGuideDetails.
            if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseInfo.getDailyGuideKey())) {
                courseStartDailyGuide.setText("Continue");
            }

            // Get know more details
            coursesPresenter.getKnowMoreDetails(courseInfo.getKey());

            ViewAnimator.animate(knowMoreContainer, courseCompletedContainer, courseDailyGuideBottomLayout)
                    .fadeIn()
                    .duration(1000)
                    .start();
        } else {
            knowMoreContainer.setVisibility(View.GONE);
            courseCompletedContainer.setVisibility(View.GONE);
            courseDailyGuideBottomLayout.setVisibility(View.GONE);

            startCourse.setText("Upcoming");
            startCourse.setBackground(ContextCompat.getDrawable(this, R.drawable.button_disabled_grey_button));
            startCourse.setTextColor(ContextCompat.getColor(this, R.color.black_4a));
            startCourse.setEnabled(false);
            startCourse.setFocusable(false);
        }

        ViewAnimator.animate(courseDuration, startCourse, courseDescp)
                .fadeIn()
                .duration(1000)
                .start();

        // Runs after courseItem is replaced, since it reads the course key for the stored download
        // id.
        setDownloadActions();
    }

    /**
     * Removes pending polls so runnableCode stops touching this screen's views, and detaches from
     * the presenter when injection happened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        queryHandler.removeCallbacks(runnableCode);
        if (coursesPresenter != null) {
            coursesPresenter.detachView();
        }
    }

    /**
     * A null guide is ignored, which leaves the section without a click handler. Resume or Start
     * is set only when courseItem is itself a daily guide; for a regular course, showCourseDetails
     * may set Continue instead. The click follows the same offline rule as the main start button.
     */
    @Override
    public void showDailyGuideDetails(final ModelDiscoverCoursesList dailyGuide) {
        if (dailyGuide != null) {
            courseDailyGuideDescp.setText("" + dailyGuide.getInfo().getDescription());

            if (courseItem.getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
                if (modelCurrentsData.getTimeline().getCurrent_module().equals(courseItem.getKey())) {
                    courseStartDailyGuide.setText("Resume");
                } else {
                    courseStartDailyGuide.setText("Start");
                }
            }

            ViewAnimator.animate(courseStartDailyGuide)
                    .fadeIn()
                    .duration(300)
                    .start();

            courseStartDailyGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courseDownloaded)
                    {
                        startDailyGuide(dailyGuide);
                    } else if (!Utils.isOnline())
                    {
                        Utils.boastMe("Course is not available for offline play");
                    } else
                    {
                        startDailyGuide(dailyGuide);
                    }
                }
            });
        }
    }

    /**
     * Mirrors startCourse(). If the guide key, lowercased, is the current module, the screen
     * returns to the timeline. Otherwise the guide's base course must pass
     * checkIfCourseIsComplete, and then paid users start it while others see the upgrade dialog. A
     * locked guide names its base course with underscores turned into spaces, so "a_b" shows as "a
     * b".
     */
    private void startDailyGuide(ModelDiscoverCoursesList dailyGuide) {
        if (courseItem.getDailyGuideKey().toLowerCase()
                .equals(modelCurrentsData.getTimeline().getCurrent_module())) {

            finishAndShowTimeline();

        } else {
            if (checkIfCourseIsComplete(dailyGuide.getBaseCourse())) {
                if (modelUserData.isPaidUser()) {
                    startCourse(dailyGuide.getCourseType(), dailyGuide.getKey());
                } else {
                    showUpgradeDialog();
                }
            } else {

                showCourseLockedPopUp(dailyGuide.getCourseType(), dailyGuide.getBaseCourse().replace("_", " "));
            }
        }
    }

    /**
     * Single-button notice. Regular courses get the basics wording and daily guides the
     * training-program wording. The cancel button is hidden after show().
     */
    private void showCourseLockedPopUp(int courseType, String baseCourseKey) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CourseDetailsActivity.this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText("The course is locked");
        sweetAlertDialog.setConfirmText("Okay");

        if (courseType == CourseType.TYPE_COURSE) {
            sweetAlertDialog.setContentText("The course will be unlocked when you complete the " + baseCourseKey + " course so that you get used to the basics of mindfulness before diving deeper.");
        } else {
            sweetAlertDialog.setContentText("The course will be unlocked when you complete the " + "training program on " + baseCourseKey + ".");
        }
        sweetAlertDialog.show();
        sweetAlertDialog.showCancelButton(false);
    }

    /**
     * Refills in place because the adapter reads energizersList directly.
     */
    @Override
    public void showEnergizers(ArrayList<Day> energizers) {
        energizersList.clear();
        energizersList.addAll(energizers);
        energizersListAdapter.notifyDataSetChanged();
    }

    /**
     * Refills in place because the adapter reads techniqueItemList directly.
     */
    @Override
    public void showTechniques(ModelCourseTechniques techniques) {
        techniqueItemList.clear();
        techniqueItemList.addAll(techniques.getTechnniqueItemList());
        techniquesListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the mappings, shows this course's completion and its daily guide's lock text, then
     * renders the details. A stored "101" is shown as 100%, and only a value of exactly 100 after
     * that step reads Unlocked. Examples: "101" gives 100% Unlocked, "60" gives 60% Locked, and a
     * missing entry gives "-" Locked.
     */
    @Override
    public void loadModulesByUserMap(HashMap<String, ModuleMapping> modulesMappingsHashMap) {
        this.moduleMappingHashMap = modulesMappingsHashMap;

        final String course_name = courseItem.getKey();
        if (modulesMappingsHashMap.containsKey(course_name)) {
            String percentage = "" + modulesMappingsHashMap.get(course_name).getComplete_percentage();
            if (percentage.equals("101")) {
                percentage = "100";
            }

            if (percentage.equals("100")) {
                courseCompletePercent.setText(percentage + "%");
                courseDailyGuideLockedStatus.setText("Unlocked");
            } else {
                courseCompletePercent.setText(percentage + "%");
                courseDailyGuideLockedStatus.setText("Locked");
            }
        } else {
            courseCompletePercent.setText("-");
            courseDailyGuideLockedStatus.setText("Locked");
        }

        // Must follow the assignment above, because showCourseDetails reads moduleMappingHashMap.
        showCourseDetails(courseItem);
        ViewAnimator.animate(courseCompletePercent, courseDailyGuideLockedStatus)
                .fadeIn()
                .duration(300)
                .start();
    }

    @Override
    public void onPresentationError(String errormsg) {
        Utils.boastMe("" + errormsg);
    }

    @Override
    public void showAuthorDetails(ModelAuthor authorDetails) {

    }

    /**
     * Opens the know-more panel with a 200 ms height animation. The target is the measured height
     * less 120 dp in pixels. The height starts at 1 so nothing shows before the first frame. Each
     * frame sets target times progress, and the last frame switches to WRAP_CONTENT. Example:
     * measured 900 px with 120 dp at density 2 (240 px) gives a target of 660 px, so the height is
     * 330 px halfway through.
     */
    public void expand(final View view) {
        expanded = true;
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight() - Float.valueOf(Utils.convertDpToPixel(120, this)).intValue();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        view.startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Measured again at the end because the panel now wraps its content; the scroll
                // view then moves down by that height to reveal it.
                knowMoreLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int height = knowMoreLayout.getMeasuredHeight();

                nestedScrollView.smoothScrollBy(0, height);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shrinks from the last measured height to 0 and hides the view on the final frame. The
     * duration is one millisecond per dp of height, so 600 px at density 2 takes 300 ms.
     */
    public void collapse(final View view) {
        expanded = false;
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * For paid users, a stored download id for this course key starts a poll so the button shows
     * the real state; with no id, the Download button is shown. Free users only get a click
     * handler that opens the upgrade dialog, and the icon keeps its layout state.
     */
    private void setDownloadActions() {

        if (modelUserData.isPaidUser())
        {
            // A stored download id means a download was already started for this course
            long downloadKey = DownloadsSharedPrefs.getDefaultSharedPprefs(this).getLong(courseItem.getKey() + "", -1);

            if (downloadKey != -1) {

                queryHandler.post(runnableCode);
            } else
            {
                downloadIcon.setBackground(ContextCompat.getDrawable(CourseDetailsActivity.this, R.drawable.vd_ic_download));
                showDownloadIcon();
            }
        } else
        {
            downloadCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!modelUserData.isPaidUser()) {
                        showUpgradeDialog();
                    }
                }
            });
        }
    }

    /**
     * Opens the downloads fragment in BaseFragmentActivity, passing the encoded email and, when
     * one is given, the name of the screen it came from.
     */
    private void showDownloads(String refScreenName) {
        Intent intent = new Intent(CourseDetailsActivity.this, BaseFragmentActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(refScreenName)) {
            bundle.putString("Previous Screen", refScreenName);
        }

        bundle.putString("mEncodedEmail", mEncodedEmail);
        bundle.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_DOWNLOADS);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Resets the button to Download and sets its click rules. Free users get the upgrade dialog
     * and offline users a network toast. With a stored id, the download manager is queried first
     * so a running download isn't started twice. An empty result, meaning the id is no longer
     * listed, starts a new download.
     */
    private void showDownloadIcon() {
        downloadIcon.setBackground(ContextCompat.getDrawable(CourseDetailsActivity.this, R.drawable.vd_ic_download));
        downloadLabel.setText("Download");
        downloadIcon.setVisibility(View.VISIBLE);
        contentLoadingProgressBar.setVisibility(View.GONE);

        downloadCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!modelUserData.isPaidUser()) {
                    showUpgradeDialog();
                } else {
                    if (!Utils.isOnline()) {
                        Utils.boastMe("Network error");
                    } else {
                        long downloadKey = DownloadsSharedPrefs.getDefaultSharedPprefs(CourseDetailsActivity.this).getLong(courseItem.getKey() + "", -1);
                        if (downloadKey != -1) {
                            QueryFilterDownloadIdsAsyncTask.newInstance(downloadManager, new QueryFilterDownloadIdsAsyncTask.Callback() {
                                @Override
                                public void onQueryResult(List<ModelDownload> downloads) {
                                    if (downloads.size() == 0) {
                                        startDownload();
                                    } else {
                                        Utils.boastMe("Download in progress...");
                                    }
                                }
                            }).execute(new Query().setFilterById(downloadKey));
                        } else {
                            startDownload();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts a course download if there is storage and the label doesn't already read Downloading.
     * The label works as the guard against double starts; onDownloadError sets Retry, which lets
     * the next tap try again. Polling stops first and restarts only in onDownloadStarted, after
     * the new id is stored.
     */
    private void startDownload() {

        if (!Utils.isInternalStorageSpaceAvailableForCourse())
        {
            Utils.boastMe("Insufficient space");
            return;
        }

        if (!downloadLabel.getText().equals("Downloading"))
        {
            queryHandler.removeCallbacks(runnableCode);

            downloadLabel.setText("Downloading");
            downloadIcon.setVisibility(View.GONE);
            contentLoadingProgressBar.setVisibility(View.VISIBLE);

            try {
                // The course model travels in the extra data as Base64 of its UTF-8 Gson JSON,
                // together with the key and type "1".
                Gson gson = new GsonBuilder().create();
                String itemJson = gson.toJson(courseItem, ModelDiscoverCoursesList.class);
                byte[] data = itemJson.getBytes("UTF-8");
                String modelString = Base64.encodeBytes(data);

                JSONObject params = new JSONObject();
                params.put("model_values", modelString);
                params.put("key", courseItem.getKey());
                params.put("type", "1");

                // This local variable shadows the inherited downloadManager field, which is passed
                // in explicitly through this.downloadManager.
                AwareDownloadManager downloadManager = new AwareDownloadManager.AwareDownloadBuilder()
                        .setTitle(courseItem.getInfo().getTitle())
                        .setDescription("" + courseItem.getInfo().getDescription())
                        .setDir(courseItem.getKey())
                        .setExtraData(params)
                        .setFileName(courseItem.getKey())
                        .setType("1")
                        .showNotification(true)
                        .setdownloadManager(this.downloadManager)
                        .build();

                // Prefetch timeline data for the course and its daily guide
                coursesPresenter.prefetchTimelineDataFor(courseItem.getKey(), mEncodedEmail);
                coursesPresenter.prefetchTimelineDataFor(courseItem.getDailyGuideKey(), mEncodedEmail);

                try {
                    JSONObject json = new JSONObject();
                    json.put("Type", "Course");
                    json.put("Name", courseItem.getInfo().getTitle());
                    AwareTracker.trackMPEvent(this, "Download", json);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                downloadManager.setDownloadManagerListener(new AwareDownloadManager.IAwareDownloadManagerListener() {
                    @Override
                    public void onDownloadStarted(long downloadkey) {
                        queryHandler.post(runnableCode);
                        downloadLabel.setText("Downloading");
                        downloadIcon.setVisibility(View.GONE);
                        contentLoadingProgressBar.setVisibility(View.VISIBLE);

                        // Stored under the course key so setDownloadActions, showDownloadIcon and
                        // queryDownloads can find this download later.
                        DownloadsSharedPrefs.getDefaultSharedPprefs(CourseDetailsActivity.this).edit().putLong(courseItem.getKey() + "", downloadkey).apply();
                    }

                    @Override
                    public void onDownloadURLReceived() {
                        // Pending stays the label until a later poll or callback changes it; it
                        // also clears the Downloading guard in startDownload.
                        downloadLabel.setText("Pending");
                    }

                    @Override
                    public void onDownloadError(String error) {
                        downloadLabel.setText("Retry");
                        Utils.boastMe(error);
                    }
                });


                JSONObject jsonObject = new JSONObject();
                jsonObject.put("course_name", courseItem.getKey());
                jsonObject.put("email", "" + mEncodedEmail);

                // The request body carries only the course key and the encoded email.
                downloadManager.startDownload(this, Constants.DOWNLOAD_COURSE, jsonObject.toString());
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
     * Returns RESULT_OK with show_timeline true to the caller and closes this screen.
     */
    private void finishAndShowTimeline() {
        Intent intent = new Intent();
        intent.putExtra("show_timeline", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Paired with the unregister in onStop, so the receiver is registered once per start.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        registerReceiver(downloadManagerBatchCompletionReceiver, filter);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        unregisterReceiver(downloadManagerBatchCompletionReceiver);
    }

    /**
     * Clears the paused flag and posts a poll. The like state is then re-read from
     * DiscoverFragment's shared id list, which other screens may change while this one is hidden,
     * and written back to courseItem.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;
        if (queryHandler != null && runnableCode != null) {
            queryHandler.post(runnableCode);
        }

        if (DiscoverFragment.getFavsIdsList().contains(courseItem.getId() + "")) {
            favTitle.setText("Liked");
            favIcon.setImageResource(R.drawable.vd_heart_selected);
            favIcon.clearColorFilter();
            courseItem.setFaved(true);
        } else {
            favTitle.setText("Like");
            favIcon.setImageResource(R.drawable.vd_heart);
            favIcon.setColorFilter(Color.parseColor("#4A4A4A"), PorterDuff.Mode.SRC_IN);
            courseItem.setFaved(false);
        }
    }

    /**
     * Looks up the stored download for this course, using -1 when none was saved, and updates the
     * button from the first result. No result shows the Download button. A download in progress
     * shows the spinner, and a tap sends paid users to the downloads screen. A complete download
     * shows the tick, sets courseDownloaded and prefetches timeline data once. Any other state
     * leaves the views as they are.
     */
    private void queryDownloads() {
        if (courseItem != null) {
            long downloadKey = DownloadsSharedPrefs.getDefaultSharedPprefs(this).getLong(courseItem.getKey() + "", -1);

            QueryFilterDownloadIdsAsyncTask asyncTask = QueryFilterDownloadIdsAsyncTask.newInstance(downloadManager, new QueryFilterDownloadIdsAsyncTask.Callback() {
                @Override
                public void onQueryResult(List<ModelDownload> downloads) {
                    if (downloads.size() == 0)
                    {
                        showDownloadIcon();
                    } else
                    {
                        ModelDownload download = downloads.get(0);

                        if (download.isDownloadInPorgress()) {
                            downloadIcon.setBackground(ContextCompat.getDrawable(CourseDetailsActivity.this, R.drawable.vd_ic_download));
                            downloadLabel.setText("Downloading");
                            contentLoadingProgressBar.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.GONE);

                            downloadCourse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!modelUserData.isPaidUser()) {
                                        showUpgradeDialog();
                                    } else {
                                        showDownloads("Courses Details");
                                    }
                                }
                            });
                        }
                        else if (download.isDownloadComplete())
                        {
                            downloadIcon.setBackground(ContextCompat.getDrawable(CourseDetailsActivity.this, R.drawable.vd_ic_tick));
                            downloadLabel.setText("Downloaded");
                            courseDownloaded = true;
                            downloadIcon.setVisibility(View.VISIBLE);
                            contentLoadingProgressBar.setVisibility(View.GONE);

                            if (preFetchCalled == false)
                            {
                                // Set before the calls so that later polls skip the prefetch.
                                preFetchCalled = true;
                                // Prefetch timeline data for the course and its daily guide
                                coursesPresenter.prefetchTimelineDataFor(courseItem.getKey(), mEncodedEmail);
                                coursesPresenter.prefetchTimelineDataFor(courseItem.getDailyGuideKey(), mEncodedEmail);
                            }
                        }
                    }
                }
            });

            asyncTask.execute(new Query().setFilterById(downloadKey));
        }
    }

    /**
     * Kept by onPause and onResume so onDataLoaded can ignore results that arrive while the screen
     * is paused.
     */
    private boolean isPaused = false;
    @Override
    protected void onPause()
    {
        super.onPause();
        isPaused = true;
    }

    /**
     * Ends a course switch. When the screen isn't paused, it closes the loading dialog and returns
     * to the timeline. A result that arrives while paused is dropped and the dialog stays up.
     */
    @Override
    public void onDataLoaded(ModelCurrentsData modelCurrentsData)
    {
        if (isPaused) return;

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        finishAndShowTimeline();
    }


    // Know More
    public class TechniquesListAdapter extends RecyclerView.Adapter<TechniquesListAdapter.TechniquesVHolder> {

        Context context;

        public TechniquesListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public TechniquesVHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_know_more, parent, false);

            return new TechniquesVHolder(view);
        }

        /**
         * Binds by position from the activity's techniqueItemList.
         */
        @Override
        public void onBindViewHolder(TechniquesVHolder holder, final int position) {
            holder.techniqueName.setText(techniqueItemList.get(position).getName());
        }


        @Override
        public int getItemCount() {
            return techniqueItemList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class TechniquesVHolder extends RecyclerView.ViewHolder {

            ZTextView techniqueName;

            /**
             * Reuses the shared know-more item layout. -1 is RelativeLayout.TRUE, so the name is
             * centred vertically; the sub text is never shown for techniques.
             */
            TechniquesVHolder(View itemView) {
                super(itemView);

                techniqueName = (ZTextView) itemView.findViewById(R.id.know_more_item_text);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) techniqueName.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                techniqueName.setLayoutParams(lp);
            }
        }

    }

    /**
     * Lists energizer days from energizersList, using the same know-more layout as techniques with
     * its sub text and value views shown.
     */
    public class EnergizersListAdapter extends RecyclerView.Adapter<EnergizersListAdapter.EnergizersVHolder> {

        Context context;

        public EnergizersListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public EnergizersVHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_know_more, parent, false);

            return new EnergizersVHolder(view);
        }

        @Override
        public void onBindViewHolder(EnergizersVHolder holder, final int position) {
            holder.energizerName.setText(energizersList.get(position).getName());
            holder.energizerDescp.setText(energizersList.get(position).getDesc());
            // The session length gets " mins" appended, so 10 becomes "10 mins".
            holder.energizerDuration.setText(energizersList.get(position).getSession_length() + " mins");
        }


        @Override
        public int getItemCount() {
            return energizersList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class EnergizersVHolder extends RecyclerView.ViewHolder {

            ZTextView energizerName;
            ZTextView energizerDescp;
            ZTextView energizerDuration;

            EnergizersVHolder(View itemView) {
                super(itemView);

                energizerName = (ZTextView) itemView.findViewById(R.id.know_more_item_text);
                energizerDescp = (ZTextView) itemView.findViewById(R.id.know_more_item_sub_text);
                energizerDuration = (ZTextView) itemView.findViewById(R.id.know_more_item_value);

                // The layout's sub text and value views are turned on here because only energizer
                // rows use them.
                energizerDescp.setVisibility(View.VISIBLE);
                energizerDuration.setVisibility(View.VISIBLE);
            }
        }
    }
}
