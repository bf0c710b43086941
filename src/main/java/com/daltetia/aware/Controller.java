/*
 * Keeps one shared instance that reads and writes a signed-in user's data in Firebase Realtime
 * Database, with paths keyed by the encoded email held in a static field. Callers get it through
 * newInstance or getInstance, call init to load the profile, and call createProfile to seed the
 * profile, module mapping and timeline. After sessions they call the update methods, which bump
 * counters under profile/<email>, advance currents/<email>/timeline/current_day and set a module's
 * complete_percentage. The course and energizer updates read a timeline cached in an injected
 * ModelCurrentsData and a profile cached in Data.mProfile, fetching them first where needed. Every
 * database call is asynchronous, so each method returns before its writes land.
 */
package com.daltetia.aware;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.daltetia.aware.data.Data;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.Profile;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.utils.log.LogMe;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class Controller {


    /**
     * Root of the database; initUserTimelineForFirstTime builds its paths from it.
     */
    public DatabaseReference mBaseRef;
    /**
     * Static, so the email from the last newInstance call is shared, and it is used by the methods
     * that build their paths at call time.
     */
    public static String mEncodedEmail;

    /**
     * Built once in the constructor from the email of that moment; createProfile later repoints
     * mProfileRef.
     */
    public DatabaseReference mProfileRef, mCurrentsTimelineRef, mUserCurrentsRef, mUserCurrentsCoursesRef;


    /**
     * Field-injected; the course and energizer methods call inject on the component before reading
     * it, because the constructor does not fill it.
     */
    @Inject
    ModelCurrentsData modelCurrentsData;

    private Controller() {}

    /**
     * Replaces the static email on each call, but builds the instance and its references only
     * while none exists; call clearInstance first to get references for another email.
     */
    public static Controller newInstance(String encodedEmail) {
        mEncodedEmail = encodedEmail;
        if (mInstance == null) {
            mInstance = new Controller(encodedEmail);

        }
        return mInstance;
    }

    /**
     * Falls back to the email saved under "ENCODED_EMAIL" in the default shared preferences, or
     * null when none is saved.
     */
    public static Controller getInstance() {
        if (mInstance == null)
            newInstance(PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton).getString("ENCODED_EMAIL", null));
        return mInstance;

    }

    /**
     * Starts loading the profile into the caches; the read finishes after this returns.
     */
    public void init() {
        getProfile(mEncodedEmail);

    }

    /**
     * The references point at profile/<email>, currents/<email>, currents/<email>/timeline and
     * currents/<email>/courses.
     */
    private Controller(String encodedEmail) {
        mEncodedEmail = encodedEmail;
        mBaseRef = FirebaseDatabase.getInstance().getReference();
        mProfileRef = FirebaseDatabase.getInstance().getReference().child("profile").child(mEncodedEmail);
        mCurrentsTimelineRef = FirebaseDatabase.getInstance().getReference().child("currents/" + mEncodedEmail).child("timeline");
        mUserCurrentsRef = FirebaseDatabase.getInstance().getReference().child("currents").child(mEncodedEmail);
        mUserCurrentsCoursesRef = FirebaseDatabase.getInstance().getReference().child("currents/" + mEncodedEmail).child("courses");

    }

    /**
     * The next newInstance or getInstance call builds a fresh instance with references for the
     * current email.
     */
    public static void clearInstance(){

        mInstance = null;
    }

    /**
     * Null until the first newInstance call, and again after clearInstance.
     */
    private static Controller mInstance = null;

    /**
     * Creates profile/<email> only when the node is empty; an existing profile keeps its data and
     * only its provider is rewritten. Either way, the default module mapping and timeline are
     * seeded once the transaction ends.
     */
    public void createProfile(final String email, final String provider, final String name, final String gender) {

        // Repoints the shared profile reference at this email, so later profile updates on this
        // instance write here.
        mProfileRef = FirebaseDatabase.getInstance().getReference().child("profile").child(email);
        mProfileRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                if (mutableData.getValue() == null) {

                    // The "" + prefix turns a null name or provider into the text "null"; all six
                    // counters start at 0.
                    mutableData.setValue(new Profile("" + name, email, "" + provider, 0, 0, 0, 0, 0, 0, gender));
                } else {
                    // Writes the provider with a separate set; the transaction itself returns the
                    // existing value unchanged.
                    updateProvider(mProfileRef, provider);

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    LogMe.i("", databaseError.getMessage() + "");

                } else {
                    LogMe.i("", "committed? " + b);
                    LogMe.i("", " result ===>> " + dataSnapshot.getValue());
                    // The committed snapshot, whether new or existing, becomes the cached profile.
                    Data.mProfile = dataSnapshot.getValue(Profile.class);
                }

                // Runs after an error too, so the defaults are still seeded when the profile
                // transaction fails.
                initUserTimelineForFirstTime();

            }
        });

    }

    private void updateProvider(DatabaseReference mProfileRef, String provider) {

        mProfileRef.child("provider").setValue(provider);
    }

    /**
     * Seeds two nodes through transactions that write only when the node is empty, so a returning
     * user's progress is never overwritten.
     */
    private void initUserTimelineForFirstTime() {

        DatabaseReference mModuleMappings = mBaseRef.child("modulesMappings").child(mEncodedEmail);
        HashMap<String, Object> foundationMapping = new HashMap<>();
        // Stored as text, like the timeline values below; later code parses them with
        // Integer.parseInt and Double.parseDouble.
        foundationMapping.put("complete_percentage", "0");

        HashMap<String, Object> newModuleMappings = new HashMap<>();
        newModuleMappings.put("foundation", foundationMapping);

        mModuleMappings.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                if (mutableData.getValue() == null) {

                    mutableData.setValue(newModuleMappings);
                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
            }
        });


        // Writes the whole currents/<email> node, of which timeline is one child; the day starts
        // at "1".
        DatabaseReference ref = mBaseRef.child("currents").child(mEncodedEmail);

        HashMap<String, Object> timelineMap = new HashMap<>();
        timelineMap.put("current_module", "foundation");
        timelineMap.put("current_day", "1");
        timelineMap.put("current_voice", "ej_recording_v1");

        final HashMap<String, Object> newCurrents = new HashMap<>();
        newCurrents.put("timeline", timelineMap);

        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                if (mutableData.getValue() == null) {

                    mutableData.setValue(newCurrents);
                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
            }
        });


    }

    //******************************************************************************************
    //*************************************  PROFILE  *******************************************
    //******************************************************************************************
    // Increase the total number of sessions - account statistics..
    public void updateProfile_TotalNumberOfSessions() {


        // Increments inside a transaction, so each concurrent call is counted; the cast assumes
        // the stored number reads back as a Long.
        mProfileRef.child("total_sessions").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    // The first call only creates the counter at 0; the second call makes it 1.
                    mutableData.setValue(0);

                } else {
                    mutableData.setValue(((long) mutableData.getValue() + 1));

                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    LogMe.i("", databaseError.getMessage() + "");

                } else {
                    LogMe.i("", "committed? " + b);
                    LogMe.i("", " result ===>> " + dataSnapshot.getValue());
                }

            }
        });

    }


    /**
     * Reads once from mProfileRef and hands the result to both the app's model module and
     * Data.mProfile; an absent node stores null in both.
     */
    public void getProfile(String encodedEmail) {
        mProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile userProfile = dataSnapshot.getValue(Profile.class);
                AwareApplication.singleton.getModelModule().setUserProfileModel(userProfile);
                Data.mProfile = userProfile;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //******************************************************************************************
    //*************************************  TIMELINE  *****************************************
    //******************************************************************************************
    // Advances 'current_day' of the timeline; for courses only while it is below the course duration
    public void updateCurrentDay(final int courseType, final Integer _courseDuration) {

        // A null duration means the day must not move, so nothing is read or written, including
        // the sessions-unlocked counter.
        if (_courseDuration == null) return;

        // Built from the current static email rather than from the timeline reference made in the
        // constructor.
        final DatabaseReference mLastTakenRef = FirebaseDatabase.getInstance().getReference()
                .child("currents/" + mEncodedEmail + "/timeline")
                .child("current_day");


        mLastTakenRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // An absent day is left absent.
                if (dataSnapshot.getValue() != null) {

                    // The day is stored as text, so it is parsed here and written back as text;
                    // for example "4" becomes "5".
                    int updatedCurrentDay = Integer.parseInt("" + dataSnapshot.getValue());
                    // With a duration of 10, "9" becomes "10" and "10" stays; other course types
                    // advance with no limit.
                    if (courseType == CourseType.TYPE_COURSE) {
                        if (Integer.parseInt("" + dataSnapshot.getValue()) < _courseDuration)
                            mLastTakenRef.setValue("" + ++updatedCurrentDay);

                    } else {
                        mLastTakenRef.setValue("" + ++updatedCurrentDay);
                    }
                }


            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                firebaseError.toException().printStackTrace();
            }
        });

        // Called right away, without waiting for the read, so sessionsUnlocked is bumped even when
        // the day does not change.
        updateSessionUnlocked();

    }


    //******************************************************************************************
    //*************************************  COURSE  *****************************************
    //******************************************************************************************
    public void updateCoursePercentage(final boolean isPreviousSession, final Integer courseDuration) {

        // Fills modelCurrentsData, whose cached timeline gives the module used in the path below.
        AwareApplication.singleton.getModleComponenet().inject(this);
        DatabaseReference refCoursePercentage = FirebaseDatabase.getInstance().getReference()
                .child("modulesMappings/" + mEncodedEmail + "/" + modelCurrentsData.getTimeline().getCurrent_module())
                .child("complete_percentage");


        // Sets modulesMappings/<email>/<module>/complete_percentage from the cached day and course
        // duration, then advances the day once the write commits.
        refCoursePercentage.runTransaction(new Transaction.Handler() {
            // Decided on each run of the body, acted on once the write commits.
            private volatile boolean advanceDay;

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                advanceDay = false;
                // An empty node is only seeded with "0" and advanceDay stays false, so the first
                // call never moves the day.
                if (mutableData.getValue() == null) {
                    mutableData.setValue("0");

                } else {

                    // Both counts come from the cached model, not from the database, so the
                    // percentage reflects the day before any advance made in onComplete.
                    Double totalSessionCount = Double.parseDouble(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration() + "");
                    Double currentSessionCount = Double.parseDouble(modelCurrentsData.getTimeline().getCurrent_day());

                    // Truncated to a whole number: day 7 of 21 gives 33.33, stored as "33", and
                    // day 21 of 21 gives "100".
                    Double percentage = (currentSessionCount / totalSessionCount) * 100;

                    mutableData.setValue(percentage.intValue() + "");//gives final percentage of module ..... of current day

                 /* check if course completed if not increase 'current_day' of timeline...
                    courseDuration is null in case of single when session is not finished  */

                    advanceDay = Integer.parseInt(modelCurrentsData.getCurrentCourseDetails().getInfo().getDuration()) != Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day())
                            && !isPreviousSession;


                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    LogMe.i("", databaseError.getMessage() + "");

                } else {
                    LogMe.i("", "committed? " + b);
                    LogMe.i("", " percentage  ===>> " + dataSnapshot.getValue());
                    // Only a committed write with advanceDay set moves the day, through the
                    // instance held by AwareApplication.mController; at day 21 of 21 the day
                    // stays.
                    if (b && advanceDay)
                        AwareApplication.mController.updateCurrentDay(CourseType.TYPE_COURSE, courseDuration);
                }


            }
        });

    }



    //******************************************************************************************
    //*************************************  LISTENED STATS  ************************************
    //******************************************************************************************
    // Adds the given minutes to the profile's total listened minutes
    public void updateProfile_TotalMinsListened(final Long mins) {
        // Adds to the stored total inside a transaction, so every call is counted. The cache
        // itself is not updated here.
        mProfileRef.child("total_mins_listened").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long total = mutableData.getValue(Long.class);
                // A missing total counts as 0: with no total, 15 minutes stores 15, and a total of
                // 120 becomes 135.
                mutableData.setValue((total == null ? 0L : total) + mins);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Only failures are logged.
                if (databaseError != null) {
                    LogMe.i("", databaseError.getMessage() + "");
                }
            }
        });
    }

    //******************************************************************************************
    //*************************************  ENERGIZERS STATS  ************************************
    //******************************************************************************************
    public void updateProfile_TotalEnergizersTaken(final Bundle extras) {

        // Fills modelCurrentsData before checking whether its timeline is cached.
        AwareApplication.singleton.getModleComponenet().inject(this);

        // Loads the profile first when it is not cached, then fetches the timeline if that is
        // missing too, and only then updates; each path ends in
        // _updateProfile_TotalEnergizersTaken.
        if (Data.mProfile == null) {

            mProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The freshly read profile replaces the cache, so the increment counts from
                    // the stored total.
                    Data.mProfile = dataSnapshot.getValue(Profile.class);

                    if (modelCurrentsData.getTimeline() == null) {

                        getCurrentTimelineAndUpdate(extras);
                    } else {

                        _updateProfile_TotalEnergizersTaken(extras);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else if (modelCurrentsData.getTimeline() == null) {

            getCurrentTimelineAndUpdate(extras);
        } else {

            _updateProfile_TotalEnergizersTaken(extras);


        }
    }

    /**
     * Reads currents/<email>/timeline once, caches it in modelCurrentsData and then updates; when
     * the timeline node is absent, nothing is counted.
     */
    private void getCurrentTimelineAndUpdate(final Bundle extras) {
        AwareApplication.singleton.getModleComponenet().inject(this);
        // A local reference built from the current static email; it hides the field of the same
        // name.
        DatabaseReference mCurrentsTimelineRef = FirebaseDatabase.getInstance().getReference().child("currents/" + mEncodedEmail).child("timeline");
        mCurrentsTimelineRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    modelCurrentsData.setTimeline(dataSnapshot.getValue(Timeline.class));
                    _updateProfile_TotalEnergizersTaken(extras);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Counts one energizer play on the profile, then marks the matching reminder taken and bumps
     * its per-day count under energizer_reminders_by_user. It needs Data.mProfile and a cached
     * timeline.
     */
    private void _updateProfile_TotalEnergizersTaken(Bundle extras) {

        AwareApplication.singleton.getModleComponenet().inject(this);

        Map<String, Object> map = new HashMap<>();
        // Counts from the cached profile and keeps the cache in step, so the next play adds one
        // more.
        Data.mProfile.setTotal_eng_taken(Data.mProfile.getTotal_eng_taken() + 1);
        // Written with updateChildren rather than a transaction, so the stored value is the cached
        // count plus one.
        map.put("total_eng_taken", (long) Data.mProfile.getTotal_eng_taken());
        mProfileRef.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    LogMe.i("", databaseError.getMessage() + "");
                }
            }
        });


        // name is the fallback when eng_name is missing or empty.
        String name = extras.getString("name", "");
        String eng_name = extras.getString("eng_name", "");
        String voice_name = extras.getString("voice");
        String module = extras.getString("module");

        String currentModule = modelCurrentsData.getTimeline().getCurrent_module();
        final String currentVoice = modelCurrentsData.getTimeline().getCurrent_voice();
        // The profile total above is already written before these early returns, so a play with no
        // module or no name still counts there.
        if (currentModule == null) return;
        if (TextUtils.isEmpty(eng_name))
            eng_name = name;
        if (TextUtils.isEmpty(eng_name))
            return;
        // Reminders are filed under the previous day, never below 1: current_day "5" gives "Day
        // 4", and "1" gives 0, which becomes "Day 1".
        final int day = (Integer.parseInt(modelCurrentsData.getTimeline().getCurrent_day())) - 1;
        final int currentDayReal = day <= 0 ? 1 : day;


        final String currentDay = "Day " + (currentDayReal <= 0 ? 1 : currentDayReal);


        //marks the reminder set as taken if one exists
        final DatabaseReference fbTimelineEngergizersRef = FirebaseDatabase.getInstance().getReference()
                .child("energizer_reminders_by_user/" + mEncodedEmail + "/" + currentModule + "/" + currentVoice + "/" + currentDay + "/" + eng_name);

        // A reminder is marked only when its set entry exists; then the single reminder under
        // all/<time> is marked too, using the stored time.
        fbTimelineEngergizersRef.child("set").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    //update overall set
                    fbTimelineEngergizersRef.child("set").child("taken").setValue(true);

                    // The stored time is the key of the single reminder under all, so it is read
                    // before that entry can be marked.
                    fbTimelineEngergizersRef.child("set").child("time").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                String time = dataSnapshot.getValue() + "";
                                //update single set
                                fbTimelineEngergizersRef.child("all").child(time).child("taken").setValue(true);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        //updates on count
        final DatabaseReference mDayEngCount = FirebaseDatabase.getInstance().getReference()
                .child("energizer_reminders_by_user/" + mEncodedEmail + "/" + currentModule + "/" + currentVoice + "/" + currentDay + "/" + eng_name + "/count");


        // Reads the count, then writes count + 1, starting at 1 when it is absent; the cast
        // assumes the number reads back as a Long.
        mDayEngCount.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                LogMe.i("", "count = >>>>>>> " + dataSnapshot.getValue());

                if (dataSnapshot.getValue() == null) {
                    mDayEngCount.setValue(1);

                } else {

                    mDayEngCount.setValue(((long) dataSnapshot.getValue()) + 1);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Increments sessionsUnlocked only when it already exists; an absent counter is left absent
     * and the transaction still succeeds.
     */
    private void updateSessionUnlocked() {

        mProfileRef.child("sessionsUnlocked").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                if (mutableData.getValue() != null)
                    mutableData.setValue(((long) mutableData.getValue()) + 1);

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    LogMe.i("sessionsUnlocked", "sessionsUnlocked => " + databaseError.getMessage() + "");

                } else {
                    LogMe.i("sessionsUnlocked", "sessionsUnlocked => committed? " + b);
                    LogMe.i("sessionsUnlocked", "sessionsUnlocked => result ===>> " + dataSnapshot.getValue());
                }

            }
        });
    }

    /**
     * Counts one single session; an absent counter becomes 1 and each later call adds one.
     */
    public void updateSinglesTaken() {
        mProfileRef.child("total_singles_taken").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                if (mutableData.getValue() == null)
                    mutableData.setValue(1);
                else
                    mutableData.setValue(((long) mutableData.getValue()) + 1);

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    LogMe.i("total_singles_taken", "total_singles_taken => " + databaseError.getMessage() + "");

                } else {
                    LogMe.i("total_singles_taken", "total_singles_taken => committed? " + b);
                    LogMe.i("total_singles_taken", "total_singles_taken => result ===>> " + dataSnapshot.getValue());
                }

            }
        });
    }


}
