// Stand-in for the link preview library (com.leocardz.link.preview.library): callbacks of TextCrawler.makePreview.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    /** Called on the calling thread before the page is fetched. */
    void onPre();

    /** Called on the main thread; isNull is true when nothing could be taken from the page. */
    void onPos(SourceContent sourceContent, boolean isNull);
}
