/*
 * Lazily created singleton that reads two values from a SceneValueProvider and passes them to
 * weakly held SceneListener objects. init must run before buildSnapshot or notifyListeners,
 * because it looks up the provider, makes a Handler on the main looper, and creates the two tasks
 * and the listener list. DataRefreshTask calls buildSnapshot and posts the result back through the
 * handler. PackageReportTask kills packages' background processes and then posts a call to
 * notifyListeners. Every walk over the listener list locks on the list itself.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Loads scene values and notifies the registered listeners.
 */
public class SceneDataLoader implements SceneMarker {
    private SceneValueProvider provider;


    /**
     * Weak references let listeners be collected without unregistering, and the list object
     * doubles as the lock for every iteration.
     */
    ArrayList<WeakReference<SceneListener>> listeners;

    /**
     * Built on the main looper in init, so every Runnable posted to it runs on the main thread.
     */
    Handler handler;

    /**
     * The static singleton instance.
     */
    public static volatile SceneDataLoader instance;

    private DataRefreshTask refreshTask;
    private PackageReportTask packageTask;

    public boolean initialized;

    /**
     * Cached by buildSnapshot and read later by notifyListeners.
     */
    private double primaryValue = 0.0;
    private double secondaryValue = 0.0;

    /**
     * Cleared by RefreshNotifier once it has notified every listener.
     */
    boolean notifying = false;


    /**
     * Get the singleton instance
     *
     * @return instance of this class
     */
    public static SceneDataLoader getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (SceneDataLoader.class) {
                if (instance == null) {
                    instance = new SceneDataLoader();
                }
            }
        }
        return instance;
    }

    public static void reportPackages(Context context, List<ScenePackage> packages) {
        Iterator packageIterator = packages.iterator();

        while(packageIterator.hasNext()) {
            ScenePackage pkg = (ScenePackage)packageIterator.next();
            // Background processes are killed one package at a time, in list order; an empty list
            // kills nothing.
            ProcessKiller.killBackground(context, pkg.packageName);

        }

        // Blocks the calling thread for 500 ms after the kills, before PackageReportTask posts its
        // notification.
        SystemClock.sleep(500L);
    }

    public SceneSnapshot buildSnapshot() {
        boolean flag = isEnabled();
        this.provider.refresh();
        // Both values go into fields as well as into the snapshot, so a later notifyListeners call
        // passes on the same numbers.
        this.secondaryValue = provider.getSecondaryValue();
        primaryValue = provider.getPrimaryValue();
        // The snapshot always gets an empty, immutable package list.
        List<ScenePackage> list = Collections.emptyList();
        return new SceneSnapshot(primaryValue, secondaryValue, flag, list);
    }

    public boolean isEnabled() {
        return false;
    }

    public void init() {
        this.provider = (SceneValueProvider)ServiceRegistry.getInstance().getService(SceneValueProvider.class);
        Context context = SceneryContext.getContext();
        handler = new Handler(context.getMainLooper());
        packageTask = new PackageReportTask(this);
        refreshTask = new DataRefreshTask(this, true);
        listeners = new ArrayList<WeakReference<SceneListener>>();
        initialized = true;
    }

    /**
     * Reached through ListenerNotifyTask on the main thread; it passes the secondary value as the
     * first argument and the primary as the second, and skips listeners that have been collected.
     */
    final void notifyListeners() {
        synchronized (this.listeners) {
            Iterator<WeakReference<SceneListener>> listenerIterator = this.listeners.iterator();

            while(listenerIterator.hasNext()) {
                WeakReference<SceneListener> weakListener = listenerIterator.next();
                SceneListener itemListener = (SceneListener)weakListener.get();
                if (itemListener != null) {
                    itemListener.onValuesChanged(this.secondaryValue, this.primaryValue);
                }
            }

        }
    }


}
