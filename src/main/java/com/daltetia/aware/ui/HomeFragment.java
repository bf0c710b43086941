/*
 * Home screen fragment that shows a tabbed pager with a timeline page at index 0 and, at index 1,
 * either a resources page or an energizers page, depending on whether the current course has
 * resources. onCreateView injects dependencies, attaches itself to the presenter and asks it for
 * the current timeline; the presenter answers through onDataLoaded, which hands the loaded course
 * data to the application module, the host activity and the pages, and adds or swaps page 1. Taps
 * on timeline sessions arrive in onListFragmentInteraction, which opens the audio or video player
 * and prefetches the next day's file. Completing a course leads through checkIfCourseExists,
 * addCourseToCurrents and switchCourse, which sets onStartingDG and reloads, so the next
 * onDataLoaded sends the activity to the timeline fragment instead of rebuilding pages. The static
 * discover list is shared by every instance and is filled from preferences at most once while it
 * is non-empty.
 */
package com.daltetia.aware.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.model.User;
import com.daltetia.aware.services.DownloadSessionService;
import com.daltetia.aware.ui.home.energizers.CourseEnergizersFragment;
import com.daltetia.aware.ui.home.resources.CourseResourcesFragment;
import com.daltetia.aware.ui.home.resources.ModelResourcesData;
import com.daltetia.aware.ui.home.timeline.FragmentTimeline;
import com.daltetia.aware.ui.home.timeline.HomePresenter;
import com.daltetia.aware.ui.home.timeline.HomeView;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.ModelAllContentItem;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessagesStatus;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.util.SharedPrefsOnboarding;
import com.thefinestartist.utils.content.ContextUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own HomeView for the presenter, its own listener for the timeline page and its own
 * HomeInteractor, so presenter results, session taps and course-complete events all come back into
 * this one fragment; every cast of getActivity() to MainActivity assumes that activity hosts it.
 */
