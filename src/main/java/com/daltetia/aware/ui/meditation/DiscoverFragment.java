/*
 * Hosts the Discover screen: a five-page ViewPager of DiscoverSectionFragment pages (Likes, All,
 * Courses, Masterclasses, Singles) driven by a scrollable TabLayout whose custom tab views are
 * restyled on every selection. onCreate reads the newInstance arguments, injects the
 * CategoryCoursesPresenter and attaches this fragment as its view; onCreateView then copies module
 * mappings, session counts and cached courses between MainActivity, the presenter and static maps,
 * builds the pager and tabs, and opens on the All page. Page changes and tab selections feed each
 * other through changeSelectedTabView, and page changes also resume or pause pages through
 * FragmentLifecycle.
 */
package com.daltetia.aware.ui.meditation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.meditation.courses.listing.CategoryCourseListView;
import com.daltetia.aware.ui.meditation.courses.listing.CategoryCoursesPresenter;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements CategoryCourseListView {

    /**
     * Filled by DiscoverFragment_ViewBinding during ButterKnife.bind in onCreateView, so it is
     * null before that call and after unbinding.
     */
    ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set only when onCreate finds arguments, so the fragment must be built through newInstance or
     * onCreateView fails when it reads the cached courses map.
     */
    @Inject
    CategoryCoursesPresenter coursesPresenter;
    private Context mContext;
    private View viewTabOne, viewTabTwo, viewTabThree, viewTabFour, viewTabFive;
    private View[] tabViews;

    private DiscoverAdapter adapter;

    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    private boolean isUserPaid;
    private String activeCourse;
    /**
     * Static, so every instance and any other reader share one map; it is emptied and refilled
     * from MainActivity in onCreateView and replaced again whenever the presenter calls
     * loadModulesByUserMap.
     */
    public static HashMap<String, ModuleMapping> moduleMappingHashMap = new HashMap<>();
    /**
     * Static and shared like moduleMappingHashMap, refilled from MainActivity's map on each
     * onCreateView.
     */
    public static HashMap<String, Integer> sessionsCountMap = new HashMap<>();
    /**
     * Per-instance copy of the presenter's cached courses, handed to MainActivity after the pager
     * is built.
     */
    private HashMap<String, ModelDiscoverCoursesList> allCoursesMap = new HashMap<>();

    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    private static final String ARG_IS_USER_PAID = "is_user_paid";
    private static final String ARG_ACTIVE_COURSE = "active_course";

    /**
     * Static favourites store shared across instances; the getters below return this same object,
     * so callers that change it change it for everyone.
     */
    private static Map<String, Object> favsList = new HashMap<>();
    private static List<String> favsIdsList = new ArrayList<>();

    public DiscoverFragment() {
    }

    /**
     * Packs the four values into the argument bundle so they outlive re-creation of the fragment;
     * onCreate reads them back under the same keys.
     */
    public static DiscoverFragment newInstance(boolean isUserPaid, String email, String previousScreen, String activeCourse) {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, email);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        args.putBoolean(ARG_IS_USER_PAID, isUserPaid);
        args.putString(ARG_ACTIVE_COURSE, activeCourse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContext = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            isUserPaid = getArguments().getBoolean(ARG_IS_USER_PAID);
            activeCourse = getArguments().getString(ARG_ACTIVE_COURSE);

            // Injection and presenter attachment happen only inside this branch, so a fragment
            // without arguments is never attached as the presenter's view.
            AwareApplication.singleton.getAppComponent().inject(this);
            coursesPresenter.attachView(this);
        }
    }

    /**
     * Relies on adapter, which exists only after onCreateView has run setupViewPager.
     */
    public void clearInitalizations() {
        adapter.removeAllFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        ButterKnife.bind(this, view);
        tabLayout = view.findViewById(R.id.discover_content_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorHeight(0);

        // The module and session maps are cleared before copying so entries from an earlier view
        // of this fragment do not linger.
        moduleMappingHashMap.clear();
        moduleMappingHashMap.putAll(((MainActivity) getActivity()).modelCurrentsData
                .getModuleMappingHashMap());
        sessionsCountMap.clear();
        sessionsCountMap.putAll(((MainActivity) getActivity()).sessionsCountMap);
        // The order matters: the pager listener calls changeSelectedTabView, which needs tabViews,
        // so the tabs must be built before setCurrentItem(1) fires the first page change.
        setupViewPager(viewPager, isUserPaid);
        setUpBottomTabs(tabLayout);
        // Opening on page 1 fires onPageSelected(1), which highlights the All tab and pauses page
        // 0 because the listener's stored position starts at 0.
        viewPager.setCurrentItem(1);
        allCoursesMap.clear();
        allCoursesMap.putAll(coursesPresenter.getCachedAllCoursesMap());
        ((MainActivity) getActivity()).setAllCoursesMap(allCoursesMap);
        return view;
    }

    /**
     * The first argument to DiscoverSectionFragment.newInstance is a section code that does not
     * follow page order: Likes 5, All 1, Courses 2, Masterclasses 4, Singles 3.
     */
    private void setupViewPager(ViewPager viewPager, boolean isUserPaid) {
        adapter = new DiscoverAdapter(getChildFragmentManager());
        adapter.addFragment(DiscoverSectionFragment.newInstance(5, isUserPaid, mEncodedEmail, "Navigation Menu", activeCourse), "Likes");
        adapter.addFragment(DiscoverSectionFragment.newInstance(1, isUserPaid, mEncodedEmail, "Navigation Menu", activeCourse), "All");
        adapter.addFragment(DiscoverSectionFragment.newInstance(2, isUserPaid, mEncodedEmail, "Navigation Menu", activeCourse), "Courses");
        adapter.addFragment(DiscoverSectionFragment.newInstance(4, isUserPaid, mEncodedEmail, "Navigation Menu", activeCourse), "Masterclasses");
        adapter.addFragment(DiscoverSectionFragment.newInstance(3, isUserPaid, mEncodedEmail, "Navigation Menu", activeCourse), "Singles");

        viewPager.setAdapter(adapter);
        // With five pages, a limit of four on each side keeps every page alive, so switching tabs
        // never destroys a page's view.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Position of the page that was current before this selection, used to pause it; it
            // starts at 0.
            int currentPosition;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passing true also selects the matching tab, which sends the tab listener back
                // into setCurrentItem for the position the pager is already on.
                changeSelectedTabView(position, true);

                ((FragmentLifecycle) adapter.getItem(position)).onFragmentResumed();
                ((FragmentLifecycle) adapter.getItem(currentPosition)).onFragmentPaused();
                // Neighbour prefetch: for an interior page the page to the right is resumed if it
                // has not inflated yet, and for any page after the first the page to the left is
                // too; for example selecting page 2 can resume pages 3 and 1, while page 4 only
                // looks left and page 0 looks at neither.
                currentPosition = position;
                // Make sure the neighbouring pages have inflated their content
                if (currentPosition >= 1
                        && currentPosition < adapter.getCount()-1) {
                    if (adapter.getItem(currentPosition - 1)!=null
                            && !((DiscoverSectionFragment) adapter.getItem(currentPosition + 1)).mHasInflated)
                    ((DiscoverSectionFragment) adapter.getItem(currentPosition + 1)).onFragmentResumed();
                }
                if (currentPosition!= 0
                        && adapter.getItem(currentPosition - 1)!=null
                        && !((DiscoverSectionFragment) adapter.getItem(currentPosition - 1)).mHasInflated)
                    ((DiscoverSectionFragment) adapter.getItem(currentPosition - 1)).onFragmentResumed();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Runs after setUpBottomTabs has added all five tabs, since each getTabAt index must exist;
     * only the Likes tab shows the left image.
     */
    private void setupTabIcons(TabLayout tabLayout) {
        viewTabOne = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_discover_item, null);
        ((ZTextView) viewTabOne.findViewById(R.id.tab_discover_item_tv)).setText("Likes");
        viewTabOne.findViewById(R.id.tab_discover_left_img).setVisibility(View.VISIBLE);
        tabLayout.getTabAt(0).setCustomView(viewTabOne);

        viewTabTwo = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_discover_item, null);
        ((ZTextView) viewTabTwo.findViewById(R.id.tab_discover_item_tv)).setText("All");
        tabLayout.getTabAt(1).setCustomView(viewTabTwo);

        viewTabThree = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_discover_item, null);
        ((ZTextView) viewTabThree.findViewById(R.id.tab_discover_item_tv)).setText("Courses");
        tabLayout.getTabAt(2).setCustomView(viewTabThree);

        viewTabFour = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_discover_item, null);
        ((ZTextView) viewTabFour.findViewById(R.id.tab_discover_item_tv)).setText("Masterclasses");
        tabLayout.getTabAt(3).setCustomView(viewTabFour);

        viewTabFive = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_discover_item, null);
        ((ZTextView) viewTabFive.findViewById(R.id.tab_discover_item_tv)).setText("Singles");
        tabLayout.getTabAt(4).setCustomView(viewTabFive);

    }

    /**
     * The tab texts here repeat the adapter titles so tab index i matches pager page i.
     */
    private void setUpBottomTabs(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText("Likes"));
        tabLayout.addTab(tabLayout.newTab().setText("All"));
        tabLayout.addTab(tabLayout.newTab().setText("Courses"));
        tabLayout.addTab(tabLayout.newTab().setText("Masterclasses"));
        tabLayout.addTab(tabLayout.newTab().setText("Singles"));

        setupTabIcons(tabLayout);

        tabViews = new View[]{viewTabOne, viewTabTwo, viewTabThree, viewTabFour, viewTabFive};
        // Called before the listener is registered, so this first highlight does not move the
        // pager or send an analytics event.
        changeSelectedTabView(0, true);
        // Each tab selection highlights the tab, records an analytics event whose Type property is
        // the tab text, then moves the pager to the same index, keeping tab and page in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeSelectedTabView(tab.getPosition(), true);
                switch (tab.getPosition()) {
                    case 0:
                        last_selected_tab = 0;
                        break;
                    case 1:
                        last_selected_tab = 1;
                        break;
                    case 2:
                        last_selected_tab = 2;
                        break;
                    case 3:
                        last_selected_tab = 3;
                        break;
                    case 4:
                        last_selected_tab = 4;
                        break;
                }
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("Type",tab.getText());
                    AwareTracker.trackMPEvent(getActivity(), "Viewed Discover", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
                // Smooth scrolling to the tab's index; when the selection came from the pager this
                // is the page already shown.
                viewPager.setCurrentItem(last_selected_tab, true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private int last_selected_tab = 0;

    /**
     * Highlights one tab and greys the rest; for example position 2 gives the Courses tab white
     * text on the dark rounded background and the other four grey text on the grey background.
     * position must be a valid tab index, and tabViews must already be built.
     */
    public void changeSelectedTabView(int position, boolean selectTab) {
        last_selected_tab = position;
        for (int i = 0; i < tabViews.length; i++) {
            if (i == position) {
                ((ZTextView) tabViews[i].findViewById(R.id.tab_discover_item_tv))
                        .setTextColor(Color.parseColor("#ffffff"));
                tabViews[i].setBackground(getResources()
                        .getDrawable(R.drawable.bg_round_rect_dark));
            } else {
                ((ZTextView) tabViews[i].findViewById(R.id.tab_discover_item_tv))
                        .setTextColor(Color.parseColor("#4A4A4A"));
                tabViews[i].setBackground(getResources()
                        .getDrawable(R.drawable.bg_round_tab_rect_grey));
            }
        }
        if (selectTab)
            tabLayout.getTabAt(last_selected_tab).select();

    }

    /**
     * Presenter callback that replaces the shared static module map with the map it delivers.
     */
    @Override
    public void loadModulesByUserMap(HashMap<String, ModuleMapping> moduleMapHashMap) {
        moduleMappingHashMap.clear();
        moduleMappingHashMap.putAll(moduleMapHashMap);
    }

    @Override
    public void onPresentationError(String error) {
        LogMe.i("Presenter Errors", DiscoverFragment.class.getSimpleName() + " - Error: " + error);
    }

    @Override
    public void showCourseDownloads(List<ModelDownload> list) {

    }

    public static Map<String, Object> getFavsList() {
        return favsList;
    }

    public static List<String> getFavsIdsList() {
        return favsIdsList;
    }

    /**
     * Keeps the page fragments and titles in two parallel lists filled by addFragment; getItem
     * returns the stored instance, which lets the page listener cast pages to FragmentLifecycle
     * and DiscoverSectionFragment.
     */
    private static class DiscoverAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();
        private FragmentManager fm;

        public DiscoverAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        /**
         * Empties the page list, lets each DiscoverSectionFragment release its data through
         * clearMemorty, then removes those fragments from the child fragment manager in one
         * transaction.
         */
        public void removeAllFragments() {
            mFragments.clear();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof DiscoverSectionFragment) {
                        ((DiscoverSectionFragment) fragment).clearMemorty();
                        transaction.remove(fragment);
                    }
                }
                // Allowing state loss keeps the commit from throwing when it runs after the host
                // has saved its state.
                transaction.commitAllowingStateLoss();
            }
            // getCount now returns 0, so the pager drops all its pages.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Callbacks for course rows: opening a course with its lock state and positions, adding or
     * removing a favourite, and showing an author profile.
     */
    public interface OnCategoryCourseItemClickListener {
        void OnCategoryCourseItemClickListener(boolean isLock, int coursePosition, int sectionPosition, ModelDiscoverCoursesList course);

        void onAddToFavs(boolean isCompleted, boolean isCourse, ModelDiscoverCoursesList course);

        void showAuthorProfile( ModelAuthor authorMap);
    }

    /**
     * Implemented by every pager page; onPageSelected calls onFragmentResumed on the page being
     * shown and onFragmentPaused on the page being left.
     */
    public interface FragmentLifecycle {

        public void onFragmentResumed();

        public void onFragmentPaused();
    }
}
