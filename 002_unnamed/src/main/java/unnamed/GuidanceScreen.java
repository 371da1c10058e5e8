/*
 * Base class for the route guidance screens. The subclass supplies updateContent, onUpdateFlags
 * and paint3, and paints with the helpers here (paintFrame, paintMap, paintInfoList, paintBox,
 * paintMapIcon, paintPanel). updateNavigation reads the shared RenderState (navData): for each
 * dirty bit it handles, it clears that bit, re-lays out the matching TextLayout and, in modes 1
 * and 2, rebuilds the arrow polygon that paintMap draws. initLayout needs bounds and width set
 * first, and initMenuItems builds the command slots that onShow, onCommand, handleKey and
 * runMenuAction address by index. The translucent panel image is static, so every instance shares
 * it; it is dropped when the theme toggles or the panel hides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GuidanceScreen extends GraphicScreen implements ParamChecker
{
	/**
	 * Fourteen command slots indexed by action number; a slot stays null when its command is not
	 * offered.
	 */
	protected CommandItem[] items2;
	protected RouteController context;
	protected GameSettings gameState;
	protected RenderState navData;
	/**
	 * Height of the info area in font rows; paintInfoList centres both the overlay icon and the
	 * text block within it.
	 */
	protected int rowIndex;
	/**
	 * Twice (font spacing + 4), since + binds tighter than <<: a spacing of 14 gives 36.
	 */
	private int headerHeight;
	/**
	 * Bottom edge of the frame drawn by paintFrame; also the lower limit used to centre the arrow.
	 */
	protected int bottomY;
	protected Bounds bounds;
	protected SignalPanel signalPanel;
	protected TextFont font;
	protected TextFont smallFont;
	protected TextFont labelFont;
	protected TextFont valueFont;
	private TextFont titleFont;
	protected int left = 0;
	protected int right = 0;
	/**
	 * Width available to infoList: right, less room for the overlay icon when there is one.
	 */
	protected int infoWidth = 0;
	protected int xPos;
	protected int yPos;
	protected int offsetY;
	protected int screenWidth;
	protected int margin;
	protected int iconX;
	protected int iconY;
	protected Image soundOffIcon = ImageCache.loadImageCached("/i/general/sound_off.png", true);
	// The icon updateIcons chose for the corner at iconX/iconY, null for none.
	private Image statusIcon;
	/**
	 * Guidance mode; updateNavigation acts on 3, and on 1 or 2, and ignores other values.
	 */
	protected byte mode;
	
	/**
	 * Eight percent of the screen width, set in initLayout; a width of 240 gives 19.
	 */
	private int padding;
	
	/**
	 * Holds the last argument applied by applyTheme; it starts false, so the first
	 * applyTheme(true) always sets the palette.
	 */
	private boolean darkTheme;
	
	protected int borderColor;
	private int backColor;
	private int textColor;
	protected int headerColor;
	private int accentColor;
	private int secondaryColor;
	
	/**
	 * Four arrow vertices (tip, side, tail, side) computed in updateNavigation; translateTriangle
	 * moves them in place.
	 */
	private int[][] trianglePoints;
	private int normalFill;
	private int strokeColor;
	private int activeFill;
	private int activeStroke;
	
	private TextLayout mainList;
	private TextLayout infoList;
	private TextLayout hintList;
	
	protected Image overlayIcon;
	
	protected Image directionImage;
	/**
	 * Its size at initLayout time fixes the box geometry; updateFixIcon later swaps the image but
	 * never resizes the box.
	 */
	private Image maneuverIcon = ImageCache.loadImageCached("/i/maneuver/D11.png", true);
	protected Image gpsOffIcon = ImageCache.loadImageCached("/i/general/gps_off.png", true);
	/**
	 * Filled in through matchesAt in updateNavigation; getHeading returns its level.
	 */
	private TrafficIncident incident;
	private boolean hasFix = false;
	/** -2 no blink pending, -1 blink ending, 0 and up the blink phase of RouteScreen's turn panel. */
	protected int blinkPhase;
	protected char[] primaryText;
	protected char[] secondaryText;
	/**
	 * Box geometry for paintBox; all of it is computed once in initLayout.
	 */
	private short boxWidth;
	private short boxHeight;
	private int boxX;
	private int boxY;
	private int iconDrawX;
	private int iconDrawY;
	private int line1X;
	private int line1Y;
	private int hintX;
	private int line2X;
	private int line2Y;
	private Image boxImageDay;
	private Image boxImageNight;
	
	protected int mapX2;
	protected int mapY2;
	protected int mapAnchor;
	
	/**
	 * True while the tracker has live entries; updateNavigation recomputes it and paintPanel reads
	 * it.
	 */
	private boolean showingPanel = false;
	private char[] panelLine1;
	private char[] panelLine2;
	/**
	 * Shared by all instances and built lazily in paintPanel in the theme colours current at that
	 * moment.
	 */
	private static Image panelImage = null;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Selects between two sets of string ids in initLayout and initMenuItems, and gates the keypad
	 * shortcuts in handleKey.
	 */
	private boolean newUi = true;
	
	public final boolean isFixAcquired()
	{
		return hasFix;
	}

	/**
	 * The controller must be a RouteController, or the cast throws; settings and render state are
	 * reached through it.
	 */
	public GuidanceScreen(final int id, final BaseItem controller) {
		super(id, null);
		this.context = (RouteController)controller;
		this.gameState = this.context.context;
		this.navData = this.gameState.sink;
		this.trianglePoints = new int[4][2];
		this.font = ServerConfig.mediumFont;
		this.smallFont = this.font;
		this.labelFont = ServerConfig.mediumFont;
		this.valueFont = ServerConfig.largeBoldFont;
		this.headerHeight = (this.font.spacing + 4 << 1);
		this.incident = new TrafficIncident();
		this.darkTheme = false;
		this.titleFont = ServerConfig.mediumBoldFont;
	}
	
	/**
	 * Must run after bounds, width and the fonts are set, because every position here is derived
	 * from them.
	 */
	protected final void initLayout() {
		// Sample reading used only to size the box's text column.
		final String s = "88.8";
		final int n3 = this.bounds.right - this.bounds.left - 2;
		UiUtils.layoutIdToText(573, this.font, 2, n3);
		this.mainList = new TextLayout();
		this.infoList = new TextLayout();
		this.hintList = new TextLayout();
		this.overlayIcon = null;
		this.padding = this.width * 8 / 100;
		final int n4 = this.bounds.right - 3 - 1;
		final int top = this.bounds.top + 3;
		final int n5 = this.bounds.left + 3 + 1;
		// Icon column plus text column, each with 6 px of padding: a 32 px icon and 40 px of text
		// give 90.
		this.boxWidth = (short)(this.maneuverIcon.getWidth() + 6 + this.labelFont.stringWidth(s) + 6);
		int lineHeight = this.labelFont.getLineHeight();
		final String platform = System.getProperty("microedition.platform");
		// On these two platform strings the label line is given 14 extra pixels, and line2Y gets
		// the same shift below.
		if (platform.indexOf("SonyEricssonX123") >= 0 || platform.indexOf("SonyEricssonC90") >= 0) {
			lineHeight += 14;
		}
		this.boxHeight = (short)(lineHeight + this.valueFont.spacing + 6);
		// The box is never shorter than the icon plus 7 px, so a 32 px icon forces at least 39.
		if (this.boxHeight < (short)(this.maneuverIcon.getHeight() + 6 + 1)) {
			this.boxHeight = (short)(this.maneuverIcon.getHeight() + 6 + 1);
		}
		final int n7 = this.maneuverIcon.getWidth() + 6;
		final int n8 = this.labelFont.stringWidth(s) + 6;
		// Two pre-rendered translucent backgrounds, one per theme, so paintBox only picks one.
		this.boxImageDay = UiUtils.createSolidImage(this.boxWidth, this.boxHeight, 16185336, 200);
		this.boxImageNight = UiUtils.createSolidImage(this.boxWidth, this.boxHeight, 0, 100);
		// The box is right-aligned 4 px inside bounds.right and starts 3 px below bounds.top.
		this.boxX = n4 - this.boxWidth;
		this.boxY = top;
		// Centre of the icon column; paintBox draws with anchor 3 (HCENTER|VCENTER), so the icon
		// sits centred there.
		this.iconDrawX = this.boxX + n7 / 2;
		this.iconDrawY = this.boxY + this.boxHeight / 2;
		// Centre of the text column, used with anchor TOP|HCENTER when drawing.
		this.line1X = n4 - n8 / 2;
		this.line1Y = top;
		this.line2X = this.line1X;
		// The second line sits one label line height plus 3 px below the first.
		this.line2Y = this.line1Y + this.labelFont.getLineHeight() + 3;
		if (platform.indexOf("SonyEricssonX123") >= 0 || platform.indexOf("SonyEricssonC90") >= 0) {
			this.line2Y += 14;
		}
		this.hintX = n5 + n8 / 2;
		this.labelFont.getLineHeight();
		// Tracker panel setup: direction image anchored TOP|LEFT (20) at the top-left corner, and
		// a two-line panel centred horizontally 6 px above bounds.bottom.
		if (Settings.avoidTolls) {
			this.mapX2 = this.bounds.left + 3;
			this.mapY2 = this.bounds.top + 3;
			this.mapAnchor = 20;
			this.panelLine1 = UiUtils.processChars(StringTable.decodeString(331));
			char[] panelLine2;
			if (this.newUi) {
				panelLine2 = StringTable.decodeString(332);
			}
			else {
				panelLine2 = StringTable.decodeString(333);
			}
			this.panelLine2 = UiUtils.processChars(panelLine2);
			// Panel width is the wider line plus 30: lines of 100 and 120 px give 150, which on a
			// 240 px screen puts panelX at 45.
			this.panelWidth = Math.max(this.titleFont.measureChars(this.panelLine1), this.titleFont.measureChars(this.panelLine2));
			this.panelWidth += 30;
			this.panelHeight = 2 * this.titleFont.spacing + 18;
			this.panelX = (this.width - this.panelWidth) / 2;
			this.panelY = this.bounds.bottom - 6 - this.panelHeight;
		}
		// Sets the day palette as the starting theme; onShow and onResume then switch to the
		// stored setting.
		this.applyTheme(true);
	}
		
	protected final void initMenuItems() {
		// Slot indices are the action numbers used by runMenuAction and onCommand; null slots
		// are skipped when adding commands, so the visible order follows the index.
		this.items2 = new CommandItem[14];
		
	    this.items2[1] = new CommandItem(null, 0);
	    if (this.newUi) {
	        this.items2[2] = new CommandItem((short)494);
	        // Slots 6 and 7 are created under the same condition, and onShow relies on that when
	        // it reads items2[7] after checking only items2[6].
	        if (Settings.avoidTolls && AppSettings.advancedMode)
	        	this.items2[7] = new CommandItem((short)412);
	        this.items2[5] = new CommandItem((short)424);
	        this.items2[3] = new CommandItem((short)421);
	        this.items2[3] = new CommandItem((short)421);
	        if (Settings.avoidTolls && AppSettings.advancedMode)
	        	this.items2[6] = new CommandItem((short)414);
	    }
	    else {
	        this.items2[2] = new CommandItem((short)495);
	        if (Settings.avoidTolls && AppSettings.advancedMode)
	        	this.items2[7] = new CommandItem((short)413);
	        this.items2[5] = new CommandItem((short)425);
	        this.items2[3] = new CommandItem((short)422);
	        this.items2[3] = new CommandItem((short)422);
	        if (Settings.avoidTolls && AppSettings.advancedMode)
	        	this.items2[6] = new CommandItem((short)415);
	    }
	    this.items2[4] = new CommandItem((short)496);
	    this.items2[9] = new CommandItem((short)522);
	    this.items2[10] = new CommandItem((short)523);
	    this.items2[8] = new CommandItem(null);
	    this.items2[13] = new CommandItem((short)427);
	    this.items2[11] = new CommandItem(null);
	    this.items2[12] = new CommandItem((short)355);
	    // Slot 0 exists only when the compass setting is on.
	    if (Settings.showCompass)
	        this.items2[0] = new CommandItem((short)379);
	    for (int i = 0; i < 14; ++i) {
	        if (this.items2[i] != null) {
	            this.addCommand(this.items2[i]);
	        }
	    }
	    this.setSelected(0);
	}
	
	/**
	 * Re-syncs theme, content and menu labels each time the screen appears.
	 */
	public void onShow() {
		this.applyTheme(AppSettings.enabled);
		// Reset to -1, which updateNavigation's switch ignores, before the subclass refreshes its
		// content.
		this.mode = -1;
		this.updateContent();
		AppSettings.setPreferredMode(this.getId());
		int i;
		if (this.items2[6] != null) {
			// The two optional overlay commands are enabled only while the route has an overlay
			// and verbose is set.
			if (this.context.routeQuery.hasOverlay() && this.gameState.verbose) {
				this.items2[6].enabled = true;
				this.items2[7].enabled = true;
			}
			else {
				this.items2[6].enabled = false;
				this.items2[7].enabled = false;
			}
		}
		// Labels show the current state of each toggle: slot 11 the theme, 1 the proxy flag, 8 the
		// compass.
		if(this.items2[11] != null) {
			i = AppSettings.enabled ? 498: 497;
			this.items2[11].setLabel(StringTable.getString(i));
			this.items2[11].flags = 2;
		}
		if(this.items2[1] != null) {
			i = AppSettings.proxyEnabled ? 506 : 504;
			this.items2[1].setLabel(StringTable.getString((short) i));
		}
		if(this.items2[8] != null) {
			i = AppSettings.showCompass ? 525 : 524;
			this.items2[8].setLabel(StringTable.getString(i));
		}
	}
	
	/**
	 * Finds the slot by reference, runs its action, and then relabels any toggle it changed.
	 */
	protected final void onCommand(final CommandItem ek) {
		for (int i = 0; i < 14; ++i) {
		    if (ek == this.items2[i]) {
		        this.runMenuAction(i);
		        if (i == 11) {
		            ek.setLabel(StringTable.getString(AppSettings.enabled ? 498 : 497));
		        }
		        if (i == 1) {
		            this.items2[1].setLabel(StringTable.getString(AppSettings.proxyEnabled ? 506 : 504));
		            this.updateIcons();
		            // Repaints just the status-icon corner, a rectangle 2 px larger than the icon
		            // ending at iconX/iconY; a 16 px icon gives an 18 by 18 area.
		            final int n = this.soundOffIcon.getWidth() + 2;
		            final int n2 = this.soundOffIcon.getHeight() + 2;
		            this.repaint(this.iconX - n, this.iconY - n2, n, n2);
		        }
		        if (i == 8) {
		            ek.setLabel(StringTable.getString(AppSettings.showCompass ? 525 : 524));
		        }
		        return;
		    }
		}
	}
	
	/**
	 * Only event type 2 is handled. Key codes are the MIDP keypad values: 35 '#', 48 to 57 for '0'
	 * to '9'.
	 */
	protected final void handleKey(final int type, final int keyCode) {
		if (type != 2) {
			return;
		}
		if (this.newUi) {
		    switch (keyCode) {
		        case 35: {
		            // '#' cancels the tracker, but only while its panel is on screen.
		            if (Settings.avoidTolls && this.showingPanel) {
		            	this.context.routeQuery.gpsTracker.cancel();
		            	return;
		            }
		            break;
		        }
		        case 48: {
		            if (Settings.avoidTolls) {
		            	this.context.routeQuery.gpsTracker.refresh();
		            	return;
		            }
		            break;
		        }
		        case 49: {
		            this.runMenuAction(2);
		            return;
		        }
		        case 50: {
		            this.runMenuAction(3);
		            return;
		        }
		        // '4' and '8' are consumed without effect; '6' is consumed only on screen 400;
		        // keys that break simply fall out of the method.
		        case 52: {
		            return;
		        }
		        case 53: {
		            this.runMenuAction(5);
		            return;
		        }
		        case 54: {
		            if (this.id == 400) {
		                return;
		            }
		            break;
		        }
		        case 55: {
		            this.runMenuAction(6);
		            return;
		        }
		        case 56: {
		            return;
		        }
		        case 57: {
		            this.runMenuAction(7);
		            break;
		        }
		        default: {
		            break;
		        }
		    }
		}
	}

	/**
	 * Action numbers match the items2 slot indices; handleKey also calls this for actions 2, 3, 5,
	 * 6 and 7.
	 */
	private void runMenuAction(final int n) {
		switch (n) {
			case 0:{
	            if (Settings.showCompass) {
	            	((GameController)this.controller).setPhoneText(null);
	            }
	            break;
		    }
		    case 1: {
		        ((GameController)this.controller).setRunning(!AppSettings.proxyEnabled);
		        return;
		    }
		    case 2: {
		        this.context.routeQuery.startRequest();
		        return;
		    }
		    case 3: {
		        this.context.routeQuery.notifyLayer(403);
		        return;
		    }
		    case 4: {
		        final NavigationSession routeQuery = this.context.routeQuery;
		        routeQuery.mapView.onCancel(false);
		        return;
		    }
		    case 5: {
		        this.context.routeQuery.notifyLayer(404);
		        return;
		    }
		    case 6: {
		        // The conditions are checked again here because keys '7' and '9' reach this code
		        // even when slots 6 and 7 were never created.
		        if (Settings.avoidTolls && AppSettings.advancedMode && this.gameState.verbose) {
		            this.context.routeQuery.notifyLayer(800);
		            return;
		        }
		        break;
		    }
		    case 7: {
		        if (Settings.avoidTolls && AppSettings.advancedMode && this.gameState.verbose) {
		            this.context.routeQuery.stop();
		            return;
		        }
		        break;
		    }
		    case 8: {
		    	final RouteController context = this.context;
		        // Flips the compass flag, pauses the route result to match, and marks the settings
		        // dirty.
		        AppSettings.showCompass = !AppSettings.showCompass;
		        context.routeResult.setPaused(AppSettings.showCompass);
		        AppSettings.settingsDirty = true;
		        return;
		    }
		    case 9: {
		        this.context.routeQuery.notifyLayer(401);
		        return;
		    }
		    case 10: {
		        this.context.routeQuery.notifyLayer(400);
		        return;
		    }
		    case 11: {
		        final NavigationSession routeQuery2 = this.context.routeQuery;
		        // Flips the theme flag, inverts the map rendering, and refreshes the owner.
		        AppSettings.enabled = !AppSettings.enabled;
		        routeQuery2.mapView.routeResult.setInverted(AppSettings.enabled);
		        ((BaseItem)routeQuery2).owner.refresh();
		        // Drops the shared panel image so it is rebuilt in the new theme's colours.
		        GuidanceScreen.panelImage = null;
		        return;
		    }
		    case 12: {
		        this.context.routeQuery.notifyLayer(101);
		        return;
		    }
		    case 13: {
		        this.context.routeQuery.requestRefresh();
		        return;
		    }
		    default:
		        break;
	    }
	}
	
	protected final void onLeft(final int n) {
		// Steps to the previous layer relative to this screen's id, only for event 2 and while a
		// route query exists.
		if (n == 2 && this.context.routeQuery != null) {
			this.context.routeQuery.notifyPreviousLayer(this.getId());
		}
	}
	
	protected final void onRight(final int n) {
		if (n == 2 && this.context.routeQuery != null) {
			this.context.routeQuery.notifyNextLayer(this.getId());
		}
	}

	/**
	 * Brings theme, maneuver icon and status icon up to date after the screen returns.
	 */
	public final void onResume() {
		super.onResume();
		this.applyTheme(AppSettings.enabled);
		this.updateFixIcon();
		if (this.items2 != null && this.items2[1] != null) {
			this.items2[1].enabled = true;
			this.updateIcons();
		}
	}
	
	private void applyTheme(boolean dayMode) {
		// The theme is reapplied only when the requested mode differs from the stored one, so
		// repeated calls with the same mode are cheap and do not touch signalPanel.
		if (this.darkTheme == dayMode) {
		    return;
		}
		if (this.signalPanel != null) {
		    this.signalPanel.setNightMode(dayMode);
		}
		// Both branches assign the same set of fields, so no colour carries over from the previous
		// theme.
		if (dayMode) {
		    this.backgroundColor = 16185336;
		    this.secondaryColor = 9611967;
		    this.foregroundColor = 1914697;
		    this.normalFill = 16768256;
		    this.strokeColor = 0;
		    this.activeFill = 7309504;
		    this.activeStroke = 3821955;
		    this.backColor = 16381423;
		    this.textColor = 0;
		    this.borderColor = 12244460;
		    this.headerColor = 15528179;
		    this.accentColor = 14352384;
		}
		else {
		    this.backgroundColor = 0;
		    this.secondaryColor = 10987431;
		    this.foregroundColor = 16777215;
		    this.normalFill = 16768256;
		    this.strokeColor = 4564953;
		    this.activeFill = 9097717;
		    this.activeStroke = 4564953;
		    this.backColor = 337998;
		    this.textColor = 16777215;
		    this.borderColor = 10987431;
		    this.headerColor = 0;
		    this.accentColor = 16777215;
		}
		this.darkTheme = dayMode;
	}
	
	protected abstract void updateContent();

	/**
	 * Returns 0 unless the incident feature is on and an incident is currently matched.
	 */
	public final int getHeading() {
		if(Settings.avoidTolls && AppSettings.advancedMode && this.hasFix) {
			return this.incident.level;
		}else {
			return 0;
		}
	}

	/**
	 * flags mirrors navData.dirtyBits. Each handled bit is cleared in navData so the same change
	 * is not processed twice.
	 */
	protected final void updateNavigation(int flags) {
		this.onUpdateFlags(flags);
		// The overlay icon must be updated before layoutInfoList, because the info width subtracts
		// the icon's width.
		if ((flags & 0x1000) != 0x0) {
		    final RenderState navData = this.navData;
		    navData.dirtyBits &= 0xFFFFEFFF;
		    this.overlayIcon = navData.icon;
		}
		this.layoutInfoList(flags, false);
		if ((flags & 0x4) != 0x0) {
		    final TextLayout hintList = this.hintList;
		    final RenderState navData2 = this.navData;
		    navData2.dirtyBits &= 0xFFFFFFFB;
		    hintList.setString(navData2.text);
		    UiUtils.layoutBuffer(this.hintList, this.smallFont, 1, this.offsetY);
		}
		this.updateFixIcon();
		// Incident tracking applies only to path kinds 1 and 4; any other kind drops a current
		// match.
		if (Settings.avoidTolls && AppSettings.advancedMode) {
		    final PathState bufferA;
		    if ((bufferA = this.gameState.bufferA).kind != 1 && bufferA.kind != 4) {
	            if (this.hasFix) {
	                this.hasFix = false;
	                this.layoutInfoList(0, true);
	            }
	        }
	        else if (this.context.routeQuery.matchesAt(this.incident, bufferA.weight)) {
	            // The incident icon shows only within 1000 of startKm: at weight 5400, a start of
	            // 4600 (800 away) loads the icon, while a start of 4000 (1400 away) clears it.
	            if (bufferA.weight - this.incident.startKm <= 1000) {
	                this.directionImage = ImageCache.loadImageCached(TrafficIncident.getIconPath(this.incident.type), true);
	            }
	            else {
	            	this.directionImage = null;
	            }
	            // The info list is re-laid out only when hasFix actually changes, not on every
	            // update.
	            if (!this.hasFix) {
	                this.hasFix = true;
	                this.layoutInfoList(0, true);
	            }
	        }
	        else if (this.hasFix) {
	            this.hasFix = false;
	            this.layoutInfoList(0, true);
	        }
	    }
		else {
	        if (this.hasFix) {
	            this.hasFix = false;
	            this.layoutInfoList(0, true);
	        }
	    }
		if (Settings.avoidTolls) {
			final SessionRequest gpsTracker = this.context.routeQuery.gpsTracker;
			// The panel shows while the tracker has entries and either has no expiry (-1) or its
			// expiry time is still ahead.
			final boolean b = (gpsTracker.entries != null && (gpsTracker.expiryTime == -1L || gpsTracker.expiryTime - System.currentTimeMillis() > 0L)) ? true : false;
			this.showingPanel = b;
		}
	    switch (this.mode) {
	        case 3: {
	            // Mode 3 re-lays out the main text from navData.hint only when bit 0x400 is set,
	            // then returns.
	            if ((flags & 0x400) != 0x0) {
	                final int p3 = this.screenWidth - (this.padding + 6 << 1);
	                final TextLayout mainList = this.mainList;
	                final RenderState navData3 = this.navData;
	                navData3.dirtyBits &= 0xFFFFFBFF;
	                mainList.setString(navData3.hint);
	                UiUtils.layoutBuffer(this.mainList, this.font, 5, p3);
	                return;
	            }
	            break;
	        }
	        case 1:
	        case 2: {
	            // Text width is the screen less 2 * (padding + 6): 240 with padding 19 gives 190.
	            final int p3 = this.screenWidth - (this.padding + 6 << 1);
	            this.mainList.setString(this.navData.getLabel());
	            UiUtils.layoutBuffer(this.mainList, this.font, 5, p3);
	            final int centerX = this.screenWidth / 2;
	            final int centerY = (this.headerHeight + this.bottomY) / 2;
	            final RenderState navData4 = this.navData;
	            navData4.dirtyBits &= 0xFFFFFEFF;
	            // Taking the angle as degrees, angle * 1000000 stays within int range only for
	            // roughly -1900 to 2100.
	            final int angle = navData4.fontSize;
	            // arrow polygon rotated by the angle; trig values are scaled fixed-point
	            final int n = this.bounds.height / 3;
	            final int n2 = n / 4;
	            final int sin = MathUtil.sin(angle * 1000000) / 1000;
	            final int cos = MathUtil.cos(angle * 1000000) / 1000;
	            // The tip is at the angle, measured counterclockwise because screen y grows
	            // downward.
	            this.trianglePoints[0][0] = centerX + n * cos / 100000;
	            this.trianglePoints[0][1] = centerY - n * sin / 100000;
	            // The two side points work out to angle - 135 and angle + 135 degrees. At angle 0
	            // they lie near (cx - 0.71n, cy ± 0.71n), with the tip at (cx + n, cy), giving a
	            // right-pointing arrowhead.
	            this.trianglePoints[1][0] = centerX + MathUtil.sin((225 - angle) * 1000000) / 1000 * n / 100000;
	            this.trianglePoints[1][1] = centerY - MathUtil.cos((225 - angle) * 1000000) / 1000 * n / 100000;
	            // The tail point sits n2 behind the centre, opposite the tip.
	            this.trianglePoints[2][0] = centerX - n2 * cos / 100000;
	            this.trianglePoints[2][1] = centerY + n2 * sin / 100000;
	            this.trianglePoints[3][0] = centerX + MathUtil.sin((-45 - angle) * 1000000) / 1000 * n / 100000;
	            this.trianglePoints[3][1] = centerY - MathUtil.cos((-45 - angle) * 1000000) / 1000 * n / 100000;
	            break;
	    	}
	        default:
	            break;
	    }
	}

	protected abstract void onUpdateFlags(int flags);

	/**
	 * Runs when forced or when bit 0x2 is set. With right at 200 and a 24 px icon, the width is
	 * 200 - (24 + 6) * 2 = 140.
	 */
	private void layoutInfoList(final int n, final boolean b) {
		if (b || (n & 0x2) != 0x0) {
			this.infoWidth = this.right;
		    if (this.overlayIcon != null) {
		    	this.infoWidth -= this.overlayIcon.getWidth() + 6 << 1;
		    }
		    this.infoList.setString(this.navData.getLabel());
		    UiUtils.layoutBuffer(this.infoList, this.font, this.rowIndex, this.infoWidth);
		}
	}
	
	protected final void paintInfoList(final Graphics graphics, int n) {
		int n2 = -1;
		if (this.overlayIcon != null) {
			// Anchor 6 (VCENTER|LEFT) centres the icon vertically in the rowIndex-row area.
			final int n3 = 2 + (this.rowIndex * this.font.spacing >> 1);
			final int left = this.left;
		    n2 = left + this.overlayIcon.getWidth() + 6;
			graphics.drawImage(this.overlayIcon, left, n3, 6);
		}
		if (this.infoList.rewind()) {
			graphics.setColor(n);
			// The text block is centred vertically: with rowIndex 3, one laid-out line and spacing
			// 16, the first line starts at y 18.
			n = 2 + ((this.rowIndex - this.infoList.count) * this.font.spacing >> 1);
		    int n4;
		    // Text is centred in infoWidth, starting after the icon when there is one, or at left
		    // otherwise.
		    if (n2 <= 0) {
		        n4 = this.left + this.infoWidth / 2;
		    }
		    else {
		        n4 = n2 + this.infoWidth / 2;
		    }
		    final int spacing = this.font.spacing;
		    while (this.infoList.paintNextLine(graphics, this.font, n4, n, 0x11)  >=  0) {
		        n += spacing;
		    }
		}
	}
	
	/**
	 * The pane's own drawing (GraphicScreen.paintContent) is the subclass's guidance view.
	 */
	protected final void paintContent(final Graphics graphics) {
		this.paint3(graphics);
	}

	protected abstract void paint3(Graphics graphics);

	protected final void paintVisibleItems(final Graphics graphics) {
		// Only the first laid-out hint line is drawn, top-centred at xPos/yPos.
		if (this.hintList.rewind()) {
			graphics.setColor(this.foregroundColor);
			this.hintList.paintNextLine(graphics, this.smallFont, this.xPos, this.yPos, 17);
		}
	}
	
	protected final void paintFrame(final Graphics graphics) {
		// The panel spans padding to screenWidth - padding and runs from padding down to bottomY,
		// with a 30 px header band.
		final int x1 = 0 + this.padding;
		final int x2 = 0 + this.screenWidth - this.padding;
		final int top = this.padding;
		final int v1 = this.bottomY;
		graphics.setColor(this.backColor);
		graphics.fillRect(x1, top, x2 - x1, v1 - top);
		graphics.setColor(this.headerColor);
		graphics.fillRect(x1, top, x2 - x1, top + 30 - top);
		graphics.setColor(this.accentColor);
		// Four stacked bars centred in the header, narrowing from 8 px to 4 px and then a 6 px
		// block, drawn in the accent colour.
		final int n2 = (x1 + x2) / 2;
		int top3 = this.padding + 4;
		graphics.fillRect(n2 - 4, top3, 8, 5);
		top3 += 5;
		graphics.fillRect(n2 - 3, top3, 6, 5);
		top3 += 5;
		graphics.fillRect(n2 - 2, top3, 4, 5);
		top3 += 5 + 2;
		graphics.fillRect(n2 - 3, top3, 6, 6);
		graphics.setColor(this.textColor);
		// Main text lines are drawn in medium bold below the header, 5 px apart beyond the font
		// spacing.
		final int n4 = ServerConfig.mediumBoldFont.spacing + 5;
		final int n5 = this.screenWidth / 2;
		int top4 = this.padding + 30 + 5;
		if (this.mainList.rewind()) {
			while (this.mainList.paintNextLine(graphics, ServerConfig.mediumBoldFont, n5, top4, 0x11)  >= 0) {
				top4 += n4;
			}
		}
		graphics.setColor(this.borderColor);
		final int n7 = 0 + this.padding;
		final int n8 = 0 + this.screenWidth - this.padding;
		final int n9 = this.padding;
		final int n10 = this.bottomY - 4;
		// Double border ending 4 px above bottomY, plus a double rule under the header band.
		graphics.drawRect(n7, n9, n8 - n7, n10 - n9);
		graphics.drawRect(n7 + 1, n9 + 1, n8 - n7 - 2, n10 - n9 - 2);
		final int lineY = this.padding + 30;
		graphics.drawLine(n7, lineY, n8, lineY);
		graphics.drawLine(n7, lineY + 1, n8, lineY + 1);
	}

	protected final void paintMap(final Graphics graphics, final boolean b) {
		// b chooses the highlighted fill and stroke over the normal pair.
		int activeFill = this.normalFill;
		int activeStroke = this.strokeColor;
		if (b) {
		    activeFill = this.activeFill;
		    activeStroke = this.activeStroke;
		}
		graphics.setColor(activeFill);
		// The arrowhead is filled as two triangles sharing the tip-to-tail edge: (tip, side, tail)
		// and (tip, tail, other side).
		graphics.fillTriangle(this.trianglePoints[0][0], this.trianglePoints[0][1], this.trianglePoints[1][0], this.trianglePoints[1][1], this.trianglePoints[2][0], this.trianglePoints[2][1]);
		graphics.fillTriangle(this.trianglePoints[0][0], this.trianglePoints[0][1], this.trianglePoints[2][0], this.trianglePoints[2][1], this.trianglePoints[3][0], this.trianglePoints[3][1]);
		graphics.setColor(activeStroke);
		// The outline is drawn three times while translateTriangle shifts the shared points in
		// place, which thickens the stroke.
		this.drawTriangle(graphics);
		this.translateTriangle(-1, 0);
		this.drawTriangle(graphics);
		this.translateTriangle(1, 1);
		this.drawTriangle(graphics);
		// Header band across the full width with the main text from y 4; it is painted after the
		// arrow, so it covers any part of the arrow that reaches it.
		graphics.setColor(this.backColor);
		graphics.fillRect(0, 0, this.width, this.headerHeight);
		graphics.setColor(this.borderColor);
		graphics.drawLine(0, this.headerHeight, this.width, this.headerHeight);
		graphics.setColor(this.textColor);
		int n = 4;
		final int n2 = this.screenWidth / 2;
		if (this.mainList.rewind()) {
		    final int spacing = this.font.spacing;
		    while (this.mainList.paintNextLine(graphics, this.font, n2, n, 0x11)  >=  0) {
		        n += spacing;
		    }
		}
	}
	
	/**
	 * Closed outline: each point joins the next, and the last wraps back to the first.
	 */
	private void drawTriangle(final Graphics graphics) {
		for (int length = this.trianglePoints.length, i = 0; i < length; ++i) {
		    final int n = (i + 1) % length;
		    graphics.drawLine(this.trianglePoints[i][0], this.trianglePoints[i][1], this.trianglePoints[n][0], this.trianglePoints[n][1]);
		}
	}
	
	private void translateTriangle(final int n, final int n2) {
		for (int length = this.trianglePoints.length, i = 0; i < length; ++i) {
			this.trianglePoints[i][0] += n;
			this.trianglePoints[i][1] += n2;
		}
	}
	
	public void onPause() {
		super.onPause();
		this.context.onScreenPaused();
	}

	public final void onBackground() {
	}
	
	/**
	 * Rebuilds the subclass content and then requests a full refresh.
	 */
	public final void reset() {
		this.updateContent();
		super.refresh();
	}
	
	protected final void openMenu() {
		this.context.routeQuery.requestRefresh();
	}
	
	/**
	 * Event 2 re-sends history only while the game state is busy and the owner is online.
	 */
	protected final void onKeyPressed(final int n) {
		final RouteController context;
		if (n == 2 && (context = this.context).context.busy && ((BaseItem)context).owner.isOnline()) {
		    ((BaseItem)context).owner.matches(context.context.history, context.context.count, 0);
		}
	}
	
	/**
	 * Picks the status icon drawn with its bottom right corner at iconX/iconY (paintMapIcon): the
	 * sound-off icon while the voice is muted (AppSettings.proxyEnabled, see menu action 1), none
	 * otherwise.
	 */
	private void updateIcons() {
		this.statusIcon = AppSettings.proxyEnabled ? this.soundOffIcon : null;
	}

	/**
	 * A primary of -1 keeps the previous icon; otherwise the icon is reloaded for the current
	 * theme.
	 */
	private void updateFixIcon() {
		final int primary;
		if ((primary = this.navData.getPrimary()) != -1) {
		    this.maneuverIcon = ((GameController)this.controller).loadImage(primary, null, AppSettings.enabled);
		}
	}

	/**
	 * primaryText and secondaryText must be non-null before this runs, since their lengths are
	 * read directly.
	 */
	protected final void paintBox(final Graphics graphics) {
		if (AppSettings.enabled) {
		    graphics.drawImage(this.boxImageDay, this.boxX, this.boxY, 20);
		}
		else {
		    graphics.drawImage(this.boxImageNight, this.boxX, this.boxY, 20);
		}
		// The border is drawn one pixel outside the box on each side.
		UiUtils.drawBorder(graphics, this.boxX - 1, this.boxY - 1, this.boxX + this.boxWidth, this.boxY + this.boxHeight, 0, 0);
		if (this.maneuverIcon != null) {
			graphics.drawImage(this.maneuverIcon, this.iconDrawX, this.iconDrawY, 3);
		}
		graphics.setColor(this.foregroundColor);
		final TextFont smallFont = this.labelFont;
		final char[] primaryText = this.primaryText;
		smallFont.drawCharsClipped(primaryText, graphics, 0, primaryText.length, this.line1X, this.line1Y, 0x11);
		
		final TextFont largeFont = this.valueFont;
		final char[] secondaryText = this.secondaryText;
		largeFont.drawCharsClipped(secondaryText, graphics, 0, secondaryText.length, this.line2X, this.line2Y, 0x11);
	}
	
	protected final void paintMapIcon(final Graphics graphics) {
		// The incident direction image is drawn only while an incident is matched and it is within
		// range.
		if (this.hasFix && this.directionImage != null) {
			graphics.drawImage(this.directionImage, this.mapX2, this.mapY2, this.mapAnchor);
		}
		if (this.statusIcon != null) {
			graphics.drawImage(this.statusIcon, this.iconX, this.iconY, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * The shared image is built on first use; hiding the panel clears it, so the next show
	 * rebuilds it in the current theme.
	 */
	protected final void paintPanel(final Graphics graphics) {
		if (this.showingPanel) {
			Image image = GuidanceScreen.panelImage;
		    if (image == null) {
		        final int color = AppSettings.enabled ? 16185336 : 0;
		        final int alpha = AppSettings.enabled ? 200 : 100;
				GuidanceScreen.panelImage = image = UiUtils.createSolidImage(this.panelWidth, this.panelHeight, color, alpha);
		    }
		    graphics.drawImage(image, this.panelX, this.panelY, 20);
		    UiUtils.drawBorder(graphics, this.panelX - 1, this.panelY - 1, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 0, 0);
		    graphics.setColor(this.foregroundColor);
		    final int n7 = this.width / 2;
		    // Two lines centred on the screen's midline, 6 px in from the top and spaced the font
		    // height plus 6.
		    int lineY = this.panelY + 6;
			this.titleFont.drawChars(this.panelLine1, graphics, n7, lineY, 0x11);
			lineY += this.titleFont.spacing + 6;
			this.titleFont.drawChars(this.panelLine2, graphics, n7, lineY, 0x11);
			return;
		}
		GuidanceScreen.panelImage = null;
	}

	public final boolean validate(final int events) {
		switch (events) {
			case 1: {
				// Event 1 (RouteScreen's blink timer) counts the blink phase down; false is always
				// returned.
				--this.blinkPhase;
				this.repaint();
				break;
			}
			default:
				break;
		}
		return false;
	}
}
