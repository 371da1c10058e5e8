package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PageNavigator
  implements PageHost
{

  // Singleton instance - only one PageNavigator per app
  private static PageNavigator instance = null;

  // Listener that renders pages and handles navigation
  private MenuView listener = null;

  // Current page load operation
  private PageLoad currentLoad;

  // Navigation history (back/forward)
  private History history;

  // Cache of recently loaded pages
  private ResourceCache pageCache;

  // Parameters passed to navigator (from ActivityBase table)
  private Hashtable params = null;

  // Whether home page was requested
  private boolean homeRequested;

  // Current navigation state flags
  private int navFlags = 0;

  // Main page URL
  private static String mainPage;

  // Reference to the ActivityBase
  private ActivityBase app = null;

  public static PageNavigator create(ActivityBase app)
  {
    System.gc();
    instance = new PageNavigator(app.getTable());
    instance.app = app;
    mainPage = (String)app.getTable().get("mainPage");
    instance.pageCache = new ResourceCache(10);
    instance.history = new History();
    return instance;
  }

  public static PageNavigator getInstance()
  {
    return instance;
  }

  private PageNavigator(Hashtable params)
  {
    this.params = params;
  }

  /**
   * Get a navigation parameter from the params table.
   * @param key The parameter key
   * @return The parameter value, or null if not found
   */
  public final Object getParam(Object key)
  {
    return this.params.get(key);
  }

  /**
   * Reload the current page by navigating to the current URL again.
   */
  public final void reloadCurrent()
  {
    if (this.history == null) return;
    navigate(this.history.current(), false, false);
  }

  /**
   * Navigate to a URL, loading the page asynchronously.
   * @param url URL to navigate to (can be relative)
   * @param record Whether to record in history for back/forward
   * @param forceReload Whether to hand the URL to the application instead of loading it
   */
  public final void navigate(String inputUrl, boolean record, boolean forceReload)
  {
    String displayUrl;
    String url = inputUrl;

    // Return early if input is null or empty
    if (inputUrl == null || inputUrl.length() == 0)
      return;

    do {
      // Resolve relative URL against current page URL
      final String resolvedUrl = HttpHelper.resolveUrl(url, instance.history.current());

      // If already loading, check if same URL
      if (this.isLoading()) {
        PageLoad load = this.currentLoad;
        FlowPanel page = load.page;
        if (resolvedUrl.equals(page.url)) {
          return; // Same URL, don't reload
        }
        // Different URL, cancel current load
        this.currentLoad.cancel();
      }

      // HTTPS and forced URLs are handed to the application
      if ((forceReload || (resolvedUrl.startsWith("https"))) && this.app != null)
      {
        this.app.showText(resolvedUrl);

        // Continue with the current history entry
        displayUrl = this.history.current();
        if (displayUrl == null) {
          closeNavigation(true);
          return;
        }
        url = displayUrl;
        forceReload = false;
        record = false;
        continue;
      }

      // Check if URL starts with any known label (internal/app URL)
      if (this.app != null)
      {
        boolean isInternal = false;
        if (ActivityBase.labels != null && resolvedUrl != null && resolvedUrl.length() != 0) {
          for (int i = 0; i < ActivityBase.labels.length; i++) {
            String label = ActivityBase.labels[i];
            if (resolvedUrl.startsWith(label)) {
              isInternal = true;
              break;
            }
          }
        }

        if (isInternal)
        {
          // Handle as internal/app URL
          if (this.app.handleInput(resolvedUrl))
            closeNavigation(false);
          return;
        }
      }

      // External URL - load as web page
      System.gc();
      if (this.listener.getCurrentScreen() == null)
      {
        this.listener.setCurrentScreen(new FlowPanel(0, 0));
      }
      else
      {
        this.listener.getCurrentScreen().refresh();
      }

      // Try to get cached page
      FlowPanel cachedPage = null;
      if (!record || resolvedUrl.equals(new StringBuffer().append(getMainPage()).append(getParam("mainPageParams")).toString()))
      {
        cachedPage = this.pageCache.findItem(resolvedUrl);
      }

      // Create new page if not cached
      if (cachedPage == null)
        cachedPage = new FlowPanel(resolvedUrl, 0, 0);

      // Start loading page
      this.currentLoad = new PageLoad(this, cachedPage, record);
      PageLoad newLoad = this.currentLoad;
      FlowPanel loadPage = newLoad.page;
      if (loadPage.cached)
      {
        newLoad.start(new CachedPageLoad(newLoad));
      }
      else
      {
        newLoad.loader.setEnabled(true);
        newLoad.start(new HtmlPageLoader(newLoad, newLoad.loader, newLoad.page, null));
      }

      updateFlags();
      this.listener.clear();
      return;
    }
    while (url != null && url.length() != 0);
  }

  /**
   * Display a blank/empty page.
   */
  public final void showBlank()
  {
    if (this.listener != null)
      this.listener.setCurrentScreen(new FlowPanel(0, 0));
  }

  /**
   * Enable or disable history recording.
   */
  public final void setRecording(boolean record)
  {
    History h = this.history;
    h.open = record;
  }

  /**
   * Clear the navigation history.
   */
  public final void trimForward()
  {
    this.history.clear();
  }

  /**
   * Refresh navigation flags and repaint the screen.
   * @param forward Unused parameter
   */
  public final void refresh(boolean forward)
  {
    if (this.listener != null)
    {
      updateFlags();
      this.listener.clear();
    }
  }

  /**
   * Close the browser and return to the app's back navigation.
   * @param triggerBack Whether to trigger app's back command
   */
  public final void closeNavigation(boolean triggerBack)
  {
    this.listener.repaint();
    if (this.currentLoad != null)
    {
      this.currentLoad.cancel();
      this.currentLoad = null;
    }
    if ((triggerBack) && (this.app != null)) {
      this.app.handleCommand(this.app.backCommand);
    }
    this.history.clear();
    System.gc();
  }

  public final ActivityBase getApp()
  {
    return this.app;
  }

  public final void setListener(MenuView listener)
  {
    this.listener = listener;
  }

  public final boolean isBusy()
  {
    return isLoading();
  }

  /**
   * Check if a page load is in progress.
   * @return true if loading
   */
  public final boolean isLoading() {
    if (this.currentLoad != null) {
      PageLoad load = this.currentLoad;
      return load.loader.isBusy();
    }
    return false;
  }

  /**
   * Check if the page is ready (loading complete).
   * @return true if ready
   */
  public final boolean isPageReady()
  {
    if (this.currentLoad != null) {
      PageLoad load = this.currentLoad;
      return !load.loader.isActive();
    }
    return false;
  }

  /**
   * Cancel any current page load operation.
   */
  public final synchronized void cancelLoad()
  {
    if (this.currentLoad != null) {
      this.currentLoad.cancel();
      this.currentLoad = null;
    }
  }

  public static String getMainPage()
  {
    return mainPage;
  }

  /**
   * Navigate to the main/home page and clear history.
   */
  public final void goHome()
  {
    this.history.clear();
    this.homeRequested = true;

    navigate(new StringBuffer().append(getMainPage()).append(getParam("mainPageParams")).toString(), true, false);
  }

  public final void setHomeRequested(boolean requested)
  {
    this.homeRequested = requested;
  }

  public final String getText(int labelId)
  {
    if (this.app != null)
      return this.app.getLabel(labelId);
    return null;
  }

  public final Image getImage(String imagePath)
  {
    if (this.app != null)
      return this.app.loadImage(imagePath);
    return null;
  }

  public final History getHistory()
  {
    return this.history;
  }

  public static boolean isUninitialized()
  {
    return instance == null;
  }

  /**
   * Navigate back to previous page in history.
   */
  public final void goBack()
  {
    String backUrl;
    History h = this.history;
    boolean hasBack = h.hasPrevious();
    if (hasBack) {
      int idx = --h.position;
      backUrl = (String)h.items.elementAt(idx);
    } else {
      backUrl = null;
    }
    if (backUrl == null)
    {
      closeNavigation(true);
      return;
    }
    navigate(backUrl, false, false);
  }

  /**
   * Update navigation flags (back/forward/home availability).
   * Bits: 1 = back, 6 = forward, 8 = home; 16 alone while a page loads.
   */
  private synchronized void updateFlags()
  {
    if (instance == null) return;

    this.navFlags &= ~16;
    this.navFlags &= ~8;
    this.navFlags &= ~6;
    this.navFlags &= ~1;
    if (this.isLoading()) {
      this.navFlags |= 16;  // loading: not 7, which back (1) and forward (6) together are
      this.listener.setSelected(this.navFlags);
      return;
    }

    String current = this.history.current();
    if (current != null)
    {
      if (this.history.hasPrevious())
        this.navFlags |= 1;
    }
    else
    {
      this.navFlags |= 1;
    }

    if (this.history.hasNext())
      this.navFlags |= 6;

    if ((this.history.hasPrevious()) && (this.homeRequested))
      this.navFlags |= 8;

    this.listener.setSelected(this.navFlags);
  }

  /**
   * Open a page and optionally record in history.
   * @param page Page to display
   * @param record Whether to record in history
   */
  public final void openPage(FlowPanel page, boolean record)
  {
    String url = page.url;
    if (record)
    {
      History h = this.history;
      String str = url;
      if ((str != null) && 
        (!str.equals(h.current()))) {
        if (!h.open)
          h.clear();
        else if (h.hasNext()) {
          int i = h.position + 1;
          while (i < h.items.size()) {
            h.items.removeElementAt(i--);
            i++;
          }

        }

        h.items.addElement(str);
        h.position += 1;
      }

    }

    this.listener.setCurrentScreen(page);

    // Store the page in the cache, replacing an entry with the same URL;
    // the oldest entry is dropped first when memory is low
    ResourceCache cache = this.pageCache;
    synchronized (cache.items) {
      int i = 0;
      while (true) {
        if (i >= cache.items.size) {
          if (Runtime.getRuntime().freeMemory() <= 200000L && cache.items.size != 0)
            cache.items.removeAt(0);
          cache.items.add(page);
          break;
        }
        FlowPanel cached = (FlowPanel)cache.items.get(i);
        if (cached.url.equals(page.url)) {
          cache.items.items[i] = page;
          break;
        }
        i++;
      }
    }

    if (!page.cached)
      showPage(page);
  }

  /**
   * Display a page on the screen.
   * @param page Page to display
   */
  public final void showPage(FlowPanel page)
  {
    page.attachAll();
    refresh(false);
    if (page.getBoundsHeight() > this.listener.getSelected()) {
      int offset = this.listener.getCursor() - this.listener.size();
      page.maxX = offset;
      page.reset();
      page.attachAll();
      this.listener.clear();
    }
  }

  public final ResourceCache getPageCache()
  {
    return this.pageCache;
  }
}
