/*
 * Manages a connection to the ad cache service and answers fetch requests through it. One lock
 * guards the client, the service interface and the application context. initialize records the
 * context and, depending on flags, connects now or follows a boolean state listener. The
 * connection callbacks fill or clear the service under that lock. fetchEntry falls back to an
 * empty entry whenever no service is available, and scheduleCleanup connects and postpones an
 * automatic disconnect.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.zzv;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.zzdl;
import com.google.android.gms.internal.zzdo;

@KeepAnnotation
public class CacheManager2 {
    /**
     * Non-null from connect until a failure, suspension or disconnect clears it; a non-null client
     * with a null service means a connection is still pending.
     */
    CacheServiceClient serviceClient;
    ICacheService cacheService;
    private Context appContext;
    /**
     * Guards every read and write of serviceClient, cacheService and appContext; connection
     * callbacks also notifyAll on it when the state changes.
     */
    final Object lock;
    /**
     * Reused for every scheduled disconnect, so removeCallbacks can cancel the previous posting
     * before a new one.
     */
    private final Runnable cleanupTask;

    public CacheManager2() {
        cleanupTask = new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        };
        lock = new Object();
    }

    /**
     * Does nothing until initialize has stored a context, or while a client already exists, so
     * repeated calls create one client at most.
     */
    final void connect() {
        synchronized(lock) {
            if (appContext != null && serviceClient == null) {
                serviceClient = createClient(new ServiceConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Clearing both fields lets the next connect build a fresh client.
                        synchronized(lock) {
                            serviceClient = null;
                            cacheService = null;
                            lock.notifyAll();
                            zzv.zzcZ().releaseLooper();
                            return;
                        }
                    }

                    @Override
                    public void onConnected(Bundle connectionHint) {
                        synchronized(lock) {
                            try {
                                // Runs under the lock so fetchEntry never sees a half-set service.
                                cacheService = serviceClient.getCacheService();
                            } catch (DeadObjectException e) {
                                Logger2.e("Unable to obtain a cache service instance.", e);
                                // disconnect clears the client, so a later connect can retry.
                                disconnect();
                            }
                            // Wakes waiters whether the service was obtained or not.
                            lock.notifyAll();
                            return;
                        }
                    }
                }, new ServiceConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        synchronized(lock) {
                            serviceClient = null;
                            cacheService = null;
                            lock.notifyAll();
                            zzv.zzcZ().releaseLooper();
                            return;
                        }
                    }
                });
                serviceClient.connect();
            }
            return;
        }
    }

    /**
     * Safe to call repeatedly: once serviceClient is null it does nothing.
     */
    final void disconnect() {
        synchronized(lock) {
            if (serviceClient != null) {
                // Only an active or in-progress connection is torn down; either way the fields are
                // cleared below.
                if ((serviceClient.isConnected()) || (serviceClient.isConnecting())) {
                    serviceClient.disconnect();
                }
                serviceClient = null;
                cacheService = null;
                // Pushes queued binder commands out right after the client is released.
                Binder.flushPendingCommands();
                zzv.zzcZ().releaseLooper();
            }
            return;
        }
    }

    /**
     * Holds the lock for the whole remote call, so connect and disconnect wait until it returns.
     */
    public zzdl fetchEntry(zzdo request) {
        synchronized(lock) {
            zzdl entry;
            // With no service, connected or not, the caller gets an empty zzdl instead of null.
            if (cacheService == null) {
                entry = new zzdl();
            } else {
                try {
                    // The proxy can return null here when the service replies without an entry, so
                    // null remains possible on this path.
                    entry = cacheService.fetch(request);
                } catch (RemoteException e) {
                    Logger2.e("Unable to call into cache service.", e);
                    entry = new zzdl();
                }
            }
            return entry;
        }
    }

    /**
     * Protected so tests or subclasses can supply a different client; it reads appContext, so it
     * must run after initialize.
     */
    protected CacheServiceClient createClient(ServiceConnectionCallbacks connectionCallbacks, ServiceConnectionFailedListener connectionFailedListener) {
        return new CacheServiceClient(appContext, zzv.zzcZ().getLooper(), connectionCallbacks, connectionFailedListener);
    }

    /**
     * Each call restarts the countdown: with a 5000 ms delay, calls at 0 s and 2 s lead to one
     * disconnect at 7 s.
     */
    public void scheduleCleanup() {
        if (AdFlags.CACHE_AUTO_DISCONNECT.get().booleanValue()) {
            synchronized(lock) {
                // connect is reentrant here because the lock is already held by this thread.
                connect();
                zzv.zzcJ();
                // Removing the pending task first keeps a single disconnect scheduled.
                MainThreadUtils.mainHandler.removeCallbacks(this.cleanupTask);
                zzv.zzcJ();
                MainThreadUtils.mainHandler.postDelayed(this.cleanupTask, AdFlags.CACHE_DISCONNECT_DELAY_MILLIS.get().longValue());
            }
        }
    }

    /**
     * Only the first non-null context is kept; later calls, and null contexts, change nothing.
     */
    public void initialize(Context context) {
        if (context != null) {
            synchronized(lock) {
                if (appContext == null) {
                    appContext = context.getApplicationContext();
                    // Connecting on init takes precedence; the state listener is registered only
                    // when that flag is off.
                    if (AdFlags.CACHE_CONNECT_ON_INIT.get().booleanValue()) {
                        connect();
                    } else if (AdFlags.CACHE_CONNECT_ON_STATE_CHANGE.get().booleanValue()) {
                        // The listener connects when told true and disconnects when told false, so
                        // the connection follows that state.
                        setCacheCallback(new BooleanStateListener() {
                            @Override
                            public void onStateChanged(boolean enabled) {
                                if (enabled) {
                                    connect();
                                } else {
                                    disconnect();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    protected void setCacheCallback(BooleanStateListener callback) {
        zzv.zzcM().registerListener(callback);
    }
}
