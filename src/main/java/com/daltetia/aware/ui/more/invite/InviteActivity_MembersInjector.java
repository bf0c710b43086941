/*
 * Sets the invitePresenter field of an InviteActivity from a Dagger provider when the component
 * injects the activity. Each call asks the provider again, so any scope on the provider decides
 * whether presenters are shared.
 */
package com.daltetia.aware.ui.more.invite;

import dagger.MembersInjector;

import javax.inject.Provider;

// @formatter:off
public final class InviteActivity_MembersInjector
    implements MembersInjector<InviteActivity> {
  private final Provider<InvitePresenter> invitePresenterProvider;

  public InviteActivity_MembersInjector(
      Provider<InvitePresenter> invitePresenterProvider) {
    this.invitePresenterProvider = invitePresenterProvider;
  }

  public static MembersInjector<InviteActivity> create(
      Provider<InvitePresenter> invitePresenterProvider) {
      return new InviteActivity_MembersInjector(invitePresenterProvider);
  }

  @Override
  public void injectMembers(InviteActivity instance) {
    // Rejecting null up front makes the failure name its cause rather than appear as a bare field
    // access.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.invitePresenter = invitePresenterProvider.get();
  }

  public static void injectInvitePresenter(
      InviteActivity instance, Provider<InvitePresenter> invitePresenterProvider) {
    instance.invitePresenter = invitePresenterProvider.get();
  }
}
