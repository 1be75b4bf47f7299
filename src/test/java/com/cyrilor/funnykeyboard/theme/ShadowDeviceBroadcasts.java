package com.cyrilor.funnykeyboard.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Broadcasts reach receivers as on a device. Robolectric registers the manifest's receivers with
 * their actions only, so an intent with data (package:...) misses them; here they get their
 * manifest filters. And Robolectric gives an intent that names a receiver also to every receiver
 * whose actions match; here it reaches the named receiver only.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowDeviceBroadcasts extends ShadowContextImpl {
    private static final Set<ShadowApplication.Wrapper> checked = Collections.newSetFromMap(new WeakHashMap<>());

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        synchronized (ShadowDeviceBroadcasts.class) {
            Map<ShadowApplication.Wrapper, IntentFilter> hidden = new IdentityHashMap<>();
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                ComponentName receiver = new ComponentName(app, w.broadcastReceiver.getClass());
                if (checked.add(w)) {
                    w.intentFilter = manifestFilter(app, receiver, w.intentFilter);
                }
                if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(receiver.getClassName())) {
                    hidden.put(w, w.intentFilter);
                    w.intentFilter = new IntentFilter();
                }
            }
            try {
                super.sendBroadcast(intent);
            } finally {
                for (Map.Entry<ShadowApplication.Wrapper, IntentFilter> e : hidden.entrySet()) {
                    e.getKey().intentFilter = e.getValue();
                }
            }
        }
    }

    /** The manifest's filter of a receiver registered from the manifest (its actions alone), else registered. */
    private static IntentFilter manifestFilter(Application app, ComponentName receiver, IntentFilter registered) {
        List<IntentFilter> manifest;
        try {
            manifest = shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(receiver);
        } catch (IllegalArgumentException e) {
            return registered;
        }
        if (manifest.size() == 1 && manifest.get(0).countDataSchemes() > 0 && registered.countDataSchemes() == 0
                && actions(manifest.get(0)).equals(actions(registered))) {
            return new IntentFilter(manifest.get(0));
        }
        return registered;
    }

    private static List<String> actions(IntentFilter f) {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < f.countActions(); i++) {
            actions.add(f.getAction(i));
        }
        return actions;
    }
}
