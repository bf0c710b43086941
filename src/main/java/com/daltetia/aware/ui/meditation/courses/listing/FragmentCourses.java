/*
 * Shows the user's course categories in a RecyclerView and forwards course taps to the host
 * activity. onCreate reads the arguments written by newInstance, injects the presenter and
 * attaches this view. onCreateView builds the adapter and starts loading; loadModulesByUserMap
 * then passes the module mapping to the adapter and requests the course list, which
 * showCourseLists renders. The adapter and showCourseLists share coursesList, which is refilled in
 * place. Between onStart and onStop a receiver reloads the list whenever a finished download batch
 * is a zip file.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.receiver.DownloadManagerBatchCompletionReceiver;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentCourses#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentCourses extends Fragment implements CategoryCourseListView {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by both newInstance methods and read back in onCreate; param1 carries
     * the encoded email sent to the presenter and param2 the previous screen name reported to
     * analytics.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_ACTIVE_COURSE = "active_course";
    private static final String ARG_IS_DEEPLINK = "is_dl";
    private static final String ARG_DEEP_LINK_COURSE_KEY = "dl_course_key";

    private RecyclerView mRVCoursesList;
    private CategoryListAdapter adapter;
    private String mEncodedEmail;
    private String mPreviousScreen, activeCourse, deepLinkCourseKey;
    /**
     * Captured in onCreate and later cast to OnCategoryCourseItemClickListener, so the host must
     * implement that interface or taps and deep links throw ClassCastException.
     */
    private Context context;
    private LinearLayoutManager layoutManager;
    private boolean isDeepLink = false;

    /**
     * Set by the app component in onCreate and null before that.
     */
    @Inject
    CategoryCoursesPresenter coursesPresenter;
    /**
     * The same list object is given to the adapter, so showCourseLists must change its contents
     * rather than assign a new list.
     */
    private List<ModelCategoriesList> coursesList = new ArrayList<>();

    public FragmentCourses() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentCourses.
     */
    public static FragmentCourses newInstance(String param1, String param2,
                                              String activeCourse) {
        // Without the deep link keys, onCreate gets false for isDeepLink (the Bundle default) and
        // null for deepLinkCourseKey, so no course is opened automatically.
        FragmentCourses fragment = new FragmentCourses();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_ACTIVE_COURSE, activeCourse);
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentCourses newInstance(boolean isDeepLink, String deepLink, String param1, String param2,
                                              String activeCourse) {
        // Deep link variant: when isDeepLink is true, the first course whose key equals deepLink
        // ignoring case is sent to the host once the list loads.
        FragmentCourses fragment = new FragmentCourses();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_ACTIVE_COURSE, activeCourse);
        args.putBoolean(ARG_IS_DEEPLINK, isDeepLink);
        args.putString(ARG_DEEP_LINK_COURSE_KEY, deepLink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadModulesByUserMap(HashMap<String, ModuleMapping> moduleMappingHashMap) {
        // The mapping reaches the adapter before the course list is requested, so it is already
        // set when showCourseLists refreshes the rows; the adapter exists only after onCreateView
        // has run.
        adapter.setModuleMappingHashMap(moduleMappingHashMap);
        coursesPresenter.loadCourseList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection, the context and the layout manager are only set up when arguments exist, so
        // the fragment has to be created through newInstance.
        if (getArguments() != null) {
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_PARAM1);
            mPreviousScreen = getArguments().getString(ARG_PARAM2);
            layoutManager = new LinearLayoutManager(context);
            activeCourse = getArguments().getString(ARG_ACTIVE_COURSE);
            isDeepLink = getArguments().getBoolean(ARG_IS_DEEPLINK);
            deepLinkCourseKey = getArguments().getString(ARG_DEEP_LINK_COURSE_KEY);

            // The presenter field is only filled by this inject call, so it has to come before
            // attachView.
            AwareApplication.singleton.getAppComponent().inject(this);
            coursesPresenter.attachView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_category_courses, container, false);
        ButterKnife.bind(this, rootView);
        mRVCoursesList = (RecyclerView) rootView.findViewById(R.id.category_courses_rv);
        mRVCoursesList.setNestedScrollingEnabled(false);
        mRVCoursesList.setLayoutManager(layoutManager);
        // Adapter taps go straight to the host context; the same callback is reused for deep links
        // with flag 1.
        adapter = new CategoryListAdapter(coursesList, getContext(), activeCourse, new OnCategoryCourseItemClickListener() {
            @Override
            public void OnCategoryCourseItemClickListener(int flag, ModelCatCourseDetails modelCatCourseDetails) {
                // Send data to the parent activity via the listener
                ((OnCategoryCourseItemClickListener) context).OnCategoryCourseItemClickListener(flag, modelCatCourseDetails);
            }
        });
        mRVCoursesList.setAdapter(adapter);

        // Analytics event
        try {
            JSONObject props = new JSONObject();
            props.put("Previous Screen", mPreviousScreen);
            AwareTracker.trackMPEvent(getActivity(), "My Courses Screen", props);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }

        // Starts the load chain for this user, which continues in loadModulesByUserMap and ends in
        // showCourseLists.
        coursesPresenter.getModulesListByUser(mEncodedEmail);

        return rootView;
    }

    @Override
    public void onPresentationError(String message) {
        Utils.boastMe("There was an error while loading the list");
        LogMe.i("Presenter Errors", FragmentCourses.class.getSimpleName() + " - Error: " + message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so reloads only happen while the fragment is
        // started; the two calls must stay paired, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(downloadManagerBatchCompletionReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(downloadManagerBatchCompletionReceiver);
    }

    /**
     * Callback for an interaction with a course item of the list.
     */
    public interface OnCategoryCourseItemClickListener {
        /**
         * flag is passed through unchanged to the host; showCourseLists sends 1 for a deep link.
         */
        void OnCategoryCourseItemClickListener(int flag, ModelCatCourseDetails modelCatCourseDetails);
    }

    @Override
    public void showCourseLists(List<ModelCategoriesList> categoriesList) {
        // Refilled in place because the adapter holds this very list.
        coursesList.clear();
        coursesList.addAll(categoriesList);
        ViewAnimator.animate(mRVCoursesList).fadeIn().duration(500).start();
        adapter.notifyDataSetChanged();

        //Query for already downloaded files on the device via coursesPresenter
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                coursesPresenter.queryDownloads(getActivity(), false);
            }
        }, 500);

        // A matching course is reported to the host with flag 1, as a tap would be. Only the first
        // match is reported, and isDeepLink is then cleared so later reloads do not repeat it.
        if(isDeepLink) {
            for (int i = 0; i < categoriesList.size(); i++) {
                for(int j = 0; j < categoriesList.get(i).getCoursesList().size(); j++) {
                    // Both keys are lowercased before comparing, so a deep link key of
                    // "Sleep-Basics" matches a course key "sleep-basics"; categories and courses
                    // are scanned in list order.
                    if(categoriesList.get(i).getCoursesList().get(j).getKey().toLowerCase().equals(deepLinkCourseKey.toLowerCase())) {
                        // Send data to the parent activity via the listener
                        ((OnCategoryCourseItemClickListener) context).OnCategoryCourseItemClickListener(1, categoriesList.get(i).getCoursesList().get(j));
                        isDeepLink = false;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void showCourseDownloads(List<ModelDownload> downloadList) {
    }

    /**
     * Reloads the course list when a zip download batch completes
     */
    IntentFilter filter = new IntentFilter("com.novoda.downloadmanager.action.BATCH_COMPLETE");
    private BroadcastReceiver downloadManagerBatchCompletionReceiver = new DownloadManagerBatchCompletionReceiver() {

        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            super.onReceive(context, intent);

            // Skips everything when no presenter has been injected, for example when the fragment
            // had no arguments.
            if(coursesPresenter != null) {
                // -1 is the fallback when the intent carries no batch ID.
                long batchID = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", -1);
                // Only zip batches trigger a reload: a batch of type application/zip calls
                // loadCourseList, and any other MIME type is ignored. The host must be a
                // BaseActivity for this cast.
                if(((BaseActivity) getActivity()).downloadManager.getMimeTypeForDownloadedFile(batchID).equals("application/zip")) {
                    coursesPresenter.loadCourseList();
                }
            }
        }
    };
}
