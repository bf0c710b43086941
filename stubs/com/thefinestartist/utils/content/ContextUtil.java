// Stand-in for the thefinestartist utils' ContextUtil: calls on the context given to Base.initialize.
package com.thefinestartist.utils.content;

import android.content.SharedPreferences;

import com.thefinestartist.Base;

public class ContextUtil {

    public static String getString(int resId) {
        return Base.getContext().getString(resId);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return Base.getContext().getSharedPreferences(name, mode);
    }
}
