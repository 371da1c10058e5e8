/*
 * Shows text notifications one at a time on the settings screen, ordered by getRowLimit with
 * higher values first. enqueue inserts an item and, when it lands at the head, wakes or starts a
 * single worker thread. The worker shows the head item and waits until it is no longer the head,
 * because it was cancelled, displaced or its timer ran out. Queue changes happen under the
 * object's monitor, and notifyAll is the signal between callers and the worker.
 */
package unnamed;

import java.util.Vector;

public final class NotificationQueue implements Runnable {
   private static NotificationQueue instance = new NotificationQueue();
   private Vector items = new Vector();
   private Thread worker;

   public static NotificationQueue getInstance() {
      return instance;
   }

   private NotificationQueue() {
      this.items = new Vector(1);
   }

   public final synchronized WordWrapper enqueue(String text, int type, int duration) {
      ScreenManager sett;
      if((sett = NavigationController.getInstance().getSettingsStore()) == null) {
         return null;
      } else {
         WordWrapper item;
         if((item = sett.newTextItem(text, type, duration)) == null) {
            throw new NullPointerException();
         } else {
            int index;
            // Skips past every item whose getRowLimit is at least the new one's, so equal
            // priorities keep their arrival order.
            for(index = 0; index < this.items.size() && ((WordWrapper)this.items.elementAt(index)).getRowLimit() >= item.getRowLimit(); ++index) {
               ;
            }

            this.items.insertElementAt(item, index);
            if(index == 0) {
               if(this.worker != null && this.worker.isAlive()) {
                  this.notifyAll();
               } else {
                  this.worker = new Thread(this, "MessageQueue");
                  this.worker.start();
               }
            }

            return item;
         }
      }
   }

   public final synchronized int cancel(WordWrapper item) {
      int index = this.items.indexOf(item);
      this.items.removeElement(item);
      // Only removing the displayed head needs to wake the worker; the return value is -1 if the
      // item was not queued.
      if(index == 0) {
         this.notifyAll();
      }

      return index;
   }

   public final void run() {
      ScreenManager sett = NavigationController.getInstance().getSettingsStore();

      while(true) {
         if(this.items.size() == 0) {
            // An empty queue clears the displayed item before the worker blocks again.
            sett.setCurrentItem((WordWrapper)null);
         }

         try {
            WordWrapper item;
            (item = this.waitForHead()).wrap();
            sett.setCurrentItem(item);
            this.waitAndExpire(item);
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   private synchronized WordWrapper waitForHead() throws InterruptedException {
      while(this.items.size() == 0) {
         this.wait();
      }

      return (WordWrapper)this.items.firstElement();
   }

   private synchronized void waitAndExpire(WordWrapper item) throws InterruptedException {
      while(this.items.indexOf(item) == 0) {
         if(item.wrapMode == 2) {
            long start = System.currentTimeMillis();
            this.wait(item.timeout);
            long elapsed = System.currentTimeMillis() - start;
            // Timed items keep their remaining time across wake-ups; e.g. 3000 ms, woken by an
            // enqueue after 1200 ms, leaves 1800 ms, and the item is dropped once 500 ms or less
            // remain.
            item.timeout = (int)((long)item.timeout - elapsed);
            if(item.timeout <= 500) {
               this.items.removeElement(item);
            }
         } else {
            this.wait();
         }
      }

      // drop timed entries that have been queued for more than a minute
      for(int i = this.items.size() - 1; i >= 0; --i) {
         WordWrapper queued;
         if((queued = (WordWrapper)this.items.elementAt(i)).wrapMode == 2) {
            long now = System.currentTimeMillis();
            if(now - queued.startTime > 60000L) {
               this.items.removeElement(queued);
            }
         }
      }

   }
}
