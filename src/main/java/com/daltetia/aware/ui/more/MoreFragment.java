/*
 * Builds and runs the "More" menu: seven fixed entries from the parallel arrays Items and Icons
 * are turned into ModelItemsNavigation rows and shown through MoreNavRecyclerViewAdapter, with a
 * separate subscribe row above or beside them. onCreate injects and attaches the presenter and
 * reads the arguments, onCreateView binds views and builds the list, and onResume decides whether
 * the subscribe row is visible. The Invite row's title comes from a Referral cached as JSON in
 * shared preferences; when nothing is cached, the presenter is asked, and its answer arrives in
 * onInviteText, which retitles that single row. Taps on Invite are handled here, while every other
 * tap is passed to the hosting context.
 */
package com.daltetia.aware.ui.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseFragment;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.more.invite.InviteActivity;
import com.daltetia.aware.ui.more.settings.MoreFragmentView;
import com.daltetia.aware.ui.more.settings.MorePresenter;
import com.daltetia.aware.ui.subscribe.SubscriptionsActivity;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;

import java.util.ArrayList;

import javax.inject.Inject;

public class MoreFragment extends BaseFragment implements MoreFragmentView {

    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";
    /**
     * Items and Icons are read together by index, and index 1 is the Invite entry that
     * onCreateView, the click listener and onInviteText all single out, so reordering either array
     * changes which row gets that treatment.
     */
    private static String[] Items = new String[]{"My Profile", "Invite", "Blog", "Downloads", "Reminder", "Support", "Settings"};
    private static int[] Icons = new int[]{R.drawable.vd_nav_profile, R.drawable.vd_ic_invite_blue, R.drawable.vd_nav_blogs, R.drawable.vd_ic_download, R.drawable.vd_nav_reminders, R.drawable.vd_nav_support, R.drawable.vd_ic_settings};
    @Inject MorePresenter morePresenter;
    @BindView(R.id.rv_more)
    RecyclerView recyclerView;
    @BindView(R.id.more_item_subscribe)
    RelativeLayout subscribe;
    @BindView(R.id.more_item_text)
    ZTextView subscribeText;

    private Context context;
    private MoreNavRecyclerViewAdapter adapter;
    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    /**
     * The same list object is handed to the adapter, so onInviteText can edit entry 1 in place and
     * only notify the adapter.
     */
    private ArrayList<ModelItemsNavigation> navList = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    private SharedPreferences mSharedPref;
    private User userDataModel;
    private Referral referral;

    public MoreFragment() {
        // Required empty public constructor
    }

    /**
     * The User is stored with putSerializable, so it must be Serializable; all three values come
     * back from the arguments in onCreate.
     */
    public static MoreFragment newInstance(String encodedEmail, String previousScreen, User userDataModel) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, encodedEmail);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        args.putSerializable("user_model", userDataModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AwareApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // Injection on the line above must run first, since morePresenter is null until then;
        // attaching before any request lets onInviteText and onPresentationError reach this
        // fragment.
        morePresenter.attachView(this);

        // context and mLinearLayoutManager are assigned only in this branch, and onCreateView and
        // the click forwarding both use them, so the fragment is expected to be created through
        // newInstance.
        if (getArguments() != null) {
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            userDataModel = (User) getArguments().getSerializable("user_model");

            mLinearLayoutManager = new LinearLayoutManager(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // Must run before recyclerView, subscribe and subscribeText are used below, because these
        // fields are set by this binding.
        ButterKnife.bind(this, view);

        // An empty string, the default when nothing is stored, means no cached referral, so the
        // presenter is asked instead and row 1 starts as plain "Invite" until onInviteText updates
        // it.
        String inviteDetails = AwareSharedPrefs.getDefaultSharedPprefs().getString("invite_ref_details","");
        if (inviteDetails.length() >0){
            referral = new Gson().fromJson(inviteDetails, Referral.class);
        }else{
            morePresenter.getInviteText(mEncodedEmail);
        }

        // navList is a field that outlives the view, so clearing it stops a second onCreateView
        // call from appending another seven rows.
        navList.clear();
        for (int i = 0; i < Items.length; i++) {
            ModelItemsNavigation model = new ModelItemsNavigation();
            // For example, a cached referral with isReferral() true titles row 1 "Invite & Get
            // Aware Free"; a null referral or false gives "Invite".
            if (i==1){
                if (referral!= null && referral.isReferral()){
                    model.setTitle("Invite & Get Aware Free");
                }else{
                    model.setTitle("" + Items[i]);
                }

            }else{
                model.setTitle("" + Items[i]);
            }
            model.setIcon(Icons[i]);
            navList.add(model);
        }

        // Turning off nested scrolling makes the list scroll together with an enclosing scrolling
        // parent instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        adapter = new MoreNavRecyclerViewAdapter(navList, getContext(), new OnMoreNavItemClickListener() {
            @Override
            public void onMoreNavItemClickListener(int position) {

                // Invite opens InviteActivity here with a "Previous Screen" bundle under "extras";
                // any other position is forwarded by casting context, which throws
                // ClassCastException if the host does not implement OnMoreNavItemClickListener.
                if (position == 1) {
                    Bundle bundle = new Bundle();
                    AwareTracker.sendGA(getActivity(), "Navigation Menu", "Clicked Invite");
                    Intent x = new Intent(getActivity(), InviteActivity.class);
                    bundle.putString("Previous Screen", "Navigation Menu");
                    x.putExtra("extras", bundle);
                    startActivity(x);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    ((OnMoreNavItemClickListener) context).onMoreNavItemClickListener(position);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Uses the same "extras" bundle shape and fade transition as the Invite row, with the
        // subscription tracking event.
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AwareTracker.sendGA(getActivity(), "Subscription", "Clicked Subscribe Menu");
                Intent x = new Intent(getActivity(), SubscriptionsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Previous Screen", "Navigation Menu");
                x.putExtra("extras", bundle);

                startActivity(x);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume so the row follows the current grace flag: no user leaves it as
        // the layout set it, an unpaid user sees it, a paid user on grace sees "Renew
        // Subscription", and a paid user otherwise has it hidden.
        if (userDataModel != null) {
            if (userDataModel.isPaidUser()) {
                // The default preferences are fetched once and then reused on later resumes.
                if (mSharedPref == null) {
                    mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }
                if (mSharedPref.getBoolean("is_on_grace", false)) {
                    subscribe.setVisibility(View.VISIBLE);
                    subscribeText.setText("Renew Subscription");
                } else {
                    subscribe.setVisibility(View.GONE);
                }
            } else {
                subscribe.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onInviteText(Referral referral) {
        if (referral.isReferral()){
            navList.get(1).setTitle("Invite & Get Aware Free");
            adapter.notifyItemChanged(1);
        }else{
            navList.get(1).setTitle("Invite");
            adapter.notifyItemChanged(1);
        }
    }

    /**
     * Errors are ignored, so row 1 keeps whatever title it already had.
     */
    @Override
    public void onPresentationError(String message) {

    }

    /**
     * position is the index into Items; the host activity must implement this to receive every tap
     * except Invite.
     */
    public interface OnMoreNavItemClickListener {
        void onMoreNavItemClickListener(int position);
    }
}
