/*
 * Shows a course's resources as two lists, a horizontal strip of videos and a vertical list of
 * reads, fetched through CourseResourcesPresenter. The host sets ModelCurrentsData first. Then
 * onCreateView injects the presenter, attaches itself as its view, requests resources for the
 * chosen week and builds both adapters over the fragment's own lists. When the presenter calls
 * showResources, those same list objects are refilled and the adapters notified. Row clicks come
 * back through ResourceItemClickListener by position. Each click is logged as a tracking event,
 * then a video opens VideoPlayerActivity and a read opens an in-app web view.
 */
package com.daltetia.aware.ui.home.resources;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.ui.VideoPlayerActivity;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.log.LogMe;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseResourcesFragment extends BaseFragment implements CourseResourcesView {

  /**
   * Assigned by the injection in onCreateView, and only when the application's component is not
   * null.
   */
  @Inject public CourseResourcesPresenter resourcesPresenter;

  @BindView(R.id.resource_rv_videos) RecyclerView rvVideos;
  @BindView(R.id.resource_rv_reads) RecyclerView rvReads;

  /**
   * These two list instances are handed to the adapters and never replaced, only cleared and
   * refilled, so the adapters always read the current contents.
   */
  private List<ModelResourcesData.ResourceVideos> resourceVideosList = new ArrayList<>();
  private List<ModelResourcesData.ResourceReads> resourceReadsList = new ArrayList<>();

  private ReadsAdapter readsAdapter;
  private VideoAdapter videosAdapter;

  /**
   * Must be set through setModelCurrentsData before onCreateView runs, since that method reads the
   * timeline and course details from it without a null check.
   */
  private ModelCurrentsData modelCurrentsData;
  /**
   * Holds the last result delivered to showResources, and is null until the first load arrives.
   */
  private ModelResourcesData resourcesData;

  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mPreviousScreen;


  public CourseResourcesFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 The previous screen.
   * @return A new instance of fragment CourseResourcesFragment.
   */
  public static CourseResourcesFragment newInstance(String param1, String param2) {
    CourseResourcesFragment fragment = new CourseResourcesFragment();
    Bundle args = new Bundle();
    // Both values go into the arguments bundle so the system can restore them when it recreates
    // the fragment, and onCreate reads them back from there.
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are absent when the fragment is built with the bare constructor, and both fields
    // then stay null.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mPreviousScreen = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_course_resources, container, false);
    ButterKnife.bind(this, view);

    if (((AwareApplication) (getActivity().getApplication())).getModleComponenet() != null) {
      ((AwareApplication) (getActivity().getApplication())).getModleComponenet().inject(this);
      resourcesPresenter.attachView(this);
    }

    // The week passed to the presenter is the timeline's current module, except for daily-guide
    // courses, which use the base course instead.
    String week = modelCurrentsData.getTimeline().getCurrent_module();
    if ((modelCurrentsData.getCurrentCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE)) {
      week = modelCurrentsData.getCurrentCourseDetails().getBaseCourse();
    }

    // The request is asynchronous, so its result arrives later through showResources or
    // onPresentationError.
    resourcesPresenter.getResources(week);

    // Integer.parseInt throws NumberFormatException if the timeline's current day is not a plain
    // integer. The parsed day and the course type let the adapter decide which rows are locked.
    videosAdapter = new VideoAdapter(getContext(), resourceVideosList,
        Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day()),
        modelCurrentsData.getCurrentCourseDetails().getCourseType(),
        new ResourceItemClickListener() {
          @Override public void onResourceClicked(int position) {

            // Tracking records the clicked item's type and id. A JSONException is only logged, so
            // playback still starts.
            try {
              JSONObject properties = new JSONObject();
              properties.put("Type", resourceVideosList.get(position).getType());
              properties.put("ID", resourceVideosList.get(position).getId());
              AwareTracker.trackMPEvent(getActivity(), "Played Resource Video", properties);
            } catch (JSONException exception) {
              exception.printStackTrace();
              LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }

            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            // The URL is looked up by the clicked position in the shared list, which lines up with
            // the adapter's rows.
            intent.putExtra("video_url", (resourceVideosList.get(position).getUrl()));
            startActivity(intent);
          }
        });
    rvVideos.setNestedScrollingEnabled(false);
    // Videos are laid out in a single horizontal row, unlike the reads list below, which uses the
    // default vertical orientation.
    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    rvVideos.setLayoutManager(horizontalLayoutManager);
    rvVideos.setAdapter(videosAdapter);

    readsAdapter = new ReadsAdapter(getContext(), resourceReadsList,
        Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day()),
        modelCurrentsData.getCurrentCourseDetails().getCourseType(),
        new ResourceItemClickListener() {
          @Override public void onResourceClicked(int position) {

            try {
              JSONObject properties = new JSONObject();
              properties.put("Type", resourceReadsList.get(position).getType());
              properties.put("ID", resourceReadsList.get(position).getId());
              AwareTracker.trackMPEvent(getActivity(), "Read Resource Article", properties);
            } catch (JSONException exception) {
              exception.printStackTrace();
              LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }

            // Reads open in the in-app web view rather than in a separate activity.
            showBlog(resourceReadsList.get(position).getUrl());
          }
        });
    rvReads.setNestedScrollingEnabled(false);
    LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext());
    rvReads.setLayoutManager(verticalLayoutManager);
    rvReads.setAdapter(readsAdapter);

    return view;
  }

  /**
   * Returns the last loaded resources, or null before any load has arrived.
   */
  public ModelResourcesData getResroucesData() {
    return resourcesData;
  }

  /**
   * Must run after onCreateView has built both adapters, because it notifies them directly. The
   * new reads and videos replace any earlier contents rather than adding to them.
   */
  @Override public void showResources(ModelResourcesData modelResourcesData) {
    resourcesData = modelResourcesData;

    resourceReadsList.clear();
    resourceReadsList.addAll(modelResourcesData.getReads());
    readsAdapter.notifyDataSetChanged();

    resourceVideosList.clear();
    resourceVideosList.addAll(modelResourcesData.getVideos());
    videosAdapter.notifyDataSetChanged();

    LogMe.i("", "Resources has been loaded, and adapter has been notified");
  }

  @Override public void onPresentationError(String errorMessage) {

  }

  /**
   * Must be called before the fragment's view is created.
   */
  public void setModelCurrentsData(ModelCurrentsData modelCurrentsData) {
    this.modelCurrentsData = modelCurrentsData;
  }

  /**
   * Receives the adapter position of a clicked, unlocked row, and locked rows never call it.
   */
  public interface ResourceItemClickListener {
    public void onResourceClicked(int position);
  }

  /**
   * Opens the URL in FinestWebView styled with the app's colors. The URL text and the open-with
   * and copy-link menu items are hidden, app cache is on, and entering and leaving use fade
   * animations.
   */
  private void showBlog(String url) {
    new FinestWebView.Builder(getContext())
        .showUrl(false)
        .statusBarColorRes(R.color.colorPrimaryDark)
        .toolbarColorRes(R.color.colorPrimary)
        .titleColorRes(R.color.finestWhite)
        .urlColorRes(R.color.white)
        .iconDefaultColorRes(R.color.finestWhite)
        .progressBarColorRes(R.color.finestWhite)
        .showMenuOpenWith(false)
        .showMenuCopyLink(false)
        .webViewAppCacheEnabled(true)
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.fade_out)
        .show(url);
  }
}
