package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class CommandMenu extends GridScreen {
    private int columnWidth;

    private int gap;

    private int width;

    private int height;

    private int centerX;

    private Font titleFont;

    private Font bodyFont;

    private Font hintFont;

    private int bottomPad;

    private int contentHeight;

    private int contentOffset;

    private int topOffset;

    private int contentWidth;

    private int columnCount;

    private final ConnectionController owner;

    private CommandMenu(final ConnectionController owner, byte i) {
        super(CanvasHelper.getInstance().getHeight() > 150 ?
            new TitleBar(StringTable.get((short) 179)) : null);
        this.owner = owner;

        addCommand(owner.backCommand, false);

        if (owner.isActive() && owner.getState() == 2) {
            addCommand(owner.sendCommand, false);
            addCommand(owner.pauseCommand, false);
            addCommand(owner.stopCommand, false);
            owner.transferCommandsAdded = true;
        }

        clearCommands();
        StringTable.get((short) 187);
    }

    CommandMenu(final ConnectionController owner) {
        this(owner, (byte) 0);
    }

    public final void onSizeChanged(final int w, final int h) {
        super.onSizeChanged(w, h);

        columnWidth = w > 140 ? 12 : 8;
        gap = 3;

        width = CanvasHelper.getInstance().getWidth();
        height = super.getHeight();
        centerX = width / 2;
        
        bottomPad = height / 4;

        titleFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, width > 140 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        hintFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, width > 140 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);

        final int t = height - (hintFont.getHeight() << 1) - titleFont.getHeight() - bottomPad - gap;
        final int h2 = width - (gap << 1);
        if (h2 < t) {
            topOffset = (t - h2) / 2;
            contentHeight = h2;
            contentOffset = 0;
        } else if (h2 > t) {
            contentOffset = (h2 - t) / 2;
            topOffset = 0;
            contentHeight = t;
        } else {
            contentOffset = 0;
            topOffset = 0;
            contentHeight = t;
        }

        contentWidth = width - (gap << 1);
        columnCount = contentWidth / columnWidth;

        bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bodyFont.getHeight();
        bodyFont.getHeight();
    }

    public final void paintContent(final Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        g.setColor(0);
        g.setFont(hintFont);
        boolean hasPrinting = owner.isActive()
                && owner.getState() == 2;

        if (hasPrinting) {
            g.drawString(owner.getName(), centerX,
                height - bottomPad - titleFont.getHeight() - hintFont.getHeight(),
                Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawString(StringTable.get((short) 277), centerX,
                height - bottomPad - titleFont.getHeight() - hintFont.getHeight(),
                Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (hasPrinting) {
            owner.text.setLength(0);
            UnitStrings.defaultInstance.formatBytes(owner.size,
                owner.text);
            g.drawString(owner.text.toString(), centerX,
                height - bottomPad - titleFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawString(StringTable.get((short) 278), centerX,
                height - bottomPad - titleFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

}
