/*
 * Holds the fixed strings the app uses when recording analytics: event names, screen names,
 * categories, actions, property keys and two URL campaign suffixes. Every field after the first
 * four is a compile-time constant string literal, so callers compile the text in directly and
 * nothing here runs for them. The first four fields are set during class initialization, in
 * declaration order. The shared Resources handle is read from AwareApplication, two tokens are
 * loaded from string resources through it, and AppConfig.IS_LIVE picks one of them. The class
 * declares no methods and no instance state.
 */
package com.daltetia.aware.utils.constants;

import android.content.res.Resources;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;

/**
 * Use this class to hold constants related to analytics and tracking in the app
 */
public class Tracking {

    /**
     * Captured once, when the class first initializes, so AwareApplication.mResources must already
     * be non-null at that moment; otherwise the getString calls below throw a NullPointerException
     * and the class fails to initialize. Reading only a literal constant from this class does not
     * trigger that initialization, because constant strings are inlined into callers; reading res
     * or MIXPANEL_TOKEN does. Assigning this field later leaves the tokens unchanged, since they
     * are computed only once.
     */
    static Resources res = AwareApplication.mResources;
    // Mixpanel tokens, the live one is used when AppConfig.IS_LIVE is set
    private static final String MIXPANEL_TOKEN_TEST = res.getString(R.string.MIXPANEL_TOKEN_TEST);
    /**
     * Static initializers run top to bottom, so res has to stay declared above these two lookups;
     * placed below them it would still be null here.
     */
    private static final String MIXPANEL_TOKEN_LIVE = res.getString(R.string.MIXPANEL_TOKEN_LIVE);
    /**
     * Picked a single time from AppConfig.IS_LIVE as it reads during initialization: true yields
     * the live token, false the test token. Changing the flag afterwards does not re-select, so
     * the choice holds for as long as the class stays loaded.
     */
    public static final String MIXPANEL_TOKEN = (AppConfig.IS_LIVE) ? (MIXPANEL_TOKEN_LIVE) : (MIXPANEL_TOKEN_TEST);

    //My Courses Screen
    public static final String MP_TRACKING_EVENT_Viewed_CoursesEnergizers_Screen = "Viewed Courses Energizers";
    /**
     * The quoted text, not the field name, is what gets recorded, so a field can be renamed
     * freely, while editing a string makes new records arrive under a different name from older
     * ones.
     */
    public static final String MP_TRACKING_EVENT_Interaction_MyCourses_Screen = "Interaction My Courses Screen";

    //Timeline Screen
    public static final String MP_TRACKING_EVENT_Viewed_Timeline_Screen = "Viewed Timeline";

    //Player Screen
    public static final String MP_TRACKING_EVENT_Viewed_Player_Screen = "Viewed Player";
    public static final String MP_TRACKING_EVENT_Interaction_Player_Screen = "Interaction Player Screen";

    public static final String MP_TRACKING_EVENT_Interaction_Energizer_Screen = "Interaction Energizer Screen";

    public static final String MP_TRACKING_EVENT_Interaction_Timeline_Screen = "Interaction Timeline Screen";

    /**
     * Carries "Interaction Course Completed", a different string from
     * TRACKING_SCREEN_COURSE_COMPLETE ("Course Complete") just below, so the two never match each
     * other.
     */
    public static final String MP_TRACKING_EVENT_Interaction_Course_Complete_Screen = "Interaction Course Completed";

    public static final String MP_TRACKING_EVENT_Interaction_Set_Daily_Reminders = "Interaction Set Daily Reminders Screen";

    //Course Complete
    public static final String TRACKING_SCREEN_COURSE_COMPLETE = "Course Complete";
    public static final String MP_TRACKING_EVENT_Interaction_CourseCompleted_ViewOtherCourses = "View Other Courses";
    public static final String MP_TRACKING_EVENT_Interaction_CourseCompleted_GetStarted = "Get Started";

    /**
     * Holds the same text as TRACKING_SCREEN_SESSION_PLAYER further down; the two remain separate
     * constants, so records using either carry identical text, and editing one leaves the other as
     * it was.
     */
    public static final String MP_TRACKING_EVENT_TYPE_SESSION_PLAYER = "Session Player";

