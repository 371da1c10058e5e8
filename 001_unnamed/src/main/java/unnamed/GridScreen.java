package unnamed;

import javax.microedition.lcdui.Graphics;

public class GridScreen extends ComponentListScreen {
	private KeyHandler touchHandler;
	private int columns;
	private int lastItemCount;
	private int configuredColumns;
	private int writtenColumns;
	private boolean changed = false;

	public GridScreen(TitleBar widget) {
		this(widget, null);
	}

	public GridScreen(TitleBar widget, WidgetModel widgetModel) {
		super(widget, widgetModel);
		// Initialize layout dimensions from current canvas
		CanvasHelper canvas = CanvasHelper.getInstance();
		this.onSizeChanged(canvas.getWidth(), canvas.getHeight());
	}

	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		
		// Calculate optimal column layout based on widget count and screen size
		this.updateColumns(true);
		
		// Restore selection after layout change
		int selectedIndex;
		if ((selectedIndex = this.canvasView.getSelectedIndex()) >= 0) {
			this.canvasView.selectItem(selectedIndex);
		}
		
		this.repaintScreen();
	}

	private void updateColumns(boolean force) {
		int itemCount = this.canvasView.getCount();
		
		// Recalculate if items changed or forced
		if (this.lastItemCount != itemCount || force) {
			// Compute initial column count
			this.columns = this.computeColumns();
			
			// Number of rows needed for the items
			int rows = itemCount / this.columns + (itemCount % this.columns > 0 ? 1 : 0);
			
			// Adapt grid orientation based on screen aspect ratio
			if (this.columns != 1) {
				// Landscape: prefer wider grid (more columns)
				// Portrait: prefer taller grid (more rows)
				if (AppCanvas.canvas.getScreenWidth() < AppCanvas.canvas.getScreenHeight()) {
					this.columns = Math.min(this.columns, rows);
				} else {
					this.columns = Math.max(this.columns, rows);
				}
			}
			
			// Update widget model with computed columns
			if (this.currentItem != null && this.columns > 0) {
				this.currentItem.setValue(4, new Integer(this.columns));
				this.writtenColumns = this.columns;
				this.currentItem.setValue(5, "equal");
				this.canvasView.applyStyle(this.currentItem);
			}
		}
		
		this.lastItemCount = itemCount;
	}

	private int computeColumns() {
		int columnCount = 1;
		
		// Extract column count from widget model
		if (this.currentItem != null) {
			String columnSetting = this.currentItem.getStringValue(4);
			if (columnSetting != null && columnSetting.length() > 0) {
				try {
					columnCount = Integer.parseInt(columnSetting);
				} catch (NumberFormatException ex) {
				}
			}
		}
		
		// A value this grid wrote back is not the configured setting
		if (columnCount != this.writtenColumns) {
			this.configuredColumns = columnCount;
		}
		
		return this.configuredColumns;
	}

	public boolean handlePointer(int x, int y) {
		// Let the touch handler consume the event before passing to parent
		if (this.touchHandler != null && this.touchHandler.handleKey(x, y)) {
			return true;
		} else {
			// Pass remaining touches to parent for grid cell handling
			return super.handlePointer(x, y);
		}
	}

	public void paintContent(Graphics graphics) {
		// Recalculate columns if needed
		this.updateColumns(false);
		
		// Translate graphics context (no offset)
		graphics.translate(0, 0);
		
		// Draw grid using parent class
		super.paintContent(graphics);
		
		// Reset graphics translation
		graphics.translate(0, 0);
	}

	/**
	 * Shows the given container as the grid's content, laid out in the grid's columns.
	 */
	public final void setItems(ItemContainer items) {
		items.owner = this;
		items.setCursorPos(0, AppCanvas.canvas.getScreenHeight());
		this.canvasView = items;
		this.updateColumns(true);
		this.repaintScreen();
	}

	public final void setTouchHandler(KeyHandler touchHandler) {
		this.touchHandler = touchHandler;
	}
}
