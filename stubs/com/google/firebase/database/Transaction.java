// Stand-in for the Firebase Realtime Database Transaction (handler, result, success, abort).
package com.google.firebase.database;

public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean mSuccess;
        final Object mValue;

        Result(boolean success, Object value) {
            mSuccess = success;
            mValue = value;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.mValue);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
