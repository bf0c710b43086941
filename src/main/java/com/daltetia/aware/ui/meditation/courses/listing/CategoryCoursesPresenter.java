/*
 * Backs the category course list. It queries the download manager, keeps only the records whose
 * extra data marks them as type "1", and passes that list to the view. It also forwards the user's
 * module mapping and rebuilds a course-key map from a cached JSON list in preferences. Download
 * queries run through an Observable wrapped around an async task, and each new query cancels the
 * previous one through mSubscription. The result callbacks call getMvpView() with no attached
 * check, so a view must be attached when they fire.
 */
package com.daltetia.aware.ui.meditation.courses.listing;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.ModuleMapping;
import com.daltetia.aware.ui.meditation.ModelAllContentItem;
import com.daltetia.aware.ui.meditation.ModelDiscoverCoursesList;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.download.QueryForDownloadsAsyncTask;
import com.novoda.downloadmanager.lib.Query;
import com.thefinestartist.utils.content.ContextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryCoursesPresenter extends BasePresenter<CategoryCourseListView> {
    private FirebaseLoad loadDataManager;
    /**
     * Reused for every query and cleared when each result arrives. The view therefore always
     * receives this same list object, and its contents change on the next result.
     */
    private List<ModelDownload> courseDownloadList = new ArrayList<>();
    private Subscription mSubscription;

    @Inject
    public CategoryCoursesPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(CategoryCourseListView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }


    public void queryDownloads(Context context, boolean isInterval) {
        // Cancels the previous download query first, so only the newest result fills the list.
        RxUtil.unsubscribe(mSubscription);
        mSubscription =
                queryForDownloads(context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                new Subscriber<List<ModelDownload>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getMvpView().onPresentationError(e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onNext(List<ModelDownload> modelDownloads) {
                                        courseDownloadList.clear();

                                        // Keep only downloads whose extra data marks them as type "1"
                                        for (int i = 0; i < modelDownloads.size(); i++) {

                                            // Defaults to empty so a record with no "type" field
                                            // is skipped instead of stopping the loop. For
                                            // example, types "1", "2", "1" keep the first and
                                            // third records.
                                            String type = "";
                                            try {
                                                type = modelDownloads.get(i).getExtraData().getString("type");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (type.equals("1")) {
                                                courseDownloadList.add(modelDownloads.get(i));
                                            }
                                        }
                                        if (!isInterval) {
                                            setDownloadedCourseList(courseDownloadList);

                                        } else {
                                            setDownloadedCourseList(courseDownloadList);
                                        }
                                    }
                                });
    }

    public void getModulesListByUser(String user_key) {
        // Not stored in mSubscription, so a later download query does not cancel it.
        loadDataManager.getModulesListByUser(user_key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<HashMap<String, ModuleMapping>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HashMap<String, ModuleMapping> stringModuleMappingHashMap) {
                        getMvpView().loadModulesByUserMap(stringModuleMappingHashMap);
                    }
                });
    }


    /**
     * Bridges the callback-based async task to RxJava: each subscription starts a new query
     * ordered by liveness and emits whatever list the callback receives. The context must be a
     * BaseActivity, because its downloadManager is read through a cast.
     */
    private Observable<List<ModelDownload>> queryForDownloads(final Context context) {
        return Observable.create(
                new Observable.OnSubscribe<List<ModelDownload>>() {
                    @Override
                    public void call(final Subscriber<? super List<ModelDownload>> subscriber) {
                        Query query = new Query().orderByLiveness();
                        QueryForDownloadsAsyncTask asyncTask =
                                QueryForDownloadsAsyncTask.newInstance(
                                        ((BaseActivity) context).downloadManager,
                                        new QueryForDownloadsAsyncTask.Callback() {
                                            @Override
                                            public void onQueryResult(List<ModelDownload> modelDownloads) {
                                                subscriber.onNext(modelDownloads);
                                            }
                                        });
                        // The result comes back through the callback above, not from this call.
                        asyncTask.execute(query);
                    }
                });
    }

    /**
     * Single path by which filtered downloads reach the view; it calls getMvpView() without
     * checking for a view.
     */
    private void setDownloadedCourseList(List<ModelDownload> courseDownloadList) {
        getMvpView().showCourseDownloads(courseDownloadList);

    }

    /**
     * Flattens the cached "all" JSON array, where each element holds a list of courses, into one
     * map keyed by course key; a later duplicate key replaces an earlier entry. If nothing is
     * cached, or the stored text is not a valid JSON array, the map is returned empty.
     */
    public HashMap<String, ModelDiscoverCoursesList> getCachedAllCoursesMap() {
        SharedPreferences sharedPreferences = ContextUtil.getSharedPreferences("discover_all", Context.MODE_PRIVATE);
        HashMap<String, ModelDiscoverCoursesList> allCoursesMap = new HashMap<>();

        if (sharedPreferences.contains("all")) {
            try {
                // org.json is used only to split the array. Each element is written back out with
                // toString() and decoded by Gson.
                JSONArray json_array = new JSONArray(sharedPreferences.getString("all", "[]"));

                Type type = new TypeToken<ModelAllContentItem>() {
                }.getType();
                for (int i = 0; i < json_array.length(); i++) {
                    // For example, two elements with three and two courses give five entries, or
                    // fewer if any keys repeat.
                    ModelAllContentItem allCourse = new Gson().fromJson(json_array.get(i).toString(), type);
                    for (int j = 0; j < allCourse.getList().size(); j++) {
                        allCoursesMap.put(allCourse.getList().get(j).getKey(), allCourse.getList().get(j));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return allCoursesMap;
    }


}
