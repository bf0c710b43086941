/*
 * Callbacks through which MorePresenter delivers a loaded Referral or an error message.
 */
package com.daltetia.aware.ui.more.settings;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.model.Referral;

public interface MoreFragmentView extends MvpView {

    void onInviteText(Referral referral);

    void onPresentationError(String error);

}
