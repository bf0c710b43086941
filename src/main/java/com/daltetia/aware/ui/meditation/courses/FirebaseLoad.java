/*
 * Loads and saves the app's content listings and per-user data across Firebase Realtime Database,
 * Cloud Firestore and several HTTP endpoints called through OkHttp, wrapping most reads in RxJava
 * 1 Observables. Most read methods use Observable.create to start a one-shot query when subscribed
 * and a map step to turn the snapshot into model objects, so each subscription runs the query
 * again. Course listings pass through setCourseProgressAndSort, which merges the user's module
 * mappings, play counts and favourites into the items and can reorder them. Some listings are
 * cached as JSON in named SharedPreferences files, and getContentLastUpdatedMap keeps the per-key
 * change flags that shouldFetchContentFor reads to choose between cache and network. The single
 * modelCurrentsData object is filled in place by the currents-page methods, and the
 * recommended-content request stores state that getSessionId and
 * saveDiscoverRecommendedInteraction read later.
 */
package com.daltetia.aware.ui.meditation.courses;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.leocardz.link.preview.library.SourceContent;
import com.daltetia.aware.AwareApplication;
import com.daltetia.aware.Controller;
import com.daltetia.aware.model.CourseType;
import com.daltetia.aware.model.EnergizerReminders;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.model.Timeline;
import com.daltetia.aware.model.UserCourses;
import com.daltetia.aware.ui.home.resources.ModelResourcesData;
import com.daltetia.aware.ui.home.timeline.Day;
import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;
import com.daltetia.aware.ui.home.timeline.ModelTimelineItem;
import com.daltetia.aware.ui.meditation.ModeAllRecommended;
import com.daltetia.aware.ui.meditation.ModelAllContentItem;
import com.daltetia.aware.ui.meditation.ModelAuthor;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.details.ModelCourseTechniques;
import com.daltetia.aware.ui.meditation.singles.details.ModelSinglesDetails;
import com.daltetia.aware.ui.meditation.singles.details.ModelTrack;
import com.daltetia.aware.ui.mindy.models.ModelLinkPreview;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessages;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessagesStatus;
import com.daltetia.aware.ui.mindy.models.ModelStats;
import com.daltetia.aware.ui.tools.ambient.ModelAmbientSound;
import com.daltetia.aware.ui.tools.breathe.ModelBreatheCustomPreset;
import com.daltetia.aware.ui.tools.breathe.listing.BreatheConfig;
import com.daltetia.aware.ui.tools.breathe.listing.ModelBreathePreset;
import com.daltetia.aware.utils.AwareSharedPrefs;
import com.daltetia.aware.utils.AwareTracker;
import com.daltetia.aware.utils.RxCombinedResult;
import com.daltetia.aware.utils.Utils;
import com.daltetia.aware.utils.constants.Constants;
import com.daltetia.aware.utils.log.LogMe;
import com.daltetia.aware.utils.preferences_models.MindyPreferences;
import com.thefinestartist.utils.content.ContextUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func4;

@Singleton
public class FirebaseLoad {
    /**
     * Root of the Realtime Database; every Realtime path used here, including the per-user nodes
     * under user_preferences, user_mindy_messages and user_breathe_presets, is built either from
     * it or from a fresh FirebaseDatabase.getInstance() reference to the same root.
     */
    private DatabaseReference baseFirebaseRef;
    /**
     * Shared content nodes that several listing methods read; the constructor marks each one
     * keepSynced, so the client keeps a local copy of them current and single-value reads on them
     * can be answered from that copy.
     */
    private DatabaseReference coursesRef;
    private DatabaseReference singlesRef;
    private DatabaseReference ambienceRef;
    private DatabaseReference breatheRef;
    private DatabaseReference discoverAllRef;
    /**
     * Cloud Firestore handle used for every listing, favourites, sessions and resources query in
     * this class; it is public, so other classes can also issue queries through it.
     */
    public FirebaseFirestore db;
    /**
     * Created once and then filled in place by getCurrentsDataModel and
     * getCurrentsDataModelWithCourseDetails; both return this same object, so a value emitted
     * earlier changes whenever either method runs again.
     */
    public ModelCurrentsData modelCurrentsData;

    /**
     * Builds the fixed database references once; with keepSynced set, the client keeps those nodes
     * in its local cache while the app runs, the same mechanism later methods use for per-user
     * nodes.
     */
    @Inject
    public FirebaseLoad() {
        modelCurrentsData = new ModelCurrentsData();
        baseFirebaseRef = FirebaseDatabase.getInstance().getReference();
        // v3/course is the parent of the techniques, energizers and tracks children that the
        // course methods below read by key.
        coursesRef = baseFirebaseRef.child("v3/course");
        coursesRef.keepSynced(true);
        singlesRef = baseFirebaseRef.child("v3/singles");
        singlesRef.keepSynced(true);
        ambienceRef = baseFirebaseRef.child("v3/ambience");
        ambienceRef.keepSynced(true);
        breatheRef = baseFirebaseRef.child("v3/breathe");
        breatheRef.keepSynced(true);
        discoverAllRef = baseFirebaseRef.child("v4/discover");
        discoverAllRef.keepSynced(true);
        // Copies the static AwareApplication.db at construction time, so that field has to be set
        // before this class is first injected; a later change to the static field is not seen
        // here.
        db = AwareApplication.db;
    }

