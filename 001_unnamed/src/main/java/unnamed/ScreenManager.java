/*
 * Switches between screens identified by action ids from 0 to 43, keeping one lazily created
 * screen per id and a history vector of ids for back navigation. handleAction applies the
 * preference side effects of an action, updates the history, hides the outgoing screen's items,
 * then creates, shows and enters the new screen. nextAction pops the history to choose where to go
 * back to, with overrides for a one-shot default action and for a few fixed ids. Shared helpers
 * build labels, error dialogs, a request URL, and validate phone numbers and e-mail addresses, and
 * each failed check shows a dialog through show.
 */
package unnamed;

import java.util.Vector;

public abstract class ScreenManager extends CompletionListener {

  /**rms data*/
  private RmsStorage userInfo;
  
  /**
   * Index of the screen on top, or -1 while switching. isActive, activate and forwardEvent treat
   * -1 as meaning no screen is on top.
   */
  protected volatile int currentIndex = -1;
  
  /**
   * Static, so getCurrentAction reports the same action to every caller.
   */
  protected static volatile int currentAction;
  
  /**
   * String table
   */
  protected final StringTable config;
  
  protected final NavigationController context;
  
  /**navigation helper*/
  private Vector history;

  /**
   * Title of screen
   */
  String title;

  /**
   * Description of current entry
   */
  String helpText;

  /**
   * Controller for command (softkey) associations
   */
  ItemFactory dispatcher;
 
  /**
   * Screens, indexed by action id
   */
  protected BaseScreen4[] screens;
  
  /**
   * -1 until the error dialog has been shown.
   */
  protected int errorShown = -1;
  
  /** Value returned by the previous screen when it was left */
  private int lastScreenAction;
  
  /**
   * Default constructor
   */
  public ScreenManager(ItemFactory sysEvtHandler,
                       ProgressBarFactory dialogController) {
    // The order matters: the command labels go to the item factory before BaseScreen4.init hands
    // this manager to the screens, and the history is seeded with the root entry 0.
    context = NavigationController.getInstance();
    config = new StringTable();
    userInfo = RmsStorage.getInstance();

    //Define command labels as soon as possible
    String backStr = config.get((short) 124);
    String cancelStr = config.get((short) 128);
    String editS = config.get((short) 123);
    String delS = config.get((short) 464);
    String moveS = config.get((short) 463);
    String menuTitle = config.get((short) 714);
                      
    sysEvtHandler.setLabels(backStr, cancelStr, editS, delS, moveS,
        menuTitle);
  
    this.dispatcher = sysEvtHandler;
    
    //global static initializations
    BaseScreen4.init(context, config, userInfo, this);
    
    context.setScreenManager(this);
    // 44 slots cover action ids 0 to 43, the highest id handled in handleAction.
    screens = new BaseScreen4[44];
  
    //navigation history
    history = new Vector();
    history.addElement(new Integer(0));
    
    //initialize dialog controller
    ProgressAccessories.getInstance().setServiceFactory(dialogController);
    
    DialogFactory.getInstance().setDialogHandler(sysEvtHandler);
  }
  
  private int peekHistory() {
    // An empty history reads as 0, so the root screen is the default back target.
    return (history.isEmpty() ? 0
                              : ((Integer)(history.lastElement())).intValue());
  }
  
  private void popHistory() {
    if(!history.isEmpty())
      history.removeElementAt(history.size()-1);
  }
  
  private void pushHistory(Integer actionId) {
    history.addElement(actionId);
  }
  
  /**
   * Remove all elements in the history vector starting from
   * the argument index until reaching the end.
   * @param size the index that we want to remove the elements
   *        from.
   */
  private void trimHistory(int size) {
    // Removes from the end down to index size; when size is at least history.size(), nothing is
    // removed.
    for(int i=history.size()-1;i>=size;--i){
      history.removeElementAt(i);
    }
  }
  
  /**
   * Get the position in the history vector that corresponds 
   * to the specified action id.
   * @return the position in the vector, or -1 if the id was
   *         not found.
   */
  public final int historyIndexOf(int action) {
    // Vector.indexOf compares Integer values with equals, so it returns the first entry whose id
    // matches.
    Integer a1 = new Integer(action);
    return history.indexOf(a1);
  }
  
