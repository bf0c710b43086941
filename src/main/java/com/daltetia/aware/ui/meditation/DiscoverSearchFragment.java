/*
 * Search screen for discover content. When its view is created, it loads the cached "discover_all"
 * content, keeps only categories whose cat_type is 0, marks favourites, and lists the courses in a
 * two-column grid whose adapter filters them by the typed query. Each non-empty query change is
 * recorded in queriesList and sent as keywords with every item interaction, plus one "Search"
 * event when the view is destroyed. Favourite toggles update DiscoverFragment's shared map and id
 * list before going to the presenter, which is used only for its cache read and addToFavs.
 */
package com.daltetia.aware.ui.meditation;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.GridSpacingItemDecoration;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSearchFragment extends Fragment implements DiscoverListingView {

    private static final String ARG_EMAIL = "email";
    private static final String ARG_IS_PAID = "is_user_paid";
    private static final String EMPTY_STRING = "";
    /**
     * Injected in onCreate when the fragment has arguments, which newInstance always supplies.
     * onCreateView relies on it through initContentList.
     */
    @Inject
    public DiscoverPresenter discoverPresenter;
    ZTextView textPlaceholder, btnBrowse;
    ImageView searchCloudImage;
    NestedScrollView searchResultsLayout;
    RecyclerView searchListRv;
    LinearLayout placeHolderLayout;
    private DiscoverItemsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and initContentList clears and refills it
     * in place.
     */
    private List<Object> contentList = new ArrayList<>();
    /**
     * Every non-empty query change and submission, in order and with duplicates kept, used as
     * analytics keywords.
     */
    private List<String> queriesList = new ArrayList<>();
    private SearchView searchView;
    /**
     * Column count shared by the grid layout manager and the spacing decoration so the two stay in
     * step.
     */
    private int cols = 2;
    private HashMap<String, ModelDiscoverCoursesList> allCoursesMap = new HashMap<>();

    /**
     * Stores the email and paid flag as arguments. Having any arguments at all is what triggers
     * injection in onCreate.
     */
    public static DiscoverSearchFragment newInstance(String email, Boolean isPaidUser) {
        DiscoverSearchFragment fragment = new DiscoverSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putBoolean(ARG_IS_PAID, isPaidUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            AwareApplication.singleton.getAppComponent().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_disocver_search, container, false);
        ButterKnife.bind(this, rootView);

        setHasOptionsMenu(true);

        initContentList();

        // The first argument, 8, is passed to the adapter as is. The paid flag is read from the
        // hosting activity, so this fragment must be hosted by a BaseFragmentActivity.
        adapter = new DiscoverItemsAdapter(8, ((BaseFragmentActivity) getActivity()).userDataModel.isPaidUser(), this, contentList, new DiscoverFragment.OnCategoryCourseItemClickListener() {

            @Override
            public void OnCategoryCourseItemClickListener(boolean is_premium, int courseID, int pos, ModelDiscoverCoursesList item) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("keywords", join(queriesList, ","));
                    params.put("ID", item.getId());
                    AwareTracker.trackMPEvent(getActivity(), "Search Interacted", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }

                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                activity.OnCategoryCourseItemClickListener(is_premium, courseID, pos, item);
            }

            @Override
            public void onAddToFavs(boolean is_flag_set_on_server, boolean set, ModelDiscoverCoursesList course) {
                // Both shared favourite collections use the id in string form as the key, so
                // removal must use that same string form.
                if (set) {
                    DiscoverFragment.getFavsList().put(course.getId() + "", course);
                    DiscoverFragment.getFavsIdsList().add(course.getId() + "");
                } else {
                    DiscoverFragment.getFavsList().remove("" + course.getId());
                    DiscoverFragment.getFavsIdsList().remove("" + course.getId());
                }
                discoverPresenter.addToFavs(course.getInfo().getTitle(), set, course.get_node_key(), course.getId());
                try {
                    JSONObject params = new JSONObject();
                    params.put("keywords", join(queriesList, ","));
                    params.put("ID", course.getId());
                    AwareTracker.trackMPEvent(getActivity(), "Search Interacted", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                }
            }

            @Override
            public void showAuthorProfile(ModelAuthor modelAuthor) {

            }
        }, Glide.with(this));


        adapter.setAllCoursesMap(allCoursesMap);
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(getContext(), cols);
        searchListRv.setNestedScrollingEnabled(false);
        searchListRv.setLayoutManager(mLayoutManager1);
        searchListRv.addItemDecoration(new GridSpacingItemDecoration(cols, Utils.dpToPx(6), false));
        searchListRv.setItemAnimator(new DefaultItemAnimator());
        searchListRv.setAdapter(adapter);

        searchResultsLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling the results takes focus away from the search field.
                if (searchView.hasFocus()) {
                    searchView.clearFocus();
                }
            }
        });

        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.daltetia.aware.R.menu.search, menu);

        // Retrieve the SearchView and plug it into SearchManager
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(com.daltetia.aware.R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Limits the SearchView to the screen width in pixels minus 60 dp as converted by
        // Utils.dpToPx.
        searchView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - Utils.dpToPx(60));

        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(getContext(), com.daltetia.aware.R.color.white));
        searchEditText.setHintTextColor(ContextCompat.getColor(getContext(), com.daltetia.aware.R.color.transparent_white_hex_44));

        String[] hints = getResources().getStringArray(com.daltetia.aware.R.array.search_hints);
        // Picks a random index from 0 to hints.length - 1. The search_hints array must not be
        // empty, because nextInt(0) throws.
        int randomIn = new Random().nextInt(hints.length);
        searchEditText.setHint(hints[randomIn]);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setVisibility(View.VISIBLE);

        // Shows the search field expanded straight away instead of as an icon.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView carry out its default submit handling after the
                // filter is applied.
                if (query.length() == 0) {
                    resetSearchView();
                } else {
                    adapter.getFilter().filter(query);
                    queriesList.add(query);

                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on every keystroke, so typing "calm" records "c", "ca", "cal" and "calm".
                // Clearing the text swaps the results for the placeholder.
                if (query.length() == 0) {
                    resetSearchView();
                } else {
                    queriesList.add(query);
                    adapter.getFilter().filter(query);

                }
                return false;
            }

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends all recorded queries in one "Search" event, then clears queriesList so a
        // recreated view sends only new queries.
        trackEvent();
        queriesList.clear();
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        discoverPresenter = null;
    }

    /**
     * Sends one "Search" event with every recorded query joined by commas; an empty list sends an
     * empty keywords string.
     */
    private void trackEvent() {
        try {
            JSONObject params = new JSONObject();
            params.put("keywords", join(queriesList, ","));
            AwareTracker.trackMPEvent(getActivity(), "Search", params);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }
    }

    /**
     * Appends each element's text followed by the delimiter, then cuts the trailing delimiter. For
     * example, ["calm", "sleep"] with "," builds "calm,sleep," and returns "calm,sleep". A null or
     * empty collection returns "", and a null delimiter is treated as "", so nothing is cut.
     */
    public static String join(Collection<?> s, String delimiter) {
        if (s == null || s.isEmpty()) return EMPTY_STRING;
        Iterator<?> iter = s.iterator();
        if (delimiter == null) delimiter = EMPTY_STRING;

        StringBuilder builder = new StringBuilder();

        while (iter.hasNext()) {
            builder.append(iter.next());
            builder.append(delimiter);
        }

        int delimLength = delimiter.length();
        int length = builder.length();
        builder.delete(length - delimLength, length);

        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes clicks on the search menu item itself; typing is handled by the SearchView's
        // query listener.
        switch (item.getItemId()) {
            case com.daltetia.aware.R.id.action_search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the list first so a recreated view does not add duplicate items. Only categories with
     * cat_type 0 are included. Every entry is cast to ModelDiscoverCoursesList, so those category
     * lists must hold only that type.
     */
    private void initContentList() {
        contentList.clear();
        List<ModelAllContentItem> allContent = discoverPresenter.getCachedDiscoverAll();
        for (int i = 0; i < allContent.size(); i++) {
            if (allContent.get(i).getCategory().getCat_type() == 0) {
                contentList.addAll(allContent.get(i).getList());
            }
        }
        for (int i = 0; i < contentList.size(); i++) {
            // Marks a course as faved when its id in string form is in DiscoverFragment's
            // favourites id list. Courses are never unmarked here.
            if (DiscoverFragment.getFavsIdsList().contains(((ModelDiscoverCoursesList) contentList.get(i)).getId() + "")) {
                ((ModelDiscoverCoursesList) contentList.get(i)).setFaved(true);
            }
        }
    }

    /**
     * Passing true hides the results and shows the placeholder with the cloud image, the browse
     * button and a no-results message. Passing false shows the results, hides the placeholder and
     * restores the default prompt.
     */
    public void toggleZeroResultsView(boolean shouldShowZero) {
        if (shouldShowZero) {
            searchResultsLayout.setVisibility(View.GONE);
            searchCloudImage.setVisibility(View.VISIBLE);
            btnBrowse.setVisibility(View.VISIBLE);
            textPlaceholder.setText("Sorry, we couldn't find what you're looking for. Try browsing through our categories.");
            placeHolderLayout.setVisibility(View.VISIBLE);
        } else {
            searchResultsLayout.setVisibility(View.VISIBLE);
            placeHolderLayout.setVisibility(View.GONE);
            btnBrowse.setVisibility(View.GONE);
            searchCloudImage.setVisibility(View.GONE);
            textPlaceholder.setText("Search our library for Courses, Singles and Masterclasses");
        }
    }

    /**
     * Unlike toggleZeroResultsView(false), this hides the results and shows the placeholder with
     * only the default prompt, without the image or browse button.
     */
    private void resetSearchView() {
        searchResultsLayout.setVisibility(View.GONE);
        placeHolderLayout.setVisibility(View.VISIBLE);
        btnBrowse.setVisibility(View.GONE);
        searchCloudImage.setVisibility(View.GONE);
        textPlaceholder.setText("Search our library for Courses, Singles and Masterclasses");
    }

    /**
     * Left empty because this fragment starts no presenter loads, so none of these view callbacks
     * has anything to display.
     */
    @Override
    public void showCourses(List<ModelDiscoverCoursesList> coursesList) {

    }

    @Override
    public void showCategories(List<ModelAllContentItem> allContent) {

    }

    @Override
    public void showFavs(List<ModelDiscoverCoursesList> coursesList) {

    }

    @Override
    public void sessionCountersMap(Map<String, Integer> sessionsCounterMap) {

    }

    @Override
    public void onPresentationError(String msg) {
    }
}
