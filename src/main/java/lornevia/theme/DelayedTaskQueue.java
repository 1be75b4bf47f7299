/*
 * Calls reset on each queued value once it falls due, running on the supplied Handler's thread.
 * Posted values land in pending. A single runner merges them into scheduled, which it keeps sorted
 * by timestamp and unique by key, then resets the expired head entries and re-posts itself for the
 * next timestamp. Within this class, both lists are touched under lock.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class DelayedTaskQueue {
   final Object lock = new Object();
   private Handler handler = null;
   LinkedList<ExpirableValue> pending = null;
   LinkedList<ExpirableValue> scheduled = null;
   private Runnable runner = new Runnable() {
      @Override
      public void run() {
         synchronized(lock) {
            runDue(scheduled, SystemClock.elapsedRealtime());
            if (scheduled.size() != 0) {
               // Timestamps are measured against SystemClock.elapsedRealtime, so the next wake-up
               // is the head's timestamp minus now, clamped to 0 once it is past.
               long remaining = scheduled.get(0).getTimestamp() - SystemClock.elapsedRealtime();
               long delay = remaining;
               if (remaining < 0L) {
                  delay = 0L;
               }

               scheduleRun(delay);
            }

         }
      }
   };

   public DelayedTaskQueue(Handler handler) {
      this.pending = new LinkedList<>();
      this.scheduled = new LinkedList<>();
      this.handler = handler;
   }

   /**
    * Null is ignored. The add happens later on the handler thread, followed by a zero-delay run
    * that merges the value in.
    */
   public void post(final ExpirableValue value) {
      if(value != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               synchronized(lock) {
                  pending.add(value);
                  scheduleRun(0L);
               }

            }
         });
      }
   }

   /**
    * Resets every value in both lists at once, whatever its timestamp, and empties both lists.
    */
   public void runAll() {
      synchronized(this.lock) {
         this.drain(this.pending);
         this.drain(this.scheduled);
      }
   }

   /**
    * Removes only the first scheduled entry with this key, and does not call reset on it; values
    * still in pending are not searched. A zero-delay run then recomputes the next wake-up.
    */
   public void cancel(String key) {
      synchronized(this.lock) {
         Iterator<ExpirableValue> iterator = this.scheduled.iterator();

         ExpirableValue value;
         do {
            if(!iterator.hasNext()) {
               return;
            }

            value = iterator.next();
         } while(!value.getKey().equals(key));

         iterator.remove();
         this.scheduleRun(0L);
      }
   }

   private void drain(LinkedList<ExpirableValue> list) {
      if(list != null) {
         Iterator<ExpirableValue> iterator = list.iterator();

         while(iterator.hasNext()) {
            iterator.next().reset();
         }

         list.clear();
      }
   }

   private void scheduleRun(long delay) {
      if(this.handler != null) {
         // Removing first means at most one runner callback is queued, so each call replaces the
         // earlier wake-up.
         this.handler.removeCallbacks(this.runner);
         this.handler.postDelayed(this.runner, delay);
      }
   }

   private LinkedList<ExpirableValue> takePending() {
      synchronized(this.lock) {
         // Java monitors are reentrant, so this call succeeds from inside the runner's
         // synchronized block.
         LinkedList<ExpirableValue> taken = this.pending;
         this.pending = new LinkedList<>();
         return taken;
      }
   }

   // Moves the pending values into the list, replacing entries with the same key and keeping timestamp order.
   private void insertSorted(LinkedList<ExpirableValue> list) {
      ListIterator<ExpirableValue> pendingIterator = this.takePending().listIterator(0);

      while(true) {
         ExpirableValue value;
         do {
            if(!pendingIterator.hasNext()) {
               return;
            }

            value = pendingIterator.next();
            // Only the first entry with the same key is dropped, so if two pending values share a
            // key, the later one replaces the earlier.
            ListIterator<ExpirableValue> sameKeyIterator = list.listIterator(0);

            while(sameKeyIterator.hasNext()) {
               if(sameKeyIterator.next().getKey().equals(value.getKey())) {
                  sameKeyIterator.remove();
                  break;
               }
            }

            boolean notFound = false;
            ListIterator<ExpirableValue> positionIterator = list.listIterator(0);

            boolean found;
            while(true) {
               found = notFound;
               if(!positionIterator.hasNext()) {
                  break;
               }

               // Strictly greater means a new value with an equal timestamp goes after existing
               // ones. Example: with timestamps 10, 20, 30 and a new 20, the scan stops at 30 with
               // previousIndex 2, giving 10, 20, 20, 30.
               if(positionIterator.next().getTimestamp() > value.getTimestamp()) {
                  found = true;
                  break;
               }
            }

            if(found) {
               int index = positionIterator.previousIndex();
               if(index == -1) {
                  list.addFirst(value);
                  continue;
               }

               list.add(index, value);
               continue;
            }

            // No later timestamp was found, which includes an empty list, so the value goes at the
            // end.
            list.addLast(value);
         } while(true);
      }
   }

   final void runDue(LinkedList<ExpirableValue> list, long now) {
      this.insertSorted(list);
      LinkedList<ExpirableValue> due = new LinkedList<>();

      // The list is sorted, so the scan stops at the first head that is not expired at now.
      while(list.size() > 0 && list.getFirst().isExpiredAt(now)) {
         due.add(list.removeFirst());
      }

      Iterator<ExpirableValue> iterator = due.iterator();

      while(iterator.hasNext()) {
         ExpirableValue value = iterator.next();

         try {
            // Exceptions are swallowed so that one failing reset does not skip the remaining due
            // values.
            value.reset();
         } catch (Exception ignored) {
         }
      }

   }
}
