/*
 * Shows a journey summary in five boxed rows: a title row, two full-width value rows and two
 * half-width rows side by side. onShow fills the text buffers. For route kind 5 it sums leg
 * distances and takes the time from the route's start mark; otherwise refreshTimes works out
 * distance, remaining time and arrival from the session's buffers. onTick calls onUpdate, which
 * recomputes and repaints only for kinds other than 5. paintContent sizes the rows from the font
 * heights and track length and stretches them to fill spare space.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * Journey summary screen
 * Displays remaining distance, remaining time and arrival time
 */
public final class EtaScreen extends ScrollBar
{
	private char[] etaTextA;        // remaining distance
	private char[] etaTextB;        // remaining time (hours:minutes)
	private char[] etaTextC;        // distance in mode 5
	private char[] arrivalTextA;    // arrival time
	private char[] arrivalTextB;    // time shown in mode 5
	private char[] etaSummary;      // summary text
	private char[] viaText;         // traffic delay text
	private Date now;
	private Calendar calendar;

	private char[] labelDistance;
	private char[] labelTime;
	private char[] labelEta;
	private char[] labelVia;
	private char[] labelArrival;

	private String titleText;
	private TextLayout rowBoxA;
	private TextLayout rowBoxB;
	private NavigationSession session;
	private GameSettings route;

	public EtaScreen(int screenType, BaseItem parent)
	{
		super(screenType, StringTable.getString(173));
		session = (NavigationSession)parent;
		// The session's engine supplies kind, targetSet and the start and cache marks read below.
		route = session.engine;
		super.enabled = false;
	}

	public final void init()
	{
		super.init();
		addStandardCommand(6);
		image = null;
		super.barColor = 0xffffff;

		rowBoxA = new TextLayout();
		rowBoxB = new TextLayout();
		calendar = Calendar.getInstance();
		now = new Date();

		labelDistance = UiUtils.processChars(StringTable.decodeString(226));
		labelVia = UiUtils.processChars(StringTable.decodeString(322));
		labelArrival = UiUtils.processChars(StringTable.decodeString(285));
		labelTime = UiUtils.processChars(StringTable.decodeString(321));
		labelEta = UiUtils.processChars(StringTable.decodeString(288));
	}

	protected final void onLeft(int key)
	{
		// Left and right switch layers only when keys are enabled and the key code is 2.
		if(ServerConfig.keysEnabled && key == 2) {
			session.notifyPreviousLayer(getId());
		}
	}

	protected final void onRight(int key)
	{
		if(ServerConfig.keysEnabled && key == 2) {
			session.notifyNextLayer(getId());
		}
	}

	protected final void onBack()
	{
		session.notifyLayer(AppSettings.getPreferredMode());
	}

	protected final void paint(Graphics g)
	{
		int topOffset = 0;
		// When beginPaint declines, the scroll bar is still painted, with offset 0.
		if(super.beginPaint(g)) {
			topOffset = paintContent(g);
		}
		super.paintScroll(g, topOffset);
	}

