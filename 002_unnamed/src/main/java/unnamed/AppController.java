/*
 * Declares what screens and other objects may ask of the application controller: opening,
 * replacing, removing and switching screens by integer id, starting fetches and dialogs that
 * report through StateListener or Refreshable, adding list entries, loading images and streams by
 * numeric path, and reaching record stores, the palette, settings and place sets. Only signatures
 * are declared here, so the effect of each call depends on the implementing class.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public interface AppController {
    String describe(boolean verbose);
    boolean hasFlag(int flag);
    boolean hasItem(int index);
    boolean isLocked(int index);
    boolean isSelected(int index);
    void setMuted(boolean muted);

    Screen getScreen(int id);
    /**
     * The BaseItem goes to the opened screen; screens in this program take such an item in their
     * constructor and cast it to the owner type they expect.
     */
    Screen openScreen(int id, BaseItem data);
    void removeScreen(int id);
    void replaceScreen(int id, BaseItem data);
    void switchTo(int id);

    public void pushScreen(Screen screen);
    /**
     * The listener's onStateChanged gets a single active-or-inactive flag; fetchWith adds a
     * boolean whose meaning the implementation defines.
     */
    public void fetch(StateListener listener, String url);
    public void fetchWith(StateListener listener, String url, boolean flag);
    public void setCursor(int x, int y);
    void showDialog(String url, Refreshable dialog);
    void showDialogWith(String url, Refreshable dialog, boolean flag1, short size, short flag2);
    void showDialogFull(String url, Refreshable dialog, boolean flag1, short flag2, short size, boolean CPos);
    void showDialogAt(String url, Refreshable dialog, boolean visible, short size, short flags, TextFont font);

    public void addEntry(String entry, String label, int pos);
    public void addEntries(String label, String[] values, int count);
    public void addEntryAt(String label, String value, int pos, int gy);

    void setText(int mode, String text);


    public void applySet(AbstractPlace settings, PlaceRequester listener);
    void addItem(AbstractPlace settings, String text, Image image, String subtype, String weight, PlaceRequester list);
    void refresh();
    boolean toggleSound(boolean muted);
    boolean closeTopScreen(boolean enabled);
    void clearAll();
    void refreshIfShown(int paneId);
    void save();
    String formatSet(AbstractPlace entry, boolean texts, int index, int count);
    char[] getChars(boolean lowercase, int index);
    Image getIcon();
    long adjustTime(long wait);
    Image loadImage(int path, Hashtable cache, boolean grid);
    Image getImage(int id);

    Image getImageById(int id);
    /**
     * Two separate RecordStoreManager accessors, one for the main store and one for a backup
     * store.
     */
    RecordStoreManager getRecordStore();
    RecordStoreManager getBackupStore();

    boolean isOnline();
    boolean isAvailable(int path);
    boolean matches(int[] bounds, int left, int top);
    void setRunning(boolean active);
    String resolveName(String name);

    PoiIconCache getPalette();
    Checkable getSettings();

    public void setDirty(boolean dirty);

    void flush();
    boolean isBusy();
    boolean matchesSet(String host, String path, AbstractPlace entry);
    InputStream openStream(int path);
    void close();

    Screen openNamed(String entryName, BaseItem info, boolean noSearch);
    boolean hasStore(String storeName);
    boolean bindScreen(String presetName, Screen Win);
}
