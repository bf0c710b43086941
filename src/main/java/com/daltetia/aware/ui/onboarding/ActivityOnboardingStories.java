/*
 * Runs a four-slide onboarding story. Each slide is a string with chosen phrases set in a bold
 * typeface, advanced by a timer in StoriesProgressView and stepped by tapping the skip and reverse
 * areas. The slide index is saved to the onboarding preferences whenever it changes, but on a
 * later launch only a saved index equal to the last slide is restored; that jumps straight to the
 * final slide without starting the timer. Meanwhile the presenter loads timeline data, and the
 * OnboardingView callbacks fill sessionsList and modelCurrentsData. On the last slide, play starts
 * the audio player with the first session once that data is present, and remind-later marks
 * onboarding done and opens MainActivity.
 */
package com.daltetia.aware.ui.onboarding;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.customwidgets.CustomTypefaceSpan;
import com.daltetia.aware.customwidgets.HTMLZTextView;
import com.daltetia.aware.customwidgets.StoriesProgressView;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.Profile;
import com.daltetia.aware.ui.MainActivity;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.ModelTimelineItem;
import com.daltetia.aware.ui.home.timeline.TSessionRecyclerViewAdapter;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.util.SharedPrefsOnboarding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Implements OnboardingView so the presenter attached in onCreate can hand sessions, timeline data
 * and errors back to this screen.
 */
public class ActivityOnboardingStories extends BaseActivity implements OnboardingView{
    @BindView(R.id.onboarding_story_text)
    HTMLZTextView onboardingText;

    @BindView(R.id.onboarding_stories_progress)
    StoriesProgressView storiesProgressView;

    /**
     * Slide texts and, at the same index, the phrases to bold in each; both hold four entries, one
     * per duration below, and are read at counter.
     */
    private String[] resources;
    private String[][] toBold;
    Typeface boldFont;


    /**
     * Not private so the injector can assign it; the play button refuses to start unless it and
     * its timeline, course details and module mapping are all non-null.
     */
    @Inject
    public ModelCurrentsData modelCurrentsData;