public class HomeFragment extends BaseFragment implements HomeView,
        FragmentTimeline.NewOnListFragmentInteractionListener, HomeInteractor {


    /**
     * Bundle keys written by newInstance and read back in onCreate; the user is stored under
     * ARG_USER as a Gson JSON string, not as a parcel.
     */
    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_USER = "user";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";

    /**
     * Must be non-null by the time onCreateView calls setupViewPager and setupWithViewPager on it.
     */
    ViewPager viewPager;

    /**
     * Injected in onCreateView before first use; switchCourse attaches this fragment to it again
     * before reloading.
     */
    @Inject
    HomePresenter homePresenter;

    /**
     * Starts as the injected value, which setupViewPager reads to choose page 1; onDataLoaded
     * later sets it to each successfully loaded result.
     */
    @Inject
    ModelCurrentsData modelCurrentsData;

    /**
     * Rebuilt from the argument JSON in onCreate; passed on to the timeline page and to the
     * replacement HomeFragment made in onHideCourseComplete.
     */
    User userDataModel;


    /**
     * Both stay empty strings when the fragment has no arguments; otherwise they take the argument
     * values.
     */
    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    /**
     * Page 0 is always the FragmentTimeline; page 1 is optional and may be swapped by
     * onDataLoaded.
     */
    private SingleHabitViewPagerAdapter adapter;
    /**
     * Set to this fragment in onCreate and cleared in onDetach.
     */
    private FragmentTimeline.NewOnListFragmentInteractionListener mListener;
    /**
     * Only captured when arguments are present, so it stays null for a fragment built without
     * arguments.
     */
    private Context context;
    /**
     * Raised by switchCourse and consumed, then reset, by the next onDataLoaded call.
     */
    private boolean onStartingDG = false;
    private TabLayout tabLayout;
    /**
     * Static, so it outlives any one fragment and is shared by all instances; filled by
     * preLoadDiscoverAllList only while it is empty.
     */
    public static List<ModelAllContentItem> discoverAllChachedList = new ArrayList<>();



    /**
     * The user goes through Gson into the arguments Bundle, so the fragment can rebuild it in
     * onCreate after the system re-creates the fragment from its arguments.
     */
    public static HomeFragment newInstance(User userDataModel, String encodedEmail, String previousScreen) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, encodedEmail);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        args.putString(ARG_USER, new Gson().toJson(userDataModel));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the same list object that preLoadDiscoverAllList appends to, so callers see later
     * additions.
     */
    public static List<ModelAllContentItem> getPreloadedCachedList(){
       return discoverAllChachedList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default and userDataModel stays null.
        if (getArguments() != null) {
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            // Reverses the Gson encoding done in newInstance.
            userDataModel = new Gson().fromJson(getArguments().getString(ARG_USER), User.class);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            mListener = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        // Injection must happen before homePresenter is used below and before setupViewPager reads
        // modelCurrentsData; either would be null otherwise.
        AwareApplication.singleton
                .getAppComponent()
                .inject(this);


        // Attaching first lets the presenter deliver onDataLoaded and the other HomeView callbacks
        // to this fragment.
        homePresenter.attachView(this);

        tabLayout = (TabLayout) view.findViewById(R.id.base_content_tabs);
        // With a limit of one and at most two pages, both pages stay created while either is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        // The adapter and its titles must exist before setupWithViewPager, which builds the tabs
        // from getPageTitle.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // Indicator and tab text are white, with the same color for selected and unselected tabs.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        tabLayout.setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));


        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Reads the stored "uid", defaulting to an empty string; the same field is reused by
        // switchCourse for its reload.
        Uid = data.getString("uid", "");

        // Results come back through onDataLoaded, or onPresentationError when the data is
        // incomplete.
        homePresenter.getCurrentTimelineWithCourseDetails(mEncodedEmail,Uid);


        // Records the current "silence_phone" setting as a tracker super property; any failure is
        // only printed and logged, and view creation continues.
        try {
            JSONObject prop = new JSONObject();
            prop.put("Do Not Disturb",
                    AwareSharedPrefs.getDefaultSharedPprefs().getBoolean("silence_phone", false)
            );
            AwareTracker.updateSuperProperties(prop);
        } catch (Exception e) {
            e.printStackTrace();
            LogMe.e("MYAPP","Unable to add properties to JSONObject");
        }


        return view;
    }

    /**
     * A null title is ignored; otherwise the host must be a MainActivity, as the cast requires.
     */
    public void setAppBarTitle(String title) {
        if (title != null)
            ((MainActivity) getActivity()).setAppBarTitle(title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the self-reference set in onCreate once the fragment is detached.
        mListener = null;
    }

    /**
     * Builds the initial pages from whatever modelCurrentsData holds at this point; when it has no
     * course details only the timeline page exists and onDataLoaded adds page 1 later.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new SingleHabitViewPagerAdapter(getChildFragmentManager());
        FragmentTimeline fragmentTimeLine = FragmentTimeline.newInstance(userDataModel,
                mEncodedEmail, "Navigation Menu");
        // Session taps on the timeline page come back to onListFragmentInteraction.
        fragmentTimeLine.setListener(this);
        adapter.addFragment(fragmentTimeLine, "Active Course");

        // Page 1 is resources when the course has resources, otherwise energizers; the same rule
        // is applied again in onDataLoaded.
        if(modelCurrentsData!=null && modelCurrentsData.getCurrentCourseDetails()!=null){
            if (modelCurrentsData.getCurrentCourseDetails().isHasResources()) {
                CourseResourcesFragment fragment = CourseResourcesFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                fragment.setModelCurrentsData(modelCurrentsData);
                adapter.addFragment(fragment,"Resources");
            } else {
                adapter.addFragment(CourseEnergizersFragment.newInstance("" + mEncodedEmail, "Navigation Menu"), "Energizers");
            }
        }

        // The page change listener is added after the adapter is set; positions it receives are
        // adapter indices.
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracking reads the timeline's current module; a null timeline throws inside the
                // try and is only printed and logged, so page switching is not affected.
                if (position == 0) {
                    try {
                        JSONObject prop = new JSONObject();
                        prop.put("Current Course", modelCurrentsData.getTimeline().getCurrent_module());
                        AwareTracker.trackMPEvent(getActivity(), "Clicked Active Course", prop);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP","Unable to add properties to JSONObject");
                    }
                } else if (position == 1) {
                    try {
                        JSONObject prop = new JSONObject();
                        prop.put("Current Course", modelCurrentsData.getTimeline().getCurrent_module());
                        // The event name depends on which kind of page currently sits at index 1.
                        if (adapter.getItem(1) instanceof CourseEnergizersFragment) {
                            AwareTracker.trackMPEvent(getActivity(), "Clicked Energizers", prop);
                        }else if (adapter.getItem(1) instanceof CourseResourcesFragment) {
                            AwareTracker.trackMPEvent(getActivity(), "Clicked Resources", prop);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP","Unable to add properties to JSONObject");
                    }
                }

                // The app-open counter defaults to 2 when unset. Example: a counter of 1 skips the
                // popup, while a counter of 2 shows it the first time page 1 is selected if that
                // page is the energizers page.
                int onboard_followed = SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 2);
                if (position == 1 && !SharedPrefsOnboarding.getSharedPprefs().getBoolean("onboarding_energizer_reminder", false)
                        && onboard_followed>1) {
                    // The flag is written before the type check, whatever page 1 holds, so this
                    // block runs at most once; if page 1 was resources at that moment, no popup is
                    // ever shown later.
                    SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_energizer_reminder", true).apply();
                    //show material popup if we are on energizers tab
                    if (adapter.getItem(1)!=null && adapter.getItem(1) instanceof CourseEnergizersFragment)
                        ((CourseEnergizersFragment) adapter.getItem(1)).showMaterialPopup();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

        });

    }


    /**
     * Entry point for presenter results, both after the first load in onCreateView and after the
     * reload in switchCourse.
     */
    @Override
    public void onDataLoaded(final ModelCurrentsData modelCurrentsData) {
        // The cache fills only while empty; if the stored list is missing or yields no items, a
        // fill is attempted again on every load.
        if(getPreloadedCachedList().size()==0){
            preLoadDiscoverAllList();    // put sessions of all courses in cache
        }
        // After switchCourse the flag is set, so this load only tells the activity to show the
        // timeline fragment and skips updating the pages.
        if (onStartingDG) {
            onStartingDG = false;
            if(getActivity()!=null)
            ((MainActivity) getActivity()).showTimelineFragment("Course Complete");
       } else {
            // All four parts are required; if any is missing, nothing is shared and the error path
            // runs instead.
            if (modelCurrentsData != null && modelCurrentsData.getTimeline() != null
                    && modelCurrentsData.getCurrentCourseDetails() != null
                    && modelCurrentsData.getModuleMapping() != null) {
                ((AwareApplication) getActivity().getApplication()).getModelModule().setModelCurrentsData(modelCurrentsData);

                // Injection through the module component runs after the module was given the new
                // data; the assignment below sets the field to the loaded data regardless of what
                // injection supplied.
                AwareApplication.singleton.getModleComponenet() .inject(this);

                ((MainActivity) getActivity()).setModelCurrentsData(modelCurrentsData);
                ((FragmentTimeline) adapter.getItem(0)) .setModelCurrentsData(modelCurrentsData);
                // Updates the field the page change listener and the session handlers read.
                this.modelCurrentsData = modelCurrentsData;
                // Page 1 is added when missing, or swapped when it is the wrong type, so the pager
                // always ends with at most two pages.
                if (modelCurrentsData.getCurrentCourseDetails().isHasResources()) {      //check if course has resoources to load
                    // A size of one or less means only the timeline page exists yet.
                    if (adapter.mFragments.size() <= 1) {    // add resources
                        CourseResourcesFragment fragment = CourseResourcesFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                        fragment.setModelCurrentsData(modelCurrentsData);
                        adapter.addFragment(fragment,"Resources");
                        adapter.notifyDataSetChanged();
                    } else {
                        // A page 1 that is already a resources page is kept as it is and is not
                        // given the new data.
                        if (adapter.getItem(1) instanceof CourseEnergizersFragment) {    // replace energizers fragment page with resources
                            // With just two pages, removing index 1 and then appending puts the
                            // new page back at index 1.
                            adapter.removeFragment(1);
                            CourseResourcesFragment fragment = CourseResourcesFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                            fragment.setModelCurrentsData(modelCurrentsData);
                            adapter.addFragment(fragment,"Resources");
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {      // if there are no resources in a course fragment then load energizers page
                    // Mirror of the resources branch for courses without resources.
                    if (adapter.mFragments.size() <= 1) {  // add energizers
                        CourseEnergizersFragment fragment = CourseEnergizersFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                        fragment.setModelCurrentsData(modelCurrentsData);
                        adapter.addFragment(fragment,"Energizers");
                        adapter.notifyDataSetChanged();
                    } else {
                        // Swaps a leftover resources page for energizers after a course change.
                        if (adapter.getItem(1) instanceof CourseResourcesFragment) {    // replace resources page with energizers
                            adapter.removeFragment(1);
                            CourseEnergizersFragment fragment = CourseEnergizersFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                            fragment.setModelCurrentsData(modelCurrentsData);
                            adapter.addFragment(fragment,"Energizers");
                            adapter.notifyDataSetChanged();
                        } else if (adapter.getItem(1) instanceof CourseEnergizersFragment) {  // reload energizers
                            ((CourseEnergizersFragment) adapter.getItem(1)).setModelCurrentsData(modelCurrentsData);
                        }
                    }
                }
                // Waits 100 ms after the adapter changes before asking pages to load; the runnable
                // reads the adapter when it runs, so it sees page 1 as it is then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((FragmentTimeline) adapter.getItem(0)).loadTimeline();
                        // Only the energizers page gets an explicit load call here; a resources
                        // page received its data through its setter.
                        if (adapter.getItem(1) instanceof CourseEnergizersFragment) {
                            ((CourseEnergizersFragment) adapter.getItem(1)).loadEnergizersData(modelCurrentsData);
                        }
                    }
                },100);

            } else {
                // Incomplete data is reported through the same path the presenter uses for errors.
                onPresentationError("Error while loading Timeline");
            }
        }
    }

    @Override
    public void onPresentationError(String message) {
        // The passed message is not shown; the user always sees this fixed text.
        Utils.boastMe("Error loading timeline");
    }



    /**
     * item is used as a zero-based day index: item + 1 is compared with the course duration.
     * nextTrack is what gets prefetched, modelTrack is what gets played.
     */
    @Override
    public void onListFragmentInteraction(ModelTrack nextTrack, ModelTrack modelTrack, View view, boolean updateFirebase, int item) {
        Utils.dndDeviceIfEnabled();

        // Defaults to the audio player; the video branch below may replace it.
        Intent audioIntent = new Intent(getActivity(), AudioPlayerActivity.class);
        Bundle bundleSession = new Bundle();
        // Next day number, wrapping to zero after the last day. Example with duration "10": item 3
        // gives 4, item 9 gives 10 % 10 = 0. A non-numeric duration makes parseInt throw
        // NumberFormatException.
        int item_value=(item + 1) % Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration());
        // Regular courses name the file after the played track; other course types name it after
        // the computed next day.
        if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_COURSE){


        // Example: module "m", voice "v", track "Day 3" gives "m_v_Day_3"; downloadNextDaySession
        // builds file names the same way from the module, voice and track name.
        bundleSession.putString("file_name", modelCurrentsData.getTimeline().getCurrent_module() + "_" +
                modelCurrentsData.getTimeline().getCurrent_voice() + "_" + modelTrack.getName().replaceAll("\\s", "_"));
        bundleSession.putString("name", "" + modelTrack.getName());
        bundleSession.putString("url", "" + modelTrack.getUrl());
        bundleSession.putString("desc", "" + modelTrack.getDescription());
        // May be forced to true below when this is the last session.
        bundleSession.putBoolean("flag_update_firebase", updateFirebase);

        // Only the first play of "Day 1" of the "foundation" course at zero percent completion
        // sets the first_time_play_set_reminder flag.
        if (Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage()) == 0
                && modelTrack.getName().equals("Day 1")
                && modelCurrentsData.getCurrentCourseDetails().getKey().equals("foundation")) {
            AwareSharedPrefs.getDefaultSharedPprefs()
                    .edit()
                    .putBoolean("first_time_play_set_reminder",true)
                    .apply();
        }
            // Example with duration 10: item 9 is the last day, so the Firebase update is forced
            // and the session marked last; any earlier item prefetches nextTrack instead.
            if (Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration()) == (item + 1) ) {
                LogMe.i("","getProgramDays() "+ modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration() +"\nposition "+item);
                bundleSession.putBoolean("flag_update_firebase", true); // if last session completed then update either ways
                bundleSession.putBoolean("flag_is_last_session", true);
            } else {
                downloadNextDaySession(nextTrack);
            }

        }else {
            // A wrapped value of zero maps back to the last day. Example with duration 7: item 6
            // gives item_value 0, so the name ends "Day_7"; item 2 gives "Day_3".
            String next_day = "Day " + (item_value == 0 ? Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration()) : item_value);
            bundleSession.putString("file_name", modelCurrentsData.getTimeline().getCurrent_module() + "_" +
                    modelCurrentsData.getTimeline().getCurrent_voice() + "_" + next_day.replaceAll("\\s", "_"));
            bundleSession.putString("name", "" + modelTrack.getName());
            bundleSession.putString("url", "" + modelTrack.getUrl());
            bundleSession.putString("desc", "" + modelTrack.getDescription());
            bundleSession.putBoolean("flag_update_firebase", updateFirebase);

            // Uses <= instead of ==, so no prefetch happens at or past the last day, and this
            // branch never sets the last-session flag.
            if (Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration()) <= (item + 1) ) {
                LogMe.i("","getProgramDays() "+ Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration()) +"\nposition "+item);
            } else {
                downloadNextDaySession(nextTrack);
            }

        }

        // A video can replace the audio session only when online, the course has resources and it
        // is a regular course.
        if(Utils.isOnline() && modelCurrentsData.getCurrentCourseDetails().isHasResources() && modelCurrentsData.getCurrentCourseDetails().getCourseType()==CourseType.TYPE_COURSE ){

            // The video list is read from the resources page, so that page must already be at
            // index 1.
            if( adapter.getItem(1) instanceof CourseResourcesFragment){

                List<ModelResourcesData.ResourceVideos>  videoList = ((CourseResourcesFragment) adapter.getItem(1)).getResroucesData().getVideos();

                // The first video whose unlock day equals item_value wins. Example: item 3 gives
                // item_value 4, matching a video with unlock day 4; on the last day item_value is
                // 0, so only an unlock day of 0 would match.
                for (int i = 0; i < videoList.size(); i++) {
                    LogMe.i("","i = " + i  + " ==> Day number " + item_value + " unlock day " + videoList.get(i).getUnlock_day());
                    if(item_value == videoList.get(i).getUnlock_day() ) {
                        LogMe.i("","playing video-> i = " + i  + " ==> Day number " + item_value + " unlock day " + videoList.get(i).getUnlock_day());

                    // Play video
                        try {
                            JSONObject prop = new JSONObject();
                            prop.put("Type", videoList.get(i).getType());
                            prop.put("ID", videoList.get(i).getId());
                            AwareTracker.trackMPEvent(getActivity(), "Played Resource Video", prop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogMe.e("MYAPP","Unable to add properties to JSONObject");
                        }

                        // The audio intent had no extras yet, so replacing it loses nothing; the
                        // shared extras are added below to whichever intent remains.
                        audioIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                        audioIntent.putExtra("video_url", videoList.get(i).getUrl());
                        audioIntent.putExtra("start_session", true);
                        break;
                    }
                }

            }
        }


        // Both the audio and the video player receive the course data and the session bundle.
        audioIntent.putExtra("modelCurrentsData", modelCurrentsData);
        audioIntent.putExtra("session_bundle", bundleSession);
        startActivity(audioIntent);
        // Swaps the default activity transition for a fade.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A null track does nothing; offline only shows a message. The file is stored in the app's
     * internal files directory under the module_voice_track name, and an existing file is not
     * downloaded again.
     */
    protected void downloadNextDaySession(ModelTrack modelTrack) {
        if (modelTrack != null) {
            if (!Utils.isOnline()) {
                Utils.boastMe("Internet connection is not available");
            } else {
                String filepath = null;
                // Any exception while building the name or starting the download is printed and
                // swallowed, so playback still starts.
                try {
                    filepath = modelCurrentsData.getTimeline().getCurrent_module() + "_" +
                            modelCurrentsData.getTimeline().getCurrent_voice() + "_" + modelTrack.getName().replaceAll("\\s", "_");
                    LogMe.i("","next day File downlaoding "+filepath);
                    File file = new File(getActivity().getFilesDir(), "" + filepath);
                    if (!file.exists()) {    //download if not exists
                        // Callbacks only log; a failed download leaves no record, so a later call
                        // retries only when no file exists at that path.
                        new DownloadSessionService().download(getContext(), modelTrack.getUrl(), filepath, new DownloadSessionService.OnDownloadResponse() {

                            @Override
                            public void onSuccess(int i, Header[] headers, File file) {
                                LogMe.i("","Next session download complete");

                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                // Percent as float math. Example: 512 of 2048 bytes gives 25; a
                                // total size of 0 does not throw because the division is on
                                // floats.
                                LogMe.i("","next session progress bytesWritten" + (int) (bytesWritten * 100F / totalSize) + " totalSize " + totalSize);
                            }

                            @Override
                            public void onError(int i, Header[] headers, Throwable throwable, File file) {
                                LogMe.i("","Error while donwload next session");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onIsNotPaidUser() {
        // Non-paying users get the upgrade dialog instead of a session.
        showUpgradeDialog();
    }


    @Override
    public void showSubscriptionsScreen() {
        Intent subscriptionsIntent = new Intent(getActivity(), SubscriptionsActivity.class);
        startActivity(subscriptionsIntent);
    }

    /**
     * "Later" only dismisses; "Upgrade" dismisses, then opens the subscriptions screen 300 ms
     * later.
     */
    public void showUpgradeDialog() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Unlock the world of Aware")
                .setContentText("Like what you've learned so far? Please upgrade to continue.")
                .setCancelText("Later")
                .setConfirmText("Upgrade")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // The delay runs after the dismiss animation starts, before the new
                        // activity opens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSubscriptionsScreen();
                            }
                        }, 300);
                    }
                })
                .show();
    }

    @Override
    public void onHideCourseComplete() {
        try{
        // Acts only when the activity's current fragment is not a HomeFragment; a new one is
        // created with "Course Complete" as the previous screen.
        if (!(((MainActivity) getActivity()).fragment instanceof HomeFragment)) {
            ((MainActivity) getActivity()).fragment = HomeFragment.newInstance(userDataModel, mEncodedEmail, "Course Complete");
            if (((MainActivity) getActivity()).fragment != null) {
                // After 300 ms the activity selects tab 0 and shows the new fragment; the catch
                // below covers the code before posting, not this runnable, which runs later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).changeSelectedTabView(0, true);
                        ((MainActivity) getActivity()).replaceFragment(((MainActivity) getActivity()).fragment, HomeFragment.class.getSimpleName());
                    }
                }, 300);
            }
        }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    @Override
    public void onCourseComplete() {
        // Guarded by the activity-level courseCompleteDialogShown flag, which the dialog code
        // below sets, so the dialog is shown once per activity.
        if(modelCurrentsData.getTimeline()!= null&& !((MainActivity) getActivity()).courseCompleteDialogShown) {
            String module = modelCurrentsData.getTimeline().getCurrent_module();
            // Database path is currents/<encoded email>/courses/<module>.
            final DatabaseReference mCurrentsTimelineRef = FirebaseDatabase.getInstance().getReference()
                    .child("currents/" + mEncodedEmail + "/courses/" + module);
           mCurrentsTimelineRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Only a missing course node is written; an existing one is left unchanged.
                    if (!dataSnapshot.exists()) {
                        // The local user courses map is updated before the write is sent.
                        modelCurrentsData.getUserCourses()
                                .getCourses().put(modelCurrentsData.getTimeline().getCurrent_module(),
                                modelCurrentsData.getTimeline());
                        // Jackson turns the timeline's properties into a map; updateChildren
                        // merges those keys into the node.
                        Map<String, Object> timelineUpdate = new ObjectMapper().convertValue(modelCurrentsData.getTimeline(), Map.class);
                        mCurrentsTimelineRef.updateChildren(timelineUpdate,
                                new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    }
                                });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            // The dialog appears 800 ms later, whether or not the read above has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        JSONObject prop = new JSONObject();
                        prop.put("Action", "Timeline Screen");
                        AwareTracker.trackMPEvent(HomeFragment.this.getActivity(), "Course Complete", prop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP","Unable to add properties to JSONObject");
                    }
                    ((MainActivity) getActivity()).courseCompleteDialogShown = true;
                    // Course-complete dialog whose title and recommendation both use the finished
                    // course's title.
                    SweetAlertDialog mCourseCompleteDialog = new SweetAlertDialog(HomeFragment.this.getContext(), SweetAlertDialog.COURSE_COMPLETE_TYPE);
                    mCourseCompleteDialog.setCourseCompleteName("" + modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());
                    mCourseCompleteDialog.setCourseCompleteDescp("You have successfully completed the "
                            + modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle() + " course. "
                            + "Continue with Daily Guide to practice the exercises you have learned till now.");
                    mCourseCompleteDialog.setRecommendedCourse("Recommended Course\n" + "Daily Guide - "
                            + modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());
                    // Leaves the dialog and asks the activity to list other courses.
                    mCourseCompleteDialog.setOnViewOtherCoursesClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                JSONObject prop = new JSONObject();
                                prop.put("Action", "View Other Courses");
                                AwareTracker.trackMPEvent(HomeFragment.this.getActivity(), "Interaction Course Completed", prop);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP","Unable to add properties to JSONObject");
                            }
                            ((MainActivity) getActivity()).viewOtherCourses("Course Complete");
                            sweetAlertDialog.dismiss();
                        }
                    });
                    // Starts the daily guide that belongs to the finished course.
                    mCourseCompleteDialog.setContinueDailyGuideClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                JSONObject prop = new JSONObject();
                                prop.put("Action", "Get Started");
                                AwareTracker.trackMPEvent(HomeFragment.this.getActivity(), "Interaction Course Completed", prop);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP","Unable to add properties to JSONObject");
                            }
                            // Example: a course key "foundation" starts the module
                            // "foundation_daily_guide".
                            onGetStartedDailyGuide(modelCurrentsData.getCurrentCourseDetails().getKey() + "_daily_guide");
                            sweetAlertDialog.dismiss();
                        }
                    });
                    mCourseCompleteDialog.show();
                }
            }, 800);
        }
    }

    /**
     * User id read from shared preferences in onCreateView and passed to both presenter loads.
     */
    String Uid;

    public void onGetStartedDailyGuide(String module) {
        checkIfCourseExists(module);
    }

    /**
     * Looks up the module under the user's current courses. If present, the stored timeline is
     * reused; if absent, a new one at day 1 is created along with a modules mapping. Either way,
     * the leaving course's current day is saved first and addCourseToCurrents follows.
     */
    private void checkIfCourseExists(final String module) {
        Controller.getInstance().mUserCurrentsCoursesRef
                .child(module)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Timeline of the course being switched to, as stored in the database.
                            final Timeline t = dataSnapshot.getValue(Timeline.class);

                            // send ga event
                            AwareTracker.sendGA(HomeFragment.this.getActivity(), "My Courses", "Changed course", "From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + t.getCurrent_module());
                            LogMe.i("","Switching courses => From " + modelCurrentsData.getTimeline().getCurrent_module() + " to " + t.getCurrent_module());
                            // Deletes local files for the course being left, using its base course
                            // when it is a daily guide and its own key otherwise.
                            Utils.removeFilesFor(modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE ? modelCurrentsData.getCurrentCourseDetails().getBaseCourse() : modelCurrentsData.getCurrentCourseDetails().getKey());
                            // Captured once, before the write, so exactly one of the two paths
                            // below calls addCourseToCurrents.
                            final boolean startedOffline = !Utils.isOnline();
                            Controller.getInstance().mUserCurrentsCoursesRef
                                    .child(modelCurrentsData.getTimeline().getCurrent_module())
                                    .child("current_day")
                                    .setValue(modelCurrentsData.getTimeline().getCurrent_day(), new DatabaseReference.CompletionListener() {
                                // Online, the switch waits for the write's completion callback.
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // result of updating a directory to check if online connection
                                    if (!startedOffline) {
                                        addCourseToCurrents(t);
                                    }
                                }
                            });
                            // Offline, the switch proceeds at once rather than waiting on the
                            // write's completion.
                            if (startedOffline) {
                                addCourseToCurrents(t);
                            }
                            // Tracks the course that was switched to, with the value "Yes".
                            try {
                                JSONObject prop = new JSONObject();
                                prop.put("Action", t.getCurrent_module());
                                prop.put("Value", "Yes");
                                AwareTracker.trackMPEvent(HomeFragment.this.getActivity(), "Interaction My Courses Screen", prop);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP","Unable to add properties to JSONObject");
                            }
                        } else {
                            // save current day to course you are leaving, if you're coming back, it will fetch you the day
                            Controller.getInstance().mUserCurrentsCoursesRef
                                    .child(modelCurrentsData.getTimeline().getCurrent_module())
                                    .child("current_day").setValue(modelCurrentsData.getTimeline().getCurrent_day(), new DatabaseReference.CompletionListener() {
                                // Runs after the leaving course's day has been written.
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // New timeline for the target module starts at day "1" with
                                    // the user's current voice.
                                    final Timeline timeline = new Timeline(module, "1", modelCurrentsData.getTimeline().getCurrent_voice());
                                    // create modules mapping if doesn't exist
                                    DatabaseReference modulesMapRef = Controller.getInstance().mBaseRef.child("modulesMappings").child(mEncodedEmail);
                                    // Writes modulesMappings/<email>/<module> as
                                    // {complete_percentage: "0"}; updateChildren merges, so other
                                    // modules keep their mappings, and the call does not wait for
                                    // completion.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("complete_percentage", "0");
                                    Map<String, Object> modulesMap = new HashMap<String, Object>();
                                    modulesMap.put(timeline.getCurrent_module(), map);
                                    modulesMapRef.updateChildren(modulesMap);
                                    // The new timeline is then added to the current courses and
                                    // activated.
                                    addCourseToCurrents(timeline);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Reads currents/<email>/courses/<module>; a missing node is written from the timeline first
     * and the switch follows that write's completion, while an existing node is kept as stored and
     * the switch runs at once.
     */
    public void addCourseToCurrents(final Timeline timeline) {

        final DatabaseReference mCurrentsTimelineRef = FirebaseDatabase.getInstance().getReference()
                .child("currents/" + mEncodedEmail + "/courses/" + timeline.getCurrent_module());

        mCurrentsTimelineRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    Map<String, Object> timelineUpdate = new ObjectMapper().convertValue(timeline, Map.class);
                    mCurrentsTimelineRef.updateChildren(timelineUpdate,
                            new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // Switching waits until the write completes, so the reload
                                    // reads the new node.
                                    switchCourse(timeline);
                                }
                            });
                } else {
                    switchCourse(timeline);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Does nothing, not even raise onStartingDG, when the controller has no current timeline
     * reference.
     */
    private void switchCourse(Timeline timeline) {

        if (Controller.getInstance().mCurrentsTimelineRef != null) {
            // Day, module and voice are written as three separate values, not as one atomic
            // update.
            Controller.getInstance().mCurrentsTimelineRef.child("current_day").setValue(timeline.getCurrent_day());
            Controller.getInstance().mCurrentsTimelineRef.child("current_module").setValue(timeline.getCurrent_module());
            Controller.getInstance().mCurrentsTimelineRef.child("current_voice")
                    .setValue(timeline.getCurrent_voice());
            // Updates the local model, then raises the flag so the next onDataLoaded opens the
            // timeline fragment.
            modelCurrentsData.setTimeline(timeline);
            onStartingDG = true;

            // The view is attached again before the reload, so the result is delivered to this
            // fragment.
            homePresenter.attachView(this);
            homePresenter.getCurrentTimelineWithCourseDetails(mEncodedEmail,Uid);
        }
    }

    /**
     * Replaces the activity's counters with the given map: clearing first drops keys not present
     * in the new map.
     */
    @Override
    public void sessionCountersMap(Map<String, Integer> countersMap) {
        ((MainActivity) getActivity()).sessionsCountMap.clear();
        ((MainActivity) getActivity()).sessionsCountMap.putAll(countersMap);
    }

    /**
     * Only when page 1 is the energizers page is the reminder passed to the timeline page.
     */
    @Override
    public void onEnergizerPlayedReminderAdded(Map<String, Object> consecutiveMap) {
        if (adapter.getItem(1) instanceof CourseEnergizersFragment) {
            ((FragmentTimeline) adapter.getItem(0)).addNewEnergizerReminder(consecutiveMap);
        }
    }

    /**
     * Intentionally ignores mindy status updates in this fragment.
     */
    @Override
    public void onMindyMessagesStatus(ModelMindyMessagesStatus mindyMessagesStatus) {}

    /**
     * Parses the JSON array stored under "all" in the "discover_all" preferences, converting each
     * element to a ModelAllContentItem with Gson and appending it to the shared cache. Nothing
     * happens when the key is absent. A JSONException stops the loop, leaving items parsed before
     * it in the cache.
     */
    private void preLoadDiscoverAllList() {
        SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_all", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("all")) {
            try {
                // loading library list
                JSONArray contentObj = new JSONArray(sharedPreferences.getString("all", "[]"));
                // For a non-generic class this token's type is the same as
                // ModelAllContentItem.class.
                Type type = new TypeToken<ModelAllContentItem>() {
                }.getType();
                for (int j = 0; j < contentObj.length(); j++) {
                    ModelAllContentItem model = new Gson().fromJson(contentObj.get(j).toString(), type);
                    discoverAllChachedList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps pages in two parallel lists where the same index holds a fragment and its tab title;
     * positions are list indices, so removeFragment shifts later pages down by one.
     */
    private static class SingleHabitViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The outer class reads this list's size directly to tell whether page 1 exists.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public SingleHabitViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        /**
         * An out-of-range index throws IndexOutOfBoundsException from the list.
         */
        public void removeFragment(int positionValue) {
            mFragments.remove(positionValue);
            mFragmentTitles.remove(positionValue);
        }

        /**
         * Returns the stored instance rather than a new one, which lets the outer class check page
         * types with instanceof. Valid positions are 0 to getCount() - 1; any other position
         * throws from the list.
         */
        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position);
        }

        /**
         * Equals the number of added pages, one or two as used by the outer class.
         */
        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Titles come from addFragment and become the tab labels through setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


}
