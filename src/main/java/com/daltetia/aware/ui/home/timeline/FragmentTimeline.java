/*
 * Shows the current course's sessions as a timeline list, plus a banner web view and
 * pull-to-refresh. onCreate restores the user, encoded email and previous screen that newInstance
 * stored, and onCreateView binds views, attaches itself to the presenter and builds the adapter
 * over sessionsList. loadTimeline asks the presenter for data, which returns in
 * showSessionListWithReminders; that method refills sessionsList in place, types each item as
 * previous, current or future against the current day, then notifies the adapter and scrolls.
 * ModelCurrentsData supplies the current day, course type and completion percentage throughout.
 */
package com.daltetia.aware.ui.home.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.HomeFragment;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTimeline extends BaseFragment implements TimelineView {


    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private final static String ARG_USER_EMAIL = "email";
    private final static String ARG_USER = "user";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    @BindView(R.id.timeline_loading)
    TextView loadingView;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.timeline_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.aware_banner_web_view)
    WebView bannerWebView;
    /**
     * Rebuilt from the JSON argument in onCreate; loadBanner reads its paid status.
     */
    User userDataModel;
    @Inject
    TimelinePresenter timelinePresenter;
    /**
     * Source of current day, module, course details and completion percentage; each inject call
     * sets it and the presenter anew, and setModelCurrentsData can replace it.
     */
    @Inject
    ModelCurrentsData modelCurrentsData;
    /**
     * Stays null when onCreateView finds no module component, which is why onResume and onPause
     * check it.
     */
    private TSessionRecyclerViewAdapter adapter;
    /**
     * Handed to the adapter when the view is created, so setListener must run before onCreateView
     * for the adapter to get it.
     */
    private NewOnListFragmentInteractionListener mListener;
    private String mEncodedEmail = "";
    private MyCustomLayoutManager myCustomLayoutManager;
    private String mPreviousScreen = "";
    /**
     * Never reassigned, only cleared and refilled, so the reference passed to the adapter stays
     * the same list object.
     */
    private List<ModelTimelineItem> sessionsList = new ArrayList<>();

    public FragmentTimeline() {
    }

    /**
     * Creates a new timeline fragment for the given user.
     *
     * @param user   the user, stored as JSON in the arguments
     * @param param1 the encoded user email
     * @param param2 the previous screen
     * @return A new instance of FragmentTimeline.
     */
    public static FragmentTimeline newInstance(User user, String param1, String param2) {
        FragmentTimeline fragment = new FragmentTimeline();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, param1);
        args.putString(ARG_PREVIOUS_SCREEN, param2);
        // The user travels as a Gson JSON string and is parsed back with Gson in onCreate.
        args.putString(ARG_USER, new Gson().toJson(user));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing below runs, so userDataModel stays null and the app-component
        // injection is skipped.
        if (getArguments() != null) {

            Context ctx = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            Gson gson = new Gson();
            userDataModel = gson.fromJson(getArguments().getString(ARG_USER), User.class);
            // Created here with the context and replaced with a new one each time the view is created.
            myCustomLayoutManager = new MyCustomLayoutManager(ctx);

            // Fills the @Inject fields; onCreateView may inject again through the module
            // component, setting them once more.
            AwareApplication.singleton.getAppComponent().inject(this);

        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public FragmentTimeline setListener(NewOnListFragmentInteractionListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        // Fills the @BindView fields; every view access below depends on this running first.
        ButterKnife.bind(this, view);

        // Without a module component the presenter is not attached and no adapter or refresh
        // listener is set, but the banner below still loads.
        if (AwareApplication.singleton.getModleComponenet() != null) {
            AwareApplication.singleton.getModleComponenet().inject(FragmentTimeline.this);

            // Registers this fragment as the TimelineView that receives the presenter's results.
            timelinePresenter.attachView(this);


            myCustomLayoutManager = new MyCustomLayoutManager(getContext());
            recyclerView.setLayoutManager(myCustomLayoutManager);
            // The current day arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException.
            adapter = new TSessionRecyclerViewAdapter(sessionsList, Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day()), mListener);
            recyclerView.setAdapter(adapter);
            AwareTracker.trackGAScreenView(getActivity(), "Timeline Screen");

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner keeps showing until showSessionListWithReminders turns it off at
                    // its end.
                    swipeRefreshLayout.setRefreshing(true);
                    loadTimeline();
                }
            });

        }

        loadBanner();
        return view;
    }

    /**
     * Load the aware banner
     */
    private void loadBanner() {

        // Chooses between two banner pages by the user's paid status.
        if (userDataModel.isPaidUser()) {
            // Appending the current time in milliseconds gives each load a different URL, so a
            // copy cached under an earlier URL is not reused.
            bannerWebView.loadUrl("https://www.banner-host.example/aware-paid-user-banner.html?timestamp=" + Calendar.getInstance().getTimeInMillis());
        } else {
            bannerWebView.loadUrl("https://www.banner-host.example/aware-free-user-banner.html?timestamp=" + Calendar.getInstance().getTimeInMillis());
        }

        bannerWebView.setVisibility(View.VISIBLE);

    }

    public void loadTimeline() {
        String currentModule = modelCurrentsData.getTimeline().getCurrent_module();

        String scope = currentModule;

        // For daily guide courses the presenter is scoped to the base course rather than the
        // current module; the module is still passed on its own.
        if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
            scope = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
        }

        // Skipped if injection never supplied a presenter.
        if (timelinePresenter != null) {
            timelinePresenter.loadTimelineData(modelCurrentsData.getCurrentCourseDetails().isHasResources(),
                    currentModule, scope, mEncodedEmail);
        }
    }


    /**
     * Call back from the presenter layer
     *
     * @param list of tracks
     */
    @Override
    public void showSessionListWithReminders(List<ModelTimelineItem> list) {

        // Replaces the contents of the existing list rather than the list itself.
        sessionsList.clear();
        sessionsList.addAll(list);

        ((HomeFragment) getParentFragment()).setAppBarTitle(modelCurrentsData.getCurrentCourseDetails().getInfo().getTitle());

        /***
         * Set the header on the timeline
         */
        adapter.setHeader(modelCurrentsData.getCurrentCourseDetails(),
                Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage()));

        /** Set the Current Session **/
        int lastTaken = Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day()) - 1;

        // lastTaken above is the zero-based index of the current day, current day minus one.
        // Courses rebuild every item: with five sessions and lastTaken 2 the types come out
        // previous, previous, current, future, future.
        if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_COURSE) {

            List<ModelTimelineItem> tempTracks = new ArrayList<>();

            // Works from a copy so sessionsList can be cleared and refilled in the same order.
            tempTracks.addAll(sessionsList);

            sessionsList.clear();

            for (int i = 0; i < tempTracks.size(); i++) {

                ModelTrack theTrack = tempTracks.get(i).getSessionData();

                // Only index lastTaken gets the current flag; if lastTaken is past the end of the
                // list, no track does.
                if (lastTaken == i) {
                    theTrack.setCurrent(true);
                } else {
                    theTrack.setCurrent(false);
                }


                // Marks the track when its name is a key in the item's reminder map; this loop
                // only sets the flag and never clears it.
                if (tempTracks.get(i).getRemindersSetMap().containsKey(theTrack.getName())) {
                    theTrack.isReminderSet = true;
                }

                // Each item is rebuilt as a new ModelTimelineItem carrying the old reminder map
                // and track.
                ModelTimelineItem timelineItem = new ModelTimelineItem();
                timelineItem.setRemindersSetMap(tempTracks.get(i).getRemindersSetMap());
                timelineItem.setSessionData(theTrack);

                if (i < lastTaken) {
                    timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_PREVIOUS);
                } else if (i > lastTaken)
                    timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_FUTURE);
                else
                    timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_CURRENT);

                int percentage = Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage());

                // At 100 percent completion the current item is typed previous as well, so no row
                // remains current.
                if (modelCurrentsData.getModuleMapping().getComplete_percentage() != null && percentage == 100 && theTrack.isCurrent()) {
                    timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_PREVIOUS);
                }

                // Courses never show the infinite view.
                timelineItem.setShowInfiniteView(false);

                sessionsList.add(timelineItem);
            }
        } else {
            // diffSize equals origSize only when currentDay is 1. In that case the existing items
            // are only re-typed, with no extra days and no infinite view.
            int currentDay = Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day());
            int origSize = sessionsList.size();
            int diffSize = origSize - currentDay + 1;

            if (diffSize == origSize) {
                // Only the type changes here; current and reminder flags on the tracks are left as
                // they were.
                for (int i = 0; i < sessionsList.size(); i++) {
                    if (i < lastTaken) {
                        sessionsList.get(i).setType(TSessionRecyclerViewAdapter.TYPE_PREVIOUS);

                    } else if (i > lastTaken) {
                        sessionsList.get(i).setType(TSessionRecyclerViewAdapter.TYPE_FUTURE);

                    } else {
                        sessionsList.get(i).setType(TSessionRecyclerViewAdapter.TYPE_CURRENT);

                    }
                }
            } else {
                // Appends currentDay - 1 extra days, copied cyclically from the first four sessions and
                // named after the originals. For example, with 4 sessions and current day 3 it
                // adds "Day 5" and "Day 6", copied from sessions 0 and 1. The list must hold at
                // least min(4, currentDay - 1) items.
                List<ModelTimelineItem> tempTracks = new ArrayList<>();

                // Extend the list by repeating the first four sessions as extra days
                for (int i = 0, k = 0; k < currentDay - 1; k++, i++) {

                    // i cycles through source indices 0 to 3 while k keeps counting, so day
                    // numbers keep rising across cycles.
                    if (i == 4) {
                        i = 0;
                    }

                    // Starts from a new ModelTrack built from the source track, then renames it
                    // and clears its current flag.
                    ModelTrack trackItem = new ModelTrack(sessionsList.get(i).getSessionData());
                    trackItem.setName("Day " + (origSize + k + 1));
                    trackItem.setCurrent(false);
                    ModelTimelineItem timelineItem = new ModelTimelineItem();
                    timelineItem.setRemindersSetMap(sessionsList.get(i).getRemindersSetMap());
                    timelineItem.setSessionData(trackItem);
                    tempTracks.add(timelineItem);
                }

                // The added days go after all original sessions.
                sessionsList.addAll(sessionsList.size(), tempTracks);

                // The combined list then goes through the same retyping as courses, over originals
                // and added days alike.
                tempTracks.clear();
                tempTracks.addAll(sessionsList);
                sessionsList.clear();

                for (int i = 0; i < tempTracks.size(); i++) {

                    ModelTrack theTrack = tempTracks.get(i).getSessionData();

                    if (lastTaken == i) {
                        theTrack.setCurrent(true);
                    } else {
                        theTrack.setCurrent(false);
                    }


                    if (tempTracks.get(i).getRemindersSetMap().containsKey(theTrack.getName())) {
                        theTrack.isReminderSet = true;
                    }

                    ModelTimelineItem timelineItem = new ModelTimelineItem();
                    timelineItem.setRemindersSetMap(tempTracks.get(i).getRemindersSetMap());
                    timelineItem.setSessionData(theTrack);

                    if (i < lastTaken) {
                        timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_PREVIOUS);
                    } else if (i > lastTaken)
                        timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_FUTURE);
                    else
                        timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_CURRENT);

                    int percentage = Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage());

                    if (modelCurrentsData.getModuleMapping().getComplete_percentage() != null && percentage == 100 && theTrack.isCurrent()) {
                        timelineItem.setType(TSessionRecyclerViewAdapter.TYPE_PREVIOUS);
                    }

                    // Only the last item of a daily guide list shows the infinite view; with 6
                    // items, only index 5.
                    if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE && tempTracks.size() - 1 == i) {
                        timelineItem.setShowInfiniteView(true);
                    } else {
                        timelineItem.setShowInfiniteView(false);
                    }


                    sessionsList.add(timelineItem);
                }

            }

        }


        // Tells MainActivity the timeline has loaded unless its deep link check is already done;
        // the host activity must be a MainActivity.
        if (!((MainActivity) getActivity()).dynamicDeepLinkChecked)
            ((MainActivity) getActivity()).onTimelineLoadedComplete();

        // Gives the adapter the same zero-based current index before the refresh.
        adapter.setCurrent(lastTaken);

        adapter.notifyDataSetChanged();

        // Scroll and completion callbacks run 200 ms later on the main thread, after the data
        // change above.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = lastTaken;

                // Daily guides shift the target one row further.
                if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
                    position++;
                }

                // One more row is added while lastTaken is below the course duration. A course on
                // day 3 of 10 has lastTaken 2 and scrolls to 3; a daily guide on the same day
                // scrolls to 4.
                if (lastTaken >= Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration())) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    recyclerView.smoothScrollToPosition(position + 1);
                }

                // Only courses report completion: 100 percent calls onCourseComplete, anything
                // else onHideCourseComplete, and nothing is called without a listener.
                if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_COURSE) {

                    int percentage = Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage());
                    if (percentage == 100) {
                        if (mListener != null) {
                            mListener.onCourseComplete();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onHideCourseComplete();
                        }
                    }
                }


            }
        }, 200);

        ViewAnimator
                .animate(recyclerView)
                .fadeIn()
                .duration(500)
                .start();

        // Swaps the loading text for the list once items are ready.
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);


        /**
         * Ratings Popup
         */
        if (lastTaken == 6 && modelCurrentsData.getTimeline().getCurrent_module().equals("foundation")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRatingsDialog();
                }
            }, 500);
        }

        // Ends a pull-to-refresh started in onRefresh.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Shows a two-step feedback dialog only while the flag in default shared preferences is unset.
     */
    private void showRatingsDialog() {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);


        if (!prefs.getBoolean("review_popup_shown", false)) {

            // The flag is committed before the dialog appears, so the prompt counts as shown
            // whatever the user picks, even if it is just dismissed.
            prefs.edit().putBoolean("review_popup_shown", true).commit();

            final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
            pDialog.setTitleText("Feedback");
            pDialog.setContentText("You're off to a great start. Are you enjoying Aware?");
            pDialog.setConfirmText("Yes");
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Reuses the same dialog: it is dismissed, given new text and listeners for
                    // the rating step, then shown again.
                    sDialog.dismiss();
                    sDialog.setTitleText("Rate Us");
                    sDialog.setContentText("How about a rating on the Play Store, then?");
                    sDialog.setConfirmText("Ok, sure");
                    sDialog.showCancelButton(true);
                    sDialog.setCancelText("No, thanks");
                    sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            try {
                                // Both answers on the second step are logged the same way to both
                                // trackers, differing only in the action label.
                                JSONObject properties = new JSONObject();
                                properties.put("Action", "Clicked Yes");
                                AwareTracker.trackMPEvent(null, "App Rating", properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                            AwareTracker.sendGA(getActivity(), "App Rating", "Clicked Yes", "Clicked Yes");
                            // ACTION_VIEW on the store details page opens it in whatever app
                            // handles that link.
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.daltetia.aware"));
                            startActivity(goToMarket);
                        }
                    });
                    sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("Action", "Clicked No");
                                AwareTracker.trackMPEvent(null, "App Rating", properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                            }
                            AwareTracker.sendGA(getActivity(), "App Rating", "Clicked No", "Clicked No");
                        }
                    });
                    sDialog.show();
                }
            });
            pDialog.showCancelButton(true);
            pDialog.setCancelText("No");
            // A No on the first step only closes the dialog; nothing is logged.
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }


    }

    /**
     * Does nothing, so after an error the loading text and any refresh spinner stay as they were.
     */
    @Override
    public void onPresentationError(String errorString) {

    }


    /**
     * Records a new reminder on the day before the current one, at index current day minus 2
     * clamped to 0: day 3 gives index 1, days 1 and 2 give index 0. The map needs an
     * EnergizerReminders under new_reminder; any exception, such as a missing entry or a different
     * holder type, is printed and swallowed.
     */
    public void addNewEnergizerReminder(Map<String, Object> strEnergizerReminder) {

        try {
            int current_day = Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day());

            int prevDay = current_day - 2;

            if (prevDay <= 0) {
                prevDay = 0;
            }

            if (strEnergizerReminder.size() > 0) {
                EnergizerReminders energizerReminders = (EnergizerReminders) strEnergizerReminder.get("new_reminder");
                // Stored under the reminder's name, the key that showSessionListWithReminders
                // checks against track names.
                sessionsList.get(prevDay).getRemindersSetMap().put("" + energizerReminders.getName(), energizerReminders);
                sessionsList.get(prevDay).getSessionData().setReminderSet(true);

                // Adapter positions run one ahead of list indices here, so prevDay + 1 is the row
                // for that item; it is null when that row is not laid out.
                View itemView = myCustomLayoutManager.findViewByPosition(prevDay + 1);
                if (itemView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                    // The holder is cast to PreviousDayViewHolder, its viewsAdded flag reset and
                    // its reminder rows removed before the adapter is notified.
                    if (viewHolder != null) {
                        ((TSessionRecyclerViewAdapter.PreviousDayViewHolder) viewHolder).viewsAdded = false;
                        if (((TSessionRecyclerViewAdapter.PreviousDayViewHolder) viewHolder).mRemindersLayout.getChildCount() > 0) {
                            ((TSessionRecyclerViewAdapter.PreviousDayViewHolder) viewHolder).mRemindersLayout.removeAllViews();
                        }
                        // When the row is off screen this notify is skipped; onResume notifies
                        // every row on return.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rebinds every row each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the adapter's play popup, if one is open, when the fragment pauses.
        if (adapter != null) {
            if (adapter.matrialPlayPopup != null) {
                adapter.matrialPlayPopup.dismiss();
            }
        }
    }

    /**
     * Host callbacks; this class itself calls only onCourseComplete and onHideCourseComplete, and
     * passes the listener on to the adapter.
     */
    public interface NewOnListFragmentInteractionListener {
        void showSubscriptionsScreen();

        void onIsNotPaidUser();

        void onCourseComplete();

        void onHideCourseComplete();

        void onListFragmentInteraction(ModelTrack currentModel, ModelTrack curDayTrack, View mLoaderView, boolean allowAllAccessDownload, int position);
    }

    /**
     * LinearLayoutManager whose smooth scrolls run at a fixed speed per inch, independent of
     * screen density.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {

        private static final float MILLISECONDS_PER_INCH = 50f;
        private Context mContext;

        public MyCustomLayoutManager(Context context) {
            super(context);
            mContext = context;

        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

                // Slows the smooth scroll down based on screen density
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Time per pixel is 50 ms divided by dots per inch, so an inch always takes 50
                    // ms: at 480 dpi a pixel takes about 0.104 ms and 960 px take 100 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Gives the scroller the direction to the target from the enclosing layout
                    // manager.
                    return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }


            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

    }

    /**
     * Replaces the data source; a later injection overwrites it again.
     */
    public void setModelCurrentsData(ModelCurrentsData modelCurrentsData) {
        this.modelCurrentsData = modelCurrentsData;
    }


}
