package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Licence-required pane (215) of the licence controller (SyncController, 211): shown during the
 * intro when the login answer says this client may not go on unlicensed. It shows the
 * controller's licence message and offers only the ways the licence allows: upgrade, enter an
 * activation code (pane 206) or exit. Leaving it while not signed in ends the application.
 */
public final class MenuScreen4 extends ScrollBar {
	private SyncController host;
	private TextLayout textBuffer;
	private CommandItem upgradeItem;
	private CommandItem codeItem;
	private CommandItem exitItem;

	public MenuScreen4(int id, BaseItem parent) {
		super(id, ((SyncController) parent).title);
		this.host = (SyncController) parent;
		this.textBuffer = new TextLayout();
	}

	public final void init() {
		super.init();
		this.upgradeItem = new CommandItem((short) 528);
		this.codeItem = new CommandItem((short) 516);
		this.exitItem = new CommandItem((short) 400);
	}

	public final void onShow() {
		super.onShow();
		removeAllCommands();
		addCommand(this.upgradeItem);
		addCommand(this.codeItem);
		addCommand(this.exitItem);
		// Same margins as the other licence panes: an 18-pixel strip and 12 pixels of padding.
		this.textBuffer.setString(this.host.getDisplayName());
		UiUtils.layoutBuffer(this.textBuffer, ServerConfig.mediumFont, 30, this.width - 18 - 12);
	}

	protected final void paint(Graphics g) {
		int top = 0;
		if (super.beginPaint(g)) {
			int gap = ServerConfig.mediumFont.spacing - 1;
			g.setColor(this.textColor);
			Image logo = ImageCache.loadImage("/i/polaris_icon.png");
			if (logo != null) {
				g.drawImage(logo, (this.width - 18 - logo.getWidth()) / 2, 0, 0);
				top = logo.getHeight();
			}
			top = super.layoutText(this.textBuffer, ServerConfig.mediumFont, 6, top + gap / 2, gap);
		}
		super.paintScroll(g, top);
	}

	public final void onCommand(CommandItem command) {
		if (command == this.upgradeItem) {
			this.host.start();
		} else if (command == this.codeItem) {
			this.host.owner.removeScreen(206);
		} else if (command == this.exitItem) {
			this.controller.flush();
		} else {
			super.onCommand(command);
		}
	}

	protected final void onBack() {
		if (SyncController.signedIn) {
			super.onBack();
		} else {
			this.controller.flush();
		}
	}
}
