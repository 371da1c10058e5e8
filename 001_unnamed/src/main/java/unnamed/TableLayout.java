/*
 * Lays out a table whose children are WrapContainer rows of FilledRectItem cells. It places itself
 * at the view's current height and runs the base layout. It then pads every cell to the width of
 * its column's widest cell and grows the row by the same amount. Its final size is read from the
 * bounds after that padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TableLayout extends BaseItem {

	public TableLayout(BaseItem pos) {
		super(pos);
	}
	
	public final void layout(FlowPanel view) {
		view.cursorY = view.getHeight();
		x = view.cursorX;
		y = view.cursorY;
		view.leftX = x;

		super.layout(view);

		TableLayout table = this;
		if (!getChildren().isEmpty()) {
			int rowCount = table.childCount();
			// The column count comes from the first row only, so every row must hold at least that
			// many cells or elementAt throws.
			final int colCount = ((WrapContainer) table.getChildren().elementAt(0)).childCount();
			TableLayout table_0 = table;

			for(int col=0; col<colCount; col++) {
				// widest cell of this column
				int maxWidth = 0;
				for(int row=0; row<table_0.childCount(); row++) {
					WrapContainer tr = (WrapContainer) table_0.getChildren().elementAt(row);
					final FilledRectItem td = (FilledRectItem) tr.getChildren().elementAt(col);
					if(maxWidth < td.getSize()) maxWidth = td.getSize();
				}
				final int maxWidth_0 = maxWidth;

				TableLayout table_1 = table;
				for(int row=0; row<rowCount; row++) {
					final WrapContainer tr = (WrapContainer) table_1.getChildren().elementAt(row);
					final FilledRectItem td = (FilledRectItem) tr.getChildren().elementAt(col);
					final int ab = maxWidth_0 - td.getSize();
				
					// Example: the widest cell is 40 and this cell is 30, so ab is 10. Alignment 1
					// gives offset 5, the row grows by 10, and each later cell in the row gets
					// offset 10. Any alignment other than 0, 1 or 2 leaves offset 0.
					if(ab > 0) {
						td.setSize(maxWidth_0);	
						
						int offset = 0;
						TableLayout table_2 = table;
						switch(table_2.align) {
						case 0 : offset = 0; break;
						case 1 : offset = ab / 2; break;
						case 2 : offset = ab; break;
						}
						td.setOffset(offset);
						tr.setSize(tr.getSize() + ab);
						
						// shift the following cells of the row
						for(int j=col+1; j<colCount; j++) {
							final FilledRectItem _td = (FilledRectItem) tr.getChildren().elementAt(j);
							_td.setOffset(ab);
						}
					}
				}
			}
		}

		
		width = getBoundsWidth();
		height = getBoundsHeight();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}
}
