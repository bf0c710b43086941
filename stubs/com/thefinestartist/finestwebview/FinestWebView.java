// Stand-in for FinestWebView (com.thefinestartist.finestwebview): the builder opens a page in FinestWebViewActivity.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

public class FinestWebView {

    static final String EXTRA_URL = "com.thefinestartist.finestwebview.URL";
    static final String EXTRA_SHOW_URL = "com.thefinestartist.finestwebview.SHOW_URL";
    static final String EXTRA_STATUS_BAR_COLOR = "com.thefinestartist.finestwebview.STATUS_BAR_COLOR";
    static final String EXTRA_TOOLBAR_COLOR = "com.thefinestartist.finestwebview.TOOLBAR_COLOR";
    static final String EXTRA_TITLE_COLOR = "com.thefinestartist.finestwebview.TITLE_COLOR";
    static final String EXTRA_URL_COLOR = "com.thefinestartist.finestwebview.URL_COLOR";
    static final String EXTRA_PROGRESS_BAR_COLOR = "com.thefinestartist.finestwebview.PROGRESS_BAR_COLOR";
    static final String EXTRA_APP_CACHE = "com.thefinestartist.finestwebview.APP_CACHE";
    static final String EXTRA_EXIT_ANIMATIONS = "com.thefinestartist.finestwebview.EXIT_ANIMATIONS";

    public static class Builder {

        private final Context mContext;
        private boolean mShowUrl = true;
        private Integer mStatusBarColor;
        private Integer mToolbarColor;
        private Integer mTitleColor;
        private Integer mUrlColor;
        private Integer mProgressBarColor;
        private boolean mAppCacheEnabled;
        private int[] mAnimations;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder showUrl(boolean showUrl) {
            mShowUrl = showUrl;
            return this;
        }

        public Builder statusBarColorRes(int colorRes) {
            mStatusBarColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        public Builder toolbarColorRes(int colorRes) {
            mToolbarColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            mTitleColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        public Builder urlColorRes(int colorRes) {
            mUrlColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        // The page has no menu icons here; the colour is accepted and not used.
        public Builder iconDefaultColorRes(int colorRes) {
            return this;
        }

        public Builder progressBarColorRes(int colorRes) {
            mProgressBarColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        // The page has no menu here; the menu switches are accepted.
        public Builder showMenuOpenWith(boolean show) {
            return this;
        }

        public Builder showMenuCopyLink(boolean show) {
            return this;
        }

        /**
         * Here the flag only picks the WebView cache mode in FinestWebViewActivity; the library's
         * option of this name turns on the WebView's application cache.
         */
        public Builder webViewAppCacheEnabled(boolean enabled) {
            mAppCacheEnabled = enabled;
            return this;
        }

        public Builder setCustomAnimations(int animationOpenEnter, int animationOpenExit,
                                           int animationCloseEnter, int animationCloseExit) {
            mAnimations = new int[]{animationOpenEnter, animationOpenExit, animationCloseEnter, animationCloseExit};
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(mContext, FinestWebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_SHOW_URL, mShowUrl);
            putColor(intent, EXTRA_STATUS_BAR_COLOR, mStatusBarColor);
            putColor(intent, EXTRA_TOOLBAR_COLOR, mToolbarColor);
            putColor(intent, EXTRA_TITLE_COLOR, mTitleColor);
            putColor(intent, EXTRA_URL_COLOR, mUrlColor);
            putColor(intent, EXTRA_PROGRESS_BAR_COLOR, mProgressBarColor);
            intent.putExtra(EXTRA_APP_CACHE, mAppCacheEnabled);
            if (mAnimations != null) {
                intent.putExtra(EXTRA_EXIT_ANIMATIONS, new int[]{mAnimations[2], mAnimations[3]});
            }
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            if (mAnimations != null && mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(mAnimations[0], mAnimations[1]);
            }
        }

        private static void putColor(Intent intent, String name, Integer color) {
            if (color != null) {
                intent.putExtra(name, color.intValue());
            }
        }
    }
}
