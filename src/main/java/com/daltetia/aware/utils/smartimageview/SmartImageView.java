/*
 * Shows a bitmap fetched over HTTP in an ImageView. setImageUrl cancels the view's previous task,
 * wraps loadBitmap for the given URL in a SmartImage and runs a SmartImageTask for it on a thread
 * pool that every instance shares. The completion handler sets the bitmap only when one arrived.
 * loadBitmap opens the connection with fixed timeouts, decodes the stream and returns null on an
 * I/O failure.
 */
package com.daltetia.aware.utils.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltetia.aware.utils.log.LogMe;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that shows an image loaded from a URL. A new URL replaces a load still running, so a
 * recycled row never shows an older image.
 */
public class SmartImageView extends ImageView {

    private static final int LOADING_THREADS = 4;
    private static final int TIMEOUT_MS = 10000;
    /**
     * Static, so all views share these four threads; further loads wait in the pool's queue until
     * a thread frees up.
     */
    private static final ExecutorService sThreadPool = Executors.newFixedThreadPool(LOADING_THREADS);

    /**
     * Task from the latest setImageUrl call, kept so the next call can cancel it; null after a
     * null or empty URL.
     */
    private SmartImageTask mCurrentTask;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    /**
     * The listener is told once the image is shown; it is not told when the load fails.
     */
    public void setImageUrl(final String url, final SmartImageTask.OnCompleteListener listener) {
        // Cancelling comes before the URL check, so a null or empty URL still stops a pending load
        // and leaves the current drawable as it is.
        if (mCurrentTask != null) {
            mCurrentTask.cancel();
            mCurrentTask = null;
        }
        if (url == null || url.length() == 0) {
            return;
        }
        SmartImage image = new SmartImage() {
            @Override
            public Bitmap getBitmap(Context context) {
                // The context argument is not used; the URL captured from setImageUrl is what gets
                // loaded.
                return loadBitmap(url);
            }
        };
        mCurrentTask = new SmartImageTask(getContext(), image);
        mCurrentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
            @Override
            public void onComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        });
        sThreadPool.execute(mCurrentTask);
    }

    private static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are ten seconds, so a stalled connect or read ends in an IOException and
            // the pool thread is released.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image, and the completion
                // handler treats that like a failed load.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogMe.e("SmartImageView", "Could not load " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
