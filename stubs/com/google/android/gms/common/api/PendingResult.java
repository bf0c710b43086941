// Stand-in for Play services base's PendingResult (com.google.android.gms.common.api): a result handed to a callback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
