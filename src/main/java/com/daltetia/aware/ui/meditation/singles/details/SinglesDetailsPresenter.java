/*
 * Presenter for the singles details screen. It loads a single's details and its exercise tracks
 * through FirebaseLoad, and queries the download manager for downloads that belong to this single.
 * Each of the three public loads runs its work on the io scheduler and delivers results or errors
 * to the attached SinglesDetailsView on the Android main thread. All three share one subscription
 * field, so starting any load cancels whichever one was still running.
 */
package com.daltetia.aware.ui.meditation.singles.details;

import android.content.Context;

import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.download.QueryForDownloadsAsyncTask;
import com.novoda.downloadmanager.lib.Query;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SinglesDetailsPresenter extends BasePresenter<SinglesDetailsView> {

    /**
     * Holds the single request in flight. For example, calling loadSinglesExercises right after
     * loadSinglesDetails unsubscribes the details request before it reports, so callers must order
     * the calls with this in mind.
     */
    private Subscription mSubscription;
    private FirebaseLoad loadDataManager;
    /**
     * Reused across queryDownloads results and cleared each time, so the view receives the same
     * list instance on every update.
     */
    private List<ModelDownload> singlesDownloadsList = new ArrayList<>();

    @Inject
    public SinglesDetailsPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(SinglesDetailsView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Fetch all preview & intro data of particular single
     */
    public void loadSinglesDetails(String singleKey) {
        // Throws if no view is attached, since the callbacks go straight to getMvpView().
        checkViewAttached();
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getSinglesDetails(singleKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ModelSinglesDetails>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ModelSinglesDetails singles) {
                        getMvpView().showSinglesDetails(singles);
                    }
                });
    }

    /**
     * Fetch all exercises data of particular single
     */
    public void loadSinglesExercises(String singleKey) {
        checkViewAttached();
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getSinglesExercises(singleKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ModelTrack>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ModelTrack> exerciseList) {
                        getMvpView().showExercises(exerciseList);
                    }
                });
    }

    /**
     * Fetch all downloaded list of data
     */
    public void queryDownloads(Context context, final boolean inIntervals, final String singlesKey) {

        RxUtil.unsubscribe(mSubscription);
        mSubscription = queryForDownloads(context).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ModelDownload>>() {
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
                        singlesDownloadsList.clear();
                        for (int i = 0; i < modelDownloads.size(); i++) {
                            try {
                                // getString throws JSONException when "type" or "singles_key" is
                                // missing. The catch below logs it and skips only that download.
                                // For example, with singlesKey "A", extras {type "2", key "A"},
                                // {type "2", key "B"} and one with no "type" leave just the first
                                // download.
                                JSONObject extraData = modelDownloads.get(i).getExtraData();
                                // Keep only singles downloads ("2") that belong to this single
                                if (extraData.getString("type").equals("2")) {
                                    if (extraData.getString("singles_key").equals(singlesKey)){
                                        singlesDownloadsList.add(modelDownloads.get(i));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!inIntervals) {
                            setSinglesDownloadsList(singlesDownloadsList);
                        } else {
                            setSinglesDownloadsList(singlesDownloadsList);
                        }
                    }
                });
    }

    /**
     * Wraps the asynchronous download-manager query in an Observable. The OnSubscribe body runs on
     * subscription, which here happens on the io scheduler.
     */
    private Observable<List<ModelDownload>> queryForDownloads(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<ModelDownload>>() {
            @Override
            public void call(final Subscriber<? super List<ModelDownload>> subscriber) {
                Query query = new Query().orderByLiveness();
                // The context must be a BaseActivity, because its downloadManager is what gets
                // queried. Any other Context causes a ClassCastException, which reaches the
                // subscriber's onError.
                QueryForDownloadsAsyncTask.newInstance(((BaseActivity) context).downloadManager,
                        new QueryForDownloadsAsyncTask.Callback() {
                            @Override
                            public void onQueryResult(List<ModelDownload> modelDownloads) {
                                // Only onNext is emitted, once per query result. The stream is
                                // ended by the next unsubscribe of mSubscription rather than by
                                // onCompleted.
                                subscriber.onNext(modelDownloads);
                            }
                        }).execute(query);
            }
        });
    }

    /**
     * Sets downloaded list data
     */
    private void setSinglesDownloadsList(List<ModelDownload> singlesDownloadsList) {
        getMvpView().showSinglesDownloadsList(singlesDownloadsList);
    }
}
