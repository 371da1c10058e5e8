/*
 * Declares a scrollable view of widgets that receives its bounds and size changes, moves focus
 * within a given area, handles presses and drags, scrolls to a widget, paints itself and gives a
 * title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ContentView extends SizeListener {
  void setFocusIndex(int index);

  Widget getFocusedItem();
  void setController(IndexListener listener);
  NamedValueSource getListener();

  void refresh();
  void onActivate();
  int getWidth();
  int getHeight();
  void moveFocusForward(RectArea bounds);
  void moveFocusBackward(RectArea bounds);
  void stepPrevious(RectArea bounds);
  void stepNext(RectArea bounds);
  void pressItem(int x, int y, RectArea b);
  void dragBy(int y, RectArea b);
  void setBounds(int x, int y, int width, int height);
  void scrollTo(Widget widget, int raw);
  void paint(Graphics g);
  String getTitle();
}
