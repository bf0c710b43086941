/*
 * Shows a signed-in user's profile screen. onCreateView binds the views, injects the User model,
 * builds five placeholder stat rows for a ProfileRecyclerViewAdapter, and then attaches a Firebase
 * value listener on profile/<email>. Each data change calls setViewData, which fills in the name,
 * email, plan badge, sign-in provider and avatar, writes the five stat values into the shared row
 * list and asks the adapter to redraw. onPause detaches the listener and onResume attaches it
 * again. The screen also toggles a Google Fit preference in the default shared preferences and
 * offers a logout that asks for confirmation first.
 */
package com.daltetia.aware.ui.more.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.model.Profile;
import com.daltetia.aware.model.User;
import com.daltetia.aware.services.GoogleFitService;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.log.LogMe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import javax.inject.Inject;

public class FragmentProfile extends Fragment {

    /**
     * Bundle keys that newInstance uses to store the arguments and onCreate uses to read them
     * back.
     */
    private static final String ARG_USER_EMAIL = "email";
    private static final String ARG_PREVIOUS_SCREEN = "previous_screen";

    @BindView(R.id.rv_profile_stats)
    RecyclerView recyclerView;
    @BindView(R.id.user_name)
    ZTextView profileName;
    @BindView(R.id.user_email)
    ZTextView profileEmail;
    @BindView(R.id.user_badge)
    ZTextView profileBadge;
    @BindView(R.id.label_logged_in_using)
    ZTextView loggedInUsing;
    @BindView(R.id.google_fit_checkbox)
    CheckBox googleFitCheckbox;
    @BindView(R.id.item_profile_logout)
    LinearLayout logout;
    @BindView(R.id.profile_image)
    CircleImageView profileImage;

    /**
     * Child key of this user's node under "profile"; it stays empty until onCreate reads it from
     * the arguments.
     */
    private String mEncodedEmail = "";
    private String mPreviousScreen = "";
    /**
     * Created only in onCreate, and only when arguments exist; onCreateView then sets it on the
     * RecyclerView.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Filled by the injection call in onCreateView; setViewData checks it for null before using it
     * for the badge and the avatar.
     */
    @Inject
    public User userData;

    /**
     * Row positions in profileItemList that match the order of Items and Icons, so setViewData can
     * write each stat to its row by index.
     */
    private static int TOTAL_SESSIONS_UNLOCKED = 0;
    private static int TOTAL_NUMBER_SESSIONS = 1;
    private static int TOTAL_ENERGIZERS_TAKEN = 2;
    private static int TOTAL_SINGLES_TAKEN = 3;
    private static int TOTAL_MINS_LISTENED = 4;

    /**
     * Row titles and icons kept as parallel arrays: entry i of each builds row i, so both must
     * keep the same length and the same order as the index constants above.
     */
    private static String[] Items;

    private static int[] Icons;
    private ArrayList<ModeProfileItems> profileItemList = new ArrayList<>();

    private Context context;

    static {
        Items = new String[]{"Total Sessions Unlocked", "Number of Sessions Taken", "Total Energizers Taken", "Total Singles Taken", "Total Mins Meditated"};
        Icons = new int[]{R.drawable.vd_ic_profile_session_unlocked, R.drawable.vd_ic_profile_total_sessions, R.drawable.vd_ic_profile_total_engs, R.drawable.vd_ic_profile_total_singles, R.drawable.vd_ic_profile_total_mins};
    }

    private ProfileRecyclerViewAdapter adapter;
    /**
     * Kept so that onPause and onResume can detach and reattach the same listener on the same
     * reference.
     */
    private DatabaseReference fbProfileRef;
    private ValueEventListener profileValueEventListener;

    public FragmentProfile() {
    }

