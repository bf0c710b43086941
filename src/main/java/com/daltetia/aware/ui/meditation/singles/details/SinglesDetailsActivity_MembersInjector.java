/*
 * Wires a SinglesDetailsActivity's presenter field from a Dagger provider. Injection runs on an
 * existing activity instance rather than through its constructor, and a null instance is rejected
 * before the provider is asked for anything.
 */
package com.daltetia.aware.ui.meditation.singles.details;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SinglesDetailsActivity_MembersInjector implements MembersInjector<SinglesDetailsActivity> {
  private final Provider<SinglesDetailsPresenter> singlesDetailsPresenterProvider;

  public SinglesDetailsActivity_MembersInjector(Provider<SinglesDetailsPresenter> singlesDetailsPresenterProvider) {
    this.singlesDetailsPresenterProvider = singlesDetailsPresenterProvider;
  }

  public static MembersInjector<SinglesDetailsActivity> create(Provider<SinglesDetailsPresenter> singlesDetailsPresenterProvider) {
    return new SinglesDetailsActivity_MembersInjector(singlesDetailsPresenterProvider);
  }

  @Override
  public void injectMembers(SinglesDetailsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider's get() runs on every call, so whether each activity gets a new presenter or a
    // shared one depends on how the provider is scoped.
    instance.singlesDetailsPresenter = singlesDetailsPresenterProvider.get();
  }
}
