package com.daltetia.aware.utils.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads the bitmap of a SmartImage off the main thread and hands it back on the main thread.
 */
public class SmartImageTask implements Runnable {

    private final Context mContext;
    private final SmartImage mImage;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnCompleteHandler mOnCompleteHandler;
    private boolean mCancelled;

    /**
     * Told once a load has succeeded and the image is shown.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Receives the loaded bitmap (null when the load failed) on the main thread.
     */
    public interface OnCompleteHandler {
        void onComplete(Bitmap bitmap);
    }

    public SmartImageTask(Context context, SmartImage image) {
        mContext = context;
        mImage = image;
    }

    public void setOnCompleteHandler(OnCompleteHandler handler) {
        mOnCompleteHandler = handler;
    }

    /**
     * A cancelled task delivers nothing.
     */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        final Bitmap bitmap = mImage != null ? mImage.getBitmap(mContext) : null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled && mOnCompleteHandler != null) {
                    mOnCompleteHandler.onComplete(bitmap);
                }
            }
        });
    }
}
