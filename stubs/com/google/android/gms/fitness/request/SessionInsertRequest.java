// Stand-in for Play services fitness' SessionInsertRequest (com.google.android.gms.fitness.request).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Session;

public class SessionInsertRequest {

    private final Session mSession;

    private SessionInsertRequest(Session session) {
        mSession = session;
    }

    public Session getSession() {
        return mSession;
    }

    public static class Builder {

        private Session mSession;

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        /**
         * No end-time check here; Play services refuses to insert a session that has no end time.
         */
        public SessionInsertRequest build() {
            if (mSession == null) {
                throw new IllegalStateException("Must specify a valid session");
            }
            return new SessionInsertRequest(mSession);
        }
    }
}
