/*
 * Plays a sequence of audio clips on one worker thread. queue stores the source ids and wakes the
 * worker, which opens one stream per id, chains them in a new playerClass instance and creates,
 * prefetches and starts a Player. Playback is torn down by releasePlayer on endOfMedia, through
 * validate, on setAutoStart(false), on stop or on a setup error. releasePlayer closes the player
 * and streams and clears busy so that queue accepts work again. lock guards the hand-off of
 * requests to the worker, and this object's monitor guards busy and the teardown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
    implements Runnable, PlayerListener, VoicePromptPlayer, ParamChecker {

	private boolean busy;
  private boolean stopped;
  private boolean requested;
  private Thread thread;
  private Object lock;
  private int[] sourceIds;
  private ConcatInputStream playerSource;
  private InputStream[] streams;
  private Player player;
  private int volume;
  private boolean autoStart;
  private static int lastIndex;
  private DataLoader resolver;
  private Class playerClass;
  private String mediaType;
  private boolean useFallback;
  private AppController owner;
  private int sourceKind;
  private int count;
  private ListNode timeout;

  public SoundPlayer(AppController appViewer, int resourceMode,
      String mediaFormat, Class playerClass, boolean playLastFirst) {

    this.busy = false;
    this.lock = new Object();
    this.stopped = false;
    this.volume = 100;
    this.autoStart = true;
    this.owner = appViewer;
    this.thread = new Thread(this);
    this.thread.start();
    this.sourceKind = 1;
    this.mediaType = mediaFormat;
    this.playerClass = playerClass;
    lastIndex = -1;
    this.useFallback = playLastFirst;
  }

  /**
   * An id with any of its top 8 bits set is opened by the owner. Other ids go to the resolver when
   * sourceKind is 1, or to a class resource named through the localized string table when it is 3.
   * Any other sourceKind gives null.
   */
  private InputStream openStream(int sourceId) {
    InputStream inputStream = null;
    if ((sourceId & 0xFF000000) == 0) {
      if (this.sourceKind == 1) {
        inputStream = this.resolver.openIndexStream(sourceId);
      } else if (this.sourceKind == 3) {
        String target = LocalizedTextTable.getString(sourceId);
        inputStream = getClass().getResourceAsStream(target);
      }
    } else {
      inputStream = this.owner.openStream(sourceId);
    }
    return inputStream;
  }

  public final synchronized boolean isReady() {
    if (this.busy || !this.autoStart) {
      return false;
    }
    return true;
  }

  public final boolean queue(int[] sourceIds, int count) {
    // Refuses new work while a clip is in progress or playback is off; busy is cleared only by
    // releasePlayer. The worker takes this object's lock inside lock, so lock is taken only once
    // this one is let go.
    synchronized (this) {
      if (this.busy || !this.autoStart) {
        return false;
      }
      this.busy = true;
    }
    // After these lines this.sourceIds refers to the caller's own array, so the worker reads the
    // caller's ids, and changing them before playback starts changes what plays.
    synchronized (this.lock) {
      this.sourceIds = new int[sourceIds.length];
      System.arraycopy(sourceIds, 0, this.sourceIds, 0, sourceIds.length);
      this.sourceIds = sourceIds;
      this.count = count;
      // requested is set before notify, so a worker that is not yet waiting still sees the request
      // in its loop condition.
      this.requested = true;
      this.lock.notify();
    }
    return true;
  }

  /**
   * Turning playback off also tears down the current player and makes isReady and queue refuse.
   * Turning it on only lets new requests in.
   */
  public final void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
    if (!this.autoStart) {
      releasePlayer();
    }
  }

  /**
   * The volume is applied only when the next player is created, as its VolumeControl level.
   */
  public final void setVolume(int volume) {
    this.volume = volume;
  }

  /**
   * The notify under lock wakes a waiting worker, which sees stopped and returns.
   */
  public final void stop() {
    releasePlayer();
    this.stopped = true;
    synchronized (this.lock) {
      this.lock.notify();
    }
  }

  /**
   * The listener is removed first so that no further events from this player reach playerUpdate. A
   * failure in stop is ignored so that close still runs. Null stream slots are skipped.
   */
  private synchronized void releasePlayer() {
    if (this.player != null) {
      this.player.removePlayerListener(this);
      try {
        this.player.stop();
      } catch (MediaException mediaException) {
      }
      this.player.close();
    }
    if (this.streams != null) {
      for (int i = 0; i < this.streams.length; i++) {
        try {
          if (this.streams[i] != null) {
            this.streams[i].close();
            this.streams[i] = null;
          }
        } catch (Exception exception) {
        }
      }
    }
    this.streams = null;
    this.busy = false;
    this.player = null;
  }

  /**
   * Only endOfMedia ends playback, and all other events are ignored.
   */
  public final void playerUpdate(Player player, String eventType, Object source) {
    if (eventType != null && eventType.equals("endOfMedia")) {
      cancelTimeout();
      releasePlayer();
    }
  }

  private synchronized void cancelTimeout() {
    if (this.timeout != null) {
      EventPump.cancel(this.timeout);
      this.timeout = null;
    }
  }

  /**
   * This object is the one scheduled through EventPump in run. The call tears down the current
   * playback and always returns false.
   */
  public final boolean validate(int event) {
    cancelTimeout();
    releasePlayer();
    return false;
  }

  public final void run() {
    while (true) {
      synchronized (lock) {
        try {
          // The loop guards against spurious wakeups. requested is cleared at once, so one queue
          // call leads to one play.
          while (!this.requested && !this.stopped) {
            this.lock.wait();
          }
          this.requested = false;
          if (this.stopped)
            return;
          System.currentTimeMillis();
          // lastIndex is static, so it is shared by all instances. When it is not -1, one extra
          // stream is added after the queued ones. For example, count 3 gives a four-slot array
          // with that stream in slot 3.
          if (this.useFallback) {
            lastIndex = LocalizedTextTable.getCode(10);
          }
          this.streams = new InputStream[this.count + (lastIndex != -1 ? 1 : 0)];
          for (int i = 0; i < this.count; i++) {
            this.streams[i] = openStream(this.sourceIds[i]);
          }
          if (lastIndex != -1) {
            this.streams[this.count] = openStream(lastIndex);
          }
          // playerClass must be a ConcatInputStream subtype with an accessible no-argument
          // constructor. Otherwise newInstance or the cast throws, and the catch releases
          // everything.
          this.playerSource = (ConcatInputStream) this.playerClass.newInstance();
          this.playerSource.setStreams(this.streams);
          this.player = Manager.createPlayer(this.playerSource, this.mediaType);
          this.player.addPlayerListener(this);
          this.player.prefetch();
          VolumeControl volumeControl = (VolumeControl) ((Controllable) this.player)
              .getControl("VolumeControl");
          if (volumeControl != null) {
            volumeControl.setLevel(this.volume);
          }

          // The 25000 timeout is scheduled before the start, and cancelTimeout clears it on
          // endOfMedia. If autoStart is false here, the player stays prefetched and busy stays
          // true until it is released.
          this.timeout = EventPump.scheduleExisting(null, this, 25000);
          if (this.autoStart) {
            this.player.start();
          }
        } catch (Exception exception) {
          try {
            releasePlayer();
          } catch (Exception ignored) {
          }
        }
      }
    }
  }

  public final void setResolver(DataLoader resolver) {
    this.resolver = resolver;
  }
}
