package lornevia.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * A client of a service of the Google Play services app, bound by the service's start action.
 * The callbacks run on the given looper.
 */
public abstract class RemoteServiceClient {
    private static final String SERVICE_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final Handler handler;
    private final ServiceConnectionCallbacks callbacks;
    private final ServiceConnectionFailedListener failedListener;
    private IInterface service;
    private boolean connecting;
    private ServiceConnection connection;

    protected RemoteServiceClient(Context context, Looper looper, int clientId, ServiceConnectionCallbacks callbacks,
            ServiceConnectionFailedListener failedListener, String accountName) {
        this.context = context;
        this.handler = new Handler(looper);
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    protected abstract IInterface createServiceInterface(IBinder binder);

    protected abstract String getStartServiceAction();

    protected abstract String getServiceDescriptor();

    public synchronized void connect() {
        if (connecting || service != null) {
            return;
        }
        connecting = true;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (RemoteServiceClient.this) {
                    connecting = false;
                    service = createServiceInterface(binder);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onConnected(null);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (RemoteServiceClient.this) {
                    service = null;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onConnectionSuspended(1);
                    }
                });
            }
        };
        Intent intent = new Intent(getStartServiceAction()).setPackage(SERVICE_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            connecting = false;
            connection = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            });
        }
    }

    public synchronized boolean isConnected() {
        return service != null;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public synchronized void disconnect() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        connecting = false;
        service = null;
    }

    /**
     * The connected service; DeadObjectException when not connected.
     */
    public synchronized IInterface getService() throws DeadObjectException {
        if (service == null) {
            throw new DeadObjectException();
        }
        return service;
    }
}
