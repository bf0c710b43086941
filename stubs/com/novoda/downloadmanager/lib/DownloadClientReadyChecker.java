// Stand-in for the novoda download manager's DownloadClientReadyChecker (com.novoda.downloadmanager.lib): asked before
// a download's body is fetched.
package com.novoda.downloadmanager.lib;

import com.novoda.downloadmanager.Download;

public interface DownloadClientReadyChecker {

    boolean isAllowedToDownload(Download download);
}
