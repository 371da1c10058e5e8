/*
 * Runs map redraws on a background thread. Callers post update or draw requests, and the loop
 * updates map state and repaints the target, or only repaints its base, then sleeps on a lock that
 * every instance shares. While the view is visible and the interpolator has recent frames, the
 * loop also moves the view to an interpolated position at most once per 250 ms. Requests wake the
 * worker only after setForeground(true), which also takes the view's interpolator.
 */
package unnamed;

public final class FrameScheduler {
   private Paintable target;
   private MapView view;
   private MapCamera renderer;
   private MapViewEngine mapView;
   private static Object lock = new Object();
   private volatile boolean running = true;
   private volatile boolean updatePending = false;
   private volatile boolean waiting;
   private volatile boolean drawPending = false;
   private boolean paused;
   private boolean foreground = false;
   private long frameElapsed = 0L;
   private long waitMillis;
   private boolean needsUpdate;
   private boolean needsDraw;
   private FrameInterpolator interpolator;

   /**
    * Takes the renderer and state from the view once and starts the worker thread at priority 1;
    * mapView is fetched again in the loop if it is null here.
    */
   public FrameScheduler(Paintable target, MapView view) {
      this.target = target;
      this.view = view;
      this.renderer = this.view.getRenderer2();
      this.mapView = this.view.getState();
      Thread thread = new PollingThread(this);
      thread.setPriority(1);
      thread.start();
   }

   public final void setForeground(boolean foreground) {
      this.foreground = foreground;
      if (this.foreground) {
         this.interpolator = this.view.listener;
      }

   }

   /**
    * A paused loop still cycles but skips both the update and the repaint.
    */
   public final void requestUpdate(boolean paused) {
      this.updatePending = true;
      this.paused = paused;
      this.wakeWorker();
   }

   public final void requestDraw(boolean drawPending) {
      this.drawPending = drawPending;
      if (this.drawPending) {
         this.wakeWorker();
      }

   }

   /**
    * Clearing waiting under the lock stops the worker from blocking even if it has not reached its
    * wait yet; in background the call does nothing.
    */
   private void wakeWorker() {
      if (this.foreground) {
         synchronized(lock) {
            this.waiting = false;
            lock.notifyAll();
         }
      }
   }

   public final void runLoop() {
      long lastFrameTime = System.currentTimeMillis();
      long sleep = 1L;

      while(this.running) {
         if (this.mapView == null) {
            this.mapView = this.view.getState();
         }

         // Pending flags are copied and cleared, so requests that arrive during this pass are
         // handled on the next one; waiting is set first so that such a request can cancel the
         // wait below.
         this.waiting = true;
         this.needsUpdate = this.updatePending;
         this.needsDraw = this.drawPending;
         this.updatePending = false;
         this.drawPending = false;

         while(this.foreground && (this.needsUpdate || this.needsDraw)) {
            long now = System.currentTimeMillis();
            long frameStart = now;
            // Interpolated position updates are spaced at least 250 ms apart
            if (this.view.visible && this.interpolator.hasRecentFrames() && now - lastFrameTime >= 250L) {
               KeyFrame frame = this.interpolator.frameAt(now);
               lastFrameTime = now;
               this.view.setPosition(frame.x, frame.y, frame.heading);
            }

            if (!this.paused && this.needsUpdate) {
               this.mapView.update(this.frameElapsed);
               this.target.repaint();
            } else if (!this.paused && this.needsDraw) {
               this.target.paintBase();
            }

            this.needsDraw = false;
            this.needsUpdate = false;
            this.waitMillis = 30L;
            // Updates continue every 30 ms while the view is dirty, zooming or newly requested;
            // when idle but active, only a redraw follows, every 150 ms.
            if (!this.view.dirty && this.mapView.zoomFrames == 0 && !this.updatePending) {
               if (this.view.isActive2()) {
                  this.waitMillis = 150L;
                  this.needsDraw = true;
               }
            } else {
               this.needsUpdate = true;
            }

            this.updatePending = false;
            this.drawPending = false;
            if (this.view.visible) {
               // Shortens the wait to meet the next 250 ms position step: with the last step 100
               // ms ago, sleep is 150 and waitMillis stays min(150, 30) = 30.
               if ((sleep = 250L - (System.currentTimeMillis() - lastFrameTime)) <= 0L) {
                  sleep = 1L;
               }

               this.waitMillis = Math.min(sleep, this.waitMillis);
            }

            synchronized(lock) {
               try {
                  lock.wait(this.waitMillis);
               } catch (Exception e) {
               }
            }

            // The elapsed time includes the wait and feeds the next update.
            this.frameElapsed = System.currentTimeMillis() - frameStart;
         }

         this.needsUpdate = false;
         this.needsDraw = false;
         long now = System.currentTimeMillis();
         if (this.view.visible && this.interpolator != null && this.interpolator.hasRecentFrames()) {
            if (now - lastFrameTime >= 250L) {
               KeyFrame frame = this.interpolator.frameAt(now);
               lastFrameTime = now;
               this.view.setPosition(frame.x, frame.y, frame.heading);
            } else {
               sleep = Math.max(250L - (now - lastFrameTime), 1L);
            }
         }

         synchronized(lock) {
            try {
               // A visible view wakes after sleep ms and forces an update pass, so the
               // interpolated position keeps moving; a hidden view waits until wakeWorker or stop
               // clears waiting.
               while(this.waiting) {
                  if (this.view.visible) {
                     lock.wait(sleep);
                     this.waiting = false;
                     this.updatePending = true;
                  } else {
                     lock.wait();
                  }
               }
            } catch (Exception e) {
            }
         }
      }

   }

   public final void stop() {
      this.running = false;
      synchronized(lock) {
         this.waiting = false;
         lock.notifyAll();
      }
   }

   static boolean isRunning(FrameScheduler scheduler) {
      return scheduler.running;
   }
}
