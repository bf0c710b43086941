package com.daltetia.aware.utils.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A SmartImage can return a bitmap given a Context.
 */
public interface SmartImage {

    /**
     * Returns the Bitmap for this image.
     *
     * @param context
     * @return Bitmap your image
     */
    Bitmap getBitmap(Context context);
}
