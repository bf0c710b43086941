/*
 * Checked exception carrying an IabResult: each constructor builds or takes the result, uses its
 * message as the exception message and keeps it for getResult; the three-argument form also
 * records the cause.
 */
package com.daltetia.aware.utils.util;

/**
 * Thrown by the synchronous inventory query; carries the failed result.
 */
public class IabException extends Exception {
    private IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        super(new IabResult(response, message).getMessage(), cause);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
