/*
 * Shows a centred box with a title, word-wrapped text, an optional image and an optional progress
 * bar, with the text scrollable by keys or pointer drags. Size and position are recomputed on
 * every paint from the screen size and the margins and colour set by applyStyle. setFocused arms
 * the item and starts the bar. The first deliver after that stops the bar and, with a non-zero
 * timeout, schedules a DelayedNotifyTask that calls complete on this item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends FormBase implements CommandSet {
    
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int lineHeight = font.getHeight();
    private static final int scrollStep = font.getHeight();
    
    private DialogTitle titleText;
    private String[] wrappedLines;
    private int maxLineWidth;
    private Picture image;
    
    private Vector commands;
    private Command defaultCommand;
    
    private int timeout = 0;
    private ProgressBar accessory;
    /**
     * Set by deliver and cleared by setFocused, so only the first deliver after focusing acts.
     */
    private boolean dismissed;
    
    /**
     * Pixels of text scrolled out above the viewport; scrollBy keeps it between 0 and content
     * height minus viewport height.
     */
    private int scrollOffset;
    private int pointerY;
    
    // Style parameters
    private int color;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;

    public MenuItem(String title, String content, Picture img,
                    ChildItem cmd, WidgetModel style) {
        // No listener is passed on, and a null cmd leaves commands null until a command is added.
        super(null);
        this.titleText = new DialogTitle(title, style);
        wrapText(content);
        this.image = img;
        
        if (cmd != null) {
            commands = new Vector();
            // The child's action field is pointed back at this item before the child is wrapped as
            // a Command.
            cmd.action = this;
            commands.addElement(new CommandAdapter(cmd));
        }
        
        applyStyle(style);
    }
    
    public MenuItem(String title, String content, Picture img,
                    ChildItem[] actionsArray, Action listener, WidgetModel style) {
        // Builds a DialogTitle from the title string using the same style, then delegates.
        this(new DialogTitle(title, style), content, img, actionsArray, listener, style);
    }
    
    public MenuItem(DialogTitle label, String content, Picture img,
                    ChildItem[] actionsArray, Action listener, WidgetModel style) {
        super(listener);
        this.titleText = label;
        wrapText(content);
        this.image = img;
        addChildren(actionsArray);
        applyStyle(style);
    }
    
    public final void addChildren(ChildItem[] actionsArray) {
        // Creates the Vector even for a null array, so after this constructor path getCommands is
        // never null.
        if (commands == null) {
            commands = new Vector();
        }
        if (actionsArray != null) {
            for (int i = 0; i < actionsArray.length; i++) {
                actionsArray[i].action = this;
                commands.addElement(new CommandAdapter(actionsArray[i]));
            }
        }
    }
    
    public final Command getDefaultCommand() {
        return defaultCommand;
    }
    
    public final void addCommand(Command cmd) {
        if (commands == null) {
            commands = new Vector();
        }
        // Vector.contains uses equals, so adding a command already present does nothing.
        if (cmd != null && !commands.contains(cmd)) {
            commands.addElement(cmd);
        }
    }
    
    public final void setCommandEnabled(Command cmd, boolean isDefault) {
        if (commands == null) {
            commands = new Vector();
        }
        // The default is set only when the command is newly added, so passing one already present
        // leaves defaultCommand unchanged even with isDefault true.
        if (cmd != null && !commands.contains(cmd)) {
            commands.addElement(cmd);
            if (isDefault) {
                defaultCommand = cmd;
            }
        }
    }
    
    public final void removeCommand(Command cmd) {
        if (commands != null) {
            commands.removeElement(cmd);
        }
    }
    
    public void clearCommands() {
        // Forwards to whatever screen the shared canvas currently shows and leaves this item's own
        // command Vector as it is.
        MasterCanvas canvas = AppCanvas.canvas;
        Refreshable next = canvas.currentScreen;
        if (next != null) {
            next.clearCommands();
        }
    }
    
    public final Vector getCommands() {
        return commands;
    }
    
    public final void setTimeout(int ms) {
        this.timeout = ms;
    }
    
    public final void setAccessory(ProgressBar acc) {
        this.accessory = acc;
    }
    
    /**
     * Only the first call after setFocused schedules the task and stops the bar, and a timeout of
     * 0 schedules nothing. dismissed is set on every call.
     */
    public synchronized void deliver(Object reason) {
        if (!dismissed) {
            if (timeout != 0) {
                // When the task runs it calls complete on this item; CanvasHelper.scheduleTask
                // receives the timeout as its delay.
                CanvasHelper.scheduleTask(new DelayedNotifyTask(this), timeout);
            }
            if (accessory != null) {
                accessory.stop();
            }
        }
        dismissed = true;
    }
    
    /**
     * fromBelow is not used. Clearing dismissed lets the next deliver act again.
     */
    public final void setFocused(boolean fromBelow) {
        if (accessory != null) {
            accessory.start();
        }
        dismissed = false;
    }

    public final void paint(Graphics g) {
        int labelWidth = getAvailableWidth();
        int contentHeight = getTotalHeight();
        int titleHeight = getTitleHeight();
        
        // getAvailableWidth is screen width minus both margins, so this works out to 0: xPos is
        // marginLeft and the box spans labelWidth.
        int paddingStart = (CanvasHelper.getInstance().getWidth()
                - (marginLeft + marginRight) - getAvailableWidth()) / 2;
        int xPos = 0 + 0
                + marginLeft + paddingStart;
        // Centres the box vertically between the margins. For example, screen 320, margins 10 and
        // 10 and total height 200 give (320 - 20 - 200) / 2 = 50, so yPos = offset + 60. Total
        // height never exceeds screen height minus both margins.
        int paddingTop = (CanvasHelper.getInstance().getHeight()
                - (marginTop + marginBottom) - getTotalHeight()) / 2;
        int yPos = 0 + CanvasHelper.getInstance().getOffset()
                + marginTop + paddingTop;
        
        CanvasHelper.getInstance().drawFadeBand(g, xPos, yPos, labelWidth, contentHeight, 0, 5);
        
        g.setColor(DisplaySettings.getBorderColor());
        g.fillRect(xPos, yPos, labelWidth, contentHeight);
        g.setColor(DisplaySettings.getTitleColor());
        g.drawRect(xPos, yPos, labelWidth, contentHeight);
        
        if (titleText != null) {
            titleText.setPosition(xPos + 1, yPos);
            titleText.setWidth(labelWidth - 2);
            titleText.paint(g);
        }
        
        yPos += titleHeight;
        
        int contentAlign;
        if (image != null) {
            // Text starts imgW past the point that would centre image plus longest line together,
            // while the image itself is drawn at xPos + marginLeft.
            contentAlign = xPos + (labelWidth - image.getWidth() - maxLineWidth) / 2 + image.getWidth();
            g.drawImage((Image) image.getPixels(), xPos + marginLeft, yPos, Graphics.TOP | Graphics.LEFT);
        } else {
            // Centres the longest line: labelWidth 220 and a 100-pixel line put the text at xPos +
            // 60.
            contentAlign = xPos + (labelWidth - getMaxLineWidth()) / 2;
        }
        
        int visibleWidth = getPreferredWidth();
        int visibleHeight = getViewportHeight();
        
        // The current clip is saved so it can be restored once the scrolled text is drawn, leaving
        // the accessory unclipped by the text viewport.
        int clipPosX = g.getClipX();
        int clipPosY = g.getClipY();
        int clipPosW = g.getClipWidth();
        int clipPosH = g.getClipHeight();
        
        // The clip is set before translating, so it stays fixed on screen while the text moves up
        // by scrollOffset. The translate is undone before the clip is restored.
        g.setClip(contentAlign, yPos, visibleWidth, visibleHeight);
        g.translate(0, -scrollOffset);
        paintText(g, contentAlign, yPos, visibleWidth, visibleHeight);
        g.translate(0, scrollOffset);
        g.setClip(clipPosX, clipPosY, clipPosW, clipPosH);
        
        if (accessory != null) {
            int accX = xPos + marginLeft;
            // The bar sits 5 pixels below the visible text, inside the 10 extra pixels
            // getAccessoryHeight reserves beyond the bar height.
            int accY = yPos + getVisibleHeight() + 5;
            int accW = labelWidth - (marginLeft + marginRight);
            int accH = accessory.getBarHeight();
            accessory.paintBar(g, accX, accY, accW, accH);
        }
    }
    
    protected void paintText(Graphics g, int x, int y, int w, int h) {
        if (wrappedLines != null) {
            g.setColor(color);
            g.setFont(font);
            int lh = lineHeight;
            for (int i = 0; i < wrappedLines.length; i++) {
                if (wrappedLines[i] != null) {
                    // Line i is drawn at y + i * lineHeight, and null entries leave a blank line.
                    g.drawString(wrappedLines[i], x, y + lh * i,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
    
    protected int getMaxLineWidth() {
        return maxLineWidth;
    }
    
    protected int getVisibleHeight() {
        int contentHeight = getContentHeight();
        int viewportHeight = getViewportHeight();
        if (contentHeight > viewportHeight) {
            return viewportHeight;
        }
        return contentHeight;
    }

    public boolean acceptKeyPress(int key) {
        // Every key is consumed. UP and DOWN scroll by one line, LEFT jumps to the top and RIGHT
        // to the bottom, each repainting only if the position can move.
        int gameKey = AppCanvas.canvas.getGameAction(key);
        if (gameKey == Canvas.UP) {
            scrollBy(-scrollStep);
        } else if (gameKey == Canvas.DOWN) {
            scrollBy(scrollStep);
        } else if (gameKey == Canvas.LEFT) {
            if (canScrollUp()) {
                scrollOffset = 0;
                AppCanvas.canvas.repaint();
            }
        } else if (gameKey == Canvas.RIGHT) {
            int maxScroll = getContentHeight() - getViewportHeight();
            if (canScrollDown()) {
                scrollOffset = maxScroll;
                AppCanvas.canvas.repaint();
            }
        }
        return true;
    }
    
    public boolean acceptKeyRelease(int key) {
        // A release runs the same handling as a press.
        return acceptKeyPress(key);
    }
    
    public boolean acceptPointerPress(int x, int y) {
        pointerY = y;
        return true;
    }
    
    public boolean acceptPointerDrag(int x, int y) {
        // Dragging upward makes y smaller and scrolls the text forward: pointerY 100 and y 80 give
        // scrollBy(20). The repaint happens even if the offset did not change.
        scrollBy(pointerY - y);
        pointerY = y;
        AppCanvas.canvas.repaint();
        return true;
    }
    
    public boolean acceptPointerRelease(int x, int y) {
        return true;
    }
    
    protected int getAvailableWidth() {
        return CanvasHelper.getInstance().getWidth() - (marginLeft + marginRight);
    }
    
    private int getTotalHeight() {
        // 4 pixels of border plus title, visible text and accessory height; getViewportHeight
        // subtracts the same 4.
        int contentHeight = 4 + getTitleHeight();
        contentHeight += getVisibleHeight();
        return contentHeight + getAccessoryHeight();
    }
    
    private void wrapText(String text) {
        maxLineWidth = 0;
        wrappedLines = null;
        
        if (text == null) {
            return;
        }
        
        int textWidth = font.stringWidth(text);
        int screenWidth = CanvasHelper.getInstance().getWidth();
        int margins = (marginLeft + marginRight) << 1;
        int wrapWidth = screenWidth - margins;
        
        // Text wider than half the screen wraps at three quarters of the screen instead. For
        // example, a 300-pixel string on a 240-pixel screen wraps at 180 pixels.
        if (textWidth > screenWidth / 2) {
            wrapWidth = screenWidth * 3 / 4;
        }
        
        wrappedLines = CanvasHelper.getInstance().wrapText(text, wrapWidth, font);
        for (int i = 0; i < wrappedLines.length; i++) {
            int lineW = font.stringWidth(wrappedLines[i]);
            if (lineW > maxLineWidth) {
                maxLineWidth = lineW;
            }
        }
    }
    
    private int getTitleHeight() {
        if (titleText != null) {
            return titleText.getHeight();
        }
        // Without a title, marginTop stands in as the title height.
        return marginTop;
    }
    
    private int getAccessoryHeight() {
        if (accessory != null) {
            return accessory.getBarHeight() + 10;
        }
        return 0;
    }
    
    private int getContentHeight() {
        // Wrapped text wins over the image: 3 lines of a 15-pixel font give 45. With no text, an
        // image taller than 5 sets the height; otherwise it is 5.
        int h = 5;
        if (wrappedLines != null && wrappedLines.length > 0) {
            h = lineHeight * wrappedLines.length;
        } else if (image != null && image.getHeight() > 5) {
            h = image.getHeight();
        }
        return h;
    }
    
    protected int getPreferredWidth() {
        int prefWidth = 0;
        String title;
        
        if (titleText != null && (title = titleText.getText()) != null && title.length() > 0) {
            prefWidth = boldFont.stringWidth(title);
        }
        
        int textW = 0;
        if (wrappedLines != null) {
            textW = maxLineWidth;
        }
        if (image != null) {
            textW += image.getWidth();
        }
        if (textW > prefWidth) {
            prefWidth = textW;
        }
        // A progress bar forces a width of at least 100 pixels.
        if (accessory != null && 100 > prefWidth) {
            prefWidth = 100;
        }
        
        int maxWidth = getAvailableWidth();
        // The result never exceeds available width plus both margins, which is the full screen
        // width.
        if (prefWidth > maxWidth) {
            prefWidth = maxWidth;
        }
        return marginLeft + prefWidth + marginRight;
    }
    
    protected final int getViewportHeight() {
        // Screen height left after both margins, the 4-pixel border, the title and the accessory.
        int vh = CanvasHelper.getInstance().getHeight() - (4 + marginTop + marginBottom);
        vh -= getTitleHeight();
        return vh - getAccessoryHeight();
    }
    
    private boolean canScrollUp() {
        return scrollOffset > 0;
    }
    
    private boolean canScrollDown() {
        // When the content fits, maxScroll is zero or negative and scrolling down is refused.
        int maxScroll = getContentHeight() - getViewportHeight();
        return scrollOffset < maxScroll;
    }
    
    private void scrollBy(int delta) {
        if (delta < 0) {
            if (canScrollUp()) {
                scrollOffset += delta;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                AppCanvas.canvas.repaint();
            }
        } else {
            int maxScroll = getContentHeight() - getViewportHeight();
            if (canScrollDown()) {
                scrollOffset += delta;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                AppCanvas.canvas.repaint();
            }
        }
    }
    
    private void applyStyle(WidgetModel style) {
        // Without a style the defaults apply: black text and 10-pixel margins.
        color = 0x00000000;
        marginLeft = 10;
        marginRight = 10;
        marginTop = 10;
        marginBottom = 10;
        
        if (style != null) {
            Integer tempSVal;
            if ((tempSVal = style.getInteger(61)) != null) {
                tempSVal.intValue();
            }
            if ((tempSVal = style.getInteger(74)) != null) {
                tempSVal.intValue();
            }
            if ((tempSVal = style.getInteger(73)) != null) {
                tempSVal.intValue();
            }
            // With a style, colour comes from state, and the left, right, top and bottom margins
            // come from x, kind, y and flags.
            color = style.state;
            marginLeft = style.x;
            marginRight = style.kind;
            marginTop = style.y;
            marginBottom = style.flags;
        }
    }
}
