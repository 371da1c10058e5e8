/*
 * Base for the home screen. It opens the help, about and prompt dialogs, turns menu indices into
 * navigator actions, and opens or sends the user's position. Both position actions first check the
 * position tracker and show a confirmation alert when no usable fix exists. onEnter runs a
 * deferred position action stored in pendingAction and then clears it.
 */
package unnamed;

public abstract class HomeScreenBase extends BaseScreen4 {
  private boolean finished;
  /**
   * 0 means nothing is deferred, 1 runs openMyPosition and 2 runs sendMyPosition on the next
   * onEnter.
   */
  int pendingAction = 0;
  public int mode;
  /**
   * Taken from the context once, when the field is initialised, and used by every position check
   * afterwards.
   */
  private PositionTracker profile = context.getEventTransceiver();
  private Action callback;

  public HomeScreenBase() {
    new QueryBuilder(this);
    new HttpHelper(this);
    this.callback=new ReleasableHolder(this);
  }

  /**
   * Pending pushes are checked each time back is attempted, and back is always allowed.
   */
  public final boolean canGoBack() {
    SmsManager.getInstance().checkPendingPushes();
    return true;
  }

  protected final void showHelp() {
    String title = resources.get((short)714);
    String content = resources.get((short)38);


    RandomMath confirmAction = new RandomMath(this);
    navigator.show(DialogFactory.getInstance().createDialog(title, content, 
      confirmAction, ViewController.DEFAULT_VIEW, ViewController.DEFAULT_VIEW, 
      false));
  }

  protected abstract void initScreen();

  protected final void showAbout() {
    StringBuffer info = new StringBuffer(100);
    info.append(resources.get((short)894)+"\n");
    info.append("8.5.08\n");
    info.append("\n");
    info.append(resources.get((short)372));
    info.append("\n");
    info.append("\n");
    info.append(resources.get((short)324));
    info.append(": ");
    info.append("Sony-Ericsson/JP8_240x320_J179\n");
    info.append("2009-12-03 16:18\n");
    info.append(new StringBuffer().append("\n").append(resources.get((short)780)).toString());
    String content = info.toString();

    // The mode is reset to 0 before the about dialog opens with the shared callback.
    this.mode = 0;
    String title = resources.get((short)118);
    navigator.show(DialogFactory.getInstance().createDialog(title, content, 
      callback, false));
  }

  protected final void showPrompt() {
    String title = resources.get((short)319);
    String content = resources.get((short)320);
    navigator.show(DialogFactory.getInstance().createDialog(title, content, 
      callback, false));
  }

  protected final void sendMyPosition() {
    RecordEntry entry = context.getEventTransceiver().getIdleState();
    entry.name = resources.get((short)565);
    entry.label = resources.get((short)565);
    context.setCurrentPosition(entry);
    // The position counts as unusable when the tracker is idle, not ready or not fresh. In that
    // case the user gets a two-choice alert instead of action 24.
    if(profile.isIdle() || !profile.isReady() || !profile.isFresh()) {
      ShowMenuAction alert = new ShowMenuAction(this, context, 
        navigator);
        alert.show(resources.get((short)201), resources.get((short)734), 
                  resources.get((short)145), resources.get((short)146));
    } else
      navigator.handleAction(24, true);
  }

  protected static void showInbox() {
    navigator.handleAction(25, true);
  }

  /**
   * Index 0 resets the selection and index 5 saves settings; both return without navigating.
   * Indices 1, 3 and 4 navigate to the page with the same number, and index 2 goes to page 41. Any
   * other index leaves page at 0 and navigates there.
   */
  protected final void handleCommand(short index) {
    int page = 0;
    switch(index) {
      case 0: {
        context.resetSelection();
        return;
      }
      case 5: {
        settings.saveSettings(context);
        return;
      }
      case 2: {
        // Index 2 follows the live position when the tracker is ready. Otherwise, if a next route
        // exists, it zooms to the search result.
        if(context.getEventTransceiver().isReady())
          context.getEngineWrapper().setTracking(true);
        else if(context.hasNextRoute()) {
            InputEvent loc = context.getSearchService()
                .getValue();
            // The span passed is twice the radius, so a radius of 150 zooms over 300.
            context.getEngineWrapper().zoomTo(loc.latitude, 
              loc.longitude, loc.radius << 1);
        }

        page = 41;
        break;
      }
      case 1: {

        page = 1;
        break;
      }
      case 3: {

        page = 3;
        break;
      }
      case 4: {

        page = 4;
        break;
      }

    }
    this.navigator.handleAction(page, true);
  }

  protected final void openMyPosition() {
    // Uses the same unusable-position test as sendMyPosition, but with a different alert message.
    if(this.profile.isIdle() || !this.profile.isFresh()
      || !this.profile.isReady()) {
      ResetTask alert = new ResetTask(this, 
        this.context, 
        this.navigator);
        alert.show(resources.get((short)201), resources.get((short)708), 
                    resources.get((short)145), resources.get((short)146));
    } else
      showMyPositionScreen();
  }

  public final void onEnter() {

    // The finished flag makes action 35 fire at most once, on the first entry while the tracker is
    // idle.
    if(!this.finished && this.profile.isIdle()) {
      this.finished = true;
      this.navigator.handleAction(35, true);
    }
    if(this.pendingAction != 0) {
      switch(this.pendingAction) {
        case 1: {
          this.openMyPosition();
          break;
        }
        case 2: {
          this.sendMyPosition();
          break;

        }
      }
      // Clearing here makes a deferred action run only once, however often the screen is
      // re-entered.
      this.pendingAction = 0;
    }
  }

  static void showMyPositionScreen() {
    navigator.handleAction(18, true);
  }
}