  /**
   * Returns the history entry that precedes action 24, or 0 if the
   * history holds fewer than two entries. The argument is not used.
   */
  public final int getPreviousEntry(int action) {
    if(history.size() >= 2) {
      int idx = historyIndexOf(24) - 1;
      Integer id = (Integer)history.elementAt(idx);
      return id.intValue();
    }
   
    return 0;
  }
  
  /**
   * Switches to the screen of the given action and updates the history.
   */
  public void handleAction(int action, boolean useCache) {
    // no screen is on top while switching
    currentIndex = -1;
            
    //get current screen before updating current action
    BaseScreen4 screen = 
                       screens[currentAction];
    // lastScreenAction is reset before the outgoing screen is looked at, so it stays 0 when there
    // was no previous screen.
    lastScreenAction = 0;
    switch(action){
      case 1: {
        context.setRouteActive(false);
        break;
      }
      case 30: {
        context.setRouteActive(true);
        break;
      }
      case 38: {
        context.setPreference(1);
        context.setDefaultPreference(1);
        break;
      }
      case 39: {
        context.setPreference(0);
        context.setDefaultPreference(0);
        break;
      }
      case 40: {
        context.setPreference(2);
        break;
      }
      case 41: {
        context.setPreference(3);
        break;
      }
      case 42: {
        context.setPreference(4);
        break;
      }
      case 43: {
        context.setPreference(5);
        break;
      }
    }
    
    //History navigation
    {
      // The index is looked up before the history is seeded or reset below, and it is used only in
      // the anchor branch.
      int index = historyIndexOf(action);
    
      if (history.isEmpty()) {
        pushHistory(new Integer(0));
      }
      // Action 0 resets the history to just the root, [0].
      if (action == 0) {
        history.removeAllElements();
        pushHistory(new Integer(0));
      }
      else {
        //drop entry 24 when going back to the entry before it
        if (24 == peekHistory() && action
                       == getPreviousEntry(24)) {
          // Reached only when 24 is on top. For example, history [0, 5, 24] with action 5 becomes
          // [0, 5]; since 5 is then the top entry, nothing more is pushed.
          popHistory();
        }
        
        //Do not push action 13 in the history vector
        if ((action != 13) &&
            (action != peekHistory())) {
          // These ids act as anchors: if one is already in the history, everything after it is cut
          // off instead of being pushed again. For example, [0, 8, 20, 5] with action 8 gives
          // index 1 and trimHistory(2), leaving [0, 8].
          if (action == 8  ||
              action == 3  ||
              action == 38 ||
              action == 39 ||
              action == 20) {
            
              if (index == -1)
                pushHistory(new Integer(action));
              else
                trimHistory(index+1);
          }
          else {  
            // Any other id is pushed even if it appears deeper in the history; only a repeat of
            // the top entry is skipped.
            pushHistory(new Integer(action));
          }
        }              
      }
    }//end History navigation

    // The outgoing screen was taken from screens[currentAction] before currentAction changes
    // below.
    if (screen != null) {
      lastScreenAction = screen.getLastAction();
      // A screen that needs data loses its cache slot, so createScreen rebuilds it on its next
      // visit.
      if(screen.needsData() == true) {
        screens[currentAction] = 
                                                   null;
      }
      //move all items out of display
      DisplayItem[] items = screen.getItems();
      // Each item of the outgoing screen is marked as removed so it leaves the display.
      if(items != null){
        for (int  j = 0; j < items.length; j++) {
          items[j].setRemoved(true);
        }
      }
    }
   
    //initialise current screen
    try {
      // Screens are created lazily and kept per action id, unless needsData cleared the slot.
      if(screens[action] == null) {
        screens[action] = 
                      createScreen(action);
      }
    } catch(Exception e) {
     
      // On failure, currentAction still names the old screen and it is restored as top, but the
      // history changes made above stay in place.
      currentIndex = currentAction;
      return;
    }
    
    //place current screen on top of the stack (when meaningful)
    BaseScreen4 current = 
           screens[action];
    // currentAction is updated before canGoBack and onEnter run, so the new screen sees its own id
    // through getCurrentAction.
    currentAction = action;
    // showScreen runs only when canGoBack returns true; onEnter runs in either case.
    if(current.canGoBack() == true) {
      showScreen(action);
    }

    current.onEnter();
  }

