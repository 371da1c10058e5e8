package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text widget: its text is wrapped to the width it is given, in the font of its style (the
 * default font when the style has none), and drawn line by line. The label of a UiComponent is
 * one, and so are list rows that show a text.
 */
public class WrappedTextLabel extends UiComponent {

    /** The text shown; null shows nothing. */
    protected String text;

    /** The font the text is measured and drawn in; taken from the style when it is applied (its state is the text colour). */
    protected Font font;

    /** The command the row stands for, or null. */
    protected final Command command;

    private String[] lines;

    public WrappedTextLabel(Command command, String text, WidgetModel style) {
        super(null, 0, 0, style);
        this.command = command;
        setText(text);
    }

    public WrappedTextLabel(String label, String text, int tag, WidgetModel style) {
        super(label, 0, tag, style);
        this.command = null;
        setText(text);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
        this.lines = null;
        if (this.measured) {
            this.notifyOwnerChanged();
        }
        this.measured = false;
    }

    public void applyStyle(WidgetModel style) {
        super.applyStyle(style);
        this.font = style != null ? style.font : null;
        this.lines = null;
    }

    protected void layoutContent(int availableWidth, int maxWidth) {
        Font f = font != null ? font : Font.getDefaultFont();
        if (text == null || text.length() == 0) {
            lines = new String[0];
            minWidth = 0;
            minHeight = 0;
            return;
        }
        lines = TextUtil.wrapText(text, f, maxWidth, availableWidth);
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = f.stringWidth(lines[i]);
            if (w > widest) {
                widest = w;
            }
        }
        minWidth = widest;
        minHeight = lines.length * f.getHeight();
    }

    protected void paintContent(int x, int y, int left, int right, Graphics graphics) {
        if (lines == null) {
            return;
        }
        Font f = font != null ? font : Font.getDefaultFont();
        graphics.setFont(f);
        graphics.setColor(style != null ? style.state : 0);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += f.getHeight();
        }
    }
}