	private int paintContent(Graphics g)
	{
		int contentBottom = 0;
		int rowHorizontalPadding = 15;
		int totalWidth = super.width - 18;
		TextFont labelFont = ServerConfig.mediumFont;
		TextFont valueFont = ServerConfig.smallFont;
		int labelHeight = labelFont.spacing;
		int valueHeight = valueFont.spacing;
		// Each row fits one label line, one value line and 3 pixels.
		int baseRowHeight = labelHeight + valueHeight + 3;
		int trackHeight = super.getTrackLength();

		// Measure the title
		rowBoxB.setString(titleText);
		int titleLines = UiUtils.layoutBuffer(rowBoxB, valueFont, 4, totalWidth - rowHorizontalPadding * 2) - 1;
		// Only lines beyond the first add height, since the base row already holds one value line.
		int titleHeight = titleLines * valueHeight;

		int usedHeight = 4 * baseRowHeight + titleHeight;
		int remainingSpace = trackHeight - 2 - usedHeight;
		int extraHeight = baseRowHeight;
		int rowTopPadding = 0;
		int rowPaddingStep = 0;
		int cumulativeExtra = 0;

		if(viaText != null) {
			cumulativeExtra += valueHeight + 1;  // room for the delay line
		}

		// Spare track space is split over four rows, and a third of each row's share becomes the
		// gap before the label and before the value. Example: 40 spare pixels give 10 per row,
		// extraHeight baseRowHeight + 10 and a step of 10 / 3 = 3.
		if(remainingSpace > 0) {
			rowPaddingStep = remainingSpace / 4;
			rowTopPadding = (extraHeight = baseRowHeight + rowPaddingStep) - baseRowHeight;
			rowPaddingStep = rowTopPadding / 3;
		}

		// Each row starts one pixel below the previous row's bottom, and only the third row also
		// takes cumulativeExtra for the delay line.
		int contentLeft = 2;
		// Row A: Destination (full width)
		Bounds rowBoundsA = new Bounds(contentLeft, 1,
			totalWidth - 2 - 1,
			extraHeight + titleHeight, 0);
		// Row B: Distance (full width)
		Bounds rowBoundsB = new Bounds(contentLeft, rowBoundsA.bottom + 1,
			totalWidth - 2 - 1,
			rowBoundsA.bottom + extraHeight, 1);
		// Row C: Time (full width)
		Bounds rowBoundsC = new Bounds(contentLeft, rowBoundsB.bottom + 1,
			totalWidth - 2 - 1,
			rowBoundsB.bottom + extraHeight + cumulativeExtra, 2);
		// Row D: ETA, the arrival time (half width)
		Bounds rowBoundsD = new Bounds(contentLeft, rowBoundsC.bottom + 1,
			totalWidth / 2,
			rowBoundsC.bottom + extraHeight, 3);
		// Row E: Satellites (half width, right)
		Bounds rowBoundsE = new Bounds(rowBoundsD.right + 1, rowBoundsD.top,
			totalWidth - 2 - 1,
			rowBoundsD.bottom, 4);

		// Row A: Destination
		g.setColor(super.foregroundColor);
		g.drawRect(rowBoundsA.left, rowBoundsA.top, rowBoundsA.width, rowBoundsA.height);
		int drawY = rowBoundsA.top + rowPaddingStep;
		drawText(labelDistance, labelFont, rowHorizontalPadding, drawY);
		drawY += labelHeight + rowPaddingStep;
		layoutText(rowBoxB, valueFont, rowHorizontalPadding, drawY, valueHeight);

		// Row B: Distance
		g.drawRect(rowBoundsB.left, rowBoundsB.top, rowBoundsB.width, rowBoundsB.height);
		drawY = rowBoundsB.top + rowPaddingStep;
		drawText(labelTime, labelFont, rowHorizontalPadding, drawY);
		drawY += labelHeight + rowPaddingStep;
		// Kind 5 shows the distance summed in onShow instead of the planned distance from
		// refreshTimes.
		char[] timeText = route.kind == 5
			? etaTextC : etaTextA;
		rowBoxA.setCharsCopy(timeText, true);
		UiUtils.layoutBuffer(rowBoxA, valueFont, 1, rowBoundsB.width);
		layoutText(rowBoxA, valueFont, rowHorizontalPadding, drawY, valueHeight);

		// Row C: Time
		g.drawRect(rowBoundsC.left, rowBoundsC.top, rowBoundsC.width, rowBoundsC.height);
		drawY = rowBoundsC.top + rowPaddingStep;
		drawText(labelVia, labelFont, rowHorizontalPadding, drawY);
		drawY += labelHeight + rowPaddingStep;
		drawText(etaTextB, valueFont, rowHorizontalPadding, drawY);
		// The delay line goes under the time only with traffic enabled and a delay text set by
		// refreshTimes.
		if(Colors.trafficEnabled && viaText != null) {
			drawText(etaTextB, valueFont, rowHorizontalPadding, drawY);
			drawY += valueHeight;
			rowBoxA.setCharsCopy(viaText, true);
			UiUtils.layoutBuffer(rowBoxA, valueFont, 1, rowBoundsC.width - 2);
			layoutText(rowBoxA, valueFont, rowHorizontalPadding, drawY, valueHeight);
		}

		// Row D: ETA
		g.drawRect(rowBoundsD.left, rowBoundsD.top, rowBoundsD.width, rowBoundsD.height);
		drawY = rowBoundsD.top + rowPaddingStep;
		// Kind 5 uses a different label here and takes its time from onShow instead of
		// refreshTimes.
		drawText(route.kind == 5
			? labelVia : labelEta, labelFont, rowHorizontalPadding, drawY);
		drawY += labelHeight + rowPaddingStep;
		char[] arrivalText = route.kind == 5
			? arrivalTextB : arrivalTextA;
		rowBoxA.setCharsCopy(arrivalText, true);
		UiUtils.layoutBuffer(rowBoxA, valueFont, 1, rowBoundsD.width - 2);
		layoutText(rowBoxA, valueFont, rowHorizontalPadding, drawY, valueHeight);

		// Row E: Satellites
		g.drawRect(rowBoundsE.left, rowBoundsE.top, rowBoundsE.width, rowBoundsE.height);
		drawY = rowBoundsE.top + rowPaddingStep;
		drawText(labelArrival, labelFont, rowBoundsE.left + rowHorizontalPadding, drawY);
		drawY += labelHeight + rowPaddingStep;
		rowBoxA.setCharsCopy(etaSummary, true);
		UiUtils.layoutBuffer(rowBoxA, valueFont, 1, rowBoundsE.width - 2);
		layoutText(rowBoxA, valueFont, rowBoundsE.left + rowHorizontalPadding, drawY, valueHeight);

		// The returned bottom is handed to paintScroll.
		contentBottom = rowBoundsE.bottom + 2;
		return contentBottom;
	}