  public final void updateLabels(int label) {
    // Defaults used when the lookups below return null: no title and an empty help text.
    title = null;
    helpText = "";
    
    // For label 12 the help text is the search source's label at the cursor; getHelpText(12)
    // returns null, so this text is kept.
    if (12 == label) {
      Catalog source = context.getRouteQuery();
      int cursor = source.cursor;
      Catalog ca = context.getRouteQuery();
      helpText = ca.labels[cursor];
    }
    String str1 = getTitle(label);
    String str2 = getHelpText(label);
    
    if(str1 != null) {
      title = str1;
    }
    
    if(str2 != null) {
      helpText = str2;
    }
    
  }

  protected abstract String getTitle(int menuId);
  
  /**
   * Menus 2, 26 and 38 to 43 show one of two texts depending on the login state; ids that are not
   * listed return null, which leaves the default from updateLabels in place.
   */
  protected String getHelpText(int menuId) {
    switch(menuId) {
      case 0:
        return config.get((short) 870);
      case 1:
      case 30:
        return config.get((short) 886);
      case 2:
      case 26:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
        {
          boolean isSessionActive = context.getSession() != null;
          if(isSessionActive) {
            return config.get((short) 874);
          }
          else
            return config.get((short) 888);
        }
      case 3:
        return config.get((short) 872);
      case 4:
        return config.get((short) 891);
      case 5:
        return config.get((short) 886);
      case 8:
        return config.get((short) 881);
      case 9:
        return config.get((short) 879);
      case 12:
        return null;
      case 14:
        return config.get((short) 46);
      case 18:
        return config.get((short) 160);
      case 20:
        return config.get((short) 876);
      case 22:
        return config.get((short) 358);
      case 27:
        return config.get((short) 884);
      case 28:
        return config.get((short) 473);
      case 35:
        return config.get((short) 654);
      case 37:
        return config.get((short) 831);
    }
    return null;
  }

  /**
   * Shows a screen on the display
   * @param action the screen that needs to be displayed
   */
  protected abstract void showScreen(int action);
  
  /**
   * @param action the screen that needs to be displayed
   * @return the screen
   */
  protected abstract BaseScreen4 createScreen(int action);

  public abstract void runLater(Runnable r);
  
  public abstract void startUp(); 


  /**
   * Display error dialog containing given error string. Shown only once.
   * @param errorStr
   *          the error string which description will be attached
   */
  public final void showErrorDialog(String errorStr) {
    // The flag is set before the dialog is built, and no shown code resets it, so every later call
    // does nothing.
    if(errorShown == -1) {
      errorShown = 0;
     
      // set title of dialog box
      String name1 = config.get((short) 413);

      // set informative string
      String name2 = config.get((short) 414);
      // For an errorStr of "timeout", the message is string 414, then " timeout. " and a newline,
      // then string 415.
      name2 += ((" " + errorStr) + ". \n");
      name2 += config.get((short) 415);


      // Open new dialog
      ErrorDialogConfirmAction confirmAction = new ErrorDialogConfirmAction(this);
      ErrorDialogDismissAction dismissAction = new ErrorDialogDismissAction(this);

      show(DialogFactory.getInstance()
          .createDialog(name1, name2, confirmAction, dismissAction, false));

    }
  }
  
  /**
   * Builds the extension URL and passes it to sendRequest
   */
  public final boolean buildRequestUrl() {
    // The buffer starts at 100 characters and grows as needed.
    StringBuffer http_msg = new StringBuffer(100);

    // append the http host and the script to the url
    http_msg.append("http://wap.provider.example/extension.php");

    // append a ?
    UrlQueryBuilder.appendQuerySeparator(http_msg);

    // Language Id
    http_msg.append("l=");
    // The language code and server id are appended as they are, while the user name, client id and
    // version pass through EncodingUtil.appendUrlEncoded.
    http_msg.append(context.getLanguage().getCode());

    // User Name
    http_msg.append("&u=");
    EncodingUtil.appendUrlEncoded(context.searchName,
                                                   http_msg);

    http_msg.append("&s=");
    http_msg.append(context.getSelectedId());

    // Client id
    String clientId = "CLIENT_ID";
    http_msg.append("&c=");
    EncodingUtil.appendUrlEncoded(
                                 clientId,
                                 http_msg);
    
    // Version
    http_msg.append("&v=");
    EncodingUtil.appendUrlEncoded(
                            "8.5.08",
                            http_msg);
    // The result is whatever the subclass's sendRequest reports.
    return sendRequest(http_msg.toString());

  }
  
