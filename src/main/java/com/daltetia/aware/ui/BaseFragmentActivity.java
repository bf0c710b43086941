/*
 * Hosts one of several screens as a single fragment under a shared toolbar with a back arrow and
 * an invite icon. The screen is chosen by an integer passed in the launching intent. onCreate
 * reads the intent extras and falls back to the stored encoded email when none is passed. It then
 * styles the toolbar, builds the matching fragment and commits it through replaceFragment. When
 * the DiscoverFragment item-click callback fires, OnCategoryCourseItemClickListener opens a course
 * or single details screen. A course screen started with request code 1001 can return a
 * show_timeline flag, which onActivityResult passes up to this activity's own caller before
 * closing.
 */
package com.daltetia.aware.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.meditation.CategoryCoursesFragment;
import com.daltetia.aware.ui.meditation.DiscoverFragment;
import com.daltetia.aware.ui.meditation.DiscoverSearchFragment;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.details.CourseDetailsActivity;
import com.daltetia.aware.ui.meditation.singles.details.SinglesDetailsActivity;
import com.daltetia.aware.ui.more.dailyreminder.DailyReminderFragment;
import com.daltetia.aware.ui.more.downloads.DownloadsFragment;
import com.daltetia.aware.ui.more.invite.InviteActivity;
import com.daltetia.aware.ui.more.profile.FragmentProfile;
import com.daltetia.aware.ui.more.settings.MindySettingsFragment;
import com.daltetia.aware.ui.more.settings.SettingsFragment;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheListFragment;
import com.daltetia.aware.utils.AwareTracker;

import java.util.HashMap;

import javax.inject.Inject;

public class BaseFragmentActivity extends BaseActivity implements DiscoverFragment.OnCategoryCourseItemClickListener {
    /**
     * Values of the fragment_id extra that onCreate switches on; any other value, including 5 and
     * 6, matches no case, so no fragment is added and the content area stays empty.
     */
    public static final int FRAGMENT_PROFILE = 0;
    public static final int FRAGMENT_EDIT_SET_REMINDERS = 1;
    public static final int FRAGMENT_INVITE = 2;
    public static final int FRAGMENT_SETTINGS = 3;
    public static final int FRAGMENT_MINDY_SETTINGS = 4;
    public static final int FRAGMENT_BREATHE = 7;
    public static final int FRAGMENT_DOWNLOADS = 8;
    public static final int FRAGMENT_FOCUS_BASED_CONTENT_LIST = 9;
    public static final int FRAGMENT_DISCOVER_SEARCH = 10;
    /**
     * Filled by the injection calls in onCreate; OnCategoryCourseItemClickListener reads both when
     * building the extras for the details screens.
     */
    @Inject
    public ModelCurrentsData modelCurrentsData;
    @Inject
    public User userDataModel;
    /**
     * Toolbar views filled by ButterKnife.bind in onCreate; they are null before that call.
     */
    @BindView(R.id.app_bar_title)
    ZTextView appBarTitle;
    @BindView(R.id.app_bar_right_icon)
    ImageView appbarRightIcon;
    @BindView(R.id.app_bar_left_icon)
    ImageButton appBarLeftIcon;
    private FragmentManager fragmentManager;
    /**
     * Encoded email handed to every hosted fragment; once onCreate returns it is non-empty,
     * because onCreate throws otherwise.
     */
    private String mEncodedEmail = "";
    /**
     * catId and catIdMap feed only the focus-based content list, while isPaid also feeds discover
     * search; the empty initial map is replaced by whatever cat_map holds, which is null when that
     * key is absent.
     */
    private String catId = "";
    private boolean isPaid;
    private HashMap<String, String> catIdMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        // Must follow setContentView, since binding looks the toolbar views up in the inflated
        // layout and throws if one of them is missing.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        // The visible heading is appBarTitle, set per screen below, so the activity title is
        // cleared.
        setTitle("");
        ((AwareApplication) getApplication()).getAppComponent().inject(this);
        AwareApplication.singleton.getModleComponenet().injectUserDataModel(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseFragmentActivity.this);

        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with a bundle that holds at least fragment_id.
        Bundle extras = getIntent().getExtras();
        // -1 is the sentinel for a missing fragment_id, checked just below.
        int fragmentIndex = extras.getInt("fragment_id", -1);
        mEncodedEmail = extras.getString("mEncodedEmail");
        catId = extras.getString("cat_id");
        isPaid = extras.getBoolean("isPaid");
        catIdMap = (HashMap<String, String>) extras.getSerializable("cat_map");

        if (fragmentIndex == -1) {
            throw new NullPointerException("Fragment id not provided");
        }

        // An email passed in the intent wins; otherwise the ENCODED_EMAIL preference is used, and
        // if both are null or empty the activity fails at start-up.
        if (TextUtils.isEmpty(mEncodedEmail)) {
            mEncodedEmail = preferences.getString("ENCODED_EMAIL", null);
            if (TextUtils.isEmpty(mEncodedEmail))
                throw new NullPointerException("mEncodedEmail not provided");
        }


