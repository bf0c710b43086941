/*
 * Gives a SinglesPlayerActivity its session player presenter from a Provider. The activity calls
 * it through the app component in onCreate, before attachView, so the field must stay visible from
 * this package.
 */
package com.daltetia.aware.ui.meditation.singles;

import com.daltetia.aware.ui.player.SessionPlayerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SinglesPlayerActivity_MembersInjector
    implements MembersInjector<SinglesPlayerActivity> {
  private final Provider<SessionPlayerPresenter> playerPresenterProvider;

  public SinglesPlayerActivity_MembersInjector(
      Provider<SessionPlayerPresenter> playerPresenterProvider) {
    this.playerPresenterProvider = playerPresenterProvider;
  }

  public static MembersInjector<SinglesPlayerActivity> create(
      Provider<SessionPlayerPresenter> playerPresenterProvider) {
    return new SinglesPlayerActivity_MembersInjector(playerPresenterProvider);
  }

  @Override
  public void injectMembers(SinglesPlayerActivity instance) {
    // A null activity fails at once, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.playerPresenter = playerPresenterProvider.get();
  }

  /**
   * Static form that sets the same single field from a caller-supplied provider.
   */
  public static void injectPlayerPresenter(
      SinglesPlayerActivity instance, Provider<SessionPlayerPresenter> playerPresenterProvider) {
    instance.playerPresenter = playerPresenterProvider.get();
  }
}