    // Screen names
    public static final String TRACKING_BOTTOM_BAR = "Bottom Bar";
    public static final String TRACKING_SCREEN_SPLASH = "Splash Screen";
    public static final String TRACKING_SCREEN_SESSION_PLAYER = "Session Player";
    public static final String TRACKING_PROPERTY_CURRENT_COURSE = "Current Course";
    public static final String TRACKING_SCREEN_INVITE = "Invite Screen";
    /**
     * This value starts with "Viewed", like TRACKING_SCREEN_VIEWED_TOOLS later on, while the other
     * screen names in this group do not.
     */
    public static final String TRACKING_SCREEN_REFERRAL_INVITE = "Viewed Referral Screen";
    public static final String TRACKING_SCREEN_ENERGIZER_PLAYER = "Energizer Player";
    public static final String TRACKING_SCREEN_SET_DAILY_REMINDER = "Set Daily Reminder";
    public static final String TRACKING_SCREEN_MY_COURSES = "My Courses Screen";
    public static final String TRACKING_SCREEN_TIMELINE = "Timeline Screen";

    // Screen Categories
    public static final String GA_TRACKING_CATEGORY_AUDIO_SESSION = "Audio Session";
    public static final String GA_TRACKING_CATEGORY_ONBOARDING = "Onboarding";
    public static final String GA_TRACKING_CATEGORY_PLAYER = "Player";
    public static final String GA_TRACKING_CATEGORY_SHARE = "Share";
    public static final String GA_TRACKING_CATEGORY_INVITE = "Invite";
    public static final String GA_TRACKING_CATEGORY_SET_REMINDER = "Set Reminder";
    public static final String GA_TRACKING_CATEGORY_MY_COURSES = "My Courses";
    /**
     * The text ends in "Screen", while every other category in this group is a bare name such as
     * "Player" or "Invite".
     */
    public static final String GA_TRACKING_CATEGORY_ENERGIZERS = "Energizers Screen";


    // Screen Actions
    public static final String GA_TRACKING_ACTION_OPENED_APP = "Opened App";
    public static final String GA_TRACKING_ACTION_OPENED_MENU = "Opened Menu";
    /**
     * This and the five actions after it begin with "Clicked ", e.g. "Clicked Play", unlike the
     * one-word texts such as "Play" among the events near the end of the class.
     */
    public static final String GA_TRACKING_ACTION_CLICKED_ABMIENT_ICON = "Clicked Ambient Icon";
    public static final String GA_TRACKING_ACTION_CLICKED_YES = "Clicked Yes";
    public static final String GA_TRACKING_ACTION_CLICKED_NO = "Clicked No";
    public static final String GA_TRACKING_ACTION_CLICKED_PAUSE = "Clicked Pause";
    public static final String GA_TRACKING_ACTION_CLICKED_STOP = "Clicked Stop";
    public static final String GA_TRACKING_ACTION_CLICKED_PLAY = "Clicked Play";

