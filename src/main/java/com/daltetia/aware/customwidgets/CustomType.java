package com.daltetia.aware.customwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the font files at the root of the app's assets, each loaded once and kept.
 */
public class CustomType {
    public static final String REGULAR = "roboto-regular.ttf";
    public static final String MEDIUM = "roboto-medium.ttf";
    public static final String BOLD = "roboto-bold.ttf";

    private static final Map<String, Typeface> cache = new HashMap<>();

    private CustomType() {
    }

    /**
     * A font file that cannot be loaded gives the default typeface.
     */
    public static Typeface getTypeface(Context context, String fileName) {
        synchronized (cache) {
            Typeface typeface = cache.get(fileName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fileName);
                } catch (RuntimeException e) {
                    Log.e("CustomType", "Could not load font " + fileName, e);
                    typeface = Typeface.DEFAULT;
                }
                cache.put(fileName, typeface);
            }
            return typeface;
        }
    }
}
