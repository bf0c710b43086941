/*
 * Shows the user's course and single downloads in two RecyclerViews, fed by DownloadsListPresenter
 * through the DownloadsListView callbacks. onResume asks the presenter for the downloads, and each
 * result replaces the fragment's own lists, notifies the adapters and runs updateViews. While any
 * item is running or pending, updateViews posts a delayed re-query that closes the loop. The
 * visibility flag and handler removal stop that loop in onPause and onDestroyView, and the
 * presenter is detached in onDestroy.
 */
package com.daltetia.aware.ui.more.downloads;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the downloaded and downloading courses and singles. While a download runs, the lists are
 * refreshed every second; a row's stop or delete action removes the download and its files.
 */
public class DownloadsFragment extends Fragment implements DownloadsListView, IDownloadInteractionListener {

    /**
     * Argument keys shared by newInstance and onCreate; if only one side is changed, onCreate
     * reads null for that value.
     */
    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    private static final String SCREEN_NAME = "Downloads Screen";
    private static final long REFRESH_INTERVAL = 1000;

    @Inject
    DownloadsListPresenter downloadsListPresenter;

    /**
     * ButterKnife binds these in onCreateView and unbind clears them in onDestroyView, so they are
     * null outside that span; updateViews checks coursesRecyclerView for that reason.
     */
    RecyclerView coursesRecyclerView;
    RecyclerView singlesRecyclerView;
    NestedScrollView nestedScrollView;
    LinearLayout noDownloadsLayout;
    ZTextView courseDownloadCount;
    ZTextView singlesDownloadCount;
    ZTextView totalDownloadedSize;
    RelativeLayout coursesHeaderLayout;
    RelativeLayout singlesHeaderLayout;

    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    private Unbinder unbinder;

    /**
     * The adapters hold these lists; the presenter's lists are copied into them, never shared.
     */
    private List<ModelDownload> courseList = new ArrayList<>();
    private List<ModelDownload> singlesList = new ArrayList<>();
    private DownloadsCourseListAdapter courseAdapter;
    private DownloadsSinglesListAdapter singlesAdapter;

