package com.cyrilor.funnykeyboard;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the keyboard app com.cyrilor.funnykeyboard's theme service (action
 * com.cyrilor.funnykeyboard.action.BIND_SERVICE), for this project: another program, so it speaks
 * only the binder protocol. "com.cyrilor.lornevia.theme.ThemeSwitch": 1 applyTheme(String),
 * 2/3 register/unregisterCallback(binder), 4 isThemeInstalled(String), 5 isSwitched(), 6 isReady().
 * Callbacks get "com.cyrilor.lornevia.theme.ThemeSwitchCallback": 1 onThemeApplied(int, String)
 * or 2 onThemeFailed(int, String). A theme applies when its package is installed.
 */
public class ThemeService extends Service {
    static final String SWITCH = "com.cyrilor.lornevia.theme.ThemeSwitch";
    static final String CALLBACK = "com.cyrilor.lornevia.theme.ThemeSwitchCallback";

    /** The theme package the keyboard currently draws with; null for its own look. */
    public static volatile String currentTheme;

    private final List<IBinder> callbacks = new ArrayList<IBinder>();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(SWITCH);
                return true;
            }
            if (code < 1 || code > 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(SWITCH);
            switch (code) {
                case 1:
                    String theme = data.readString();
                    reply.writeNoException();
                    applyTheme(theme);
                    return true;
                case 2:
                case 3:
                    IBinder cb = data.readStrongBinder();
                    synchronized (callbacks) {
                        callbacks.remove(cb);
                        if (code == 2 && cb != null) {
                            callbacks.add(cb);
                        }
                    }
                    reply.writeNoException();
                    return true;
                case 4:
                    boolean installed = isInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(installed ? 1 : 0);
                    return true;
                default:
                    reply.writeNoException();
                    reply.writeInt(code == 5 ? (currentTheme != null ? 1 : 0) : 1);
                    return true;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void applyTheme(String theme) throws RemoteException {
        boolean ok = isInstalled(theme);
        if (ok) {
            currentTheme = theme;
        }
        List<IBinder> targets;
        synchronized (callbacks) {
            targets = new ArrayList<IBinder>(callbacks);
        }
        for (IBinder cb : targets) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(CALLBACK);
                data.writeInt(ok ? 0 : 1);
                data.writeString(theme);
                cb.transact(ok ? 1 : 2, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
