/*
 * Shows one page (a FlowPanel) inside the canvas and passes keys, pointer drags and taps to it.
 * While the PageNavigator is busy it also draws a loading strip with an ellipsis. The navigator
 * reports page state through setSelected and the focused item's kind through onSelect; each call
 * clears its own group of soft commands through updateCommands and adds back the ones its value
 * allows. Most soft commands reach commandAction, which maps them to a numeric code for onScroll,
 * where the navigator is driven or the focused item is acted on. Editing text or picking a combo
 * entry swaps the page for a TextBox or a label list, and onVisibilityChanged toggles the repaint
 * timer and the active flag around that swap.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class EditorScreen extends Item implements IndexListener, CommandListener, MenuView, SizeListener
{
	private FlowPanel content = null;
	
	/**
	 * Runs every 400 ms; onVisibilityChanged schedules a new one only while this field is
	 * non-null, so once repaint() nulls it no timer is started again.
	 */
	private TimerTask repaintTask;
	/**
	 * Navigator texts 0 and 1; the loading strip shows labelOn once the page reports ready and
	 * labelOff before that.
	 */
	private String labelOff;
	/**
	 * paintContent draws the first ellipsisLength characters of this array, so ellipsisLength must
	 * stay within 0..3 or drawChars throws.
	 */
	private char ellipsis[];
	int ellipsisLength;
	private String labelOn;

	
	private String title; 
	/**
	 * Last values given to setSelected and onSelect, -1 until set; onVisibilityChanged replays
	 * both to rebuild the soft commands.
	 */
	private int primaryState = -1;
	private int secondaryState = -1;
	/**
	 * Combo labels captured by onScroll(5), read by the openCommand branch.
	 */
	private Vector items;
	/**
	 * Caption and tag of the focused TextButton copied by onScroll(4); the tag becomes the TextBox
	 * constraints argument.
	 */
	private String editText;
	private int editCapacity;
	private ScrollBar scrollBar;
	private TextBox editBox;
	private ListenerCommand backCommand2 = new ListenerCommand(MenuView.exitCommand, this);
	private ListenerCommand editCommand = new ListenerCommand(MenuView.okCommand, this);
	private ListenerCommand toggleCommand = new ListenerCommand(MenuView.helpCommand, this);
	private ListenerCommand openCommand = new ListenerCommand(MenuView.startCommand, this);
	private ListenerCommand playCommand = new ListenerCommand(MenuView.stopCommand, this);
	private ListenerCommand linkCommand = new ListenerCommand(MenuView.pauseCommand, this);
	private ListenerCommand nextCommand = new ListenerCommand(MenuView.settingsCommand, this);
	private ListenerCommand stopLoadingCommand = new ListenerCommand(MenuView.backCommand, this);
	private ListenerCommand stopCommand2 = new ListenerCommand(MenuView.optionsCommand, this);
	/**
	 * commandAction matches commands by object identity, so cancelCommand and playCommand stay
	 * distinct even though both wrap MenuView.stopCommand.
	 */
	private ListenerCommand cancelCommand = new ListenerCommand(MenuView.stopCommand, this);
	
	/**
	 * Added only to the edit TextBox; choosing it writes the box's text back to the focused
	 * TextButton.
	 */
	private ListenerCommand okCommand2 = new ListenerCommand("Ok", 4, 1, this);
	/**
	 * Set once the pointer moves more than 10 pixels from the press point on either axis; while
	 * set, a release does not activate the focused item.
	 */
	private boolean dragging = false;
	private int lastPointerY;
	private int lastPointerX;
	private boolean flagUnused = false;
	public boolean fixedMode = false;
	/** Cleared while a text box or a choice list stands in for the page. */
	private boolean active = true;
	
	/**
	 * Registers with the navigator singleton, starts the repaint timer and loads the strip labels;
	 * getInstance must return a navigator here because its result is used without a null check.
	 */
	public EditorScreen()
	{
		super(null, null);
		
		PageNavigator navigator;
		
		(navigator = PageNavigator.getInstance()).setListener(this);
		
		repaintTask = new RepaintTask(this);
		CanvasHelper.scheduleTask(repaintTask, 400, 400);
		
		labelOff = (navigator = PageNavigator.getInstance()).getText(0);
		labelOn = navigator.getText(1);
		ellipsisLength = 0;
		ellipsis = new char[] { '.', '.', '.' };
	}
	
	/**
	 * Ignored until a page is installed.
	 */
	public final void onSizeChanged(int width, int height) {
		if (this.content != null) {
			this.content.onSizeChanged(width, height);
			FormItemList.requestRepaint();
		}
	}
	
	/**
	 * Ignores baseOffset and always reports the screen height.
	 */
	public final int getHeight(int baseOffset)
	{
		return AppCanvas.canvas.getScreenHeight();
	}
	
	/**
	 * Ignores its argument and returns the same value as getCursor, which paintContent and
	 * createBounds use as the view width.
	 */
	public final int getWidth(int baseOffset)
	{
		return super.container.getIndex();
	}
	
	public final int getCursor()
	{
		return super.container.getIndex();
	}
	
	/**
	 * Creates the scroll bar on first use and reports its width.
	 */
	public final int size()
	{
		if (scrollBar == null)
			scrollBar = ScrollBarProvider.getInstance().createScrollBar3(this);
		
		return scrollBar.getBarWidth();
	}
	
	/**
	 * Screen height, used throughout as the visible page height for overflow and scroll checks.
	 */
	public final int getSelected()
	{
		return AppCanvas.canvas.getScreenHeight();
	}
	
	protected final void paintHeader(Graphics g, int contentHeight)
	{
		
	}
	
	protected final void paintContent(Graphics g, int offset, boolean focused)
	{
		PageNavigator navigator = PageNavigator.getInstance();
				
		if (this.content != null) 
		{
			int x = super.x;
			int y = super.y;
			int width = getCursor();
			int height = getHeight(offset);
			int width2 = this.content.getScrollOffset();
			
			// The page is drawn shifted by its scroll offset; the translation is undone right
			// after, so the scroll bar and strip are not shifted.
			g.translate(x, y + width2);
				
			this.content.paint(g);
				
			g.translate(-x, -(y + width2));
					
			// A bar appears only when the page is taller than the screen; its range is the excess,
			// e.g. a 900-pixel page on a 300-pixel screen gives 600.
			if (this.content.getHeight() > getSelected()) 
			{
				if (scrollBar == null)
					scrollBar = ScrollBarProvider.getInstance().createScrollBar3(this);
					
				int barWidth = scrollBar.getBarWidth(); 
				
				scrollBar.paint(g, x + width - barWidth, y, barWidth, height, width2, 
						this.content.getHeight() - getSelected());
			}
		}
		
		if(navigator != null && navigator.isBusy()) // paint Loading..
		{		
			Graphics canvasGraphics = g;
			EditorScreen self = this;
            PageNavigator navigator2 = PageNavigator.getInstance();
            if (navigator2 != null)		// for visual loading progress
            {
                // The strip is the small font height plus 4 and sits at the bottom of the visible
                // area; a 12-pixel font gives a 16-pixel row starting at y + screenHeight - 16.
                int padding = MenuView.smallFont.getHeight() + 4;
                
                int rowY = self.y + (self.getSelected() - padding);
                final int rowX = self.x;
                        
                canvasGraphics.setColor(12303807);
                canvasGraphics.fillRect(rowX, rowY - 1, self.getCursor(), padding + 1);
                
                canvasGraphics.setColor(8421504);
                canvasGraphics.drawRect(rowX, rowY - 1, self.getCursor() - 1, padding);
                canvasGraphics.setFont(MenuView.smallFont);
                canvasGraphics.setColor(16777215);
                
                String labelText = navigator2.isPageReady() ? self.labelOn : self.labelOff;
                // Anchor 20 is TOP | LEFT, so the text hangs from rowY.
                canvasGraphics.drawString(labelText, rowX + 2, rowY, 20);
                int labelWidth = canvasGraphics.getFont().stringWidth(labelText);
                canvasGraphics.drawChars(self.ellipsis, 0, self.ellipsisLength, rowX + labelWidth + 4, rowY, 20);
            }
		}
	}
	
	/**
	 * Stored states are replayed first so the commands are rebuilt either way. A fresh RepaintTask
	 * is created because a cancelled TimerTask cannot be scheduled again.
	 */
	public final void onVisibilityChanged(boolean visible)
	{
		setSelected(primaryState);
		onSelect(secondaryState);
		
		if (visible == false && repaintTask != null) {
			repaintTask.cancel();
		} else if (visible && !this.active && repaintTask != null) {
			repaintTask = new RepaintTask(this);
			CanvasHelper.scheduleTask(repaintTask, 400, 400);
		}
		
		this.active = visible;
	}
	
	public final FlowPanel getCurrentScreen()
	{
		return content;
	}
	
	public final void setCurrentScreen(FlowPanel content)
	{
		int height;
		int width;
		int bg;
		int border;
		// Installs a page: hooks it to this controller, takes its title, fits its layout width and
		// passes it style values.
		this.content = content;
		this.content.setController(this);
		// a page with no focused item offers no item command (the last page's link stayed)
		if (this.content.getListener() == null)
			onSelect(-1);
		this.title = content.getTitle();
		
		this.requestRepaint();
		height = this.content.getHeight();
		width = super.container.getIndex();
		
		if (height > getSelected()) {
			if (scrollBar == null) {
				scrollBar = ScrollBarProvider.getInstance().createScrollBar3(this);
			}
			
			// When the page overflows, the layout width loses the bar width, e.g. 240 - 6 gives
			// setFocusIndex(234).
			width -= scrollBar.getBarWidth();
		}
		
		this.content.setFocusIndex(width);
		WidgetModel wModel = super.container.defaultStyle;
		int widgetState = 0;
		// Defaults used when the container has no default style or the style lacks one of the keys
		// read below.
		int bgColor = 0xffffff;
		bg = 221;
		border = 221;
		
		if (wModel != null) {
			widgetState = wModel.state;
			
			Integer colorValue;
			
			if ((colorValue = wModel.getInteger(61)) != null) {
				bgColor = colorValue.intValue();
			}
			
			if ((colorValue = wModel.getInteger(23)) != null) {
				bg = colorValue.intValue();
			}
			
			if ((colorValue = wModel.getInteger(62)) != null) {
				border = colorValue.intValue();
			}
		}
		
		this.content.setBounds(widgetState, bgColor, bg, border);
		// Passes the page's zoom field and the visible height to the page's onSizeChanged.
		this.content.onSizeChanged(this.content.zoom, getSelected());
		FormItemList.requestRepaint();
	}
	
		
	/**
	 * Refreshes the page and stops the periodic timer for good, since a null task is never
	 * rescheduled.
	 */
	public final void repaint()
	{
		if (this.content != null)
			content.refresh();
		
		if (repaintTask != null) { 
			repaintTask.cancel();
			repaintTask = null;
		}
	}
	
	public final void clear()
	{
		FormItemList.requestRepaint();
	}
	
	/**
	 * Distance is measured from the last press point, not the previous drag event: pressing at
	 * y=100 and dragging to y=108 does not scroll, but y=115 does. Once dragging is set, every
	 * later drag event scrolls until a release clears it.
	 */
	public final boolean pointerDragged(int x, int y)
	{
		int distY = Math.abs(y - lastPointerY);
		int distX = Math.abs(x - lastPointerX);
		
		if (distY > 10 || distX > 10)
			dragging = true;
		
		if (dragging)
			content.dragBy(y, createBounds());
		
		return super.pointerDragged(x, y);
	}
	
	/**
	 * Records the press point for the drag threshold and always claims the event.
	 */
	public final boolean pointerPressed(int x, int y)
	{
		if (content != null)
			content.pressItem(x, y, createBounds());
		lastPointerY = y;
		lastPointerX = x; 
				
		return true;
	}
	
	/**
	 * A tap on the focused widget, tested in page coordinates (y minus the scroll offset), becomes
	 * soft key code 8 through handleKey; any other release, including the end of a drag, clears
	 * dragging.
	 */
	public final boolean pointerReleased(int x, int y)
	{
		if (content == null)
			return false;
		Widget widget = (Widget) content.getListener();
		int adjustedY = y - content.getScrollOffset();
		
		if (widget != null && widget.contains(x, adjustedY) && dragging == false) {
			int keyCode = AppCanvas.getSoftKeyCode(8);
			return handleKey(keyCode);
		} else {
			dragging = false;
			return false;
		}
	}
	
	/**
	 * Up and down move focus, left and right step, and fire activates the focused item. Only
	 * movement requests a repaint, and every key also reaches the superclass.
	 */
	public final boolean handleKey(int keyCode)
	{
		boolean changed = false;
		if (content == null)
			return super.handleKey(keyCode);
		// Built after the null check because createBounds reads the page's scroll offset.
		RectArea bounds = createBounds();
		int action = AppCanvas.canvas.getGameAction(keyCode);
		
		switch (action) {
			case Canvas.UP:
				content.moveFocusBackward(bounds);
				changed = true;
				break;
			case Canvas.DOWN:
				content.moveFocusForward(bounds);
				changed = true;
				break;
			case Canvas.LEFT:
				content.stepPrevious(bounds);
				changed = true;
				break;
			case Canvas.RIGHT:
				content.stepNext(bounds);
				changed = true;
				break;
			case Canvas.FIRE:
				content.onActivate();
				break;
			default:
				break;
		}
		
		if (changed)
			FormItemList.requestRepaint();
		
		return super.handleKey(keyCode);
	}

	/**
	 * Held keys repeat the same handling.
	 */
	public final boolean keyRepeated(int keyCode)
	{
		return handleKey(keyCode);
	}
	
	public final String getTitle()
	{
		// Falls back to navigator text 12, or an empty string when no navigator exists.
		if (this.title != null) {
			return title;
		} else {
			PageNavigator navigator;
			return (navigator = PageNavigator.getInstance()) != null ? navigator.getText(12) : "";
		}
	}
	
	/**
	 * Acts only when the navigator exists and is initialized; source is the page's focused item,
	 * or null without a page.
	 */
	public final void onScroll(int scrollCode)
	{
		PageNavigator navigator;
		if ((navigator = PageNavigator.getInstance()) != null && !PageNavigator.isUninitialized()) {
			NamedValueSource source = content != null ? content.getListener() : null;
			
			switch (scrollCode) {
				case 0: // close navigation
					System.gc();
					navigator.closeNavigation(true);
					break;
				case 1: // back
					navigator.goBack();
					break;
				case 2: // follow link
					if (source instanceof OutlineRegion) {
						OutlineRegion region = (OutlineRegion) source;
						
						navigator.navigate(region.title, true, region.expanded);
					}
					break;
				case 3: // press button
					if (source instanceof LinkButton) {
						((LinkButton) source).submit();
					}
					break;
					
				case 4: // toggle check box or edit text
					if (source instanceof ScreenHandle) {
						if (source instanceof CheckBoxItem) {
							CheckBoxItem checkBox = (CheckBoxItem)source;
							checkBox.checked = !checkBox.checked;
							FormItemList.requestRepaint();
						} else {
							if (source instanceof TextButton) {
								if ((source = content.getListener()) instanceof TextButton) {
									editText = ((TextButton)source).caption;
								} else {
									editText = null;
								}
								
								if((source = content.getListener()) instanceof TextButton) {
									editCapacity = ((TextButton)source).tag;
								} else {
									editCapacity = 0;
								}
								
								// Hides the page before showing the TextBox, so the timer stops
								// and active goes false until okCommand2 or editCommand restore
								// it.
								onVisibilityChanged(false);
								
								if(editText != null) {
									// A caption longer than 255 characters makes the TextBox
									// constructor throw.
									editBox = new TextBox("Edit", editText, 255, editCapacity);
									editBox.addCommand(editCommand);
									editBox.addCommand(this.okCommand2);
									editBox.setCommandListener(this);
									AppCanvas.display.setCurrent(editBox);
								}							
							}
						}
					}
					break;
					
				case 5: // collect combo box labels
					if (source instanceof ScreenHandle) {
						if (source instanceof ComboBox) {
							if((source = content.getListener()) instanceof ComboBox) {
								items = ((ComboBox)source).labels;
							} else {
								items = null;
								return;
							}
							
							break;
						}
					}
					return;
				case 6: // history step
					History history;
					// Advances the history position before navigating to that entry; with no next
					// entry it navigates to null.
					navigator.navigate((history = navigator.getHistory()).hasNext() ? (String)history.items.elementAt(++history.position) : null, false, false);
					break;
				case 7: // stop loading
					// With no current entry while loading and not ready, navigation closes.
					// Otherwise loading is cancelled and the state becomes 0 or 1, and
					// setSelected(1) swaps backCommand2 for editCommand.
					if (navigator.getHistory().current() == null && navigator.isLoading() && !navigator.isPageReady()) {
						onScroll(0);
						return;
					} else if (navigator.getHistory().hasNext()) {
						navigator.cancelLoad();
						navigator.refresh(false);
						primaryState = 0;
						setSelected(primaryState);
					} else {
						navigator.cancelLoad();
						navigator.refresh(false);
						primaryState = 1;
						setSelected(primaryState);
					}
					
					break;
				
				case 8: // home
					navigator.goHome();
					break;
			} 
		} 

	}
	
	
	/**
	 * Visible area in page coordinates. An offset of -120 on a 300-pixel screen gives RectArea(0,
	 * 120, width, 420).
	 */
	private RectArea createBounds(){
        int offset = Math.abs(content.getScrollOffset());
        int viewWidth = getCursor();
        int viewHeight = getSelected() + offset;
        return new RectArea(0, offset, viewWidth, viewHeight);
    }
	
	public final void commandAction(Command command, Displayable displayable)
	{
		// Picked from the combo label list: container.selectedIndex minus one is stored in the
		// ComboBox when non-negative (index 3 stores 2), then the list is cleared and the page
		// restored.
		if (command == cancelCommand) {
			int selectedIndex;
			if ((selectedIndex = super.container.selectedIndex - 1) >= 0) {
				NamedValueSource source;
				if ((source = this.content.getListener()) instanceof ComboBox) {
					((ComboBox)source).selectedIndex = selectedIndex;
				}
			}

			super.container.clearStack(this);
			super.container.setSelection(0, 1);
			onVisibilityChanged(true);
		} else if (command == this.backCommand2) { 
			onScroll(0);
		} else if (command == editCommand) {
			// While the page is shown it acts as back; when a list or TextBox stands in for the
			// page it closes that and restores the page.
			if (this.active) {
				onScroll(1);
			} else {
				super.container.clearStack(this);
				super.container.setSelection(0, 1);
				onVisibilityChanged(true);
				AppCanvas.canvas.currentScreen.setDisplay(AppCanvas.display);
			}
		} else if (command == this.stopLoadingCommand) {
			onScroll(7);
		} else if (command == this.stopCommand2) {
			onScroll(8);
		} else if (command == this.nextCommand) {
			onScroll(6);
		} else if (command == this.toggleCommand) {
			onScroll(4);
		} else if (command == this.openCommand) {
			// Collects the labels and hides the page, then removes both command groups. It adds
			// one LabelItem per label, each built with cancelCommand, whose branch above writes
			// the choice back, and leaves editCommand as the way out.
			onScroll(5);
			onVisibilityChanged(false);
			if (items != null) {
				updateCommands(true);
				updateCommands(false);

				for (int i = 0; i < items.size(); i++) {
					LabelItem labelItem = new LabelItem(cancelCommand, null, null,
							(String) items.elementAt(i), getStyle());

					super.container.addItem(labelItem, true);
				}

				showCommand(editCommand, false);
				super.container.commandSet.clearCommands();
			}
		} else if (command == this.linkCommand) {
			onScroll(2);
		} else if (command == this.playCommand) {
			onScroll(3);
		} else if (command == okCommand2) {
			// Writes the box's text to the focused item only if it is still a TextButton, then
			// restores the page and the display.
			String s;
			if ((s = this.editBox.getString()) != null) {
				NamedValueSource source;
				if ((source = this.content.getListener()) instanceof TextButton) {
					((TextButton) source).caption = s;
				}
			}

			onVisibilityChanged(true);
			AppCanvas.canvas.currentScreen.setDisplay(AppCanvas.display);
		}
	}
	
	/**
	 * Both values of secondary add the command the same way.
	 */
	private void showCommand(Command command, boolean secondary)
	{
		if (secondary) {
			addCommand(command);
		} else {
			addCommand(command);
		}
	}
	
	/**
	 * Value 16 shows only stop-loading. Other values choose by bits: bit 0 swaps back for edit,
	 * bit 3 adds stopCommand2 unless fixedMode, and bits 1 and 2 together add nextCommand. For
	 * example, 9 yields editCommand and stopCommand2, while 6 yields backCommand2 and nextCommand.
	 */
	public final void setSelected(int selected)
	{
		primaryState = selected;
		updateCommands(false);
		switch(primaryState)
		{
		case 16: // loading (PageNavigator.updateFlags)
			showCommand(this.stopLoadingCommand, false);
			break;
		default:
			removeCommand(this.stopLoadingCommand);
			showCommand(this.backCommand2, false);
			if (((primaryState & 1) == 1)) {
				removeCommand(backCommand2);
				showCommand(editCommand, false);
			}
			
			if (((primaryState & 8) == 8) && !fixedMode)
				showCommand(this.stopCommand2, false);
			
			if (((primaryState & 6) == 6))
				showCommand(nextCommand, false);
			break;
		}

		if(super.container != null && super.container.commandSet != null)
			super.container.commandSet.clearCommands();
	}

	/**
	 * Item kinds 2 to 5 map to link, play, toggle and open; any other value, including -1, leaves
	 * no item command.
	 */
	public final void onSelect(int selected) 
	{
		secondaryState = selected;
		updateCommands(true);
		
		switch(secondaryState)
		{
		case 2:
			showCommand(linkCommand, true);
			break;
		case 3:
			showCommand(playCommand, true);
			break;
		case 4:
			showCommand(toggleCommand, true);
			break;
		case 5:
			showCommand(openCommand, true);
			break;
		}
	
		if(super.container != null && super.container.commandSet != null)
			super.container.commandSet.clearCommands();
	}

	/**
	 * true clears the item-kind group and false the page-state group, so each setter only touches
	 * its own commands.
	 */
	private void updateCommands(boolean isSelect)
	{
		if (isSelect == true) {
			removeCommand(toggleCommand);
			removeCommand(openCommand);
			removeCommand(linkCommand);
			removeCommand(playCommand);
		} else {
			removeCommand(backCommand2);
			removeCommand(editCommand);
			removeCommand(stopCommand2);
			removeCommand(nextCommand);
			removeCommand(stopLoadingCommand);
		}
	}
	

}
