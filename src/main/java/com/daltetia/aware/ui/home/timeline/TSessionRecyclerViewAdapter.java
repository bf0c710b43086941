/*
 * Binds a course timeline to a RecyclerView, with a course header at adapter position 0 and each
 * later position p showing mValues.get(p - 1), whose getType value picks the past, current or
 * future day layout. onCreateViewHolder saves the parent context in mContext, which the bind
 * methods later use to inflate reminder rows and show the onboarding popup. The header and future
 * rows read the course given to setHeader, so it has to be supplied before those rows bind. User
 * and ModelCurrentsData are injected in the constructor and drive the paid-user check, the
 * completion and resource checks and the analytics labels. Play taps on past and current rows go
 * to the fragment listener, and taps on a past row also show or hide its reminder rows.
 */
package com.daltetia.aware.ui.home.timeline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.R;
import com.daltetia.aware.customwidgets.MaterialTargetPopup;
import com.daltetia.aware.customwidgets.ZTextView;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.model.User;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.AppConfig;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.util.SharedPrefsOnboarding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class TSessionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built and shown by the delayed runnable in bindCurrentViewHolder, the first time the
     * play-current onboarding prompt appears.
     */
    public MaterialTargetPopup matrialPlayPopup;
    /**
     * These values are compared with ModelTimelineItem.getType() in getItemViewType and
     * onCreateViewHolder.
     */
    public static int TYPE_PREVIOUS = 1;
    public static int TYPE_CURRENT = 2;
    public static int TYPE_FUTURE = 3;
    private final List<ModelTimelineItem> mValues;
    private final FragmentTimeline.NewOnListFragmentInteractionListener mListener;
    /**
     * Shares its number space with the day types; onCreateViewHolder inflates the future layout
     * for any type other than 0, 1 or 2.
     */
    private static final int TYPE_HEADER = 0;
    private int current = 0;

    /**
     * Overwritten with each inflated item view, so it holds the view created most recently.
     */
    private View rootView;
    @Inject
    User userDataModel;
    /**
     * The parent's context from the latest onCreateViewHolder call. RecyclerView creates a holder
     * before it binds one, so it is set before any bind method reads it.
     */
    private Context mContext;
    /**
     * Set only through setHeader; the header bind and bindFutureViewHolder both read it.
     */
    private ModelDiscoverCoursesList courseDetails;
    /**
     * Shown in the header as the completion text; the value 101 is displayed as 100.
     */
    private int coursePercentage;

    @Inject
    ModelCurrentsData modelCurrentsData;

    /**
     * The list is kept as given rather than copied, so any later change to it is seen on the next
     * bind. The injection call fills userDataModel and modelCurrentsData from the application
     * component, and it needs AwareApplication.singleton to already exist.
     */
    public TSessionRecyclerViewAdapter(List<ModelTimelineItem> items, int current, FragmentTimeline.NewOnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.current = current;
        AwareApplication.singleton.getModleComponenet().inject(this);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved here because the bind methods have no parent view of their own to take a context
        // from.
        mContext = parent.getContext();
        if (viewType == TYPE_HEADER) {
            View itemView = rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.include_home_header, parent, false);
            return new VHHeader(itemView);
        } else if (viewType == TYPE_PREVIOUS) {
            View itemView = rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rvlist_timeline_previous_day_item, parent, false);
            return new PreviousDayViewHolder(itemView);
        } else if (viewType == TYPE_CURRENT) {
            View itemView = rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rvlist_timeline_day_item, parent, false);
            return new ViewHolder(itemView);
        } else {
            View itemView = rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rvlist_timeline_future_day_item, parent, false);
            return new FutureDayViewHolder(itemView);
        }
    }


    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Sends each holder to the bind step for its view type. A header holder bound before setHeader
     * does not match any branch and keeps its layout defaults.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER && courseDetails != null) {
            VHHeader vhHeader = ((VHHeader) holder);
            vhHeader.courseTitle.setText(getCourseDetails().getInfo().getTitle());
            // Daily-guide courses show the full description and hide the stats block. Other
            // courses show the excerpt and make the stats visible again, because a recycled header
            // may have had them hidden.
            if (getCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE){
                vhHeader.courseDescp.setText(getCourseDetails().getInfo().getDescription());
            }
            else {  vhHeader.courseDescp.setText(getCourseDetails().getInfo().getExcerpt());    }

            if (getCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE){
                vhHeader.courseStats.setVisibility(View.GONE); }
            else { vhHeader.courseStats.setVisibility(View.VISIBLE);    }

            // Only the exact value 101 is clamped. For example, a coursePercentage of 101 shows
            // "100% Completed", while 102 would show as is.
            String percentage = coursePercentage + "";
            if (percentage.equals("101")){
                percentage = "100";
            }
            vhHeader.coursePercent.setText(percentage + "% Completed");
            vhHeader.courseDays.setText(getCourseDetails().getInfo().getDuration() + " Sessions");
        } else if (holder.getItemViewType() == TYPE_PREVIOUS) {
            bindPreviousViewHolder(holder, position);
        } else if (holder.getItemViewType() == TYPE_CURRENT) {
            bindCurrentViewHolder(holder, position);
        } else if (holder.getItemViewType() == TYPE_FUTURE) {
            bindFutureViewHolder(holder, position);
        }

    }

    /**
     * Binds a past-day row. The list index is one less than the adapter position, because the
     * header takes position 0.
     */
    private void bindPreviousViewHolder(final RecyclerView.ViewHolder holder1, int position) {
        final PreviousDayViewHolder holder = (PreviousDayViewHolder) holder1;
        final int position2 = position - 1;
        holder.mItem = mValues.get(position2).getSessionData();
        holder.mPastSessionsLayout.setVisibility(View.VISIBLE);
        int completePercentage = 0;

        // A complete_percentage that is not numeric makes Integer.parseInt throw
        // NumberFormatException here.
        if (modelCurrentsData.getModuleMapping().getComplete_percentage() != null) {
            completePercentage = Integer.parseInt(modelCurrentsData.getModuleMapping().getComplete_percentage());
        }
        if (completePercentage == 100 && holder.mItem.isCurrent()) {
            holder.mPastSessionsLayout.setVisibility(View.VISIBLE);
        }
        // The first timeline item hides the connector line above it, so the line does not reach up
        // into the header.
        if (position2 == 0) {
            holder.mBackgroundLineTop.setVisibility(View.INVISIBLE);
        } else {
            holder.mBackgroundLineTop.setVisibility(View.VISIBLE);
            holder.mBackgroundLineTop.setAlpha(1);
        }
        holder.mBackgroundLine.setAlpha(1);

        // Toggles this day's reminder rows: they fade in when hidden, and they fade out and are
        // then set to GONE when shown.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.mRemindersLayout.getVisibility() == View.GONE) {



                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Action", "Clicked Show Energizers Set");
                        AwareTracker.trackMPEvent(null,"Interaction Timeline Screen",jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }



                    holder.mRemindersLayout.setVisibility(View.VISIBLE);
                    // When the layout has a reminders text line, that line bounces in together
                    // with the fade-in. Otherwise only the layout fades in.
                    View c = holder.mRemindersLayout.findViewById(R.id.reminders_text_line);
                    if (c != null) {
                        ViewAnimator
                                .animate(holder.mRemindersLayout)
                                .fadeIn().duration(500)
                                .andAnimate(c)
                                .bounceIn().duration(500)
                                .custom(new AnimationListener.Update<View>() {
                                    @Override
                                    public void update(View view, float value) {
                                        view.setAlpha(0.5f);
                                    }
                                }, 0, 1)
                                .start();
                    } else
                        ViewAnimator
                                .animate(holder.mRemindersLayout)
                                .fadeIn().duration(500)
                                .start();
                } else {
                    ViewAnimator
                            .animate(holder.mRemindersLayout)
                            .fadeOut().duration(500)
                            .custom(new AnimationListener.Update<LinearLayout>() {
                                @Override
                                public void update(LinearLayout view, float value) {
                                    // The custom update runs from 0 to 1, so the layout becomes
                                    // GONE only at the end, after the fade-out can be seen.
                                    if (value == 1) {
                                        view.setVisibility(View.GONE);
                                    }
                                }
                            }, 0, 1)
                            .start();
                }
            }
        });
        // Sends the following item's session as the first argument and this row's session as the
        // second, with true marking a past day. At the end of the list the first argument falls
        // back to this row's own session. For example, at adapter position 3 with three items,
        // position2 is 2 and 3 < 3 fails, so mValues.get(2) is sent twice.
        holder.mPlayPreviousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {

                   
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Action", "Clicked Previous Day");
                        AwareTracker.trackMPEvent(null,"Interaction Timeline Screen",jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }

                    AwareTracker.sendGA( null,"Audio Session", "Play Previous Day");



                    if (position2 + 1 < mValues.size() && mValues.get(position2 + 1) != null) {
                        mListener.onListFragmentInteraction(mValues.get(position2 + 1).getSessionData(), holder.mItem, holder.mView, true, position2);
                    } else {
                        mListener.onListFragmentInteraction(mValues.get(position2).getSessionData(), holder.mItem, holder.mView, true, position2);
                    }
                }
            }
        });

        Map<String, EnergizerReminders> remindersSetMap = new HashMap<>();
        // The item's own map replaces the empty one, so the counts below come from this item's
        // reminders.
        remindersSetMap = mValues.get(position2).getRemindersSetMap();
        if (position2 == 0)
            LogMe.i("", "isReminderSet => " + holder.mItem.isReminderSet() + " , isViewAdded => " + holder.viewsAdded);
        // Past days that have reminders set get one row per reminder matched to that day. Other
        // past days get the description or a fallback text.
        if (holder.mItem.isReminderSet()) {
            // Rows from an earlier bind are removed first, so a recycled holder shows only this
            // day's reminder rows and summary; the flag is then cleared so they are rebuilt.
            for (int i = 0; i < 4; i++) {
                holder.mRemindersLayout.removeView(holder.remindersView[i]);
            }
            holder.viewsAdded = false;
            if (!holder.viewsAdded) {
                // Entries with a null value are skipped, and the skip does not use up a slot in
                // remindersView.
                Iterator<String> iterator = remindersSetMap.keySet().iterator();
                // currTaken counts the reminders whose day matches this row. totalReminders starts
                // at the size of the whole map, including entries for other days and null entries,
                // and goes down by one for each matching reminder that is taken or more than a day
                // old.
                int currTaken = 0, totalReminders = remindersSetMap.size();
                holder.reminderIndex = 0;
                while (iterator.hasNext()) {
                    EnergizerReminders energizerReminders = remindersSetMap.get(iterator.next());
                    if (energizerReminders == null) {
                        continue;
                    } else {
                        // A reminder belongs to this row when its day string equals the track
                        // name.
                        if (energizerReminders.getDay().equals(holder.mItem.getName())) {
                            currTaken++;
                            try {
                                // Each row is inflated without a parent and then added to the
                                // layout, and it is kept in remindersView so a later bind can
                                // remove it. There are only four slots, so a fifth matching
                                // reminder throws inside this try. The catch handles it and no row
                                // is added for that reminder.
                                holder.remindersView[holder.reminderIndex] = LayoutInflater.from(mContext).inflate(R.layout.include_reminders_layout, null);
                                holder.mRemindersLayout.addView(holder.remindersView[holder.reminderIndex]);
                                long timeSet = energizerReminders.getTime();
                                long currTime = System.currentTimeMillis();
                                // a reminder older than a day no longer counts as set
                                long hoursPassed = TimeUnit.MILLISECONDS.toHours(currTime - timeSet);
                                // Taken reminders show a name and count, for example "- Walk 3
                                // times", or "once" when the count is 1 or less. Reminders that
                                // are not taken show their set time in hh:mm a format unless they
                                // have expired.
                                if (energizerReminders.isTaken()) {
                                    totalReminders--;
                                    ((ZTextView) (holder.remindersView[holder.reminderIndex]).findViewById(R.id.eng_reminder_details_time))
                                            .setText("- " + energizerReminders.getName() + " " + ((energizerReminders.getCount() > 1) ? (energizerReminders.getCount() + " times") : ("once")));
                                } else {
                                    LogMe.i("", "(currTime - timeSet) = " + (currTime - timeSet));
                                    // toHours truncates the time, so 24 hours and 59 minutes
                                    // counts as 24, is not greater than 24, and still shows the
                                    // set time.
                                    if (hoursPassed > 24) {
                                        totalReminders--;
                                        ((ZTextView) (holder.remindersView[holder.reminderIndex]).findViewById(R.id.eng_reminder_details_time))
                                                .setText("- " + energizerReminders.getName() + " " + ((energizerReminders.getCount() > 1) ? (energizerReminders.getCount() + " times") : ("once")));
                                    } else {
                                        ((ZTextView) (holder.remindersView[holder.reminderIndex]).findViewById(R.id.eng_reminder_details_time))
                                                .setText("- " + energizerReminders.getName() + " at " + Utils.convertDate(timeSet, "hh:mm a"));
                                    }
                                }
                            } catch (Exception e) {
                                // Failures while inflating or filling a row are printed only in
                                // debug builds.
                                if (AppConfig.IS_DEBUG)
                                    e.printStackTrace();
                            }
                            // The index advances only for this day's reminders, so a reminder's
                            // slot in remindersView follows the count of rows added.
                            holder.reminderIndex++;
                        }
                    }
                }

                // From here the summary text is chosen. The count text is kept only when no
                // reminder matched this day, and in that case totalReminders equals the map size,
                // so "No Energizers taken" appears only for an empty map.
                holder.viewsAdded = true;
                String remindersText;
                if (totalReminders == 0)
                    remindersText = "No Energizers taken";
                else
                    remindersText = " " + totalReminders + " Reminders Set";

                // Any reminder matched to this day replaces the count with a prompt to tap,
                // because the matching rows are already in the collapsible layout.
                if (currTaken != 0)
                    remindersText = "Tap to see Energizers taken";


                holder.mPreviousDaySessionReminders.setText(remindersText);
            }
        } else {
            // Rows left by an earlier bind of this recycled holder are removed, so a day without
            // reminders shows none.
            for (int i = 0; i < 4; i++) {
                try {
                    holder.mRemindersLayout.removeView(holder.remindersView[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.viewsAdded = false;
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Courses with resources show the session description with no margin and hide the
            // reminder icon. Other courses show the fallback text with a left margin of 15 pixels.
            if (modelCurrentsData.getCurrentCourseDetails().isHasResources()) {
                layoutparams.setMargins(0, 0, 0, 0);
                holder.mPreviousDaySessionReminders.setText("" + holder.mItem.getDescription());
                holder.mPreviousDaySessionReminders.setLayoutParams(layoutparams);
                holder.mPreviousReminderIcon.setVisibility(View.GONE);
            } else {
                layoutparams.setMargins(15, 0, 0, 0);
                holder.mPreviousDaySessionReminders.setText("No Energizers taken");
                holder.mPreviousDaySessionReminders.setLayoutParams(layoutparams);
            }
        }
        // Duration and name are set on every past row, whichever reminder branch ran above.
        holder.mPreviousDaySessionTime.setText(holder.mItem.getDuration() + " mins");
        holder.mPreviousDaySession.setText("" + holder.mItem.getName());
    }

    /**
     * Binds the current-day row. On the first eligible bind it also shows a one-time prompt
     * pointing at the play icon.
     */
    private void bindCurrentViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final int pos = position - 1;
        holder.mItem = mValues.get(pos).getSessionData();

        //always current
        holder.mCurrentSessionLayout.setVisibility(View.VISIBLE);

        // The counter defaults to 1, so the prompt is never shown before a later app open has
        // raised the counter above 1.
        int appopencounter = SharedPrefsOnboarding.getSharedPprefs().getInt("onboarding_flow_app_open_counter", 1);

        if (!SharedPrefsOnboarding.getSharedPprefs().getBoolean("onboarding_play_current", false)
                && (appopencounter > 1)) {

            // The flag is stored before the popup is posted, so later binds of this row do not
            // queue the popup again.
            SharedPrefsOnboarding.getSharedPprefs().edit().putBoolean("onboarding_play_current", true).apply();

            // The 800 ms delay gives the row time to be laid out before the popup targets the play
            // icon. The cast needs mContext to be an Activity, or it throws ClassCastException.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    matrialPlayPopup = new MaterialTargetPopup.Builder((Activity) mContext)
                            .setTarget(holder.mPlayCurrentIcon)
                            .setPrimaryText("")
                            .setSecondaryText("Play your meditation session for today.")
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setBackgroundColour(ContextCompat.getColor(mContext, R.color.colorPrimary))

                            .setOnHidePromptListener(new MaterialTargetPopup.OnHidePromptListener() {
                                @Override
                                public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                                }

                                @Override
                                public void onHidePromptComplete() {
                                }
                            })
                            .show();
                }
            }, 800);
        }
        holder.mCurrentDaySession.setText("" + holder.mItem.getName());
        holder.mCurrentSessionDescp.setText("" + holder.mItem.getDescription());
        holder.mCurrentDaySessionTime.setText(holder.mItem.getDuration() + " mins");
        if (pos == 0) {
            holder.mBackgroundLineTop.setVisibility(View.INVISIBLE);
        } else {
            holder.mBackgroundLineTop.setVisibility(View.VISIBLE);
            holder.mBackgroundLineTop.setAlpha(1);
        }

        holder.mBackgroundLine.setAlpha(1);

        holder.mPlayCurrentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // sessions from the eighth on need a subscription
                if (pos >= 7 && !userDataModel.isPaidUser()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Action", "Clicked Subscribe");
                        AwareTracker.trackMPEvent(null,"Interaction Timeline Screen",jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                    }
                    AwareTracker.sendGA(null,"Subscription", "Clicked Subscribe Menu");
                    mListener.onIsNotPaidUser();
                } else {
                    if (null != mListener) {

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Action", "Clicked Current Day");
                            AwareTracker.trackMPEvent(null,"Interaction Timeline Screen",jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogMe.e("MYAPP", "Unable to add properties to JSONObject");
                        }
                        // The label joins the current module with the session name, for example
                        // "Module 2 - Day 3".
                        AwareTracker.sendGA(null, "Audio Session", "Play Current Day",
                                modelCurrentsData.getTimeline().getCurrent_module() + " - " + holder.mItem.getName());

                        // Uses the same next-item rule as past rows, with false marking the
                        // current day. The last item falls back to its own session.
                        if (pos + 1 < mValues.size() && mValues.get(pos + 1) != null) {
                            mListener.onListFragmentInteraction(mValues.get(pos + 1).getSessionData(), holder.mItem, holder.mView, false, pos);
                        } else {
                            mListener.onListFragmentInteraction(mValues.get(pos).getSessionData(), holder.mItem, holder.mView, false, pos);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds an upcoming-day row, which shows text only and sets no click handlers.
     */
    private void bindFutureViewHolder(RecyclerView.ViewHolder holder2, int position) {

        final FutureDayViewHolder holder = (FutureDayViewHolder) holder2;
        final int position2 = position - 1;
        holder.mItem = mValues.get(position2).getSessionData();

        holder.mFutureSessionsLayout.setVisibility(View.VISIBLE);

        // The closing layout appears only under the last item of a daily-guide course.
        // getCourseDetails must be non-null here, so setHeader has to run before future rows bind.
        if (getCourseDetails().getCourseType() == CourseType.TYPE_DAILY_GUIDE && mValues.size() - 1 == position2) {
            holder.mInfiniteBottomLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mInfiniteBottomLayout.setVisibility(View.GONE);
        }
        holder.mFutureSessionDescp.setText("" + holder.mItem.getDescription());
        holder.mFutureDaySessionTime.setText(holder.mItem.getDuration() + " mins");
        holder.mNextDaySession.setText("" + holder.mItem.getName());
    }


    /**
     * Adds one position for the header, so an empty list still shows the header alone.
     */
    @Override
    public int getItemCount() {
        return mValues.size() + 1;
    }


    /**
     * Only stores the values. The header shows them on its next bind, so the caller has to refresh
     * position 0 or the whole list afterwards.
     */
    public void setHeader(ModelDiscoverCoursesList details, int coursePercentage) {
        this.courseDetails = details;
        this.coursePercentage = coursePercentage;
    }

    public ModelDiscoverCoursesList getCourseDetails(){return courseDetails;}

    /**
     * Position 0 is always the header. Every other position p returns the type of mValues.get(p -
     * 1), which matches the index mapping used by the bind methods.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else {
            return mValues.get(position - 1).getType();
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds the header views. The stats block starts visible, and onBindViewHolder hides it again
     * for daily-guide courses.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        ZTextView courseTitle;
        ZTextView courseDescp;
        ZTextView courseDays;
        ZTextView coursePercent;
        LinearLayout headerCourseDetailsLayout;
        LinearLayout courseStats;


        public VHHeader(View itemView) {
            super(itemView);

            courseTitle = (ZTextView) itemView.findViewById(R.id.header_name);
            courseDescp = (ZTextView) itemView.findViewById(R.id.header_descp);
            courseDays = (ZTextView) itemView.findViewById(R.id.course_stats_days);
            coursePercent = (ZTextView) itemView.findViewById(R.id.course_stats_percent);
            headerCourseDetailsLayout = (LinearLayout) itemView.findViewById(R.id.header_details);
            courseStats = (LinearLayout) itemView.findViewById(R.id.course_stats);
        courseStats.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Holds the views of an upcoming day. mInfiniteBottomLayout is the block shown only under the
     * last daily-guide item.
     */
    public class FutureDayViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private ZTextView mNextDaySession;
        private RelativeLayout mFutureSessionsLayout;
        private ZTextView mFutureSessionDescp;
        private ZTextView mFutureDaySessionTime;
        private RelativeLayout mInfiniteBottomLayout;

        private ModelTrack mItem;

        public boolean viewsAdded = false;

        public FutureDayViewHolder(View view) {
            super(view);
            mView = view;
            mFutureSessionDescp = (ZTextView) view.findViewById(R.id.future_session_desc);
            mNextDaySession = (ZTextView) view.findViewById(R.id.future_session_day);
            mFutureDaySessionTime = (ZTextView) view.findViewById(R.id.future_session_time);
            mFutureSessionsLayout = (RelativeLayout) view.findViewById(R.id.future_sessions_layout);
            mInfiniteBottomLayout = (RelativeLayout) view.findViewById(R.id.daily_guide_bottom_layout);

        }


    }

    /**
     * Holds a past-day row and the reminder rows added to it at run time.
     */
    public class PreviousDayViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final View mBackgroundLine;
        private final View mBackgroundLineTop;
        private ImageView mPlayPreviousIcon;
        private RelativeLayout mPastSessionsLayout;
        private ZTextView mPreviousDaySession;
        private ZTextView mPreviousDaySessionTime;
        private ZTextView mPreviousDaySessionReminders;
        private ZTextView mPreviousSessionDescp;
        private ImageView mPreviousReminderIcon;
        public final LinearLayout mRemindersLayout;

        /**
         * Four fixed slots hold the reminder rows added to mRemindersLayout, so the next bind of
         * this holder can remove exactly those rows.
         */
        public final View[] remindersView = {null, null, null, null};
        public ModelTrack mItem;


        /**
         * Next free slot in remindersView. It is reset to 0 before each rebuild and advanced once
         * per reminder matched to the day.
         */
        public int reminderIndex;
        public boolean viewsAdded = false;

        public PreviousDayViewHolder(View view) {
            super(view);
            mView = view;
            mBackgroundLine = view.findViewById(R.id.session_bg_line);
            mBackgroundLineTop = view.findViewById(R.id.session_bg_line_top);
            mPlayPreviousIcon = (ImageView) view.findViewById(R.id.icon_play_previous);
            mPastSessionsLayout = (RelativeLayout) view.findViewById(R.id.previously_played_session_layout);
            mPreviousSessionDescp = (ZTextView) view.findViewById(R.id.previous_session_desc);
            mPreviousReminderIcon = (ImageView)view.findViewById(R.id.previous_reminders_icon);
            mRemindersLayout = (LinearLayout) view.findViewById(R.id.reminders_layout);
            mPreviousDaySession = (ZTextView) view.findViewById(R.id.previous_session_day);
            mPreviousDaySessionTime = (ZTextView) view.findViewById(R.id.previous_session_time);
            mPreviousDaySessionReminders = (ZTextView) view.findViewById(R.id.previous_reminders_count);
            reminderIndex = 0;

        }
    }

    /**
     * Holds the current-day row, including the play icon that both the onboarding prompt and the
     * click handler target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mPlayCurrentIcon;
        private final View mBackgroundLine;
        private final View mBackgroundLineTop;
        private final RelativeLayout mCurrentSessionLayout;
        private final ZTextView mCurrentSessionDescp;
        private final ZTextView mCurrentDaySession;
        private final ZTextView mCurrentDaySessionTime;
        private final ZTextView mCurrentDaySessionReminders;
        private ModelTrack mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mPlayCurrentIcon = (ImageView) view.findViewById(R.id.icon_play_current);
            mBackgroundLine = view.findViewById(R.id.session_bg_line);
            mBackgroundLineTop = view.findViewById(R.id.session_bg_line_top);
            mCurrentSessionLayout = (RelativeLayout) view.findViewById(R.id.current_played_layout);
            mCurrentSessionDescp = (ZTextView) view.findViewById(R.id.current_session_descp);
            mCurrentDaySession = (ZTextView) view.findViewById(R.id.current_session_day);
            mCurrentDaySessionTime = (ZTextView) view.findViewById(R.id.current_session_time);
            mCurrentDaySessionReminders = (ZTextView) view.findViewById(R.id.current_reminders_time);
        }

        @Override
        public String toString() {
            // Adds the reminder text to the default holder description, so log output can show
            // which row it is.
            return super.toString() + " '" + mCurrentDaySessionReminders.getText() + "'";
        }
    }


}
