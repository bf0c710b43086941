/*
 * Fetches breathing presets for the list screen over RxJava, running the work on the IO scheduler
 * and delivering results on the Android main thread to the attached view. The system list comes
 * from a two-step chain: preset configs are loaded first and passed into the preset fetch. Custom
 * presets come from a single fetch. Each chain keeps its own Subscription, cancelled before a new
 * load starts and when the view detaches. Deletes and config updates are handed straight to the
 * data source.
 */
package com.daltetia.aware.ui.tools.breathe.listing;

import com.daltetia.aware.base.BasePresenter;
import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;
import com.daltetia.aware.ui.tools.breathe.ModelBreatheCustomPreset;
import com.daltetia.aware.utils.RxUtil;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BreatheListPresenter extends BasePresenter<BreatheListView> {

  /**
   * Data source for every load, delete and update made here.
   */
  private FirebaseLoad loadDataManager;

  /**
   * Holds whichever step of the system chain is current; the second step replaces the first in
   * this field.
   */
  private Subscription mSubscription;

  private Subscription mCustomSubscription;

  @Inject public BreatheListPresenter(FirebaseLoad loadDataManager) {
    this.loadDataManager = loadDataManager;
  }

  @Override public void attachView(BreatheListView mvpView) {
    super.attachView(mvpView);
  }

  /**
   * Both subscriptions are cancelled before the base class releases the view.
   */
  @Override public void detachView() {
    RxUtil.unsubscribe(mSubscription);
    RxUtil.unsubscribe(mCustomSubscription);
    super.detachView();
  }

  /**
   * Start of the Get Data Chain.
   * Fetches the system preset configs, then the presets built from them.
   */
  public void loadBreathePresets() {
    checkViewAttached();
    // Cancels any earlier system load, so only the newest call delivers a list.
    RxUtil.unsubscribe(mSubscription);
    mSubscription = loadDataManager.getSystemPresetConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<HashMap<String, BreatheConfig>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable exception) {
            getMvpView().onPresentationError(exception.toString(), false);
            exception.printStackTrace();
          }

          @Override public void onNext(HashMap<String, BreatheConfig> configList) {
            // The config step has delivered, so its subscription is dropped and the field now
            // holds the preset fetch. A later detachView or new load then cancels the step that is
            // still running.
            RxUtil.unsubscribe(mSubscription);
            // Called with false and the fetched config map here, while loadCustomBreathePresets
            // calls it with true and a null map.
            mSubscription = loadDataManager.getBreathePresets(false, configList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<?>>() {
                  @Override public void onCompleted() {

                  }

                  @Override public void onError(Throwable exception) {
                    getMvpView().onPresentationError(exception.toString(), false);
                    exception.printStackTrace();
                  }

                  @Override public void onNext(List<?> systemPresets) {
                    getMvpView().showPresetsList((List<ModelBreathePreset>) systemPresets);
                  }
                });
          }
        });
  }

  /**
   * Start of the Get Custom Data Chain.
   * Call to start fetching Custom Data.
   */
  public void loadCustomBreathePresets() {
    checkViewAttached();
    RxUtil.unsubscribe(mCustomSubscription);
    // Errors from this chain are reported with isCustomLoad true, so the view shows the
    // custom-load message.
    mCustomSubscription = loadDataManager.getBreathePresets(true, null)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<List<?>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable exception) {
            getMvpView().onPresentationError(exception.toString(), true);
            exception.printStackTrace();
          }

          @Override public void onNext(List<?> customPresets) {
            getMvpView().showCustomPresetsList((List<ModelBreatheCustomPreset>) customPresets);
          }
        });
  }

  /**
   * Called from the Recycler View to delete a custom preset by its key.
   */
  public void deleteCustomPreset(String key) {
    checkViewAttached();
    // Nothing here reports whether the delete succeeded or failed.
    loadDataManager.deleteBreathePreset(key);
  }

  public void updateBreatheConfig(BreatheConfig breatheConfig, boolean isPreset, String presetKey) {
    checkViewAttached();
    // The preset flag and key are passed through unchanged from the adapter callback.
    loadDataManager.updateBreatheConfig(breatheConfig, isPreset, presetKey);
  }

}
