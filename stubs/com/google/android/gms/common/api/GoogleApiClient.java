// Stand-in for Play services base's GoogleApiClient (com.google.android.gms.common.api): the connection to the
// device's Play services, which here is always available. An auto-managed client connects when its activity
// starts and disconnects when it stops; one auto-managed client per id and activity.
package com.google.android.gms.common.api;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final Map<FragmentActivity, Set<Integer>> sManagedIds = new WeakHashMap<>();

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private FragmentActivity mManagingActivity;
        private int mManagedId;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The API is ignored: the client connects the same way whatever APIs are added.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * The scope is ignored in this stub.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return enableAutoManage(activity, 0, listener);
        }

        /**
         * The listener is dropped: the connection here never fails, so nothing calls
         * onConnectionFailed, unlike Play services, which calls it on a failed connection.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            if (clientId < 0) {
                throw new IllegalArgumentException("clientId must be non-negative");
            }
            mManagingActivity = activity;
            mManagedId = clientId;
            return this;
        }

        /**
         * No check that an API was added, unlike Play services, whose build throws
         * IllegalArgumentException when addApi was never called.
         */
        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            if (mManagingActivity != null) {
                final FragmentActivity activity = mManagingActivity;
                final int id = mManagedId;
                synchronized (sManagedIds) {
                    Set<Integer> ids = sManagedIds.get(activity);
                    if (ids == null) {
                        ids = new HashSet<>();
                        sManagedIds.put(activity, ids);
                    }
                    if (!ids.add(id)) {
                        throw new IllegalStateException("Already managing a GoogleApiClient with id " + id);
                    }
                }
                activity.getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_START)
                    public void onStart() {
                        client.connect();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                    public void onStop() {
                        client.disconnect();
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        synchronized (sManagedIds) {
                            Set<Integer> ids = sManagedIds.get(activity);
                            if (ids != null) {
                                ids.remove(id);
                            }
                        }
                    }
                });
            }
            return client;
        }
    }
}
