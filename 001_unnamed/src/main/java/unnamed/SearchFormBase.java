/*
 * Logic of the search form (screen 8, through SearchFormCommandScreen): what to search (user name field), where
 * (password field) and "near my position" (hasCredentials) are kept in the shared context as the
 * query text, query extra and include-route flag. Field values go from the concrete
 * screen to the context in saveState and come back in canGoBack, so a screen the manager rebuilds
 * still shows what was typed before. verifyAccess checks the position (GPS or cell) for a nearby
 * search, builds the query and switches to action 13 (mode 0), or shows a dialog instead.
 * Subclasses supply the abstract getters and setters for the on-screen fields.
 */
package unnamed;

public abstract class SearchFormBase extends BaseScreen4 {
  /**
   * Read from context once, when the instance is constructed; isConnectionReady and verifyAccess
   * both query this same object.
   */
  protected GpsTracker session = context.getEventTransceiver();

  public final void navigateBack() {
    saveState();
    // The fields are saved first so the entered values survive, because the manager may discard
    // this screen on leaving (needsData returns true).
    navigator.handleAction(11, true);
  }
  
  /**
   * Shows a dialog through the screen manager.
   */
  protected static void showError() {
    String name1 = resources.get((short) 831);
    String name2 = resources.get((short) 834);
    navigator.show(
        DialogFactory.getInstance().createDialog(name1, name2, 
                                            ViewController.DEFAULT_VIEW, false));
  }
  
  /**
   * Checks the connection parameters and, if they are usable, starts the login.
   */
  protected final void verifyAccess() {
    // State is saved before the login is cleared and the checks run, so the context already holds
    // the latest typed values when action 13 starts.
    saveState();
    if (context.getRouteQuery() != null) {
      context.clearRouteQuery();
    }

    if (hasCredentials()) {
      if (!hasCredentials()) {
        return;
      }
      boolean connectionOk;
      // Unless a connection already exists, the session needs data, a port and an access point,
      // otherwise pending action 8 is recorded and the dialog is shown. The host is not checked
      // here, unlike in isConnectionReady.
      if (!context.hasNextRoute()
          && (session.isIdle() || !session.isReady() || !session.isFresh())) {
        // Connection must be configured first. Notify user
        context.setLastSelected(8);

        CallbackTask bb1 = new CallbackTask(this, context, navigator);
        bb1.show(resources.get((short) 201), resources.get((short) 734),
            resources.get((short) 145), resources.get((short) 146));
        connectionOk = false;
      } else {
        connectionOk = true;
      }
      if (!connectionOk) {
        return;
      }
    }

    // Without a search target (what or where) the dialog 74/707 says so and no search starts.
    if (context.buildRouteQuery() == null) {
      String name1 = resources.get((short) 74);
      String name2 = resources.get((short) 707);
      navigator.show(DialogFactory.getInstance().createDialog(name1, name2,
                                           ViewController.DEFAULT_VIEW, false));
      return;
    }
    // The login step is reset to 0 before switching; ScreenManager never pushes action 13 onto its
    // history.
    context.setMode(0);
    navigator.handleAction(13, true);
  }
  
  /**
   * Returns true if the context reports a logged in session
   * @return true if logged in
   */
  protected static boolean isSessionActive() {
    return context.getRouteQuery() != null;
  }
  
  /**
   * Override of goBackAction
   */
  protected final void goBackAction() {
    // The selection mode is cleared so that MapScreen.handleKey does not keep applying
    // selections after the user leaves.
    saveState();
    // leave any pending selection mode
    if (context.getSelectionMode() != 0) {
      context.setSelectionMode(0);
    }
    //return to parent class
    super.goBackAction();
  }
 
  public static void openSettings() {
    navigator.handleAction(37, true);
  }
  
  /**
   * Updates connection state and status on screen on enter
   */
  public final void onEnter() {
    // Connected requires the network to be enabled and, in addition, either a complete stored
    // session or an existing connection.
    setConnected(context.isIncludeRoute() &&
                       (isConnectionReady() || context.hasNextRoute()));
    //set status
    NamedKey i = context.getSelectedLanguage();
    // String 253 is the fallback status when the context has no session.
    setStatus(i != null ? i.text :
              resources.get((short) 253));
  }
  
  /**
   * Clears the stored user data and all labels of this screen.
   */
  protected final void reset () {
    // Both the context copy and the screen fields are cleared, so the next canGoBack cannot refill
    // the old values.
    context.setRegionText(null);
    context.setQueryExtra(null);
    context.setIncludeRoute(false);
    context.setSelectedRegion(null);
    setUserName(null);
    setPassword(null);
    setConnected(false);
    setMessage(null);
  }
  
  /**
   * Returns default service name
   */
  public static String getServiceName() {
    return resources.get((short) 458);
  }
  
  // Return true if a connection is ready/working
  protected final boolean isConnectionReady() {
    // The session is reloaded first so the checks see the stored values; all four of data, host,
    // access point and port must be present.
    session.hasPending();
    if( session.isIdle() )
      return false;
    if( session.hasOwner() == false )
      return false;
    if( session.isFresh() == false)
      return false;
    if( session.isReady() == false )
      return false;

    return true;
  }
  
  /**
   * See if credentials have been entered into system
   * @return true if credentials are present
   */
  protected abstract boolean hasCredentials();
  
  // Save the actual state
  private void saveState() {
    // This is the reverse of canGoBack, which copies these context values back into the fields.
    context.setRegionText( getUserName() );
    context.setQueryExtra( getPassword() );
    context.setIncludeRoute( hasCredentials() );
  }
  
  protected abstract String getPassword();

  protected abstract void setPassword(String name);
  
  protected abstract String getUserName();
  
  /**
   * Set username into UI
   * @param name
   */
  protected abstract void setUserName(String name);
  
  /**
   * Set connection status
   * @param status true if connected
   */
  protected abstract void setConnected(boolean status);
  
  /**
   * Set message to UI
   * @param name message to set
   */
  protected abstract void setMessage(String name);
  
  /**
   * Set status to UI
   * @param status status to set
   */ 
  protected abstract void setStatus(String status);
  
  /**
   * Fills the screen with the stored user data. Always returns true.
   */
  public final boolean canGoBack() {
    // Returning true makes ScreenManager.handleAction call showScreen for this screen.
    //set message, user name and password
    ImageCache i = context.getSelectedRegion();
    setMessage(i != null ? i.getKey()
              : null);
    setUserName(context.getQueryText());
    setPassword(context.getQueryExtra());
    return true;
  }
  
  public boolean needsData() {
    // A true result makes ScreenManager drop the cached instance when the screen is left, so
    // createScreen builds a fresh one next time.
    return true; 
  }

  /**
   * The store the favourite form writes its entry to (BaseForm checks it for room first).
   */
  static RmsStorage getStorage() {
    return RmsStorage.getInstance();
  }
}
