/*
 * Builds and drives the home menu. The constructor registers the screen with the canvas and as the
 * default ExpiringStore, then fills a CommandMenu2 with intro text and three image items (search,
 * favorites, map), each wired to its own action command. On each display, and again after each
 * handled command, all commands are re-added and then most are disabled, so the menu always
 * settles on the same command set. The static open helpers forward to handleCommand with fixed
 * codes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class HomeScreen extends HomeCommandScreen implements ValueListener {
	private boolean imagesLoaded;
	private CommandMenu2 menu;
	private FixedSizeBox gauge;
	private ImageTextItem searchItem;
	private ImageTextItem favoritesItem;
	private ImageTextItem mapItem;
	private Command exitCommand2;

	/**
	 * Action labels are read from the navigation controller's data source, so that source has to
	 * exist when the screen is created.
	 */
	public HomeScreen() {
		LaneImageFactory lane = NavigationController.getInstance().getDataSource();
		AppCanvas.canvas.addWidget(this, false);
		ExpiringStore.setDefaultStore(this);
		String titleText = StringTable.get((short) 894);
		FormTitle formTitle = new FormTitle(titleText);
		this.menu = new CommandMenu2(formTitle);
		if (AppCanvas.canvas.hasPointerEvents()) {
			this.menu.setCompact(true);
		}

		SearchAction searchAction = new SearchAction(this, lane.getText((short) 701), 4, 0);
		FavoritesAction favoritesAction = new FavoritesAction(this, lane.getText((short) 701), 4, 0);
		MapAction mapAction = new MapAction(this, lane.getText((short) 701), 4, 0);
		StringTable.get((short) 789);
		StringTable.get((short) 790);
		StringTable.get((short) 791);
		this.gauge = new FixedSizeBox(1, 10);
		this.gauge.drawBackground = false;
		// Each item starts with its normal image only; the second image is set through
		// setRightImage later, in onDisplay.
		this.searchItem = createItem(StringTable.get((short) 130), "/search.png", searchAction);
		this.favoritesItem = createItem(StringTable.get((short) 430), "/favorites.png", favoritesAction);
		this.mapItem = createItem(StringTable.get((short) 218), "/map.png", mapAction);
		String introText = StringTable.get((short) 781);
		// Only pointer devices get the FixedSizeBox at the top of the menu, matching the compact
		// mode set above.
		if (AppCanvas.canvas.hasPointerEvents()) {
			this.menu.appendItem(this.gauge);
		}

		MultiLineText introLabel = new MultiLineText(introText);
		this.menu.appendItem(introLabel);
		this.menu.appendItem(this.searchItem);
		this.menu.appendItem(new DividerItem());
		this.menu.appendItem(this.favoritesItem);
		this.menu.appendItem(new DividerItem());
		this.menu.appendItem(this.mapItem);
		this.exitCommand2 = new SettingsAction(this, StringTable.get((short) 94), 4, 14);
	}

	private static ImageTextItem createItem(String label, String imagePath, Command command) {
		Image image = LaneImageFactory.loadImage(imagePath);
		ImageTextItem item = new ImageTextItem(image, label, null, command, Styles.boldSmallStyle);
		return item;
	}

	/**
	 * Disables ok, exitCommand2, help, cancel, delete and exit unconditionally, and select only
	 * when profile settings exist with visible set to false. Back and save are not touched here,
	 * so their enabled state is unchanged. The layout is invalidated at the end so the menu lays
	 * out again with the new command states.
	 */
	private void setAllCommands() {
		AppCanvas canvas = this.menu;
		Command command = super.okCommand;
		((CommandMenu2) canvas).setCommandEnabled(command, false);
		Settings settings;
		if((settings = context.getProfileSettings()) != null) {
			if(!settings.visible) {
				canvas = this.menu;
				command = super.selectCommand;
				((CommandMenu2) canvas).setCommandEnabled(command, false);
			}
		}

		canvas = this.menu;
		command = this.exitCommand2;
		((CommandMenu2) canvas).setCommandEnabled(command, false);
		canvas = this.menu;
		command = super.helpCommand;
		((CommandMenu2) canvas).setCommandEnabled(command, false);
		canvas = this.menu;
		command = super.cancelCommand;
		((CommandMenu2) canvas).setCommandEnabled(command, false);
		canvas = this.menu;
		command = super.deleteCommand;
		((CommandMenu2) canvas).setCommandEnabled(command, false);
		canvas = this.menu;
		command = super.exitCommand;
		((CommandMenu2) canvas).setCommandEnabled(command, false);
		this.menu.invalidateLayout();
	}

	/**
	 * Registers the full command set on the menu; setAllCommands then narrows which of them are
	 * enabled, and both callers run the two in that order.
	 */
	private void addAllCommands() {
		this.menu.addCommand(super.okCommand);
		this.menu.addCommand(super.backCommand);
		this.menu.addCommand(this.exitCommand2);
		this.menu.addCommand(super.helpCommand);
		this.menu.addCommand(super.selectCommand);
		this.menu.addCommand(super.saveCommand);
		this.menu.addCommand(super.cancelCommand);
		this.menu.addCommand(super.deleteCommand);
		this.menu.addCommand(super.exitCommand);
	}

	public final void onDisplay(Display display) {
		this.addAllCommands();
		this.setAllCommands();
		this.menu.setDisplay(display);
		HomeScreen screen = this;
		// the highlighted images are attached only on the first display
		if (!this.imagesLoaded) {
			screen.imagesLoaded = true;
			screen.searchItem.setRightImage(LaneImageFactory.loadImage("/search_on.png"));
			screen.favoritesItem.setRightImage(LaneImageFactory.loadImage("/favorites_on.png"));
			screen.mapItem.setRightImage(LaneImageFactory.loadImage("/map_on.png"));
		}

	}

	/**
	 * After the base class handles the command, the commands are re-added and re-disabled so the
	 * menu returns to the same set it has after onDisplay.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		super.commandAction(command, displayable);
		this.addAllCommands();
		this.setAllCommands();
	}

	public final void onValueChanged(int index, int value) {
	}

	/**
	 * Search maps to code 0, favorites to 1, map to 2 and settings to 4, whatever action value is
	 * passed.
	 */
	static void openSearch(HomeScreen screen, short action) {
		screen.handleCommand((short) 0);
	}

	static void openFavorites(HomeScreen screen, short action) {
		screen.handleCommand((short) 1);
	}

	static void openMap(HomeScreen screen, short action) {
		screen.handleCommand((short) 2);
	}

	static void openSettings(HomeScreen screen, short action) {
		screen.handleCommand((short) 4);
	}
}
