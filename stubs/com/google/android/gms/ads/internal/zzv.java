/*
 * Stand-in of the Google Mobile Ads internal service locator (com.google.android.gms.ads.internal.zzv)
 * for this project, with the services the project's code asks it for: a shared background looper,
 * a registry of state listeners and view-tree helpers. Not the SDK's own code.
 */
package com.google.android.gms.ads.internal;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import lornevia.theme.BooleanStateListener;

public final class zzv {
    private static final LooperHolder LOOPER = new LooperHolder();
    private static final StateRegistry STATE = new StateRegistry();
    private static final ViewHelper VIEWS = new ViewHelper();
    private static final Utils UTILS = new Utils();

    private zzv() {
    }

    public static LooperHolder zzcZ() {
        return LOOPER;
    }

    public static Utils zzcJ() {
        return UTILS;
    }

    public static StateRegistry zzcM() {
        return STATE;
    }

    public static ViewHelper zzcL() {
        return VIEWS;
    }

    /** A background looper shared by its users; it stops when the last one releases it. */
    public static final class LooperHolder {
        private HandlerThread thread;
        private int users;

        public synchronized Looper getLooper() {
            if (thread == null) {
                thread = new HandlerThread("AdsLooper");
                thread.start();
            }
            users++;
            return thread.getLooper();
        }

        public synchronized void releaseLooper() {
            if (users > 0 && --users == 0 && thread != null) {
                thread.quitSafely();
                thread = null;
            }
        }
    }

    /** Listeners of a state that can be switched on and off. */
    public static final class StateRegistry {
        private final List<BooleanStateListener> listeners = new ArrayList<BooleanStateListener>();

        public synchronized void registerListener(BooleanStateListener listener) {
            listeners.add(listener);
        }
    }

    /** View-tree helpers. */
    public static final class ViewHelper {
        /** Removes a global layout listener from the observer. */
        public void a(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /** Ad utilities; the project's code only asks for them. */
    public static final class Utils {
    }
}
