/*
 * Builds MenuItem form entries that share one label set, icons and a style. Labels set through
 * setLabels or setStyleLabels become the command labels of ChildItem overlays, so they must be set
 * before the create methods run. Items made earlier keep the labels that were current then, which
 * are null by default.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class ItemFactory {
    public Picture normalIcon;
    public Picture pressedIcon;
    public WidgetModel style;
    public String normalLabel, pressedLabel, hoverLabel, focusLabel;

    /**
     * Passes the labels on with no style.
     */
    public void setLabels(String okLabel, String cancelLabel,
                          String openLabel, String closeLabel,
                          String preLabel,
                          String playLabel) {
        setStyleLabels(okLabel, cancelLabel, openLabel, closeLabel,
                       preLabel, playLabel, null);
    }


    public void setIcons(Picture pb1, Picture pb2,
                         Picture pb3) {
        normalIcon = null;
        pressedIcon = null;
    }

    public FormBase createItem(String label, String info,
                               Picture icon,
                               ChildItem[] overlays,
                               Action action) {
        return new MenuItem(label, info, icon, overlays, action, style);
    }

    /**
     * Gives the item two overlays: OK labelled hoverLabel runs normal, and CANCEL labelled
     * focusLabel runs pressed. The item also gets the focus action and pressedIcon.
     */
    public FormBase createDualItem(String label, String info,
                                   Action normal, Action pressed,
                                   Action focus ) {
        ChildItem overlays[] = new ChildItem[] {
            new ChildItem(hoverLabel,
                          Command.OK, 1, normal),
            new ChildItem(focusLabel,
                          Command.CANCEL, 1, pressed),
        };

        return new MenuItem(label, info, pressedIcon,
                            overlays, focus, style);
    }

    /**
     * A single OK overlay labelled normalLabel runs listener, and type is handed to the item's
     * setTimeout.
     */
    public FormBase createCommandItem(String label, String info,
                               Action listener, int type) {
        ChildItem overlay =
            new ChildItem(normalLabel, Command.OK, 1, listener);

        MenuItem item = new MenuItem(label, info, normalIcon, overlay,
                                        style);
        item.setTimeout(type);
        return item;
    }

    /**
     * The CANCEL overlay exists only when switchListener is non-null. accessory must be a
     * ProgressBar, or the cast throws ClassCastException. checkListener is stored in item.next, and
     * a ViewController listener also receives the item through setView, so each can reach the
     * other.
     */
    public FormBase createCheckItem(String label, String info,
                                       ProgressAccessory accessory,
                                       Action checkListener,
                                       Action switchListener) {
        ChildItem overlay = null;
        if (switchListener != null) {
            overlay = new ChildItem(pressedLabel,
                                          Command.CANCEL, 1,
                                          switchListener);
        }
        MenuItem item =
            new MenuItem(label, info, null, overlay, style);
        item.setAccessory((ProgressBar) accessory);

        item.next = checkListener;
        if (checkListener instanceof ViewController) {
            ((ViewController) checkListener).setView(item);
        }

        return item;
    }

    /**
     * Stores cancelLabel, openLabel, closeLabel and preLabel as normalLabel, pressedLabel,
     * hoverLabel and focusLabel, in that order.
     */
    public void setStyleLabels(String okLabel, String cancelLabel,
                          String openLabel, String closeLabel,
                          String preLabel,
                          String playLabel, WidgetModel style) {
        this.normalLabel = cancelLabel;
        this.pressedLabel = openLabel;
        this.hoverLabel = closeLabel;
        this.focusLabel = preLabel;
        this.style = style;
    }

}
