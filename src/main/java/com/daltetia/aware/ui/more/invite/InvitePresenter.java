/*
 * Connects the invite screen to the FirebaseLoad data source. Each request method first checks for
 * an attached view, cancels the previous request and keeps the new subscription in one shared
 * field, so only the latest tracked request can deliver. Work is subscribed on the io scheduler
 * and results come back on the Android main thread, where they go to the matching InviteView
 * callback. Errors go to onPresentationError with the throwable's message.
 */
package com.daltetia.aware.ui.more.invite;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.utils.RxUtil;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvitePresenter extends BasePresenter<InviteView>{

    /**
     * The single subscription shared by every request; unsubscribing it before a new request stops
     * a reply from the older one reaching the view.
     */
    private Subscription mSubscription;
    private FirebaseLoad loadDataManager;

    @Inject
    public InvitePresenter(FirebaseLoad loadDataManager){
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(InviteView mvpView){
        super.attachView(mvpView);
    }

    @Override
    public void detachView(){
        super.detachView();
    }

    public void getInviteUrl(){
        checkViewAttached();

        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getInviteUrl().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>(){
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        InvitePresenter.this.getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String inviteUrl){
                        // The URL is passed on exactly as received, including null or empty, which
                        // the view treats as meaning no invite exists yet.
                        InvitePresenter.this.getMvpView().getInviteUrl(inviteUrl);
                    }
                });
    }

    public void createInviteId() {
        checkViewAttached();

        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.createInviteId().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>(){
                    @Override
                    public void onCompleted(){}

                    @Override
                    public void onError(Throwable e){
                        InvitePresenter.this.getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String inviteId){
                        InvitePresenter.this.getMvpView().onInviteIdCreated(inviteId);
                    }
                });
    }

	public void saveReferralDetails(final String inviteId, final String url){
		checkViewAttached();
		
		// Cancels any request still pending, then calls setReferralDetails directly on the
		// caller's thread. No subscription is kept and nothing here reports the outcome to the
		// view.
		RxUtil.unsubscribe(mSubscription);
		loadDataManager.setReferralDetails(inviteId, url);
	}

    /**
     * Fetches the referral copy for the given email; the reply is delivered to onInviteText.
     */
    public void getInviteText(final String email) {
        checkViewAttached();

        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getInviteText(email).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Referral>(){
                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e){
                        InvitePresenter.this.getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Referral details){
                        InvitePresenter.this.getMvpView().onInviteText(details);
                    }
                });
    }
}
