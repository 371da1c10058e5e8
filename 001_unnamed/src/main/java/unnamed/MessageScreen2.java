/*
 * Option screen that shows a banner text from the string table above a list of label items. Each
 * item carries the shared favourite icon and the exit command. The banner is wrapped to two thirds
 * of the screen width, and the lines are joined back with newlines. A SeparatorRenderer, held as a
 * CommandMenu2, does the drawing, selection and command handling; this class forwards the display,
 * commands and refreshes to it. The screen also registers itself as the list's item listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class MessageScreen2 extends OptionScreen implements KeyHandler {

        private static Image favoriteIcon;
        private CommandMenu2 controller;

        public MessageScreen2() {
                String isCheckForUpdatesAvailable = StringTable.get((short) 781);
                // On a 240-pixel screen, iconW is 80 and the wrap width is 160.
                int iconW = CanvasHelper.getInstance().getWidth() / 3;
                int actualW = iconW << 1;
                String[] lines;
                // Several lines are joined with '\n', so {"a", "b"} becomes "a\nb". A single line
                // is used as it is.
                if ((lines = TextUtil.wrapText(isCheckForUpdatesAvailable, MultiLineText.getFont(), actualW, actualW)).length > 1) {
                        StringBuffer formattedText = new StringBuffer();
                        for (int i = 0; i < lines.length; i++) {
                                if (i > 0) {
                                        formattedText.append('\n');
                                }
                                formattedText.append(lines[i]);
                        }
                        isCheckForUpdatesAvailable = formattedText.toString();
                } else {
                        isCheckForUpdatesAvailable = lines[0];
                }
                TextBanner banner = new TextBanner(isCheckForUpdatesAvailable);
                controller = new SeparatorRenderer(null, Styles.listItemStyle);
                controller.setAlertMessage(banner);
                // The icon is loaded once and shared by every instance and item.
                if (favoriteIcon == null) {
                        favoriteIcon = LaneImageFactory.loadImage("/favolistitem.png");
                }
                handleSelect();
                controller.setItemListener(this);
        }

        /**
         * The list takes no text, so it never has a text to send.
         */
        protected final String getCurrentText() {
                return null;
        }

        protected final String getNewText() {
                return null;
        }

        public final boolean hasNextItem() {
                // True as soon as the list holds at least one item.
                return controller.model.getItemCount() > 0;
        }

        protected final void addItem(String label, String value) {
                LabelItem item = new LabelItem(exitCommand, favoriteIcon, label, value);
                controller.appendItem(item);
        }

        public final void onDisplay(Display display) {
                controller.setDisplay(display);
        }

        protected final int getSelectedIndex() {
                return controller.model.selectedIndex;
        }

        protected final boolean hasSelection() {
                // An index of -1 means nothing is selected.
                return controller.model.selectedIndex != -1;
        }

        public final boolean allowsBack() {
                return true;
        }

        protected final void handleCommand(Command isCheckForUpdatesAvailable) {
                if (isCheckForUpdatesAvailable == exitCommand) {
                        // Only the exit command is added with the flag set to true.
                        controller.addCommand(isCheckForUpdatesAvailable, true);
                } else {
                        controller.addCommand(isCheckForUpdatesAvailable, false);
                }
        }

        protected final void addCommand(Command command) {
                controller.addCommand(command);
        }

        protected final void removeCommand(Command command) {
                controller.removeCommand(command);
        }

        protected final void refreshItems() {
                controller.refresh();
        }

        /**
         * Returning false makes CommandMenu2.keyPressed pass every key on to the list model's own
         * handling.
         */
        public final boolean handleKey(int keyCode, int type) {
                return false;
        }

        static {
                // The shared icon starts unloaded, so the first constructor loads it.
                favoriteIcon = null;
        }
}
