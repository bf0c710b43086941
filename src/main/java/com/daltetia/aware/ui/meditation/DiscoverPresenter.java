/*
 * Drives the discover listing view by pairing local caches with requests made through
 * FirebaseLoad. The courses, singles and favourites loads first show any copy cached in
 * SharedPreferences as a JSON array. Every load then runs its FirebaseLoad query on an io thread
 * and delivers the results to the view on the main thread. All network loads share the single
 * mSubscription, so starting a load cancels a request still running, and detachView cancels it as
 * well. getCachedDiscoverAll and getCachedAllCoursesMap read the "discover_all" store without
 * using the view. addToFavs and saveInteraction pass writes to FirebaseLoad without waiting for a
 * result.
 */
package com.daltetia.aware.ui.meditation;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;
import com.daltetia.aware.utils.Utils;
import com.thefinestartist.utils.content.ContextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiscoverPresenter extends BasePresenter<DiscoverListingView> {

    private FirebaseLoad loadDataManager;
    /**
     * Shared by every load method, so normally only the most recently started request can still
     * reach the view.
     */
    private Subscription mSubscription;

    @Inject
    public DiscoverPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(DiscoverListingView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        // Cancels the pending request before the view is released, so a late result is not
        // delivered after detach.
        RxUtil.unsubscribe(mSubscription);
        super.detachView();
    }

    /**
     * Shows cached courses from the "discover_courses" store first, if that key exists, then shows
     * the list from getDiscoverCourses. When a cached copy is present, showCourses is called
     * twice: once with the cache and once with fresh data.
     */
    public void loadCourses(int activeProgramId, final HashMap<String, ModuleMapping> allModuleMap, final List<String> migratedIds) {
        checkViewAttached();
        SharedPreferences prefs = ContextUtil.getSharedPreferences("discover_courses", Context.MODE_PRIVATE);
        if (prefs.contains("list")) {
            try {
                // Parsing into a JSONArray first makes malformed text raise JSONException, which
                // is caught so a bad cache only skips the cached step. The array is then turned
                // back into text for Gson.
                JSONArray jArray = new JSONArray(prefs.getString("list", "[]"));
                // The anonymous TypeToken subclass keeps the generic
                // List<ModelDiscoverCoursesList> type at runtime, so Gson builds elements of that
                // class instead of plain maps.
                Type founderSetType = new TypeToken<List<ModelDiscoverCoursesList>>() {
                }.getType();
                List<ModelDiscoverCoursesList> coursesList = new GsonBuilder().create().fromJson(jArray.toString(), founderSetType);
                getMvpView().showCourses(coursesList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /* Unsubscribe to any in-progress Rx requests */
        RxUtil.unsubscribe(mSubscription);
        // subscribeOn runs the FirebaseLoad query on the io scheduler and observeOn moves the
        // callbacks to the main thread, so the view methods run on the UI thread.
        mSubscription =
                loadDataManager.getDiscoverCourses(activeProgramId, allModuleMap, migratedIds, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<List<ModelDiscoverCoursesList>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only the message string reaches the view, and it can be null for
                                // exceptions created without a message.
                                getMvpView().onPresentationError(e.getMessage());
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(List<ModelDiscoverCoursesList> modelDiscoverCoursesLists) {
                                getMvpView().showCourses(modelDiscoverCoursesLists);
                            }
                        });
    }

    /**
     * Uses the same cache-then-network flow as loadCourses, but with the "discover_singles" store
     * and getDiscoverSingles. Singles also reach the view through showCourses.
     */
    public void loadSingles(HashMap<String, Integer> sessionCountersMap, List<String> allSessionIds) {
        checkViewAttached();
        SharedPreferences prefs = ContextUtil.getSharedPreferences("discover_singles", Context.MODE_PRIVATE);
        if (prefs.contains("list")) {
            try {
                JSONArray jArray = new JSONArray(prefs.getString("list", "[]"));
                Type founderSetType = new TypeToken<List<ModelDiscoverCoursesList>>() {
                }.getType();
                List<ModelDiscoverCoursesList> coursesList = new GsonBuilder().create().fromJson(jArray.toString(), founderSetType);
                getMvpView().showCourses(coursesList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /* Unsubscribe to any in-progress Rx requests */
        RxUtil.unsubscribe(mSubscription);
        // Because courses and singles share mSubscription, this also stops a courses load that is
        // still in flight.
        mSubscription =
                loadDataManager.getDiscoverSingles(sessionCountersMap, allSessionIds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<List<ModelDiscoverCoursesList>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getMvpView().onPresentationError(e.getMessage());
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(List<ModelDiscoverCoursesList> modelDiscoverCoursesLists) {
                                getMvpView().showCourses(modelDiscoverCoursesLists);
                            }
                        });
    }

    /**
     * Reads the "all" key of the "discover_all" store and decodes each array element separately
     * into a ModelAllContentItem. Returns an empty list when the key is absent or the JSON cannot
     * be parsed, and needs no attached view.
     */
    public List<ModelAllContentItem> getCachedDiscoverAll() {
        SharedPreferences prefs = ContextUtil.getSharedPreferences("discover_all", Context.MODE_PRIVATE);
        List<ModelAllContentItem> allContentList = new ArrayList<>();
        if (prefs.contains("all")) {
            try {
                JSONArray jArray = new JSONArray(prefs.getString("all", "[]"));
                Type founderSetType = new TypeToken<ModelAllContentItem>() {
                }.getType();
                for (int i = 0; i < jArray.length(); i++) {
                    ModelAllContentItem item = new Gson().fromJson(jArray.get(i).toString(), founderSetType);
                    allContentList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allContentList;
    }

    /**
     * Fetches all content only when online. Offline, nothing is shown and the earlier request is
     * not cancelled, because the unsubscribe sits inside the online check. Errors are only printed
     * and are not passed to onPresentationError.
     */
    public void loadCategories(Context applicationContext,
                               int activeProgramId,
                               final HashMap<String, ModuleMapping> allModuleMap,
                               List<String> migratedIds,
                               HashMap<String, Integer> sessionCountersMap) {
        checkViewAttached();
        if (Utils.isOnline()) {
            /* Unsubscribe to any in-progress Rx requests */
            RxUtil.unsubscribe(mSubscription);
            mSubscription =
                    loadDataManager.getAllContent(applicationContext, activeProgramId, allModuleMap, migratedIds, sessionCountersMap)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Subscriber<List<ModelAllContentItem>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(List<ModelAllContentItem> modelAllContentItems) {
                                    getMvpView().showCategories(modelAllContentItems);
                                }
                            });
        }
    }

    /**
     * Network only: no cached copy is shown first, and masterclasses reach the view through
     * showCourses.
     */
    public void loadMasterclassess(final HashMap<String, ModuleMapping> allModuleMap, final List<String> migratedIds) {
        checkViewAttached();
        /* Unsubscribe to any in-progress Rx requests */
        RxUtil.unsubscribe(mSubscription);
        mSubscription =
                loadDataManager.getDiscoverMasterclasses(allModuleMap, migratedIds, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<List<ModelDiscoverCoursesList>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getMvpView().onPresentationError(e.getMessage());
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(List<ModelDiscoverCoursesList> modelDiscoverCoursesLists) {
                                getMvpView().showCourses(modelDiscoverCoursesLists);
                            }
                        });
    }

    /**
     * Forwards the favourite change only when online. Offline changes are not queued here, and no
     * view is needed.
     */
    public void addToFavs(String galleryTitle, boolean isFav, String courseKey, int value) {
        if (Utils.isOnline()) {
            loadDataManager.addToFavs(galleryTitle, isFav, courseKey, value);
        }
    }

    /**
     * Cancels the previous request before anything else, so a running load stops even when
     * offline. It then shows cached favourites from "discover_favs" and, only when online,
     * refreshes them through getFavs.
     */
    public void getFavs(HashMap<String, ModuleMapping> allModuleMap) {
        checkViewAttached();

        /* Unsubscribe to any in-progress Rx requests */
        RxUtil.unsubscribe(mSubscription);

        SharedPreferences prefs = ContextUtil.getSharedPreferences("discover_favs", Context.MODE_PRIVATE);
        if (prefs.contains("list")) {
            try {
                JSONArray jArray = new JSONArray(prefs.getString("list", "[]"));
                Type founderSetType = new TypeToken<List<ModelDiscoverCoursesList>>() {
                }.getType();
                List<ModelDiscoverCoursesList> coursesList = new GsonBuilder().create().fromJson(jArray.toString(), founderSetType);
                getMvpView().showFavs(coursesList);
            } catch (Exception e) {
                // Catches any failure, including Gson parse errors, and wipes the whole
                // "discover_favs" store so the same bad cache is not read on the next call.
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear().apply();
                e.printStackTrace();
            }
        }
        if (Utils.isOnline()) {
            mSubscription =
                    loadDataManager.getFavs(allModuleMap)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Subscriber<List<ModelDiscoverCoursesList>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    getMvpView().onPresentationError(e.getMessage());
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(List<ModelDiscoverCoursesList> modelDiscoverCoursesLists) {
                                    getMvpView().showFavs(modelDiscoverCoursesLists);
                                }
                            });
        }

    }

    /**
     * Every value is stored as a string. For example, saveInteraction(false, "k9", "play") gives
     * content_type "2", content_id "k9", the current epoch milliseconds as timestamp, and action
     * "play". A course would give content_type "1".
     */
    public void saveInteraction(boolean isCourse, String courseKey, String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("content_type", "" + (isCourse ? 1 : 2));
        map.put("content_id", courseKey);
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("action", action);
        loadDataManager.saveDiscoverRecommendedInteraction(map);
    }

    /**
     * Network only. Shows the author's masterclasses through showCourses and cancels any other
     * running load.
     */
    public void loadMasterclassesByAuthor(String authorKey) {
        checkViewAttached();

        /* Unsubscribe to any in-progress Rx requests */
        RxUtil.unsubscribe(mSubscription);
        mSubscription =
                loadDataManager.getMasterclassesByAuthor(authorKey)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<List<ModelDiscoverCoursesList>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getMvpView().onPresentationError(e.getMessage());
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(List<ModelDiscoverCoursesList> modelDiscoverCoursesLists) {
                                getMvpView().showCourses(modelDiscoverCoursesLists);
                            }
                        });
    }

    /**
     * Network only. Passes the category key and lookup data straight to getCoursesOfCategory and
     * shows the result with showCourses.
     */
    public void loadCatCourses(String categoryKey, final HashMap<String, ModuleMapping> allModuleMap, final List<String> migratedIds, final List<String> fullPassContentIds, HashMap<String, Integer> sessionsCounterMap) {
        checkViewAttached();
        /* Unsubscribe to any in-progress Rx requests */
        RxUtil.unsubscribe(mSubscription);
        mSubscription =
                loadDataManager.getCoursesOfCategory(categoryKey, allModuleMap, migratedIds, fullPassContentIds, sessionsCounterMap)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<List<ModelDiscoverCoursesList>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                getMvpView().onPresentationError(e.getMessage());
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(List<ModelDiscoverCoursesList> modelDiscoverCoursesLists) {
                                getMvpView().showCourses(modelDiscoverCoursesLists);
                            }
                        });
    }

    /**
     * Flattens every category list in the "discover_all" cache into one map keyed by each course's
     * getKey(). When the same key appears in several categories, the entry from the later one
     * wins. Returns an empty map when the key is missing or the JSON is malformed.
     */
    public HashMap<String, ModelDiscoverCoursesList> getCachedAllCoursesMap() {
        SharedPreferences prefs = ContextUtil.getSharedPreferences("discover_all", Context.MODE_PRIVATE);
        HashMap<String, ModelDiscoverCoursesList> allCoursesMap = new HashMap<>();
        if (prefs.contains("all")) {
            try {
                JSONArray jArray = new JSONArray(prefs.getString("all", "[]"));
                Type founderSetType = new TypeToken<ModelAllContentItem>() {
                }.getType();
                for (int i = 0; i < jArray.length(); i++) {
                    ModelAllContentItem item = new Gson().fromJson(jArray.get(i).toString(), founderSetType);
                    for (int j = 0; j < item.getList().size(); j++) {
                        allCoursesMap.put(item.getList().get(j).getKey(), item.getList().get(j));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allCoursesMap;
    }
}
