package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A select field of a page form: its options (value and shown label, in order) and the chosen
 * one. It is drawn as a box with the chosen label; the browser lets the user pick from labels and
 * sets selectedIndex. The form sends the chosen option's value under the field's name.
 */
public final class ComboBox extends BaseItem implements ScreenHandle {

    /** The labels of the options, as the user sees them. */
    public final Vector labels = new Vector();

    /** The index of the chosen option. */
    public int selectedIndex;

    private final Vector values = new Vector();

    private final String name;

    private boolean selected;

    public ComboBox(BaseItem parent, String name) {
        super(parent);
        this.name = name;
    }

    /**
     * Adds an option; its label is its value until setLabel gives it one.
     */
    public final void addOption(String value) {
        values.addElement(value != null ? value : "");
        labels.addElement(value != null ? value : "");
    }

    /**
     * Gives the last option added its label.
     */
    public final void setLabel(String label) {
        if (!labels.isEmpty()) {
            labels.setElementAt(label, labels.size() - 1);
        }
    }

    public final void layout(FlowPanel panel) {
        Font f = this.font != null ? this.font : Font.getDefaultFont();
        int widest = 0;
        for (int i = 0; i < labels.size(); i++) {
            int w = f.stringWidth((String) labels.elementAt(i));
            if (w > widest) {
                widest = w;
            }
        }
        this.width = widest + 8 + f.getHeight();
        this.height = f.getHeight() + 3;
        if (panel.cursorX + 5 + this.width > panel.maxX && panel.cursorX > panel.leftX) {
            panel.cursorX = panel.leftX;
            panel.cursorY = panel.getRowY();
        }
        this.x = panel.cursorX + 5;
        this.y = panel.cursorY;
        panel.cursorX = this.x + this.width;
        panel.add(this);
    }

    public final void paint(Graphics g) {
        Font f = this.font != null ? this.font : Font.getDefaultFont();
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        g.setColor(0x808080);
        g.drawRect(x, y, width, height);
        int arrow = f.getHeight();
        g.drawLine(x + width - arrow, y, x + width - arrow, y + height);
        g.fillTriangle(x + width - arrow + 3, y + 4, x + width - 3, y + 4, x + width - arrow / 2, y + height - 4);
        g.setFont(f);
        g.drawString(getLabel(), x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        if (selected) {
            g.setColor(this.padY);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
        }
    }

    private String getLabel() {
        return selectedIndex >= 0 && selectedIndex < labels.size() ? (String) labels.elementAt(selectedIndex) : "";
    }

    public final boolean hasName() {
        return name != null && name.length() != 0;
    }

    public final boolean hasValue() {
        return selectedIndex >= 0 && selectedIndex < values.size();
    }

    public final void clear() {
        selectedIndex = 0;
    }

    public final String getName() {
        return name != null ? name : "";
    }

    public final String getValue() {
        return hasValue() ? (String) values.elementAt(selectedIndex) : "";
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean select() {
        selected = true;
        return true;
    }

    public final void deselect() {
        selected = false;
    }

    public final boolean isHidden() {
        return false;
    }
}
