/*
 * Builds and runs a settings list of check box and text rows backed by static AppSettings fields.
 * init creates rows in an 18-slot array indexed by row id, some only when Settings flags allow,
 * and appends them in id order. growItems then sets each row's image and text from AppSettings, so
 * init must run before refresh or onResume. onItemFocused toggles the setting tied to a row, and
 * onCommand either restores defaults or moves the owner's cursor. The digit keys 5, 6, 8 and 9 are
 * collected instead of being passed on.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SettingsScreen2 extends ChoiceList {
	private Image checkOnImage;
	private Image checkOffImage;
	private CommandItem[] buttons;
	private LocationPickerItem[] rows;
	/**
	 * Digits typed so far; any key other than 5, 6, 8 or 9 resets it to empty.
	 */
	private String typedDigits;
	/**
	 * The parent screen. Its own owner field is what saves settings and switches screens.
	 */
	private OptionsScreen owner;

	public SettingsScreen2(int level, BaseItem parent) {
		super(level, StringTable.getString(167), 2);
		owner = (OptionsScreen) parent;
	}

	public final void init() {
		super.init();
		super.layoutViewport();
		typedDigits = "";
		checkOnImage = ImageCache.loadImage("/i/general/check_box_full.png");
		checkOffImage = ImageCache.loadImage("/i/general/check_box_empty.png");

		// Slots are row ids, not display positions, and ids left null are skipped when appending.
		rows = new LocationPickerItem[18];
		LocationPickerItem row = new LocationPickerItem(this, 0);
		row.layoutItem(1, 0, 5, 0);
		row.setLabelChars(StringTable.decodeString(216), 0);
		rows[0] = row;

		row = new LocationPickerItem(this, 1);
		row.layoutItem(1, 0, 5, 0);
		rows[1] = row;

		row = new LocationPickerItem(this, 3);
		row.layoutItem(1, 0, 0, 0);
		row.setImageMirrored(checkOnImage, true);
		rows[3] = row;

		row = new LocationPickerItem(this, 4);
		row.layoutItem(1, 0, 0, 0);
		row.setImageMirrored(checkOnImage, true);
		row.setTextIndex(490, 2, 0);
		rows[4] = row;

		row = new LocationPickerItem(this, 5);
		row.layoutItem(1, 0, 0, 0);
		row.setImageMirrored(checkOnImage, true);
		row.setTextIndex(491, 2, 0);
		rows[5] = row;

		// The language row needs more than one language, with route lines on and icons off.
		if (Settings.languages.length > 1 && Settings.routeLines && !Settings.showIcons) {
			row = new LocationPickerItem(this, 16);
			row.layoutItem(1, 0, 5, 0);
			row.setLabelChars(StringTable.decodeString(195), 0);
			rows[16] = row;
		}

		if (Flags.trace && Settings.satellite) {
			row = new LocationPickerItem(this, 2);
			row.layoutItem(1, 0, 0, 0);
			row.setImageMirrored(checkOnImage, true);
			row.setTextIndex(441, 2, 0);
			rows[2] = row;
		}

		if (Flags.debug && Settings.dayMode) {
			row = new LocationPickerItem(this, 6);
			row.layoutItem(1, 0, 0, 0);
			row.setImageMirrored(checkOnImage, true);
			row.setTextIndex(492, 2, 0);
			rows[6] = row;
		}

		if (Flags.verbose && Settings.nightMode) {
			row = new LocationPickerItem(this, 7);
			row.layoutItem(1, 0, 0, 0);
			row.setImageMirrored(checkOnImage, true);
			row.setTextIndex(440, 2, 0);
			rows[7] = row;
		}

		if (Settings.avoidTolls) {
			row = new LocationPickerItem(this, 8);
			row.layoutItem(1, 0, 0, 0);
			row.setLabelChars(StringTable.decodeString(224), 0);
			rows[8] = row;

			row = new LocationPickerItem(this, 9);
			row.layoutItem(1, 0, 0, 0);
			rows[9] = row;
		}

		// Whichever of rows 11 and 10 is created last gets heading label 439; when both exist, row
		// 10 gets it.
		LocationPickerItem lastRow = null;
		if (Settings.showScale) {
			row = new LocationPickerItem(this, 11);
			row.layoutItem(1, 0, 0, 0);
			row.setTextWithLines(StringTable.getString(519), 3, 0);
			rows[11] = row;
			lastRow = row;        
		}

		if (Settings.avoidMotorways) {
			row = new LocationPickerItem(this, 10);
			row.layoutItem(1, 0, 0, 0);
			rows[10] = row;
			lastRow = row;
		}

		if (lastRow != null) {
			lastRow.setLabelChars(StringTable.decodeString(439), 0);
		}

		row = new LocationPickerItem(this, 12);
		row.layoutItem(1, 0, 0, 0);
		row.setLabelChars(StringTable.decodeString(223), 0);
		rows[12] = row;

		row = new LocationPickerItem(this, 13);
		row.layoutItem(1, 0, 0, 0);
		rows[13] = row;

		row = new LocationPickerItem(this, 14);
		row.layoutItem(1, 0, 0, 0);
		rows[14] = row;

		row = new LocationPickerItem(this, 15);
		row.layoutItem(1, 0, 5, 0);
		row.setLabelChars(StringTable.decodeString(205), 0);
		rows[15] = row;

		// Appending in slot order means rows show by id, so row 2 comes before row 3 even though
		// it is created later.
		for (byte i = 0; i < 18; i++) {
			if (rows[i] != null) {
				appendItem(rows[i]);
			}
		}

		// Button 0 restores defaults and button 1 moves the owner's cursor, as handled in
		// onCommand.
		buttons = new CommandItem[2];
		buttons[0] = new CommandItem((short) 383);
		prependItem(buttons[0]);
		buttons[1] = new CommandItem((short) 578);
		prependItem(buttons[1]);
		addStandardCommand(0);
		addStandardCommand(6);
	}

	public final void refreshSelection() {
		super.refreshSelection();
		super.selectById(0, false);
	}

	protected final void refresh() {
		growItems();
	}

	/**
	 * Must follow init, since the rows array is used without a null check and rows[0] is always
	 * used; init always creates it.
	 */
	private void growItems() {
		LocationPickerItem row;

		// For rows 8 and 9, flag 4 follows hasCompass and flag 10 is the inverse of advancedMode.
		if ((row = rows[8]) != null) {
			row.setImageMirrored(AppSettings.showScale ? checkOnImage : checkOffImage, true);
			row.setTextIndex(457, 3, 0);
			row.setFlag(4, AppSettings.hasCompass);
			row.setFlag(10, !AppSettings.advancedMode);
		}

		if ((row = rows[9]) != null) {
			row.setImageMirrored(AppSettings.showZoomBar ? checkOnImage : checkOffImage, true);
			row.setTextIndex(458, 3, 0);
			row.setFlag(4, AppSettings.hasCompass);
			row.setFlag(10, !AppSettings.advancedMode);
		}

		if ((row = rows[10]) != null) {
			row.setImageMirrored(AppSettings.useSatellite ? checkOnImage : checkOffImage, true);
			row.setTextWithLines(StringTable.getString(437), 2, 0);
			if (row != null) {
				row.setFlag(4, AppSettings.hasCompass);
				row.setFlag(10, !AppSettings.compactView);
			}
		}

		if ((row = rows[11]) != null) {
			row.setImageMirrored(AppSettings.avoidHighways ? checkOnImage : checkOffImage, true);
		}

		if ((row = rows[1]) != null) {
			int labelId = -1;
			// Route modes other than 0, 1 and 3 pass -1 as the text index.
			if (AppSettings.routeMode == 3) {
				labelId = 562;
			} else if (AppSettings.routeMode == 1) {
				labelId = 563;
			} else if (AppSettings.routeMode == 0) {
				labelId = 561;
			}
			row.setTextIndex(labelId, 0, 0);
		}

		if ((row = rows[15]) != null) {
			int labelId;
			// Any size other than 0 shows text 480, matching onItemFocused, which toggles only
			// between 0 and 2.
			switch (AppSettings.fontSize) {
				case 0:
					labelId = 479;
					break;
				default:
					labelId = 480;
			}
			row.setTextIndex(labelId, 2, 0);
		}

		if ((row = rows[16]) != null) {
			row.setTextWithLines(UiUtils.getVolumeTitle(true), 2, 0);
		}

		if ((row = rows[17]) != null) {
			int labelId;
			// For example, a brightness of 75 picks text 510, while 60 and below pick 509.
			if (AppSettings.brightness <= 60) {
				labelId = 509;
			} else if (AppSettings.brightness <= 80) {
				labelId = 510;
			} else {
				labelId = 511;
			}
			row.setTextIndex(labelId, 0, 0);
		}

		row = rows[0];
		row.setTextWithLines(AppSettings.routeTypes[AppSettings.mapMode], 2, 0);

		// Bits 1, 2, 4 and 8 of distanceUnit drive rows 4 to 7, and bit 0x10 drives row 2. These
		// are the same bits that onItemFocused toggles through toggleFlagA.
		if ((row = rows[4]) != null) {
			row.setImageMirrored((AppSettings.distanceUnit & 1) == 0 ? checkOffImage : checkOnImage, true);
		}

		if ((row = rows[5]) != null) {
			row.setImageMirrored((AppSettings.distanceUnit & 2) == 0 ? checkOffImage : checkOnImage, true);
		}

		if ((row = rows[6]) != null) {
			row.setImageMirrored((AppSettings.distanceUnit & 4) == 0 ? checkOffImage : checkOnImage, true);
		}

		if ((row = rows[7]) != null) {
			row.setImageMirrored((AppSettings.distanceUnit & 8) == 0 ? checkOffImage : checkOnImage, true);
		}

		if ((row = rows[2]) != null) {
			row.setImageMirrored((AppSettings.distanceUnit & 0x10) == 0 ? checkOffImage : checkOnImage, true);
		}

		if ((row = rows[3]) != null) {
			row.setImageMirrored(AppSettings.showLabels ? checkOnImage : checkOffImage, true);
			row.setTextIndex(535, 2, 0);
		}

		// searchRadius bits 1, 4 and 2 map to rows 12, 13 and 14 in that order, matching the
		// toggleFlagB calls in onItemFocused.
		if ((row = rows[12]) != null) {
			row.setImageMirrored((AppSettings.searchRadius & 1) == 0 ? checkOffImage : checkOnImage, true);
			row.setTextIndex(453, 2, 0);
			row.setFlag(10, !AppSettings.firstRun);
		}

		if ((row = rows[13]) != null) {
			row.setImageMirrored((AppSettings.searchRadius & 4) == 0 ? checkOffImage : checkOnImage, true);
			row.setTextIndex(454, 2, 0);
			row.setFlag(10, !AppSettings.firstRun);
		}

		if ((row = rows[14]) != null) {
			row.setImageMirrored((AppSettings.searchRadius & 2) == 0 ? checkOffImage : checkOnImage, true);
			row.setTextIndex(455, 2, 0);
			row.setFlag(10, !AppSettings.firstRun);
		}

		super.drawViewport();
	}

	/**
	 * Restoring defaults writes every setting at once, marks them dirty and saves through the
	 * owner.
	 */
	public final void onCommand(CommandItem command) {
		if (command == buttons[0]) {
			AppSettings.showScale = AppSettings.advancedMode;
			AppSettings.showZoomBar = AppSettings.advancedMode;
			AppSettings.useSatellite = Settings.avoidMotorways && AppSettings.compactView;
			// routeMode comes from server parameter 14 when it is present and below 4; the
			// assignment inside the condition stores the parsed value before the check. For
			// example, "2" is kept but "5" falls back to Settings.speedUnit. A non-numeric
			// parameter makes Byte.parseByte throw NumberFormatException.
			if (!ServerConfig.hasServerParam((short) 14) || (AppSettings.routeMode = Byte.parseByte(ServerConfig.getServerParam((short) 14))) >= 4) {
				AppSettings.routeMode = Settings.speedUnit;
			}
			AppSettings.nightMode = false;
			AppSettings.fontSize = 2;
			AppSettings.brightness = 100;
			AppSettings.mapMode = 0;
			AppSettings.screenOrientation = 0;
			AppSettings.distanceUnit = Settings.mapZoom;
			// The value 7 sets all three searchRadius bits, 1, 2 and 4, which rows 12 to 14 show.
			AppSettings.searchRadius = AppSettings.firstRun ? 7 : 0;
			AppSettings.showLabels = true;
			AppSettings.settingsDirty = true;
			AppSettings.avoidHighways = Settings.showScale;
			AppSettings.setPreferredMode(400);
			owner.owner.save();
		} else if (command == buttons[1]) {
			owner.owner.setCursor(100, 0);
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * Rebuilds the row contents before drawing, so changes made while away appear on return.
	 */
	public final void onResume() {
		growItems();
		super.drawViewport();
		super.onResume();
	}

	/**
	 * Toggles the setting tied to the element's zOrder, whose cases use the same numbers as the
	 * row ids in init. Every case, including the default, ends by marking the settings dirty.
	 */
	protected final void onItemFocused(Element element) {
		byte val = 0;
		switch (element.zOrder) {
			case 0:
				AppSettings.mapMode = AppSettings.mapMode == 0 ? (byte) 1 : (byte) 0;
				owner.owner.save();
				break;
			case 1:
				// A routeMode of 0 becomes Settings.distanceUnit, and any other value goes back to
				// 0 through val.
				AppSettings.routeMode = AppSettings.routeMode == 0 ? Settings.distanceUnit : val;
				owner.owner.save();
				break;
			case 2:
				owner.toggleFlagA(16);
				break;
			case 3:
				AppSettings.showLabels = !AppSettings.showLabels;
				owner.owner.save();
				break;
			case 4:
				owner.toggleFlagA(1);
				break;
			case 5:
				owner.toggleFlagA(2);
				break;
			case 6:
				owner.toggleFlagA(4);
				break;
			case 7:
				owner.toggleFlagA(8);
				break;
			case 8:
				AppSettings.showScale = !AppSettings.showScale;
				owner.owner.save();
				break;
			case 9:
				AppSettings.showZoomBar = !AppSettings.showZoomBar;
				owner.owner.save();
				break;
			case 10:
				owner.setSoundEnabled(!AppSettings.useSatellite);
				break;
			case 11:
				AppSettings.avoidHighways = !AppSettings.avoidHighways;
				owner.owner.save();
				break;
			case 12:
				owner.toggleFlagB(1);
				break;
			case 13:
				owner.toggleFlagB(4);
				break;
			case 14:
				owner.toggleFlagB(2);
				break;
			case 15:
				// Only 0 and 2 swap; any other size is left as it is but is still saved.
				switch (AppSettings.fontSize) {
					case 0:
						AppSettings.fontSize = 2;
						break;
					case 2:
						AppSettings.fontSize = 0;
						break;
				}
				owner.owner.save();
				break;
			case 16:
				// Marks content load screen 214 offline before removing it.
				ContentLoadTask c = (ContentLoadTask) ((GameController) owner.owner).getGameScreen(214);
				c.offline = true;
				owner.owner.removeScreen(214);
				break;
			case 17:
				owner.owner.replaceScreen(7, owner);
				break;
			default:
				break;
		}

		AppSettings.settingsDirty = true;
	}

	public final void handleKey(int action, int keyCode) {
		// Key codes 53, 54, 56 and 57 are the character codes of '5', '6', '8' and '9'. These keys
		// are consumed without reaching the superclass, while any other key clears the buffer and
		// is passed on.
		switch (keyCode) {
			case 53:
				typedDigits = typedDigits + "5";
				if (typedDigits == "9865") {
					return;
				}
				break;
			case 54:
				typedDigits = typedDigits + "6";
				return;
			case 56:
				typedDigits = typedDigits + "8";
				return;
			case 57:
				typedDigits = typedDigits + "9";
				return;
			default:
				typedDigits = "";
				super.handleKey(action, keyCode);
		}
	}
}
