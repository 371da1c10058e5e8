/*
 * Lays out child items side by side in one row and keeps one of them selected. Children are added
 * through addItem, which needs setContainer to have run first, tracks the tallest child for the
 * row height and splits the container width among the children that did not report a narrower
 * width. Keys go to the selected child first, then LEFT/RIGHT cycle the selection, then the base
 * item. Pointer events select the first child that accepts them. The selected child is painted
 * last, with the highlight flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class ChoiceRow extends Item implements IntMapper {
    private Vector items = new Vector();
    public int selected;
    /**
     * Height of the tallest child added so far; it only grows, and the row height is this plus the
     * style border.
     */
    private int maxChildHeight = 0;
    /**
     * Number of children whose width, measured against the full container width, came out
     * narrower; their widths are summed in fixedWidthSum and left out of the shared width.
     */
    private int fixedCount;
    private int fixedWidthSum;
    /**
     * Width handed to each child when measuring and painting; it is recomputed after every add.
     */
    private int itemWidth;

    public ChoiceRow() {
        this(null);
    }
    
    public ChoiceRow(WidgetModel model) {
        super(null, model);
    }

    public final Command getCommand() {
        Item item;
        if ((item = getItem(this.selected)) != null) return item.getDefaultCommand();
        return null;
    }
    
    public final int getHeight(int i) {
        return map(i);
    }

    public final int map(int i) {
        WidgetModel model = this.getStyle();
        // Without a style the border is 4; otherwise it is the style's y plus flags, so a 30-pixel
        // child with y 2 and flags 3 gives a row of 35.
        int border = (model == null) ? 4 : model.y + model.flags;
        
        return this.maxChildHeight + border;
    }
    
    public final int getWidth(int maxWidth) {
        return maxWidth;
    }

    /**
     * Children are placed left to right, each advancing the cursor by its own preferred width.
     */
    protected void paintContent(Graphics g, int width, boolean highlight) {
        int currentX = this.x;
        int currentY = this.y;
        
        for (int i = 0; i < this.items.size(); i++) {
            Item item = (Item) this.items.elementAt(i);
            int pref = item.getWidth(this.itemWidth);
            // A child that fills the shared width is inset by 4; a narrower one is shifted right
            // by half its own width.
            if (this.itemWidth == pref) {
                item.setPosition(currentX + 4, currentY);
            } else {
                item.setPosition(currentX + (pref >> 1), currentY);
            }
            // The selected child is skipped here and painted after the loop, so its highlighted
            // rendering lands on top of its neighbours.
            if (this.selected != i) {
                item.paintContent(g, this.itemWidth, false);
            }
            currentX += pref;
        }
        if (selected >= 0 && selected < this.items.size()) {
            ((Item) this.items.elementAt(this.selected)).paintContent(g, this.itemWidth, highlight);
        }
    }
    
    public final void setContainer(FormItemList container) {
        super.setContainer(container);
       
        for (int i = 0; i < this.items.size(); i++) {
            ((Item) this.items.elementAt(i)).setContainer(container);
        }
        
    }

    public final void addItem(Item item) {
        if (this.items.contains(item))
            return; // Item already added
            
        // The narrower-width test below compares against the full container width, not the current
        // share.
        this.itemWidth = this.container.getIndex();
        if (item.getWidth(this.itemWidth) < this.itemWidth) {
            this.fixedWidthSum += item.getWidth(this.itemWidth);
            this.fixedCount++;
        }

        item.setContainer(this.container); 

        this.items.addElement(item);

        int minItemH;
        // Only a new tallest child changes the row height, so the container is rebuilt only then.
        if ((minItemH = item.getHeight(this.container.getIndex())) > this.maxChildHeight) {
            this.maxChildHeight = minItemH;
            this.container.rebuild();
        }
        // share the remaining width among the items without a fixed width
        if (this.items.size() > this.fixedCount) {
            // Example: a container width of 200 and one fixed child of 40 among three children
            // gives (200 - 4 - 40) / 2 = 78 for each of the other two; if every child is fixed,
            // the previous share is kept.
            this.itemWidth = (this.container.getIndex() - 4 - this.fixedWidthSum) / (this.items.size() - this.fixedCount);
        }
    }

    protected final void paintChrome(Graphics g, int paintWidth) {
    }

    public final Item getItem(int index) {
        return (Item) this.items.elementAt(index);
    }

    final void applyStyle(WidgetModel model) {
        super.applyStyle(model);
       
        for (int i = 0; i < this.items.size(); i++) {
            ((Item) this.items.elementAt(i)).applyStyle(model);
        }
    }

    public final boolean handleKey(int keyCode) {
        if (!this.enabled)
            return false;

        // The selected child gets the key first; LEFT/RIGHT moves apply only if it declines, and
        // the base item is asked last.
        boolean handled = false;
        if (this.selected >= 0 && selected < this.items.size())
            handled = ((Item) this.items.elementAt(selected)).handleKey(keyCode);
        if (!handled)
            handled = this.handleGameAction(keyCode);
        if (!handled && !super.handleKey(keyCode))
            return false;

        return true;
    }

    public final boolean keyRepeated(int keyCode) {
        if (!this.enabled)
            return false;

        boolean handled = false;
        if (this.selected >= 0 && selected < this.items.size())
            handled = ((Item) this.items.elementAt(selected)).keyRepeated(keyCode);
        if (!handled)
            handled = this.handleGameAction(keyCode);
        if (!handled && !super.keyRepeated(keyCode))
            return false;

        return true;
    }

    /**
     * Handles a pointer press. This is called when the UI is touched.
     * 
     * @param x the touched point's x coordinate
     * @param y the touched point's y coordinate
     */
    public final boolean pointerPressed(int x, int y) {
        if (!this.enabled)
            return false;

        // check if an item handles the pointer and select it
        for (int i = 0; i < this.items.size(); i++) {
            // The first child that accepts the point wins and later children are not asked; a
            // repaint is requested only when the selection actually changes.
            if (((Item) this.items.elementAt(i)).pointerPressed(x, y)) {
                // select the item
                if (this.selected != i) {
                    this.selected = i;
                    FormItemList.requestRepaint();
                }
                
                return true;
            }
        }

        // No child accepted the point, so the base item decides.
        return super.pointerPressed(x, y);
    }

    /**
     * Handles a pointer drag.
     * 
     * @param x the touched point's x coordinate
     * @param y the touched point's y coordinate
     */
    public final boolean pointerDragged(int x, int y) {
        if (!this.enabled)
            return false;

        // check if an item handles the pointer and select it
        for (int i = 0; i < this.items.size(); i++) {
            if (((Item) this.items.elementAt(i)).pointerDragged(x, y)) {
                // select the item
                if (this.selected != i) {
                    this.selected = i;
                    FormItemList.requestRepaint();
                }
                return true;
            }
        }

        return super.pointerDragged(x, y);
    }

    /**
     * Handles a pointer release.
     * 
     * @param x the touched point's x coordinate
     * @param y the touched point's y coordinate
     */
    public final boolean pointerReleased(int x, int y) {
        if (!this.enabled)
            return false;

        // check if an item handles the pointer and select it
        for (int i = 0; i < this.items.size(); i++) {
            if (((Item) this.items.elementAt(i)).pointerReleased(x, y)) {
                // select the item
                if (this.selected != i) {
                    this.selected = i;
                    FormItemList.requestRepaint();
                }

                return true;
            }
        }

        return super.pointerReleased(x, y);
    }

    /**
     * Handles a game action. LEFT and RIGHT move the selection to the
     * previous or next item.
     * 
     * @param keyCode the key code
     */
    private boolean handleGameAction(int keyCode) {
        boolean handled = false;

        // Key codes are mapped to game actions through the shared canvas, so any key the device
        // maps to LEFT or RIGHT moves the selection.
        switch (AppCanvas.canvas.getGameAction(keyCode)) {
            case Canvas.LEFT: {
                this.moveSelection(-1);
                handled = true;
                break;
            }
            case Canvas.RIGHT: {
                this.moveSelection(1);
                handled = true;
                break;
            }
        }

        return handled;
    }

    private void moveSelection(int step) {
        this.selected += step;
        // cycle selection
        if (this.selected < 0) {
            this.selected += this.items.size();
        } else if (this.selected >= this.items.size()) {
            this.selected -= this.items.size();
        }
        FormItemList.requestRepaint();
    }
}
