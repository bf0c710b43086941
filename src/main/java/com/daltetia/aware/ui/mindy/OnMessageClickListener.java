package com.daltetia.aware.ui.mindy;

import android.graphics.drawable.Drawable;

import com.leocardz.link.preview.library.SourceContent;
import com.daltetia.aware.ui.mindy.models.ModelMindyMessages;

/**
 * On message click listener interface
 */

public interface OnMessageClickListener {

    /**
     * User clicks on an image
     *
     * @param messagesModel
     * @param drawable
     */
    void onImageCLicked(ModelMindyMessages messagesModel, Drawable drawable);

    /**
     * Thumbs actions
     *
     * @param thumbsType
     * @param messagesModel
     */
    void onThumbsAction(int thumbsType, String nodeKey, ModelMindyMessages messagesModel);

    /**
     * On load more
     * @param listener
     */
    void onLoadMore(IOnFinishListener listener);

    /**
     * Do something on item click
     * @param position
     */
    void onItemClick(int position);

    /**
     * Carry out link crawl
     * @param nodeKey
     * @param url
     * @param urlHash
     * @param callback
     */
    void onLinkCrawl(String nodeKey, String url, String urlHash, IOnFinishListener callback);

    /**
     * Save link preview details
     * @param content
     */
    void onLinkPreviewSave(SourceContent content);

    /**
     * On invite link clicked
     */
    void onInviteLinkClicked();
}
