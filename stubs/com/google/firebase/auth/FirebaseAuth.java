// Stand-in for Firebase Auth, a sign-in service: accounts are kept in memory for the life of the process.
// Email accounts: sign-up refuses a malformed or taken email and a password under six characters; sign-in
// refuses an unknown email and a wrong password. Google and Facebook credentials: the credential's token is
// taken as the account's email address (the Google and Facebook sign-in stand-ins hand out the chosen
// account's email as the token); the account with that email is found, or made, and gets the provider.
// A token without '@' names an account of its own, with no email. A provider account takes its display
// name from the provider's profile: the name part of the run's setting for that provider
// (auth.google.account / auth.facebook.account, "email,Display Name") when it names the same email.
// Password reset: the reset code is only written to the log (tag FirebaseAuth), as the mail would carry it.
// Results and state listeners arrive on the main thread.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.internal.MainThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final String TAG = "FirebaseAuth";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth sInstance;

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, String> mResetCodes = new LinkedHashMap<>();
    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Random mRandom = new Random();
    /**
     * Held in memory only, so nobody is signed in after a restart, unlike Firebase Auth, which
     * keeps the user signed in.
     */
    private FirebaseUser mCurrentUser;

    private static final class Account {
        final String uid;
        final String email;
        String password;
        String displayName;
        final List<String> providers = new ArrayList<>();

        Account(String uid, String email) {
            this.uid = uid;
            this.email = email;
        }
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** Stand-in only, for tests: forgets every account and the signed-in user. */
    public static synchronized void reset() {
        sInstance = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** The signed-in user's uid, or null when nobody is signed in. */
    public synchronized String getUid() {
        return mCurrentUser == null ? null : mCurrentUser.getUid();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        mListeners.add(listener);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public void signOut() {
        setCurrent(null);
    }

    // ---------------------------------------------------------------- email accounts

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        synchronized (this) {
            if (!isEmail(email)) {
                return fail(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
            }
            if (mAccounts.containsKey(key(email))) {
                return fail(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
            }
            if (password.length() < 6) {
                return fail(weakPassword());
            }
            Account account = new Account(newId(28), email.trim());
            account.password = password;
            account.providers.add("password");
            mAccounts.put(key(email), account);
            return signIn(account);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        synchronized (this) {
            if (!isEmail(email)) {
                return fail(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
            }
            Account account = mAccounts.get(key(email));
            if (account == null) {
                return fail(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            if (account.password == null || !account.password.equals(password)) {
                return fail(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
            }
            return signIn(account);
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        synchronized (this) {
            // A malformed email is not checked first, so it gives ERROR_USER_NOT_FOUND, unlike
            // Firebase Auth, which reports it as badly formatted.
            Account account = mAccounts.get(key(email));
            if (account == null) {
                return fail(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            String code = newId(32);
            // Codes here never expire, unlike Firebase Auth's password reset codes.
            mResetCodes.put(code, key(email));
            Log.i(TAG, "Password reset code for " + account.email + ": " + code);
            return MainThread.succeed(null);
        }
    }

    public Task<Void> confirmPasswordReset(String code, String newPassword) {
        checkNotEmpty(code);
        checkNotEmpty(newPassword);
        synchronized (this) {
            String accountKey = mResetCodes.get(code);
            Account account = accountKey == null ? null : mAccounts.get(accountKey);
            if (account == null) {
                return fail(new FirebaseAuthActionCodeException("ERROR_INVALID_ACTION_CODE", "The out of band code is invalid. This can happen if the code is malformed, expired, or has already been used."));
            }
            if (newPassword.length() < 6) {
                return fail(weakPassword());
            }
            account.password = newPassword;
            mResetCodes.remove(code);
            return MainThread.succeed(null);
        }
    }

    // ---------------------------------------------------------------- provider credentials

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("null reference");
        }
        synchronized (this) {
            String token = credential.mToken.trim();
            String accountKey = isEmail(token) ? key(token) : credential.getProvider() + ":" + token;
            // The account with this email is reused whatever providers it already has, unlike
            // Firebase Auth, which by default can refuse a credential whose email already belongs
            // to an account with another provider.
            Account account = mAccounts.get(accountKey);
            if (account == null) {
                account = new Account(newId(28), isEmail(token) ? token : null);
                mAccounts.put(accountKey, account);
            }
            if (account.displayName == null) {
                account.displayName = providerName(credential.getProvider(), token);
            }
            if (!account.providers.contains(credential.getProvider())) {
                account.providers.add(credential.getProvider());
            }
            return signIn(account);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Task<AuthResult> signIn(Account account) {
        final FirebaseUser user = new FirebaseUser(account.uid, account.email, account.displayName, account.providers);
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                setCurrent(user);
                source.setResult(new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                });
            }
        });
        return source.getTask();
    }

    private void setCurrent(FirebaseUser user) {
        boolean changed;
        synchronized (this) {
            String before = mCurrentUser == null ? null : mCurrentUser.getUid();
            String after = user == null ? null : user.getUid();
            changed = before == null ? after != null : !before.equals(after);
            mCurrentUser = user;
        }
        if (changed) {
            for (final AuthStateListener listener : mListeners) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListeners.contains(listener)) {
                            listener.onAuthStateChanged(FirebaseAuth.this);
                        }
                    }
                });
            }
        }
    }

    private static <T> Task<T> fail(Exception e) {
        return MainThread.fail(e);
    }

    private static String providerName(String provider, String token) {
        String setting = System.getProperty(GoogleAuthProvider.PROVIDER_ID.equals(provider)
                ? "auth.google.account" : "auth.facebook.account", "");
        int comma = setting.indexOf(',');
        if (comma < 0 || !setting.substring(0, comma).trim().equalsIgnoreCase(token)) {
            return null;
        }
        String name = setting.substring(comma + 1).trim();
        return name.length() == 0 ? null : name;
    }

    private static FirebaseAuthWeakPasswordException weakPassword() {
        return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    private static void checkNotEmpty(String s) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static boolean isEmail(String s) {
        return s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    private String newId(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
