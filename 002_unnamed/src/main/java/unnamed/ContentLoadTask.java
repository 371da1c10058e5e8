/*
 * Runs a language content load on its own thread and then moves the app to its next screen. run
 * calls loadLanguage, which picks the resource directories to fetch and hands them to the
 * JarResourceLoader; run then branches on the returned code. It saves the locale, updates the
 * audit record, and either relaunches, loads places and shows a message, or closes the screen.
 * onStateChanged can run during a load: it cancels the loader's request and wakes the thread
 * blocked on the loader's lock.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ContentLoadTask extends BaseItem implements StateListener, Runnable {
    /**
     * Each name is checked against a "/name.ver" resource on the classpath and can be passed to
     * the loader as a topic.
     */
    private final String[] resourceDirs = {"images", "sounds", "countries", "poi"};
    private JarResourceLoader loader = null;
    /**
     * Chooses between the two completion messages in run, and makes loadLanguage always fetch
     * string 152.
     */
    public boolean offline = false;

    /**
     * Cleared only on the error path of run.
     */
    public boolean running = true;
    public String selectedLanguage;
    public String targetLanguage;

    public ContentLoadTask(int id, AppController owner) {
        super(id, owner);
        this.loader = new JarResourceLoader(owner);
    }

    // Cancels the pending request and wakes up the thread waiting on the loader.
    public final void onStateChanged(boolean connected) {
        final JarResourceLoader loader = this.loader;
        if (loader.request != null) {
            loader.loader.cancelRequest(loader.request);
            // Clearing the request first means a second state change finds it null and does
            // nothing.
            loader.request = null;
            loader.status = 1;
            synchronized (loader.lock) {
                loader.lock.notify();
            }
        }
    }

    public final void run() {
        // restart starts true, so any code other than 0 or 1 takes the default branch. This
        // includes the 2 that loadLanguage returns when no load ran.
        boolean error = false, restart = true;
        switch (loadLanguage(this.selectedLanguage)) {
            case 0:
                restart = false;
                AppSettings.lastMessage = BaseMidlet.currentLocale;
                AppSettings.settingsDirty = true;
                break;
            case 1:
                restart = false;
                error = true;
                break;
            default:
                AppSettings.lastMessage = BaseMidlet.currentLocale;
                AppSettings.settingsDirty = true;
                break;
        }
        GameController gc = (GameController) super.owner;
        String target = this.targetLanguage, selected = this.selectedLanguage;
        if (gc.audit != null) {
            gc.audit.language = target;
            gc.audit.region = selected;
            gc.addAuditTime();
            gc.saveAudit(1);
        }
        // For example, result 1 gives restart false and error true, so the screen closes with
        // true. A default result with target equal to selected relaunches the app.
        if (!restart || target.equals(this.selectedLanguage)) {
            if (restart) {
                super.owner.closeTopScreen(false);
                ((GameController) super.owner).initializeAndLaunch();
                return;
            }
            if (!error) {
                DataManager.getInstance().loadPlaces();
                if (!this.offline) {
                    super.owner.addEntryAt(null, StringTable.getStringReplacedWith(48, "<app_name>", ServerConfig.appName), -1, -1);
                    return;
                }
                super.owner.addEntryAt(null, StringTable.getStringReplacedWith(54, "<app_name>", ServerConfig.appName), -1, -1);
                return;
            }
            this.running = false;
            super.owner.closeTopScreen(true);
            return;
        }
        // Reached only when restart stayed true and the target language differs from the selected
        // one.
        gc = (GameController) super.owner;
        gc.writeVersion();
        AppSettings.vibrate = true;
        AppSettings.settingsDirty = true;
        super.owner.closeTopScreen(false);
        super.owner.addEntryAt(null, StringTable.getStringReplacedWith(114, "<app_name>", ServerConfig.appName), -1, -1);
    }

    public final int loadLanguage(String language) {
        GameController gc = (GameController) super.owner;
        // state 1 means a load is still needed, and type 2 is returned unchanged when none runs.
        int state = 1;
        int type = 2;
        String[] topics = null;
        // On this path, every directory is loaded without checking for bundled resources.
        if (Settings.routeLines) {
            if (this.offline) {
                super.owner.fetch(this, StringTable.getStringReplacedWith(152, "<language>", TextUtil.lookupLocalized(language)));
            } else if (Settings.volume == 2 || Settings.volume == 0) {
                super.owner.fetch(this, StringTable.getStringReplacedWith(152, "<language>", TextUtil.lookupLocalized(language)));
            } else {
                super.owner.fetch(this, StringTable.getString(138));
            }
            gc.writeVersion();
            topics = this.resourceDirs;
        } else {
            Vector dirs = new Vector();
            for (int i = 0; i < this.resourceDirs.length; i++) {
                String res = this.resourceDirs[i];
                // A "/name.ver" resource means the directory is bundled, so only its backup store
                // is opened and closed. Directories without one are queued for download.
                InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/").append(res).append(".ver").toString());
                if (is == null) {
                    dirs.addElement(res);
                } else {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    super.owner.getBackupStore().openStore(res, true).closeStore();
                }
            }
            if (dirs.size() > 0) {
                topics = new String[dirs.size()];
                for (int i = 0; i < dirs.size(); i++) {
                    topics[i] = (String) dirs.elementAt(i);
                }
                super.owner.fetch(this, StringTable.getString(138));
            } else {
                // Every directory was bundled, so loader.load is skipped and 2 is returned.
                state = 0;
            }
        }
        if (!(state == 0 || topics == null)) {
            type = this.loader.load(gc.getNetwork(), topics, true, language);
            super.owner.toggleSound(false);
        }
        return type;
    }
}