    // Tracking Profile Events
    public static final String GA_TRACKING_ACTION_CLICKED_MY_PROFILE = "Clicked My Profile";
    public static final String GA_TRACKING_ACTION_CLICKED_COURSE = "Clicked Course";
    public static final String GA_TRACKING_ACTION_CLICKED_SINGLES = "Clicked Singles";
    public static final String GA_TRACKING_ACTION_SIGNED_IN_GOOGLE = "Signed In Google";
    public static final String GA_TRACKING_ACTION_SIGNED_IN_FACEBOOK = "Signed In Facebook";
    public static final String GA_TRACKING_ACTION_SIGNED_IN_USERNAME = "Signed In Username";
    /**
     * "Logout" is also the text of MP_TRACKING_EVENT_Logout near the end of the class, while
     * GA_TRACKING_ACTION_CLICKED_LOGOUT below adds "Clicked " in front, so only that one differs
     * from the other two.
     */
    public static final String GA_TRACKING_ACTION_LOGOUT = "Logout";
    public static final String GA_TRACKING_ACTION_CLICKED_LOGOUT = "Clicked Logout";
    public static final String GA_TRACKING_ACTION_CLICKED_MINDY_ICON = "Clicked Mindy Icon";
    public static final String GA_TRACKING_ACTION_CLICKED_Tools = "Clicked Tools";
    public static final String GA_TRACKING_ACTION_CLICKED_SHARE_BUTTON = "Clicked Share Button";
    public static final String GA_TRACKING_ACTION_CLICKED_INVITE = "Clicked Invite";
    public static final String GA_TRACKING_ACTION_CLICKED_INVITE_ICON = "Clicked Invite Icon";
    public static final String GA_TRACKING_ACTION_CLICKED_SUBSCRIBE_MENU = "Clicked Subscribe Menu";
    public static final String GA_TRACKING_ACTION_CLICKED_HOME_MENU = "Clicked Home Menu";
    public static final String GA_TRACKING_ACTION_CLICKED_MY_COURSE = "Clicked My Courses";
    public static final String GA_TRACKING_ACTION_CLICKED_SUPPORT = "Clicked Support";
    public static final String GA_TRACKING_ACTION_CHANGED_COURSE = "Changed course";
    public static final String GA_TRACKING_ACTION_CLICKED_BUY_NOW = "Clicked Buy Now";
    public static final String GA_TRACKING_ACTION_CLICKED_SET_REMINDER = "Clicked Set Reminder";
    public static final String GA_TRACKING_ACTION_CLICKED_REMINDER_ON = "Clicked Reminder On";
    public static final String GA_TRACKING_ACTION_CLICKED_REMINDER_OFF = "Clicked Reminder Off";
    public static final String GA_TRACKING_ACTION_CLICKED_EDIT_REMINDER = "Clicked Edit Reminder";
    /**
     * Starts with "Checked", not "Clicked", so these two are separate actions from
     * GA_TRACKING_ACTION_CLICKED_YES and GA_TRACKING_ACTION_CLICKED_NO even though the answers
     * match.
     */
    public static final String GA_TRACKING_ACTION_CHECKED_YES = "Checked Yes";
    public static final String GA_TRACKING_ACTION_CHECKED_NO = "Checked No";

    // Screen Labels
    public static final String TRACKING_SCREEN_COURSE_DETAILS = "Courses Details";

    //Subscription Events
    public static final String GA_TRACKING_CATEGORY_SUBSCRIPTION = "Subscription";
    public static final String GA_TRACKING_ACTION_SUBSCRIPTION_SUCCESSFUL = "Subscription Successful";

    public static final String GA_TRACKING_CATEGORY_AMBIENT = "Ambient Background";
    public static final String GA_TRACKING_GOOGLE_FIT_INTEGRAION = "Google Fit Integration";
    public static final String GA_TRACKING_GOOGLE_FIT_SETTINGS = "Google Fit Settings";
    /**
     * These two texts name only a state, not a feature, so a record built from one of them alone
     * does not show what was switched.
     */
    public static final String GA_TRACKING_ACTION_ENABLED = "Enabled";
    public static final String GA_TRACKING_ACTION_DISABLED = "Disabled";

    //Mindy
    public static final String GA_TRACKING_ACTION_SETTINGS = "Clicked Settings";
    public static final String GA_TRACKING_ACTION_MINDY_SETTINGS = "Clicked Mindy Settings";
    /**
     * Same text, "Clicked Set Reminder", as GA_TRACKING_ACTION_CLICKED_SET_REMINDER in the profile
     * group; they are independent constants, so a change to one is not reflected in the other.
     */
    public static final String GA_TRACKING_ACTION_SET_REMINDER = "Clicked Set Reminder";
    public static final String GA_TRACKING_MINDY_NOTIFICATION = "Mindy Notifications";
    public static final String GA_TRACKING_CATEGORY_MINDY = "Mindy";

    //Tools
    public static final String TRACKING_SCREEN_VIEWED_TOOLS = "Viewed Tools";
    public static final String TRACKING_SCREEN_MINDY = "Mindy Screen";
    public static final String TRACKING_SCREEN_MINDY_SETTINGS = "Viewed Mindy Settings";
    public static final String TRACKING_SCREEN_SETTINGS = "Viewed Settings";

    public static final String TRACKING_NAVIGATION_MENU = "Navigation Menu";
    public static final String GA_TRACKING_APP_RATING = "App Rating";