  public abstract boolean sendRequest(String url);

  /**
   * Shows a dialog form over the current screen.
   */
  public abstract void show(FormBase form);

  /**
   * Ends the application.
   */
  public abstract void close();
  
  final public void setStatusMessage(String message) {
    //remove spaces first
    int index = message.indexOf(' ');
    // message must not be null, since indexOf is called on it before any check.
    if(index != -1) {
      StringBuffer sb = new StringBuffer(message);
      // Each deletion shifts later characters left, so the original position is reduced by the
      // number of spaces already removed. For "a b c": index 1 is deleted, giving "ab c"; then
      // index becomes 3 - 1 = 2, giving "abc"; the next search finds no space and the loop ends.
      for(int i=1;(index + i-1) != -1;i++,index = message.indexOf(' ',index+i-1) - (i-1)) {
        sb.deleteCharAt(index);
      }
      message = sb.toString();
    }
    //check message is valid
    if(!isValid(message)) {
      // An invalid message shows a further dialog.
      String name1 = config.get((short) 74);
      String name2 = config.get((short) 48);
      show(DialogFactory.getInstance()
                               .createDialog(name1, name2, 
                      ViewController.DEFAULT_VIEW, true));
    }
  }
  
  protected abstract boolean isValid(String message);
  
  /**
   * Returns the current action
   * @return the current action
   */
  public static int getCurrentAction() {
    return currentAction;
  }
  
  /**
   * Set the action to the given value
   * @param act the action
   */
  protected static void setCurrentAction(int act) {
    currentAction = act;
  }
  
  /**
   * Return if given screen is on top of the stack
   * @param screen
   *          the screen to check.
   * @return <code>true</code> if screen is on top of the stack, <code>
   * false</code> otherwise.
   */
  public final boolean isActive(BaseScreen4 screen) {
    // Out-of-range or -1 indexes, such as during handleAction, count as not on top.
    return ((currentIndex < 0) || (currentIndex >= screens.length) ||
        (screens[currentIndex] != screen)) ? false : true;
  }

  /**
   * Re-enters given screen, if it is on top.
   * @param screen
   *          the screen to activate.
   * @return <code>true</code> if given screen is on top.
   */
  private boolean activate(BaseScreen4 screen) {
    // extra sanity checks
    if(currentIndex < 0 || currentIndex >= screens.length){
      return false;
    }
    
    if(screens[currentIndex] != screen) {
      return false;
    }

    //enter screen, but ignore exceptions
    try{
      // Exceptions from onEnter are swallowed, so a screen on top always returns true.
      screen.onEnter();
    }//end try
    catch (Exception e){
      //--Silent catch
    }
    return true;
  }

  /**
   * Re-enters the screen of the given action if it is on top.
   * @param action the action of the screen
   * @return true if the screen is on top
   */
  public final boolean activateScreen(int action) {
    // action must be from 0 to 43, otherwise the array access throws.
    return activate(screens[action]);
  }
  
  /**
   * Returns a model for an input widget 
   */
  public abstract WidgetModel createInputField(String label, int valign, int asciiOnly);
  
  /**
   * Adds a component to the screen
   * @param model the model on which to build the component 
   */
  public abstract void addComponent(WidgetModel model);
  
  /**
   * Defines which action is executed next.
   * @return Id of action to be executed
   */
  public final int nextAction() {
    //Do not pop back history when returning from action 13
    if (currentAction != 13)
      popHistory();
    // The default action is one-shot: both values are cleared whenever the current action matches
    // its screen, even when no action id was set (-1).
    if((currentAction ==
        context.getDefaultActionScreen())) {
      //Use default command, if one was set
      int actionId = context.getDefaultAction();
      
      context.setDefaultActionScreen(-1);
      context.setDefaultAction(-1);
      
      if(actionId != -1) {
        return actionId;
      }
        
    }
    // Action 3 always returns to the root, whatever the history holds.
    if(currentAction == 3) {
      return 0;
    }
    if((currentAction == 27) && 
        context.getMode() == 2) {
      return 8;
    }
    // After the pop, the top is the entry before the current screen. For example, [0, 5, 9] while
    // on 9 becomes [0, 5] and returns 5. Action 13 is never pushed, so its own entry is not
    // popped.
    return peekHistory();
  }
  
