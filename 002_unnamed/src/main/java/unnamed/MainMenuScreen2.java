/*
 * Shows a scrollable screen holding a wrapped title and two commands. The first command sets
 * SyncController.connecting and closes the connection of the owner's game screen 211. The second
 * removes screen 217 from the owner. Any other command goes to the base class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen2 extends ScrollBar {
	private CommandItem[] commands;

	private FixedIdScreen parent;

	private String title;

	/**
	 * The owner must be a FixedIdScreen, and its own owner must be a GameController for the
	 * commands to work.
	 */
	public MainMenuScreen2(int id, BaseItem owner) {
		super(id, StringTable.getString(198));
		this.parent = (FixedIdScreen) owner;
	}

	public final void init() {
		super.init();
		this.commands = new CommandItem[2];
		this.commands[0] = new CommandItem(StringTable.getString(462));

		super.prependItem(this.commands[0]);

		this.commands[1] = new CommandItem(StringTable.getString(463));

		super.prependItem(this.commands[1]);

		super.addStandardCommand(6);
		this.title = StringTable.getString(338);
	}

	public final void onCommand(CommandItem command) {
		int commandId = -1;
		// commandId stays -1 for commands that are not this screen's own, which sends them to the
		// default branch.
		for (int i = 0; i < 2; i++) {
			if (command == this.commands[i]) {
				commandId = i;
				break;
			}
		}

		switch (commandId) {
		case 0:
			FixedIdScreen screen = this.parent;
			SyncController.connecting = true;

			((SyncController) ((GameController) screen.owner).getGameScreen(211)).closeConnection();
			break;
		case 1:
			screen = this.parent;

			((GameController) screen.owner).removeScreen(217);
			break;
		default:
			super.onCommand(command);
		}
	}

	protected final void paint(Graphics g) {
		new TextLayout();

		TextFont textRenderer = ServerConfig.mediumFont;

		int y = 6;

		if (super.beginPaint(g)) {
			// Wrap width is the width minus margins (18 + 12 + 2).
			int textWidth = this.width - 18 - 12 - 2;

			g.setColor(super.textColor);

			// layoutText returns the y below the wrapped title. If beginPaint fails, y stays 6, so
			// the scroll area starts at 6 plus one line spacing.
			y = layoutText(UiUtils.layoutString(this.title, textRenderer, 300, textWidth), textRenderer, 6, 6,
					textRenderer.spacing);
		}
		super.paintScroll(g, y + textRenderer.spacing);
	}
}
