/*
 * A check box row: a box, ticked while the item is checked, in front of the text. Its command
 * (ActionCommand) flips the state; the command is labelled checkLabel while the box is clear and
 * uncheckLabel while it is ticked. Every change of the state runs the listener, if there is one.
 * The dirty flag is kept for the form that owns the item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckItem extends LabelItem {

    private static final int BOX = 12;

    private final Action listener;

    private final String checkLabel;

    private final String uncheckLabel;

    private boolean checked;

    private boolean dirty;

    public CheckItem(Action listener, String checkLabel, String uncheckLabel, String text,
                     boolean checked) {
        this(listener, checkLabel, uncheckLabel, text, checked, null);
    }

    public CheckItem(Action listener, String checkLabel, String uncheckLabel, String text,
                     boolean checked, WidgetModel style) {
        super(null, null, null, text, style);
        this.listener = listener;
        this.checkLabel = checkLabel;
        this.uncheckLabel = uncheckLabel;
        this.checked = checked;
        updateCommand();
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * @return the state the item's command switches it to
     */
    static boolean isChecked(CheckItem item) {
        return !item.checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        updateCommand();
        if (listener != null) {
            listener.execute();
        }
        requestRepaint();
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private void updateCommand() {
        setDefaultCommand(new ActionCommand(this, checked ? uncheckLabel : checkLabel, 4, 1));
    }

    public final int getHeight(int width) {
        return Math.max(super.getHeight(width - BOX - 4), BOX + 4);
    }

    protected final void paintContent(Graphics g, int width, boolean isHighlighted) {
        int top = y + (getHeight(width) - BOX) / 2;
        g.setColor(getTextColor());
        g.drawRect(x + 2, top, BOX, BOX);
        if (checked) {
            g.drawLine(x + 4, top + BOX / 2, x + 2 + BOX / 2, top + BOX - 2);
            g.drawLine(x + 2 + BOX / 2, top + BOX - 2, x + BOX, top + 2);
        }
        g.translate(BOX + 4, 0);
        super.paintContent(g, width - BOX - 4, isHighlighted);
        g.translate(-(BOX + 4), 0);
    }
}
