/*
 * Presents a message screen whose title, labels, body text and mode all come from the parent
 * SyncController. Commands are rebuilt on each refresh: the first always, the second only in modes
 * 1 and 3. In mode 3 the two commands' second constructor arguments are swapped. The first command
 * calls setDirty(true) and the second calls start(). The menu key does the same by mode: modes 2
 * and 3 call setDirty(true), mode 1 calls start(). paint draws an icon centred above the wrapped
 * body text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen2 extends ScrollBar {
	private CommandItem firstItem;
	private CommandItem secondItem;
	private TextLayout itemList;
	private SyncController options;

	public OptionsScreen2(int id, BaseItem parent) {
		super(id, ((SyncController) parent).title);
		this.options = (SyncController) parent;
	}

	public final void init() {
		super.init();
		itemList = new TextLayout();
		if (options.mode == 3) {
			firstItem = new CommandItem(null, -1);
			secondItem = new CommandItem(null, 9);
		} else {
			this.firstItem = new CommandItem(null, 9);
			this.secondItem = new CommandItem(null, -1);
		}
	}

	public final void refresh() {
		super.refresh();
		// Clearing first keeps repeated refreshes from adding the commands twice, and picks up
		// label or mode changes in the controller.
		removeAllCommands();
		firstItem.setLabel(options.primaryLabel);
		addCommand(firstItem);
		if (options.mode == 1 || options.mode == 3) {
			secondItem.setLabel(options.secondaryLabel);
			addCommand(secondItem);
		}
		OptionsScreen2 self = this;
		int available = this.width - 18 - 12;
		this.itemList.setString(options.bodyText);
		UiUtils.layoutBuffer(this.itemList, ServerConfig.mediumFont, 30, available);
	}

	protected final void paint(Graphics graphics) {
		int top = 0;
		if (super.beginPaint(graphics)) {
			int gap = ServerConfig.mediumFont.spacing - 1;
			graphics.setColor(textColor);
			Image image;
			if ((image = ImageCache.loadImage("/i/polaris_icon.png")) != null) {
				OptionsScreen2 self = this;
				// Centres the icon in the width less 18; for width 240 and a 64-pixel icon, x =
				// (240 - 18 - 64) / 2 = 79.
				graphics.drawImage(image, (this.width - 18 - image.getWidth()) / 2, 0, 0);
				top = image.getHeight();
			}
			// The body starts half a line gap below the icon, or below the top edge when the icon
			// fails to load.
			int y = top + gap / 2;
			top = super.layoutText(itemList, ServerConfig.mediumFont, 6, y, gap);
		}
		super.paintScroll(graphics, top);
	}

	public final void onCommand(CommandItem item) {
		if (item == firstItem) {
			options.setDirty(true);
		} else if (item == secondItem) {
			options.start();
		} else {
			super.onCommand(item);
		}
	}

	protected final void onMenu() {
		if (options.mode == 2) {
			options.setDirty(true);
		} else if (options.mode == 1) {
			options.start();
		} else if (options.mode == 3) {
			options.setDirty(true);
		}
	}

	public final void onShow() {
		// Marks the screen for refresh so the next display picks up changed controller labels and
		// text.
		needsRefresh = true;
	}
}
