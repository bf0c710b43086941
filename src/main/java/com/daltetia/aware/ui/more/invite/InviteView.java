/*
 * Callbacks through which the invite presenter delivers the stored URL, a new invite id, the
 * referral copy and error messages to the screen.
 */
package com.daltetia.aware.ui.more.invite;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.model.Referral;

public interface InviteView extends MvpView{
    void getInviteUrl(String inviteUrl);
    void onInviteIdCreated(String inviteId);
	void onPresentationError(String error_msg);

	void onInviteText(Referral details);
}
