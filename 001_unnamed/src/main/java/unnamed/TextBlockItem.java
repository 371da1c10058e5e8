package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a paragraph of text broken down into labels.
 * @see TextLabel
 */
public final class TextBlockItem
        extends BaseItem
{
    public String text = null;
    
    /**
     * Constructs a text item with no initial labels.
     * @param text the text to render as this item
     */
    public TextBlockItem(BaseItem parent, String text)
    {
        super(parent);
        this.text = text;
    }
    
    /**
     * Removes the labels contained in this paragraph.
     */
    public final synchronized void reset()
    {
        super.reset();
        // Drop the existing labels
        children.setSize(0);
    }
    
    /**
     * Creates as many labels as needed to fit the text in chunks in the
     * specified container.
     * @param flow the queue to try to fit the labels in
     */
    public final void layout(FlowPanel flow)
    {
        // Convert line-breaks characters into spaces
        text = text.replace('\n', ' ');
        if (text.length() > 0) {
            int cursorY, itemHeight = font.getHeight();
            // Indent the text
            flow.leftX += 5;
            flow.cursorX += 5;
            flow.cursorY += 6;
            int rightX = flow.maxX;
            if (flow.leftX > rightX - 10) {
                // Start on the next line if you go over the limit
                flow.leftX = 5;
                flow.cursorX = 5;
                flow.cursorY = flow.getRowY();
            }
            if (flow.cursorX > rightX - 10) {
                // Start on the next line if you go past the limit
                flow.cursorX = flow.leftX;
                flow.cursorY = flow.getRowY();
            }
            // Position this row according to the current flow
            x = flow.cursorX;
            int clipWidth = rightX - x;
            int wrapWidth = rightX - flow.leftX;
            cursorY = flow.cursorY;
            if (flow.leftX != flow.cursorX && cursorY + font.getHeight() - 2 <=
                flow.getRowY()) {
                // Place the first line relative to the current row
                cursorY = flow.getRowY() - font.getHeight() - 2;
            }
            y = cursorY;
            // Split the wrapped text into chunks of lines
            String text = this.text;
            CanvasHelper helper = CanvasHelper.getInstance();
            // Wrap the text to the first line's width and the full width
            String[] lines = helper.wrapText(text, clipWidth, wrapWidth, font);
            // Measure the dimension of its inner content
            int line;
            int x2 = x;
            for (int i = 0; i < lines.length; i++) {
                // Create an item for each line in the wrap
                if (lines[i].length() > 0) {
                    line = font.stringWidth(lines[i]);
                    // Position a new label next to the previous one
                    addChild(new TextLabel(this, lines[i], x2, cursorY,
                            line, itemHeight));
                }
                // Return the cursor to the left of the list
                x2 = flow.leftX;
                // Skip to the next line
                cursorY += itemHeight;
            }
            // Return the cursor to the last started row
            cursorY -= itemHeight;
            // Measure this item
            height = getBoundsHeight();
            width = getBoundsWidth();
            // Shift the container according to the calculated position
            TextLabel last = (TextLabel)children.lastElement();
            flow.cursorX = last.getX() + last.getWidth();
            flow.cursorY = cursorY;
            flow.leftX -= 5;
            // Add this item to the flow
            flow.addItem(this);
        }
    }
    
    /**
     * Renders the labels contained in this object as a paragraph of text.
     * @param c the graphics context to render the item during
     */
    public final synchronized void paint(Graphics c)
    {
        super.paint(c);
    }
}
