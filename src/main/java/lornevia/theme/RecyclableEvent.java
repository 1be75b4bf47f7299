/*
 * Event object with a static pool. obtain takes the first pooled instance or makes a new one.
 * recycle clears every field and adds the instance to the pool while the pool holds fewer than 24.
 * The recycled flag turns a second recycle into a no-op, so one instance cannot enter the pool
 * twice. finalize recycles any event that was never recycled.
 */
package lornevia.theme;

import java.util.LinkedList;
import java.util.List;

public class RecyclableEvent {
    public String eventId;        ///事件id
    public String eventType;
    public int    code;
    public int    status;
    public String extra;
    public String payload;
    public long   startTime;
    public long   endTime;

    private static final List<RecyclableEvent> pool = new LinkedList<>();
    private boolean recycled = false;

    public static RecyclableEvent obtain() {
        RecyclableEvent ret = null;
        synchronized (pool) {
            if (pool.size() > 0) {
                ret = pool.remove(0);
            }
        }

        if (ret == null) {
            ret = new RecyclableEvent();
        }

        ret.recycled = false;

        return ret;
    }

    public synchronized void recycle() {
        if (recycled) {
            return;
        }

        recycled = true;
        eventId = null;
        eventType = null;
        payload = null;
        extra = null;
        startTime = 0l;
        endTime = 0l;
        code = 0;
        status = 0;

        synchronized (pool) {
            if (pool.size() < 24) {
                pool.add(pool.size(), this);
            }
        }
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        if (!recycled) {
            recycle();
        }

        super.finalize();
    }

}