    /**
     * Filled by showSessionListWithReminders; startPlayer plays its first entry, so play is
     * blocked while it is empty.
     */
    private List<ModelTimelineItem> sessionsList = new ArrayList<>();
    @Inject OnboardingPresenter onboardingPresenter;
    @BindView(R.id.onboarding_play_icon) LinearLayout playIcon;
    @BindView(R.id.onboarding_stories_remind_later) ZTextView remindLater;
    /**
     * True when the activity opened on the last slide or the timer reached it; needed because
     * counter stays 0 when a saved index restores the last slide directly.
     */
    private  boolean isLastSlide = false;
    @BindView(R.id.onboarding_lbl_tap_continue) ZTextView tapContinueLbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_stories);
        // Views must be bound before they are used, and injection must happen before attachView,
        // which uses the injected presenter.
        ButterKnife.bind(this);
        AwareApplication.singleton.getAppComponent().inject(this);
        onboardingPresenter.attachView(this);

        // The intent must carry a Profile under profile_model; its name feeds the first slide.
        Profile profile = (Profile) getIntent().getSerializableExtra("profile_model");
        String[] nameParts = profile.getName().split(" ");
        // A multi-word name keeps its first word, e.g. "First Last" becomes "First"; a single word
        // is used whole.
        String name = nameParts.length > 1 ? nameParts[0] : profile.getName();

        resources = new String[]{String.format(getResources().getString(R.string.onboarding_story_1), "" + name),
                getResources().getString(R.string.onboarding_story_2),
                getResources().getString(R.string.onboarding_story_3),
                getResources().getString(R.string.onboarding_story_4)};
        toBold = new String[][]{getResources().getStringArray(R.array.onboarding_story_1_bold_text),
                getResources().getStringArray(R.array.onboarding_story_2_bold_text),
                getResources().getStringArray(R.array.onboarding_story_3_bold_text),
                getResources().getStringArray(R.array.onboarding_story_4_bold_text)};

        boldFont = Typeface.createFromAsset(getAssets(), "roboto-bold.ttf");

        // A missing key reads as 0, so a first run starts normally; only a stored 3
        // (resources.length-1) counts as the last slide.
        isLastSlide = SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_story_slide_number", 0) == resources.length-1;
        if (isLastSlide) {
            onboardingText.setText(makeSectionOfTextBold(resources[resources.length-1], toBold[toBold.length-1]));
            // A stored counter below 2, read as 1 when missing, is written back as 1, e.g. 0
            // becomes 1; values of 2 or more are left for onDestroy.
            if (SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 1) < 2)
                  SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_app_open_counter", 1).apply();
            showPlayIcon();
        } else {
            // counter is still 0 here, so any saved index other than the last restarts the story
            // from the first slide.
            onboardingText.setText(makeSectionOfTextBold(resources[counter], toBold[counter]));
            // Four durations of 6000 ms give four progress segments, one per slide.
            storiesProgressView.setStoriesCountWithDurations(durations);
            storiesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
                @Override
                public void onNext() {
                    // Advances the shared index, shows that slide and saves it so a later launch
                    // can tell whether the last slide was reached.
                    counter++;
                    onboardingText.setText(makeSectionOfTextBold(resources[counter], toBold[counter]));
                    SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_story_slide_number", counter).apply();

                    if (counter == resources.length - 1) {
                        isLastSlide = true;
                        showPlayIcon();
                    } else hidePlayIcon();
                }

                @Override
                public void onPrev() {
                    // Stays on the first slide instead of moving to index -1.
                    if ((counter - 1) < 0) return;
                    counter--;
                    SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_story_slide_number", counter).apply();
                    onboardingText.setText(makeSectionOfTextBold(resources[counter], toBold[counter]));
                    // An earlier slide is never the last, so the final actions are hidden.
                    hidePlayIcon();
                }

                @Override
                public void onComplete() {
                }
            });

            // bind reverse view
            final View reverse = findViewById(R.id.reverse);
            reverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storiesProgressView.reverse();
                }
            });
            // The shared touch listener pauses on press; a hold longer than limit consumes the
            // release, so this click does not also step back.
            reverse.setOnTouchListener(onTouchListener);

            // bind skip view
            final View skip = findViewById(R.id.skip);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storiesProgressView.skip();
                }
            });
            skip.setOnTouchListener(onTouchListener);
            // The timer starts only on this branch; a restored last slide stays still.
            storiesProgressView.startStories();
        }
        // Timeline data is requested on both branches because the play button depends on it.
        onboardingPresenter.getCurrentTimeline(mEncodedEmail);
    }

    /**
     * Back to the in-progress state, where only the tap-to-continue label shows.
     */
    private void hidePlayIcon() {
        remindLater.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        tapContinueLbl.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the final-slide actions; the click listeners are set again on each call, replacing
     * earlier ones.
     */
    private void showPlayIcon() {
        tapContinueLbl.setVisibility(View.GONE);
        remindLater.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isLastSlide covers the restored case, where counter is still 0.
                if (counter == (resources.length-1) || isLastSlide) {
                    // Needs at least one session and complete timeline data; otherwise only an
                    // Error message appears and nothing is saved.
                    if (sessionsList.size() > 0 && modelCurrentsData != null &&
                            modelCurrentsData.getTimeline() != null && modelCurrentsData.getCurrentCourseDetails() != null &&  modelCurrentsData.getModuleMapping() != null ) {
                        // Onboarding is marked done and the open counter reset before leaving for
                        // the player.
                        SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_flow_to_show", false).apply();
                        SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_app_open_counter", 1).apply();
                        startPlayer();
                    } else Utils.boastMe("Error");
                }
            }
        });


        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (counter == (resources.length-1) || isLastSlide) {
                    // Marks onboarding done, resets the open counter and records that the bottom
                    // sheet was shown before MainActivity is opened with the remind-later extra.
                    SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_flow_to_show", false).apply();
                    SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 0);
                    SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_app_open_counter", 1).apply();
                    SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_flow_bottomsheet_shown", true).apply();
                    Intent mainIntent = new Intent(ActivityOnboardingStories.this, MainActivity.class);
                    mainIntent.putExtra("skip_onboarding_remind_later", true);
                    startActivity(mainIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // finish removes this screen, so going back does not return to the story.
                    finish();
                }
            }
        });
    }

    /**
     * Index of the visible slide. Field initializers run before onCreate, so counter and durations
     * are set by the time onCreate reads them even though they are declared down here.
     */
    private int counter = 0;
    private final long[] durations = new long[]{
            6000L, 6000L, 6000L, 6000L,
    };

    /**
     * Shared by the skip and reverse views.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press time is recorded and the timer paused; returning false lets the view
                // keep handling the gesture so a click can still follow.
                pressTime = System.currentTimeMillis();
                storiesProgressView.pause();
                return false;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                storiesProgressView.resume();
                // A hold longer than limit returns true and consumes the release, so no click
                // fires: held 800 ms gives 500 < 800, true, no step; a 300 ms tap returns false
                // and the click steps the story.
                return limit < now - pressTime;
                }
            return false;
            }
    };

    /**
     * Time of the last press, and the hold threshold in milliseconds that separates a pause from a
     * tap.
     */
    long pressTime = 0L;
    long limit = 500L;

    /**
     * Bolds the first case-insensitive match of each phrase; phrases that are empty, only
     * whitespace or not found are skipped.
     */
    public SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold){
        SpannableStringBuilder builder=new SpannableStringBuilder(text);
        for(String textItem: textToBold) {
            if (textItem.length() > 0 && !textItem.trim().equals("")) {
                //for counting start/end indexes
                final String textLowerCase = text.toLowerCase(Locale.US);
                final String textItemLowerCase = textItem.toLowerCase(Locale.US);
                // Indices are found in lowercased copies and applied to the original text, e.g.
                // WELCOME in "Hello there, welcome" gives start 13 and end 20.
                final int startingIndex = textLowerCase.indexOf(textItemLowerCase);
                final int endingIndex = startingIndex + textItemLowerCase.length();

                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.setSpan(new CustomTypefaceSpan("", boldFont), startingIndex, endingIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

            }
        }
        return builder;
    }

    /**
     * Relies on a non-empty sessionsList and loaded timeline, both of which the play button checks
     * before calling.
     */
    private void startPlayer(){
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        Bundle bundle = new Bundle();
        final ModelTrack modelTimelineItemSessionData = sessionsList.get(0).getSessionData();
        // file_name joins module, voice and the session name with whitespace turned to
        // underscores, e.g. module m1, voice v2 and name Body Scan give m1_v2_Body_Scan.
        bundle.putString("file_name", modelCurrentsData.getTimeline().getCurrent_module() + "_" +
                modelCurrentsData.getTimeline().getCurrent_voice() + "_" +
                modelTimelineItemSessionData.getName().replaceAll("\\s", "_"));
        // The empty-string prefix turns a null value into the text null instead of passing null.
        bundle.putString("name", ""+modelTimelineItemSessionData.getName());
        bundle.putString("url", ""+modelTimelineItemSessionData.getUrl());
        bundle.putString("desc", ""+modelTimelineItemSessionData.getDescription());
        // Sets the flag that FragmentDailyReminderBottomSheet removes in clearPreferences.
        AwareSharedPrefs.getDefaultSharedPprefs().edit().putBoolean("first_time_play_set_reminder", true).apply();
        bundle.putBoolean("flag_update_firebase", false);
        bundle.putBoolean("flag_is_last_session", false);
        bundle.putBoolean("flag_onboarding_day_1", true);
        // Passed as an intent extra, so ModelCurrentsData has to be Serializable or Parcelable.
        intent.putExtra("modelCurrentsData", modelCurrentsData);
        intent.putExtra("session_bundle", bundle);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void showSessionListWithReminders(List<ModelTimelineItem> sessions) {
        this.sessionsList.clear();
        this.sessionsList.addAll(sessions);

        // The delivered ModelTrack objects are changed in place and shared with the new items.
        final List<ModelTimelineItem> tempList = new ArrayList<>();
        tempList.addAll(sessionsList);

        sessionsList.clear();
        for (int i=0; i<tempList.size(); i++) {
            ModelTrack modelTimelineItemSessionData = tempList.get(i).getSessionData();
            // Only index 0 is current, e.g. three sessions give current, future, future.
            if (i == 0) modelTimelineItemSessionData.setCurrent(true);
            else modelTimelineItemSessionData.setCurrent(false);
            if (tempList.get(i).getRemindersSetMap().containsKey(modelTimelineItemSessionData.getName()))
                modelTimelineItemSessionData.isReminderSet = true;

            ModelTimelineItem modelTimelineItem = new ModelTimelineItem();
            modelTimelineItem.setRemindersSetMap(tempList.get(i).getRemindersSetMap());
            modelTimelineItem.setSessionData(modelTimelineItemSessionData);
            if (i < 0) modelTimelineItem.setType(TSessionRecyclerViewAdapter.TYPE_PREVIOUS);
            else if (i > 0) modelTimelineItem.setType(TSessionRecyclerViewAdapter.TYPE_FUTURE);
            else modelTimelineItem.setType(TSessionRecyclerViewAdapter.TYPE_CURRENT);
            modelTimelineItem.setShowInfiniteView(false);
            sessionsList.add(modelTimelineItem);
        }
    }

    @Override
    public void onDataLoaded(ModelCurrentsData modelCurrentsData) {
        // Accepts the data only when timeline, course details and module mapping are present, the
        // same fields the play button checks. It is stored in the application's model module and
        // this activity is injected again through the module component; any other data is reported
        // as an error.
        if (modelCurrentsData != null && modelCurrentsData.getTimeline() != null && modelCurrentsData.getCurrentCourseDetails() != null && modelCurrentsData.getModuleMapping() != null) {
            AwareApplication application = ((AwareApplication) getApplication());
            application.getModelModule().setModelCurrentsData(modelCurrentsData);
            com.daltetia.aware.AwareApplication.singleton.getModleComponenet().inject(this);
        } else onPresentationError("Error while loading Timeline");
    }

    @Override
    public void onPresentationError(String error) {
        Utils.boastMe("Error " + error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer follows the activity lifecycle, so slides do not advance while the screen is
        // hidden.
        storiesProgressView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        storiesProgressView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset the open counter while onboarding is still pending
        int count = SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 1);
        // With defaults of 1 and true, a missing counter is never rewritten. A counter of 3 with
        // onboarding still pending is reset to 1, but once play or remind-later has set the flag
        // to false it is kept.
        boolean show = SharedPrefsOnboarding.getSharedPprefs().getBoolean("onboarding_flow_to_show", true);
        if (count > 1 && show) SharedPrefsOnboarding.getSharedPprefs().edit().putInt("onboarding_flow_app_open_counter", 1).apply();

    }
}
