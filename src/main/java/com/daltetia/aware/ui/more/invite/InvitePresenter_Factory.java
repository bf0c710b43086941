/*
 * Builds an InvitePresenter for Dagger by taking a FirebaseLoad from its provider, calling the
 * injecting constructor, and then running the members injector on the new object. Each get call
 * creates a fresh presenter, so sharing one instance depends on any scoping applied around this
 * factory.
 */
package com.daltetia.aware.ui.more.invite;

import com.daltetia.aware.ui.meditation.courses.FirebaseLoad;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class InvitePresenter_Factory implements Factory<InvitePresenter> {
  private final MembersInjector<InvitePresenter> invitePresenterMembersInjector;

  private final Provider<FirebaseLoad> firebaseLoadProvider;

  public InvitePresenter_Factory(
      MembersInjector<InvitePresenter> invitePresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    this.invitePresenterMembersInjector = invitePresenterMembersInjector;
    this.firebaseLoadProvider = firebaseLoadProvider;
  }

  @Override
  public InvitePresenter get() {
    return MembersInjectors.injectMembers(
        invitePresenterMembersInjector, new InvitePresenter(firebaseLoadProvider.get()));
  }

  public static Factory<InvitePresenter> create(
      MembersInjector<InvitePresenter> invitePresenterMembersInjector,
      Provider<FirebaseLoad> firebaseLoadProvider) {
    return new InvitePresenter_Factory(invitePresenterMembersInjector, firebaseLoadProvider);
  }
}
