/*
 * Map screen that steps through the segments of a DirectionsSession parent. It moves a focus pin
 * to each segment and draws a header holding a title, a page counter such as 3/12 and the segment
 * label. init fills a button array indexed by the BTN constants. onStateChangedHook re-adds those
 * buttons and enables them from the session's mode3, ready flag and current index. onCommand maps
 * a pressed button to its index, acts, and repaints through onMapLoaded. That method moves the pin
 * only while the session's finished flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReaderScreen extends MapScreen {
	private CommandItem[] buttons;
	private CommandItem exitButton;
	private DirectionsSession reader;
	private StringBuffer pageLabel;
	private int topOffset;
	private char[] leftLabel;
	private char[] rightLabel;
	private boolean useAltLabels;
	private int leftX;
	private int rightX;
	private int labelX;
	private TextLayout scrollBar;
	private TextFont font;
	
	public ReaderScreen(int id, BaseItem parent)
	{
		super(id, parent, null);

		useAltLabels = true;
		// The parent must be a DirectionsSession; several methods also cast it to RouteNavigator, so in
		// practice it has to be one.
		reader = (DirectionsSession)parent;
		pageLabel = new StringBuffer(16);
		suppressKeys = true;
		title = null;
	}

    public final void init()
    {
		super.init();
		scrollBar = new TextLayout(null, 2);
		font = ServerConfig.largeBoldFont;
		// The header is two font lines plus 2 pixels high, and the map view starts below it.
		topOffset = ((font.spacing << 1) + 2);
		leftX = 4;
		rightX = (width - 4);
		leftLabel = UiUtils.layoutIdToChars(
			159, font, (rightX - leftX));
		if (useAltLabels) {
			rightLabel = UiUtils.layoutIdToChars(
				196, font, (rightX - leftX));
		} else {
			rightLabel = UiUtils.layoutIdToChars(
				197, font, (rightX - leftX));
		}
		// labelX first holds the width of a counter up to 888/888 plus 3 pixels. The branch below
		// turns it into the counter area's outer edge and narrows the title span by that width.
		labelX = (font.stringWidth("888/888") + 3);
		// reserve room for the page counter on the leading side
		if (ServerConfig.rightToLeft) {
			int tmp = rightX;
			rightX -= labelX;
			labelX = tmp;
		} else {
			int tmp = leftX;
			leftX = (leftX + labelX);
			labelX = tmp;
		}
		headerHeight = topOffset;
		initView(0, topOffset, (width), (height - topOffset));
		buttons = new CommandItem[BUTTON_COUNT];
		if (useAltLabels) {
			buttons[BTN_FIRST] = new CommandItem((short) 494);
			buttons[BTN_NEXT] = new CommandItem((short) 431);
			buttons[BTN_PREV] = new CommandItem((short) 433);
			buttons[BTN_ZOOM_OUT] = new CommandItem((short) 392);
			buttons[BTN_RESET] = new CommandItem((short) 390);
		} else {
			buttons[BTN_FIRST] = new CommandItem((short) 495);
			buttons[BTN_NEXT] = new CommandItem((short) 432);
			buttons[BTN_PREV] = new CommandItem((short) 434);
			buttons[BTN_ZOOM_OUT] = new CommandItem((short) 393);
			buttons[BTN_RESET] = new CommandItem((short) 391);
		}
		buttons[BTN_TAGS] = new CommandItem((short) 423);
		buttons[BTN_ROUTE] = new CommandItem((short) 426);
		buttons[BTN_PHONE] = new CommandItem((short) 418);
		buttons[BTN_LOCATE] = new CommandItem((short) 460);
		buttons[BTN_ZOOM_IN] = new CommandItem((short) 358);
		buttons[BTN_PREFS] = new CommandItem((short) 359);
		buttons[BTN_ROUTE_MODE] = new CommandItem((short) 427);
		buttons[BTN_CACHED] = new CommandItem((short) 411);
		// Loops over buttons skip or never match a null slot, so this command is simply absent.
		if (!Settings.autoRoute) {
			buttons[BTN_ZOOM_IN] = null;
		}
		exitButton = new CommandItem((short) 365, -1);
    }

	protected final void onStateChangedHook()
	{
		// Commands are rebuilt from scratch each time. In mode 3 only standard command 7 and the
		// exit button are offered, matching onCommand's handling of that mode.
		removeAllCommands();
		int i;
		CommandItem item;
		if (mode == 3)
		{
			addStandardCommand(7);
			item = exitButton;
			prependItem(item);
			return;
		}
		for (i = 0; i < BUTTON_COUNT; i++)
		{
			item = buttons[i];
			if (item != null) {
				prependItem(item);
				item.enabled = true;
			}
		}
		if (useAltLabels) {
			buttons[BTN_RESET].setLabel(StringTable.getString(390));
		} else {
			buttons[BTN_RESET].setLabel(StringTable.getString(391));
		}
		// With mode3 0 or a ready navigator, the first, tags and route buttons are disabled. Route
		// mode stays enabled only when not ready, and BTN_RESET gets a different label.
		if (reader.mode3 == 0 ||
			((RouteNavigator)reader).ready)
		{
			item = buttons[BTN_FIRST];
			item.enabled = false;
			item = buttons[BTN_TAGS];
			item.enabled = false;
			item = buttons[BTN_ROUTE];
			item.enabled = false;
			item = buttons[BTN_ROUTE_MODE];
			item.enabled = !((RouteNavigator)reader).ready;
			if (useAltLabels) {
				buttons[BTN_RESET].setLabel(StringTable.getString(0x180));
			} else {
				buttons[BTN_RESET].setLabel(StringTable.getString(0x181));
			}
			addStandardCommand(6);
		}
		if (routeMarkers != null &&
			routeMarkers.length > 0)
		{
			item = buttons[BTN_CACHED];
			item.enabled = true;
			item = buttons[BTN_CACHED];
			item.flags = 2;
		}
		else
		{
			item = buttons[BTN_CACHED];
			item.enabled = false;
			item = buttons[BTN_PREFS];
			item.flags = 2;
		}
		if (((RouteNavigator)reader).ready)
		{
			item = buttons[BTN_PREV];
			item.enabled = false;
			item = buttons[BTN_NEXT];
			item.enabled = false;
			item = buttons[BTN_RESET];
			item.flags = 0;
		}
		else
		{
			// Prev is enabled past the first segment and next before the last: with count 5,
			// endOffset 0 enables only next, and endOffset 4 enables only prev.
			item = buttons[BTN_PREV];
			item.enabled = reader.currentList.endOffset > 0;
			item = buttons[BTN_NEXT];
			item.enabled = reader.currentList.endOffset < reader.currentList.count - 1;
			item = buttons[BTN_RESET];
			item.flags = 1;
		}
		addStandardCommand(11);
		addStandardCommand(0);
	}

	public final void onResume()
	{
		reader.finished = true;
		onStateChangedHook();
		super.onResume();
	}

	public final void onCommand(CommandItem item)
	{
		if (mode == 3)
		{
			if (getCommandId(item) == 7) {
				commitZoom();
			} else if (item == exitButton) {
				exitDetailMode();
			}
			return;
		}
		// Buttons are matched by reference; an item not in the array goes to the base class.
		int index = -1;
		int i = 0;
		for (i = 0; i < BUTTON_COUNT; i++)
		{
			if (item == buttons[i])
			{
				index = i;
				break;
			}
		}
		if (index < 0)
		{
			super.onCommand(item);
			return;
		}
		boolean boolNeedRepaint = false;
		int intResult = 0;
		if (index != BTN_RESET) {
			setRouteActive(false);
		}
		switch (index)
		{
			case BTN_FIRST:
				intResult = reader.onEnter();
				boolNeedRepaint = true;
				break;
			case BTN_NEXT:
				intResult = reader.moveSelection(true, false);
				if (intResult == 0)
				{
					boolNeedRepaint = true;
				}
				break;
			case BTN_PREV:
				intResult = reader.moveSelection(false, false);
				if (intResult == 0)
				{
					boolNeedRepaint = true;
				}
				break;
			case BTN_TAGS:
				reader.onRefresh();
				break;
			case BTN_ROUTE:
				reader.openList();
				break;
			case BTN_RESET:
				super.runCommand(0);
				break;
			case BTN_PHONE:
				super.runCommand(1);
				break;
			case BTN_LOCATE:
				showDetails();
				break;
			case BTN_ZOOM_OUT:
				super.runCommand(3);
				break;
			case BTN_ZOOM_IN:
				super.runCommand(4);
				break;
			case BTN_PREFS:
				super.runCommand(5);
				break;
			case BTN_CACHED:
				super.runCommand(6);
				break;
			case BTN_ROUTE_MODE:
				reader.onLoadStart();
				break;
		}
		// intResult stays 0 for buttons that do not call the session. A result of 1 shows a
		// message box and -1 shows an error, and both skip the repaint.
		if (intResult == 1)
		{
			cursorVisible = false;
			showMessage(this,
				title, null, 0);
			return;
		}
		if (intResult == -1)
		{
			mapModel.showError(
				(String)null, 0);
			return;
		}
		if (boolNeedRepaint)
		{
			reader.finished = true;
			onMapLoaded(true);
		}
	}

	protected final void onSelect()
	{
		// In mode3 1, a navigator that is not ready starts loading. A ready one with a restorable
		// route clears ready, resets the view and rebuilds the commands. Other modes remove screen
		// 503.
		if (reader.mode3 == 1)
		{
			if (!((RouteNavigator)mapModel).ready)
			{
				reader.onLoadStart();
				return;
			}
			if (mapModel.restoreLastRoute())
			{
				((RouteNavigator)mapModel).ready = false;
				resetView(1, true);
				onMapLoaded(true);
				onStateChangedHook();
				refresh();
				return;
			}
		}
		else
		{
			controller.removeScreen(503);
		}
	}

	protected final void onMapLoaded(boolean boolFinished)
	{
		// The pin and scrollBar text are updated only while finished is set. Clearing it stops
		// later map loads from repeating this.
		if (reader.finished)
		{
			MapPin focusMarker = markers[5];
			focusMarker.setTarget(
				reader.currentList.segments[
				reader.currentList.endOffset].posX,
				reader.currentList.segments[
				reader.currentList.endOffset].posY);
			focusMarker.state = 1;
			String label = reader.currentList.segments[
				reader.currentList.endOffset].label;
			scrollBar.setString(label);
			UiUtils.layoutBuffer(scrollBar, font, 2,
				(rightX - leftX));
			reader.finished = false;
		}
		super.loadMap(boolFinished);
	}
	protected final void paintContent(Graphics g)
	{
		super.paintContent(g);
		if ((g.getClipY() < headerHeight)) {
			paintHeader(g);
		}
	}

	protected final void paintHeader(Graphics g)
	{
		if ((Settings.colorNote == 0xFF000000)) {
			g.setColor(Settings.colorLight);
		} else {
			g.setColor(Settings.colorNote);
		}
		g.fillRect(0, 0, width, headerHeight);
		g.setColor(0x00D6E0E3);
		g.drawLine(0, 0, width, 0);
		g.drawLine(0, (headerHeight - 1), width, (headerHeight - 1));
		g.setColor(Settings.colorBackground);
		int y = ((headerHeight - font.spacing) / 2);
		int x = (width / 2);
		// Priority order: a pending alert line, then leftLabel when ready, then rightLabel when
		// hasAltRoute is false. Only after all of these are the counter and segment label drawn.
		if (alertBox.hasText())
		{
			alertBox.paintNextLine(g, ServerConfig.largeBoldFont,
				x, y, 17);
			return;
		}
		if (((RouteNavigator)reader).ready)
		{
			font.drawChars(leftLabel, g, x, y, 17);
			return;
		}
		if (!reader.hasAltRoute())
		{
			font.drawChars(rightLabel, g, x, y, 17);
			return;
		}
		// separator between the page counter and the title
		int xLine = (ServerConfig.rightToLeft ? rightX : leftX);
		g.drawLine(xLine, 0, xLine, (headerHeight - 1));
		g.setColor(Settings.colorBackground);
		pageLabel.setLength(0);
		// The counter is 1-based, so endOffset 2 of 12 shows 3/12, centred within the reserved
		// area.
		pageLabel.append((reader.currentList.endOffset + 1));
		pageLabel.append('/');
		pageLabel.append(reader.currentList.count);
		y = ((headerHeight - font.spacing) / 2);
		if (ServerConfig.rightToLeft) {
			x = ((rightX + labelX) >> 1);
		} else {
			x = ((labelX + leftX) >> 1);
		}
		font.drawString(pageLabel.toString(), g, x, y, 17);
		if (ServerConfig.rightToLeft)
		{
			x = leftX;
			// xLine is reused as the Graphics anchor: 20 is TOP|LEFT and 24 is TOP|RIGHT. Label
			// lines therefore align to the title edge that faces away from the counter.
			xLine = 20;
		}
		else
		{
			x = rightX;
			xLine = 24;
		}
		if (scrollBar.hasText())
		{
			y = ((headerHeight - (font.spacing * scrollBar.count)) / 2);
			while (scrollBar.paintNextLine(g, font, x, y, xLine)
				>= 0)
			{
				y += font.spacing;
			}
		}
	}

	protected final void handleKey(int intEvent, int key)
	{
		boolean boolHandled = false;
		// Keys 49, 51 and 57 are the character codes of '1', '3' and '9', mapped to first, next
		// and prev; unhandled keys reach the base handler.
		if (intEvent == 2)
		{
			boolHandled = true;
			switch (key) {
			case 49:
				if (!((RouteNavigator)reader).ready &&
					reader.mode3 == 1)
				{
					onCommand(buttons[BTN_FIRST]);
				}
				break;
			case 51:
				if (buttons[BTN_NEXT].enabled) {
					onCommand(buttons[BTN_NEXT]);
				}
				break;
			case 57:
				if (buttons[BTN_PREV].enabled) {
					onCommand(buttons[BTN_PREV]);
				}
				break;
			default:
				boolHandled = false;
			}
		}
		if (!boolHandled) {
			super.handleKey(intEvent, key);
		}
	}

	/**
	 * These indexes must stay below BUTTON_COUNT and match the array slots filled in init.
	 */
	private static final byte BTN_FIRST = 0;
	private static final byte BTN_NEXT = 1;
	private static final byte BTN_PREV = 2;
	private static final byte BTN_TAGS = 3;
	private static final byte BTN_ROUTE = 4;
	private static final byte BTN_RESET = 5;
	private static final byte BTN_PHONE = 6;
	private static final byte BTN_LOCATE = 7;
	private static final byte BTN_ZOOM_OUT = 8;
	private static final byte BTN_ZOOM_IN = 9;
	private static final byte BTN_PREFS = 10;
	private static final byte BTN_CACHED = 11;
	private static final byte BTN_ROUTE_MODE = 12;
	private static final int BUTTON_COUNT = 13;
}
