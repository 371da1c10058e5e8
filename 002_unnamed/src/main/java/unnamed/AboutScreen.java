package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Controller that loads up the about text from the string table,
 * and renders it below the application icon.
 */
public final class AboutScreen extends ScrollBar {
	// A buffer to store the characters of the text to display.
	private TextLayout textBuffer;

	// Commands
	private CommandItem activateItem, deactivateItem, cancelItem;

	// The parent SyncController object.
	private SyncController host;

	/**
	 * Initialises a new instance of an AboutScreen.
	 * @param width  the screen width.
	 */
	public AboutScreen(int width, BaseItem parent) {
		// The screen keeps its own text layout rather than a base class buffer.
		super(width, null);
		this.host = (SyncController) parent;

		// Create text buffer.
		this.textBuffer = new TextLayout();
	}

	public void init() {
		super.init();
		this.cancelItem = new CommandItem((short) 398);
		this.prependItem(this.cancelItem);
	}

	public void onShow() {
		super.onShow();

		// Reload the text elements.
		int startX = this.width - 18;
		startX -= 12;
		char[] copyString = StringTable.getStringIfPresent(
			62, "<MIDLET_NAME>",
			ServerConfig.appName);
		this.textBuffer.setChars(copyString);
		UiUtils.layoutBuffer(this.textBuffer, ServerConfig.smallFont,
			30, startX);
	}

	protected void paint(Graphics g) {
		int viewOffset = 0;
		if (super.beginPaint(g)) {
			int lineSpace = ServerConfig.smallFont.spacing - 1;
			g.setColor(this.textColor);

			// Draw the icon centred above the text.
			Image logo = ImageCache.loadImage("/i/polaris_icon.png");
			// A missing icon leaves the text starting at the top instead of below the image.
			if (logo != null) {
				g.drawImage(logo,
					(this.width - 18 - logo.getWidth()) / 2,
					0, 0);
				viewOffset = logo.getHeight();
			}
			viewOffset = super.layoutText(
				this.textBuffer, ServerConfig.smallFont, 6,
				viewOffset, lineSpace);
		}
		// Scroll painting runs even when beginPaint declines, with an offset of 0 in that case.
		super.paintScroll(g, viewOffset);
	}

	public void onCommand(CommandItem command) {
		// Only cancelItem is created in onInit, so the activate and deactivate branches match only
		// if those fields are set elsewhere.
		if (command == this.activateItem)
			this.host.setBusy(true);
		else if (command == this.deactivateItem ||
			command == this.cancelItem)
			this.host.setBusy(false);
	}
}
