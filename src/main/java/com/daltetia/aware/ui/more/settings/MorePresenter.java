/*
 * Loads a referral invite for a user through FirebaseLoad and delivers it to the attached
 * MoreFragmentView. getInviteText keeps one request in mSubscription, replacing any earlier one,
 * and detachView releases it.
 */
package com.daltetia.aware.ui.more.settings;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MorePresenter extends BasePresenter<MoreFragmentView> {

    private FirebaseLoad loadDataManager;

    private Subscription mSubscription;

    @Inject
    public MorePresenter(FirebaseLoad loadDataManager) {

        this.loadDataManager = loadDataManager;

    }

    @Override
    public void attachView(MoreFragmentView mvpView) {
        super.attachView(mvpView);

    }

    @Override
    public void detachView() {
        super.detachView();
        RxUtil.unsubscribe(mSubscription);

    }


    public void getInviteText(String user_id) {

        checkViewAttached();
        // The earlier subscription goes to RxUtil.unsubscribe before mSubscription is overwritten,
        // so its reference is not lost.
        RxUtil.unsubscribe(mSubscription);

        mSubscription = loadDataManager.getInviteText(user_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Referral>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        // getMessage may return null, so the view can receive a null error string.
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Referral referral) {

                        getMvpView().onInviteText(referral);
                    }
                });

    }
}
