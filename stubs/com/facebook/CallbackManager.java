// Stand-in for the Facebook SDK's CallbackManager (com.facebook): routes an activity result to the callback registered
// for its request code.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * A class here, where the Facebook SDK has an interface whose implementation provides
 * registerCallback.
 */
public class CallbackManager {

    public interface ActivityResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final SparseArray<ActivityResultCallback> mCallbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, ActivityResultCallback callback) {
        mCallbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