    private Handler refreshHandler = new Handler();
    /**
     * True only between onResume and onPause; both the runnable and scheduleRefresh check it, so
     * no query is posted for a hidden screen.
     */
    private boolean isVisible = false;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The guards skip the query if the fragment is no longer visible or attached when the
            // delayed post runs.
            if (isVisible && downloadsListPresenter != null && getActivity() != null) {
                // Passes true where onResume passes false. The results return through the view
                // callbacks, whose updateViews call posts the next run if a download is still
                // active.
                downloadsListPresenter.queryDownloads(getActivity(), true);
            }
        }
    };

    public DownloadsFragment() {
    }

    public static DownloadsFragment newInstance(String email, String previousScreen) {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, email);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
        }
        // Injection must come before attachView, since downloadsListPresenter stays null until the
        // app component fills it.
        AwareApplication.singleton.getAppComponent().inject(this);
        downloadsListPresenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The adapters receive the fragment's own lists, so rows change through clear and addAll
        // on these lists followed by notifyDataSetChanged.
        courseAdapter = new DownloadsCourseListAdapter(courseList, getActivity(), this);
        coursesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        coursesRecyclerView.setNestedScrollingEnabled(false);
        coursesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        coursesRecyclerView.setAdapter(courseAdapter);

        singlesAdapter = new DownloadsSinglesListAdapter(singlesList, getActivity(), this);
        singlesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        singlesRecyclerView.setNestedScrollingEnabled(false);
        singlesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        singlesRecyclerView.setAdapter(singlesAdapter);

        // Fills the counts and the empty view from what the lists already hold, which matters when
        // the view is re-created while the lists keep earlier results.
        updateViews();
        AwareTracker.trackGAScreenView(getActivity(), SCREEN_NAME);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Each resume starts a fresh query; if a download is active, its result restarts the
        // refresh loop that onPause stopped.
        downloadsListPresenter.queryDownloads(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void updateDownloadingProgress(List<ModelDownload> modelDownloads, List<ModelDownload> singlesList, List<ModelDownload> othersList) {
        showCourseDownloads(modelDownloads);
        showSinglesDownloads(singlesList);
    }

    @Override
    public void showCourseDownloads(List<ModelDownload> modelDownloads) {
        // Copying into the existing list keeps the adapter's reference valid; replacing the field
        // would leave the adapter showing the old list.
        courseList.clear();
        courseList.addAll(modelDownloads);
        // The adapter is null after onDestroyView, yet results can still arrive then; the list is
        // updated anyway, so the next view shows it.
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
        updateViews();
    }

    @Override
    public void showSinglesDownloads(List<ModelDownload> modelDownloads) {
        singlesList.clear();
        singlesList.addAll(modelDownloads);
        if (singlesAdapter != null) {
            singlesAdapter.notifyDataSetChanged();
        }
        updateViews();
    }

    @Override
    public void showOthersDownloads(List<ModelDownload> modelDownloads) {
    }

    @Override
    public void onPresentationError(String message) {
        LogMe.i("Presenter Errors", DownloadsFragment.class.getSimpleName() + " - Error: " + message);
    }

    /**
     * Counts, total size of the finished downloads and the empty view; keeps refreshing while a
     * download is running or queued.
     */
    private void updateViews() {
        // A null bound view means no view exists yet or it was unbound; all UI work is skipped
        // then, but the lists stay current.
        if (coursesRecyclerView == null) {
            return;
        }
        long totalSize = 0;
        boolean isDownloading = false;
        List<ModelDownload> all = new ArrayList<>();
        all.addAll(courseList);
        all.addAll(singlesList);
        for (ModelDownload download : all) {
            // Only finished items add their size; a running or pending item sets the flag instead.
            // Example: a finished 50 MB course and a pending single give a 50 MB total and a
            // scheduled refresh.
            if (download.isDownloadComplete()) {
                totalSize += download.getSize();
            } else if (download.isDownloadInPorgress() || download.isPending()) {
                isDownloading = true;
            }
        }

        courseDownloadCount.setText("" + courseList.size());
        singlesDownloadCount.setText("" + singlesList.size());
        totalDownloadedSize.setText(Utils.getFileSize(totalSize));
        coursesHeaderLayout.setVisibility(courseList.size() > 0 ? View.VISIBLE : View.GONE);
        coursesRecyclerView.setVisibility(courseList.size() > 0 ? View.VISIBLE : View.GONE);
        singlesHeaderLayout.setVisibility(singlesList.size() > 0 ? View.VISIBLE : View.GONE);
        singlesRecyclerView.setVisibility(singlesList.size() > 0 ? View.VISIBLE : View.GONE);
        if (all.size() == 0) {
            nestedScrollView.setVisibility(View.GONE);
            noDownloadsLayout.setVisibility(View.VISIBLE);
        } else {
            nestedScrollView.setVisibility(View.VISIBLE);
            noDownloadsLayout.setVisibility(View.GONE);
        }

        // No refresh is posted once nothing is running or pending, and that is what ends the
        // polling.
        if (isDownloading) {
            scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        // Removing first keeps at most one run pending, however often updateViews or onDelete call
        // this.
        refreshHandler.removeCallbacks(refreshRunnable);
        if (isVisible) {
            refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        }
    }

    /**
     * Removes the download from the download manager, and the unpacked files of a course.
     */
    @Override
    public void onDelete(Long downloadId, String id) {
        if (getActivity() == null) {
            return;
        }
        // A null downloadId skips the download manager step, but the files for id are still
        // removed.
        if (downloadId != null) {
            ((BaseActivity) getActivity()).downloadManager.removeDownloads(downloadId);
        }
        Utils.removeFilesFor(id);
        AwareTracker.sendGA(getActivity(), SCREEN_NAME, "Delete Download", "" + id);
        scheduleRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshHandler.removeCallbacks(refreshRunnable);
        // With the adapters null, the list callbacks skip their notify calls until a new view
        // builds new adapters.
        courseAdapter = null;
        singlesAdapter = null;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadsListPresenter != null) {
            // Detached here rather than in onDestroyView, matching the attach in onCreate, so
            // results still reach the fragment while only its view is gone.
            downloadsListPresenter.detachView();
        }
    }
}
