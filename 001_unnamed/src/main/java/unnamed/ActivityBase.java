/*
 * Base class for screens that a single PageNavigator drives. Subclasses supply a lookup table,
 * labels, input, command and request handling, text display and posting of Runnables. The base
 * provides a back command, lazy access to the navigator and image loading from bundled resources.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public abstract class ActivityBase {
    public static String[] labels;
    public final Command backCommand;

    protected ActivityBase() {
        // Command type 2 is Command.BACK with priority 0. The text comes from the subclass's
        // getLabel, which runs here before any subclass constructor body has run.
        backCommand = new Command(getLabel(6), 2, 0);
    }

    public ActivityBase(String backLabel) {
        backCommand = new Command(backLabel, 2, 0);
    }

    /**
     * On the first call the navigator is created around this screen. Later calls return that same
     * instance, whichever screen asks.
     */
    public final PageNavigator getActivity() {
        if (PageNavigator.getInstance() == null) {
            return PageNavigator.create(this);
        }
        return PageNavigator.getInstance();
    }

    public abstract Hashtable getTable();

    public abstract boolean handleInput(String s);

    public abstract String getLabel(int i);

    /**
     * Returns null when the image cannot be read. The stream is closed in every case, and errors
     * from close are ignored.
     */
    protected Image loadImage(String fileName) {
        InputStream stream = null;
        try {
            stream = getClass().getResourceAsStream(fileName);
            return Image.createImage(stream);
        } catch (IOException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException exception) {
                }
            }
        }
    }

    public abstract void handleCommand(Command command);

    public abstract void handleEvent(HttpRequest taskHandler);

    public abstract void showText(String text);

    public abstract void post(Runnable runnable);
}
