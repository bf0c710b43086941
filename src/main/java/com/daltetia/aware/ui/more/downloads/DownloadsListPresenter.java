/*
 * Loads the current downloads from the activity's download manager and sorts them into course,
 * singles and others lists by the "type" in their extra data. The lists are then handed to the
 * attached DownloadsListView. queryDownloads drives the whole path: it runs the query on the io
 * scheduler, delivers the result on the main thread, and then either shows the lists or sends them
 * as a progress update, depending on inIntervals. At most one subscription is held at a time,
 * because a new query or detachView unsubscribes the previous one.
 */
package com.daltetia.aware.ui.more.downloads;

import android.content.Context;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.BaseFragmentActivity;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;
import com.daltetia.aware.utils.download.ModelDownload;
import com.daltetia.aware.utils.download.QueryForDownloadsAsyncTask;
import com.novoda.downloadmanager.lib.Query;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadsListPresenter extends BasePresenter<DownloadsListView> {

    /**
     * The current query's subscription, replaced on each queryDownloads call and released in
     * detachView.
     */
    private Subscription mSubscription;
    private FirebaseLoad loadDataManager;
    /**
     * The same three list objects are passed to the view with every result and cleared when the
     * next result arrives, so their contents change between results.
     */
    private List<ModelDownload> courseDownloadList = new ArrayList<>();
    private List<ModelDownload> singlesDownloadList = new ArrayList<>();
    private List<ModelDownload> othersDownloadList = new ArrayList<>();

    @Inject
    public DownloadsListPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(DownloadsListView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        // Unsubscribing first means no later query result is delivered through this subscriber
        // once the view is detached.
        RxUtil.unsubscribe(mSubscription);
        super.detachView();
    }

    /**
     * When inIntervals is false, the three lists are shown through the show methods. When it is
     * true, they go to updateDownloadingProgress instead. context must be a BaseFragmentActivity.
     */
    public void queryDownloads(final Context context, final boolean inIntervals) {

        // Dropping the previous subscription means only the newest query delivers results.
        RxUtil.unsubscribe(mSubscription);
        mSubscription = queryForDownloads(context).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<ModelDownload>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // The view receives the error only as its localized message.
                        getMvpView().onPresentationError(e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ModelDownload> modelDownloads) {

                        // Clearing first makes each result replace the previous sort instead of
                        // adding to it.
                        courseDownloadList.clear();
                        singlesDownloadList.clear();
                        othersDownloadList.clear();

                        for (int i = 0; i < modelDownloads.size(); i++) {

                            // A download with no extra data or no "type" entry keeps "" and goes to
                            // the others list.
                            String type = "";
                            try {
                                if (modelDownloads.get(i).getExtraData() != null)
                                    type = modelDownloads.get(i).getExtraData().getString("type");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Example: type "1" goes to courses, "2" goes to singles, and "0", ""
                            // or any other value goes to others.
                            if (type.equals("1")) {
                                courseDownloadList.add(modelDownloads.get(i));
                            } else if (type.equals("2")) {
                                singlesDownloadList.add(modelDownloads.get(i));
                            } else {
                                othersDownloadList.add(modelDownloads.get(i));
                            }
                        }

                        if (!inIntervals) {
                            setDownloadedCourseList(courseDownloadList);
                            setDownloadedSinglesList(singlesDownloadList);
                            setDownloadedOthersList(othersDownloadList);

                        } else {

                            updateDownloadProgress(courseDownloadList, singlesDownloadList, othersDownloadList);

                        }
                    }
                });
    }

    /**
     * Wraps the AsyncTask query in an Observable. Each subscription starts a new task, and the
     * task's callback emits one list. onCompleted is never called, so the subscription stays open
     * until it is unsubscribed.
     */
    private Observable<List<ModelDownload>> queryForDownloads(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<ModelDownload>>() {
            @Override
            public void call(final Subscriber<? super List<ModelDownload>> subscriber) {
                final Query query = new Query().orderByLiveness();
                // The cast throws ClassCastException unless context is a BaseFragmentActivity.
                // That activity's downloadManager runs the query.
                QueryForDownloadsAsyncTask.newInstance(((BaseFragmentActivity) context).downloadManager,
                        new QueryForDownloadsAsyncTask.Callback() {
                            @Override
                            public void onQueryResult(List<ModelDownload> downloadModels) {
                                subscriber.onNext(downloadModels);
                            }
                        }).execute(query);
            }
        });
    }

    /**
     * Passes all three lists to the view in one call, in course, singles, others order.
     */
    private void updateDownloadProgress(List<ModelDownload> modelDownloads, List<ModelDownload> singlesList, List<ModelDownload> othersList) {
        getMvpView().updateDownloadingProgress(modelDownloads, singlesList, othersList);
    }

    /**
     * set all download data to each list
     */
    private void setDownloadedCourseList(List<ModelDownload> modelDownloads) {
        getMvpView().showCourseDownloads(modelDownloads);
    }

    private void setDownloadedSinglesList(List<ModelDownload> modelDownloads) {
        getMvpView().showSinglesDownloads(modelDownloads);
    }


    private void setDownloadedOthersList(List<ModelDownload> modelDownloads) {
        getMvpView().showOthersDownloads(modelDownloads);
    }


}