    /*
    * Get discover courses of a particular category
    * */
    public Observable<List<ModelDiscoverCoursesList>> getCoursesOfCategory(String categoryId, final HashMap<String, ModuleMapping> moduleMappingHashMap,
                                                                           final List<String> favedMap,
                                                                           final List<String> contentMap,
                                                                           final HashMap<String, Integer> singlesCountMap) {
        // Finds content documents tagged with the category, keeps only the ids listed in
        // contentMap in that list's order, and then ranks them with setCourseProgressAndSort in
        // track mode with type 2, using singlesCountMap as the play counts.
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                // The field path is built from the id, so category "c1" becomes "category.c1" and
                // matches documents whose category map holds c1 set to true.
                db.collection("listing/v4/content").whereEqualTo("category." + categoryId, true)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                        } else {
                            subscriber.onError(task.getException());
                        }
                    }
                });
            }
        }).map(new Func1<QuerySnapshot, List<ModelDiscoverCoursesList>>() {
            @Override
            public List<ModelDiscoverCoursesList> call(QuerySnapshot queryDocumentSnapshots) {
                List<ModelDiscoverCoursesList> list = new ArrayList<>();
                // An empty result skips both the reordering and the progress step and comes back
                // as an empty list.
                if (queryDocumentSnapshots.size() > 0) {
                    for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                        list.add(doc.toObject(ModelDiscoverCoursesList.class));
                    }
                    // Maps each document id, as a string, to its index in the fetched list, also
                    // as a string; fetched ids [7, 3] give {"7": "0", "3": "1"}.
                    Map<String, String> courseApiIdMAp = new HashMap<>();
                    List<ModelDiscoverCoursesList> sortedList = new ArrayList<>();
                    for(int i = 0; i < list.size(); i++) {
                        courseApiIdMAp.put(""+list.get(i).getId(), ""+i);
                    }
                    // Rebuilds the list in contentMap order: with contentMap ["3", "7"] and the
                    // map above, sortedList becomes [list[1], list[0]]. Documents not named in
                    // contentMap are dropped, a repeated id adds the same object twice, and an id
                    // with no fetched document makes get return null, so Integer.parseInt throws
                    // and the Observable errors.
                    for(int j = 0; j < contentMap.size(); j++) {
                        sortedList.add(list.get(Integer.parseInt(courseApiIdMAp.get(contentMap.get(j)))));
                    }
                    // Track mode recomputes the order, so the contentMap order only sets each
                    // item's starting sort priority, its 1-based position, before the ranking
                    // runs.
                    list = setCourseProgressAndSort(true, 2, sortedList, moduleMappingHashMap, favedMap, singlesCountMap);
                }
                return list;
            }
        });
    }

    /**
     * Emits the first content document whose key equals courseKey; when no document matches,
     * get(0) throws inside map and RxJava delivers that as onError.
     */
    public Observable<ModelDiscoverCoursesList> getCourseDetails(final String courseKey) {
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                db.collection("listing/v4/content").whereEqualTo("key", courseKey)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                        } else {
                            subscriber.onError(task.getException());
                        }
                    }
                });
            }
        }).map(new Func1<QuerySnapshot, ModelDiscoverCoursesList>() {
            @Override
            public ModelDiscoverCoursesList call(QuerySnapshot queryDocumentSnapshots) {
                return queryDocumentSnapshots.getDocuments().get(0).toObject(ModelDiscoverCoursesList.class);
            }
        });
    }

    /**
     * Emits the raw query snapshot for one content key, not yet converted, so
     * getCurrentsDataModelWithCourseDetails can zip it with the Realtime reads and read its first
     * document there; the type check only looks for the substring daily_guide in the lower-cased
     * key.
     */
    private Observable<QuerySnapshot> getCourseDetailsDataSnapshot(final String courseKey) {
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                int courseType = CourseType.TYPE_COURSE;
                if (courseKey.toLowerCase().contains("daily_guide")) {
                    courseType = CourseType.TYPE_DAILY_GUIDE;
                }
                if (courseType == CourseType.TYPE_COURSE) {
                    db.collection("listing/v4/content").whereEqualTo("key", courseKey)
                            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                subscriber.onNext(task.getResult());
                            } else {
                                subscriber.onError(task.getException());
                            }
                        }
                    });
                } else {
                    db.collection("listing/v4/content").whereEqualTo("key", courseKey)
                            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                subscriber.onNext(task.getResult());
                            } else {
                                subscriber.onError(task.getException());
                            }
                        }
                    });
                }
            }
        }).map(new Func1<QuerySnapshot, QuerySnapshot>() {
            @Override
            public QuerySnapshot call(QuerySnapshot queryDocumentSnapshots) {
                return queryDocumentSnapshots;
            }
        });
    }

    /**
     * Looks up the daily-guide document for a course by appending a suffix, so course key "k1" is
     * queried as "k1_daily_guide"; the first match is converted, and an empty result throws in
     * map.
     */
    public Observable<ModelDiscoverCoursesList> getDailyGuideDetails(final String courseKey) {
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                db.collection("listing/v4/content").whereEqualTo("key", courseKey + "_daily_guide")
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                        } else {
                            task.getException().printStackTrace();
                        }
                    }
                });
            }
        }).map(new Func1<QuerySnapshot, ModelDiscoverCoursesList>() {
            @Override
            public ModelDiscoverCoursesList call(QuerySnapshot queryDocumentSnapshots) {
                return queryDocumentSnapshots.getDocuments().get(0).toObject(ModelDiscoverCoursesList.class);
            }
        });
    }

    /*
    * Get course techniques
    * */
    public Observable<ModelCourseTechniques> getCourseTechniques(final String courseKey) {
        // Reads v3/course/techniques/<courseKey> once and converts it to ModelCourseTechniques; a
        // missing node makes getValue return null, which is what map then emits.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                coursesRef.child("techniques").child(courseKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, ModelCourseTechniques>() {
            @Override
            public ModelCourseTechniques call(DataSnapshot dataSnapshot) {
                return dataSnapshot.getValue(ModelCourseTechniques.class);
            }
        });
    }

    /*
    * Get course energizers
    * */
    public Observable<ArrayList<Day>> getCourseEnergziers(final String courseKey) {
        // Reads v3/course/energizers/<courseKey> once; the GenericTypeIndicator reads the node as
        // a list of Day, which fits children stored under index keys 0, 1, 2 and so on, and a
        // missing node yields null.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                coursesRef.child("energizers").child(courseKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, ArrayList<Day>>() {
            @Override
            public ArrayList<Day> call(DataSnapshot dataSnapshot) {
                ArrayList<Day> list = dataSnapshot.getValue(new GenericTypeIndicator<ArrayList<Day>>() {
                });
                return list;
            }
        });
    }

    /*
    * Get course energizer reminders
    * */
    public Observable<Map<String, EnergizerReminders>> getCourseEnergizerReminders(final ArrayList<Day> list, final Timeline timeline) {
        // Collects the reminders that are still pending; the map is created when this method is
        // called, before any subscription, and is filled by the map step below.
        final Map<String, EnergizerReminders> energizersActiveRemindersList = new HashMap<>();
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                // Looks up the day before the timeline's current day, never going below Day 1:
                // current day "5" reads Day 4, while "1" gives 0 and is raised to 1. current_day
                // has to parse as an int, or the subscription throws.
                int current_day = Integer.parseInt(timeline.getCurrent_day()) - 1;
                if (current_day <= 0) {
                    current_day = 1;
                }
                // Path layout is energizer_reminders_by_user/<encoded email>/<module>/<voice>/Day
                // <n>, for example ending in Day 4 for the case above; the email comes from the
                // static Controller.mEncodedEmail rather than from the timeline.
                String path = "energizer_reminders_by_user/" + Controller.mEncodedEmail + "/" + timeline.getCurrent_module() + "/" + timeline.getCurrent_voice() + "/Day " + current_day;
                baseFirebaseRef.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, Map<String, EnergizerReminders>>() {
            @Override
            public Map<String, EnergizerReminders> call(DataSnapshot dataSnapshot) {
                LogMe.i("EnergizerReminders", "EnergizerReminders ==> " + dataSnapshot.getValue());
                // Each child's set node is one reminder. Only reminders that exist, are not taken,
                // and have a time at or after now are kept, keyed by name, so two reminders
                // sharing a name keep whichever child comes later.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    EnergizerReminders reminders = ds.child("set").getValue(EnergizerReminders.class);
                    if (reminders != null && !reminders.isTaken() && reminders.getTime() >= Calendar.getInstance().getTimeInMillis()) {
                        energizersActiveRemindersList.put(reminders.getName(), reminders);
                    }
                }
                return energizersActiveRemindersList;
            }
        });
    }

    /**
     * Returns the course listing either from the discover_courses cache or from Firestore, then
     * applies the user's progress and favourites with track mode off, which changes fields on the
     * items but keeps their order.
     */
    public Observable<List<ModelDiscoverCoursesList>> getDiscoverCourses(final int type, final HashMap<String, ModuleMapping> moduleMappingHashMap, final List<String> favedMap, final HashMap<String, Integer> timesTakenMap) {
        // Private preferences file holding the last processed course list as JSON under the key
        // "list".
        final SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_courses", Context.MODE_PRIVATE);
        return Observable.create(new Observable.OnSubscribe<List<ModelDiscoverCoursesList>>() {
            @Override
            public void call(final Subscriber<? super List<ModelDiscoverCoursesList>> subscriber) {
                JSONArray jsonArray = new JSONArray();
                try {
                    // An unreadable cached string leaves the empty array in place, which forces
                    // the network path below.
                    jsonArray = new JSONArray(sharedPreferences.getString("list", "[]"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fetches when nothing is cached or when the content_last_updated flag kept by
                // getContentLastUpdatedMap is true or absent; otherwise the cached list is used
                // and Firestore is not queried.
                if (jsonArray.length() == 0 || shouldFetchContentFor("content")) {
                    // Courses only, in orderPosition order; that order survives because
                    // setCourseProgressAndSort is called without track mode.
                    db.collection("listing/v4/content").orderBy("orderPosition").whereEqualTo("isCourse", true)
                            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            List<ModelDiscoverCoursesList> list = new ArrayList<>();
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                    list.add(doc.toObject(ModelDiscoverCoursesList.class));
                                }
                                final List<ModelDiscoverCoursesList> finalList = setCourseProgressAndSort(false, type, list, moduleMappingHashMap, favedMap, timesTakenMap);
                                // The stored list already carries percentage, new and faved
                                // values; the cache branch below applies them again with the maps
                                // passed on that call, so later progress or favourite changes
                                // still show.
                                sharedPreferences.edit().putString("list", new Gson().toJson(finalList)).apply();
                                subscriber.onNext(finalList);
                                subscriber.onCompleted();
                            } else {
                                // On failure the error is passed to the subscriber.
                                task.getException().printStackTrace();
                                subscriber.onError(task.getException());
                            }

                        }
                    });
                } else {
                    // Cache path: the stored JSON is turned back into model objects with Gson, and
                    // the current module mappings, favourites and counts are applied over the
                    // stored values. A JSON error emits the empty list rather than failing.
                    List<ModelDiscoverCoursesList> data = new ArrayList<>();
                    try {
                        JSONArray jsonArray1 = new JSONArray(sharedPreferences.getString("list", "[]"));
                        Type collecionType = new TypeToken<List<ModelDiscoverCoursesList>>() {
                        }.getType();
                        data = new GsonBuilder().create().fromJson(jsonArray1.toString(), collecionType);
                        data = setCourseProgressAndSort(false, type, data, moduleMappingHashMap, favedMap, timesTakenMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                }
            }
        }).map(new Func1<List<ModelDiscoverCoursesList>, List<ModelDiscoverCoursesList>>() {
            @Override
            public List<ModelDiscoverCoursesList> call(List<ModelDiscoverCoursesList> list) {
                return list;
            }
        });
    }

    /**
     * Marks each single that appears in timesTakenMap as not new and copies its play count, then
     * sets faved from favedMap. With trackNoOfTimesTaken set it also sorts by play count
     * ascending; Collections.sort is stable, so equal counts keep their incoming order.
     */
    private List<ModelDiscoverCoursesList> sortSinglesList(boolean trackNoOfTimesTaken, List<ModelDiscoverCoursesList> list, final HashMap<String, Integer> timesTakenMap, List<String> favedMap) {
        for (int i = 0; i < list.size(); i++) {
            if (timesTakenMap.containsKey(list.get(i).getKey())) {
                if (list.get(i).isNew()) {
                    list.get(i).setNew(false);
                }
                list.get(i).setTimesTaken(timesTakenMap.get(list.get(i).getKey()));
            }
            // favedMap holds ids as strings, so the numeric id is turned into text before the
            // lookup; id 12 matches the entry "12".
            list.get(i).setFaved(favedMap.contains("" + list.get(i).getId()));
        }

        if (trackNoOfTimesTaken) {
            Collections.sort(list, new Comparator<ModelDiscoverCoursesList>() {
                @Override
                public int compare(ModelDiscoverCoursesList saveFavsModel, ModelDiscoverCoursesList t1) {
                    Integer firstVal = saveFavsModel.getTimesTaken();
                    Integer secondVal = t1.getTimesTaken();
                    return firstVal.compareTo(secondVal);
                }
            });
        }
        return list;
    }

    /**
     * Applies the user's state to content items when typeId is 1 or 2 and, in track mode, reorders
     * them by a computed sort priority. Any other typeId returns the list untouched. The list's
     * items are changed in place, and the list is sorted in place and also returned.
     */
    private List<ModelDiscoverCoursesList> setCourseProgressAndSort(boolean trackNoOfTimesTaken, int typeId, List<ModelDiscoverCoursesList> list, final HashMap<String, ModuleMapping> moduleMappingHashMap, List<String> favedMap, final HashMap<String, Integer> timesTakenMap) {
        if (typeId == 2 || typeId == 1) {
            for (int i = 0; i < list.size(); i++) {
                // A module mapping for the item's key clears its new flag and copies the mapping's
                // complete_percentage, which has to be an integer string such as "40" or
                // Integer.valueOf throws.
                if (moduleMappingHashMap.containsKey(list.get(i).getKey())) {
                    if (list.get(i).isNew()) {
                        list.get(i).setNew(false);
                    }
                    list.get(i).setCoursePercentageComplete(Integer.valueOf(moduleMappingHashMap.get(list.get(i).getKey()).getComplete_percentage()));
                }
                if (trackNoOfTimesTaken) {
                    // Play counts are copied only when the map has entries; an item missing from a
                    // non-empty map gets 0, while a null or empty map leaves each item's existing
                    // count as it is.
                    if (timesTakenMap != null && !timesTakenMap.isEmpty()) {
                        if (timesTakenMap.containsKey(list.get(i).getKey())) {
                            int timesTaken = timesTakenMap.get(list.get(i).getKey());
                            list.get(i).setTimesTaken(timesTaken);
                        } else {
                            list.get(i).setTimesTaken(0);
                        }
                    }
                }
                list.get(i).setFaved(favedMap.contains("" + list.get(i).getId()));
            }
            // Worked case with items A, B, C in that order, all arriving as new, where only B has
            // a count (2) and only C has a 50% mapping: the first pass gives A 0 plays, B 2, C 0
            // and not new. Priorities start at 1, 2, 3; C becomes 1 play and 3 + 50 = 53. Not-new
            // C then gets 253, new B with plays gets 2 + 2 + 100 = 104, and A with no plays drops
            // to 0, so the final order is A, B, C with priorities 0, 104, 253.
            if (trackNoOfTimesTaken) {
                // Base priority is the 1-based position in the incoming list
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSortPriority(i + 1);
                }
                // Items with a mapping get their percentage again, one extra play added to their
                // count, and the percentage added to their priority, so a 50% course at position 3
                // moves from 3 to 53.
                for (int i = 0; i < list.size(); i++) {
                    if (moduleMappingHashMap.containsKey(list.get(i).getKey())) {
                        if (list.get(i).isNew()) {
                            list.get(i).setNew(false);
                        }
                        list.get(i).setCoursePercentageComplete(Integer.valueOf(moduleMappingHashMap.get(list.get(i).getKey()).getComplete_percentage()));
                        list.get(i).setTimesTaken(list.get(i).getTimesTaken() + 1);
                        list.get(i).setSortPriority(list.get(i).getSortPriority() + list.get(i).getCoursePercentageComplete());
                    }
                }
                // Priorities are already fixed before this sort, so ordering by play count here
                // only decides how equal priorities fall in the final sort below, which is stable.
                Collections.sort(list, new Comparator<ModelDiscoverCoursesList>() {
                    @Override
                    public int compare(ModelDiscoverCoursesList saveFavsModel, ModelDiscoverCoursesList t1) {
                        Integer firstVal = saveFavsModel.getTimesTaken();
                        Integer secondVal = t1.getTimesTaken();
                        return firstVal.compareTo(secondVal);
                    }
                });
                // Items that are not new get 200 added; new items that have been played get their
                // play count plus 100 added; new unplayed items keep their position-based value.
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isNew()) {
                        list.get(i).setSortPriority(list.get(i).getSortPriority() + 200);
                    } else if (list.get(i).getTimesTaken() > 0) {
                        list.get(i).setSortPriority(list.get(i).getTimesTaken() + list.get(i).getSortPriority() + 100);
                    }

                }
                // Each item with no plays loses 1, so an unplayed item at position 1 sorts at 0,
                // below every other priority the steps above can produce.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTimesTaken() == 0) {
                        list.get(i).setSortPriority(list.get(i).getSortPriority() - 1);
                    }
                }

                // Lowest priority first; the offsets of 100 and 200 put unplayed content first,
                // then played new content, then not-new content, as long as positions, percentages
                // and play counts stay below those offsets.
                Collections.sort(list, new Comparator<ModelDiscoverCoursesList>() {
                    @Override
                    public int compare(ModelDiscoverCoursesList saveFavsModel, ModelDiscoverCoursesList t1) {
                        Integer firstVal = saveFavsModel.getSortPriority();
                        Integer secondVal = t1.getSortPriority();
                        return firstVal.compareTo(secondVal);
                    }
                });
            }
        }
        return list;
    }

    /*
    * Get discover singles
    * */
    public Observable<List<ModelDiscoverCoursesList>> getDiscoverSingles(final HashMap<String, Integer> timesTakenMap, final List<String> favedMap) {
        // Reads all non-course content in orderPosition order, then marks counts and favourites
        // without reordering and caches the result.
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                // On failure the error is passed to the subscriber.
                db.collection("listing/v4/content").orderBy("orderPosition").whereEqualTo("isCourse", false)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                            subscriber.onCompleted();
                        } else {
                            task.getException().printStackTrace();
                            subscriber.onError(task.getException());
                        }

                    }
                });
            }
        }).map(new Func1<QuerySnapshot, List<ModelDiscoverCoursesList>>() {
            @Override
            public List<ModelDiscoverCoursesList> call(QuerySnapshot queryDocumentSnapshots) {
                List<ModelDiscoverCoursesList> list = new ArrayList<>();
                for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                    list.add(doc.toObject(ModelDiscoverCoursesList.class));
                }
                // Passing false keeps the Firestore order; only the new, times-taken and faved
                // fields change.
                list = sortSinglesList(false, list, timesTakenMap, favedMap);
                // Caches the processed list as JSON in the discover_singles file under "list" each
                // time the query succeeds.
                ContextUtil.getSharedPreferences("discover_singles", Context.MODE_PRIVATE).edit().putString("list", new Gson().toJson(list)).apply();
                return list;
            }
        });
    }

    /*
    * Get discover master classes
    * */
    public Observable<List<ModelDiscoverCoursesList>> getDiscoverMasterclasses(final HashMap<String, ModuleMapping> moduleMappingHashMap, final List<String> favedMap, final HashMap<String, Integer> timesTakenMap) {
        // Queries courses whose isAwareOriginals field is false, then drops documents whose
        // authorId is "aware001" before ranking with type 2 and track mode off, which keeps the
        // orderPosition order.
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                db.collection("listing/v4/content").orderBy("orderPosition").whereEqualTo("isAwareOriginals", false).whereEqualTo("isCourse", true)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                            subscriber.onCompleted();
                        } else {
                            task.getException().printStackTrace();
                            subscriber.onError(task.getException());
                        }

                    }
                });
            }
        }).map(new Func1<QuerySnapshot, List<ModelDiscoverCoursesList>>() {
            @Override
            public List<ModelDiscoverCoursesList> call(QuerySnapshot queryDocumentSnapshots) {
                List<ModelDiscoverCoursesList> list = new ArrayList<>();
                for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                    // Each document has to carry an authorId, since equals is called on it; any
                    // exception here reaches the subscriber as onError through map.
                    if (!doc.toObject(ModelDiscoverCoursesList.class).getAuthorId().equals("aware001")) {
                        list.add(doc.toObject(ModelDiscoverCoursesList.class));
                    }
                }
                list = setCourseProgressAndSort(false, 2, list, moduleMappingHashMap, favedMap, timesTakenMap);
                return list;
            }
        });
    }

    /**
     * Refreshes the per-key change flags that shouldFetchContentFor reads. It fetches updates_map
     * from the listing/v4 document, compares each value with the one saved on the previous
     * refresh, and stores the result in the discover_content file. It returns at once when the
     * last successful refresh was between 1 and 9 seconds ago.
     */
    public void getContentLastUpdatedMap() {
        final SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_content", Context.MODE_PRIVATE);

        Long timeNow = System.currentTimeMillis();
        // With no stored value the default is now, so the difference is 0 and the first call is
        // not throttled.
        Long last_checked = sharedPreferences.getLong("last_checked", timeNow);

        Long timeDiff = timeNow - last_checked;
        LogMe.i("getContentLastUpdatedMap", "Last checked " + TimeUnit.MILLISECONDS.toSeconds(timeDiff));
        // Differences are compared in whole seconds: a check 5 s ago returns early, while 0 s
        // (under one second, or never checked) and 10 s or more go on to fetch.
        if (TimeUnit.MILLISECONDS.toSeconds(timeDiff) > 0 && TimeUnit.MILLISECONDS.toSeconds(timeDiff) < 10) {
            return;
        }

        db.collection("listing").document("v4").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // last_checked is saved only after a successful read, so a failed read does
                    // not start the throttle window.
                    sharedPreferences.edit().putLong("last_checked", System.currentTimeMillis()).apply();
                    // updates_map is a map of names to last-update values on the listing/v4
                    // document; each value is stored with toString, so the comparison below is
                    // between strings.
                    Map<String, String> map = (HashMap) task.getResult().getData().get("updates_map");
                    final JSONObject jsonObject = new JSONObject(map);
                    final JSONObject newJSONObject = new JSONObject();
                    // Each key starts with flag false and the server value, e.g.
                    // {"content_last_updated": {"time": "200", "flag": false}}.
                    Iterator<String> temp = jsonObject.keys();
                    while (temp.hasNext()) {
                        String key = temp.next();
                        try {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("time", jsonObject.get(key).toString());
                            jsonObject1.put("flag", false);
                            newJSONObject.put(key, jsonObject1);
                        } catch (JSONException d) {
                            d.printStackTrace();
                        }
                    }
                    LogMe.i("getContentLastUpdatedMap", "------- store update values ----- ");
                    LogMe.i("getContentLastUpdatedMap", "" + newJSONObject.toString());

                    try {
                        // For each key saved last time, a value that differs from the server's
                        // sets that key's flag to true, while keys that are new on the server stay
                        // false. Since each refresh starts every flag at false, a changed key
                        // stays flagged only until the next refresh that sees the same value
                        // again: stored "100" with server "200" gives true, and a later refresh
                        // still seeing "200" gives false.
                        JSONObject getNewJSONObject = new JSONObject(sharedPreferences.getString("last_update_map", "{}"));
                        Iterator<String> changedMap = getNewJSONObject.keys();
                        while (changedMap.hasNext()) {
                            String key1 = changedMap.next();
                            LogMe.i("getContentLastUpdatedMap", "Comparing - " + getNewJSONObject.getJSONObject(key1).getString("time") + " ==? " + jsonObject.getString(key1));
                            if (!getNewJSONObject.getJSONObject(key1).getString("time").equals(jsonObject.getString(key1))) {
                                LogMe.i("getContentLastUpdatedMap", "---- has changed for " + key1 + " vals = " + getNewJSONObject.getJSONObject(key1).getString("time") + " -- = " + jsonObject.getString(key1));
                                newJSONObject.getJSONObject(key1).put("flag", true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogMe.i("getContentLastUpdatedMap", "------- local update values ----- ");
                    LogMe.i("getContentLastUpdatedMap", "" + newJSONObject.toString());
                    // Replaces the saved map, so the next comparison is made against these values.
                    sharedPreferences.edit().putString("last_update_map", newJSONObject.toString()).apply();
                } else {
                    task.getException().printStackTrace();
                }
            }
        });
    }

    /**
     * Tells whether a cached listing must be reloaded. It returns true when there is no saved map,
     * when the key is not in it, or when the saved JSON cannot be read, and otherwise returns that
     * key's flag.
     */
    private boolean shouldFetchContentFor(String key) {
        // Keys are looked up with a suffix, so "content" reads "content_last_updated" and "all"
        // reads "all_last_updated".
        String checkKey = key + "_last_updated";
        SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_content", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("last_update_map", "{}");
        if (data.length() == 0 || data.equals("{}")) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(sharedPreferences.getString("last_update_map", "{}"));
            if (jsonObject.has(checkKey)) {
                return jsonObject.getJSONObject(checkKey).getBoolean("flag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Waits for both the discover-all sections and the recommended content, inserts the
     * recommended sections into the list, re-ranks each section's items and caches the merged
     * result; the zip emits nothing if either source finishes without a value.
     */
    public Observable<List<ModelAllContentItem>> getAllContent(final Context context, final int user_timeline, final HashMap<String, ModuleMapping> moduleMappingHashMap, final List<String> favedMap, final HashMap<String, Integer> singlesCountMap) {
        return Observable.zip(
                getDiscoverAllContent(),
                getRecommendedContent(context),
                new Func2<List<ModelAllContentItem>, ModeAllRecommended, List<ModelAllContentItem>>() {
                    @Override
                    public List<ModelAllContentItem> call(List<ModelAllContentItem> list, ModeAllRecommended modeAllRecommended) {
                        // Each section is inserted at the position the server gave, and each
                        // insert shifts later sections, so the order focus area, recommended,
                        // masters matters: with positions 0 and 2, the recommended section lands
                        // at index 2 of a list that already holds the focus area at index 0. The
                        // focus area must be present, since it is used without a null check.
                        list.add(modeAllRecommended.getFocus_area().getPosition(), modeAllRecommended.getFocus_area().getData());
                        // Recommended and masters sections are added only when present and holding
                        // at least one item.
                        if (modeAllRecommended.getRecommended() != null && modeAllRecommended.getRecommended().getData().getList().size() > 0) {
                            list.add(modeAllRecommended.getRecommended().getPosition(), modeAllRecommended.getRecommended().getData());
                        }
                        if (modeAllRecommended.getMasters() != null && modeAllRecommended.getMasters().getData().getList().size() > 0) {
                            list.add(modeAllRecommended.getMasters().getPosition(), modeAllRecommended.getMasters().getData());
                        }
                        // Each section is ranked in track mode using its category type parsed as
                        // an int, with singlesCountMap as play counts; sections whose type is not
                        // 1 or 2 keep their order. Items are copied to temp before the section's
                        // own list is cleared, so the ranking works on the copy and setList puts
                        // it back.
                        for (int i = 0; i < list.size(); i++) {
                            for(int j = 0; j < list.get(i).getList().size(); j++ ) {
                                List<ModelDiscoverCoursesList> temp = new ArrayList<>();
                                temp.addAll(list.get(i).getList());
                                list.get(i).getList().clear();
                                list.get(i).setList(setCourseProgressAndSort(true, Integer.parseInt(list.get(i).getCategory().getType()), temp, moduleMappingHashMap, favedMap, singlesCountMap));
                            }
                        }
                        // Caches the merged list in the discover_all file under the key "all".
                        ContextUtil.getSharedPreferences("discover_all", Context.MODE_PRIVATE).edit().putString("all", new Gson().toJson(list)).apply();
                        return list;
                    }
                });
    }

    /**
     * Chooses between the network and the cached store_all copy when this method is called, not
     * when its result is subscribed, so the choice reflects the flags and cache at that moment.
     */
    private Observable<List<ModelAllContentItem>> getDiscoverAllContent() {
        final SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_all", Context.MODE_PRIVATE);

        JSONArray jsonArray1 = new JSONArray();
        try {
            jsonArray1 = new JSONArray(sharedPreferences.getString("store_all", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reloads when the cache is empty or when the all_last_updated flag is true or absent.
        if (jsonArray1.length() == 0 || shouldFetchContentFor("all")) {
            LogMe.i("", "Returning store data for discover all");
            return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
                @Override
                public void call(final Subscriber<? super DataSnapshot> subscriber) {
                    // Reads v4/discover/all once; the constructor marks the v4/discover node
                    // keepSynced.
                    discoverAllRef.child("all").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            subscriber.onNext(dataSnapshot);
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                            LogMe.i("", "" + firebaseError);
                            subscriber.onError(firebaseError.toException());
                        }
                    });
                }
            }).map(new Func1<DataSnapshot, List<ModelAllContentItem>>() {
                @Override
                public List<ModelAllContentItem> call(DataSnapshot dataSnapshot) {
                    List<ModelAllContentItem> list = new ArrayList<>();
                    try {
                        Gson gson = new Gson();
                        // Gson turns the snapshot's plain value back into JSON text, which has to
                        // be an array; the raw array is cached under store_all and each element is
                        // decoded into one ModelAllContentItem.
                        String encode = gson.toJson(dataSnapshot.getValue());
                        JSONArray jsonArray = new JSONArray(encode);
                        sharedPreferences.edit().putString("store_all", jsonArray.toString()).apply();
                        Type collecionType = new TypeToken<ModelAllContentItem>() {
                        }.getType();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(new Gson().fromJson(jsonArray.get(i).toString(), collecionType));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return list;
                }
            });
        } else {
            LogMe.i("", "Returning cached data for discover all");
            // Decodes the cached array the same way, element by element, and emits it at once
            // without a network read.
            return Observable.create(new Observable.OnSubscribe<List<ModelAllContentItem>>() {
                @Override
                public void call(final Subscriber<? super List<ModelAllContentItem>> subscriber) {
                    final List<ModelAllContentItem> data1 = new ArrayList<>();
                    try {
                        JSONArray jsonArray2 = new JSONArray(sharedPreferences.getString("store_all", "[]"));
                        Type collecionType = new TypeToken<ModelAllContentItem>() {
                        }.getType();
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            data1.add(new Gson().fromJson(jsonArray2.get(i).toString(), collecionType));
                        }
                        subscriber.onNext(data1);
                        subscriber.onCompleted();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).map(new Func1<List<ModelAllContentItem>, List<ModelAllContentItem>>() {
                @Override
                public List<ModelAllContentItem> call(List<ModelAllContentItem> modelAllContentItems) {
                    return modelAllContentItems;
                }
            });
        }
    }

    /*
    * Get singles details
    * */
    public Observable<ModelSinglesDetails> getSinglesDetails(final String sigles_key) {
        // Reads v3/singles/details/<key> once and converts it; a missing node gives null.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                singlesRef.child("details").child(sigles_key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, ModelSinglesDetails>() {
            @Override
            public ModelSinglesDetails call(DataSnapshot dataSnapshot) {
                return dataSnapshot.getValue(ModelSinglesDetails.class);
            }
        });
    }

    /*
    * Add to favs
    * */
    public void addToFavs(String title, boolean isFav, String key, int id) {
        // Favourites live in Firestore under user_favs/v4/<uid>/<id>, where uid comes from the
        // default preferences; isFav false removes the document instead of writing it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        String uid = prefs.getString("uid", "");
        CollectionReference favRef = db.collection("user_favs").document("v4").collection(uid);
        if (isFav) {
            Map<String, Object> saveFavsModel = new HashMap<>();
            // Stores a DocumentReference to the content document named by key, together with the
            // numeric id and the current time in milliseconds.
            saveFavsModel.put("_ref", db.collection("listing/v4/content").document(key));
            saveFavsModel.put("id", id);
            saveFavsModel.put("timestamp", System.currentTimeMillis());
            // The document id is the numeric id as text, so faving the same content twice
            // overwrites one document rather than adding a second.
            favRef.document("" + id).set(saveFavsModel);
            try {
                JSONObject properties = new JSONObject();
                properties.put("Title", title);
                properties.put("ID", "" + id);
                // Sends an analytics event with the title and the id as a string; a JSON error
                // here is only logged and does not affect the favourite already written.
                AwareTracker.trackMPEvent(null, "Liked Content", properties);
            } catch (JSONException e) {
                e.printStackTrace();
                LogMe.e("MYAPP", "Unable to add properties to JSONObject");
            }
        } else {
            removeFromFavs(key, id);
        }
    }

    /*
    * Remove from favs
    * */
    public void removeFromFavs(String key, int id) {
        // Deletes the same user_favs/v4/<uid>/<id> document that addToFavs writes; the delete is
        // not awaited and its result is not reported.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        String uid = prefs.getString("uid", "");
        CollectionReference favRef = db.collection("user_favs").document("v4").collection(uid);
        favRef.document("" + id).delete();
    }

    /*
    * Get singles excercises
    * */
    public Observable<List<ModelTrack>> getSinglesExercises(final String sigles_key) {
        // Reads v3/singles/tracks/<key> once; each child becomes one ModelTrack in the snapshot's
        // child order.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                singlesRef.child("tracks").child(sigles_key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, List<ModelTrack>>() {
            @Override
            public List<ModelTrack> call(DataSnapshot dataSnapshot) {
                List<ModelTrack> list = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    list.add(ds.getValue(ModelTrack.class));
                }
                return list;
            }
        });
    }

    /*
    * Get user timeline data
    * */
    public Observable<Timeline> getCurrentsData(final String userKey) {
        // Reads currents/<userKey>/timeline once and converts it to Timeline; the node is marked
        // keepSynced so later reads can come from the local cache.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference userCurrentsRef = FirebaseDatabase.getInstance().getReference().child("currents/" + userKey).child("timeline");
                userCurrentsRef.keepSynced(true);
                userCurrentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, Timeline>() {
            @Override
            public Timeline call(DataSnapshot dataSnapshot) {
                return dataSnapshot.getValue(Timeline.class);
            }
        });
    }

    /*
    * Get user timeline data for currents page
    * */
    public Observable<ModelCurrentsData> getCurrentsDataModel(final String userKey, final Timeline timeline) {
        // Runs the module-mapping read for the timeline's module, the user's course list and the
        // full mapping list in parallel, and fills the shared modelCurrentsData once all three
        // have emitted.
        return Observable.zip(getMoudelsMapObservable(userKey, timeline),
                getUserCoursesObservable(userKey),
                getModulesListByUser(userKey),
                new Func3<DataSnapshot, DataSnapshot, HashMap<String, ModuleMapping>, ModelCurrentsData>() {
                    @Override
                    public ModelCurrentsData call(DataSnapshot moudelsMapObservable,
                                                  DataSnapshot userCoursesObservable,
                                                  HashMap<String, ModuleMapping> modulesListByUserHashMap) {
                        // If the model_currents file holds "data", its course details are copied
                        // in; otherwise the course details modelCurrentsData already holds stay in
                        // place.
                        SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("model_currents", Context.MODE_PRIVATE);
                        if (sharedPreferences.contains("data")) {
                            ModelCurrentsData data;
                            try {
                                JSONObject jsonObject = new JSONObject(sharedPreferences.getString("data", "{}"));
                                Gson gson = new GsonBuilder().create();
                                data = gson.fromJson(jsonObject.toString(), ModelCurrentsData.class);
                                modelCurrentsData.setCourseDetails(data.getCurrentCourseDetails());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Snapshots emitted by getMoudelsMapObservable hold a value, since that
                        // method writes a default mapping when the node is empty and errors if it
                        // is still empty after the write.
                        modelCurrentsData.setModuleMapping(moudelsMapObservable.getValue(ModuleMapping.class));
                        modelCurrentsData.setTimeline(timeline);
                        modelCurrentsData.setModuleMappingHashMap(modulesListByUserHashMap);
                        HashMap<String, Timeline> userCoursesModel = new HashMap<String, Timeline>();
                        // Each child of currents/<userKey>/courses becomes one Timeline keyed by
                        // its child key, wrapped in UserCourses.
                        for (DataSnapshot item : userCoursesObservable.getChildren()) {
                            Timeline timeline = item.getValue(Timeline.class);
                            userCoursesModel.put(item.getKey(), timeline);
                        }

                        UserCourses userCourses = new UserCourses(userCoursesModel);
                        modelCurrentsData.setUserCourses(userCourses);
                        return modelCurrentsData;
                    }
                });
    }

    /*
    * Get user timeline data for currents page, with course details
    * */
    public Observable<ModelCurrentsData> getCurrentsDataModelWithCourseDetails(final String userKey, final Timeline timeline) {
        // Same as getCurrentsDataModel, but also reads the content document for the timeline's
        // current module and uses its first document as the course details, in place of any cached
        // copy.
        return Observable.zip(getCourseDetailsDataSnapshot(timeline.getCurrent_module()),
                getMoudelsMapObservable(userKey, timeline),
                getUserCoursesObservable(userKey),
                getModulesListByUser(userKey),
                new Func4<QuerySnapshot, DataSnapshot, DataSnapshot, HashMap<String, ModuleMapping>, ModelCurrentsData>() {
                    @Override
                    public ModelCurrentsData call(QuerySnapshot courseDetails,
                                                  DataSnapshot moudelsMapObservable,
                                                  DataSnapshot userCoursesObservable,
                                                  HashMap<String, ModuleMapping> modulesListByUserHashMap) {
                        // An empty query result makes get(0) throw, which the zip passes on as an
                        // error.
                        modelCurrentsData.setCourseDetails(courseDetails.getDocuments().get(0).toObject(ModelDiscoverCoursesList.class));
                        modelCurrentsData.setModuleMapping(moudelsMapObservable.getValue(ModuleMapping.class));
                        modelCurrentsData.setTimeline(timeline);
                        modelCurrentsData.setModuleMappingHashMap(modulesListByUserHashMap);
                        HashMap<String, Timeline> userCoursesModel = new HashMap<String, Timeline>();
                        for (DataSnapshot item : userCoursesObservable.getChildren()) {
                            Timeline timeline = item.getValue(Timeline.class);
                            userCoursesModel.put(item.getKey(), timeline);
                        }

                        UserCourses userCourses = new UserCourses(userCoursesModel);
                        modelCurrentsData.setUserCourses(userCourses);
                        return modelCurrentsData;
                    }
                });
    }

    /**
     * Emits the user's module mapping for the timeline's current module, creating the mapping
     * first when it is missing.
     */
    private Observable<DataSnapshot> getMoudelsMapObservable(final String userKey, final Timeline timeline) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference fbModulesByUserRefRef = FirebaseDatabase.getInstance().getReference().child("modulesMappings/" + userKey)
                        .child("" + timeline.getCurrent_module());
                fbModulesByUserRefRef.keepSynced(true);
                fbModulesByUserRefRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An existing mapping is emitted as read.
                        if (dataSnapshot.getValue() != null) {
                            subscriber.onNext(dataSnapshot);
                            subscriber.onCompleted();
                        } else {
                            // A missing mapping gets a complete_percentage derived from the
                            // timeline's current day written first, after which the node is read
                            // back and emitted.
                            final DatabaseReference fbModulesByUserRef = FirebaseDatabase.getInstance().getReference().child("modulesMappings/" + userKey)
                                    .child("" + timeline.getCurrent_module());
                            Double totalDays = Double.parseDouble("21");
                            Double currentDay = Double.parseDouble(timeline.getCurrent_day());
                            // The percentage is the current day over 21 times 100, truncated by
                            // intValue when stored: day 7 gives 33.33 and is stored as "33", while
                            // day 22 gives 104.76, which is above 101 and becomes 100.
                            Double percentageLOTDays = (currentDay / totalDays) * 100;
                            if (percentageLOTDays > 101) {
                                percentageLOTDays = (double) 100;
                            }
                            Map<String, Object> coursePackageMap = new HashMap<String, Object>();
                            coursePackageMap.put("complete_percentage", "" + percentageLOTDays.intValue());
                            // updateChildren sets only complete_percentage and leaves any other
                            // children of the node as they are.
                            fbModulesByUserRef.updateChildren(coursePackageMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError != null) {
                                        subscriber.onError(new Throwable("data snapshot is null"));
                                    } else {
                                        // Reading back after the write gives the emitted snapshot
                                        // the same shape as an existing mapping.
                                        fbModulesByUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onCancelled(DatabaseError firebaseError) {
                                                subscriber.onError(firebaseError.toException());
                                            }

                                            @Override
                                            public void onDataChange(DataSnapshot snapshot) {
                                                if (snapshot.getValue() != null) {
                                                    subscriber.onNext(snapshot);
                                                    subscriber.onCompleted();
                                                } else {
                                                    subscriber.onError(new Throwable("data snapshot is null"));
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, DataSnapshot>() {
            @Override
            public DataSnapshot call(DataSnapshot dataSnapshot) {
                return dataSnapshot;
            }
        });
    }

    /**
     * Builds one map of play counts per content key from the user's user_sessions document.
     */
    public Observable<Map<String, Integer>> getSessionsCounters(final String userId) {
        return Observable.create(new Observable.OnSubscribe<DocumentSnapshot>() {
            @Override
            public void call(final Subscriber<? super DocumentSnapshot> subscriber) {
                // Reads user_sessions/<userId>, the document whose subcollections saveSessionTaken
                // adds session records to when userId is that uid.
                db.collection("user_sessions").document(userId).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    subscriber.onNext(task.getResult());
                                } else {
                                    task.getException().printStackTrace();
                                    // A failed read completes the stream without a value, so
                                    // nothing reaches map.
                                    subscriber.onCompleted();
                                }

                            }
                        });
            }
        }).map(new Func1<DocumentSnapshot, Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call(DocumentSnapshot documentSnapshot) {
                Map<String, Integer> map = new HashMap<>();
                // A missing or empty document gives an empty map.
                if (documentSnapshot.exists()) {
                    Map<String, Object> list = documentSnapshot.getData();
                    if (list.size() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(list);
                            Type collecionType = new TypeToken<Map<String, Integer>>() {
                            }.getType();
                            Gson gson = new GsonBuilder().create();
                            // The document must hold sessions_played_map; without it getJSONObject
                            // throws and the method returns an empty map.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("sessions_played_map");
                            if (jsonObject1.has("singles")) {
                                Map<String, Integer> temp = gson.fromJson(jsonObject1.getJSONObject("singles").toString(), collecionType);
                                // Singles are added first and courses second, so a key present in
                                // both ends up with the courses count.
                                map.putAll(temp);
                            }
                            if (jsonObject1.has("courses")) {
                                Map<String, Integer> temp = gson.fromJson(jsonObject1.getJSONObject("courses").toString(), collecionType);
                                map.putAll(temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return new HashMap<>();
                        }
                    }
                }
                return map;
            }
        });
    }

    /**
     * Zips the resources for id with the course's track list and turns each track into one
     * ModelTimelineItem in stored order; nothing is emitted until both reads have produced a
     * value.
     */
    public Observable<List<ModelTimelineItem>> getTimelineTracksWithResources(final String contentKey, final String id) {
        Observable<DataSnapshot> observable1 = Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                // Tracks are read from v3/course/tracks/<contentKey>, the same node
                // getTimelineTracksWithReminders reads.
                DatabaseReference courseTracksRef = coursesRef.child("tracks").child(contentKey);
                // keepSynced keeps this course's tracks in the local cache for later reads.
                courseTracksRef.keepSynced(true);
                courseTracksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, DataSnapshot>() {
            @Override
            public DataSnapshot call(DataSnapshot dataSnapshot) {
                return dataSnapshot;
            }
        });
        return Observable.zip(
                getResources(id),
                observable1,
                new Func2<ModelResourcesData, DataSnapshot, List<ModelTimelineItem>>() {
                    @Override
                    public List<ModelTimelineItem> call(ModelResourcesData modelResourcesData, DataSnapshot dataSnapshot) {
                        List<ModelTimelineItem> list = new ArrayList<>();
                        List<ModelTrack> tracks = dataSnapshot.getValue(new GenericTypeIndicator<ArrayList<ModelTrack>>() {
                        });
                        // Tracks keep their list order, so timeline item i holds track i.
                        for (int i = 0; i < tracks.size(); i++) {
                            ModelTimelineItem temp = new ModelTimelineItem();
                            temp.setSessionData(tracks.get(i));
                            list.add(temp);
                        }
                        return list;
                    }
                });
    }

    /**
     * Combines the course's tracks with the user's reminders for the course and attaches each
     * track's reminders by matching the track name.
     */
    public Observable<List<ModelTimelineItem>> getTimelineTracksWithReminders(final String contentKey, final String userKey) {
        Observable<DataSnapshot> observable1 = Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference courseTracksRef = coursesRef.child("tracks").child(contentKey);
                courseTracksRef.keepSynced(true);
                courseTracksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, DataSnapshot>() {
            @Override
            public DataSnapshot call(DataSnapshot dataSnapshot) {
                return dataSnapshot;
            }
        });
        Observable<DataSnapshot> observable2 = Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                // Reminders are read from
                // energizer_reminders_by_user/<userKey>/<contentKey>/ej_recording_v1 and kept
                // synced locally.
                DatabaseReference energizersRef = FirebaseDatabase.getInstance().getReference().child("energizer_reminders_by_user/" + userKey + "/" + contentKey + "/ej_recording_v1");
                energizersRef.keepSynced(true);
                energizersRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, DataSnapshot>() {
            @Override
            public DataSnapshot call(DataSnapshot dataSnapshot) {
                return dataSnapshot;
            }
        });
        // Sources are listed reminders first and tracks second, so in the combiner dataSnapshot
        // holds the reminders and dataSnapshot2 the tracks.
        return Observable.zip(
                observable2,
                observable1,
                new Func2<DataSnapshot, DataSnapshot, List<ModelTimelineItem>>() {
                    @Override
                    public List<ModelTimelineItem> call(DataSnapshot dataSnapshot, DataSnapshot dataSnapshot2) {
                        List<ModelTimelineItem> list = new ArrayList<>();
                        List<ModelTrack> tracks = dataSnapshot2.getValue(new GenericTypeIndicator<ArrayList<ModelTrack>>() {
                        });
                        // Outer keys of the reminders map are compared with track names; a track
                        // whose name matches gets the inner map and is marked as having a reminder
                        // set.
                        Map<String, Map<String, EnergizerReminders>> reminders = getRemindersList(dataSnapshot);
                        for (int i = 0; i < tracks.size(); i++) {
                            ModelTimelineItem temp = new ModelTimelineItem();
                            temp.setSessionData(tracks.get(i));
                            if (reminders.containsKey(tracks.get(i).getName())) {
                                temp.setRemindersSetMap(reminders.get(tracks.get(i).getName()));
                                tracks.get(i).setReminderSet(true);
                            }
                            list.add(temp);
                        }
                        return list;
                    }
                });
    }

    /**
     * Turns a two-level reminders snapshot into nested maps: first-level child key, then
     * second-level child key, to the EnergizerReminders found in that child's set node.
     */
    private Map<String, Map<String, EnergizerReminders>> getRemindersList(DataSnapshot dataSnapshot) {
        Map<String, Map<String, EnergizerReminders>> remindersList = new HashMap<>();
        for (DataSnapshot ds : dataSnapshot.getChildren()) {
            Map<String, EnergizerReminders> list = new HashMap<>();
            for (DataSnapshot ds1 : ds.getChildren()) {
                // A child without a set node still gets an entry, mapped to null.
                EnergizerReminders reminders = ds1.child("set").getValue(EnergizerReminders.class);
                if (reminders != null) {
                    if (ds1.hasChild("count")) {
                        // count is read as a Long, the type the Realtime Database returns for
                        // whole numbers, and is set from the sibling count node rather than from
                        // set.
                        reminders.setCount(((Long) ds1.child("count").getValue()));
                    }
                }
                list.put(ds1.getKey(), reminders);
            }
            remindersList.put(ds.getKey(), list);
        }
        return remindersList;
    }

    /**
     * Reads currents/<userKey>/courses once and emits the raw snapshot for the currents methods to
     * convert.
     */
    public Observable<DataSnapshot> getUserCoursesObservable(final String userKey) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                FirebaseDatabase.getInstance().getReference().child("currents/" + userKey).child("courses").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, DataSnapshot>() {
            @Override
            public DataSnapshot call(DataSnapshot dataSnapshot) {
                return dataSnapshot;
            }
        });
    }

    /**
     * Get all modules map for the logged in user
     *
     * @return HashMap of moduleMappings, keyed by module
     */
    public Observable<HashMap<String, ModuleMapping>> getModulesListByUser(final String userKey) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                // Reads modulesMappings/<Controller.mEncodedEmail>, the encoded email held in
                // Controller; each child key becomes a map key.
                FirebaseDatabase.getInstance().getReference().child("modulesMappings").child("" + Controller.mEncodedEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, HashMap<String, ModuleMapping>>() {
            @Override
            public HashMap<String, ModuleMapping> call(DataSnapshot dataSnapshot) {
                HashMap<String, ModuleMapping> modules = new HashMap<>();
                // A missing node gives an empty map.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        LogMe.i("", "" + dataSnapshot.getValue());
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            ModuleMapping model;
                            model = ds.getValue(ModuleMapping.class);
                            modules.put(ds.getKey(), model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return modules;
            }
        });
    }

    /**
     * Reads every resource for a course program, splits them by type into videos and reads, and
     * sorts each group.
     */
    public Observable<ModelResourcesData> getResources(final String courseProgram) {
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                // courseProgram names the document under listing/v4/resources; its list
                // subcollection holds one document per resource.
                CollectionReference cities = db.collection("listing/v4/resources").document(courseProgram).collection("list");
                LogMe.i("", "Path ==> " + cities.getPath());
                cities
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                        } else {
                            task.getException().printStackTrace();
                        }
                    }
                });
            }
        }).map(new Func1<QuerySnapshot, ModelResourcesData>() {
            @Override
            public ModelResourcesData call(QuerySnapshot queryDocumentSnapshots) {
                ModelResourcesData data = new ModelResourcesData();
                List<ModelResourcesData.ResourceVideos> videos = new ArrayList<>();
                List<ModelResourcesData.ResourceReads> reads = new ArrayList<>();
                for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                    // Only type "video" and type "blog" are kept; any other type is left out of
                    // both lists.
                    if (doc.getData().get("type").equals("video")) {
                        videos.add(doc.toObject(ModelResourcesData.ResourceVideos.class));
                    } else if (doc.getData().get("type").equals("blog")) {
                        reads.add(doc.toObject(ModelResourcesData.ResourceReads.class));
                    }
                }
                // Videos are ordered by unlock_day ascending, so a day-1 video comes before a
                // day-3 one.
                Collections.sort(videos, new Comparator<ModelResourcesData.ResourceVideos>() {
                    @Override
                    public int compare(ModelResourcesData.ResourceVideos saveFavsModel, ModelResourcesData.ResourceVideos t1) {
                        Integer firstVal = saveFavsModel.getUnlock_day();
                        Integer secondVal = t1.getUnlock_day();
                        return firstVal.compareTo(secondVal);
                    }
                });
                // Reads are ordered by id compared as text, so "10" sorts before "9".
                Collections.sort(reads, new Comparator<ModelResourcesData.ResourceReads>() {
                    @Override
                    public int compare(ModelResourcesData.ResourceReads o1, ModelResourcesData.ResourceReads o2) {
                        String firstVal = o1.getId();
                        String secondVal = o2.getId();
                        return firstVal.compareTo(secondVal);
                    }
                });
                data.setReads(reads);
                data.setVideos(videos);
                return data;
            }
        });
    }

    /**
     * Looks up the author whose _id equals the argument and emits the first match, or null when
     * none matches.
     */
    public Observable<ModelAuthor> getAuthorDetails(final String courseProgram) {
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                db.collection("listing/v4/authors").whereEqualTo("_id", courseProgram)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                        } else {
                            task.getException().printStackTrace();
                        }

                    }
                });
            }
        }).map(new Func1<QuerySnapshot, ModelAuthor>() {
            @Override
            public ModelAuthor call(QuerySnapshot queryDocumentSnapshots) {
                if (queryDocumentSnapshots.getDocuments().size() > 0) {
                    return queryDocumentSnapshots.getDocuments().get(0).toObject(ModelAuthor.class);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * All content by one author, ordered by orderPosition and converted without applying progress
     * or favourites.
     */
    public Observable<List<ModelDiscoverCoursesList>> getMasterclassesByAuthor(String key) {
        return Observable.create(new Observable.OnSubscribe<QuerySnapshot>() {
            @Override
            public void call(final Subscriber<? super QuerySnapshot> subscriber) {
                db.collection("listing/v4/content").whereEqualTo("authorId", key).orderBy("orderPosition")
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            subscriber.onNext(task.getResult());
                            subscriber.onCompleted();
                        } else {
                            task.getException().printStackTrace();
                            subscriber.onError(task.getException());
                        }

                    }
                });
            }
        }).map(new Func1<QuerySnapshot, List<ModelDiscoverCoursesList>>() {
            @Override
            public List<ModelDiscoverCoursesList> call(QuerySnapshot queryDocumentSnapshots) {
                List<ModelDiscoverCoursesList> list = new ArrayList<>();
                for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                    list.add(doc.toObject(ModelDiscoverCoursesList.class));
                }
                return list;
            }
        });
    }

    /**
     * Emits the field map of listing/v4/resources/<course_key>, the document whose list
     * subcollection getResources reads; a missing document makes getData return null.
     */
    public Observable<Map<String, Object>> getResourcesCount(final String course_key) {
        return Observable.create(new Observable.OnSubscribe<DocumentSnapshot>() {
            @Override
            public void call(final Subscriber<? super DocumentSnapshot> subscriber) {
                db.collection("listing/v4/resources").document(course_key).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    subscriber.onNext(task.getResult());
                                } else {
                                    task.getException().printStackTrace();
                                }
                            }
                        });
            }
        }).map(new Func1<DocumentSnapshot, Map<String, Object>>() {
            @Override
            public Map<String, Object> call(DocumentSnapshot documentSnapshot) {
                return documentSnapshot.getData();
            }
        });
    }


    /**
     * Reads the ambience list ordered by order_position and returns it behind one fixed first
     * entry.
     */
    public Observable<List<ModelAmbientSound>> getAmbientSoundList() {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                // orderByChild sorts the children by their order_position value, and getChildren
                // below keeps that order.
                ambienceRef.child("list").orderByChild("order_position").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, List<ModelAmbientSound>>() {
            @Override
            public List<ModelAmbientSound> call(DataSnapshot dataSnapshot) {
                List<ModelAmbientSound> list = new ArrayList<>();
                // A built-in silence entry with key "_silence_", marked downloaded and not premium
                // with empty URLs, is added before any stored sound, so it is the first item of
                // each list emitted.
                ModelAmbientSound modelAmbientSound = new ModelAmbientSound();
                modelAmbientSound.setName("Silence");
                modelAmbientSound.setDownloaded(true);
                modelAmbientSound.setIs_premium(false);
                modelAmbientSound.setUrl("");
                modelAmbientSound.setKey("_silence_");
                modelAmbientSound.setIcon_url("");
                list.add(modelAmbientSound);
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    list.add(ds.getValue(ModelAmbientSound.class));
                }
                return list;
            }
        });
    }

    /**
     * Merges the given keys into user_preferences/<encodedEmail>/ambience/settings; keys not in
     * the map are left unchanged, and a failed write is not reported.
     */
    public void updateAmbiencePrefs(String encodedEmail, Map<String, Object> ambiencePrefs) {
        DatabaseReference prefRef = baseFirebaseRef.child("user_preferences").child(encodedEmail).child("ambience").child("settings");
        prefRef.updateChildren(ambiencePrefs, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    LogMe.i("", "Success " + ref.getKey());
                }
            }
        });
    }

    /*
    * Load ambience prefs
    * */
    public Observable<Map<String, Object>> loadAmbiencePrefs() {
        // Reads the same settings node that updateAmbiencePrefs writes, here keyed by
        // Controller.mEncodedEmail.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                baseFirebaseRef.child("user_preferences").child(Controller.mEncodedEmail).child("ambience").child("settings").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, Map<String, Object>>() {
            @Override
            public Map<String, Object> call(DataSnapshot dataSnapshot) {
                GenericTypeIndicator<HashMap<String, Object>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, Object>>() {
                };
                // When nothing is stored, the map returned by setDefaults on the application's
                // ambience preferences is emitted instead.
                if (dataSnapshot.getValue() != null) {
                    return dataSnapshot.getValue(genericTypeIndicator);
                } else {
                    return AwareApplication.singleton.getAmbiencePreferences().setDefaults();
                }
            }
        });
    }

    /**
     * Parses a JSON string of preferences and writes only the fields it contains to
     * user_preferences/<email>/mindy; a null parse result writes nothing.
     */
    public void updateMindyPrefs(String prefs) {
        MindyPreferences preferences = new GsonBuilder().create().fromJson(prefs, MindyPreferences.class);
        Map<String, Object> prefsHash = new HashMap<>();
        if (preferences != null) {
            if (preferences.getNotifications() != null) {
                // The slash in the key makes updateChildren set only notifications/daily_content,
                // leaving any other notification settings in place.
                prefsHash.put("notifications/daily_content", preferences.getNotifications().isDaily_content());
            }
            if (preferences.getTime() != null) {
                prefsHash.put("time", preferences.getTime());
            }
            if (preferences.getTimezone() != null) {
                prefsHash.put("timezone", preferences.getTimezone());
            }
            DatabaseReference prefRef = baseFirebaseRef.child("user_preferences").child(Controller.mEncodedEmail).child("mindy");
            prefRef.updateChildren(prefsHash, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error == null) {
                        LogMe.i("", "Success " + ref.getKey());
                    }
                }
            });
        }
    }

    /*
    * Load mindy prefs
    * */
    public Observable<String> loadMindyPrefs() {
        // Emits the stored preferences under user_preferences/<email>/mindy as a JSON string, or
        // defaults when the node is empty.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference baseRef = baseFirebaseRef.child("user_preferences").child(Controller.mEncodedEmail).child("mindy");
                baseRef.keepSynced(true);
                baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, String>() {
            @Override
            public String call(DataSnapshot dataSnapshot) {
                JSONObject jsonObject = new JSONObject();
                if (dataSnapshot.getValue() != null) {
                    jsonObject = new JSONObject((Map) dataSnapshot.getValue());
                } else {
                    try {
                        // Defaults are time "08:00", the device's timezone id, and daily_content
                        // true inside notifications, the same shape updateMindyPrefs reads.
                        jsonObject.put("time", "08:00");
                        jsonObject.put("timezone", TimeZone.getDefault().getID());
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("daily_content", true);
                        jsonObject.put("notifications", jsonObject1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject.toString();
            }
        });
    }

    /**
     * Reads up to the 10 highest message_id values for the user, marks the unread ones as read,
     * counts those delivered today, and for an unranged read records the latest id as read.
     */
    public Observable<RxCombinedResult> getMindyMessages(final int offset, final int limit) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                LogMe.i("", "getMindyMessages() start " + offset + " end " + limit);
                Query baseRef = baseFirebaseRef.child("user_mindy_messages").child(Controller.mEncodedEmail).child("messages").orderByChild("message_id").limitToLast(10);
                baseRef.keepSynced(true);
                // With offset 5 and limit 20, only message_id values 5 to 20 qualify and the last
                // 10 of those are returned; a negative offset or a zero limit keeps the plain
                // latest-10 read.
                if (offset >= 0 && limit > 0) {
                    baseRef = baseRef.startAt(offset).endAt(limit);
                }
                baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, RxCombinedResult>() {
            @Override
            public RxCombinedResult call(DataSnapshot dataSnapshot) {
                List<ModelMindyMessages> messages = new ArrayList<>();
                // Each message keeps its node key so the read paths below can address it.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    ModelMindyMessages temp = ds.getValue(ModelMindyMessages.class);
                    temp.setNodeKey(ds.getKey());
                    messages.add(temp);
                }
                // The requested range is echoed back in the result so the caller knows which
                // window it received.
                Map<String, Object> offsetVals = new HashMap<>();
                offsetVals.put("start", offset);
                offsetVals.put("end", limit);

                // Every unread message is queued for marking, but only those delivered today add
                // to unreadCount: two unread messages, one delivered today, give a count of 1 and
                // two update paths.
                int unreadCount = 0;
                Map<String, Object> updateReadPaths = new HashMap<>();
                for (ModelMindyMessages temp : messages) {
                    if (!temp.getStats().getRead().getRead_status()) {
                        if (DateUtils.isToday(temp.getStats().getDelivery().getDelivered_timestamp())) {
                            unreadCount++;
                        }
                        // The value stored here is the message's own read-stats object, so when
                        // markMessagesAsRead changes it, the messages returned below already show
                        // as read.
                        updateReadPaths.put(temp.getNodeKey() + "/stats/read", temp.getStats().getRead());
                    }
                }
                if (updateReadPaths.size() > 0) {
                    // One batched write is made per read, and only when something was unread.
                    markMessagesAsRead(updateReadPaths);
                }
                if (!(offset >= 0 && limit > 0) && messages.size() != 0) {
                    // Only a read without a range (the latest 10) moves last_message_read_id. It
                    // moves to the message_id of the last child, which orderByChild makes the highest.
                    // message_id must parse as an int.
                    updateLastMessageRead(Integer.parseInt(messages.get(messages.size() - 1).getMessage_id()));
                }

                return new RxCombinedResult(messages, offsetVals, unreadCount);
            }
        });
    }

    /**
     * Expects each map value to be a ModelStats.ModelStatsRead; it sets read_status true and the
     * read time to now on each one, then writes them all in one multi-path update.
     */
    public void markMessagesAsRead(Map<String, Object> updatePaths) {
        final DatabaseReference baseRef = baseFirebaseRef.child("user_mindy_messages").child(Controller.mEncodedEmail).child("messages");
        for (Map.Entry<String, Object> entry : updatePaths.entrySet()) {
            ((ModelStats.ModelStatsRead) entry.getValue()).setRead_status(true);
            ((ModelStats.ModelStatsRead) entry.getValue()).setRead_timestamp(System.currentTimeMillis());
        }
        // Jackson's ObjectMapper turns the model objects into plain nested maps that
        // updateChildren can store.
        ObjectMapper mapper = new ObjectMapper();
        baseRef.updateChildren(mapper.convertValue(updatePaths, Map.class), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError != null) {
                    firebaseError.toException().printStackTrace();
                } else {
                    LogMe.i("", " Success " + firebase.getKey());
                }
            }
        });
    }

    /*
    * Load unread messages count
    * */
    public Observable<ModelMindyMessagesStatus> getMindyMessagesUnreadCount() {
        // Reads the messages_status node and emits its last_message_id and last_message_read_id; a
        // missing node or a value that is not an integer emits null.
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference baseRef = baseFirebaseRef.child("user_mindy_messages").child(Controller.mEncodedEmail).child("messages_status");
                baseRef.keepSynced(true);
                baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, ModelMindyMessagesStatus>() {
            @Override
            public ModelMindyMessagesStatus call(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject((Map) dataSnapshot.getValue());
                try {
                    ModelMindyMessagesStatus temp = new ModelMindyMessagesStatus();
                    // Either id may be absent, in which case its setter is not called.
                    if (jsonObject.has("last_message_id"))
                        temp.setLast_message_id(jsonObject.getInt("last_message_id"));
                    if (jsonObject.has("last_message_read_id"))
                        temp.setLast_message_read_id(jsonObject.getInt("last_message_read_id"));
                    return temp;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Writes the id to messages_status/last_message_read_id, the value getMindyMessagesUnreadCount
     * reads; a null id writes nothing.
     */
    public void updateLastMessageRead(Integer messageKey) {
        if (messageKey != null) {
            final DatabaseReference baseRef = baseFirebaseRef.child("user_mindy_messages").child(Controller.mEncodedEmail).child("messages_status").child("last_message_read_id");
            baseRef.setValue(messageKey, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null) {
                        error.toException().printStackTrace();
                    } else {
                        LogMe.i("", " Success " + ref.getKey());
                    }
                }
            });
        }
    }

    /**
     * Checks whether the user has any message and, only if there is none, posts the email, a
     * notification time and the device timezone to Constants.INIT_MINDY.
     */
    public void initiateMindyAPI(final Context context, final String encodedEmail, final String Uid) {
        Query baseRef = baseFirebaseRef.child("user_mindy_messages").child(encodedEmail).child("messages").limitToFirst(1);
        baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any existing message ends the method without a request.
                if (dataSnapshot.getValue() != null)
                    return;
                Calendar calendar = Calendar.getInstance();
                Calendar calendar1 = Calendar.getInstance();
                // Targets 8:30:00 local time today.
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);

                long notifyTime = calendar.getTimeInMillis();

                // If that moment has passed it moves to tomorrow: at 07:00 the time stays today at
                // 8:30, at 09:00 it becomes tomorrow at 8:30.
                if (notifyTime >= calendar1.getTimeInMillis()) {
                    LogMe.i("Notification", "Set for today at 8:00");
                } else {
                    LogMe.i("Notification", "Done for the day. Notification set for tomorrow at 8:00");
                    calendar.add(Calendar.DATE, 1);
                    notifyTime = calendar.getTimeInMillis();
                }
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", "" + encodedEmail);
                    // utc_time is epoch milliseconds, which does not depend on the timezone sent
                    // alongside it.
                    jsonObject.put("utc_time", notifyTime);
                    jsonObject.put("timezone", "" + TimeZone.getDefault().getID());
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    LogMe.i("", "API => " + Constants.INIT_MINDY);
                    LogMe.i("", "Req body => " + jsonObject.toString());
                    // The Uid argument is sent as the x-api-key header.
                    Request request = new Request.Builder()
                            .url(Constants.INIT_MINDY)
                            .addHeader("x-api-key", Uid)
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    // The call runs asynchronously on OkHttp's threads; the response is only
                    // parsed and logged.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogMe.i("", "Failed");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response.body().string());
                                LogMe.i("", "RESPONSE ==> " + jsonObject1);
                                if (response.code() == 200) {
                                    LogMe.i("", "mindy initiated successfully");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    /**
     * Returns the query for the latest 10 messages so the caller can attach a live listener, or
     * null when there is no root reference or no encoded email.
     */
    public Query setMindyMessagesListener() {
        try {
            if (baseFirebaseRef != null && Controller.mEncodedEmail != null) {
                return baseFirebaseRef.child("user_mindy_messages").child(Controller.mEncodedEmail).child("messages").limitToLast(10);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a thumbs value for one message with the email, uid and message key; the uid from
     * default preferences is also sent as the x-api-key header, and the response is only logged.
     */
    public void mindyThumbsActions(final Context context, int value, final String email, final String message_key) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String uid = prefs.getString("uid", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", "" + email);
            jsonObject.put("thumbs_status", value);
            jsonObject.put("uid", "" + uid);
            jsonObject.put("message_key", "" + message_key);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            LogMe.i("", "API => " + Constants.MINDY_MESSAGE_THUMBS);
            LogMe.i("", "Req body => " + jsonObject.toString());
            Request request = new Request.Builder()
                    .url(Constants.MINDY_MESSAGE_THUMBS)
                    .addHeader("x-api-key", uid)
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogMe.i("", "Failed");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response.body().string());
                        LogMe.i("", "RESPONSE ==> " + jsonObject1);
                        if (response.code() == 200) {
                            LogMe.i("", "mindy initiated successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a stored link preview under mindy/messages/static/link_preview/<mindyLink>;
     * saveLinkDetails stores entries under the key Utils.SHA1 makes from the URL, so the caller
     * has to pass that same key. A missing entry emits null.
     */
    public Observable<ModelLinkPreview> getLinkDetails(final String mindyLink) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference baseRef = baseFirebaseRef.child("mindy/messages").child("static/link_preview").child(mindyLink);
                baseRef.keepSynced(true);
                baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, ModelLinkPreview>() {
            @Override
            public ModelLinkPreview call(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    return null;
                }
                return dataSnapshot.getValue(ModelLinkPreview.class);
            }
        });
    }

    /**
     * Stores a preview built from a parsed page under the key Utils.SHA1 makes from its URL,
     * replacing any earlier preview stored for that URL.
     */
    public void saveLinkDetails(SourceContent sourceContent) {
        try {
            String mindyLinkKey = Utils.SHA1(sourceContent.getUrl());
            LogMe.i("", "Hash key " + mindyLinkKey + " for " + sourceContent.getUrl());
            DatabaseReference preview = baseFirebaseRef.child("mindy/messages").child("static/link_preview").child(mindyLinkKey);
            ModelLinkPreview modelLinkPreview = new ModelLinkPreview();
            modelLinkPreview.setDescription(sourceContent.getDescription());
            modelLinkPreview.setTitle(sourceContent.getTitle());
            // A page without images is saved with an empty image.
            modelLinkPreview.setImage(sourceContent.getImages().size() > 0 ? sourceContent.getImages().get(0) : "");
            modelLinkPreview.setTimestamp(System.currentTimeMillis());
            modelLinkPreview.setUrl(sourceContent.getUrl());
            modelLinkPreview.setCanonicalUrl(sourceContent.getCannonicalUrl());
            // The model goes through Gson to a plain map so setValue writes Gson's field names;
            // any error in this method is only printed.
            Gson gson = new GsonBuilder().create();
            String jsonString = gson.toJson(modelLinkPreview, ModelLinkPreview.class);

            Map<String, Object> map = gson.fromJson(jsonString,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            preview.setValue(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits either the user's custom presets or the system presets, both ordered by
     * order_position; the element type of the list depends on isCustomPresets.
     */
    public Observable<List<?>> getBreathePresets(final boolean isCustomPresets, final HashMap<String, BreatheConfig> breatheConfigHashMap) {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                Query ref = null;
                if (!isCustomPresets) {
                    // System presets come from v3/breathe/lists/v2, custom ones from
                    // user_breathe_presets/<email>/list, the node saveBreathePreset writes.
                    ref = breatheRef.child("lists/v2").orderByChild("order_position");
                } else {
                    DatabaseReference baseRef = baseFirebaseRef.child("user_breathe_presets").child(Controller.mEncodedEmail).child("list");
                    baseRef.keepSynced(true);
                    ref = baseRef.orderByChild("order_position");
                }
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, List<?>>() {
            @Override
            public List<?> call(DataSnapshot dataSnapshot) {
                if (isCustomPresets) {
                    List<ModelBreatheCustomPreset> data = new ArrayList<>();
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            data.add(ds.getValue(ModelBreatheCustomPreset.class));
                        }
                    }
                    return data;
                } else {
                    List<ModelBreathePreset> data = new ArrayList<>();
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            ModelBreathePreset temp = ds.getValue(ModelBreathePreset.class);
                            // With no saved config for the preset, a non-custom preset with cycle
                            // "4:7:8:0" gets session duration 76 and duration type 5; other
                            // presets keep their stored config.
                            if (breatheConfigHashMap == null || !breatheConfigHashMap.containsKey(temp.getKey())) {
                                if (temp.getCycle().equals("4:7:8:0") && !temp.isCustom()) {
                                    temp.getBreatheConfig().setSession_duration(76);
                                    temp.getBreatheConfig().setSessionDurationType(5);
                                }
                            } else {
                                // A saved config, as read by getSystemPresetConfig, overrides the
                                // multiplier, session duration and audio setting.
                                temp.getBreatheConfig().setBreatheMultiplier(breatheConfigHashMap.get(temp.getKey()).getBreatheMultiplier());
                                temp.getBreatheConfig().setSession_duration(breatheConfigHashMap.get(temp.getKey()).getSession_duration());
                                temp.getBreatheConfig().setAudioEnabled(breatheConfigHashMap.get(temp.getKey()).isAudioEnabled());
                                // For a non-custom preset whose config ratio is "4:7:8:0" and
                                // whose saved duration is 76, the duration type becomes 4.
                                if (temp.getBreatheConfig().getRatio().equals("4:7:8:0")) {
                                    if (!temp.isCustom() && breatheConfigHashMap.get(temp.getKey()).getSession_duration() == 76) {
                                        temp.getBreatheConfig().setSessionDurationType(4);
                                    }
                                }
                            }
                            data.add(temp);
                        }
                    }
                    return data;
                }
            }
        });
    }

    /**
     * Copies a preset into a new custom preset under a fresh push key, writes it, then emits it
     * and saves its breathe config under the same key.
     */
    public Observable<ModelBreatheCustomPreset> saveBreathePreset(final ModelBreathePreset modelBreathePreset) {
        return Observable.create(new Observable.OnSubscribe<ModelBreatheCustomPreset>() {
            @Override
            public void call(final Subscriber<? super ModelBreatheCustomPreset> subscriber) {
                final ModelBreatheCustomPreset model = new ModelBreatheCustomPreset();
                // push() creates the child key on the device, so the key can be put into the model
                // before anything is written.
                final DatabaseReference baseRef = baseFirebaseRef.child("user_breathe_presets").child(Controller.mEncodedEmail).child("list").push();
                model.setName(modelBreathePreset.getName());
                model.setDescription(modelBreathePreset.getDescription());
                model.setCycle(modelBreathePreset.getCycle());
                model.setCreated_on("" + System.currentTimeMillis());
                model.setKey("" + baseRef.getKey());
                // created_on and updated_on start with the same timestamp string.
                model.setUpdated_on(model.getCreated_on());
                Gson gson = new GsonBuilder().create();
                String jsonString = gson.toJson(model, ModelBreatheCustomPreset.class);
                Map<String, Object> map = gson.fromJson(jsonString,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                baseRef.setValue(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                        if (firebaseError != null) {
                            LogMe.i("", "" + firebaseError);
                            subscriber.onError(firebaseError.toException());
                        } else {
                            // The model is emitted before updateBreatheConfig runs; that call
                            // writes the config and also rewrites the description set above from
                            // the config's cycle.
                            subscriber.onNext(model);
                            updateBreatheConfig(modelBreathePreset.getBreatheConfig(), true, baseRef.getKey());
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        }).map(new Func1<ModelBreatheCustomPreset, ModelBreatheCustomPreset>() {
            @Override
            public ModelBreatheCustomPreset call(ModelBreatheCustomPreset modelBreatheCustomPreset) {
                return modelBreatheCustomPreset;
            }
        });
    }

    /**
     * Reads the user's saved configs for system presets, keyed by preset key, from the
     * configs/system node that updateBreatheConfig writes when isCustomReference is false.
     */
    public Observable<HashMap<String, BreatheConfig>> getSystemPresetConfig() {
        return Observable.create(new Observable.OnSubscribe<DataSnapshot>() {
            @Override
            public void call(final Subscriber<? super DataSnapshot> subscriber) {
                DatabaseReference baseRef = baseFirebaseRef.child("user_breathe_presets").child(Controller.mEncodedEmail).child("configs/system");
                baseRef.keepSynced(true);
                baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        subscriber.onNext(dataSnapshot);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<DataSnapshot, HashMap<String, BreatheConfig>>() {
            @Override
            public HashMap<String, BreatheConfig> call(DataSnapshot dataSnapshot) {
                HashMap<String, BreatheConfig> preset = new HashMap<>();
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        if (dataSnapshot.child(ds.getKey()).getValue() != null) {
                            preset.put(ds.getKey(), dataSnapshot.child(ds.getKey()).getValue(BreatheConfig.class));
                        }
                    }
                }
                return preset;
            }
        });
    }

    /**
     * Removes the custom preset node, which also removes the config child updateBreatheConfig
     * stored beneath it; errors are only logged.
     */
    public void deleteBreathePreset(final String presetKey) {
        DatabaseReference baseRef = baseFirebaseRef.child("user_breathe_presets").child(Controller.mEncodedEmail).child("list").child(presetKey);
        baseRef.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) {
                    error.toException().printStackTrace();
                    LogMe.i("", "" + error.getMessage());
                }
            }
        });
    }

    /**
     * Writes a preset's multiplier, multiplier visibility, session duration and audio flag. Custom
     * presets store it under list/<key>/config along with a description rebuilt from the cycle;
     * system presets store it under configs/system/<key>.
     */
    public void updateBreatheConfig(BreatheConfig breatheConfig, boolean isCustomReference, String presetKey) {
        Map<String, Object> breatheConfigMap = new HashMap<>();
        breatheConfigMap.put("multiplier", breatheConfig.getBreatheMultiplier());
        breatheConfigMap.put("show_multiplier", breatheConfig.isShow_multiplier());
        breatheConfigMap.put("session_duration", breatheConfig.getSession_duration());
        breatheConfigMap.put("audio", breatheConfig.isAudioEnabled());
        if (isCustomReference) {
            DatabaseReference customRef = baseFirebaseRef.child("user_breathe_presets").child(Controller.mEncodedEmail).child("list").child(presetKey);
            customRef.child("config").setValue(breatheConfigMap);
            // The cycle must hold four colon-separated integers, read as inhale, hold, exhale and
            // wait, or parsing throws.
            String[] cycleDetails = breatheConfig.getCycle().split(":");
            int cycleInhaleTime = Integer.parseInt(cycleDetails[0]);
            int cycleHoldTime = Integer.parseInt(cycleDetails[1]);
            int cycleExhaleTime = Integer.parseInt(cycleDetails[2]);
            int cycleWaitTime = Integer.parseInt(cycleDetails[3]);
            // Zero phases are left out and the wait phase is also labelled hold: "4:7:8:2" gives
            // "4sec inhale : 7sec hold : 8sec exhale : 2sec hold". A zero inhale leaves a leading
            // separator, so "0:4:4:0" gives " : 4sec hold : 4sec exhale".
            String desc = "" + (cycleInhaleTime == 0 ? "" : cycleInhaleTime + "sec inhale") + (cycleHoldTime == 0 ? "" : " : " + cycleHoldTime + "sec hold") + (cycleExhaleTime == 0 ? "" : " : " + cycleExhaleTime + "sec exhale") + (cycleWaitTime == 0 ? "" : " : " + cycleWaitTime + "sec hold");
            customRef.child("description").setValue(desc);
        } else {
            DatabaseReference systemRef = baseFirebaseRef.child("user_breathe_presets").child(Controller.mEncodedEmail).child("configs/system").child(presetKey);
            systemRef.setValue(breatheConfigMap);
        }
    }

    /**
     * Emits the user's active invite URL, or an empty string when none is found.
     */
    public Observable<String> getInviteUrl() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Only invite entries with is_active true are considered, and the first of them is
                // used.
                Query ref = baseFirebaseRef.child("user_invites").child("referrals").child("urls").child(Controller.mEncodedEmail).orderByChild("is_active").equalTo(true);
                ref.keepSynced(true);
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChildren() && dataSnapshot.getChildren().iterator().hasNext()) {
                            DataSnapshot ds = dataSnapshot.getChildren().iterator().next();
                            // That entry must hold both a URL and a true is_active flag; otherwise
                            // null is emitted.
                            if (ds.child("dynamic_invite_url").exists() && ds.child("is_active").exists() && (Boolean) ds.child("is_active").getValue()) {
                                subscriber.onNext(ds.child("dynamic_invite_url").getValue().toString());
                            } else {
                                subscriber.onNext(null);
                            }
                        } else {
                            subscriber.onNext(null);
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        LogMe.i("", "" + firebaseError);
                        subscriber.onError(firebaseError.toException());
                    }
                });
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                // The map turns null into "", so subscribers never see null from this method.
                return (s == null) ? "" : s;
            }
        });
    }

    /**
     * Creates a new invite key on the device without writing anything and completes at once; the
     * caller passes it to setReferralDetails to store the invite.
     */
    public Observable<String> createInviteId() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                DatabaseReference ref = baseFirebaseRef.child("user_invites/referrals/urls").child(Controller.mEncodedEmail).push();
                subscriber.onNext(ref.getKey());
                subscriber.onCompleted();
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return s;
            }
        });
    }

    /**
     * Posts the email to Constants.REFERRAL_INVITE and emits the response as a Referral, also
     * keeping the raw JSON in the default preferences under invite_ref_details.
     */
    public Observable<Referral> getInviteText(final String email) {
        return Observable.create(new Observable.OnSubscribe<Referral>() {
            @Override
            public void call(final Subscriber<? super Referral> subscriber) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("email", "" + email);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
                    String uid = prefs.getString("uid", "");
                    Request request = new Request.Builder()
                            .url(Constants.REFERRAL_INVITE)
                            .addHeader("x-api-key", uid)
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogMe.i("", "Failed");
                            e.printStackTrace();
                            subscriber.onError(new Throwable(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response.body().string());
                                LogMe.i("", "RESPONSE ==> " + jsonObject1);
                                Referral referral = new Gson().fromJson(jsonObject1.toString(), Referral.class);
                                // Any failure while parsing, including a response body that is not
                                // JSON, goes to onError.
                                AwareSharedPrefs.getDefaultSharedPprefs().edit().putString("invite_ref_details", jsonObject1.toString()).apply();
                                subscriber.onNext(referral);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(new Throwable(e));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(e));
                }
            }
        }).map(new Func1<Referral, Referral>() {
            @Override
            public Referral call(Referral referral) {
                return referral;
            }
        });
    }

    /**
     * Stores an active invite under user_invites/referrals/urls/<email>/<inviteId>, which
     * getInviteUrl finds through its is_active query; setValue replaces anything already at that
     * key.
     */
    public void setReferralDetails(String inviteId, String dynamicLink) {
        DatabaseReference ref = baseFirebaseRef.child("user_invites/referrals/urls").child(Controller.mEncodedEmail).child(inviteId);
        Map<String, Object> map = new HashMap<>();
        map.put("invite_id", inviteId);
        map.put("dynamic_invite_url", dynamicLink);
        map.put("source", "android");
        map.put("is_active", true);
        ref.setValue(map);
    }

    /**
     * Adds one install record under the invite id with a fresh push key, so repeated installs add
     * records rather than overwrite each other.
     */
    public void setReferralInstallDetails(String inviteId, String referrerId, String utmMedium, String source) {
        DatabaseReference ref = baseFirebaseRef.child("user_invites/referrals/installs/").child(inviteId).push();
        Map<String, Object> map = new HashMap<>();
        map.put("invite_id", referrerId);
        map.put("full_invite_url", utmMedium);
        map.put("source", source);
        ref.setValue(map);
    }

    /**
     * Posts the user's uid, email and local date details to Constants.ALL_RECOMMENDED_CONTENT and
     * emits the content part of the response as a ModeAllRecommended.
     */
    private Observable<ModeAllRecommended> getRecommendedContent(final Context context) {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    String userId = prefs.getString("uid", "");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", "" + userId);
                    jsonObject.put("email", "" + Controller.mEncodedEmail);

                    // Date details are sent as strings: epoch milliseconds, timezone id, weekday
                    // name and hour of day from 0 to 23.
                    JSONObject dateData = new JSONObject();
                    Calendar calendar = Calendar.getInstance();
                    dateData.put("timestamp", "" + calendar.getTimeInMillis());
                    dateData.put("timezone", "" + calendar.getTimeZone().getID());
                    LogMe.i("getRecommendedContent", "Weekday " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toLowerCase());
                    LogMe.i("getRecommendedContent", "Hour of the day " + calendar.get(Calendar.HOUR_OF_DAY));
                    // The weekday is the full name in the device locale, lower-cased, so it reads
                    // "monday" only on an English locale.
                    dateData.put("weekday", "" + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toLowerCase());
                    dateData.put("hour", "" + calendar.get(Calendar.HOUR_OF_DAY));

                    jsonObject.put("date", dateData);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constants.ALL_RECOMMENDED_CONTENT)
                            .addHeader("x-api-key", userId)
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogMe.i("", "Failed");
                            e.printStackTrace();
                            subscriber.onError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response.body().string());
                                SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_recommended", Context.MODE_PRIVATE);
                                // A recommended block is cached in the discover_recommended file,
                                // where getSessionId reads it.
                                if (jsonObject1.has("recommended")) {
                                    sharedPreferences.edit().putString("recommended", jsonObject1.getJSONObject("recommended").toString()).apply();

                                    // True only when content.recommended.data.list exists and
                                    // holds at least one entry.
                                    boolean hasRecommendedList = jsonObject1.getJSONObject("content").has("recommended") && jsonObject1.getJSONObject("content").getJSONObject("recommended").getJSONObject("data").getJSONArray("list").length() > 0;

                                    if (hasRecommendedList) {
                                        // apply() updates the in-memory preferences at once, so
                                        // getSessionId, started here, already sees the cached
                                        // recommended block; its result is only logged.
                                        getSessionId().subscribe(new Subscriber<String>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onNext(String s) {
                                                LogMe.i("", "--> id " + s);
                                            }
                                        });
                                    } else {
                                        // Without a recommended list the whole
                                        // discover_recommended file is cleared, including the
                                        // block just written and current_session_id, so
                                        // saveDiscoverRecommendedInteraction writes nothing until
                                        // a new session id is stored.
                                        ContextUtil.getSharedPreferences("discover_recommended", Context.MODE_PRIVATE)
                                                .edit().clear().apply();
                                    }
                                }

                                // A response without content completes with no value, which makes
                                // the zip in getAllContent complete without emitting.
                                if (jsonObject1.has("content"))
                                    subscriber.onNext(jsonObject1.getJSONObject("content"));
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).map(new Func1<JSONObject, ModeAllRecommended>() {
            @Override
            public ModeAllRecommended call(JSONObject jsonObject) {
                Gson gson = new GsonBuilder().create();
                // Gson maps the content object onto ModeAllRecommended by field name.
                return gson.fromJson(jsonObject.toString(), ModeAllRecommended.class);
            }
        });
    }

    /**
     * Posts the uid and email to Constants.ALL_USER_FAVS and emits the list from the response as
     * course models.
     */
    public Observable<List<ModelDiscoverCoursesList>> getFavs(final HashMap<String, ModuleMapping> moduleMappingHashMap) {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
                String uid = prefs.getString("uid", "");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", "" + uid);
                    jsonObject.put("email", "" + Controller.mEncodedEmail);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constants.ALL_USER_FAVS)
                            .addHeader("x-api-key", uid)
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogMe.i("", "Failed");
                            e.printStackTrace();
                            subscriber.onError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject data = new JSONObject(response.body().string());
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).map(new Func1<JSONObject, List<ModelDiscoverCoursesList>>() {
            @Override
            public List<ModelDiscoverCoursesList> call(JSONObject jsonObject) {
                try {
                    SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_favs", Context.MODE_PRIVATE);
                    JSONArray jsonArray = new JSONArray();
                    // A response without list gives an empty list.
                    if(jsonObject.has("list"))
                        jsonArray = jsonObject.getJSONArray("list");
                    // The list is cached in the discover_favs file under "list", replacing the
                    // previous copy.
                    sharedPreferences.edit().putString("list", jsonArray.toString()).apply();
                    Type collecionType = new TypeToken<List<ModelDiscoverCoursesList>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    return gson.fromJson(jsonArray.toString(), collecionType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new ArrayList<>();
                }
            }
        });
    }

    /**
     * Records one played session in Firestore for a single (typeId 2) or a course (typeId 1); any
     * other typeId does nothing. For recommended content with a usable id it also logs a played
     * interaction.
     */
    public void saveSessionTaken(int typeId, boolean isRecommendedContent, String contentId, String contentName, String sessionName, long duration) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        String uid = prefs.getString("uid", "");
        String collectionPath = "";
        if (typeId == 2) {
            collectionPath = "singles/";
        } else if (typeId == 1) {
            collectionPath = "courses/";
        }
        // Names become keys by lower-casing and replacing each space with an underscore, so
        // "Morning Calm" becomes "morning_calm".
        String sessionNameKey = sessionName.toLowerCase().replace(" ", "_"),
                contentKey = contentName.toLowerCase().replace(" ", "_");
        if (collectionPath.length() > 0) {
            // The path is relative to the user's user_sessions document, e.g.
            // singles/morning_calm/sessions, and add() creates a new document with a generated id
            // for each session.
            collectionPath += contentKey + "/sessions";
            DocumentReference sessionsRef = db.collection("user_sessions").document(uid);
            Map<String, Object> sessionsMap = new HashMap<>();
            sessionsMap.put("seconds", duration);
            sessionsMap.put("timestamp", System.currentTimeMillis());
            sessionsMap.put("session", sessionNameKey);
            sessionsRef.collection(collectionPath).add(sessionsMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                @Override
                public void onComplete(Task<DocumentReference> task) {
                    if (task.isSuccessful()) {
                        LogMe.i("", "Added");
                    } else {
                        task.getException().printStackTrace();
                    }

                }
            });

            // Interactions are saved only for recommended content whose id is neither empty nor
            // "-1"; every value is a string apart from the nested properties map.
            if (!contentId.isEmpty() && !contentId.equals("-1") && isRecommendedContent) {
                Map<String, Object> interactionsMap = new HashMap<>();
                interactionsMap.put("content_type", "" + typeId);
                interactionsMap.put("content_id", contentId);
                interactionsMap.put("timestamp", "" + System.currentTimeMillis());
                interactionsMap.put("action", "played");
                Map<String, Object> prop = new HashMap<>();
                interactionsMap.put("properties", prop);
                prop.put("duration", "" + duration);
                prop.put("session", sessionNameKey);
                saveDiscoverRecommendedInteraction(interactionsMap);
            }
        }
    }

    /**
     * Asks Constants.SESSION_ID for a session id for the current recommendation, sending the
     * stored current_session_id when there is one and create_new_session otherwise, and stores the
     * id it gets back.
     */
    public Observable<String> getSessionId() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                JSONObject jsonObject = null;
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
                    String uid = prefs.getString("uid", "");
                    jsonObject = new JSONObject();
                    jsonObject.put("email", "" + Controller.mEncodedEmail);
                    jsonObject.put("uid", "" + uid);

                    JSONObject dateData = new JSONObject();
                    Calendar calendar = Calendar.getInstance();
                    dateData.put("timestamp", "" + calendar.getTimeInMillis());
                    dateData.put("timezone", "" + calendar.getTimeZone().getID());
                    dateData.put("weekday", "" + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toLowerCase());
                    dateData.put("hour", "" + calendar.get(Calendar.HOUR_OF_DAY));
                    jsonObject.put("date", dateData);

                    SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_recommended", Context.MODE_PRIVATE);
                    if (!sharedPreferences.getString("current_session_id", "").isEmpty()) {
                        jsonObject.put("current_session_id", sharedPreferences.getString("current_session_id", ""));
                    } else {
                        jsonObject.put("create_new_session", true);
                    }
                    JSONObject jsonObject1 = new JSONObject(sharedPreferences.getString("recommended", "{}"));
                    // The cached recommended block from getRecommendedContent must hold
                    // recommendation_type and recommended_content; without them the method returns
                    // with no request sent and no value emitted.
                    if (!jsonObject1.has("recommendation_type") || !jsonObject1.has("recommended_content")) {
                        return;
                    }
                    jsonObject.put("recommendation_type", jsonObject1.getString("recommendation_type"));
                    jsonObject.put("recommended_content", jsonObject1.getString("recommended_content"));
                    jsonObject.put("timestamp", "" + System.currentTimeMillis());
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constants.SESSION_ID)
                            .addHeader("x-api-key", uid)
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogMe.i("", "Failed");
                            e.printStackTrace();
                            subscriber.onError(new Throwable(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response.body().string());
                                LogMe.i("", "RESPONSE ==> " + jsonObject1);
                                // The response must carry session_id; it replaces
                                // current_session_id, under which later interactions are filed.
                                String sessionId = jsonObject1.getString("session_id");
                                LogMe.i("", "Session Id ==>> " + sessionId);
                                ContextUtil.getSharedPreferences("discover_recommended", Context.MODE_PRIVATE).edit().putString("current_session_id", sessionId).apply();
                                subscriber.onNext(sessionId);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(new Throwable(e));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(e));
                }
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return s;
            }
        });
    }

    /**
     * Adds an interaction under user_discover_interactions/<uid>/sessions/<current session
     * id>/interactions with a push key; with no stored session id it writes nothing.
     */
    public void saveDiscoverRecommendedInteraction(Map<String, Object> map) {
        String currentSessionId = ContextUtil.getSharedPreferences("discover_recommended", Context.MODE_PRIVATE).getString("current_session_id", "");
        if (currentSessionId.isEmpty())
            return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AwareApplication.singleton);
        String userId = prefs.getString("uid", "");
        baseFirebaseRef.child("user_discover_interactions").child(userId).child("sessions").child(currentSessionId).child("interactions")
                .push().setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogMe.i("", "Added");
                        } else {
                            task.getException().printStackTrace();
                        }
                    }
                });
    }
}
