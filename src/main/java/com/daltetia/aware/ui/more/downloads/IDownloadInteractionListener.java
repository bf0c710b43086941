/*
 * Callback for deleting a download, given its numeric download id and a string id.
 */
package com.daltetia.aware.ui.more.downloads;

public interface IDownloadInteractionListener{
	void onDelete(Long downloadId, String id);
}
