package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * C-Deck place page (pane 901): what the content handler (DeckController) opens for a "show" action
 * (type 6) that names no deck screen of its own. It shows the place the action came from
 * (DeckController.currentLink): its icon, name, label, phone number and the attribute values the
 * content gave it; without a place it shows the content title only.
 */
public final class DeckPlaceScreen extends ScrollBar {
    private DeckController deck;
    private TextLayout textView = null;
    private Image icon;

    public DeckPlaceScreen(int id, BaseItem parent) {
        super(id, ((DeckController) parent).title);
        this.deck = (DeckController) parent;
    }

    public final void onShow() {
        super.addStandardCommand(6);
        super.addStandardCommand(0);
        Place place = this.deck.currentLink;
        String title = this.deck.title;
        StringBuffer text = new StringBuffer();
        this.icon = null;
        if (place != null) {
            title = place.getDisplayText(false);
            this.icon = place.getImage(false);
            append(text, place.getLabel(false));
            append(text, place.getHint());
            Enumeration values = place.attributes.elements();
            while (values.hasMoreElements()) {
                Object value = values.nextElement();
                if (value instanceof String) {
                    append(text, (String) value);
                }
            }
        }
        super.setTitle(title, -1);
        // Leaves 18 plus 12 pixels of horizontal margin, as the other deck panes do.
        this.textView = UiUtils.layoutString(text.toString(), ServerConfig.mediumFont, 300, super.width - 18 - 12);
    }

    private static void append(StringBuffer text, String line) {
        if (line != null && line.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }

    protected final void paint(Graphics graphics) {
        int contentHeight = 3;
        if (super.beginPaint(graphics)) {
            graphics.setColor(textColor);
            if (this.icon != null) {
                graphics.drawImage(this.icon, (this.width - 18 - this.icon.getWidth()) / 2, contentHeight, 0);
                contentHeight += this.icon.getHeight() + 3;
            }
            int lineSpacing = ServerConfig.mediumFont.spacing - 1;
            contentHeight = super.layoutText(this.textView, ServerConfig.mediumFont, 6, contentHeight, lineSpacing);
        }
        super.paintScroll(graphics, contentHeight);
    }

    public final void onHide() {
        this.scrollOffset = 0;
        super.removeAllCommands();
        this.textView = null;
        this.icon = null;
    }
}
