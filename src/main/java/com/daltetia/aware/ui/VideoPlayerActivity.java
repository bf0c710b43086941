/*
 * Plays a video page in a WebView under a close bar, then either hands off to the audio session
 * player or finishes. onCreate reads the "video_url" extra, appends the screen size and a source
 * tag as query parameters, and loads the result while a cancelable progress dialog is showing.
 * When the page finishes loading, the dialog is dismissed, a synthetic tap is sent to the page
 * centre, and the top bar starts its auto-hide; later taps toggle the bar through the shared
 * isCloseShown flag. The close button, the back key and the page's JavaScript bridge all lead to
 * shouldStartSessionPlayer.
 */
package com.daltetia.aware.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.daltetia.aware.R;
import com.daltetia.aware.base.BaseActivity;
import com.daltetia.aware.ui.player.AudioPlayerActivity;
import com.daltetia.aware.utils.Utils;

public class VideoPlayerActivity extends BaseActivity {

    private WebView web;
    private String url = "";
    private LinearLayout topBar;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_view);
        url = getIntent().getStringExtra("video_url");

        // Shown before the WebView is set up; it is dismissed in onPageFinished or, if still
        // showing, in onDestroy.
        dialog = ProgressDialog.show(VideoPlayerActivity.this, null, "Loading...");
        dialog.setCancelable(true);

        web = (WebView) findViewById(R.id.video_webview);
        topBar = (LinearLayout) findViewById(R.id.video_topbar);
        findViewById(R.id.video_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shouldStartSessionPlayer();
            }
        });

        web.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache, including files on disk, makes each open fetch the page again.
        web.clearCache(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
                super.onPageFinished(view, url);

                // Simulate a tap in the middle of the page to start playback
                float xval = view.getWidth() / 2;
                float yval = view.getHeight() / 2;
                // A down and an up at the same centre point, with the up's event time 200 ms after
                // the down, form a single tap that is dispatched straight to the WebView.
                MotionEvent p = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, xval, yval, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
                MotionEvent q = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 200, MotionEvent.ACTION_UP, xval, yval, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
                view.dispatchTouchEvent(p);
                view.dispatchTouchEvent(q);

                // Schedules the fade 4000 ms out; the flag turns false at once, so the first tap
                // after load calls showTopbar.
                hideTopbar(4000);
                view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the up action toggles the bar, and returning false leaves every
                        // event to the WebView, so taps still reach the page.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isCloseShown) {
                                hideTopbar(0);
                            } else {
                                showTopbar();
                            }
                        }
                        return false;
                    }
                });
            }

        });

        WebAppInterface web_interface = new WebAppInterface(this);
        web.addJavascriptInterface(web_interface, "Android");
        // Uses the display size less 30 px across and 80 px down, converted to dp; for example, a
        // 1080 px wide screen passes 1050 px into the conversion.
        float width = Utils.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels - 30, this);
        float height = Utils.convertPixelsToDp(getResources().getDisplayMetrics().heightPixels - 80, this);
        // Appended directly after the URL with a leading "?", so the video_url extra is expected
        // to carry no query string of its own.
        String data = "?height=" + height + " &width=" + width + "&source=android";
        web.loadUrl(url + data);
    }

    @Override
    public void onBackPressed() {
        shouldStartSessionPlayer();
    }

    @Override
    public void onDestroy() {
        // The dialog may already be gone after the page loaded or the user cancelled it, so
        // dismiss runs only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void shouldStartSessionPlayer() {
        // Hands over only when the intent has start_session set to true and also carries a
        // session_bundle; the audio player then gets that bundle plus the modelCurrentsData extra.
        // Otherwise the activity just finishes. In the hand-over branch this activity is not
        // finished.
        boolean start_session_player = getIntent().getBooleanExtra("start_session", false);
        Bundle ibundle = getIntent().getBundleExtra("session_bundle");
        if (start_session_player && ibundle != null) {
            Intent intent = new Intent(this, AudioPlayerActivity.class);
            intent.putExtra("modelCurrentsData", getIntent().getSerializableExtra("modelCurrentsData"));
            intent.putExtra("session_bundle", ibundle);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            finish();
        }
    }

    /**
     * Shared by the touch listener and both bar methods; it is true while the bar should be
     * visible. It is switched before the animations end so that their callbacks can tell whether
     * the state changed meanwhile.
     */
    private boolean isCloseShown = true;

    private void hideTopbar(long duration) {
        if (isCloseShown) {
            // Sets the bar to GONE only if no showTopbar call has set the flag back during the
            // fade, so a tap in mid-fade keeps the bar.
            ViewAnimator.animate(topBar).fadeOut().startDelay(duration).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    if (!isCloseShown) {
                        topBar.setVisibility(View.GONE);
                    }
                }
            }).start();
            isCloseShown = false;
        }
    }

    private void showTopbar() {
        if (!isCloseShown) {
            isCloseShown = true;
            topBar.setVisibility(View.VISIBLE);
            // A zero-length fade-in whose stop callback sets up the 4000 ms auto-hide again,
            // unless the bar was hidden in the meantime.
            ViewAnimator.animate(topBar).fadeIn().duration(0).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    if (isCloseShown) {
                        hideTopbar(4000);
                    }
                }
            }).start();
        }
    }

    public class WebAppInterface {

        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Page script calls this as Android.startPlayer(), following the same path as the close
         * button and the back key.
         */
        @JavascriptInterface
        public void startPlayer() {
            shouldStartSessionPlayer();
        }
    }
}
