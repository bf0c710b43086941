// Stand-in for FinestWebView's page (com.thefinestartist.finestwebview): a plain WebView screen built in code.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FinestWebViewActivity extends Activity {

    private WebView mWebView;
    private TextView mTitleView;
    private TextView mUrlView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(FinestWebView.EXTRA_URL);
        int toolbarColor = intent.getIntExtra(FinestWebView.EXTRA_TOOLBAR_COLOR, Color.WHITE);
        int titleColor = intent.getIntExtra(FinestWebView.EXTRA_TITLE_COLOR, Color.BLACK);
        int urlColor = intent.getIntExtra(FinestWebView.EXTRA_URL_COLOR, Color.DKGRAY);
        boolean showUrl = intent.getBooleanExtra(FinestWebView.EXTRA_SHOW_URL, true);

        if (Build.VERSION.SDK_INT >= 21 && intent.hasExtra(FinestWebView.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(FinestWebView.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        }

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(toolbarColor);
        bar.setPadding(padding, padding, padding, padding);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        mTitleView = new TextView(this);
        mTitleView.setTextColor(titleColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setText(url);
        bar.addView(mTitleView);

        mUrlView = new TextView(this);
        mUrlView.setTextColor(urlColor);
        mUrlView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mUrlView.setSingleLine(true);
        mUrlView.setEllipsize(TextUtils.TruncateAt.END);
        mUrlView.setText(url);
        mUrlView.setVisibility(showUrl ? View.VISIBLE : View.GONE);
        bar.addView(mUrlView);

        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        if (Build.VERSION.SDK_INT >= 21 && intent.hasExtra(FinestWebView.EXTRA_PROGRESS_BAR_COLOR)) {
            mProgressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(
                    intent.getIntExtra(FinestWebView.EXTRA_PROGRESS_BAR_COLOR, Color.BLACK)));
        }
        root.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are always on in this stub, while the library lets the
        // builder set each of them.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A true app-cache flag gives LOAD_DEFAULT and a false one LOAD_NO_CACHE. With the default
        // false, the page also skips the ordinary HTTP cache.
        settings.setCacheMode(intent.getBooleanExtra(FinestWebView.EXTRA_APP_CACHE, false)
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                mProgressBar.setVisibility(View.GONE);
                mUrlView.setText(pageUrl);
                if (!TextUtils.isEmpty(view.getTitle())) {
                    mTitleView.setText(view.getTitle());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setText(title);
                }
            }
        });
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        int[] animations = getIntent().getIntArrayExtra(FinestWebView.EXTRA_EXIT_ANIMATIONS);
        if (animations != null) {
            overridePendingTransition(animations[0], animations[1]);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
