/*
 * Modal loading screen whose display content is built from raw bytes by the subclass hook
 * createContent, and which can show alerts. showMessage and commandAction share this object's
 * monitor. A non-error message blocks its caller in wait, and the OK command wakes it with
 * notifyAll. The quit and alert-dismiss commands end the screen through notifyDone.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wmmg.MIDletBoot;

public abstract class Page extends LoadingScreen {
    private Refreshable content;
    private Command quitCommand;
    private final Command okCommand = new ListenerCommand("OK",
                                                          Command.OK, 1, this);
    private MIDletBoot midlet;

    public Page(MIDletBoot boot, byte[] data) {
        super(boot);
        midlet = boot;
        content = createContent(data);
        quitCommand = new ListenerCommand("Beenden", Command.EXIT, 1, this);
    }

    /**
     * Called from this class's constructor before any subclass field initializers have run, so
     * implementations should rely only on data.
     */
    protected abstract Refreshable createContent(byte[] data);

    public final void show(Display display) {
        content.setDisplay(display);
    }
    protected final void repaintStatus() {
        content.repaintScreen();
    }

    public void commandAction(Command c, Displayable s) {
        if (c == quitCommand)
            notifyDone();
        else if (c == okCommand ) {
            // notifyAll needs this monitor. The woken caller of showMessage can resume only once
            // this block exits, so the launch always starts first.
            synchronized (this) {
                notifyAll();
                NavigationController.getInstance().getActivationProcess().launch();
            }
        } else if (c == Alert.DISMISS_COMMAND)
            notifyDone();
    }

    public final boolean isModal() {
        return true;
    }
    public final synchronized void showMessage(String text,
                                               boolean isError) {
        String title = isError ? "Fehler!" : "Information";

        Alert msg = new Alert(title, text, null, null);
        msg.setTimeout(Alert.FOREVER);
        msg.setType(AlertType.INFO);
        // Error alerts carry the quit command, and information alerts drop it.
        if (isError) {
            msg.addCommand(quitCommand);
            msg.removeCommand(okCommand);
        } else {
            msg.addCommand(okCommand);
            msg.removeCommand(quitCommand);
        }
        msg.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(msg);
        if (!isError) {
            // block the caller until the message is confirmed
            try {
                this.wait();
            } catch (InterruptedException e) {}
        }
    }

 }