	public final void onShow()
	{
		titleText = route.targetSet.getDisplayText(false);
		if(route.targetSet.itemType == 11) {
			titleText = StringTable.getString(240);
		} else if(route.targetSet.itemType == 12) {
			titleText = StringTable.getString(484);
		}

		if(route.kind == 5) {
			// Sum the distance over the route items
			NavigationSession nav = session;
			int stamp = 0;
			int totalMeters = -1;
			// The stamp comes from the queue heading only for queue kinds 1 and 4; otherwise it
			// stays 0.
			if(nav.eventQueue.kind == 1
				|| nav.eventQueue.kind == 4) {
				stamp = nav.eventQueue.heading;
			}
			// When the stamp matches the engine status, the distance is the absolute difference
			// between startX and the engine flags.
			if(stamp == nav.engine.engine.getStatus()) {
				totalMeters = nav.eventQueue.startX
					- nav.engine.engine.getFlags();
				if(totalMeters < 0) {
					totalMeters = -totalMeters;
				}
			} else {
				int itemCount = nav.engine.holder.count();
				// Otherwise each holder item adds one leg: the item equal to the stamp adds
				// startX, and others found by addRecord add a score gap or a path length.
				for(int i = 0; i < itemCount; i++) {
					int pointId;
					if((pointId = nav.engine.holder.itemAt(i))
						== stamp) {
						totalMeters += nav.eventQueue.startX;
					} else if(nav.engine.engine.addRecord(
						pointId, nav.waypointBuffer)
						== 1) {
						int legMeters = -1;
						if(nav.waypointBuffer.muted) {
							boolean onLink = false;
							int[] linkIds;
							if((linkIds = nav.engine.engine.getIndices()) != null
								&& (linkIds[0] == nav.waypointBuffer.key
									|| linkIds.length > 1 && linkIds[1] == nav.waypointBuffer.key)) {
								onLink = true;
							}
							// The score gap is used only for muted waypoints whose key is not
							// among the engine's first two indices and whose level record has a
							// smaller score.
							if(!onLink
								&& nav.engine.engine.addRecord(nav.waypointBuffer.level, nav.routeBuffer) == 1
								&& nav.routeBuffer.score < nav.waypointBuffer.score) {
								legMeters = nav.waypointBuffer.score - nav.routeBuffer.score;
							}
						}
						// A leg that is still negative falls back to the path length from
						// setObject; if that lookup fails, the -1 itself is added.
						if(legMeters < 0
							&& nav.engine.engine.setObject(nav.waypointBuffer.key, nav.stateTracker) == 1) {
							legMeters = RouteGuide.pathLength(nav.stateTracker);
						}
						totalMeters += legMeters;
					}
				}
			}
			char[] tmp = UiUtils.formatNumber(
				AppSettings.isFastestMode(),
				totalMeters, (byte)1,
				(char)26, false);
			etaTextC = tmp;
			// The arrival time is the start mark's stamp passed through the owner's time
			// adjustment.
			now.setTime(session.owner.adjustTime(
				route.startMark.stamp));
			calendar.setTime(now);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			calendar.get(Calendar.AM_PM);
			arrivalTextB =
				UiUtils.formatHourMinute(hours, minutes);
		} else {
			refreshTimes();
		}
	}

