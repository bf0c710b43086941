// Stand-in for the novoda download manager's DestroyListener (com.novoda.downloadmanager.lib): told when the modules
// the app provided are no longer used.
package com.novoda.downloadmanager.lib;

public interface DestroyListener {

    void onDownloadManagerModulesDestroyed();
}
