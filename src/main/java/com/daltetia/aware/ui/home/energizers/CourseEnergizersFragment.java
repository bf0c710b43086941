/*
 * Shows the energizer days of the current course in a vertical list and connects that list to a
 * presenter. onCreateView binds the list, injects the presenter when the application's component
 * exists, attaches this fragment as the presenter's view and builds the adapter. The course comes
 * from model data passed in through loadEnergizersData. The presenter returns days through
 * showEnergizers, which refills the shared list, refreshes the adapter and asks for reminders;
 * those come back through showEnergizerReminders. Two hint popups point at row 0, the reminder
 * hint first and then the play hint; onPause dismisses them and onDestroyView cancels one still
 * waiting.
 */
package com.daltetia.aware.ui.home.energizers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.MaterialTargetPopup;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.ui.HomeFragment;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class CourseEnergizersFragment extends BaseFragment implements CourseEnergizersView {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.energizers_list)
    RecyclerView rvEnergisersListView;
    @Inject
    public CourseEnergizersPresenter presenter;
    private String mParam1;
    /**
     * Read from the second argument key in onCreate; stays null when the fragment was built
     * without arguments.
     */
    private String mPreviousScreen;
    private LinearLayoutManager mVerticalLinearLayoutManager;
    /**
     * The adapter is given this same instance, so showEnergizers refills it in place before
     * notifyDataSetChanged instead of assigning a new list.
     */
    private List<Day> energizersList = new ArrayList<>();
    /**
     * Until this is set, the no-argument loadEnergizersData returns without making a request.
     */
    private ModelCurrentsData modelCurrentsData;
    private MaterialTargetPopup playEnergizerPopup;
    private MaterialTargetPopup reminderPopup;
    /**
     * Final, so that onDestroyView clears the same handler that showMaterialPopup posted to.
     */
    private final Handler popupHandler = new Handler();
    private SharedPreferences reminderPrefs;
    /**
     * A snapshot of every entry in the reminder preferences, taken once in onCreateView.
     */
    private Map<String, ?> reminderKeys;
    /**
     * Reset to an empty string at the start of each load, then set to the base course key for
     * daily guide courses or to the course's own key otherwise.
     */
    private String courseKey;
    private EnergizerRecyclerViewAdapter adapter;

    public CourseEnergizersFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static CourseEnergizersFragment newInstance(String param1, String param2) {
        CourseEnergizersFragment fragment = new CourseEnergizersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mPreviousScreen = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_course_energizers, container, false);
        ButterKnife.bind(this, rootView);


        // Injection, attaching and list setup run only when the component exists; otherwise
        // presenter, adapter and layout manager stay null, and both loaders skip their request
        // because presenter is null.
        if (((AwareApplication) getActivity().getApplication()).getModleComponenet() != null) {
            ((AwareApplication) getActivity().getApplication()).getModleComponenet().inject(this);
            // The view must be attached before setViewData, because setViewData ends in
            // loadEnergizersData, which calls presenter.getEnergizersList.
            presenter.attachView(this);
            setViewData();
        }

        reminderPrefs = getContext().getSharedPreferences(
                "energizers_pi_ids", Context.MODE_PRIVATE);
        reminderKeys = reminderPrefs.getAll();
        return rootView;
    }

    /**
     * Shows the reminder hint on row 0, then the play hint once it is hidden. When the runnable
     * runs, row 0 must be laid out, because findViewByPosition(0) returns null for a row that is
     * not. The 400 ms delay gives the list time to lay out; onDestroyView drops a hint still waiting.
     */
    public void showMaterialPopup() {
        popupHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        reminderPopup = new MaterialTargetPopup.Builder(getActivity())
                                .setTarget(mVerticalLinearLayoutManager.
                                        findViewByPosition(0).
                                        findViewById(R.id.energizer_set_reminder))
                                .setPrimaryText("")
                                .setSecondaryText("Set a reminder to take the energizer " +
                                        "whenever you want.")
                                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                .setBackgroundColour(ContextCompat
                                        .getColor(getActivity(), R.color.colorPrimary))
                                .setOnHidePromptListener(new MaterialTargetPopup.OnHidePromptListener() {
                                    @Override
                                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                                        // Hiding the reminder hint leads to the play hint whether
                                        // or not the target was tapped.
                                        showPlayMaterialPopup();
                                    }

                                    @Override
                                    public void onHidePromptComplete() {

                                    }
                                })
                                .show();
                    }
                }, 400);
    }

    /**
     * Targets the icon in row 0. It is called only from the reminder hint's hide listener, so it
     * runs after row 0 was already found for the first hint.
     */
    private void showPlayMaterialPopup() {
        playEnergizerPopup = new MaterialTargetPopup.Builder(getActivity())
                .setTarget(mVerticalLinearLayoutManager.findViewByPosition(0).
                        findViewById(R.id.item_energizer_icon))
                .setPrimaryText("")
                .setSecondaryText("Play Energizer at anytime of the day to stay relaxed throughout the day.")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setBackgroundColour(ContextCompat
                        .getColor(getActivity(), R.color.colorPrimary))
                .setOnHidePromptListener(new MaterialTargetPopup.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {

                    }

                    @Override
                    public void onHidePromptComplete() {

                    }
                })
                .show();
    }

    private void setViewData() {
        mVerticalLinearLayoutManager = new LinearLayoutManager(getContext());
        rvEnergisersListView.setNestedScrollingEnabled(false);
        rvEnergisersListView.setLayoutManager(mVerticalLinearLayoutManager);

        // The parent fragment is cast to HomeFragment, so this fragment must be hosted inside a
        // HomeFragment or the cast throws ClassCastException.
        adapter = new EnergizerRecyclerViewAdapter(getContext(), energizersList, "", "",
                (HomeFragment) getParentFragment());
        adapter.setFragmentContext(this);
        rvEnergisersListView.setAdapter(adapter);
        // A request is made here only if model data was set before the view was created.
        loadEnergizersData();
    }

    private void loadEnergizersData() {
        courseKey = "";
        if (modelCurrentsData == null) {
            return;
        }
        // A daily guide course lists the energizers of its base course, so its base course key is
        // requested; every other course type uses its own key.
        if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
            courseKey = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
        } else {
            courseKey = modelCurrentsData.getCurrentCourseDetails().getKey();
        }
        if (presenter != null)
            presenter.getEnergizersList(courseKey);
    }

    /**
     * Stores the data first, so that showEnergizers can later read its timeline. The argument is
     * dereferenced without a check and must not be null.
     */
    public void loadEnergizersData(ModelCurrentsData modelCurrentsData) {
        this.setModelCurrentsData(modelCurrentsData);
        this.courseKey = "";
        if (modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE) {
            courseKey = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
        } else {
            courseKey = modelCurrentsData.getCurrentCourseDetails().getKey();
        }
        // If this runs before onCreateView, presenter is still null and nothing is requested;
        // setViewData then repeats the load from the stored model data.
        if (presenter != null)
            presenter.getEnergizersList(courseKey);
    }

    @Override
    public void showEnergizers(ArrayList<Day> days) {
        energizersList.clear();
        energizersList.addAll(days);
        adapter.notifyDataSetChanged();
        // Reminders are requested only after the days arrive, because the request is built from
        // those days and the current timeline.
        presenter.getEnergizerReminders(days, modelCurrentsData.getTimeline());
    }

    @Override
    public void showEnergizerReminders(Map<String, EnergizerReminders> reminders) {
        adapter.setRemindersList(reminders);
    }

    @Override
    public void onPresentationError(String message) {
        // Shows fixed text and ignores the message passed in by the presenter.
        Utils.boastMe("Error while loading Energizers");
    }


    public void setModelCurrentsData(ModelCurrentsData modelCurrentsData) {
        this.modelCurrentsData = modelCurrentsData;
    }

    public ModelCurrentsData getModelCurrentsData() {
        return modelCurrentsData;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each popup is null until its hint has been shown, so both are checked before dismissing.
        if (reminderPopup != null) {
            reminderPopup.dismiss();
        }
        if (playEnergizerPopup != null) {
            playEnergizerPopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message, including a hint runnable that
        // has not run yet.
        popupHandler.removeCallbacksAndMessages(null);
    }
}
