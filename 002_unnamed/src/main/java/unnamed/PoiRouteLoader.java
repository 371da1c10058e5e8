/*
 * Sends two kinds of request to the owner's network, type 15 cast as ListResponse and type 16 cast
 * as NavStack, one at a time, and turns the replies into ListSyncListener callbacks. start
 * validates the request, stores it with its listener, optionally shows a progress text and submits
 * it. The network then calls responseReceived, where code 24 is decoded by parseData and code 25
 * yields a list of ids, or responseError, which may hand the error to a dialog. The busy flag is
 * shared across these methods; each path that notifies the listener clears it first, and
 * onStateChanged cancels whatever is pending.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PoiRouteLoader extends BaseItem implements ResponseListener, StateListener {
  public boolean showProgress;
  /**
   * The request in flight; cleared when a reply or error is handled or the state changes.
   */
  private Request pending;
  private ListSyncListener listener;
  /**
   * Set just before submitting; while set, start refuses new requests.
   */
  boolean busy;

  public PoiRouteLoader(int i, AppController controller) {
    super(652, controller);
    this.listener = null;
    this.showProgress = true;
    this.busy = false;
  }

  public final void onTick() {
  }

  public final void requestCancelled() {
  }

  /**
   * Decodes a type-24 reply into the pending ListResponse. At most two kind headers are read, so
   * fields holds 2 x 4 ints; any header past the second is left unread in the stream. Any read
   * failure reports an empty error message to the listener and clears busy.
   */
  private void parseData(byte[] data) {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    int[] fields = new int[8];
    try {
      // All headers precede all bodies, so they are buffered first. Example: a kind count of 3
      // still fills only indexes 0 to 3 and 4 to 7.
      byte kindCount = in.readByte();
      int idx = 0;
      // header per kind: type, value, long count, record count
      for (int i = 0; i < kindCount && i < 2; ++i) {
        fields[idx++] = in.readByte();
        fields[idx++] = in.readInt();
        fields[idx++] = in.readShort();
        fields[idx++] = in.readShort();
      }
      // The second pass takes header values from the buffer while bodies come from the stream in
      // order.
      idx = 0;
      for (int i = 0; i < kindCount && i < 2; ++i) {
        int type = fields[idx++];
        ((ListResponse) this.pending).slotTypes[i] = (byte) type;
        int a = fields[idx++];
        // Only kinds 1 and 2 store an offset; other kinds leave the slot offset untouched.
        switch (type) {
          case 1:
            ((ListResponse) this.pending).slotOffsets[i] = a;
            break;
          case 2:
            ((ListResponse) this.pending).slotOffsets[i] = a;
            break;
          default:
            break;
        }
        ((ListResponse) this.pending).slotSizes[i] = fields[idx++];
        // Longs are read for every kind so the stream advances, but only kinds 1 and 2 keep them,
        // in arrays sized by this kind's count on first use.
        for (int j = 0; j < fields[idx - 1]; ++j) {
          long big = in.readLong();
          switch (type) {
            case 1:
              if (((ListResponse) this.pending).startTimes == null) {
                ((ListResponse) this.pending).startTimes = new long[fields[idx - 1]];
              }
              ((ListResponse) this.pending).startTimes[j] = big;
              break;
            case 2:
              if (((ListResponse) this.pending).endTimes == null) {
                ((ListResponse) this.pending).endTimes = new long[fields[idx - 1]];
              }
              ((ListResponse) this.pending).endTimes[j] = big;
              break;
            default:
              break;
          }
        }
        ((ListResponse) this.pending).slotFlags[i] = fields[idx++];
        for (int j = 0; j < fields[idx - 1]; ++j) {
          switch (type) {
            case 1:
              if (((ListResponse) this.pending).entries == null) {
                ((ListResponse) this.pending).entries = new AddressBookEntry[fields[idx - 1]];
              }
              ((ListResponse) this.pending).entries[j] = new AddressBookEntry();
              ((ListResponse) this.pending).entries[j].read(in, false);
              break;
            case 2:
              if (((ListResponse) this.pending).pendingEntries == null) {
                ((ListResponse) this.pending).pendingEntries = new AddressBookEntry[fields[idx - 1]];
              }
              ((ListResponse) this.pending).pendingEntries[j] = new AddressBookEntry();
              ((ListResponse) this.pending).pendingEntries[j].read(in, false);
              break;
            default:
              break;
          }
        }
      }
      // Busy is cleared before notifying, so the listener may start a new request
      // from its callback.
      this.busy = false;
      this.listener.onResponse(this.pending);
    } catch (Exception e) {
      this.busy = false;
      this.listener.onError("");
    }
  }

  public final void start(Request request, ListSyncListener listener, boolean showProgress) {
    // With no listener there is nowhere to report, so the call is ignored. A null request and a
    // request while busy are refused with the same message.
    if (listener == null) {
      return;
    }
    if (request == null) {
      listener.onError(StringTable.getString(46));
      return;
    }
    if (this.busy) {
      listener.onError(StringTable.getString(46));
      return;
    }

    boolean ok = true;
    // Empty work is refused before anything is stored: a list with no entries, or a nav stack with
    // no updates, removals or items.
    if (request.getType() == 15) {
      ListResponse lr = (ListResponse) request;
      if (lr.entryCount == 0) {
        listener.onError(StringTable.getStringReplacedWith(40, "<app_name>",
            ServerConfig.appName));
        ok = false;
      }
    } else if (request.getType() == 16) {
      NavStack ns = (NavStack) request;
      if ((ns.updateFlag == 0) && (ns.removeFlag == 0) && (ns.itemCount == 0)) {
        listener.onError(StringTable.getStringReplacedWith(42, "<app_name>",
            ServerConfig.appName));
        ok = false;
      }
    }
    if (!ok) {
      return;
    }
    // State is stored only after validation, so a refused call leaves the previous listener and
    // request in place.
    this.listener = listener;
    this.pending = request;
    this.showProgress = showProgress;
    if ((request.getType() == 15) && (((ListResponse) this.pending).entryCount > 0)) {
      if (showProgress) {
        ((GameController) super.owner).fetch(this,
            StringTable.getString(150));
      }
      this.busy = true;
      ((GameController) super.owner).getNetwork().submit(
          (ListResponse) this.pending, this, showProgress ? 50 : 10);
    } else if (request.getType() == 16) {
      if (this.showProgress) {
        // The status text follows priority: additions first, then updates, then removals.
        if (((NavStack) this.pending).itemCount > 0) {
          ((GameController) super.owner).fetch(this,
              StringTable.getString(148));
        } else if (((NavStack) this.pending).updateFlag > 0) {
          ((GameController) super.owner).fetch(this,
              StringTable.getString(147));
        } else if (((NavStack) this.pending).removeFlag > 0) {
          ((GameController) super.owner).fetch(this,
              StringTable.getString(149));
        }
      }
      this.busy = true;
      ((GameController) super.owner).getNetwork().submit((NavStack) this.pending,
          this, showProgress ? 50 : 10);
    }
  }

  /**
   * When MessageDialogs.showDialog returns true the error is left to that dialog: busy and pending
   * stay as they are and the listener is not called. Otherwise sound is turned off and a message
   * is chosen.
   */
  public final void responseError(Request request, byte code, String msg) {
    String err = null;
    boolean ok = true;
    if (request.getType() == 16) {
      if (!MessageDialogs.showDialog(code, request, this)) {
        super.owner.toggleSound(false);
        // For a type-16 request, code -98 gives string 43, -97 gives 45, -96 gives 76 and -95
        // gives 42; other codes use the generic message.
        switch (code) {
          case -98:
            switch (request.getType()) {
              case 15:
                err = StringTable.getStringReplacedWith(41,
                    "<app_name>", ServerConfig.appName);
                break;
              case 16:
                err = StringTable.getStringReplacedWith(43,
                    "<app_name>", ServerConfig.appName);
                break;
            }
            break;
          case -97:
            err = StringTable.getStringReplacedWith(45, "<app_name>",
                ServerConfig.appName);
            break;
          case -96:
            err = StringTable.getString(76);
            break;
          case -95:
            switch (request.getType()) {
              case 15:
                err = StringTable.getStringReplacedWith(40,
                    "<app_name>", ServerConfig.appName);
                break;
              case 16:
                err = StringTable.getStringReplacedWith(42,
                    "<app_name>", ServerConfig.appName);
                break;
            }
            break;
          default:
            err = MessageDialogs.getErrorMessage(code, msg);
            break;
        }
      } else {
        ok = false;
      }
    } else if (request.getType() == 15) {
      // Type-15 errors use the generic message for the code.
      if (!MessageDialogs.showDialog(code, request, this)) {
        super.owner.toggleSound(false);
        err = MessageDialogs.getErrorMessage(code, msg);
      } else {
        ok = false;
      }
    }
    // For request types other than 15 and 16, err stays null and the listener receives null.
    if (ok) {
      this.pending = null;
      this.busy = false;
      this.listener.onError(err);
      this.pending = null;
    }
  }

  public final void responseReceived(Request request, byte code, byte[] data) {
    // Code 24 reports through parseData and code 25 reports here; other codes call no listener and
    // do not touch busy.
    switch (code) {
      case 24:
        parseData(data);
        break;
      case 25:
        // Ids are read only when items were added; a read failure is swallowed and the response is
        // still delivered.
        if (((NavStack) request).itemCount >= 1) {
          DataInputStream in = new DataInputStream(new ByteArrayInputStream(
              data));
          try {
            byte count = in.readByte();
            if (count > 0) {
              ((NavStack) request).ids = new long[count];
              for (int i = 0; i < count; ++i) {
                ((NavStack) request).ids[i] = in.readLong();
              }
            }
          } catch (Exception e) {
          }
        }
        this.busy = false;
        this.listener.onResponse(request);
        break;
      default:
        break;
    }
    // Pending is cleared for every code, after the listener has been called.
    this.pending = null;
  }

  /**
   * Runs on any state change whatever running is: an outstanding request is cancelled, busy is
   * cleared, sound is turned back on and the owner refreshed.
   */
  public final void onStateChanged(boolean running) {
    if (this.pending != null) {
      ((GameController) super.owner).getNetwork().cancelRequest(this.pending);
      this.pending = null;
    }
    this.busy = false;
    super.owner.toggleSound(true);
    super.owner.refresh();
  }

  public final void endOfResponse(Request request) {
  }
}
