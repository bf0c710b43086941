package com.daltetia.aware.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.daltetia.aware.R;
import com.daltetia.aware.ui.AuthBaseActivity;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.thefinestartist.finestwebview.FinestWebView;

/**
 * Base class of the signed-in screens: the user's uid and the download manager shared by the
 * download screens.
 */
public abstract class BaseActivity extends AuthBaseActivity {

    public String Uid;
    public DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string when no uid has been stored.
        Uid = sp.getString("uid", "");
        downloadManager = DownloadManagerBuilder.from(this).build();
    }

    /**
     * Opens a page in an in-app web view with the URL bar, "open with" and "copy link" hidden.
     */
    protected void showBlog(String url) {
        new FinestWebView.Builder(this)
                .showUrl(false)
                .statusBarColorRes(R.color.colorPrimaryDark)
                .toolbarColorRes(R.color.colorPrimary)
                .titleColorRes(R.color.finestWhite)
                .urlColorRes(R.color.white)
                .iconDefaultColorRes(R.color.finestWhite)
                .progressBarColorRes(R.color.finestWhite)
                .showMenuOpenWith(false)
                .showMenuCopyLink(false)
                .webViewAppCacheEnabled(true)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .show(url);
    }
}
