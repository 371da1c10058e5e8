/*
 * Lays out its children as an indented block inside a FlowPanel and turns its list of named value
 * sources into URL query pairs; addParam fills the list that appendQuery later reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QueryItem extends BaseItem {
    String key;
    String value;
    private Vector params;

    public QueryItem(BaseItem parent, String key, String value) {
        super(parent);
        this.key = null;
        this.value = null;
        this.key = key;
        this.value = value;
        this.params = new Vector();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Indents by 3 on each side and restores the panel's left edge afterwards. With cursorX 10, this
     * item starts at 13, children start at 16, leftX drops from 16 to 10, and cursorX returns
     * to 10.
     */
    public final void layout(FlowPanel panel) {
        panel.cursorX += 3;
        this.x = panel.cursorX;
        this.y = panel.cursorY;
        panel.cursorY = panel.cursorY + 4;
        panel.cursorX = panel.cursorX + 3;
        panel.leftX = panel.cursorX;
        super.layout(panel);
        this.width = this.getBoundsWidth() + 3 + 3;
        this.height = this.getBoundsHeight();
        panel.leftX = panel.leftX - 6;
        panel.cursorX = panel.leftX;
        panel.addItem(this);
    }

    /**
     * Each kept entry becomes name=value&, with both parts trimmed and only the value URL-encoded,
     * so non-empty output ends with '&'. LinkButton entries are skipped.
     */
    public final void appendQuery(StringBuffer buffer) {
        int i = 0;
        while(i < this.params.size()) {
            Object object = this.params.elementAt(i);
            if(!(object instanceof LinkButton) && object instanceof NamedValueSource) {
                NamedValueSource source = (NamedValueSource)object;
                buffer.append(source.getName().trim());
                buffer.append('=');
                EncodingUtil.appendUrlEncoded(source.getValue().trim(), buffer);
                buffer.append('&');
            }

            ++i;
        }
    }

    public final void addParam(NamedValueSource param) {
        this.params.addElement(param);
    }
}