    public static final String TRACKING_SCREEN_PROFILE = "Profile Screen";
    public static final String TRACKING_SCREEN_SINGLES = "Singles Screen";
    /**
     * Both prefixes end with a space, so appending a title directly gives a readable name:
     * "Courses " + "Focus" yields "Courses Focus". Dropping that space would change every name
     * built this way.
     */
    public static final String TRACKING_SCREEN_COURSE_DETAILS_FOR = "Courses ";
    public static final String TRACKING_SCREEN_SINGLES_DETAILS_FOR = "Singles ";


    public static final String TRACKING_EVENT_STARTED_DG_COURSE = "Started DG Course";
    /**
     * "Onboarding Played Day 1" and GA_TRACKING_ACTION_PLAYED_DAY_1 ("Day 1 Session Completed")
     * share no wording beyond the day, so each must be matched by its own text.
     */
    public static final String TRACKING_EVENT_ONBOARDING_PLAYED_DAY_ONE = "Onboarding Played Day 1";
    public static final String TRACKING_PROPERTY_ONBOARDING_SESSION_COMPLETED = "Session Completed";
    public static final String GA_TRACKING_ACTION_PLAYED_DAY_1 = "Day 1 Session Completed";
    public static final String TRACKING_SCREEN_BLOG = "Viewed Blog";
    public static final String TRACKING_EVENT_STARTED_COURSE = "Started Course";
    public static final String TRACKING_EVENT_PLAYED_SINGLE = "Played Single";
    public static final String TRACKING_EVENT_DOWNLOAD = "Download";
    public static final String TRACKING_SCREEN_VIEWED_DISCOVER = "Viewed Discover";
    public static final String TRACKING_SCREEN_VIEWED_MASTER_PROFILE = "Viewed Master Profile";
    public static final String TRACKING_EVENT_CLICKED_MASTER_PROFILE_SOCIAL_LINK = "Clicked Master Social Link";
    public static final String TRACKING_EVENT_CLICKED_RESOURCES = "Clicked Resources";
    public static final String TRACKING_SCREEN_VIEWED_CONTENT_PAGE = "Viewed Content Page";
    public static final String TRACKING_EVENT_LIKED_CONTENT = "Liked Content";
    public static final String TRACKING_EVENT_RESOURCE_PLAYED_VIDEO = "Played Resource Video";
    /**
     * This text, GA_TRACKING_CATEGORY_AMBIENT ("Ambient Background") and TRACKING_SCREEN_AMBIENT
     * ("Ambient Sound Screen") spell the word differently, so matching on "Ambient" alone misses
     * this one.
     */
    public static final String TRACKING_EVENT_AMBIENT_SETTINGS = "Ambience Settings";
    public static final String TRACKING_EVENT_RESOURCE_READ_RESOURCE = "Read Resource Article";
    public static final String TRACKING_EVENT_CLICKED_ENERGZIERS = "Clicked Energizers";
    public static final String TRACKING_NAVIGATION_BREATHE_BUBBLE = "Navigation Breathe Bubble";
    public static final String TRACKING_SUBSCRIPTION_ACTION_Clicked_Lifetime = "Clicked Lifetime";
    public static final String TRACKING_SCREEN_AMBIENT = "Ambient Sound Screen";

    public static final String TRACKING_SCREEN_SUBSCRIBE = "Subscription Screen";
    public static final String TRACKING_SEARCH = "Search";
    public static final String TRACKING_SUBSCRIPTION_ACTION_Clicked_Yearly = "Clicked Yearly";
    public static final String TRACKING_SUBSCRIPTION_ACTION_Clicked_Monthly = "Clicked Monthly";
    /**
     * The plan values are bare plan names, unlike the Clicked_ variants whose text begins with
     * "Clicked ", so the two sets never share a string: the yearly plan gives "Yearly" here and
     * "Clicked Yearly" from TRACKING_SUBSCRIPTION_ACTION_Clicked_Yearly.
     */
    public static final String TRACKING_SUBSCRIPTION_ACTION_Subscribed_Lifetime = "Lifetime";
    public static final String TRACKING_SUBSCRIPTION_ACTION_Subscribed_Yearly = "Yearly";
    public static final String TRACKING_SUBSCRIPTION_ACTION_Subscribed_Monthly = "Monthly";
    public static final String TRACKING_SUBSCRIPTION_PLAN = "Subscription Plan";
    public static final String TRACKING_SUBSCRIPTION_CURRENT_MODULE = "Current Module";
    public static final String TRACKING_SUBSCRIPTION_CURRENT_DAY = "Current Day";
    /**
     * Differs from TRACKING_NAVIGATION_BREATHE_BUBBLE, which puts "Navigation " in front, so the
     * two are recorded as different names.
     */
    public static final String GA_TRACKING_ACTION_BREATHE_BUBBLE = "Breathe Bubble";