	public final void onUpdate()
	{
		if(route.kind == 5) {
			return;
		}
		refreshTimes();
		repaint();
	}

	private void refreshTimes()
	{
		// Compute the displayed values from the session state
		NavigationSession nav = session;
		boolean hasLocation = false;
		// eventQueue is refreshed from bufferB before its heading is used as a record key.
		nav.eventQueue.copyFrom(nav.engine.bufferB);

		hasLocation = (nav.engine.engine
			.addRecord(
				nav.eventQueue.heading,
				nav.waypointBuffer) == 1);

		RecordState state;
		int eta = 0;
		int totalPlanned = 0;
		if(hasLocation) {
			state = route.startMark;
			// Remaining distance is the waypoint score less startX.
			totalPlanned = session.waypointBuffer.score
				- session.eventQueue.startX;

			NavigationSession current;
			current = session;
			int totalEstimatedRemaining = 0;
			if(current.engine.engine.
				addRecord(current.waypointBuffer
					.level,
					current.routeBuffer)
				== 1) {
				// Remaining time interpolates between the previous record and the waypoint.
				// Example: turns 100 and 400, scores 1000 and 4000 and startX 1500 give 100 + 300
				// * 1500 / 3000 = 250.
				int timeSpan = current.waypointBuffer
					.turns - current.routeBuffer.turns;
				int distanceSpan = current.waypointBuffer
					.score - current.routeBuffer.score;
				totalEstimatedRemaining =
					current.routeBuffer.turns;
				// A zero or negative distance span skips the scaled part, which also avoids
				// dividing by zero.
				if(distanceSpan > 0) {
					totalEstimatedRemaining +=
					timeSpan * current.eventQueue.startX / distanceSpan;
				}
			}
			eta = totalEstimatedRemaining;

			char[] s = UiUtils.formatNumber(
				AppSettings.isFastestMode(),
				totalPlanned, (byte)1,
				(char)26, false);
			etaTextA = s;
			StringBuffer str = new StringBuffer();
			str.append(UiUtils
				.formatDuration(eta, false,
					(byte)0));
			str.append(' ');
			str.append(StringTable.getString(318));
			etaTextB = UiUtils.processChars(
				str.toString().toCharArray());
			// eta is in seconds, so it is multiplied by 1000 before being added to the current
			// time in milliseconds.
			now.setTime(session.owner.adjustTime(
				System.currentTimeMillis() +
				eta * 1000));
			calendar.setTime(now);
			int hours = calendar.get(
				Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(
				Calendar.MINUTE);
			calendar.get(Calendar.AM_PM);
			arrivalTextA =
				UiUtils.formatHourMinute(hours,
					minutes);
			// viaText is cleared on each refresh and set again only when a matching incident has a
			// positive level.
			viaText = null;

			if(Colors.trafficEnabled) {
				TrafficIncident incident = new TrafficIncident();
				if(session.matchesAt(incident, session.engine.bufferB.weight) &&
					incident.level > 0) {
					// String 336 gets the incident level in place of its <minutes> placeholder.
					char[] chars =
						StringTable
						.getStringIfPresent(
							336,
							"<minutes>",
							String.valueOf(
								incident.level));
					viaText = chars;
				}
			}
		} else {
			// Without the waypoint record, distance and time keep their last values and only the
			// summary reads cacheMark.
			state = route.cacheMark;
		}
		// The summary text is used only when the state has flags set and a satellite count other than -1.
		// Otherwise it shows dashes.
		etaSummary =
			state.flags != 0 && state.satellites != -1
			? UiUtils.textFor(state.satellites)
			: UiUtils.dashes;
	}

	public final void onTick()
	{
		onUpdate();
	}
}
