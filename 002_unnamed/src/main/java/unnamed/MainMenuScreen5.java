/*
 * Shows a menu screen with two string-table commands plus standard command 6, and draws a wrapped
 * heading above its scroll area. The first command sends server parameter 3 to the owning
 * GameController's imageLoader. The second passes server parameter 4, with a string-table label
 * and 1, to midletHost.addEntry. Each command does nothing when its parameter is absent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen5 extends ScrollBar {
	private CommandItem[] items;
	private FixedIdScreen app;
	private String title;

	public MainMenuScreen5(int id, BaseItem parent) {
		super(id, StringTable.getString(199));
		this.app = (FixedIdScreen) parent;
	}

	public final void init() {
		super.init();
		items = new CommandItem[2];
		items[0] = new CommandItem(StringTable.getString(464));
		addCommand(items[0]);
		items[1] = new CommandItem(StringTable.getString(465));
		addCommand(items[1]);
		addStandardCommand(6);
		title = StringTable.getString(339);
	}

	/**
	 * Matches the command by reference against the two items; any other command goes to the
	 * superclass.
	 */
	public final void onCommand(CommandItem item) {
		int index = -1;
		for (int j = 0; j < 2; j++) {
			if (item == items[j]) {
				index = j;
				break;
			}
		}
		switch (index) {
			case 0 :
				BaseItem comp = this.app;
				if (ServerConfig.hasServerParam((short) 3)) {
					String value = ServerConfig.getServerParam((short) 3);
					GameController gc;
					(gc = (GameController) comp.owner).imageLoader.submitInput(value);
				}
				break;
			case 1 :
				comp = this.app;
				if (ServerConfig.hasServerParam((short) 4)) {
					String value = ServerConfig.getServerParam((short) 4);
					((GameController) comp.owner).midletHost.addEntry(value, StringTable.getString(4), 1);
				}
				break;
			default :
				super.onCommand(item);
		}
	}

	protected final void paint(Graphics graphics) {
		new TextLayout();
		TextFont font = ServerConfig.mediumFont;
		// When beginPaint returns false, y stays 6 and the scroll area still starts at 6 plus the
		// font spacing.
		int y = 6;
		if (super.beginPaint(graphics)) {
			MainMenuScreen5 self = this;
			int width = this.width - 18 - 12 - 2;
			graphics.setColor(textColor);
			// The heading is wrapped to the screen width less fixed margins and drawn from (6, 6);
			// the returned y places the scroll area below it.
			y = layoutText(UiUtils.layoutString(title, font, 300, width), font, 6, 6, font.spacing);
		}
		super.paintScroll(graphics, y + font.spacing);
	}
}
