package com.daltetia.aware.testing;

import android.os.Build;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1's rx.internal.util.PlatformDependent asks ClassLoader.getSystemClassLoader() for
 * android.os.Build$VERSION. The system class loader has the plain android-all jar (scope provided, so
 * it is on the test class path), whose Build static initialiser calls a native method that only
 * Robolectric's sandbox provides: "NoClassDefFoundError: Could not initialize class
 * android.os.Build$VERSION" from Observable.observeOn. This shadow answers from the sandbox instead.
 * Registered for every test in src/test/resources/robolectric.properties (shadows=, instrumentedPackages=).
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
