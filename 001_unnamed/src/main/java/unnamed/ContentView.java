package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ContentView extends SizeListener {
  void setFocusIndex(int index);

  Widget getFocusedWidget();
  void setListener(IndexListener listener);
  NamedValueSource getListener();

  void refresh();
  void onActivate();
  int getWidth();
  int getHeight();
  void measure(Bounds bounds);
  void layout(Bounds bounds);
  void arrange(Bounds bounds);
  void fit(Bounds bounds);
  void placeAt(int x, int y, Bounds b);
  void placeIn(int index, Bounds b);
  void setArea(int x, int y, int width, int height);
  void attach(Widget widget, int raw);
  void paint(Graphics g);
  String getTitle();
}
