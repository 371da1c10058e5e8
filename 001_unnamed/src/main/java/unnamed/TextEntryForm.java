/*
 * Grid screen with a text box painted at its bottom, above any open dialog, which gets keys before
 * the grid. Action 8, except with key 53, dispatches the command given to the constructor. When
 * paged is set, actions 2 and 5 move the selection ten items at a time. sizeChanged rebuilds the
 * box and keeps its text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class TextEntryForm extends GridScreen implements KeyTarget {
    public boolean paged;
    public NamedMenu textBox;
    private Command softCommand;
    private boolean textEnabled = true;

    public TextEntryForm(TitleBar widget, Command command, WidgetModel model) {
        this(widget, true, command, model);
    }

    private TextEntryForm(TitleBar widget, boolean withText, Command command, WidgetModel model) {
        super(widget, model);
        // Field initializers run after super returns, so textEnabled is already true here and the
        // box is created.
        if (this.textEnabled) {
            this.initTextBox();
        }

        this.softCommand = command;
    }

    public final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        if (this.textEnabled && this.textBox != null) {
            String text = this.textBox.getText();
            // A new box is built for the new size, and the old text is copied into it.
            this.initTextBox();
            this.textBox.setText(text);
        }
    }

    private void initTextBox() {
        this.textBox = new NamedMenu(null, "", 10, 524288, Styles.plainSmallStyle);
        this.textBox.tag = 3;
        // Registering this form as touch handler routes keys to handleKey.
        this.setTouchHandler(this);
    }

    public final void paintContent(Graphics graphics) {
        int contentWidth = CanvasHelper.getInstance().getWidth();
        int textY = 0;
        if (this.textEnabled) {
            // The text box sits at the bottom, above an open dialog if there is one
            textY = this.getHeight() - this.textBox.getPreferredHeight(contentWidth, contentWidth) - 2;
            MasterCanvas canvas;
            Drawable dialog;
            if ((dialog = (canvas = AppCanvas.canvas).dialog) != null) {
                textY -= dialog.getItemHeight() + 2;
            }

            // The alert height, or 0, and textY go to the grid view before the grid paints.
            this.canvasView.setCursorPos(this.alertMessage != null ? this.alertMessage.getHeight() : 0, textY);
        }

        super.paintContent(graphics);
        if (this.textEnabled) {
            this.textBox.paint(0, textY, 0, contentWidth, graphics);
        }
    }

    public final boolean handlePointer(int keyCode, int action) {
        // Otherwise the text box gets the event first, then the grid.
        if (action == 8 && keyCode != 53) {
            CommandDispatcher.getInstance().dispatch(this.softCommand);
            return true;
        } else if (this.textEnabled && this.textBox != null && this.textBox.handleKey(keyCode, action)) {
            return true;
        } else if (!this.paged) {
            return super.handlePointer(keyCode, action);
        } else {
            int index;
            if ((index = this.canvasView.getSelectedIndex()) < 0) {
                return super.handlePointer(keyCode, action);
            } else if (action == 2) {
                if (index == 0) {
                    return super.handlePointer(keyCode, action);
                } else {
                    int target;
                    // Paging back from index 7 gives target -3, which clamps to the first item.
                    if ((target = index - 10) < 0) {
                        this.gotoPage(0);
                    } else {
                        this.gotoPage(target);
                    }

                    return true;
                }
            } else if (action == 5) {
                if (index == this.canvasView.getCount() - 1) {
                    return super.handlePointer(keyCode, action);
                } else {
                    // Paging forward from index 25 of 30 items gives 35, past the end, so the last
                    // item, 29, is selected.
                    if (index + 10 >= this.canvasView.getCount()) {
                        this.gotoPage(this.canvasView.getCount() - 1);
                    } else {
                        this.gotoPage(index + 10);
                    }

                    return true;
                }
            } else {
                return super.handlePointer(keyCode, action);
            }
        }
    }

    public void gotoPage(int index) {
        this.canvasView.selectItem(index);
        this.repaintScreen();
        // Repaints are flushed at once only when this form is on screen.
        if (this.isCurrent()) {
            AppCanvas.canvas.serviceRepaints();
        }

    }

    /**
     * The text box takes the key first: GridScreen asks its touch handler before the grid.
     */
    public final boolean handleKey(int keyCode, int action) {
        return this.textEnabled && this.textBox != null && this.textBox.handleKey(keyCode, action);
    }

    public final int computeColumns() {
        return this.canvasView.getSelectedIndex();
    }
}