        // The left arrow is turned a half turn and tinted white; SRC_IN keeps the drawable's shape
        // and replaces its colours with the filter colour.
        appbarRightIcon.setImageResource(R.drawable.vd_ic_invite);
        appBarLeftIcon.setImageResource(R.drawable.vd_arrow);
        appBarLeftIcon.setRotation(180f);
        appBarLeftIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        // The invite icon logs the tap to the tracker, then opens InviteActivity with the previous
        // screen named in a nested bundle stored under the extras key.
        appbarRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AwareTracker.sendGA(BaseFragmentActivity.this, "Invite", "Clicked Invite Icon");
                Intent intent = new Intent(BaseFragmentActivity.this, InviteActivity.class);
                Bundle bdl = new Bundle();
                bdl.putString("Previous Screen", "Timeline Screen");
                intent.putExtra("extras", bdl);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // The toolbar arrow goes through onBackPressed, which finishes the activity instead of
        // popping the fragment back stack.
        appBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Fragment fragment = null;
        // Each case sets the heading, hides the invite icon on screens that do not show it, and
        // builds the fragment with the email plus, where needed, the intent's category values;
        // only the first four cases log the navigation tap.
        switch (fragmentIndex) {
            case FRAGMENT_SETTINGS:
                appBarTitle.setText("Settings");
                fragment = SettingsFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                AwareTracker.sendGA(this, "Navigation Menu", "Clicked Settings");
                break;
            case FRAGMENT_MINDY_SETTINGS:
                appBarTitle.setText("Mindy Settings");
                fragment = MindySettingsFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                AwareTracker.sendGA(this, "Navigation Menu", "Clicked Mindy Settings");
                break;
            case FRAGMENT_EDIT_SET_REMINDERS:
                appBarTitle.setText("Reminder");
                fragment = DailyReminderFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                AwareTracker.sendGA(this, "Navigation Menu", "Clicked Set Reminder");
                break;
            case FRAGMENT_PROFILE:
                appBarTitle.setText("My Profile");
                fragment = FragmentProfile.newInstance("" + mEncodedEmail, "Navigation Menu");
                AwareTracker.sendGA(this, "Navigation Menu", "Clicked My Profile");
                break;
            case FRAGMENT_BREATHE:
                appBarTitle.setText("Breathe");
                appbarRightIcon.setVisibility(View.GONE);
                fragment = BreatheListFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                break;
            case FRAGMENT_DOWNLOADS:
                appBarTitle.setText("Downloads");
                appbarRightIcon.setVisibility(View.GONE);
                fragment = DownloadsFragment.newInstance("" + mEncodedEmail, "Navigation Menu");
                break;
            case FRAGMENT_FOCUS_BASED_CONTENT_LIST:
                appBarTitle.setText("Discover");
                appbarRightIcon.setVisibility(View.GONE);
                fragment = CategoryCoursesFragment.newInstance("" + mEncodedEmail, "Navigation Menu", isPaid, catId, catIdMap);
                break;
            case FRAGMENT_DISCOVER_SEARCH:
                // Discover search hides the heading altogether and passes only the email and the
                // paid flag.
                appBarTitle.setText("");
                appBarTitle.setVisibility(View.GONE);
                appbarRightIcon.setVisibility(View.GONE);
                fragment = DiscoverSearchFragment.newInstance("" + mEncodedEmail, isPaid);
                break;

        }
        if (fragment != null)
            replaceFragment(fragment);
    }

    /**
     * Fetches the support fragment manager lazily on first use and swaps the given fragment into
     * the content container, ignoring a null fragment. The transaction is added to the back stack,
     * and commitAllowingStateLoss lets it go through even after the activity state has been saved,
     * in which case the change can be lost on restore.
     */
    private void replaceFragment(Fragment fragment) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.base_fragment_activity_content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Finishes on the action bar home item and returns true for every item, so no menu selection
     * reaches other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }


    @Override
    public void showAuthorProfile(ModelAuthor modelAuthor) {

    }

    /**
     * Opens the details screen for a tapped item. After the mixed types are resolved,
     * actionTypeCourse 2 opens a course and 3 opens a single, and any other value does nothing.
     * Example: type 5 with getCourse() true becomes 2 and goes to a course screen.
     */
    @Override
    public void OnCategoryCourseItemClickListener(boolean isActionAdd, int actionTypeCourse, int positionCourse, ModelDiscoverCoursesList modelDiscoverCoursesList) {

        Bundle bundle = new Bundle();

        // Mixed lists resolve to course (2) or single (3) from the item itself
        if (actionTypeCourse == 5 || actionTypeCourse == 8 || actionTypeCourse == 4) {
            if (modelDiscoverCoursesList.getCourse()) {
                actionTypeCourse = 2;
            } else {
                actionTypeCourse = 3;
            }
        }

        switch (actionTypeCourse) {
            case 2:
                Intent intent = null;
                // Items flagged as originals go to CourseDetailsActivity; all others go to
                // MasterCourseDetailsActivity, which is the only one that also receives
                // modelCurrentsData.
                if (modelDiscoverCoursesList.isAwareOriginals()) {

                    intent = new Intent(this, CourseDetailsActivity.class);
                } else {
                    bundle.putSerializable("modelCurrentsData", modelCurrentsData);
                    intent = new Intent(this, MasterCourseDetailsActivity.class);
                }
                bundle.putBoolean("user_paid", userDataModel.isPaidUser());
                bundle.putSerializable("model", modelDiscoverCoursesList);
                intent.putExtras(bundle);
                // Request code 1001 lets onActivityResult recognise the return from a course
                // screen; singles are started without a result.
                startActivityForResult(intent, 1001);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case 3:
                // Singles get a fresh bundle that also carries the user model, and the outer
                // bundle goes unused on this path.
                Intent intent1 = new Intent(this, SinglesDetailsActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("user_paid", userDataModel.isPaidUser());
                bundle1.putSerializable("model", modelDiscoverCoursesList);
                bundle1.putSerializable("user_model", userDataModel);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onAddToFavs(boolean isActionAdd, boolean actionTypeCourse, ModelDiscoverCoursesList modelDiscoverCoursesList) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The "show_timeline" flag is passed on to this activity's caller, and this activity
        // closes so the caller can act on it.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("show_timeline", false)) {
                Intent intent = new Intent();
                intent.putExtra("show_timeline", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Back always closes the whole activity, so the back stack entry added by replaceFragment is
     * never popped by the back key.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
