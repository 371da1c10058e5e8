/*
 * Receives a chosen place and stores a copy in the owner's shared game settings, then either
 * navigates or marks item 300 selected, all steered by mode. session aliases the owner's
 * gameState, so its writes reach the rest of the game.
 */
package unnamed;

public final class RoutePlanController extends BaseItem implements PlaceRequester {
	public RecordState state;
	public boolean busy;
	public int mode;
	public int index;
	public GameSettings session;
	public PlacePicker pendingNav;

	/**
	 * The item id is always 300, and the owner must be a GameController or the session cast fails.
	 */
	public RoutePlanController(int i, AppController screen) {
		super(300, screen);
		this.busy = false;
		this.mode = 0;
		this.session = ((GameController) super.owner).gameState;
		this.state = new RecordState();
	}

	public final void onTick() {
		this.index = -1;
	}

	/**
	 * Drops any pending pick before handing the move to the owner.
	 */
	public final void navigate(int i, boolean back, boolean replace) {
		this.pendingNav = null;
		this.busy = false;
		((GameController) super.owner).navigate(i, back, replace);
	}

	public final void applyState() {
		this.session.reset(this.state);
	}

	public final int getIndex() {
		return this.mode;
	}

	public final int getPosition() {
		return this.mode;
	}

	/**
	 * Modes 2, 8, 9 and 10 share string 235 and mode 3 uses 236; any other mode returns null.
	 */
	public final String getTitle() {
		String s = null;
		int i = -1;
		switch (this.mode) {
		case 2:
		case 8:
		case 9:
		case 10:
			i = 235;
			break;

		case 3:
			i = 236;
			break;
		}

		if (i != -1) {
			s = StringTable.getString(i);
		}

		return s;
	}

	public final int getLength() {
		return 0;
	}

	/**
	 * Modes 2, 8, 9, 10 and 14 store album.copy() in currentSet, and any other mode stores it in
	 * defaultSet. Mode 2 and the fallback mark item 300 selected instead of navigating.
	 */
	public final void addItem(AbstractPlace album) {
		if (this.mode == 8) {
			this.session.currentSet = album.copy();
			this.pendingNav = null;
			if (Flags.profiling && Settings.highContrast && AppSettings.hasCompass) {
				((GameController) super.owner).navigate(0, true, false);
			} else {
				((GameController) super.owner).navigate(2, true, false);
			}
		} else if (this.mode == 14) {
			this.session.currentSet = album.copy();
			this.pendingNav = null;
			((GameController) super.owner).navigate(2, false, false);
		} else if (this.mode == 9) {
			this.session.currentSet = album.copy();
			this.pendingNav = null;
			((GameController) super.owner).navigate(1, false, false);
		} else if (this.mode == 10) {
			this.session.currentSet = album.copy();
			this.pendingNav = null;
			((GameController) super.owner).navigate(0, false, false);
		} else if (this.mode == 2) {
			this.session.currentSet = album.copy();
			super.owner.isSelected(300);
		} else {
			this.session.defaultSet = album.copy();
			super.owner.isSelected(300);
		}
	}

	public final void addItems(AbstractPlace[] album, int i) {
	}

	public final void startPlayback() {
	}

	public final void stopPlayback() {
	}

	public final void clear() {
	}

	/**
	 * Mode 10 gives string 105 unless the driver position is 1, in which case it gives 81. Mode 9
	 * gives 104, mode 8 gives 103, and any other mode gives null.
	 */
	public final String getArtist() {
		String s = null;
		if (this.mode == 10 && this.session.driver.getPosition() != 1) {
			s = StringTable.getString(105);
		} else if (this.mode == 9) {
			s = StringTable.getString(104);
		} else if (this.mode == 10) {
			s = StringTable.getString(81);
		}

		if (this.mode == 8) {
			s = StringTable.getString(103);
		}

		return s;
	}
}
