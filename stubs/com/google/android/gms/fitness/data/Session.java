// Stand-in for Play services fitness' Session (com.google.android.gms.fitness.data): a timed activity session.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {

    private final String mName;
    private final String mIdentifier;
    /**
     * Nothing reads this in the stub, unlike Play services' Session, whose getDescription returns
     * it.
     */
    private final String mDescription;
    private final String mActivity;
    private final long mStartTimeMillis;
    private final long mEndTimeMillis;

    private Session(Builder builder) {
        mName = builder.mName;
        mIdentifier = builder.mIdentifier;
        mDescription = builder.mDescription;
        mActivity = builder.mActivity;
        mStartTimeMillis = builder.mStartTimeMillis;
        mEndTimeMillis = builder.mEndTimeMillis;
    }

    public String getName() {
        return mName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getActivity() {
        return mActivity;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {

        private String mName;
        private String mIdentifier;
        private String mDescription;
        private String mActivity;
        private long mStartTimeMillis;
        private long mEndTimeMillis;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            mStartTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            mEndTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Session build() {
            if (mStartTimeMillis <= 0) {
                throw new IllegalStateException("Start time should be specified");
            }
            if (mEndTimeMillis != 0 && mEndTimeMillis < mStartTimeMillis) {
                throw new IllegalStateException("End time should be later than start time");
            }
            return new Session(this);
        }
    }
}
