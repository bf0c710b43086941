package com.daltetia.aware.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.api.AppApiServer;

/** Drives the app the way a user does: start, sign up, follow the screens it opens. */
public final class AppDriver {
    private AppDriver() {}

    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Fresh back end: the stand-ins' shipped content, no accounts, an unpaid API server and media player info. */
    public static void freshBackEnd() {
        FirebaseDatabase.reset();
        FirebaseFirestore.reset();
        FirebaseAuth.reset();
        AppApiServer.reset();
        LaunchApp.startBackEnd();
    }

    public static void stopBackEnd() {
        // Leaving the player stops its service: onDestroy cancels the timer that sends the progress ticks.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        AppApiServer.stop();
    }

    /** Creates a service as the system does when the app starts or binds it; stopBackEnd destroys it. */
    public static <T extends Service> ServiceController<T> createService(Class<T> cls, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        services.add(service);
        return service;
    }

    /** The value stored at the database path, read once as the app reads it; null where there is none. */
    public static Object read(String path) throws InterruptedException {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        LaunchApp.settle();
        return value[0];
    }

    /** The activity that {@code from} started last, created and resumed as the system would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        LaunchApp.settle();
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(View view) throws InterruptedException {
        view.performClick();
        LaunchApp.settle();
    }

    /** From the welcome screen: the sign-up form, filled and sent. Returns the splash screen. */
    public static Activity signUpForm(String name, String email, String password) throws Exception {
        Activity splash = LaunchApp.startLauncher();
        tap(splash.findViewById(R.id.splash_btnSingup));
        type(splash, R.id.name, name);
        type(splash, R.id.signup_email, email);
        type(splash, R.id.signup_password, password);
        tap(splash.findViewById(R.id.signup));
        return splash;
    }

    /** A new account made through the sign-up form; returns the screen it leads to (the onboarding stories). */
    public static Activity signUp(String name, String email, String password) throws Exception {
        return follow(signUpForm(name, email, password));
    }

    /**
     * A new account through the sign-up form and the onboarding stories, left with "Remind me later":
     * returns the MainActivity it leads to.
     */
    public static Activity signedInMain(String name, String email, String password) throws Exception {
        Activity stories = signUp(name, email, password);
        View later = stories.findViewById(R.id.onboarding_stories_remind_later);
        for (int i = 0; i < 20 && !later.isShown(); i++) {
            LaunchApp.settle();
        }
        tap(later);
        return follow(stories);
    }
}
