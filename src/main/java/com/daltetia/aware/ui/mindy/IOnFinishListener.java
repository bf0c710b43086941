package com.daltetia.aware.ui.mindy;

import com.leocardz.link.preview.library.SourceContent;
import com.daltetia.aware.ui.mindy.models.ModelLinkPreview;

/**
 * Abstract class with empty default methods, so a callback overrides only the events it cares
 * about.
 */
public abstract class IOnFinishListener {

    /**
     * On finished.
     */
    public void onFinished(){

    }

    /**
     * On link preview details.
     * @param nodeKey
     * @param preview
     */
    public void onLinkPreviewDetails(String nodeKey, ModelLinkPreview preview){

    }

    /**
     * Save link preview details.
     *
     * @param content
     */
    public void saveLinkPreviewDetails(SourceContent content) {

    }

}
