package com.daltetia.aware.ui.mindy;

import com.daltetia.aware.base.MvpView;
import com.daltetia.aware.model.Referral;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessages;

import java.util.List;

/**
 * View callbacks driven by MindyPresenter and delivered on the main thread. showMessages gets the
 * "start" and "end" values of the loaded range and the unread count.
 */
public interface MindyMessagesView extends MvpView {

    /**
     * Show messages
     *
     * @param messages
     */
    void showMessages(List<ModelMindyMessages> messages, int fromIndex, int toIndex, int count);

    /**
     * Presentation error
     *
     * @param error
     */
    void onPresentationError(String error);

    /**
     * Get invite url
     * @param url
     */
    void getInviteUrl(String url);

    /**
     * On invite id created
     * @param inviteText
     */
    void onInviteIdCreated(String inviteText);

    /**
     * On invite text
     * @param referral
     */
    void onInviteText(Referral referral);
}
