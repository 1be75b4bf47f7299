package com.daldato.library.dxbase;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lornevia.theme.IntentReceiver;
import lornevia.theme.ListenerHolder;

/**
 * The base library's broadcast source: a receiver registered with a(receiver, action) gets every
 * broadcast of that action the application receives. Receivers are held weakly, so registering
 * one does not keep it alive; a collected one is dropped at the next broadcast.
 */
public class DXBEventSource {
    private static final List<ListenerHolder> holders = new ArrayList<ListenerHolder>();
    private static final Set<String> actions = new HashSet<String>();

    private static final BroadcastReceiver dispatcher = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<IntentReceiver> targets = new ArrayList<IntentReceiver>();
            synchronized (holders) {
                for (Iterator<ListenerHolder> it = holders.iterator(); it.hasNext(); ) {
                    ListenerHolder holder = it.next();
                    IntentReceiver receiver = holder.listener.get();
                    if (receiver == null) {
                        it.remove();
                    } else if (holder.keys.contains(intent.getAction())) {
                        targets.add(receiver);
                    }
                }
            }
            for (IntentReceiver receiver : targets) {
                receiver.onReceive(intent);
            }
        }
    };

    public static void a(IntentReceiver receiver, String action) {
        synchronized (holders) {
            ListenerHolder holder = new ListenerHolder();
            holder.keys.add(action);
            holder.listener = new WeakReference<IntentReceiver>(receiver);
            holders.add(holder);
            if (actions.add(action)) {
                application().registerReceiver(dispatcher, new IntentFilter(action));
            }
        }
    }

    /** The running application, which the broadcasts are registered on. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
