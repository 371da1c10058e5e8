package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LinkButton extends Widget implements NamedValueSource {
    private final QueryItem form;

    private static final Font font2 = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int padding2 = 4;

    private String name;

    private boolean pressed;

    private String value;

    public final boolean isSelected() {
        return pressed;
    }

    public final boolean select() {
        pressed = true;
        return true;
    }

    public final void deselect() {
        pressed = false;
    }

    public final boolean isHidden() {
        return false;
    }

    public final boolean hasName() {
        return name != null && name.length() != 0;
    }

    public final boolean hasValue() {
        return value != null && value.length() != 0;
    }

    public final void clear() {
        value = "";
    }

    public LinkButton(BaseItem parent, final QueryItem form,
            final String name, final String value) {
        super(parent);
        this.name = name;
        this.value = value;
        this.form = form;
    }

    public final void layout(FlowPanel context) {
        width = font2.stringWidth(value) + (padding2 << 1);
        height = font2.getHeight() + (padding2 << 1);
        x = context.cursorX + 7;
        y = context.cursorY + 6;
        context.cursorX += width + 7;
        context.add(this);
    }

    public final void paint(Graphics g) {
        final int active = DisplaySettings.getHighlightColor();
        final int border = DisplaySettings.getBorderColor();
        if (pressed) {
            g.setColor(0);
            CanvasHelper.getInstance().fillRoundRect(g, x-2-2, y+1, width+4+4, height+4, 3);
        }
        CanvasHelper.getInstance().drawGradientRect(g, x-2, y+3, width+4, height, 3, active, border);
        g.setColor(0);
        CanvasHelper.getInstance().drawCornersMasked(g, x-2, y+3, width+4, height, 3, 15);

        g.setColor(0);
        g.setFont(font2);
        g.drawString(value, x + (width>>1), y +
            ((height - font2.getHeight())>>1) + 4, Graphics.TOP | Graphics.HCENTER);
    }

    public final void submit() {
        if (null != form) {
            final StringBuffer buf = new StringBuffer();
            final String formActionUrl = form.key;
            buf.append(formActionUrl);

            if ("get".equalsIgnoreCase(form.value)) {
                if (formActionUrl.indexOf('?') != -1) {
                    final char end = formActionUrl.charAt(formActionUrl.length() - 1);
                    if (end != '?' && end != '&') {
                        buf.append('&');
                    }
                } else {
                    buf.append('?');
                }

                form.appendQuery(buf);
                buf.append(getName().trim());
                buf.append('=');
                EncodingUtil.appendUrlEncoded(getValue().trim(), buf);
                final String url = buf.toString();
                PageNavigator.getInstance().navigate(url, true, false);
            }
        }
    }

    public final String getName() {
        return name != null ? name : "";
    }

    public final String getValue() {
        return value != null ? value : "";
    }
}
