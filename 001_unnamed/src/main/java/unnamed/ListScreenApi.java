package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface ListScreenApi extends ValueListener {
	
	void setItems(Vector items, Command command, boolean flag);

	int getSize();

	boolean isEmpty();

	boolean handleClick(int x, int y);

	boolean hitTest(int x, int y);

	boolean handleDrag(int x, int y);

	boolean isSelected(int index);

	boolean isEnabled(int index);

	boolean hasFocus();

	void setFlags(boolean first, boolean second);

	void setScrollable(boolean scrollable);

	void setVisible(boolean visible);

	boolean isFocusable();

	void setActive(boolean active);

	void paint(Graphics graphics);
	
}
