/*
 * Lets the user switch categories with a spinner and shows the chosen category's content in a
 * child DiscoverSectionFragment. newInstance packs an email, a previous-screen name, a paid flag,
 * a starting category id and an id-to-title map into the arguments. onCreate reads them back, and
 * onCreateView fills the spinner from the map's keys and preselects the starting id. Each
 * selection stores its id in catId, which SpinnerContentAdapter also reads to mark the current
 * row, and then replaces the child fragment. Because catIdMap is a HashMap, its key order, and so
 * the spinner order, is not fixed.
 */
package com.daltetia.aware.ui.meditation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryCoursesFragment extends BaseFragment  {

    private static final String ARG_PAID = "is_paid";
    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    private static final String ARG_CAT_ID = "cat_id";
    private static final String ARG_CAT_ID_MAP = "cat_map";

    /**
     * Without arguments these defaults stay in place, and catIdMap stays an empty map, which
     * leaves the spinner empty.
     */
    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    private boolean isUserPaid;
    private String catId = "";
    private Context context;

    @BindView(R.id.cat_list_spinner)
    Spinner catListSpinner;

    private List<String> list;
    private HashMap<String,String> catIdMap = new HashMap<>();

    /**
     * param1 is the email, param2 the previous screen and param3 the paid flag. The map is stored
     * as a Serializable.
     */
    public static CategoryCoursesFragment newInstance(String param1, String param2, boolean param3, String catId, HashMap<String, String> catIdMap) {
        CategoryCoursesFragment fragment = new CategoryCoursesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, param1);
        args.putString(ARG_PREVIOUS_SCREEN, param2);
        args.putBoolean(ARG_PAID, param3);
        args.putString(ARG_CAT_ID, catId);
        args.putSerializable(ARG_CAT_ID_MAP, catIdMap);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, the component injection is skipped too.
        if (getArguments() != null) {
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            isUserPaid = getArguments().getBoolean(ARG_PAID);
            catId = getArguments().getString(ARG_CAT_ID);
            // An unchecked cast: the value must be the HashMap that newInstance stored.
            catIdMap = (HashMap<String, String>) getArguments().getSerializable(ARG_CAT_ID_MAP);
            AwareApplication.singleton.getAppComponent().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_focus_courses, container, false);
        ButterKnife.bind(this, view);

        // The dropdown spans the full screen width and opens 71dp below the spinner, with the
        // converted pixel value truncated to an int.
        catListSpinner.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        catListSpinner.setDropDownVerticalOffset(Float.valueOf(Utils.convertDpToPixel(71, getContext())).intValue());

        // selectedItem becomes the index of catId among the map's keys, or 0 if catId is absent.
        // For example, with keys [a, b, c] and catId b, it is 1.
        int selectedItem = 0;
        list = new ArrayList<>();
        for(String s : catIdMap.keySet()){
            list.add(s);
            if(s.equals(catId)) {
                selectedItem = list.size()-1;
            }
        }
        // The list holds ids; the adapter looks up each id's title in catIdMap.
        SpinnerContentAdapter adapter =
                new SpinnerContentAdapter(getContext(), R.layout.item_focus_category, list);
        catListSpinner.setAdapter(adapter);

        catListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // catId is set before showContentDetails, so the adapter marks the new id from now
                // on.
                catId = list.get(pos);
                // Hides the marker and divider on the spinner's closed view; the dropdown rows
                // keep their marker.
                view.findViewById(R.id.item_cat_selected).setVisibility(View.GONE);
                view.findViewById(R.id.item_cat_divider).setVisibility(View.GONE);
                showContentDetails(catId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        catListSpinner.setSelection(selectedItem);
        return view;
    }

    /**
     * Uses one row layout for both the closed spinner and its dropdown, inflating a new view on
     * each call rather than reusing convertView.
     */
    public class SpinnerContentAdapter extends ArrayAdapter<String> {
        private final List<String> items;
        private final LayoutInflater mInflater;
        private final Context mContext;
        private final int mResource;

        public SpinnerContentAdapter(final Context context, final int resource,
                                     final List objects) {
            super(context, resource, 0, objects);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mResource = resource;
            items = objects;
        }

        @Override
        public View getDropDownView(final int position, final View convertView,
                                    final ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        private View createItemView(final int position, final View convertView, final ViewGroup parent){
            final View view = mInflater.inflate(mResource, parent, false);
            // Removing the background, clickability and focus leaves touch handling to the
            // spinner's dropdown rather than to the row view.
            view.setBackground(null);
            view.setClickable(false);
            view.setFocusable(false);
            ((ZTextView) view.findViewById(R.id.item_cat_title)).setText(catIdMap.get(items.get(position)));
            // The current catId row gets the visible marker, and every other row has it hidden,
            // because recycled state is not reused here.
            if(items.get(position).equals(catId)) {
                view.findViewById(R.id.item_cat_selected).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.item_cat_selected).setVisibility(View.GONE);
            }
            return view;
        }
    }

    private void showContentDetails(String catId){
        // A null or empty id does nothing. Otherwise a section fragment replaces the one in the
        // container.
        if(catId != null && catId.length() > 0) {
            // The section code 8 and the "Navigation Menu" screen name are fixed. The content map
            // is MainActivity's static catFocusContentsMap.
            DiscoverSectionFragment discoverSectionFragment = DiscoverSectionFragment.newInstance(8, isUserPaid, mEncodedEmail, "Navigation Menu", catId);
            discoverSectionFragment.setContentMap(MainActivity.catFocusContentsMap);
            getChildFragmentManager().beginTransaction().replace(R.id.cat_courses_fragment_container, discoverSectionFragment).commit();
            // commit() only schedules the replacement, so this call runs before the new fragment
            // has been attached.
            discoverSectionFragment.onFragmentResumed();
        }
    }
}
