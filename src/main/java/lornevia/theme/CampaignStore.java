/*
 * Keeps a list of request contexts whose names add keeps unique, ordered by load time. add stamps
 * each new item's load time from the clock, and enabled items get a time one day later. Adding a
 * disabled item evicts every enabled one. Other code reads the live list directly, removes entries
 * by name, or asks for the latest expiry.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CampaignStore {
   private List<RequestContext> items = null;

   CampaignStore() {
      this.items = new ArrayList<>();
   }

   List<RequestContext> getItems() {
      return this.items;
   }

   long latestExpiry() {
      long latest = 0L;

      RequestContext item;
      // The for-update clause runs after each next(), so every item is compared. An empty list
      // returns 0.
      for(Iterator<RequestContext> iterator = this.items.iterator(); iterator.hasNext(); latest = latest < item.getExpireTime()?item.getExpireTime():latest) {
         item = iterator.next();
      }

      return latest;
   }

   void add(RequestContext item) {
      Iterator<RequestContext> iterator = this.items.iterator();

      long now;
      while(iterator.hasNext()) {
         // A name that is already present wins: the new item is dropped and gets no load time.
         if(iterator.next().getName().equals(item.getName())) {
            return;
         }
      }

      now = System.currentTimeMillis();
      int delaySeconds;
      if(item.isEnabled()) {
         delaySeconds = 86400;
      } else {
         delaySeconds = 0;
      }

      // 86400 * 1000 = 86,400,000 fits in an int, so an enabled item loads one day after now and a
      // disabled one loads now.
      item.setLoadTime((long)(delaySeconds * 1000) + now);
      Iterator<RequestContext> enabledIterator;
      if(!item.isEnabled()) {
         enabledIterator = this.items.iterator();

         while(enabledIterator.hasNext()) {
            if(enabledIterator.next().isEnabled()) {
               enabledIterator.remove();
            }
         }
      }

      this.items.add(item);
      // Sorts by ascending load time. Collections.sort is stable, so equal times keep their
      // insertion order and index 0 holds the earliest.
      Collections.sort(this.items, new Comparator<RequestContext>() {
         @Override
         public int compare(RequestContext first, RequestContext second) {
            return first.getLoadTime() < second.getLoadTime()?-1:(first.getLoadTime() == second.getLoadTime()?0:1);
         }
      });
   }

   public int size() {
      return this.items.size();
   }

   boolean removeById(String name) {
      Iterator<RequestContext> iterator = this.items.iterator();

      RequestContext item;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         item = iterator.next();
      } while(!item.getName().equals(name));

      this.items.remove(item);
      return true;
   }

   /**
    * Matches by name, not identity, so any context with the same name removes the stored one.
    */
   boolean removeItem(RequestContext target) {
      Iterator<RequestContext> iterator = this.items.iterator();

      RequestContext item;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         item = iterator.next();
      } while(!item.getName().equals(target.getName()));

      this.items.remove(item);
      return true;
   }

   boolean firstIsTemporary() {
      return this.items.size() > 0 && this.items.get(0).isEnabled();
   }
}