    /**
     * It always sets arguments, and onCreate needs them to fill in the email, the previous screen,
     * the context and the layout manager.
     */
    public static FragmentProfile newInstance(String email, String previousScreen) {
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, email);
        args.putString(ARG_PREVIOUS_SCREEN, previousScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and the layout manager are only set here, so the later code depends on the
        // fragment having been built with arguments, as newInstance does.
        if (getArguments() != null) {
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_USER_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PREVIOUS_SCREEN);
            mLinearLayoutManager = new LinearLayoutManager(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this, view);
        // Injects userData before the listener registered further down can call setViewData.
        AwareApplication.singleton.getModleComponenet().injectUserDataModel(this);

        // onCreateView can run again on the same instance and the list field survives that.
        // Clearing it first keeps the list at five rows instead of growing to ten.
        profileItemList.clear();
        for (int i = 0; i < Items.length; i++) {
            ModeProfileItems items = new ModeProfileItems();
            items.setTitle(Items[i] + "");
            items.setIcon(Icons[i]);
            profileItemList.add(items);
        }

        // The stats list does not take part in nested scrolling with an enclosing scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter holds profileItemList itself, so setViewData updates the rows by editing
        // that list and calling notifyDataSetChanged.
        adapter = new ProfileRecyclerViewAdapter(profileItemList, getContext());
        recyclerView.setAdapter(adapter);

        // Must come after the adapter is created, because the callback writes into the adapter's
        // list.
        setupFirebaseListeners();

        final SharedPreferences mSharedPref = PreferenceManager
                .getDefaultSharedPreferences(AwareApplication.singleton);

        // Falls back to the granted fit permissions when the user never toggled the setting
        boolean isFitEnabled = mSharedPref.getBoolean("enable_fit_integration",
                mSharedPref.getBoolean("fit_permissions", false));

        //Set Checked States
        googleFitCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change of the box, whether by the user or by setChecked below, stores
                // enable_fit_integration with a synchronous commit and sends an analytics event.
                if (isChecked) {
                    mSharedPref.edit().putBoolean("enable_fit_integration", true).commit();
                    AwareTracker.sendGA(getActivity(), "Google Fit Settings", "Checked Yes", "Google Fit Enabled");
                } else {
                    mSharedPref.edit().putBoolean("enable_fit_integration", false).commit();
                    AwareTracker.sendGA(getActivity(), "Google Fit Settings", "Checked No", "Google Fit Disabled");
                }
            }
        });

        // The listener is already attached, so this also runs it whenever the state changes. For
        // example, with fit_permissions true and no saved setting, checking the box writes
        // enable_fit_integration=true.
        if (isFitEnabled) {
            googleFitCheckbox.setChecked(true);
        } else {
            googleFitCheckbox.setChecked(false);
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });

        return view;
    }

    /**
     * Nothing happens until the user confirms. Only the Yes button signs out of Google Fit and
     * calls logout on the host activity, which must be a BaseFragmentActivity for the cast to
     * succeed.
     */
    private void logoutUser() {
        AwareTracker.sendGA(getActivity(), "Profile Screen", "Clicked Logout");

        SweetAlertDialog builder = new SweetAlertDialog(getContext());
        builder.setTitleText("Logout");
        builder.setContentText("Are you sure you want to logout?");
        builder.setConfirmText("Yes");
        builder.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                AwareTracker.sendGA(getActivity(), "Profile Screen", "Logout");
                // The dialog is dismissed first, then Google Fit is signed out, then the activity
                // logs out.
                sweetAlertDialog.dismiss();
                GoogleFitService.signOutAndDisconnect();
                ((BaseFragmentActivity) getActivity()).logout();
            }
        });
        builder.showCancelButton(true);
        builder.setCancelText("Cancel");
        // A cancelled dialog is only closed; no state changes.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });

        builder.show();
    }


    /**
     * Each snapshot is mapped to a Profile. Snapshots that map to null, such as a missing node,
     * are ignored and the views keep their current content.
     */
    private void setupFirebaseListeners() {
        fbProfileRef = FirebaseDatabase.getInstance().getReference().
                child("profile").child(mEncodedEmail);
        profileValueEventListener = fbProfileRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile profile = dataSnapshot.getValue(Profile.class);
                if (profile != null)
                    setViewData(profile);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Errors are only logged, and the views keep whatever they last showed.
                LogMe.e("", databaseError.getMessage());
            }
        });
    }

    /**
     * Detaches the listener so that no updates reach the views while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(profileValueEventListener != null)
        fbProfileRef.removeEventListener(profileValueEventListener);
    }

    /**
     * Removing before adding keeps exactly one registration. The first onResume follows the add in
     * onCreateView, and later ones follow the removal in onPause, so create then resume leaves one
     * listener, not two.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (profileValueEventListener != null) {
            fbProfileRef.removeEventListener(profileValueEventListener);
            fbProfileRef.addValueEventListener(profileValueEventListener);
        }
    }

    /**
     * Runs on each Firebase update and overwrites every field it fills, so the screen shows the
     * latest snapshot.
     */
    private void setViewData(Profile profile) {
        // The empty-string prefix turns a null name into the text "null" instead of throwing.
        profileName.setText("" + profile.getName());
        profileEmail.setText("" + Utils.decodeEmail(profile.getEmail()));

        // Paid users get a Premium badge with a yellow background and dark text, and others get a
        // Free badge with white text. When userData is null the badge keeps its layout defaults.
        if (userData != null) {
            if (userData.isPaidUser()) {
                profileBadge.setText("Premium");
                profileBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_round_rect_yellow));
                profileBadge.setTextColor(ContextCompat.getColor(context, R.color.black_4a));
            } else {
                profileBadge.setText("Free");
                profileBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_round_rect));
                profileBadge.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        // A provider of "google" shows Google, "facebook" shows Facebook, and any other value
        // shows Email.
        String provider = profile.getProvider().equals("google") ? "Google" : profile.getProvider().equals("facebook") ? "Facebook" : "Email";
        loggedInUsing.setText(provider);


        // The avatar comes from the injected User, not from the Firebase profile, and a blank
        // portrait shows as the placeholder while Glide loads it.
        if (userData != null && userData.getProfileURL() != null) {
            Glide.with(this)
                    .load(userData.getProfileURL())
                    .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_profile_picture_blank_portrait))
                    .into(profileImage);
        }



        // Each stat is turned into a string and written to its fixed row; for example, 7 unlocked
        // sessions become "7" in row 0.
        profileItemList.get(TOTAL_SESSIONS_UNLOCKED).setValue(profile.getSessionsUnlocked() + "");
        profileItemList.get(TOTAL_NUMBER_SESSIONS).setValue(profile.getTotal_sessions() + "");
        profileItemList.get(TOTAL_ENERGIZERS_TAKEN).setValue(profile.getTotal_eng_taken() + "");
        profileItemList.get(TOTAL_SINGLES_TAKEN).setValue(profile.getTotal_singles_taken() + "");
        profileItemList.get(TOTAL_MINS_LISTENED).setValue(profile.getTotal_mins_listened() + "");

        // A single full refresh redraws all five rows at once.
        adapter.notifyDataSetChanged();
    }


}
