/*
 * Connects the Mindy chat screen to the FirebaseLoad data layer. Loading a page of messages,
 * fetching the invite URL, creating an invite id and reading invite text each run their Observable
 * on the io scheduler. Each delivers on the Android main thread and forwards either the value or
 * the error message to the attached MindyMessagesView. These four share one subscription field, so
 * starting any of them cancels whichever one is still pending. The remaining methods pass their
 * arguments to FirebaseLoad and return its result, or nothing, without calling the view.
 */
package com.daltetia.aware.ui.mindy;

import android.content.Context;

import com.google.firebase.database.Query;
import com.leocardz.link.preview.library.SourceContent;
import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.ui.mindy.models.ModelLinkPreview;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessages;
import com.daltetia.aware.utils.RxCombinedResult;
import com.daltetia.aware.utils.RxUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter class for Mindy chat window
 */

public class MindyPresenter extends BasePresenter<MindyMessagesView> {

    /**
     * For reading messages from Firebase
     */
    private FirebaseLoad loadDataManager;

    /**
     * Holds only the latest request; each request method unsubscribes it before replacing it, so a
     * result from an earlier request is dropped rather than delivered.
     */
    private Subscription mSubscription;

    @Inject
    public MindyPresenter(FirebaseLoad loadDataManager) {
        this.loadDataManager = loadDataManager;
    }

    @Override
    public void attachView(MindyMessagesView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Load Mindy messages
     */
    public void loadMindyMessages(final int fromIndex, final int toIndex) {
        checkViewAttached();
        // Because invite requests share mSubscription, starting a page load here also cancels a
        // pending invite request, and the reverse holds as well.
        RxUtil.unsubscribe(mSubscription);
        // subscribeOn takes effect wherever it sits in the chain, so the Firebase work runs on io
        // and every callback below runs on the main thread.
        mSubscription = loadDataManager.getMindyMessages(fromIndex, toIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<RxCombinedResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message text reaches the view, and Throwable.getMessage() can
                        // be null for exceptions created without one.
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RxCombinedResult results) {
                        List<ModelMindyMessages> mindyMessages = results.getDataList();
                        // The range comes from the result's map, not from the method arguments,
                        // which these locals shadow. A missing "start" or "end" key unboxes null
                        // and throws, and a non-Integer value throws ClassCastException.
                        int fromIndex = (int) results.getAdditionalParameters().get("start");
                        int toIndex = (int) results.getAdditionalParameters().get("end");
                        // The unread count from the result is passed as the view's count argument
                        // alongside the page.
                        getMvpView().showMessages(mindyMessages, fromIndex, toIndex, results.getUnreadCount());
                    }
                });
    }

    /**
     * for thumbs actions
     * @param context
     * @param thumbsType
     * @param messageKey
     * @param email
     */
    public void thumbsAction(final Context context, final int thumbsType, final String messageKey, final String email) {
        // The data call takes email before messageKey, the reverse of this method's order. It runs
        // on the caller's thread and reports nothing to the view.
        loadDataManager.mindyThumbsActions(context, thumbsType, email, messageKey);
    }

    /**
     * Retrieve the query for monitoring Mindy messages
     * @return
     */
    public com.google.firebase.database.Query getMindyMessagesQuery() {
       // Returns the query without attaching anything; the caller adds and removes its own
       // listener.
       return loadDataManager.setMindyMessagesListener();
    }

    /**
     * Get link preview
     * @param nodeKey
     * @param urlHash
     */
    public Observable<ModelLinkPreview> getLinkPreview(final String nodeKey, final String urlHash) {
        // The Observable is returned as is, with no schedulers applied, so the subscriber chooses
        // the threads.
        return loadDataManager.getLinkDetails(urlHash);
    }

    /**
     * Save link preview details
     * @param content
     */
    public void saveLinkPreviewDetails(final SourceContent content) {
        loadDataManager.saveLinkDetails(content);
    }

    /**
     * update last message read
     * @param lastRead
     */
    public void updateLastMessageRead(Integer lastRead, final Map<String, Object> getPending) {
        // The last-read id is stored first, then the pending map is passed on to be marked read.
        loadDataManager.updateLastMessageRead(lastRead);
        loadDataManager.markMessagesAsRead(getPending);
    }

    public void getInviteUrl() {
        checkViewAttached();
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getInviteUrl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String inviteText) {
                        // The string from getInviteUrl is handed to the view's getInviteUrl
                        // callback, despite the local name inviteText.
                        getMvpView().getInviteUrl(inviteText);
                    }
                });
    }

    /**
     * Create invite id
     */
    public void createInviteId() {
        checkViewAttached();
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.createInviteId()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String inviteText) {
                        getMvpView().onInviteIdCreated(inviteText);
                    }
                });

    }

    /**
     * Set referral details
     * @param details
     */
    public void saveReferralDetails(final String nodeKey, final String details) {
        checkViewAttached();
        // No new subscription follows, so this call only stops any pending load or invite request
        // before writing the referral details.
        RxUtil.unsubscribe(mSubscription);
        this.loadDataManager.setReferralDetails(nodeKey, details);
    }

    /**
     * Get invite text
     * @param inviteId
     */
    public void getInviteText(final String inviteId) {
        checkViewAttached();
        RxUtil.unsubscribe(mSubscription);
        mSubscription = loadDataManager.getInviteText(inviteId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Referral>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().onPresentationError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Referral referral) {
                        // The Referral object goes to the view whole; any field checks are left to
                        // onInviteText.
                        getMvpView().onInviteText(referral);
                    }
                });
    }
}
