/*
 * Keeps a list of listeners per event type and forwards each event to the listeners registered for
 * its eventType. It is itself a listener, so events are posted through onEvent. One instance is
 * created lazily. The map is guarded by its own lock and each list by a lock on that list. Because
 * unregister drops a type's list once it is empty, register rechecks the map under the list lock
 * and retries if its list was removed in the meantime.
 */
package lornevia.theme;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务事件管理
 * 各业务之间使用EventBus实现数据回调。 实现原理：观察者
 */
public class EventBus implements EventListener {

    private static EventBus instance;
    /**
     * LinkedHashMap is not thread-safe by itself, so every access below happens inside
     * synchronized (listeners).
     */
    private Map<String, CopyOnWriteArrayList<EventListener>> listeners = new LinkedHashMap<>();

    private EventBus() {
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }

        return instance;
    }

    /**
     * 注册监听
     *
     * @param eventType 事件类型id
     * @param listener  事件监听器
     */
    public boolean register(String eventType, EventListener listener) {
        boolean result = false;
        if (listener == null || TextUtils.isEmpty(eventType)) {
            return false;
        }
        CopyOnWriteArrayList<EventListener> list;

        while (true) {
            synchronized (listeners) {
                list = listeners.get(eventType);
                if (list == null) {
                    list = new CopyOnWriteArrayList<EventListener>();
                    listeners.put(eventType, list);
                }
            }

            synchronized (list) {
                // The list may have been dropped from the map meanwhile; look it up again then.
                synchronized (listeners) {
                    if (listeners.get(eventType) != list) {
                        continue;
                    }
                }
                // A listener that is already in the list is not added twice, and the call then
                // returns false.
                if (!list.contains(listener)) {
                    list.add(listener);
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * 注销指定事件的监听
     *
     * @param eventType 事件类型id
     * @param listener  事件监听器
     */
    public boolean unregister(String eventType, EventListener listener) {
        boolean result = false;
        if (listener == null || TextUtils.isEmpty(eventType)) {
            return false;
        }

        CopyOnWriteArrayList<EventListener> list;
        synchronized (listeners) {
            list = listeners.get(eventType);
            if (list == null) {
                return false;
            }
        }
        synchronized (list) {
            result = list.remove(listener);
            // Removing the empty list lets a later register create a fresh one. Doing this while
            // holding the list lock is what lets register's recheck detect it.
            if (list.isEmpty()) {
                synchronized (listeners) {
                    listeners.remove(eventType);
                }
            }
        }
        return result;
    }

    @Override
    public void onEvent(RecyclableEvent event) {
        if (event == null) {
            return;
        }

        CopyOnWriteArrayList<EventListener> list;
        synchronized (listeners) {
            list = listeners.get(event.eventType);
            if (list == null) {
                return;
            }
        }
        // Delivery runs under the list lock, so register and unregister for this type wait until
        // every listener has returned.
        synchronized (list) {
            Iterator<EventListener> itr = list.iterator();
            while (itr.hasNext()) {
                EventListener l = itr.next();
                if (l != null) {
                    l.onEvent(event);
                }
            }
        }
    }

}