  /**
   * Goes back to the screen that nextAction picks.
   */
  public final void goBack() {
    handleAction(nextAction(), false);
  }

  /**
   * Try to resume a pending screen
   * @param displayAction
   *          the next screen action to show.
   * @return <code>true</code> if a pending screen was resumed, <code>
   * false</code> otherwise.
   */
  public final boolean tryResume(int displayAction) {
    // displayAction is not used. The pending flag is cleared before resume() is called, and
    // currentAction then becomes 0 without any history change.
    if(context.getResumeHandler().isPending()) {
      context.getResumeHandler().setPending(false);
      context.getResumeHandler().resume();
      currentAction = 0;
      return true; //resumed
    }
    return false; // new
  }
  
  /**
   * Checks the format of the given coordinates.
   */
  public abstract boolean checkFormat(String coordinates);

  /**
   * Forwards an event to the current screen, if any.
   * @param evt the event.
   */
  public final void forwardEvent(DisplayItem evt) {
    // The cast requires every cached screen to be a CompletionListener.
    if ((currentIndex != -1) && (screens[currentIndex] != null)) {
      ((CompletionListener)screens[currentIndex]).handleEvent(evt);
    }
  }
  
  public abstract boolean isInForeground();
  
  public abstract boolean isReady();
  
  public final boolean hasActiveScreen() {
    return ((currentIndex != -1) && (screens[currentIndex] != null));
  }
  
  public final boolean hasRootScreen() {
    return screens[0] != null;
  }

  /**
   * Returns the trimmed number, or null after showing an error dialog.
   */
  public final String validatePhoneNumber(String phone) {
    boolean validPhoneNumber;
    // A '+' is allowed only as the first character and only once, '#' and '*' are rejected, and a
    // lone "+" fails. For example, "+491" passes and "12+3" fails.
    if(phone != null && phone.length() != 0 &&
                                 phone.indexOf('+'/* plus */) <= 0 &&
                                 phone.lastIndexOf('+'/* plus */) <= 0 &&
                                 phone.indexOf('#'/* pound */) == -1 &&
                                 phone.indexOf('*'/* star */) == -1 &&
                                 (phone.indexOf('+') != 0 || phone.length() != 1))
      validPhoneNumber = true;
    else
      validPhoneNumber = false;
    
    if(!validPhoneNumber) {
      String name1 = config.get((short) 298);
      String name2 = config.get((short) 820);
      
      InvalidPhoneAction l = new InvalidPhoneAction(this);
      show(DialogFactory.getInstance().createDialog(name1, name2,
                                                         l, true));
      return null;
    }      
    
    // The checks run on the untrimmed string; only the returned value is trimmed.
    return phone.trim();
  }
  
  /**
   * Returns the trimmed address, or null after showing an error dialog.
   */
  public final String validateEmail(String email) {
    int atIndex = 0;
    int lastDotIndex = 0;
    boolean validEmail = false;
    // Null or empty input leaves validEmail false.
    if(email != null && email.length() != 0) {
      atIndex = email.indexOf('@'/* at */);
      lastDotIndex = email.lastIndexOf('.'/* dot */);
      if(atIndex > 0 && lastDotIndex >=0 && atIndex <= lastDotIndex) {
        if(email.indexOf('@',atIndex+1) <= 0 &&
           lastDotIndex != (email.length()-1)) {
          validEmail = true;
        }
      }
    }
    if (!validEmail) {
      String name1 = config.get((short) 298);
      String name2 = config.get((short) 368);
      
      InvalidEmailAction l = new InvalidEmailAction(this);
      show(DialogFactory.getInstance().createDialog(name1, name2,
                                                         l, true));
      return null;
    }
    return email.trim();
  }

  /**
   * Makes the popup text item that the message queue shows: its priority (row limit) and its
   * timeout in seconds.
   */
  public abstract WordWrapper newTextItem(String text, int rowLimit, int timeoutSeconds);

  /**
   * Shows the message queue's current text item over the screen; null takes it away.
   */
  public abstract void setCurrentItem(WordWrapper item);
}
