/*
 * Coordinates the application around a shared ScreenStack, a HandlerRegistry of numbered panes and
 * handlers, a route thread and a network WorkerPool. The constructor wires the host's stores,
 * settings and event pump; initialize then launch (or initializeAndLaunch) load data, build the
 * voice prompt player, route thread and route controller, and start the thread. Most UI requests
 * stage their content on imageLoader, fetch a pane by id from componentRegistry and push it.
 * Network results come back through responseReceived and responseError, which dispatch by request
 * type and status to the login, intro, audit or place-lookup callbacks. setDirty(false) saves
 * settings, stores and audit data before a timed exit, while setDirty(true) releases resources and
 * exits at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The controller is passed as itself to the network layer in submit calls, to the busy screen in
 * fetch, and as the callback of showDialog, so it implements the listener interfaces those calls
 * take.
 */
public final class GameController
    implements AppController, ResponseListener, StateListener, Refreshable, ParamChecker
{

    /**
     * Central game controller.
     */
    public GameController(BaseMidlet midlet, String s)
    {
        suppressError = false;
        // Mode 2 is the mode that navigate, onStart and switchTo treat as route-controller
        // guidance; the other modes go through the directions session.
        screenId = 2;
        spareFlag = false;
        backAction = null;
        nextAction = null;
        midletHost = midlet;
        auditLock = new Object();
        new StringBuffer();
        // Phase 2 is one of the two phases (2 and 3) in which the country menu opens at once
        // instead of being deferred.
        phase = 2;
        // With appState 0, queueStartup opens the location screen directly; only appState 1 defers
        // it.
        appState = 0;
        pendingMessage = null;
        stateLock = new Object();
        audit = new AuditLog();
        // The primary store holds the version and audit records; the backup store is also handed
        // to ResourceUtil below.
        recordStore = midlet.getStore();
        settingsStore = midlet.getBackupStore();
        // A null name falls back to a fixed default; this name fills every "<app_name>"
        // placeholder in the messages built here.
        ServerConfig.appName = s != null ? s : "Polaris";
        ResourceUtil.store = settingsStore;
        if (Colors.smsEnabled)
        {
            SmsInbox.setStore(recordStore);
        }
        boolCallback = null;
        clientInfo = null;
        // A client id already in the settings is kept; the host's id is used only when the stored
        // one is null or empty.
        if (AppSettings.clientId == null || AppSettings.clientId.length() <= 0)
        {
            AppSettings.clientId = midlet.getClientId();
        }
        AppSettings.sessionCount = 0;
        // componentRegistry, screenStack and gameState are not set in this class, so they must be
        // assigned from outside before initialize or any screen method runs.
        EventPump.start(7);
        try
        {
            // Pauses 50 ms after starting the event pump; any exception from the sleep is ignored.
            Thread.sleep(50L);
        }
        catch (Exception exception) { }
    }

    /**
     * Checks the data manager, stores the version and sets up the sound player, the route thread and the route controller.
     */
    public final void initialize()
    {
        DataManager dataManager = DataManager.getInstance();
        // When loading fails, message 49 is shown and the method returns before routeWorker is
        // built, which initializeAndLaunch uses to skip launch.
        if (!dataManager.loadAll())
        {
            addEntry(null, StringTable.getStringReplacedWith(49, "<app_name>", ServerConfig.appName), 4);
            return;
        }
        // The version record is written only once data has loaded, so isVersionChanged keeps
        // reporting a change until a load succeeds.
        writeVersion();
        PlacePicker.loadSelection(false);
        promptPlayer = midletHost.createVoicePromptPlayer();
        // The host may return no player; every later sound call checks promptPlayer for null and
        // treats a missing player as success.
        if (promptPlayer != null)
        {
            SoundManager channel = dataManager.getPlaces();
            promptPlayer.setResolver(channel);
            // The player's volume is taken from AppSettings.brightness.
            byte volume = AppSettings.brightness;
            if (promptPlayer != null)
            {
                promptPlayer.setVolume(volume);
            }
        }
        // The route thread is created here but only started by launch.
        routeWorker = new RouteThread(this, midletHost);
        // The route controller shares routeWorker and gameState, so it sees the same route state
        // that navigate, sendAudit and switchTo read.
        routeController = (RouteController)componentRegistry.createDefaultHandler();
        routeController.manager = routeWorker;
        routeController.context = gameState;
        routeController.timer = new ListNode(1);
        // Panes 400 and 401 are requested now with the route controller as their component; the
        // returned panes are not kept here.
        componentRegistry.getPane(400, routeController);
        componentRegistry.getPane(401, routeController);
        // imageLoader is where showMessageAt, fetchAt, setCursor and showDialogFull stage content
        // before pushing panes 2, 3, 6 and 4, so those methods need initialize to have run first.
        imageLoader = (MainHandler)componentRegistry.createHandler(-1);
        ((SyncController)getGameScreen(211)).prepare();
    }

    /**
     * Sets up the players, threads and controllers and, when that succeeded, starts them.
     */
    public final void initializeAndLaunch()
    {
        initialize();
        // routeWorker stays null when loadAll failed, and launch dereferences it, so the check
        // keeps a failed load from starting anything.
        if (routeWorker != null)
        {
            launch();
        }
    }

    /**
     * Starts the route thread and notifies the host.
     */
    public final void launch()
    {
        // The place selection is loaded again here, after initialize already loaded it, so a
        // direct call to launch also has it.
        PlacePicker.loadSelection(false);
        System.gc();
        // The limit on the shared game state is set just before the route thread starts running.
        gameState.limit = 300;
        // Priority 5 equals Thread.NORM_PRIORITY.
        routeWorker.setPriority(5);
        // A Java thread can be started only once, so launch must not be called twice for the same
        // routeWorker.
        routeWorker.start();
        midletHost.onStarted();
    }

    public final PoiIconCache getOutputSink()
    {
        // getPalette returns the separate currentScreen field; both are set from outside this
        // class.
        return outputSink;
    }

    /**
     * Starts the SMS connection thread when SMS is enabled.
     */
    public final void startSmsConnection()
    {
        if (Colors.smsEnabled)
        {
            // Handler 700 is the SMS connection; stopped is cleared before its thread starts, and
            // releaseResources sets it back to true and closes the connection.
            SmsConnection smsconnection = (SmsConnection)componentRegistry.createHandler(700);
            smsconnection.stopped = false;
            // Each call starts a new thread running the handler that createHandler returns.
            new Thread(smsconnection).start();
        }
    }

    /**
     * Shuts the application down, at once or after saving and closing the open channels.
     */
    public final void setDirty(boolean flag)
    {
        // Once exiting is set, further calls do nothing; saveState also stops doing work from that
        // point.
        if (exiting)
        {
            return;
        }
        // On the saving path the audit gets the session length in seconds under key 100 and 0
        // under key 102 (addAuditTime writes 1 there), then slot 1 is saved; for a session started
        // 90 s ago, key 100 gets 90.
        if (!flag)
        {
            if (audit != null)
            {
                audit.clientVersion = Colors.clientVersion;
                audit.setValue(100, (int)((System.currentTimeMillis() - gameState.startedAt) / 1000L));
                audit.setValue(102, 0);
                saveAudit(1);
            }
            // Runs before exiting is set, because saveState skips all its steps once exiting is
            // true; 10000 ms is the time budget.
            saveState(10000);
            DataManager dataManager = DataManager.getInstance();
            if (dataManager != null)
            {
                // Each data channel whose archive or record store is still open is told onLoaded
                // before the application ends.
                ImageResources streamChannel = dataManager.getMapData();
                if (streamChannel != null && streamChannel.archive != null)
                {
                    streamChannel.onLoaded();
                }
                ResourceLoader sessionChannel = dataManager.getCacheData();
                if (sessionChannel != null && sessionChannel.archive != null)
                {
                    sessionChannel.onLoaded();
                }
                SoundManager serviceChannel = dataManager.getPlaces();
                if (serviceChannel != null && serviceChannel.recordStore != null)
                {
                    serviceChannel.onLoaded();
                }
            }
        }
        exiting = true;
        // The immediate path skips all saving: it releases resources, shuts down the event pump
        // and asks the host to exit.
        if (flag)
        {
            releaseResources();
            EventPump.shutdown();
            midletHost.exitApp();
            return;
        }
        // The saving path removes the overlay without a refresh, shows the busy screen with
        // message 140 and no listener, schedules event -77 back to this controller after 10000 ms,
        // and hands that timer to a StartupThread.
        closeTopScreen(false);
        fetch(null, StringTable.getStringReplacedWith(140, "<app_name>", ServerConfig.appName));
        ListNode timer = EventPump.scheduleNew(-77, this, 10000);
        new StartupThread(this, timer).start();
    }

    /**
     * Asks the user to confirm leaving the application.
     */
    public final void flush()
    {
        // The MenuActionHandler receives the user's answer to the exit question.
        showDialog(StringTable.getStringReplacedWith(67, "<app_name>", ServerConfig.appName), new MenuActionHandler(this));
    }

    /**
     * Returns the primary store.
     */
    public final RecordStoreManager getRecordStore()
    {
        return recordStore;
    }

    /**
     * Returns the backup store.
     */
    public final RecordStoreManager getBackupStore()
    {
        return settingsStore;
    }

    /**
     * Stores the format marker and the current version in the "version" record store.
     */
    public final void writeVersion()
    {
        try
        {
            // The store is opened with creation allowed; it holds a format marker as the first
            // record and the version string as the second.
            RecordHandle recordstore = getRecordStore().openStore("version", true);
            if (recordstore != null)
            {
                // An empty store gets both records added in order, so the two addRecord calls
                // below create the first and second records that isVersionChanged reads.
                boolean flag = recordstore.getRecordCount() == 0;
                // A store with exactly one record gets an empty second record first, so
                // setRecord(2, ...) below has a record to overwrite.
                if (!flag && recordstore.getRecordCount() < 2)
                {
                    recordstore.addRecord(null, 0, 0);
                }
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                // isVersionChanged compares versions only when this marker reads back as 0.
                dataoutputstream.writeInt(0);
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                if (flag)
                {
                    recordstore.addRecord(abyte0, 0, abyte0.length);
                } else
                {
                    recordstore.setRecord(1, abyte0, 0, abyte0.length);
                }
                dataoutputstream.close();
                bytearrayoutputstream = new ByteArrayOutputStream();
                dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                // The stored version is the MIDlet's Application-Version property as returned by
                // resolveName.
                dataoutputstream.writeUTF(resolveName("Application-Version"));
                abyte0 = bytearrayoutputstream.toByteArray();
                if (flag)
                {
                    recordstore.addRecord(abyte0, 0, abyte0.length);
                } else
                {
                    recordstore.setRecord(2, abyte0, 0, abyte0.length);
                }
                dataoutputstream.close();
                // Any exception thrown while opening, writing or closing is swallowed, so the
                // method never reports a failure.
                recordstore.closeStore();
            }
        }
        catch (Exception exception) { }
    }

    /**
     * Returns true unless the "version" store exists, its first record holds marker 0 and its
     * second record equals the current Application-Version property; any read failure also yields
     * true.
     */
    public boolean isVersionChanged()
    {
        boolean flag = true;
        String s = resolveName("Application-Version");
        try
        {
            // Opened without creating it, so a first run with no store keeps the result true.
            RecordHandle recordstore = getRecordStore().openStore("version", false);
            if (recordstore != null)
            {
                byte abyte0[] = recordstore.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                int i = datainputstream.readInt();
                datainputstream.close();
                if (i == 0)
                {
                    abyte0 = recordstore.getRecord(2);
                    bytearrayinputstream = new ByteArrayInputStream(abyte0);
                    datainputstream = new DataInputStream(bytearrayinputstream);
                    String s1 = datainputstream.readUTF();
                    datainputstream.close();
                    // When the property is missing, s is null, the equals call throws and the
                    // catch leaves the result true.
                    if (s.equals(s1))
                    {
                        flag = false;
                    }
                }
                recordstore.closeStore();
            }
        }
        catch (Exception exception) { }
        return flag;
    }

    /**
     * Returns whether the app is currently shutting down.
     */
    public final boolean isBusy()
    {
        return exiting;
    }

    /**
     * Cleans up resources during shutdown.
     */
    void releaseResources()
    {
        // Every step has its own try block, so a failure in one does not stop the following ones.
        try
        {
            if (routeWorker != null)
            {
                // The route thread is paused and awaited before the reference is dropped.
                routeWorker.pauseAndWait();
                routeWorker = null;
            }
        }
        catch (Exception exception) { }
        try
        {
            if (gameState.driver != null)
            {
                gameState.driver.activate();
            }
        }
        catch (Exception exception1) { }
        try
        {
            if (promptPlayer != null)
            {
                promptPlayer.stop();
            }
        }
        catch (Exception exception2) { }
        try
        {
            // Clearing connection means a later getNetwork would build a new pool.
            WorkerPool.shutdown();
            connection = null;
        }
        catch (Exception exception3) { }
        if (Colors.smsEnabled)
        {
            try
            {
                // getGameScreen(700) returns the same SMS handler id that startSmsConnection runs
                // on a thread.
                SmsConnection smsconnection = (SmsConnection)getGameScreen(700);
                smsconnection.stopped = true;
                smsconnection.closeConnection();
            }
            catch (Exception exception4) { }
        }
        try
        {
            taskRunner.stopLoop();
        }
        catch (Exception exception5) { }
    }

    /**
     * Leaves the busy screen and quits if the device layer allows it; always returns false.
     */
    public final boolean validate(int i)
    {
        // Leaves the busy screen with pop, not popAndShow, so nothing is redisplayed before
        // exiting.
        toggleSound(false);
        // The host exits only when EventPump.shutdown reports true; otherwise the application
        // keeps running.
        if (EventPump.shutdown())
        {
            midletHost.exitApp();
        }
        return false;
    }

    /**
     * Returns the language reported by the host.
     */
    public final String describe(boolean flag)
    {
        return midletHost.getLocaleCode(flag);
    }

    /**
     * Returns the language, reporting 'he' instead of 'ar' unless the flag is set.
     */
    public final String getLanguageCompat(boolean flag)
    {
        // The first lookup always uses true; if it yields "ar" and flag is false the result is
        // "he", otherwise a second lookup with the caller's flag is returned, which may differ
        // from the first.
        String s = describe(true);
        if (s.equals("ar") && !flag)
        {
            return "he";
        } else
        {
            return describe(flag);
        }
    }

    /**
     * Returns the time adjusted by one hour if daylight saving is on.
     */
    public final long adjustTime(long l)
    {
        long l1 = l;
        // With daylight saving on, one hour (3600000 ms) is added, so an input of 1000 returns
        // 3601000; otherwise the input is returned unchanged.
        if (AppSettings.daylightSaving)
        {
            l1 = l + 3600000L;
            return l1;
        }
        return l1;
    }

    /**
     * Loads an image resource.
     */
    public final Image loadImage(int i, Hashtable hashtable, boolean flag)
    {
        return MainHandler.getManeuverIcon(i, hashtable, flag);
    }

    /**
     * Returns the turn widget image for the given index.
     */
    public final Image getImage2(int i)
    {
        return imageLoader.getExtraIcon(i);
    }

    /**
     * Returns the menu image for the given index.
     */
    public final Image getImage(int i)
    {
        return MainHandler.getSimpleNavIcon(i);
    }

    /**
     * Returns the car image for the given index.
     */
    public final Image getImageById(int i)
    {
        return MainHandler.getNextSimpleNavIcon(i);
    }

    /**
     * Returns the current stack state.
     */
    public final int getStackState()
    {
        return screenStack.getCurrentId();
    }

    /**
     * Returns whether the stack activates screen 1.
     */
    public final boolean hasFlag(int i)
    {
        // Pops down to screen 1 and reports whether pop returned a screen.
        return screenStack.pop(1) != null;
    }

    /**
     * Returns whether the stack restores the given screen.
     */
    public final boolean hasItem(int i)
    {
        return screenStack.popAndShow(i) != null;
    }

    /**
     * Looks up the given screen on the stack.
     */
    public final boolean isLocked(int i)
    {
        // isLocked and isSelected differ only in the flag passed to popToId: false here, true in
        // isSelected.
        return screenStack.popToId(i, false);
    }

    /**
     * Looks up the given screen on the stack.
     */
    public final boolean isSelected(int i)
    {
        return screenStack.popToId(i, true);
    }

    /**
     * Refreshes the screen stack.
     */
    public final void setMuted(boolean flag)
    {
        // Redraws the current top of the stack without asking it to reload data.
        screenStack.refreshCurrent(false);
    }

    /**
     * Returns the screen for the given id from the componentRegistry.
     */
    public final Screen getScreen(int i)
    {
        return openScreen(i, (BaseItem)null);
    }

    /**
     * Returns the screen for the given id and component from the componentRegistry.
     */
    public final Screen openScreen(int i, BaseItem component)
    {
        return componentRegistry.getPane(i, component);
    }

    /**
     * Obtains a screen from the componentRegistry and pushes it onto the stack.
     */
    public final void removeScreen(int i)
    {
        // Pushes the pane for the given id, holding the screenStack lock; a null pane is ignored.
        Screen widget = componentRegistry.getPane(i, null);
        if (widget != null)
        {
            synchronized (screenStack)
            {
                screenStack.push(widget);
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * Pushes a widget onto the screen stack.
     */
    public final void pushScreen(Screen widget)
    {
        // Unlike removeScreen, this push is done without taking the screenStack lock.
        screenStack.push(widget);
    }

    /**
     * Obtains a screen for the given component and pushes it.
     */
    public final void replaceScreen(int i, BaseItem component)
    {
        // A null pane from the registry leaves the stack unchanged.
        Screen widget = componentRegistry.getPane(i, component);
        if (widget != null)
        {
            screenStack.push(widget);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Shows a message screen.
     */
    public final void addEntry(String s, String s1, int i)
    {
        // 7000 is the default value passed as the message's last argument; addEntryAt lets callers
        // choose it, as queueStartup does with 5000.
        addEntryAt(s, s1, i, 7000);
    }

    /**
     * Shows a message screen.
     */
    public final void addEntryAt(String s, String s1, int i, int j)
    {
        showMessageAt(s, new String[] {
            s1
        }, i, j);
    }

    /**
     * Shows a message screen.
     */
    public final void addEntries(String s, String lines[], int i)
    {
        showMessageAt(s, lines, i, 7000);
    }

    /**
     * Displays a message on the message screen unless it is already shown.
     */
    private void showMessageAt(String s, String lines[], int i, int j)
    {
        // The lock makes the check of the current pane and the start of the message pane one step
        // with respect to the other methods synchronized on screenStack.
        synchronized (screenStack)
        {
            // When message pane 2 is already current, the new message is dropped rather than
            // queued.
            if (screenStack.getCurrentId() != 2)
            {
                // Sound code 15 is played before the message appears.
                isAvailable(15);
                // With an empty stack both i and j are replaced by -1 before they reach
                // imageLoader.
                if (screenStack.screens.size() <= 0)
                {
                    i = -1;
                    j = -1;
                }
                imageLoader.setNames(s, lines, i, j);
                Screen widget = componentRegistry.getPane(2, null);
                // The message pane is started through tryStart, the same call that closeTopScreen
                // uses with null to remove it.
                screenStack.tryStart(widget);
            }
        }
    }

    /**
     * Shows the busy screen with a callback.
     */
    public final void fetch(StateListener signpost, String s)
    {
        // fetch passes false and fetchWith passes true as the last argument; both pass -1 as the
        // int value.
        fetchAt(signpost, s, -1, false);
    }

    /**
     * Shows the busy screen with a callback.
     */
    public final void fetchWith(StateListener signpost, String s, boolean flag)
    {
        fetchAt(signpost, s, -1, true);
    }

    /**
     * Shows the busy screen with a callback.
     */
    private void fetchAt(StateListener signpost, String s, int i, boolean flag)
    {
        // The listener is stored on imageLoader; setPhase later checks getSign() to see whether
        // the busy screen shown is the one this controller opened.
        imageLoader.setSign(signpost, s, -1, flag);
        // Pane 3 is the busy screen that toggleSound and setText look for.
        Screen widget = componentRegistry.getPane(3, null);
        screenStack.push(widget);
    }

    /**
     * Updates the text of screen 3 and clears the stack when it is shown.
     */
    public final void setText(int i, String s)
    {
        // The busy screen is refreshed only when updateText returns true and pane 3 is on top.
        if (imageLoader.updateText(3, s))
        {
            refreshIfShown(3);
        }
    }

    /**
     * Leaves the busy screen if it is shown; returns whether it was.
     */
    public final boolean toggleSound(boolean flag)
    {
        boolean flag1 = false;
        synchronized (screenStack)
        {
            // Only acts when the busy screen is on top; flag true pops to screen 1 and shows it,
            // flag false pops without showing.
            if (screenStack.getCurrentId() == 3)
            {
                flag1 = true;
                if (flag)
                {
                    screenStack.popAndShow(1);
                } else
                {
                    screenStack.pop(1);
                }
            }
        }
        return flag1;
    }

    /**
     * Removes the overlay and optionally refreshes the stack.
     */
    public final boolean closeTopScreen(boolean flag)
    {
        // Returns what tryStart(null) reports; with flag true the top is redrawn afterwards.
        boolean flag1 = screenStack.tryStart(null);
        if (flag)
        {
            screenStack.refreshCurrent(false);
        }
        return flag1;
    }

    /**
     * Returns the value of the specified application property.
     */
    public final String resolveName(String s)
    {
        String s1 = null;
        // A null key returns null without asking the MIDlet; MIDlet.getAppProperty also returns
        // null for an undefined property.
        if (s != null)
        {
            s1 = ((MIDlet) (midletHost)).getAppProperty(s);
        }
        return s1;
    }

    /**
     * Returns whether the sound player is playing.
     */
    public final boolean isOnline()
    {
        boolean flag = false;
        if (promptPlayer != null)
        {
            // Reports the player's isReady state, and false when there is no player.
            flag = promptPlayer.isReady();
        }
        return flag;
    }

    /**
     * Plays the sound for the given code.
     */
    public final boolean isAvailable(int i)
    {
        int codes[] = new int[1];
        // The prompt code is looked up from the text table; a negative code means no prompt, and
        // the method returns true without queuing anything.
        codes[0] = LocalizedTextTable.getCode(i);
        if (promptPlayer != null && codes[0] >= 0)
        {
            // Returns whatever the player's queue reports; the single code is queued with a count
            // of 1.
            return promptPlayer.queue(codes, 1);
        } else
        {
            return true;
        }
    }

    /**
     * Plays the given sound codes.
     */
    public final boolean matches(int codes[], int i, int j)
    {
        if (promptPlayer != null)
        {
            // The second argument is passed to the player as the count of codes to queue.
            return promptPlayer.queue(codes, i);
        } else
        {
            return true;
        }
    }

    /**
     * Sets the mute flag and updates the sound player.
     */
    public final void setRunning(boolean flag)
    {
        // Does nothing when the flag already matches; otherwise proxyEnabled is stored and the
        // player's auto start is set to its inverse.
        if (flag != AppSettings.proxyEnabled)
        {

            AppSettings.proxyEnabled = flag;
            if (promptPlayer != null)
            {
                promptPlayer.setAutoStart(!flag);
            }
        }
    }

    /**
     * Shows the top of the screen stack again after its data changed, and has it reload that
     * data (Screen.refreshIfChanged).
     */
    public final void clearAll()
    {
        // The lock keeps the redraw and the reload of the same top screen together.
        synchronized (screenStack)
        {
            screenStack.refreshCurrent(false);
            if (screenStack.current != null)
            {
                screenStack.current.refreshIfChanged();
            }
        }
    }

    /**
     * Shows the given pane again if it is the current one.
     */
    public final void refreshIfShown(int i)
    {
        // Nothing happens unless the given pane id is the current one.
        if (screenStack.getCurrentId() == i)
        {
            clearAll();
        }
    }

    /**
     * Shows the top of the screen stack again.
     */
    public final void refresh()
    {
        screenStack.refreshCurrent(false);
    }

    /**
     * Returns the POI icon cache.
     */
    public final PoiIconCache getPalette()
    {
        return currentScreen;
    }

    /**
     * Refreshes the top screen's content after its data changed (a setting the pane changed).
     */
    public final void save()
    {
        // Asks the top screen to refresh itself, with no redraw of the stack.
        synchronized (screenStack)
        {
            if (screenStack.current != null)
            {
                screenStack.current.refresh();
            }
        }
    }

    /**
     * Returns a character array from the turn widget.
     */
    public final char[] getChars(boolean flag, int i)
    {
        // Building the text needs this controller, so it is passed to the static MainHandler
        // helper.
        return MainHandler.getStatusText(this, flag, i);
    }

    /**
     * Loads the background image for the turn widget.
     */
    public final Image getIcon()
    {
        return MainHandler.getGpsIcon(this);
    }

    /**
     * Formats an instruction for display.
     */
    public final String formatSet(AbstractPlace instruction, boolean flag, int i, int j)
    {
        return MainHandler.formatInstruction(this, instruction, flag, i, j);
    }

    /**
     * Manages the screen stack for setup transitions.
     */
    public final void setDirty(boolean flag, boolean flag1)
    {
        // All screens are dropped first; pane 100 becomes the base of the rebuilt stack.
        screenStack.screens.removeAllElements();
        Screen widget = componentRegistry.getPane(100, null);
        // With flag set, the base is added beneath and route pane 300 is pushed on top; with flag1
        // the base is only added; otherwise the base is pushed.
        if (flag)
        {
            screenStack.addScreen(widget);
            screenStack.push(openScreen(300, (BaseItem)null));
            return;
        }
        if (flag1)
        {
            screenStack.addScreen(widget);
            return;
        } else
        {
            screenStack.push(widget);
            return;
        }
    }

    /**
     * Sets up screen 6 and pushes it.
     */
    public final void setCursor(int i, int j)
    {
        // The second coordinate is not taken from the arguments; 0 is passed instead.
        imageLoader.setOrigin(i, 0);
        Screen widget = componentRegistry.getPane(6, null);
        screenStack.push(widget);
    }

    /**
     * Displays a dialog with the default labels.
     */
    public final void showDialog(String s, Refreshable laneInfo)
    {
        // 362 and 363 are the default label ids, the same ones showDialogAt uses.
        showDialogFull(s, laneInfo, true, (short)362, (short)363, true);
    }

    /**
     * Displays a dialog with the given labels.
     */
    public final void showDialogWith(String s, Refreshable laneInfo, boolean flag, short word0, short word1)
    {
        showDialogFull(s, laneInfo, flag, word0, word1, true);
    }

    /**
     * Displays a dialog.
     */
    public final void showDialogFull(String s, Refreshable laneInfo, boolean flag, short word0, short word1, boolean flag1)
    {
        // The dialog content and callback are staged on imageLoader before pane 4 is pushed, so
        // the pane reads them when it is created.
        imageLoader.setLane(laneInfo, s, flag, word0, word1, flag1, null);
        Screen widget = componentRegistry.getPane(4, null);
        screenStack.push(widget);
    }

    /**
     * Displays a dialog with the default labels and the given callback.
     */
    public final void showDialogAt(String s, Refreshable laneInfo, boolean flag, short word0, short word1, TextFont callback)
    {
        // Only the callback and text come from the arguments; the lane is given false, 362, 363
        // and false.
        imageLoader.setLane(laneInfo, s, false, (short)362, (short)363, false, callback);
        Screen widget = componentRegistry.getPane(4, null);
        screenStack.push(widget);
    }

    /**
     * Returns the registered component for the given id.
     */
    public final BaseItem getGameScreen(int i)
    {
        return componentRegistry.createHandler(i);
    }

    /**
     * Sets the status text on the turn widget.
     */
    public final void setPhoneText(String s)
    {
        // The text goes to imageLoader, which holds the content for the panes it serves.
        imageLoader.setPhone(s);
    }

    /**
     * Starts navigation in the given mode after the location and route checks.
     */
    public final void navigate(int i, boolean flag, boolean flag1)
    {
        // The mode is stored at once, so onStart, switchTo and later code in this method see it
        // even when the method returns early.
        screenId = i;
        // With alternate login enabled, flag1 opens the login on navigation controller 100 instead
        // of starting navigation.
        if (Colors.altLogin && flag1)
        {
            NavController navcontroller = (NavController)getGameScreen(100);
            navcontroller.showLogin();
            return;
        }
        // Without alternate login, flag1 asks for confirmation with message 109, labels 446 and
        // 399, and a DialogHandler.
        if (flag1)
        {
            showDialogWith(StringTable.getString(109), new DialogHandler(this), true, (short)446, (short)399);
            return;
        }
        RoutePlanController menuitem = (RoutePlanController)getGameScreen(300);
        int i1 = screenId;
        int j = 1;
        // flag2 is true when the route plan's current place is not of item type 12; flag4 updates
        // sessionInfo from the stored start mark and is true when it located a record, without
        // showing an error.
        boolean flag2 = menuitem.session.currentSet.itemType != 12;
        boolean flag4 = ((GameController)menuitem.owner).checkRecord(false);
        if (!menuitem.busy)
        {
            // When the plan is idle and its current place has type 12, the place picker is opened
            // if flag is set or the mode is 0, 3 or 4, or mode 1 without a located record.
            if (!flag2 && (i1 == 1 && !flag4 || i1 == 0 || flag || i1 == 3 || i1 == 4))
            {
                menuitem.busy = true;
                // Mode mapping: flag gives 8, modes 1 and 3 give 9, mode 0 gives 10 and mode 4
                // gives 14; for example screenId 0 with flag false sets mode 10.
                if (flag)
                {
                    menuitem.mode = 8;
                } else
                if (i1 == 1 || i1 == 3)
                {
                    menuitem.mode = 9;
                } else
                if (i1 == 0)
                {
                    menuitem.mode = 10;
                } else
                if (i1 == 4)
                {
                    menuitem.mode = 14;
                }
                if (menuitem.pendingNav == null)
                {
                    menuitem.pendingNav = (PlacePicker)((GameController)menuitem.owner).getGameScreen(601);
                }
                menuitem.pendingNav.replaceScreen(menuitem);
                // j 0 means the picker now owns the request and navigation does not continue here.
                j = 0;
            }
        } else
        {
            // A second call while the plan is busy clears busy and continues only if the current
            // place is not type 12 or a record was located; otherwise it shows the location error
            // and stops.
            menuitem.busy = false;
            if (flag2 || flag4)
            {
                j = 1;
            } else
            {
                j = 0;
            }
            if (j == 0)
            {
                ((GameController)menuitem.owner).showLocationError();
            }
        }
        if (j == 0)
        {
            // Mode 3 is remembered as mode 1 when navigation stops here, so for example a picker
            // opened in mode 3 returns with screenId 1.
            if (screenId == 3)
            {
                screenId = 1;
            }
            return;
        }
        // Read before the route pane is popped: its dispose resets the session's ends.
        AbstractPlace origin = gameState.currentSet;
        AbstractPlace destination = gameState.defaultSet;
        String s = null;
        // An unset destination (item type -1) gives message 82, and identical ends give message
        // 83; either message stops navigation.
        if (destination.itemType == -1)
        {
            s = StringTable.getString(82);
        } else
        if (origin.isSameAs(destination))
        {
            s = StringTable.getString(83);
        }
        if (s != null)
        {
            addEntry(null, s, 4);
            return;
        }
        // The stack is cut back to base pane 100 without showing it, and route pane 300 is added
        // beneath the current top.
        screenStack.popToId(100, false);
        screenStack.addScreen(openScreen(300, (BaseItem)null));
        DataManager dataManager = DataManager.getInstance();
        // All loaded data is released before either the directions session or the route controller
        // starts.
        dataManager.releaseAll();
        if (screenId != 2)
        {
            // Every mode other than 2 hands both ends to the directions session, handler 500, if
            // it exists.
            DirectionsSession session = (DirectionsSession)componentRegistry.createHandler(500);
            if (session != null)
            {
                session.start(screenId, origin, destination);
            }
            return;
        }
        RouteController controller = routeController;
        // The engine gets the server timeout minus 15000 ms; a 60000 ms timeout gives 45000.
        controller.context.engine.setBoolean(ServerConfig.timeoutMillis - 15000, false);
        // The previous route state is saved, so a check result of -2 can restore it below.
        controller.savedState = (byte) controller.context.kind;
        // Kind 1 marks the route state while the ends are checked.
        controller.context.kind = 1;
        // Passing false stores proxyEnabled as false and turns the prompt player's auto start on.
        controller.owner.setRunning(false);
        // Result 0 connects directly, -1 stores the ends on the route context and starts a
        // request, and -2 restores the saved kind if nothing else changed it; any other result
        // leaves kind at 1.
        byte result = controller.validate(origin, destination);
        if (result == 0)
        {
            controller.connect(origin, destination, flag);
            return;
        }
        if (result == -1)
        {
            controller.context.currentSet = origin;
            controller.context.defaultSet = destination;
            controller.beginRequest(false, false, flag);
            return;
        }
        if (result == -2 && controller.context.kind == 1)
        {
            controller.context.kind = controller.savedState;
        }
    }

    /**
     * Shows the overlay panel for the given listener.
     */
    public final void showPlacePicker(PlaceRequester listener)
    {
        PlacePicker panel = (PlacePicker)getGameScreen(601);
        panel.pushScreen(listener);
    }

    /**
     * Opens the country menu, or defers it while the phase does not allow it.
     */
    public final BaseItem openScreen(PlaceRequester listener, String s, AbstractPlace instruction)
    {
        DeckController menu = null;
        // Phases 2 and 3 show the country menu at once; phase 4 prepares it, shows busy message
        // 155 with this controller as listener and leaves the listener in pendingCall for
        // setPhase; any other phase shows message 55 and returns null.
        if (phase == 2 || phase == 3)
        {
            menu = (DeckController)componentRegistry.createHandler(1000);
            menu.setStartTarget(s, instruction);
            menu.show(listener);
        } else
        if (phase == 4)
        {
            menu = (DeckController)componentRegistry.createHandler(1000);
            menu.setStartTarget(s, instruction);
            fetch(this, StringTable.getString(155));
            pendingCall = listener;
        } else
        {
            addEntry("", StringTable.getStringReplacedWith(55, "<app_name>", ServerConfig.appName), 0);
        }
        return menu;
    }

    /**
     * Opens the location screen, or defers it while a request is pending.
     */
    public final void queueStartup(PlaceRequester listener)
    {
        synchronized (stateLock)
        {
            // appState 1 defers the request: the listener is kept, appState becomes 2 and the busy
            // screen shows message 146 until setAppState replays it.
            if (appState == 1)
            {
                pendingMessage = listener;
                appState = 2;
                fetch(this, StringTable.getString(146));
            } else
            {
                // appState 3 shows warning 47 for 5000 but still opens the location screen.
                if (appState == 3)
                {
                    addEntryAt(null, StringTable.getString(47), 4, 5000);
                }
                AddressBookController location = (AddressBookController)getGameScreen(650);
                location.listener = listener;
                // A listener at position 4 puts the location controller into loading mode; any
                // other position clears it.
                if (location.listener.getPosition() == 4)
                {
                    location.loading = true;
                } else
                {
                    location.loading = false;
                }
                // The location pane is created on first use and cached on the controller, so later
                // calls push the same pane.
                if (location.display == null)
                {
                    location.display = location.owner.openScreen(650, location);
                }
                location.owner.pushScreen(location.display);
            }
        }
    }

    /**
     * Sets the listener of the SMS inbox.
     */
    public final void setListener(PlaceRequester listener)
    {
        // Nothing happens when SMS is disabled.
        if (Colors.smsEnabled)
        {
            ((SmsInbox)componentRegistry.createHandler(702)).setListener(listener);
        }
    }

    /**
     * Displays the details page for the given instruction.
     */
    public final void applySet(AbstractPlace instruction, PlaceRequester listener)
    {
        ((DetailsModel)componentRegistry.createHandler(102)).init(instruction, null, null, null, null, listener);
    }

    /**
     * Displays the details page with the given texts and image.
     */
    public final void addItem(AbstractPlace instruction, String s, Image image, String s1, String s2, PlaceRequester listener)
    {
        ((DetailsModel)componentRegistry.createHandler(102)).init(instruction, s, image, s1, s2, listener);
    }

    /**
     * Opens the route navigator for the given instruction.
     */
    public final void navigateTo(AbstractPlace instruction)
    {
        ((RouteNavigator)componentRegistry.createHandler(499)).navigateTo(instruction);
    }

    /**
     * Starts the login process with the given flags.
     */
    public final void startLogin(BoolCallback callback, boolean flag, int i, boolean flag1)
    {
        // These three values are read by responseError and responseReceived when the login answer
        // arrives.
        suppressError = flag1;
        keepAlive = flag;
        boolCallback = callback;
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        StringBuffer stringbuffer2 = new StringBuffer();
        StringBuffer stringbuffer3 = new StringBuffer();
        StringBuffer stringbuffer4 = new StringBuffer();
        StringBuffer stringbuffer5 = new StringBuffer();
        StringBuffer stringbuffer6 = new StringBuffer();
        // The host fills seven buffers; when it reports false, every field of the request is sent
        // empty.
        if (midletHost.parseFields(stringbuffer, stringbuffer1, stringbuffer2, stringbuffer3, stringbuffer4, stringbuffer5, stringbuffer6))
        {
            clientInfo = new ClientInfoRequest(stringbuffer.toString(), stringbuffer1.toString(), stringbuffer2.toString(), stringbuffer3.toString(),
                    stringbuffer4.toString(), stringbuffer5.toString(), stringbuffer6.toString());
        } else
        {
            clientInfo = new ClientInfoRequest("", "", "", "", "", "", "");
        }
        // The answer comes back to this controller, which clears clientInfo and reports once to
        // boolCallback.
        getNetwork().submit(clientInfo, this, i);
    }

    /**
     * Reads the server values and sets the expiry time, in seconds from now or one minute by default.
     */
    public final synchronized void applyServerResponse(byte data[])
        throws IOException
    {
        // The response holds four ints in order: three values and an expiry in seconds.
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
        Expiry expiry = gameState.stamp;
        // The four values are written while holding the stamp's lock, so code locking the stamp
        // sees them together.
        synchronized (expiry)
        {
            expiry.first = datainputstream.readInt();
            expiry.second = datainputstream.readInt();
            expiry.third = datainputstream.readInt();
            expiry.expiresAt = datainputstream.readInt();
        }
        // An expiry of zero or less becomes one minute from now; a positive value n becomes now
        // plus n times 1000 ms, so 30 gives now + 30000.
        if (gameState.stamp.expiresAt <= 0L)
        {
            gameState.stamp.expiresAt = System.currentTimeMillis() + 60000L;
            return;
        } else
        {
            gameState.stamp.expiresAt = System.currentTimeMillis() + 1000L * gameState.stamp.expiresAt;
            return;
        }
    }

    /**
     * Sets the destination and resets the screen stack.
     */
    public final void setNextStep(AbstractPlace instruction)
    {
        // The stack is rebuilt with the base pane under route pane 300 once the destination is
        // set.
        gameState.defaultSet = instruction;
        setDirty(true, false);
    }

    /**
     * Records the instruction and shows it on the location screen.
     */
    public final void openLocationFor(AbstractPlace instruction, int i)
    {
        // The place is added to the history before the location screen is built.
        HistoryStore.addEntry(instruction);
        AddressBookController location = (AddressBookController)componentRegistry.createHandler(650);
        String s;
        String s3;
        // Item type 13 supplies its title and location, type 15 its name and text, and any other
        // type two empty strings; the middle text is always empty.
        if (instruction.itemType == 13)
        {
            s = ((AccountRecord)instruction).title;
            s3 = ((AccountRecord)instruction).location;
        } else
        if (instruction.itemType == 15)
        {
            Place place = (Place)instruction;
            s = place.name;
            s3 = place.itemText;
        } else
        {
            s = new String("");
            s3 = new String("");
        }
        location.createLocation(instruction, i, s, new String(""), s3);
    }

    /**
     * Hands a message to the SMS connection; returns false when SMS is disabled.
     */
    public final boolean matchesSet(String s, String s1, AbstractPlace instruction)
    {
        if (Colors.smsEnabled)
        {
            SmsConnection smsconnection = (SmsConnection)componentRegistry.createHandler(700);
            smsconnection.recipient = instruction;
            String text;
            // In Arabic, a text equal to string 240 is replaced by an empty text; otherwise an
            // empty or null text falls back to the recipient's label.
            if (BaseMidlet.language.equals("ar") && s != null && s.equals(StringTable.getString(240)))
            {
                text = "";
            } else
            {
                text = s != null && s.length() > 0 ? s : smsconnection.recipient.getLabel(false);
            }
            smsconnection.sender = text;
            // Pane 701 is pushed with the SMS connection as its component.
            smsconnection.owner.replaceScreen(701, smsconnection);
            return true;
        }
        return false;
    }

    /**
     * Updates the record state from the stored location and applies it.
     */
    public final boolean checkRecord(boolean flag)
    {
        // The three checkRecord variants differ only in how sessionInfo is filled: copied from the
        // start mark, filled within a limit of 60, or reset from the game state.
        sessionInfo.copyFrom(gameState.startMark);
        return applyRecordState(flag);
    }

    /**
     * Locates the record state with a limit of 60 and applies it.
     */
    public final boolean checkRecordTimed(boolean flag)
    {
        gameState.fillWithin(sessionInfo, 60);
        return applyRecordState(flag);
    }

    /**
     * Locates the record state and applies it.
     */
    public final boolean checkRecordFast(boolean flag)
    {
        gameState.reset(sessionInfo);
        return applyRecordState(flag);
    }

    /**
     * Applies the record state checker result to game settings.
     */
    private boolean applyRecordState(boolean flag)
    {
        // A flags value of 1 means a record was located; its start and end times are copied into
        // the initial place's rank and value.
        if (sessionInfo.flags == 1)
        {
            gameState.initialSet.itemRank = sessionInfo.startTime;
            ((AbstractPlace) (gameState.initialSet)).itemValue = sessionInfo.endTime;
            return true;
        }
        // On failure the error is shown only when asked; checkRecord(false) in navigate stays
        // silent.
        if (flag)
        {
            showLocationError();
        }
        return false;
    }

    /**
     * Shows one of two location error messages depending on the connection state.
     */
    public final void showLocationError()
    {
        // Message 79 is used only when the connection is untested and a driver exists at position
        // 1; every other case, including no driver, gets message 78.
        if (!AppSettings.connectionTested && gameState.driver != null && gameState.driver.getPosition() == 1)
        {
            addEntry(null, StringTable.getString(79), 4);
            return;
        } else
        {
            addEntry(null, StringTable.getString(78), 4);
            return;
        }
    }

    /**
     * Asks the host to close its connection.
     */
    public final void close()
    {
        try
        {
            // Any exception from the host is ignored.
            midletHost.closeConnection();
            return;
        }
        catch (Exception exception) { }
    }

    /**
     * Returns the worker pool, creating it on first use.
     */
    public final WorkerPool getNetwork()
    {
        if (connection == null)
        {
            String s;
            // A server setting that is null or shorter than 3 characters is replaced by the
            // default server and the settings are marked dirty so the change is saved.
            if ((s = AppSettings.mapTheme) == null || s.length() < 3)
            {
                AppSettings.mapTheme = s = Colors.defaultServer;
                AppSettings.settingsDirty = true;
            }
            // The pool is cached in connection until releaseResources clears it.
            connection = WorkerPool.getInstance(midletHost, s, 1, 4);
        }
        return connection;
    }

    /**
     * Runs the save steps while time is left; returns the time spent.
     */
    public final int saveState(int i)
    {
        // i is the time budget in milliseconds; when exiting, the method does nothing and returns
        // the budget unchanged.
        long l = i;
        if (!exiting)
        {
            long start = System.currentTimeMillis();
            long current = start;
            // Each step runs only while budget remains, and only a step that returns true is
            // charged; its cost is measured from the last charged point, so a preceding step that
            // returned false is included in it.
            if (i > 0 && AppSettings.saveIfChanged())
            {
                long now = System.currentTimeMillis();
                // For a budget of 10000, a settings save taking 200 ms leaves 9800 for the
                // location, history and SMS steps.
                i = (int)((long)i - (now - current));
                current = now;
            }
            if (i > 0 && LocationStore.save())
            {
                long now = System.currentTimeMillis();
                i = (int)((long)i - (now - current));
                current = now;
            }
            if (i > 0 && HistoryStore.flush())
            {
                long now = System.currentTimeMillis();
                i = (int)((long)i - (now - current));
                current = now;
            }
            if (Colors.smsEnabled && i > 0 && SmsInbox.saveItems())
            {
                current = System.currentTimeMillis();
            }
            // The result is the time from the start to the last step that returned true, not
            // including any later steps that returned false.
            l = current - start;
        }
        return (int)l;
    }

    /**
     * Makes the current place the origin and clears the destination.
     */
    public final void resetRoutePlaces()
    {
        // The current place becomes the origin and the destination is replaced by a fresh empty
        // place.
        gameState.currentSet = gameState.initialSet;
        gameState.defaultSet = new MapPlace();
    }

    /**
     * Returns the next pending message string, or null.
     */
    public final String pollMessage()
    {
        String s = null;
        if (gameState.entries != null && gameState.entries.size() > 0)
        {
            // Entries is a queue of byte codes; the first one is removed whatever its value, and
            // codes outside 0 to 6 yield null.
            byte byte0 = ((Byte)gameState.entries.elementAt(0)).byteValue();
            gameState.entries.removeElementAt(0);
            switch (byte0)
            {
            // Codes 0 to 3 fill "<avoid>" in message 127 with strings 294, 293, 295 and 296 in
            // that order.
            case 0:
                s = StringTable.getStringReplacedWith(127, "<avoid>", StringTable.getString(294));
                break;

            case 1:
                s = StringTable.getStringReplacedWith(127, "<avoid>", StringTable.getString(293));
                break;

            case 2:
                s = StringTable.getStringReplacedWith(127, "<avoid>", StringTable.getString(295));
                break;

            case 3:
                s = StringTable.getStringReplacedWith(127, "<avoid>", StringTable.getString(296));
                break;

            case 4:
            case 5:
            case 6:
                s = StringTable.getString(128);
                // one message covers all of 4, 5 and 6, so drop the others
                for (int index = gameState.entries.size() - 1; index >= 0; index--)
                {
                    // Walking from the end keeps removeElementAt from shifting entries not yet
                    // visited.
                    byte value = ((Byte)gameState.entries.elementAt(index)).byteValue();
                    if (value == 4 || value == 5 || value == 6)
                    {
                        gameState.entries.removeElementAt(index);
                    }
                }
                break;

            default:
                break;
            }
        }
        return s;
    }

    /**
     * Builds the list of audit entries from the configured flags.
     */
    public final Vector buildAuditList()
    {
        Vector vector = new Vector();
        // Each of bits 1, 2, 4 and 8 of the setting adds entry 0, 1, 2 or 3 with delay 99,
        // disabled; a value of 5 adds entries 0 and 2.
        if ((AppSettings.searchRadius & 1) > 0)
        {
            addAuditEntry(vector, (byte)0, (short)99, false);
        }
        if ((AppSettings.searchRadius & 2) > 0)
        {
            addAuditEntry(vector, (byte)1, (short)99, false);
        }
        if ((AppSettings.searchRadius & 4) > 0)
        {
            addAuditEntry(vector, (byte)2, (short)99, false);
        }
        if ((AppSettings.searchRadius & 8) > 0)
        {
            addAuditEntry(vector, (byte)3, (short)99, false);
        }
        // With both extra flags set, entries 4, 5 and 6 are always added: enabled with delay 99
        // when bit 0x10 is set, otherwise disabled with delay 1.
        if (Colors.useExtras && Colors.extendedAudit)
        {
            if ((AppSettings.searchRadius & 0x10) > 0)
            {
                addAuditEntry(vector, (byte)4, (short)99, true);
                addAuditEntry(vector, (byte)5, (short)99, true);
                addAuditEntry(vector, (byte)6, (short)99, true);
            } else
            {
                addAuditEntry(vector, (byte)4, (short)1, false);
                addAuditEntry(vector, (byte)5, (short)1, false);
                addAuditEntry(vector, (byte)6, (short)1, false);
            }
        }
        return vector;
    }

    /**
     * Opens a resource stream for the given reference.
     */
    public final InputStream openStream(int i)
    {
        ByteArrayInputStream stream = null;
        // A reference with top byte 1 packs a slot in bits 16 to 23 and an object id in the low 16
        // bits, so 0x01030007 means slot 3 of object 7; any other top byte, including a negative
        // reference, yields null.
        if (i >> 24 == 1)
        {
            int j = i >> 16 & 0xff;
            int id = i & 0xffff;
            ActorState layer = new ActorState();
            TextCursor entry;
            // The object must be found (getObject returns 1) and hold the slot before its block is
            // read.
            if (gameState.engine.getObject(id, layer) == 1 && (entry = layer.findSlot(j)) != null)
            {
                byte abyte0[] = entry.textSource.owner.getBlock(entry.markIndex);
                if (abyte0 != null)
                {
                    stream = new ByteArrayInputStream(abyte0, 0, abyte0.length);
                }
            }
        }
        // Event 6 is recorded on the audit log only for a stream actually returned.
        if (stream != null && audit != null)
        {
            audit.record(6);
        }
        return stream;
    }

    /**
     * Adds an audit flag entry to the list.
     */
    private static void addAuditEntry(Vector vector, byte byte0, short word0, boolean flag)
    {
        SavedFlags savedflags = new SavedFlags();
        savedflags.mode = byte0;
        savedflags.delay = word0;
        savedflags.enabled = flag;
        vector.addElement(savedflags);
    }

    /**
     * Adds a named menu entry to the list.
     */
    public static void addNamedEntry(Vector vector, short word0, String s)
    {
        MenuItemData menuitemdata = new MenuItemData();
        menuitemdata.code = word0;
        menuitemdata.label = s;
        vector.addElement(menuitemdata);
    }

    /**
     * Resumes the active controller and runs the pending back action.
     */
    public final void onStart()
    {
        // In mode 2 the audit's route statistics are saved and the route controller restarts;
        // other modes show the directions session list if one exists.
        if (screenId == 2)
        {
            sendAudit(2);
            routeController.start(true);
        } else
        {
            DirectionsSession session = (DirectionsSession)componentRegistry.getHandler(500);
            if (session != null)
            {
                session.showList(true);
            }
        }
        // A back action stored by switchTo runs here once and is then cleared.
        if (backAction != null)
        {
            backAction.run();
        }
        backAction = null;
    }

    /**
     * Returns to screen 1 and drops the pending back action.
     */
    public final void onStop()
    {
        // Clearing backAction means an action stored by switchTo will not run.
        screenStack.popAndShow(1);
        backAction = null;
    }

    public final void onTick()
    {
        // each GPS tick of the RouteThread: the GPS status pane and the guidance panes (400/401
        // take the route thread's new state, 403 its times), when shown, follow the fix; the
        // guidance pane is redrawn, not refreshed (GuidanceScreen.reset), which would publish its
        // commands again and so close its Options menu on every fix
        Screen screen = screenStack.current;
        if (screen instanceof GpsStatusScreen)
        {
            ((GpsStatusScreen)screen).onShowItem();
        } else
        if (screen instanceof GuidanceScreen)
        {
            ((GuidanceScreen)screen).updateContent();
            screen.repaint();
        } else
        if (screen instanceof EtaScreen)
        {
            ((EtaScreen)screen).onTick();
        }
    }

    /**
     * Returns a component from the named pane componentRegistry.
     */
    public final Screen openNamed(String s, BaseItem component, boolean flag)
    {
        // Only this lookup lower-cases the name; hasStore and bindScreen pass it as given.
        return componentRegistry.getNamedPane(s.toLowerCase(), component, false);
    }

    /**
     * Returns whether a named pane exists.
     */
    public final boolean hasStore(String s)
    {
        return componentRegistry.hasNamedPane(s);
    }

    /**
     * Puts a component into the named pane componentRegistry.
     */
    public final boolean bindScreen(String s, Screen widget)
    {
        return componentRegistry.putNamedPane(s, widget);
    }

    /**
     * Runs the action at once or asks for confirmation first.
     */
    public final void switchTo(int i)
    {
        // The action is either run at once or kept as backAction for onStart to run after
        // confirmation.
        DeferredAction action = new DeferredAction(this, i);
        switch (screenId)
        {
        case 0:
        case 1:
            // Modes 0 and 1 check gameState.state, mode 2 checks gameState.kind; a value of 0 runs
            // the action without asking, anything else asks with message 65.
            if (gameState.state == 0)
            {
                action.run();
                return;
            }
            backAction = action;
            showDialog(StringTable.getString(65), this);
            return;

        case 2:
            if (gameState.kind == 0)
            {
                action.run();
                return;
            }
            backAction = action;
            showDialog(StringTable.getString(65), this);
            break;

        default:
            // Any other mode neither runs nor stores the action.
            break;
        }
    }

    /**
     * Sets the phase and opens a deferred country menu.
     */
    public final void setPhase(int i)
    {
        phase = i;
        if (pendingCall != null)
        {
            // The busy screen is removed only if this controller opened it, as openScreen does for
            // phase 4.
            if (imageLoader.getSign() == this)
            {
                toggleSound(false);
            }
            // Phases 2 and 3 show the deferred menu and clear pendingCall; any other phase shows
            // message 55 and keeps pendingCall, so a later move to phase 2 or 3 can still show it.
            if (i == 3 || i == 2)
            {
                DeckController menu = (DeckController)componentRegistry.createHandler(1000);
                menu.show(pendingCall);
                pendingCall = null;
                return;
            }
            addEntry("", StringTable.getStringReplacedWith(55, "<app_name>", ServerConfig.appName), 0);
        }
    }

    /**
     * Restarts the route thread's countdown to its next periodic traffic request.
     */
    public final void updateAdSettings()
    {
        routeWorker.countdown = ServerConfig.timeoutMillis;
    }

    /**
     * Sends a request for the given pair of values.
     */
    public final void startSession(int i, int j, TextListener listener)
    {
        // Only one lookup is tracked: a new call replaces both the pending request and its
        // callback.
        pendingCallback = listener;
        pendingRequest = new IntPairRecord();
        pendingRequest.primaryValue = i;
        pendingRequest.secondaryValue = j;
        // The answer arrives in responseReceived (status 14) or responseError (type 10), which
        // both read pendingRequest.
        getNetwork().submit(pendingRequest, this, 50);
    }

    /**
     * Cancels the current request.
     */
    public final void cancelRequest()
    {
        if (pendingRequest != null)
        {
            // The request stays referenced after cancelling; endOfResponse clears it when a type
            // 10 request ends.
            getNetwork().cancelRequest(pendingRequest);
        }
    }

    /**
     * Leaves the busy screen and drops the pending request.
     */
    public final void onStateChanged(boolean flag)
    {
        synchronized (stateLock)
        {
            // In the deferred-location state the busy screen is left with a redraw and appState
            // returns to 1; otherwise the busy screen is left and a deferred country menu is
            // dropped.
            if (appState == 2)
            {
                toggleSound(true);
                appState = 1;
            } else
            {
                toggleSound(true);
                pendingCall = null;
            }
        }
    }

    /**
     * Sets the app state and runs a deferred startup.
     */
    public final void setAppState(byte byte0)
    {
        synchronized (stateLock)
        {
            // A deferred location request is replayed once the new state is set; queueStartup
            // takes stateLock again, which Java allows because monitors are reentrant.
            if (appState == 2)
            {
                toggleSound(false);
                appState = byte0;
                queueStartup(pendingMessage);
                pendingMessage = null;
            } else
            {
                appState = byte0;
            }
        }
    }

    /**
     * Clears the pending request once it is done.
     */
    public final void endOfResponse(Request event)
    {
        // Only type 10 requests, the kind startSession submits, clear pendingRequest.
        if (event.getType() == 10)
        {
            pendingRequest = null;
        }
    }

    /**
     * No action is taken when a request is cancelled.
     */
    public final void requestCancelled()
    {
    }

    /**
     * Routes network errors to the login or search handlers.
     */
    public final void responseError(Request event, byte byte0, String s)
    {
        // The intro check runs first: when enabled, server parameter 8 is set and a type 19
        // request fails while the intro is pending, the error is consumed here.
        if (Colors.introEnabled && ServerConfig.hasServerParam((short)8) && event.getType() == 19 && AppSettings.introPending)
        {
            AppSettings.introPending = false;
            // Unless the intro is required or the status is 3, the sync controller is closed;
            // otherwise the intro is marked done, settings marked dirty, and pane 215 is shown for
            // sync controller 211.
            if (!AppSettings.introRequired && byte0 != 3)
            {
                ((SyncController)getGameScreen(211)).close(false);
                return;
            }
            AppSettings.introRequired = false;
            AppSettings.settingsDirty = true;
            replaceScreen(215, getGameScreen(211));
            return;
        }
        // Type 36 failures are ignored.
        if (event.getType() == 36)
        {
            return;
        }
        // A login failure without keepAlive is reported silently: the callback gets false once and
        // no message is shown.
        if (event.getType() == 19 && !keepAlive)
        {
            clientInfo = null;
            if (boolCallback != null)
            {
                boolCallback.onChanged(false);
                boolCallback = null;
            }
            return;
        }
        // The remaining handling runs only when MessageDialogs.showDialog returns false for this
        // error.
        if (!MessageDialogs.showDialog(byte0, event, this))
        {
            if (event.getType() == 19)
            {
                toggleSound(false);
                // The error message is suppressed for one failure only; the flag is reset right
                // after.
                if (!suppressError)
                {
                    addEntry(null, MessageDialogs.getErrorMessage(byte0, s), 4);
                }
                suppressError = false;
                clientInfo = null;
                if (boolCallback != null)
                {
                    boolCallback.onChanged(false);
                    boolCallback = null;
                    return;
                }
            } else
            if (event.getType() == 10)
            {
                // Statuses -10, -11 and -12 give the callback an empty place of kind 11 carrying
                // the requested pair; any other status gives it the error text as a String.
                if (byte0 != -10 && byte0 != -12 && byte0 != -11)
                {
                    String s1 = MessageDialogs.getErrorMessage(byte0, s);
                    if (pendingCallback != null)
                    {
                        pendingCallback.onResult(s1);
                    }
                } else
                {
                    AbstractPlace place = new MapPlace((byte)11);
                    place.itemRank = pendingRequest.primaryValue;
                    place.itemValue = pendingRequest.secondaryValue;
                    if (pendingCallback != null)
                    {
                        pendingCallback.onResult(place);
                    }
                }
                pendingCallback = null;
            }
        }
    }

    /**
     * Routes completed network requests to the login or search handlers.
     */
    public final void responseReceived(Request event, byte byte0, byte data[])
    {
        // Mirrors the intro handling in responseError: a required intro shows pane 215, otherwise
        // the sync controller is closed.
        if (Colors.introEnabled && ServerConfig.hasServerParam((short)8) && event.getType() == 19 && AppSettings.introPending)
        {
            AppSettings.introPending = false;
            if (AppSettings.introRequired)
            {
                AppSettings.introRequired = false;
                AppSettings.settingsDirty = true;
                replaceScreen(215, getGameScreen(211));
                return;
            }
            ((SyncController)getGameScreen(211)).close(false);
            return;
        }
        // Here the status, not the request type, is compared with 36.
        if (byte0 == 36)
        {
            return;
        }
        // Status 29 carries the server values; on success the login callback gets true once.
        if (byte0 == 29)
        {
            try
            {
                applyServerResponse(data);
                clientInfo = null;
                if (boolCallback != null)
                {
                    boolCallback.onChanged(true);
                    boolCallback = null;
                }
                return;
            }
            catch (Exception exception)
            {
                // A malformed response pops to pane 100 and shows it; clientInfo and boolCallback
                // are left set.
                isSelected(100);
                return;
            }
        }
        if (byte0 == 14)
        {
            // The first byte picks the class: 13 for an account record, 15 for a place, any other
            // value a map place of that kind.
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
            AbstractPlace place;
            try
            {
                byte kind = datainputstream.readByte();
                if (kind == 13)
                {
                    place = new AccountRecord();
                } else
                if (kind == 15)
                {
                    place = new Place();
                } else
                {
                    place = new MapPlace(kind);
                }
                place.readFields(datainputstream, false, 1);
            }
            catch (IOException exception)
            {
                // A read failure replaces the result with an empty map place, so the callback
                // still gets an answer.
                place = new MapPlace();
            }
            // The requested pair is stamped onto the result, which needs pendingRequest from
            // startSession to still be set.
            place.itemRank = pendingRequest.primaryValue;
            place.itemValue = pendingRequest.secondaryValue;
            if (pendingCallback != null)
            {
                pendingCallback.onResult(place);
            }
            pendingCallback = null;
        }
    }

    /**
     * Cancels the pending client info request.
     */
    public final void flushAudit()
    {
        if (clientInfo != null)
        {
            getNetwork().cancelRequest(clientInfo);
        }
        // clientInfo is cleared even when no request was pending.
        clientInfo = null;
    }

    /**
     * Saves the selected audit slots to the record store.
     */
    public void saveAudit(int i)
    {
        // Holding auditLock keeps loadAudit from reading a record while it is being written.
        synchronized (auditLock)
        {
            if (audit == null)
            {
                return;
            }
            RecordHandle recordstore = null;
            try
            {
                recordstore = getRecordStore().openStore("audit_data", true);
                if (recordstore != null)
                {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                    // A new store gets two empty records first, so setRecord below has records 1
                    // and 2 to overwrite.
                    if (recordstore.getRecordCount() == 0)
                    {
                        for (int j = 1; j < 3; j++)
                        {
                            recordstore.addRecord(null, 0, 0);
                        }
                    }
                    // Bits 1 and 2 of i select records 1 and 2: 3 writes both, 1 only the first,
                    // and 0 writes none after opening the store.
                    for (int k = 1; k < 3; k++)
                    {
                        if ((k & i) != 0)
                        {
                            // The buffer is reset for each slot so a record holds only its own
                            // slot's data, and slot is set before write.
                            bytearrayoutputstream.reset();
                            audit.slot = k;
                            audit.write(dataoutputstream);
                            byte abyte0[] = bytearrayoutputstream.toByteArray();
                            recordstore.setRecord(k, abyte0, 0, abyte0.length);
                        }
                    }
                    recordstore.closeStore();
                }
            }
            catch (Exception exception)
            {
                // On failure the store is closed and the exception is swallowed.
                if (recordstore != null)
                {
                    recordstore.closeStore();
                }
            }
            return;
        }
    }

    /**
     * Loads audit data from the record store and sends it to the server if available.
     */
    public final void loadAudit(int i)
    {
        // A fresh loadedAudit is created on every call, even when nothing is loaded.
        loadedAudit = new AuditLog();
        RecordHandle recordstore = null;
        synchronized (auditLock)
        {
            try
            {
                if ((recordstore = getRecordStore().openStore("audit_data", false)) != null && recordstore.getRecordCount() > 0)
                {
                    // i of 1 reads record 1; any other value reads record 2.
                    int slot = i == 1 ? 1 : 2;
                    byte abyte0[];
                    if ((abyte0 = recordstore.getRecord(slot)) != null && abyte0.length > 0)
                    {
                        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                        loadedAudit.read(datainputstream);
                        // The record is emptied before sending, so the same audit data is
                        // submitted once.
                        recordstore.setRecord(slot, null, 0, 0);
                        getNetwork().submit(loadedAudit, this, 10);
                    }
                }
            }
            catch (Exception exception)
            {
                if (recordstore != null)
                {
                    recordstore.closeStore();
                    try
                    {
                        // After a failure the "audit_data" store is deleted from settingsStore,
                        // and any error from that is ignored.
                        settingsStore.deleteStore("audit_data");
                    }
                    catch (Exception exception1) { }
                }
            }
            finally
            {
                if (recordstore != null)
                {
                    recordstore.closeStore();
                }
            }
        }
    }

    /**
     * Updates the audit values and saves the selected slots.
     */
    public final void sendAudit(int i)
    {
        int j = 0;
        boolean flag = false;
        // Bit 1 records the session time, and bit 2 records route statistics.
        if ((i & 1) != 0)
        {
            flag = addAuditTime();
        }
        if ((i & 2) != 0)
        {
            // Route statistics are recorded only in route state 3 or higher.
            if (audit != null && gameState.kind >= 3)
            {
                audit.setValue(1, WorkerPool.trafficCount);
                audit.setValue(2, routeController.stats.total);
                audit.setValue(4, (int)((System.currentTimeMillis() - gameState.createdAt) / 1000L));
                j = 1;
            } else
            {
                j = 0;
            }
        }
        // Bits whose data was not updated are cleared, so saveAudit writes only fresh slots; i of
        // 3 with route kind 2 saves only slot 1.
        if (!flag)
        {
            i &= ~1;
        }
        if (j == 0)
        {
            i &= ~2;
        }
        saveAudit(i);
    }

    /**
     * Records the session time in the audit; returns false without audit data.
     */
    public boolean addAuditTime()
    {
        if (audit != null)
        {
            audit.clientVersion = Colors.clientVersion;
            // Key 102 is set to 1 here, while the shutdown path in setDirty writes 0.
            audit.setValue(100, (int)((System.currentTimeMillis() - gameState.startedAt) / 1000L));
            audit.setValue(102, 1);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns the application host.
     */
    public final Checkable getSettings()
    {
        // The host is returned through its Checkable interface.
        return midletHost;
    }

    /**
     * Navigation mode chosen by navigate; 2 means route-controller guidance, 3 is turned into 1
     * when navigation stops early.
     */
    public int screenId;
    /**
     * Set by setDirty; blocks saveState and further setDirty calls.
     */
    public boolean exiting;
    /**
     * Worker pool built lazily by getNetwork and cleared by releaseResources.
     */
    public WorkerPool connection;
    public RecordStoreManager recordStore;
    public RecordStoreManager settingsStore;
    /**
     * Shared by every screen method; several of them lock on it while checking and changing the
     * top.
     */
    public ScreenStack screenStack;
    public MainCanvas taskRunner;
    public PoiIconCache currentScreen;
    public HandlerRegistry componentRegistry;
    private VoicePromptPlayer promptPlayer;
    public PoiIconCache outputSink;
    /**
     * Holds the staged content for the message, busy, dialog and turn panes; set by initialize.
     */
    public MainHandler imageLoader;
    /**
     * Null until initialize succeeds and again after releaseResources; launch and updateAdSettings
     * need it set.
     */
    public RouteThread routeWorker;
    public RouteController routeController;
    public BaseMidlet midletHost;
    /**
     * Shared route and session state, also handed to the route controller as its context.
     */
    public GameSettings gameState;
    /**
     * Filled by the checkRecord variants and read by applyRecordState.
     */
    public RecordState sessionInfo;
    /**
     * The login request in flight, cleared when its answer or error arrives or by flushAudit.
     */
    private ClientInfoRequest clientInfo;
    private boolean suppressError;
    private BoolCallback boolCallback;
    private boolean keepAlive;
    /**
     * Phase set by setPhase; 2 and 3 open the country menu, 4 defers it.
     */
    private int phase;
    /**
     * 1 defers location requests, 2 means one is waiting in pendingMessage, 3 adds a warning;
     * guarded by stateLock.
     */
    private byte appState;
    private Object stateLock;
    /**
     * Listener of a deferred location request, replayed by setAppState.
     */
    private PlaceRequester pendingMessage;
    /**
     * Listener of a deferred country menu, shown by setPhase or dropped by onStateChanged.
     */
    private PlaceRequester pendingCall;
    /**
     * Live audit values written by sendAudit, addAuditTime and setDirty, saved by saveAudit.
     */
    public AuditLog audit;
    private AuditLog loadedAudit;
    public boolean paused;
    /**
     * Guards reads and writes of the "audit_data" store.
     */
    private Object auditLock;
    /**
     * Receives the String or place produced for the lookup in pendingRequest.
     */
    private TextListener pendingCallback;
    private IntPairRecord pendingRequest;
    private boolean spareFlag;
    /**
     * Action waiting for the user's confirmation; run by onStart, dropped by onStop.
     */
    private DeferredAction backAction;
    private DeferredAction nextAction;

}
