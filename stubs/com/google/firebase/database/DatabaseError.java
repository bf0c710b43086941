// Stand-in for the Firebase Realtime Database DatabaseError, passed to listeners when an operation fails.
package com.google.firebase.database;

public class DatabaseError {

    /**
     * Only this error code is defined here; the public class also has others, such as
     * PERMISSION_DENIED.
     */
    public static final int USER_CODE_EXCEPTION = -11;

    private final int mCode;
    private final String mMessage;

    DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