    // Play actions for current day, previous day and energizers
    public static final String GA_TRACKING_ACTION_PLAY_CURRENT_DAY = "Play Current Day";
    /**
     * These begin with "Play", while the timeline actions at the end of the class read "Clicked
     * Current Day" and "Clicked Previous Day", so the two families never produce the same text.
     */
    public static final String GA_TRACKING_ACTION_PLAY_PREVIOUS_DAY = "Play Previous Day";
    public static final String GA_TRACKING_ACTION_PLAY_ENERGIZER = "Play Energizer";


    // Events
    public static final String TRACKING_SEARCH_INTERACTED = "Search Interacted";
    public static final String TRACKING_EVENT_CLICKED_ACTIVE_COURSE = "Clicked Active Course";

    // Breathe Screens
    public static final String GA_TRACKING_ACTION_CLICKED_MEDITATION = "Clicked SeMeditation Tab";
    public static final String TRACKING_SCREEN_VIEWED_BREATHE = "Viewed Breathe";
    /**
     * Sent as "Played Breathe"; lookups have to use that text rather than the field name.
     */
    public static final String TRACKING_SCREEN_STARTED_BREATHE = "Played Breathe";

    // Invite and Breathe Actions
    public static final String TRACKING_ACTION_CLICKED_INVITE_BUTTON = "Clicked Invite Button";
    public static final String TRACKING_ACTION_CLICKED_REFERRAL_INVITE_BUTTON = "Clicked Referral Button";
    public static final String TRACKING_ACTION_CUSTOM_BREATHE_CREATED = "Created Custom Breathe";
    /**
     * Sent as "Alter Breathe", the text to match rather than the field name.
     */
    public static final String TRACKING_ACTION_EXERCISE_CHANGE_CONFIG = "Alter Breathe";
    public static final String TRACKING_ACTION_STOPPED_BREATHE = "Stopped Breathe";

    //analytics related
    //events
    public static final String MP_TRACKING_MINDFUL_ENGAGEMENT = "Mindful Engagement";

    //properties
    public static final String MP_TRACKING_EVENT_PROPERTY_ID = "ID";
    public static final String MP_TRACKING_EVENT_PROPERTY_TITLE = "Title";
    /**
     * "Duration" is also the value of MP_TRACKING_EVENT_PROPERTY_BREATHE_EXERCISE_DURATION, so a
     * property set through either key lands under one name.
     */
    public static final String MP_TRACKING_EVENT_PROPERTY_DURATION = "Duration";
    public static final String MP_TRACKING_EVENT_PROPERTY_COURSE = "Course";
    public static final String MP_TRACKING_EVENT_PROPERTY_DAY = "Day";
    public static final String MP_TRACKING_EVENT_PROPERTY_PREVIOUS_SCREEN = "Previous Screen";
    public static final String MP_TRACKING_EVENT_PROPERTY_ACTION = "Action";
    public static final String MP_TRACKING_EVENT_PROPERTY_VALUE = "Value";
    /**
     * The key texts say "Breathe" or "Breath" where the field names say EXERCISE: this one is
     * "Breathe Name" and the cycle key below is "Breath Cycle".
     */
    public static final String MP_TRACKING_EVENT_PROPERTY_EXERCISE_NAME = "Breathe Name";
    public static final String MP_TRACKING_EVENT_PROPERTY_EXERCISE_AUDIO = "Audio On";
    public static final String MP_TRACKING_EVENT_PROPERTY_EXERCISE_CYCLE = "Breath Cycle";
    public static final String MP_TRACKING_EVENT_PROPERTY_EXERCISE_CYCLE_ALTERED = "Altered Cycle";
    public static final String MP_TRACKING_EVENT_PROPERTY_BREATHE_EXERCISE_DURATION = "Duration";
    public static final String MP_TRACKING_EVENT_PROPERTY_BREATHE_EXERCISE_DURATION_SELECTED = "Duration Selected";
    public static final String MP_TRACKING_EVENT_PROP_AMBIENCE_INSIDE = "Ambience Inside App";
    public static final String MP_TRACKING_EVENT_PROP_AMBIENCE_OUTSIDE = "Ambience Outside App";
    public static final String MP_TRACKING_EVENT_PROPERTY_FEATURE = "Feature";
    public static final String MP_TRACKING_EVENT_PROP_NAME = "Name";
    /**
     * "Type" repeats as MP_TRACKING_EVENT_PROPERTY_TYPE among the events below; keys with equal
     * text are interchangeable once sent.
     */
    public static final String MP_TRACKING_EVENT_PROP_TYPE = "Type";
    public static final String MP_TRACKING_EVENT_PROP_Do_Not_Disturb = "Do Not Disturb";

