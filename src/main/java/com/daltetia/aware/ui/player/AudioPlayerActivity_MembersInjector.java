/*
 * Fills the two injected fields of AudioPlayerActivity, the currents data and the session player
 * presenter, from Dagger providers. injectMembers sets both in a fixed order, and the static
 * helpers each set one field from a given provider. Each call asks the provider again, so whether
 * the activity gets a fresh or shared object depends on that provider.
 */
package com.daltetia.aware.ui.player;

import com.daltetia.aware.ui.home.timeline.ModelCurrentsData;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioPlayerActivity_MembersInjector
    implements MembersInjector<AudioPlayerActivity> {
  private final Provider<ModelCurrentsData> modelCurrentsDataProvider;

  private final Provider<SessionPlayerPresenter> playerPresenterProvider;

  public AudioPlayerActivity_MembersInjector(
      Provider<ModelCurrentsData> modelCurrentsDataProvider,
      Provider<SessionPlayerPresenter> playerPresenterProvider) {
    this.modelCurrentsDataProvider = modelCurrentsDataProvider;
    this.playerPresenterProvider = playerPresenterProvider;
  }

  public static MembersInjector<AudioPlayerActivity> create(
      Provider<ModelCurrentsData> modelCurrentsDataProvider,
      Provider<SessionPlayerPresenter> playerPresenterProvider) {
    return new AudioPlayerActivity_MembersInjector(
        modelCurrentsDataProvider, playerPresenterProvider);
  }

  @Override
  public void injectMembers(AudioPlayerActivity instance) {
    // Fails fast on null, giving a clearer message than the field writes below would.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
    instance.playerPresenter = playerPresenterProvider.get();
  }

  public static void injectModelCurrentsData(
      AudioPlayerActivity instance, Provider<ModelCurrentsData> modelCurrentsDataProvider) {
    instance.modelCurrentsData = modelCurrentsDataProvider.get();
  }

  public static void injectPlayerPresenter(
      AudioPlayerActivity instance, Provider<SessionPlayerPresenter> playerPresenterProvider) {
    instance.playerPresenter = playerPresenterProvider.get();
  }
}
