/*
 * Builds the settings screen: a list of four links, a fit-integration checkbox, a do-not-disturb
 * checkbox and a logout row, all bound by ButterKnife in onCreateView. Rows 0 to 2 open web pages
 * in FinestWebView, and row 3 starts BaseFragmentActivity for the Mindy settings. Both checkboxes
 * keep their state in the default SharedPreferences and are restored from it after their listeners
 * are attached. Checking do-not-disturb saves the ringer mode and, on Android M and up, sends the
 * user to the notification-policy access screen. onActivityResult and dndRequestCount together
 * limit how many times that screen is reopened.
 */
package com.daltetia.aware.ui.more.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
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

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.sweetalert.SweetAlertDialog;
import com.daltetia.aware.services.GoogleFitService;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.more.ModelItemsNavigation;
import com.daltetia.aware.ui.more.MoreFragment;
import com.daltetia.aware.ui.more.MoreNavRecyclerViewAdapter;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.log.LogMe;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    private static final String ARG_EMAIL = "email";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Items and Icons are parallel arrays: index i supplies both the title and the icon of list
     * row i, so they must stay the same length and in the same order. The row position also
     * selects the case in the click switch below.
     */
    private static String[] Items = new String[]{"FAQ", "Terms and Conditions", "Privacy Policy", "Mindy Settings"};
    private static int[] Icons = new int[]{R.drawable.vd_settings_faq, R.drawable.vd_nav_blogs, R.drawable.vd_settings_privacy, R.drawable.vd_mindy_blue};
    private Context context;
    private String mEncodedEmail;
    private String mPreviousScreen;
    private SharedPreferences mSharedPref;
    private LinearLayoutManager mLinearLayoutManager;
    private MoreNavRecyclerViewAdapter adapter;
    @BindView(R.id.settings_rv)
    RecyclerView recyclerView;
    @BindView(R.id.google_fit_checkbox)
    CheckBox googleFitCheckbox;
    @BindView(R.id.dnd_checkbox)
    CheckBox dndCheckbox;
    @BindView(R.id.item_profile_logout)
    LinearLayout logout;

    private SharedPreferences sharedPreferences;
    private String[] timeSet;

    private ArrayList<ModelItemsNavigation> settingsList = new ArrayList<>();
    /**
     * Counts access-screen attempts within one checking of the do-not-disturb box;
     * onActivityResult compares it with 2.
     */
    private int dndRequestCount = 0;

    public SettingsFragment() {
    }

    /**
     * param1 is stored as the encoded email and param2 as the previous-screen name; onCreate reads
     * both back from the arguments.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The context captured here is later used by the layout manager, the Mindy settings
            // intent and the web view builder.
            context = getContext();
            mEncodedEmail = getArguments().getString(ARG_EMAIL);
            mPreviousScreen = getArguments().getString(ARG_PARAM2);
        }
        mLinearLayoutManager = new LinearLayoutManager(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, rootView);

        // settingsList is rebuilt on every onCreateView call.
        settingsList.clear();
        // Each title is concatenated with an empty string before it is set, so a plain String copy
        // of the array entry is stored.
        for (int i = 0; i < Items.length; i++) {
            ModelItemsNavigation excercise = new ModelItemsNavigation();
            excercise.setTitle(Items[i] + "");
            excercise.setIcon(Icons[i]);
            settingsList.add(excercise);
        }

        recyclerView.setLayoutManager(mLinearLayoutManager);

        // The listener receives the adapter position, which matches the index into Items: 0 FAQ, 1
        // terms, 2 privacy, 3 Mindy Settings. Adding an entry to Items needs a matching case, or
        // clicking it does nothing.
        adapter = new MoreNavRecyclerViewAdapter(settingsList, getContext(), new MoreFragment.OnMoreNavItemClickListener() {
            @Override
            public void onMoreNavItemClickListener(int position) {

                switch (position) {

                    case 0:
                        showLink("https://vendor.example/faq");
                        break;

                    case 1:
                        showLink("https://vendor.example/terms-conditions");
                        break;

                    case 2:
                        showLink("https://vendor.example/privacy-policy/");
                        break;

                    case 3:

                        Bundle arg = new Bundle();
                        arg.putString("Previous Screen", "Navigation Menu");
                        arg.putString("mEncodedEmail", mEncodedEmail);
                        // The target activity receives the email, the previous-screen label and
                        // FRAGMENT_MINDY_SETTINGS under the key fragment_id.
                        arg.putInt("fragment_id", BaseFragmentActivity.FRAGMENT_MINDY_SETTINGS);

                        Intent i;
                        i = new Intent(context, BaseFragmentActivity.class);
                        i.putExtras(arg);
                        startActivity(i);
                        // overridePendingTransition affects only the transition just requested, so
                        // it has to follow startActivity to fade this launch.
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;

                }
            }
        });

        recyclerView.setAdapter(adapter);

        try {
            final JSONObject props = new JSONObject();
            props.put("Previous Screen", mPreviousScreen);
            AwareTracker.trackMPEvent(getActivity(), "Set Daily Reminder", props);
        } catch (JSONException e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }
        /////////////////////////////////////////google fit/////////////////////////////////////////////////
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        // If enable_fit_integration has never been written, the stored fit_permissions value
        // becomes the default, and false if neither key exists.
        boolean googleFitStatus = mSharedPref.getBoolean("enable_fit_integration", mSharedPref.getBoolean("fit_permissions", false));

        // commit writes the preference synchronously on the UI thread, unlike apply in the
        // do-not-disturb code. Each change also sends one tracking event, checked or unchecked.
        googleFitCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSharedPref.edit().putBoolean("enable_fit_integration", true).commit();
                    AwareTracker.sendGA(getActivity(), "Google Fit Settings", "Checked Yes", "Google Fit Enabled");
                } else {
                    mSharedPref.edit().putBoolean("enable_fit_integration", false).commit();
                    AwareTracker.sendGA(getActivity(), "Google Fit Settings", "Checked No", "Google Fit Disabled");
                }
            }
        });

        // The listener is already attached, so if this call changes the box state it fires, writes
        // the same value back and sends a tracking event.
        if (googleFitStatus) {
            googleFitCheckbox.setChecked(true);
        } else {
            googleFitCheckbox.setChecked(false);
        }


        //////////////////////////////////////////dnd///////////////////////////////////////////////

        final boolean silencePhonePref = mSharedPref.getBoolean("silence_phone", false);


        // Checking starts the permission flow rather than storing true directly; silence_phone
        // becomes true only once access is confirmed. Unchecking stores false at once and reports
        // the new value as a super property.
        dndCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    requestMutePhonePermsAndMutePhone();
                } else {
                    mSharedPref.edit().putBoolean("silence_phone", false).apply();
                    try {
                        JSONObject props = new JSONObject();
                        props.put("Do Not Disturb", isChecked);
                        AwareTracker.updateSuperProperties(props);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }
                }

            }
        });

        // If the saved value is true and this changes the box, the listener runs the permission
        // flow, which can open the system access screen as the view is created.
        dndCheckbox.setChecked(silencePhonePref);


        //////////////////////////////////////////dnd///////////////////////////////////////////


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });

        return rootView;
    }

    /**
     * The current ringer mode is saved under ringer_mode on every version, before any permission
     * check. A SecurityException from the audio or preference calls is only printed.
     */
    private void requestMutePhonePermsAndMutePhone() {
        try {
            AudioManager audioManager = (AudioManager) AwareApplication.singleton.getSystemService(Context.AUDIO_SERVICE);
            SharedPreferences sharedPreferences = AwareSharedPrefs.getDefaultSharedPprefs();
            sharedPreferences.edit().putInt("ringer_mode", audioManager.getRingerMode()).apply();
            LogMe.i("", "Ringer mode : " + audioManager.getRingerMode());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
            }

        } catch (SecurityException e) {
            //SilencePhonePref failed
            e.printStackTrace();
        }
    }

    /**
     * The counter is incremented before the version check, so every attempt counts. It is reset
     * when access is granted or when onActivityResult gives up.
     */
    private void requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp() {
        dndRequestCount++;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        final NotificationManager notificationManager = (NotificationManager) AwareApplication.singleton.getSystemService(Context.NOTIFICATION_SERVICE);

        // Setting the box to false when access is missing fires the checkbox listener, which also
        // stores false and updates the super property. Setting it to true when it is already
        // checked fires nothing.
        dndCheckbox.setChecked(notificationManager.isNotificationPolicyAccessGranted());

        //If the user doesn't have notification policy access, request it.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            dndRequestCount = 0;
            mSharedPref.edit().putBoolean("silence_phone", true).apply();
        } else {
            mSharedPref.edit().putBoolean("silence_phone", false).apply();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // Request code 1002 is the one onActivityResult checks before it retries or gives up.
            startActivityForResult(intent, 1002);
        }
        try {
            JSONObject props = new JSONObject();
            // Access is queried again here, so the reported super property reflects the state at
            // this moment, not a cached value.
            props.put("Do Not Disturb", notificationManager.isNotificationPolicyAccessGranted());
            AwareTracker.updateSuperProperties(props);
        } catch (Exception e) {
            e.printStackTrace();
            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            //After repeated requests without access, give up and uncheck.
            if (dndRequestCount >= 2) {
                dndRequestCount = 0;
                mSharedPref.edit().putBoolean("silence_phone", false).apply();
                dndCheckbox.setChecked(false);
            } else {
                requestMutePhonePermsAndMutePhone();
            }
        }
    }

    /**
     * Logout happens only through the dialog's confirm button; cancelling just closes the dialog.
     * The cast on confirm requires the host activity to be a BaseFragmentActivity.
     */
    private void logoutUser() {
        AwareTracker.sendGA(getActivity(), "Profile Screen", "Clicked Logout");
        final SweetAlertDialog sweetDialog = new SweetAlertDialog(getContext());
        sweetDialog.setTitleText("Logout");
        sweetDialog.setContentText("Are you sure you want to logout?");
        sweetDialog.setConfirmText("Yes");
        sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                AwareTracker.sendGA(getActivity(), "Profile Screen", "Logout");
                sweetAlertDialog.dismiss();
                // The fit session is signed out before the activity's logout runs.
                GoogleFitService.signOutAndDisconnect();
                ((BaseFragmentActivity) getActivity()).logout();
            }
        });
        sweetDialog.showCancelButton(true);
        sweetDialog.setCancelText("Cancel");
        sweetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });
        sweetDialog.show();
    }

    /**
     * The web view hides the URL and the open-with and copy-link menu entries, uses the app
     * colours, enables the app cache and fades in and out.
     */
    private void showLink(String link) {
        new FinestWebView.Builder(context).showUrl(false).statusBarColorRes(R.color.colorPrimaryDark).toolbarColorRes(R.color.colorPrimary)
                .titleColorRes(R.color.finestWhite).urlColorRes(R.color.white).iconDefaultColorRes(R.color.finestWhite).progressBarColorRes(R.color.finestWhite)
                .showMenuOpenWith(false).showMenuCopyLink(false).webViewAppCacheEnabled(true).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .show(link);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