    /**
     * Starts with "?", so it fits after an address that has no query yet: "page" + this gives
     * "page?&utm_source=App&utm_medium=Android". The two suffixes differ only in utm_source, App
     * versus Mindy, with the medium fixed at Android.
     */
    public static final String UTM_SOURCE_MEDIUM = "?&utm_source=App&utm_medium=Android";
    public static final String UTM_SOURCE_MINDY = "?&utm_source=Mindy&utm_medium=Android";

    //events
    public static final String MP_TRACKING_EVENT_AppOpen = "App Open";
    public static final String MP_TRACKING_EVENT_CompletedSignUp = "Completed Sign Up";
    public static final String MP_TRACKING_EVENT_Subscribed_Successfully = "Subscribed Successfully";
    public static final String MP_TRACKING_EVENT_Subscription_Cancelled = "Subscription Cancelled";
    public static final String MP_TRACKING_EVENT_Restored_Successfully = "Restored Successfully";
    public static final String MP_TRACKING_EVENT_PROPERTY_TYPE = "Type";
    /**
     * Distinct from TRACKING_EVENT_DOWNLOAD, whose text is the bare word "Download"; the file name
     * and size entries below are property keys, not event names.
     */
    public static final String MP_TRACKING_EVENT_StartDownload = "Start Download";
    public static final String MP_TRACKING_EVENT_PROPERTY_FILE_NAME = "File Name";
    public static final String MP_TRACKING_EVENT_PROPERTY_FILE_SIZE = "File Size";
    public static final String MP_TRACKING_EVENT_CompletedDownload = "Completed Download";
    /**
     * One-word texts; the same tap recorded with GA_TRACKING_ACTION_CLICKED_PLAY would read
     * "Clicked Play" instead, so the constant chosen decides which text appears.
     */
    public static final String MP_TRACKING_EVENT_Interaction_ClickedPlay = "Play";
    public static final String MP_TRACKING_EVENT_Interaction_ClickedPause = "Pause";
    public static final String MP_TRACKING_EVENT_Interaction_ClickedStop = "Stop";
    public static final String MP_TRACKING_EVENT_Interaction_ClickedResume = "Resume";
    public static final String MP_TRACKING_EVENT_Interaction_ClickedBack = "Back";
    public static final String MP_TRACKING_EVENT_Logout = "Logout";

    /**
     * The text "Mindy Day" differs from TRACKING_SUBSCRIPTION_CURRENT_DAY ("Current Day"), so the
     * two day values are stored under separate names.
     */
    public static final String MP_TRACKING_Property_Mindy_Current_Day = "Mindy Day";
    public static final String MP_TRACKING_TIMELINE_ACTION_Clicked_CurrentDay = "Clicked Current Day";
    public static final String MP_TRACKING_TIMELINE_ACTION_Clicked_PreviousDay = "Clicked Previous Day";
    public static final String MP_TRACKING_TIMELINE_ACTION_Clicked_Show_EnergizersSet = "Clicked Show Energizers Set";
    /**
     * "Clicked Subscribe" is shorter than GA_TRACKING_ACTION_CLICKED_SUBSCRIBE_MENU ("Clicked
     * Subscribe Menu"), so an exact match on one never returns the other.
     */
    public static final String MP_TRACKING_TIMELINE_ACTION_Clicked_Subscribe = "Clicked Subscribe";

}
