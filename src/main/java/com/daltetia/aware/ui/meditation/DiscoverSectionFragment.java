/*
 * Shows one Discover page as a list or grid filled by DiscoverPresenter. The presenter's results
 * come back through the DiscoverListingView callbacks into a single contentList that the adapter
 * renders. The host calls onFragmentResumed to show the page; the request is recorded in
 * mShouldShow and carried out only once injection, presenter attachment and the view with its stub
 * all exist. After that the stub is inflated once and the section-specific load runs. Clicks and
 * like changes go first to the presenter and to the shared favourites in DiscoverFragment, then on
 * to the host listener.
 */
package com.daltetia.aware.ui.meditation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * One Discover page: all (1), courses (2), singles (3), masterclasses (4), likes (5), an author's
 * courses (7) or a focus category (8). The content is inflated and loaded only once the page is
 * first resumed, which the host may ask for before the view exists.
 */
public class DiscoverSectionFragment extends Fragment implements DiscoverListingView,
        DiscoverFragment.FragmentLifecycle {

    private static final String ARG_SECTION_TYPE = "section_type";
    private static final String ARG_IS_USER_PAID = "is_user_paid";
    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    private static final String ARG_KEY = "key";

    /**
     * Replaced by the RecyclerView on first inflate; while it is null, onFragmentResumed does
     * nothing.
     */
    ViewStub sectionStub;

    @Inject
    ModelCurrentsData modelCurrentsData;
    @Inject
    User userDataModel;
    @Inject
    DiscoverPresenter discoverPresenter;

    /**
     * True once the stub has become the list for the current view. It is reset whenever a view is
     * created or destroyed, so each view inflates its stub once.
     */
    public boolean mHasInflated = false;
    /**
     * Remembers that the page was asked to show, so onViewCreated can carry out a pending resume.
     */
    private boolean mShouldShow = false;
    /**
     * Guards onFragmentResumed, which the host may call before onCreate has injected the
     * presenter.
     */
    private boolean mInjected = false;

    private int mSectionType;
    private boolean isUserPaid;
    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    private String mKey = "";
    /**
     * Starts empty, so a type 8 page with no map set looks up null and loads with an empty id
     * list.
     */
    private Map<String, List<String>> mContentMap = new HashMap<>();

    private Unbinder unbinder;
    private RecyclerView sectionListRv;
    private DiscoverItemsAdapter adapter;
    private List<Object> contentList = new ArrayList<>();
    private DiscoverFragment.OnCategoryCourseItemClickListener mListener;

    public DiscoverSectionFragment() {
    }

    /**
     * key is the active course for types 1 to 5, the author id for type 7 and the category id for
     * type 8.
     */
    public static DiscoverSectionFragment newInstance(int sectionType, boolean isUserPaid, String email, String previousScreen, String key) {
        // The values travel in the arguments Bundle, which Android keeps when it recreates the
        // fragment, and they are read back in onCreate.
        DiscoverSectionFragment fragment = new DiscoverSectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_TYPE, sectionType);
        args.putBoolean(ARG_IS_USER_PAID, isUserPaid);
        args.putString(ARG_USER_EMAIL, email);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Category id to the ids of the contents shown for it (type 8).
     */
    public void setContentMap(Map<String, List<String>> contentMap) {
        // A null map keeps the current one.
        if (contentMap != null) {
            mContentMap = contentMap;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener receives clicks; otherwise they stop at the
        // presenter calls in the adapter callbacks.
        if (context instanceof DiscoverFragment.OnCategoryCourseItemClickListener) {
            mListener = (DiscoverFragment.OnCategoryCourseItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionType = getArguments().getInt(ARG_SECTION_TYPE);
            isUserPaid = getArguments().getBoolean(ARG_IS_USER_PAID);
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            mKey = getArguments().getString(ARG_KEY);
        }
        // Injection must come before attachView, because discoverPresenter is one of the injected
        // fields.
        AwareApplication.singleton.getAppComponent().inject(this);
        mInjected = true;
        discoverPresenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_section, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new view brings a fresh stub, so the list must be inflated again.
        mHasInflated = false;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A resume that came before this view existed is carried out now.
        if (mShouldShow) {
            onFragmentResumed();
        }
    }

    @Override
    public void onFragmentResumed() {
        mShouldShow = true;
        // Any missing piece postpones the work. mShouldShow is already set, so onViewCreated
        // retries once the view exists.
        if (!mInjected || !discoverPresenter.isViewAttached() || sectionStub == null || getView() == null) {
            return;
        }
        if (!mHasInflated) {
            inflateSection();
            // The first resume that can proceed inflates and loads. Later resumes reload only the
            // likes page; other types keep what is shown.
            loadContent();
        } else if (mSectionType == 5 && adapter != null) {
            // Likes may have changed on the other pages.
            loadContent();
        }
    }

    @Override
    public void onFragmentPaused() {
    }

    private void inflateSection() {
        // A ViewStub can inflate only once, which mHasInflated guards. The stub's layout must be a
        // RecyclerView, or this cast throws.
        sectionListRv = (RecyclerView) sectionStub.inflate();
        mHasInflated = true;

        // The adapter shares contentList, so setContent refills this same list in place instead of
        // handing the adapter a new one.
        adapter = new DiscoverItemsAdapter(mSectionType, isUserPaid, this, contentList, new DiscoverFragment.OnCategoryCourseItemClickListener() {
            @Override
            public void OnCategoryCourseItemClickListener(boolean isFromRecommended, int type, int position, ModelDiscoverCoursesList course) {
                if (isFromRecommended) {
                    // Only clicks from the recommended row are recorded as interactions.
                    discoverPresenter.saveInteraction(course.getCourse(), course.getId() + "", "clicked");
                }
                if (mListener != null) {
                    mListener.OnCategoryCourseItemClickListener(isFromRecommended, type, position, course);
                }
            }

            @Override
            public void onAddToFavs(boolean isFromRecommended, boolean set, ModelDiscoverCoursesList course) {
                if (set) {
                    // The shared favourites change before the presenter call, so other pages see
                    // the like at once. The contains check keeps ids unique: liking course 42
                    // twice leaves a single "42" in the id list.
                    DiscoverFragment.getFavsList().put(course.getId() + "", course);
                    if (!DiscoverFragment.getFavsIdsList().contains(course.getId() + "")) {
                        DiscoverFragment.getFavsIdsList().add(course.getId() + "");
                    }
                } else {
                    DiscoverFragment.getFavsList().remove("" + course.getId());
                    DiscoverFragment.getFavsIdsList().remove("" + course.getId());
                }
                // Every like or unlike is sent to the presenter, whether or not it came from the
                // recommended row.
                discoverPresenter.addToFavs(course.getInfo().getTitle(), set, course.get_node_key(), course.getId());
                if (isFromRecommended) {
                    discoverPresenter.saveInteraction(course.getCourse(), course.getId() + "", set ? "liked" : "unliked");
                }
                if (mListener != null) {
                    mListener.onAddToFavs(isFromRecommended, set, course);
                }
            }

            @Override
            public void showAuthorProfile(ModelAuthor author) {
                if (mListener != null) {
                    mListener.showAuthorProfile(author);
                }
            }
        }, Glide.with(this));

        // Category rows and masterclass banners take the full width; other cards come two a row.
        if (mSectionType == 1 || mSectionType == 4) {
            sectionListRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            sectionListRv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        sectionListRv.setItemAnimator(new DefaultItemAnimator());
        sectionListRv.setAdapter(adapter);
    }

    private void loadContent() {
        HashMap<String, ModuleMapping> moduleMap = getModuleMap();
        List<String> favIds = DiscoverFragment.getFavsIdsList();
        HashMap<String, Integer> sessionCounters = DiscoverFragment.sessionsCountMap;
        switch (mSectionType) {
            case 1:
                // Type 1 shows the presenter's cached content at once, then loads fresh
                // categories, which replace it through showCategories.
                showCategories(discoverPresenter.getCachedDiscoverAll());
                discoverPresenter.loadCategories(getContext().getApplicationContext(), mSectionType, moduleMap, favIds, sessionCounters);
                break;
            case 2:
                discoverPresenter.loadCourses(mSectionType, moduleMap, favIds);
                break;
            case 3:
                discoverPresenter.loadSingles(sessionCounters, favIds);
                break;
            case 4:
                discoverPresenter.loadMasterclassess(moduleMap, favIds);
                break;
            case 5:
                discoverPresenter.getFavs(moduleMap);
                break;
            case 7:
                discoverPresenter.loadMasterclassesByAuthor(mKey);
                break;
            case 8:
                // A key with no entry gives an empty id list rather than null.
                List<String> contentIds = mContentMap.get(mKey);
                discoverPresenter.loadCatCourses(mKey, moduleMap, favIds,
                        contentIds == null ? new ArrayList<String>() : contentIds, sessionCounters);
                break;
        }
    }

    /**
     * The Discover page fills the shared module map; screens opened without it use the injected
     * currents data.
     */
    private HashMap<String, ModuleMapping> getModuleMap() {
        // Falls back only when the shared map is empty and the currents data has a map; if both
        // are empty, the shared empty map is returned.
        if (DiscoverFragment.moduleMappingHashMap.isEmpty() && modelCurrentsData != null
                && modelCurrentsData.getModuleMappingHashMap() != null) {
            return modelCurrentsData.getModuleMappingHashMap();
        }
        return DiscoverFragment.moduleMappingHashMap;
    }

    private void setContent(List<?> list) {
        // Cleared and refilled in place; a null list leaves the page empty.
        contentList.clear();
        if (list != null) {
            contentList.addAll(list);
        }
        // adapter is null before the first inflate and after clearMemorty; then only the list is
        // updated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCategories(List<ModelAllContentItem> list) {
        // A null or empty result, or any page other than type 1, keeps what is already shown, so
        // an empty fresh load does not wipe the cached list.
        if (mSectionType == 1 && list != null && list.size() > 0) {
            setContent(list);
        }
    }

    @Override
    public void sessionCountersMap(Map<String, Integer> integerMap) {
    }

    /**
     * The liked contents also make up the shared favourites that the other pages mark.
     */
    @Override
    public void showFavs(List<ModelDiscoverCoursesList> list) {
        if (list == null) {
            return;
        }
        // Every page rebuilds the shared favourites from the liked list and marks each item as
        // faved, but only the likes page (type 5) displays the list.
        DiscoverFragment.getFavsList().clear();
        DiscoverFragment.getFavsIdsList().clear();
        for (ModelDiscoverCoursesList item : list) {
            item.setFaved(true);
            DiscoverFragment.getFavsList().put(item.getId() + "", item);
            DiscoverFragment.getFavsIdsList().add(item.getId() + "");
        }
        if (mSectionType == 5) {
            setContent(list);
        }
    }

    @Override
    public void showCourses(List<ModelDiscoverCoursesList> list) {
        setContent(list);
    }

    @Override
    public void onPresentationError(String error) {
        LogMe.i("Presenter Errors", DiscoverSectionFragment.class.getSimpleName() + " - Error: " + error);
    }

    /**
     * Called by the Discover page when it drops its pages.
     */
    public void clearMemorty() {
        // mHasInflated and the inflated list view stay in place, so a later resume on this same
        // view does not inflate again.
        contentList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (sectionListRv != null) {
            sectionListRv.setAdapter(null);
        }
        adapter = null;
        // Cleared so that a newly created view does not load until the host asks again.
        mShouldShow = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sectionListRv != null) {
            sectionListRv.setAdapter(null);
        }
        // The view reference is dropped together with the view, and mHasInflated is reset so the
        // next view inflates its own stub.
        sectionListRv = null;
        adapter = null;
        mHasInflated = false;
        if (unbinder != null) {
            // Unbinding clears the fields bound from this view; unbinder is nulled so a repeated
            // onDestroyView does not unbind twice.
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before injection set the presenter.
        if (discoverPresenter != null && discoverPresenter.isViewAttached()) {
            discoverPresenter.detachView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the host after detaching.
        mListener = null;
    }
}
