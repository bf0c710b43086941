/*
 * Shows two tool cards, sizes each to a share of the screen height, fills their backgrounds with
 * Glide and routes their taps. onCreate captures the display metrics and the arguments from
 * newInstance, and builds a two-entry tools list. onCreateView runs after it: it binds the views,
 * applies the height taken from those metrics and attaches the click handlers. The ambient card
 * opens AmbientListActivity directly, while the breathe card is handed to the hosting context,
 * which must implement OnMoreNavItemClickListener.
 */
package com.daltetia.aware.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.RoundedCornerLayout;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.more.ModelItemsNavigation;
import com.daltetia.aware.ui.tools.ambient.AmbientListActivity;
import com.daltetia.aware.utils.AwareTracker;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends Fragment {

    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    private Context context;

    /**
     * Filled in onCreate from the default display; onCreateView reads heightPixels from it, so it
     * must be populated before the view is built.
     */
    final DisplayMetrics metrics = new DisplayMetrics();
    private static int[] Icons = new int[]{R.drawable.vd_ic_invite_blue, R.drawable.vd_nav_blogs, R.drawable.vd_nav_reminders, R.drawable.vd_nav_profile, R.drawable.vd_nav_support, R.drawable.vd_ic_settings};
    private ArrayList<ModelItemsNavigation> navList = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    private ToolsRVAdapter adapter;
    private List<ModelTools> toolsList = new ArrayList<>();
    /**
     * Indexes of the two entries in toolsList, matching the order onCreate adds them: Breathe
     * first, Timer second.
     */
    public static final int TOOLS_BREATHE = 0;
    public static final int TOOLS_TIMER = 1;

    @BindView(R.id.view_gradient_breathe)
    ImageView viewGradientBreathe;
    @BindView(R.id.view_gradient_ambient)
    ImageView viewGradientAmb;
    @BindView(R.id.item_tools_breathe)
    RoundedCornerLayout toolsBreatheItem;
    @BindView(R.id.item_tools_ambient)
    RoundedCornerLayout toolsAmbientItem;


    public ToolsFragment() {
    }

    /**
     * The framework keeps arguments set here across recreation, and onCreate reads them back;
     * creating the fragment with the empty constructor leaves them null.
     */
    public static ToolsFragment newInstance(String userEmail, String previousScreen) {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, userEmail);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // context is assigned only inside this branch, so the breathe tap handler depends on the
        // fragment having been built through newInstance.
        if (getArguments() != null) {
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);

            mLinearLayoutManager = new LinearLayoutManager(context);
            ModelTools modelTools = new ModelTools();
            modelTools.setToolName("Breathe");
            modelTools.setReleased(true);
            modelTools.setToolDescription("Breathe descp");

            ModelTools modelTools2 = new ModelTools();
            modelTools2.setToolName("Timer");
            modelTools2.setReleased(false);
            toolsList.add(modelTools);
            toolsList.add(modelTools2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        ButterKnife.bind(this, rootView);
        // Each card gets the screen height divided by 2.8, truncated by intValue; a
        // 1920-pixel-high display gives 1920 / 2.8 = 685.7, so 685 pixels.
        int cardHeight = Float.valueOf(metrics.heightPixels / 2.8f).intValue();
        updateHeight(cardHeight, toolsAmbientItem);
        updateHeight(cardHeight, toolsBreatheItem);

        // If decoding the backgrounds runs out of memory, the error is printed and the cards stay
        // without images rather than the screen failing.
        try {
            Glide.with(this)
                    .load(R.mipmap.breathe_bg)
                    .centerCrop()
                    .into(viewGradientBreathe);
            Glide.with(this)
                    .load(R.mipmap.ambience_bg)
                    .centerCrop()
                    .into(viewGradientAmb);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        AwareTracker.trackMPEvent(getActivity(), "Viewed Tools", null);
        AwareTracker.trackGAScreenView(getActivity(), "Viewed Tools");

        toolsAmbientItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AwareTracker.sendGA(getActivity(), "Ambient Background", "Clicked Ambient Icon");
                // The sender label goes inside a nested Bundle under the "extras" key, not as a
                // top-level extra.
                Intent intent = new Intent(getContext(), AmbientListActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("Previous Screen", "Timeline Screen");
                intent.putExtra("extras", mBundle);
                startActivity(intent);
                // Replaces the default activity animation with a cross-fade; it must follow
                // startActivity to apply to this transition.
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // A breathe tap casts the host context to OnMoreNavItemClickListener and passes
        // MainActivity.FRAGMENT_BREATHE; a host without that interface throws ClassCastException.
        toolsBreatheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnMoreNavItemClickListener) context).onMoreNavItemClickListener(MainActivity.FRAGMENT_BREATHE);
            }
        });

        return rootView;
    }

    /**
     * Implemented by the host to switch screens; here the int is a screen constant such as
     * MainActivity.FRAGMENT_BREATHE, not a list position.
     */
    public interface OnMoreNavItemClickListener {
        void onMoreNavItemClickListener(int position);
    }

    /**
     * Edits the view's existing LayoutParams in place and sets them back so the new height
     * triggers a relayout; the view must already have params, which inflating with container as
     * the parent supplies.
     */
    private void updateHeight(int height, ViewGroup view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

}
