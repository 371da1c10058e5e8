package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import stubs.gps.BluetoothGps;
import stubs.gps.Fix;
import stubs.gps.Track;
import stubs.gps.UdpGps;
import stubs.server002.NavServer;
import stubs.server002.Places;

/**
 * Starts SonyEr from its JAD in MicroEmulator's headless device, against the server stand-in as
 * HTTP proxy. The MIDlet's classes live in MicroEmulator's own class loader, so they are reached
 * by reflection.
 */
public class StartupTest {
	private NavServer server;
	/** the last URL the MIDlet handed to the platform */
	private static volatile String dialled;
	private ClassLoader loader;
	private Object controller;

	@Before
	public void startServer() throws Exception {
		server = new NavServer(Places.load("/server002/places.csv"), new File("src/main/resources"));
		int port = server.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stop() throws Exception {
		if (loader != null) {
			MIDletBridge.getMIDletAccess().destroyApp(true);
		}
		server.stop();
	}

	@Test
	public void licenceRefusedThenMainMenuEntriesOpenTheirPanes() throws Throwable {
		Object controller = startMidlet();
		Object stack = waitFor("unnamed.GameController", controller, "screenStack");
		Object registry = get("unnamed.GameController", controller, "componentRegistry");
		Object sync = null;
		Object billing = null;
		Object inbox = null;
		// Start-up ends with onStarted, which opens the SMS inbox's connection (handler 700).
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (billing == null || inbox == null
				|| ((Boolean) get("unnamed.SyncController", null, "connecting")).booleanValue())) {
			Thread.sleep(100);
			sync = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(211));
			billing = sync == null ? null : get("unnamed.SyncController", sync, "billing");
			inbox = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(700));
		}
		assertNotNull("start-up ended", inbox);

		// (a) the licence request goes to the stand-in, which refuses (its answer names the
		// packages on offer): not signed in, the licence text says so (string 188), and the
		// main menu stays.
		assertNotNull("the licence controller asked the server", billing);
		assertNotNull("the stand-in answered", get("unnamed.RemoteRequest", billing, "choices"));
		assertFalse(((Boolean) get("unnamed.RemoteRequest", billing, "ready")).booleanValue());
		assertFalse("the request was answered", ((Boolean) get("unnamed.SyncController", null, "connecting")).booleanValue());
		assertFalse("not signed in", ((Boolean) get("unnamed.SyncController", null, "signedIn")).booleanValue());
		Object refused = call(null, "unnamed.StringTable", "getStringReplacedWith", new Class[] { int.class, String.class, String.class },
				Integer.valueOf(188), "<app_name>", get("unnamed.ServerConfig", null, "appName"));
		assertNotNull(refused);
		assertEquals(refused, get("unnamed.SyncController", sync, "bodyText"));
		assertEquals(100, currentId(stack));
		assertEquals("MainMenu", get("unnamed.ScreenStack", stack, "current").getClass().getSimpleName());

		// (b) the state a completed intro leaves: the licence controller closes the intro as
		// its last step does (SyncController.close), the licence still unpaid. Each main-menu
		// entry is then chosen as the menu dispatches it and must show its pane.
		Class command = Class.forName("unnamed.CommandItem", false, loader);
		// {entry: icon slot or command index, kind: 0 icon, 1 command, 2 back key, pane it shows}
		int[][] entries = { { 0, 0, 600 }, // plan route: the location picker for the route
				{ 1, 0, 101 }, // my location
				{ 2, 0, 1000 }, // POI: the content main page
				{ 4, 0, 650 }, // address book
				{ 3, 0, 213 }, // upgrade
				{ 6, 0, 9 }, // preferences
				{ 5, 0, 702 }, // inbox (its dialog keeps the keys after the intro is closed over it)
				{ 0, 1, 6 }, // help
				{ 1, 1, 1 }, // about
				{ 3, 1, 112 }, // call
				{ 0, 2, 4 } }; // exit (back key; Colors.isPremium is off): its confirmation
		for (int i = 0; i < entries.length; i++) {
			call(sync, "close", new Class[] { boolean.class }, Boolean.FALSE);
			assertFalse(((Boolean) get("unnamed.AppSettings", null, "introPending")).booleanValue());
			assertEquals(100, currentId(stack));
			Object menu = get("unnamed.ScreenStack", stack, "current");
			if (entries[i][1] == 0) {
				Object icon = ((Object[]) get("unnamed.MainMenu", menu, "icons"))[entries[i][0]];
				assertNotNull("icon " + entries[i][0], icon);
				// the menu, once shown, lists the row; Up to the top, Down to the row, then Fire opens it
				for (int t = 0; t < 50 && get("unnamed.MainCanvas", get("unnamed.Screen", menu, "owner"), "displayedScreen") != menu; t++) {
					Thread.sleep(100);
				}
				Thread.sleep(300);
				assertTrue("row " + entries[i][0] + " listed", ((Boolean) get("unnamed.Element", icon, "attached")).booleanValue());
				for (int k = 0; k < 8; k++) {
					press(Canvas.UP);
				}
				for (int k = 0; k < 16 && get("unnamed.ChoiceList", menu, "focusItem") != icon; k++) {
					press(Canvas.DOWN);
				}
				assertEquals("row " + entries[i][0] + " focused", icon, get("unnamed.ChoiceList", menu, "focusItem"));
				press(Canvas.FIRE);
			} else if (entries[i][1] == 1) {
				Object item = ((Object[]) get("unnamed.MainMenu", menu, "commands"))[entries[i][0]];
				assertNotNull("command " + entries[i][0], item);
				call(menu, "unnamed.MainMenu", "onCommand", new Class[] { command }, item);
			} else {
				call(menu, "unnamed.MainMenu", "onBack", new Class[0]);
			}
			for (int t = 0; t < 300 && currentId(stack) != entries[i][2]; t++) {
				Thread.sleep(100);
			}
			assertEquals("entry " + i, entries[i][2], currentId(stack));
			// the inbox shows itself again once the stand-in has answered its list request
			Object inboxList = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(702));
			Object lists = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(652));
			for (int t = 0; t < 50 && inboxList != null && (((Boolean) get("unnamed.SmsInbox", inboxList, "pendingOpen")).booleanValue()
					|| ((Boolean) get("unnamed.PoiRouteLoader", lists, "busy")).booleanValue()); t++) {
				Thread.sleep(100);
			}
			if (inboxList != null) {
				Thread.sleep(500);
			}
			Object shown = get("unnamed.MainCanvas", MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent(), "displayedScreen");
			assertEquals("entry " + i + " on the canvas", entries[i][2],
					((Integer) call(shown, "unnamed.Screen", "getId", new Class[0])).intValue());
		}
		assertFalse("still not signed in", ((Boolean) get("unnamed.SyncController", null, "signedIn")).booleanValue());
	}

	// Plan route, then Address in the location picker (600): the address entry (601) shows the
	// selected country, and a street typed on the keypad by multi-tap, each letter ended by the
	// pause, lands in its field; digits typed into the house number land as digits.
	@Test
	public void addressTypedOnTheKeypadLandsInItsField() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 0);
		waitForPane(stack, 600);
		Object picker = get("unnamed.ScreenStack", stack, "current");
		for (int k = 0; k < 8 && !"Address".equals(call(get("unnamed.ChoiceList", picker, "focusItem"), "unnamed.Element", "getText", new Class[0])); k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 601);
		Object entry = get("unnamed.ScreenStack", stack, "current");
		Object[] fields = (Object[]) get("unnamed.AddressEntryScreen", entry, "items");
		assertEquals("United Kingdom", call(fields[0], "unnamed.Element", "getText", new Class[0]));
		for (int k = 0; k < 8 && get("unnamed.ChoiceList", entry, "focusItem") != fields[2]; k++) {
			press(Canvas.DOWN);
		}
		int[] keys = { Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM8 };
		for (int i = 0; i < keys.length; i++) {
			call(get("unnamed.Screen", entry, "owner"), "keyPressed", new Class[] { int.class }, Integer.valueOf(keys[i]));
			call(get("unnamed.Screen", entry, "owner"), "keyReleased", new Class[] { int.class }, Integer.valueOf(keys[i]));
			Thread.sleep(1500);
		}
		press(Canvas.DOWN);
		assertEquals("aat", get("unnamed.ActionItem", fields[2], "value"));
		// the house number is numeric: keys 1 and 2 type digits
		type(entry, fields[5], new int[][] { { Canvas.KEY_NUM1, 1 }, { Canvas.KEY_NUM2, 1 } });
		press(Canvas.DOWN);
		assertEquals("12", get("unnamed.ActionItem", fields[5], "value"));
	}

	// Plan route, Address: Germany from the country list, "hi" and "ha" typed as city and street,
	// Search: the stand-in's street is listed (602), and choosing it shows the route pane (300)
	// with it as the destination.
	@Test
	public void chosenAddressBecomesTheRouteDestination() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		Object destination = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "defaultSet");
		assertTrue(String.valueOf(call(destination, "unnamed.AbstractPlace", "getDisplayText", new Class[] { boolean.class }, Boolean.TRUE)).startsWith("Hauptstrasse"));
	}

	// The route pane (300) to the stand-in's street labels its rows: the destination, Drive (429)
	// focused, Walk. Drive from (Options, Select) opens the location picker (600) for the origin;
	// the same street chosen there is refused with 83, after which the pane keeps its destination.
	// Plan route's next pick is the destination again (it was taken as the origin, refused with 83).
	@Test
	public void routePaneDrivesFromAChosenOriginNotTheDestination() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		Object route = get("unnamed.ScreenStack", stack, "current");
		Object[] rows = (Object[]) get("unnamed.DirectionsScreen", route, "navButtons");
		assertTrue(String.valueOf(text(rows[0])), String.valueOf(text(rows[0])).startsWith("Hauptstrasse"));
		assertEquals(string(429), text(rows[1]));
		assertEquals(rows[1], get("unnamed.ChoiceList", route, "focusItem"));
		softKey(-6); // Options: the menu opens on Drive from
		softKey(-6); // Select
		chooseAddress(stack);
		waitForPane(stack, 2);
		assertEquals(string(83), shownMessage());
		press(Canvas.FIRE); // back to the origin's results, and back to the route pane
		waitForPane(stack, 602);
		softKey(-11);
		waitForPane(stack, 601);
		softKey(-11);
		waitForPane(stack, 600);
		softKey(-11);
		waitForPane(stack, 300);
		assertTrue(String.valueOf(text(rows[0])), String.valueOf(text(rows[0])).startsWith("Hauptstrasse"));
		Object destination = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "defaultSet");
		softKey(-11);
		waitForPane(stack, 100);
		routePaneToTheStreet(stack);
		assertTrue("a new destination", destination != get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "defaultSet"));
	}

	// With a GPS fix: Walk on the route pane with no destination yet (back from the picker) is
	// refused with 82; the stand-in's street chosen as the destination, Walk shows the walking
	// directions (500): the stand-in's first maneuver over its map.
	@Test
	public void walkIsRefusedWithoutADestinationThenShowsTheDirections() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			openMenuRow(stack, 0);
			waitForPane(stack, 600);
			softKey(-11); // back: the route pane
			waitForPane(stack, 300);
			Object route = get("unnamed.ScreenStack", stack, "current");
			press(Canvas.DOWN);
			press(Canvas.FIRE); // Walk
			waitForPane(stack, 2);
			assertEquals(string(82), shownMessage());
			press(Canvas.FIRE);
			waitForPane(stack, 300);
			focus(route, ((Object[]) get("unnamed.DirectionsScreen", route, "navButtons"))[0]);
			press(Canvas.FIRE); // the destination
			chooseAddress(stack);
			waitForPane(stack, 300);
			press(Canvas.DOWN);
			press(Canvas.FIRE); // Walk
			waitForPane(stack, 500);
			Object viewer = get("unnamed.ScreenStack", stack, "current");
			Object list = get("unnamed.DirectionsSession", get("unnamed.ReaderScreen", viewer, "reader"), "currentList");
			for (int t = 0; t < 300 && get("unnamed.MapScreen", viewer, "mapImage") == null; t++) {
				Thread.sleep(100);
			}
			assertNotNull("the map shown", get("unnamed.MapScreen", viewer, "mapImage"));
			Object shown = ((Object[]) get("unnamed.RouteData", list, "segments"))[((Integer) get("unnamed.RouteData", list, "endOffset")).intValue()];
			assertTrue(String.valueOf(get("unnamed.SelectionItem", shown, "label")), String.valueOf(get("unnamed.SelectionItem", shown, "label")).startsWith("Start on"));
		} finally {
			gps.stop();
		}
	}

	// With a GPS fix, Walk to the stand-in's street: the directions viewer (500) heads its page
	// with the maneuver (its map from the stand-in); key 3 turns to the next maneuver, key 9
	// back to the first; the last page (the arrival, which the stand-in left out) shows its map.
	@Test
	public void directionsPagesTurnByKeys() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			routePaneToTheStreet(stack);
			press(Canvas.DOWN);
			press(Canvas.FIRE); // Walk
			waitForPane(stack, 500);
			Object viewer = get("unnamed.ScreenStack", stack, "current");
			Object list = get("unnamed.DirectionsSession", get("unnamed.ReaderScreen", viewer, "reader"), "currentList");
			String first = pageShown(viewer, list, 0);
			key(Canvas.KEY_NUM3);
			String second = pageShown(viewer, list, 1);
			assertFalse(second, second.equals(first));
			key(Canvas.KEY_NUM9);
			assertEquals(first, pageShown(viewer, list, 0));
			int last = ((Integer) get("unnamed.RouteData", list, "count")).intValue() - 1;
			for (int p = 0; p < last; p++) {
				key(Canvas.KEY_NUM3);
			}
			pageShown(viewer, list, last);
		} finally {
			gps.stop();
		}
	}

	/** Waits for the viewer's map of the given page; returns the maneuver its header shows. */
	private String pageShown(Object viewer, Object list, int page) throws Throwable {
		for (int t = 0; t < 300 && (get("unnamed.MapScreen", viewer, "mapImage") == null
				|| ((Integer) get("unnamed.RouteData", list, "endOffset")).intValue() != page); t++) {
			Thread.sleep(100);
		}
		assertEquals(page, ((Integer) get("unnamed.RouteData", list, "endOffset")).intValue());
		assertNotNull("the map shown", get("unnamed.MapScreen", viewer, "mapImage"));
		Object lines = get("unnamed.ReaderScreen", viewer, "scrollBar");
		String header = new String((char[]) call(lines, "unnamed.TextLayout", "getChars", new Class[] { boolean.class }, Boolean.FALSE));
		Object shown = ((Object[]) get("unnamed.RouteData", list, "segments"))[page];
		String maneuver = (String) get("unnamed.SelectionItem", shown, "label");
		assertTrue(header, maneuver.startsWith(header.substring(0, 8)));
		return maneuver;
	}

	private void key(int code) throws Throwable {
		Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		call(canvas, "keyPressed", new Class[] { int.class }, Integer.valueOf(code));
		call(canvas, "keyReleased", new Class[] { int.class }, Integer.valueOf(code));
		Thread.sleep(300);
	}

	private Object text(Object row) throws Throwable {
		return call(row, "unnamed.Element", "getText", new Class[0]);
	}

	private Object string(int id) throws Throwable {
		return call(null, "unnamed.StringTable", "getString", new Class[] { int.class }, Integer.valueOf(id));
	}

	/** The text of the message pane (2) shown. */
	private Object shownMessage() throws Throwable {
		return ((Object[]) get("unnamed.MainHandler", get("unnamed.GameController", controller, "imageLoader"), "names"))[0];
	}

	/** In the location picker (600): Address, Germany from the country list, "hi" and "ha" typed as city and street, Search, and the stand-in's street chosen. */
	private void chooseAddress(Object stack) throws Throwable {
		chooseAddress(stack, new int[][] { { Canvas.KEY_NUM4, 2 }, { Canvas.KEY_NUM2, 1 } }, "Hauptstrasse");
	}

	/** In the picker (600), Address: Germany, city "hi", the street typed, Search; Fire on the hit starting so. */
	private void chooseAddress(Object stack, int[][] street, String hit) throws Throwable {
		waitForPane(stack, 600);
		Object picker = get("unnamed.ScreenStack", stack, "current");
		for (int k = 0; k < 8 && !"Address".equals(focusText(picker)); k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 601);
		Object entry = get("unnamed.ScreenStack", stack, "current");
		Object[] fields = (Object[]) get("unnamed.AddressEntryScreen", entry, "items");
		for (int k = 0; k < 8 && get("unnamed.ChoiceList", entry, "focusItem") != fields[0]; k++) {
			press(Canvas.UP);
		}
		press(Canvas.FIRE);
		for (int t = 0; t < 50 && currentId(stack) == 601; t++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		Object countries = get("unnamed.ScreenStack", stack, "current");
		for (int k = 0; k < 8 && !"Germany".equals(focusText(countries)); k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 601);
		assertEquals("Germany", call(fields[0], "unnamed.Element", "getText", new Class[0]));
		type(entry, fields[1], new int[][] { { Canvas.KEY_NUM4, 2 }, { Canvas.KEY_NUM4, 3 } });
		type(entry, fields[2], street);
		for (int k = 0; k < 8 && get("unnamed.ChoiceList", entry, "focusItem") != fields[6]; k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		Object results = focusedResults(stack, 602);
		assertTrue(focusText(results), focusText(results).startsWith(hit));
		press(Canvas.FIRE);
	}

	/** Focuses the field and types letters by multi-tap: each {key, presses}, ended by the pause. */
	private void type(Object pane, Object field, int[][] letters) throws Throwable {
		for (int k = 0; k < 8 && get("unnamed.ChoiceList", pane, "focusItem") != field; k++) {
			press(Canvas.DOWN);
		}
		Object canvas = get("unnamed.Screen", pane, "owner");
		for (int i = 0; i < letters.length; i++) {
			for (int n = 0; n < letters[i][1]; n++) {
				call(canvas, "keyPressed", new Class[] { int.class }, Integer.valueOf(letters[i][0]));
				call(canvas, "keyReleased", new Class[] { int.class }, Integer.valueOf(letters[i][0]));
			}
			Thread.sleep(1500);
		}
	}

	/** Waits for the results pane and its focused first row (the server's answer); returns the pane. */
	private Object focusedResults(Object stack, int id) throws Throwable {
		waitForPane(stack, id);
		Object results = get("unnamed.ScreenStack", stack, "current");
		for (int t = 0; t < 300 && focusText(results) == null; t++) {
			Thread.sleep(100);
		}
		return results;
	}

	private String focusText(Object list) throws Throwable {
		Object focus = get("unnamed.ChoiceList", list, "focusItem");
		return focus == null ? null : (String) call(focus, "unnamed.Element", "getText", new Class[0]);
	}

	private void waitForPane(Object stack, int id) throws Throwable {
		for (int t = 0; t < 300 && currentId(stack) != id; t++) {
			Thread.sleep(100);
		}
		assertEquals(id, currentId(stack));
		Object pane = get("unnamed.ScreenStack", stack, "current");
		for (int t = 0; t < 50 && get("unnamed.MainCanvas", get("unnamed.Screen", pane, "owner"), "displayedScreen") != pane; t++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
	}

	// Emulator mode: the MIDlet's DatagramListener (RouteThread starts it) hears the UDP stand-in;
	// "my location" opens the GPS status pane (101), which must show a fix of the track.
	@Test
	public void gpsStatusPaneShowsTheTrack() throws Throwable {
		Track track = Track.load(Track.DEFAULT);
		UdpGps gps = new UdpGps(track, UdpGps.PORT);
		new Thread(gps).start();
		try {
			Object controller = startMidlet();
			Object stack = waitFor("unnamed.GameController", controller, "screenStack");
			Object registry = get("unnamed.GameController", controller, "componentRegistry");
			Object fix = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "startMark");
			Object sync = null;
			for (int t = 0; t < 300 && (sync == null || ((Integer) get("unnamed.RecordState", fix, "flags")).intValue() != 1); t++) {
				Thread.sleep(100);
				sync = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(211));
			}
			assertEquals("a GPS fix", 1, ((Integer) get("unnamed.RecordState", fix, "flags")).intValue());
			call(sync, "close", new Class[] { boolean.class }, Boolean.FALSE);
			Object menu = get("unnamed.ScreenStack", stack, "current");
			Object icon = ((Object[]) get("unnamed.MainMenu", menu, "icons"))[1];
			call(menu, "unnamed.MainMenu", "onItemFocused", new Class[] { Class.forName("unnamed.Element", false, loader) }, icon);
			for (int t = 0; t < 50 && currentId(stack) != 101; t++) {
				Thread.sleep(100);
			}
			assertEquals(101, currentId(stack));
			Object pane = get("unnamed.ScreenStack", stack, "current");
			Object shown = get("unnamed.TrafficScreen", get("unnamed.GpsStatusScreen", pane, "model"), "menuModel");
			int lat = ((Integer) get("unnamed.RecordState", shown, "startTime")).intValue();
			int lon = ((Integer) get("unnamed.RecordState", shown, "endTime")).intValue();
			int speed = ((Integer) get("unnamed.RecordState", shown, "speedTenths")).intValue();
			int course = ((Integer) get("unnamed.RecordState", shown, "heading")).intValue();
			Fix shownFix = null;
			for (int i = 0; i < track.size(); i++) {
				Fix f = track.fix(i, 0);
				if (Math.abs(f.latitude * 1e6 - lat) < 3 && Math.abs(f.longitude * 1e6 - lon) < 3) {
					assertEquals(null, shownFix);
					shownFix = f;
				}
			}
			assertNotNull("the pane shows a fix of the track", shownFix);
			assertEquals(shownFix.speedMetresPerSecond() * 10, speed, 1.5);
			assertEquals((int) shownFix.course, course);
			assertEquals(new String((char[]) call(null, "unnamed.UiUtils", "formatCoordinate", new Class[] { int.class, byte.class }, lat, (byte) 0)).trim(),
					new String((char[]) get("unnamed.GpsStatusScreen", pane, "startText")).trim());
			assertEquals(new String((char[]) call(null, "unnamed.UiUtils", "getCompassDirection", new Class[] { int.class }, course)),
					new String((char[]) get("unnamed.GpsStatusScreen", pane, "compassText")));
			// the pane shows whole m/s in km/h
			String speedText = new String((char[]) get("unnamed.GpsStatusScreen", pane, "speedText"));
			assertEquals(speedText, shownFix.speed, Integer.parseInt(speedText.substring(0, speedText.indexOf(' '))), 3.7);
		} finally {
			gps.stop();
		}
	}

	// Route pane (300), "show on map": the map pane (499) draws the stand-in's map with its
	// commands; the cursor moved right and Fire selects the point there, whose details (102) show
	// the stand-in's address of it.
	@Test
	public void pointSelectedOnTheMapShowsItsAddress() throws Throwable {
		Object stack = showOnMap();
		Object map = get("unnamed.ScreenStack", stack, "current");
		assertNotNull("the map image", get("unnamed.MapScreen", map, "mapImage"));
		assertTrue("its commands", ((Integer) get("unnamed.Screen", map, "commandCount")).intValue() > 5);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		waitForPane(stack, 102);
		Object details = call(get("unnamed.GameController", controller, "componentRegistry"), "getHandler", new Class[] { int.class }, Integer.valueOf(102));
		for (int t = 0; t < 50 && get("unnamed.DetailsModel", details, "subtitle") == null; t++) {
			Thread.sleep(100);
		}
		assertTrue(String.valueOf(get("unnamed.DetailsModel", details, "subtitle")), String.valueOf(get("unnamed.DetailsModel", details, "subtitle")).startsWith("Hauptstrasse"));
	}

	// With a GPS fix, the point selected on the map (102), Navigate: Walk on the route pane shows
	// the directions to it (500); their Route menu asks "End the current route?" (65, it read
	// "Loading...") and Yes ends the route at the main menu, which is shown (it was popped to
	// but not shown, so the question stayed on the screen).
	@Test
	public void routeToAMapPointEndsAtTheMainMenuFromItsRouteMenu() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = showOnMap();
			waitForAFix();
			press(Canvas.RIGHT);
			press(Canvas.FIRE);
			waitForPane(stack, 102);
			optionsRow(1); // Navigate
			waitForPane(stack, 300);
			press(Canvas.DOWN);
			press(Canvas.FIRE); // Walk
			waitForPane(stack, 500);
			optionsRow(0); // Route menu
			waitForPane(stack, 4);
			assertEquals("End the current route?", get("unnamed.MainHandler", get("unnamed.GameController", controller, "imageLoader"), "text"));
			optionsRow(1); // Yes
			waitForPane(stack, 100);
		} finally {
			gps.stop();
		}
	}

	// The platform ending the program (destroyApp) ends its route thread, which went on saving the
	// program's settings (with each new fix) over those a later start had saved.
	@Test
	public void endedProgramStopsItsRouteThread() throws Throwable {
		mainMenu();
		Thread routeThread = (Thread) get("unnamed.GameController", controller, "routeWorker");
		assertTrue(routeThread.isAlive());
		MIDletBridge.getMIDletAccess().destroyApp(true);
		loader = null; // ended here, not by stop()
		routeThread.join(5000);
		assertFalse("the route thread ended", routeThread.isAlive());
	}

	// Main menu, Inbox: the inbox (702) opens once, when the stand-in has answered its list
	// request, and Close in its Options menu leaves it for the main menu.
	@Test
	public void inboxIsLeftByItsCloseCommand() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 5);
		waitForPane(stack, 702);
		Thread.sleep(1000);
		optionsRow(3); // Close
		waitForPane(stack, 100);
	}

	// Route pane (300), "show on map", then Zoom in from the map's Options menu: a step up on the
	// zoom bar and Fire load the stand-in's map at the new zoom, and the map's commands come back.
	@Test
	public void mapZoomedInRedrawsAtTheNewZoom() throws Throwable {
		Object stack = showOnMap();
		Object map = get("unnamed.ScreenStack", stack, "current");
		Object model = get("unnamed.MapScreen", map, "mapModel");
		int zoom = ((Integer) call(model, "unnamed.RouteNavigator", "getZoomLevel", new Class[0])).intValue();
		Object image = get("unnamed.MapScreen", map, "mapImage");
		optionsRow(1); // Zoom in
		press(Canvas.UP);
		press(Canvas.FIRE);
		for (int t = 0; t < 300 && get("unnamed.MapScreen", map, "mapImage") == image; t++) {
			Thread.sleep(100);
		}
		assertTrue("the map redrawn", get("unnamed.MapScreen", map, "mapImage") != image);
		assertEquals(zoom - 1, ((Integer) call(model, "unnamed.RouteNavigator", "getZoomLevel", new Class[0])).intValue());
		assertTrue("its commands", ((Integer) get("unnamed.Screen", map, "commandCount")).intValue() > 5);
	}

	// Plan route, Address: a city typed in full ("hil") is searched and chosen; the next time, Fire on
	// the empty city field lists it among the recent cities (2003), and the one chosen there is the
	// field's value, which Search sends (it was shown but not kept). Each opening of the list lists
	// the recent texts once (the rows of earlier openings stayed; a row past them threw).
	@Test
	public void recentCityChosenIsSearched() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		Object[] fields = addressEntry(stack);
		Object entry = get("unnamed.ScreenStack", stack, "current");
		type(entry, fields[1], new int[][] { { Canvas.KEY_NUM4, 2 }, { Canvas.KEY_NUM4, 3 }, { Canvas.KEY_NUM5, 3 } });
		type(entry, fields[2], new int[][] { { Canvas.KEY_NUM4, 2 }, { Canvas.KEY_NUM2, 1 } });
		focus(entry, fields[6]);
		press(Canvas.FIRE);
		waitForPane(stack, 602);
		for (int t = 0; t < 100 && focusText(get("unnamed.ScreenStack", stack, "current")) == null; t++) {
			Thread.sleep(100);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 300);
		fields = addressEntry(stack);
		type(entry, fields[1], new int[0][]);
		press(Canvas.FIRE);
		waitForPane(stack, 2003);
		assertEquals("hil", focusText(get("unnamed.ScreenStack", stack, "current")));
		press(Canvas.FIRE);
		waitForPane(stack, 601);
		assertEquals("hil", get("unnamed.ActionItem", fields[1], "value"));
		press(Canvas.FIRE); // opened again, it lists each recent text once (it kept earlier rows)
		waitForPane(stack, 2003);
		Object recent = get("unnamed.ScreenStack", stack, "current");
		assertEquals(get("unnamed.HistoryStore", null, "recentNameCount"), call(recent, "unnamed.ChoiceList", "getItemCount", new Class[0]));
		press(Canvas.DOWN); // the last row fills in its text
		press(Canvas.FIRE);
		waitForPane(stack, 601);
		assertEquals("hil", get("unnamed.ActionItem", fields[1], "value"));
		type(entry, fields[2], new int[][] { { Canvas.KEY_NUM4, 2 }, { Canvas.KEY_NUM2, 1 } });
		focus(entry, fields[6]);
		press(Canvas.FIRE);
		waitForPane(stack, 602);
	}

	// Plan route: Back chosen in the location picker's (600) Options menu leaves it for the route
	// pane (300) it was opened over.
	@Test
	public void pickerIsLeftByBackInItsMenu() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 0);
		waitForPane(stack, 600);
		optionsRow(1); // Options: Select, Back
		waitForPane(stack, 300);
	}

	// Plan route: Select chosen in the location picker's Options menu opens its focused row (the
	// address entry), as Fire does (the menu's Select left the pane like Back).
	@Test
	public void pickerRowIsOpenedBySelectInItsMenu() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 0);
		waitForPane(stack, 600);
		press(Canvas.DOWN); // Address
		optionsRow(0); // Options: Select, Back
		waitForPane(stack, 601);
	}

	// Cell-ID position: the phone offers its cell (LAC 0x1267 = 4711, cell 0x2775 = 10101, MCC 262,
	// MNC 01) as Sony Ericsson system properties; opening POI asks the server for the cell's
	// position (request 19), and its reply (29) from the stand-in's cell table is the fix kept in
	// the game state (Hildesheim, 800 m, valid for a while).
	@Test
	public void cellPositionComesFromTheServersCellTable() throws Throwable {
		String[][] cell = { { "mcc", "262" }, { "mnc", "01" }, { "cmcc", "262" }, { "cmnc", "01" }, { "lac", "1267" }, { "cellid", "2775" } };
		for (int i = 0; i < cell.length; i++) {
			MIDletSystemProperties.setProperty("com.sonyericsson.net." + cell[i][0], cell[i][1]);
		}
		try {
			Object stack = mainMenu();
			openMenuRow(stack, 2);
			waitForPane(stack, 1000);
		} finally {
			for (int i = 0; i < cell.length; i++) {
				MIDletSystemProperties.clearProperty("com.sonyericsson.net." + cell[i][0]);
			}
		}
		Object stamp = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "stamp");
		for (int t = 0; t < 300 && !((Boolean) call(stamp, "isValid", new Class[0])).booleanValue(); t++) {
			Thread.sleep(100);
		}
		assertEquals(52150500, ((Integer) get("unnamed.Expiry", stamp, "first")).intValue());
		assertEquals(9950900, ((Integer) get("unnamed.Expiry", stamp, "second")).intValue());
		assertEquals(800, ((Integer) get("unnamed.Expiry", stamp, "third")).intValue());
	}

	// Inbox (702) with a received location (sent from GPS status, Send by SMS): Delete, the
	// first row of its Options menu, asks "Delete this message?" (66, it read "Message options"),
	// and Yes removes the entry.
	@Test
	public void inboxDeleteAsksAndRemovesTheEntry() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenu();
			openMenuRow(stack, 1);
			waitForPane(stack, 101);
			optionsRow(0); // Send by SMS
			waitForPane(stack, 701);
			Object sms = get("unnamed.ScreenStack", stack, "current");
			type(sms, get("unnamed.MessagePreviewScreen", sms, "messageField"), new int[][] { { Canvas.KEY_NUM2, 4 } });
			press(Canvas.DOWN);
			optionsRow(0); // Send
			for (int t = 0; t < 300 && ((Integer) get("unnamed.SmsInbox", null, "cacheCount")).intValue() == 0; t++) {
				Thread.sleep(100);
			}
			waitForPane(stack, 2);
			press(Canvas.FIRE); // closes "The message was sent."
			waitForPane(stack, 101);
			optionsRow(1); // Close
			waitForPane(stack, 100);
			openMenuRow(stack, 5);
			waitForPane(stack, 702);
			assertEquals(1, ((Integer) get("unnamed.SmsInbox", null, "cacheCount")).intValue());
			optionsRow(0); // Delete
			waitForPane(stack, 4);
			assertEquals("Delete this message?", string(66));
			optionsRow(1); // Yes
			waitForPane(stack, 702);
			assertEquals(0, ((Integer) get("unnamed.SmsInbox", null, "cacheCount")).intValue());
		} finally {
			gps.stop();
		}
	}

	// Fire on a row of an Options menu chooses it as Select does: Close (-14) in Help's menu goes
	// back to the main menu (Fire sent it to the pane's onCommand, where it did nothing).
	@Test
	public void fireOnCloseInAMenuLeavesThePane() throws Throwable {
		Object stack = mainMenu();
		optionsRow(1); // Help
		waitForPane(stack, 6);
		softKey(-6); // Options: Licence, Close, Exit
		Thread.sleep(1000); // the menu slides in
		press(Canvas.DOWN);
		press(Canvas.FIRE); // Close
		waitForPane(stack, 100);
	}

	/** Options (left soft key), Down to the row of its menu, Select. */
	private void optionsRow(int row) throws Throwable {
		softKey(-6);
		Thread.sleep(1000); // the menu slides in
		for (int k = 0; k < row; k++) {
			press(Canvas.DOWN);
		}
		softKey(-6);
	}

	/** From the route pane back to the main menu, Plan route, Address: returns the address entry's (601) fields. */
	private Object[] addressEntry(Object stack) throws Throwable {
		softKey(-11);
		waitForPane(stack, 100);
		openMenuRow(stack, 0);
		waitForPane(stack, 600);
		Object picker = get("unnamed.ScreenStack", stack, "current");
		for (int k = 0; k < 8 && !"Address".equals(focusText(picker)); k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 601);
		return (Object[]) get("unnamed.AddressEntryScreen", get("unnamed.ScreenStack", stack, "current"), "items");
	}

	/** From the main menu, Plan route to the stand-in's street: the route pane (300). */
	private void routePaneToTheStreet(Object stack) throws Throwable {
		openMenuRow(stack, 0);
		chooseAddress(stack);
		waitForPane(stack, 300);
	}

	/** From the route pane (300), Options, Drive from the street Schillerstrasse: guidance (400), this way without the full-version check. */
	private void driveFromAnotherStreet(Object stack) throws Throwable {
		driveFrom(stack, new int[][] { { Canvas.KEY_NUM7, 4 }, { Canvas.KEY_NUM2, 3 } }, "Schillerstrasse");
	}

	/** From the route pane (300), Options, Drive from the street typed (its hit starting so): guidance (400). */
	private void driveFrom(Object stack, int[][] street, String hit) throws Throwable {
		softKey(-6); // Options: the menu opens on Drive from
		softKey(-6); // Select
		chooseAddress(stack, street, hit);
		for (int t = 0; t < 300 && currentId(stack) != 400; t++) {
			Thread.sleep(100); // the stand-in's route loads
		}
		waitForPane(stack, 400);
	}

	/** Options, Route menu, "End the current route?" (4), Yes: the main menu (100). */
	private void endRoute(Object stack) throws Throwable {
		menuEntry("Route menu");
		waitForPane(stack, 4);
		menuEntry("Yes");
		waitForPane(stack, 100);
	}

	/** The UDP stand-in sending the default track, started; the caller stops it. */
	private static UdpGps trackStarted() throws IOException {
		UdpGps gps = new UdpGps(Track.load(Track.DEFAULT), UdpGps.PORT);
		new Thread(gps).start();
		return gps;
	}

	/** Plan route to the stand-in's street, then "show on map" from the route pane: returns the stack at the map (499). */
	private Object showOnMap() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		Object route = get("unnamed.ScreenStack", stack, "current");
		focus(route, ((Object[]) get("unnamed.DirectionsScreen", route, "navButtons"))[3]);
		press(Canvas.FIRE);
		waitForPane(stack, 499);
		return stack;
	}

	// On a phone (not the emulator, so the GPS source is the Bluetooth receiver's serial port):
	// back from the background, the Bluetooth GPS pane (111) lists the receiver the inquiry
	// found; the left soft key (Select) connects it through btspp, and "my location" (101) then
	// shows a fix of its track.
	@Test
	public void bluetoothReceiverFoundOnResumeIsSelectedAndFeedsTheGpsStatus() throws Throwable {
		Track track = Track.load(Track.DEFAULT);
		BluetoothSourceTest.receiverOn();
		// the first start of a JVM sets the device, whose properties put its own platform over
		// one set before; so the device is set first, then the phone's platform
		start();
		MIDletSystemProperties.setProperty("microedition.platform", "SonyEricssonK610i");
		try {
			Object controller = startMidlet();
			Object stack = waitFor("unnamed.GameController", controller, "screenStack");
			Object registry = get("unnamed.GameController", controller, "componentRegistry");
			Object sync = null;
			for (int t = 0; t < 300 && (sync == null || ((Boolean) get("unnamed.SyncController", null, "connecting")).booleanValue()); t++) {
				Thread.sleep(100);
				sync = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(211));
			}
			call(sync, "close", new Class[] { boolean.class }, Boolean.FALSE);
			MIDletBridge.getMIDletAccess().pauseApp();
			MIDletBridge.getMIDletAccess().startApp();
			waitForPane(stack, 111);
			Object pane = get("unnamed.ScreenStack", stack, "current");
			Object search = get("unnamed.BluetoothScreen", pane, "state");
			for (int t = 0; t < 300 && !((Boolean) get("unnamed.BluetoothDiscovery", search, "inquiryDone")).booleanValue(); t++) {
				Thread.sleep(100);
			}
			Thread.sleep(300);
			assertEquals(111, currentId(stack));
			assertEquals("GPS receiver", focusText(pane));
			softKey(-6); // Options: the menu opens on Select
			softKey(-6); // Select
			Object fix = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "startMark");
			for (int t = 0; t < 100 && (currentId(stack) != 100 || ((Integer) get("unnamed.RecordState", fix, "flags")).intValue() != 1); t++) {
				Thread.sleep(100);
			}
			assertEquals("btspp://" + BluetoothGps.ADDRESS + ":1", get("unnamed.AppSettings", null, "mapStyle"));
			assertEquals("back on the main menu", 100, currentId(stack));
			openMenuRow(stack, 1);
			waitForPane(stack, 101);
			Object shown = get("unnamed.TrafficScreen", get("unnamed.GpsStatusScreen", get("unnamed.ScreenStack", stack, "current"), "model"), "menuModel");
			int lat = ((Integer) get("unnamed.RecordState", shown, "startTime")).intValue();
			int lon = ((Integer) get("unnamed.RecordState", shown, "endTime")).intValue();
			int matches = 0;
			for (int i = 0; i < track.size(); i++) {
				Fix f = track.fix(i, 0);
				if (Math.abs(f.latitude * 1e6 - lat) < 3 && Math.abs(f.longitude * 1e6 - lon) < 3) {
					matches++;
				}
			}
			assertEquals("the pane shows a fix of the receiver's track", 1, matches);
		} finally {
			MIDletSystemProperties.setProperty("microedition.platform", "MicroEmulator");
		}
	}

	// Address book (650): Add (369) opens the location picker, the chosen address opens the
	// entry form (651), Save sends it to the stand-in's list (652) and the book lists it.
	@Test
	public void addressBookAddsEditsAndDeletesThroughTheStandIn() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 4);
		waitForPane(stack, 650);
		Object book = get("unnamed.ScreenStack", stack, "current");
		Class command = Class.forName("unnamed.CommandItem", false, loader);
		Object[] items = (Object[]) get("unnamed.AddressBookScreen", book, "items");
		assertTrue("Add offered", ((Boolean) get("unnamed.CommandItem", items[4], "enabled")).booleanValue());
		call(book, "unnamed.AddressBookScreen", "onCommand", new Class[] { command }, items[4]);
		waitForPane(stack, 600);
		chooseAddress(stack);
		waitForPane(stack, 651);
		Object form = get("unnamed.ScreenStack", stack, "current");
		softKey(-6); // Options: the menu opens on Save
		softKey(-6); // Select
		waitForPane(stack, 650);
		for (int t = 0; t < 300 && focusText(book) == null; t++) {
			Thread.sleep(100);
		}
		assertTrue(focusText(book), focusText(book).startsWith("Hauptstrasse"));
		Object entry = call(null, "unnamed.LocationStore", "get", new Class[] { int.class }, Integer.valueOf(0));
		assertTrue("the stand-in gave it an id", ((Long) get("unnamed.AddressBookEntry", entry, "id")).longValue() != 0L);

		// Edit (370): a note typed in the form (651) and saved is kept and sent as an update of the
		// same entry (it was sent as a new one, which the stand-in gave a new id).
		Object id = get("unnamed.AddressBookEntry", entry, "id");
		call(book, "unnamed.AddressBookScreen", "onCommand", new Class[] { command }, items[5]);
		waitForPane(stack, 651);
		form = get("unnamed.ScreenStack", stack, "current");
		Object[] fields = (Object[]) get("unnamed.EditContactForm", form, "items");
		type(form, fields[1], new int[][] { { Canvas.KEY_NUM4, 1 } });
		softKey(-6); // Options at once, the field still being edited
		softKey(-6); // Select: Save
		waitForPane(stack, 650);
		assertEquals("g", get("unnamed.AddressBookEntry", call(null, "unnamed.LocationStore", "get", new Class[] { int.class }, Integer.valueOf(0)), "author"));
		assertEquals(id, get("unnamed.AddressBookEntry", entry, "id"));

		// Delete (371): confirmed with Fire, the stand-in removes it and the book is empty.
		call(book, "unnamed.AddressBookScreen", "onCommand", new Class[] { command }, items[6]);
		waitForPane(stack, 4);
		press(Canvas.FIRE);
		waitForPane(stack, 650);
		for (int t = 0; t < 300 && focusText(book) != null; t++) {
			Thread.sleep(100);
		}
		assertEquals(null, focusText(book));
		assertEquals(0, ((Object[]) call(null, "unnamed.LocationStore", "getRecords", new Class[0])).length);
		// the emptied book is shown anew: its Options no longer offer Delete
		assertFalse("Delete offered", ((Boolean) get("unnamed.CommandItem", items[6], "enabled")).booleanValue());
	}

	// About from the main menu's Options, by the soft keys: the pane draws its lines with the
	// JAD's version, and its Options menu's Close goes back to the main menu.
	@Test
	public void aboutShowsTheVersionAndCloses() throws Throwable {
		Object stack = mainMenu();
		softKey(-6); // Options
		softKey(-6); // Select: About, the first command
		waitForPane(stack, 1);
		Object about = get("unnamed.ScreenStack", stack, "current");
		assertTrue(new String((char[]) get("unnamed.VersionInfoScreen", about, "versionText")).indexOf("1.0.0") > 0);
		assertTrue("content drawn", drawnContentSize(about) > 0);
		softKey(-6); // Options
		softKey(-6); // Select: Close
		waitForPane(stack, 100);
	}

	// Content pages: with a main page in the content store (as a content pack would leave it, in
	// place of the JAR's), the main menu's POI row opens it (a named pane from 1000) with each of its
	// items, and Fire on its About item runs that item's action: the About pane (1).
	@Test
	public void contentPageListsItsItemsAndRunsTheChosenAction() throws Throwable {
		Object stack = mainMenu();
		Object pack = Class.forName("unnamed.RecordList", true, loader).getConstructor(String.class).newInstance("cdeck");
		call(pack, "put", new Class[] { String.class, byte[].class }, "main.xml",
				("<screen><title>Places</title><items>\n<item id=\"hotels\" type=\"listitem\"><text>Hotels</text><action type=\"4\" param=\"poi4\"/></item>\n"
						+ "<item id=\"about\" type=\"listitem\"><text>About</text><action type=\"22\"/></item>\n</items></screen>").getBytes("UTF-8"));
		call(pack, "commit", new Class[] { boolean.class }, Boolean.TRUE);
		Object data = call(null, "unnamed.DataManager", "getInstance", new Class[0]);
		call(data, "loadCacheData", new Class[0]);
		try {
			openMenuRow(stack, 2);
			waitForPane(stack, 1000);
			Object page = get("unnamed.ScreenStack", stack, "current");
			assertEquals(2, ((Number) get("unnamed.ChoiceList", page, "itemCount")).intValue());
			assertEquals("Hotels", focusText(page));
			press(Canvas.DOWN);
			assertEquals("About", focusText(page));
			press(Canvas.FIRE);
			waitForPane(stack, 1);
		} finally { // the record stores outlive the MIDlet: the next tests' POI row opens the JAR's page
			call(get("unnamed.ResourceLoader", call(data, "getCacheData", new Class[0]), "archive"), "closeStoreChecked", new Class[0]);
			call(get("unnamed.ResourceUtil", null, "store"), "deleteStore", new Class[] { String.class }, "cdeck");
		}
	}

	// Help from the main menu's Options: the pane lists the main menu's topics once shown, and
	// Close in its Options menu goes back to the main menu.
	@Test
	public void helpListsTheTopicsOfTheScreenAndCloses() throws Throwable {
		Object stack = mainMenu();
		softKey(-6); // Options
		Thread.sleep(300);
		press(Canvas.DOWN);
		softKey(-6); // Select: Help
		waitForPane(stack, 6);
		Object help = get("unnamed.ScreenStack", stack, "current");
		assertTrue("topics listed", ((Integer) get("unnamed.HelpPageScreen", help, "itemCount")).intValue() > 3);
		assertTrue("content drawn", drawnContentSize(help) > 0);
		softKey(-6); // Options: Licence, Close, Exit
		Thread.sleep(300);
		press(Canvas.DOWN);
		softKey(-6); // Select: Close
		waitForPane(stack, 100);
	}

	// The GPS status pane (101), opened by keys and left shown, follows the fixes as they come
	// (the RouteThread's tick reaches the shown pane), not only the fix it was opened on.
	@Test
	public void gpsStatusFollowsTheFixesWhileShown() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenu();
			openMenuRow(stack, 1);
			waitForPane(stack, 101);
			Object pane = get("unnamed.ScreenStack", stack, "current");
			Object shown = get("unnamed.TrafficScreen", get("unnamed.GpsStatusScreen", pane, "model"), "menuModel");
			String first = new String((char[]) get("unnamed.GpsStatusScreen", pane, "startText"))
					+ new String((char[]) get("unnamed.GpsStatusScreen", pane, "endText"));
			Thread.sleep(3500);
			assertEquals(101, currentId(stack));
			String later = new String((char[]) get("unnamed.GpsStatusScreen", pane, "startText"))
					+ new String((char[]) get("unnamed.GpsStatusScreen", pane, "endText"));
			assertEquals("a fix", 1, ((Integer) get("unnamed.RecordState", shown, "flags")).intValue());
			assertFalse("the shown position moved on: " + first, first.equals(later));
		} finally {
			gps.stop();
		}
	}

	// Bluetooth GPS pane (111) back from the background: Search (372) in its Options menu empties
	// the list, searches again and lists the receiver once more, once.
	@Test
	public void bluetoothSearchAgainListsTheReceiverAfresh() throws Throwable {
		try {
			searchAgain(bluetoothPane());
		} finally {
			MIDletSystemProperties.setProperty("microedition.platform", "MicroEmulator");
		}
	}

	private void searchAgain(Object stack) throws Throwable {
		Object pane = get("unnamed.ScreenStack", stack, "current");
		softKey(-6); // Options: Select, Search
		Thread.sleep(300);
		press(Canvas.DOWN);
		softKey(-6); // Select: Search
		Object search = get("unnamed.BluetoothScreen", pane, "state");
		for (int t = 0; t < 50 && ((Boolean) get("unnamed.BluetoothDiscovery", search, "inquiryDone")).booleanValue(); t++) {
			Thread.sleep(20);
		}
		for (int t = 0; t < 300 && !((Boolean) get("unnamed.BluetoothDiscovery", search, "inquiryDone")).booleanValue(); t++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		assertEquals(111, currentId(stack));
		assertEquals("GPS receiver", focusText(pane));
		int rows = 0;
		for (Object e = get("unnamed.ChoiceList", pane, "firstItem"); e != null; e = get("unnamed.Element", e, "nextSibling")) {
			rows++;
		}
		assertEquals("listed once", 1, rows);
	}

	// Settings (5), from Preferences (9) by keys: Fire on the route type row changes it; Exit in
	// the Options menu, confirmed, saves the stores and ends the program; a new start (same phone,
	// same record stores) shows the changed route type.
	@Test
	public void settingChangedIsKeptAfterExitAndANewStart() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 6);
		waitForPane(stack, 9);
		press(Canvas.FIRE); // Settings, the first row
		waitForPane(stack, 5);
		byte before = ((Byte) get("unnamed.AppSettings", null, "mapMode")).byteValue();
		press(Canvas.FIRE); // the route type row
		Thread.sleep(300);
		byte changed = ((Byte) get("unnamed.AppSettings", null, "mapMode")).byteValue();
		assertTrue(changed != before);
		Object row = ((Object[]) get("unnamed.SettingsScreen2", get("unnamed.ScreenStack", stack, "current"), "rows"))[0];
		assertEquals("the row shows it", ((String[]) get("unnamed.AppSettings", null, "routeTypes"))[changed],
				call(row, "unnamed.Element", "getText", new Class[0]));
		softKey(-6); // Options: Help, Reset, Exit, Close
		Thread.sleep(300);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		softKey(-6); // Select: Exit
		waitForPane(stack, 4);
		press(Canvas.FIRE); // Yes
		Object midlet = MIDletBridge.getCurrentMIDlet();
		for (int t = 0; t < 100 && !((Boolean) get("unnamed.BaseMidlet", midlet, "exitRequested")).booleanValue(); t++) {
			Thread.sleep(100);
		}
		assertTrue("the program ended", ((Boolean) get("unnamed.BaseMidlet", midlet, "exitRequested")).booleanValue());
		Field common = Common.class.getDeclaredField("instance");
		common.setAccessible(true);
		((Common) common.get(null)).initMIDlet(true);
		for (int t = 0; t < 100 && MIDletBridge.getCurrentMIDlet() == midlet; t++) {
			Thread.sleep(100);
		}
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		waitFor("unnamed.MainCanvas", null, "controller");
		// the new start reads the settings on its own thread: wait (at most 20 s) until they are read
		for (int t = 0; t < 200 && ((Byte) get("unnamed.AppSettings", null, "mapMode")).byteValue() != changed; t++) {
			Thread.sleep(100);
		}
		assertEquals(changed, ((Byte) get("unnamed.AppSettings", null, "mapMode")).byteValue());
		// the start goes on after that: it ends with the route thread running, which the end of
		// the test stops (destroyed before, the thread and its GPS listener would outlive it)
		Thread route = (Thread) waitFor("unnamed.GameController", waitFor("unnamed.MainCanvas", null, "controller"), "routeWorker");
		for (int t = 0; t < 200 && !route.isAlive(); t++) {
			Thread.sleep(100);
		}
	}

	// Language (214), where the customization offers it (language packs on, two languages, the
	// row shown): the Settings row opens the list titled "Choose language" with the current one
	// focused; Fire on the other fetches the packs from the stand-in and says it is installed.
	@Test
	public void languageChosenFromTheListFetchesItsPacks() throws Throwable {
		Object stack = mainMenu();
		Object list = languageList(stack, "nl");
		assertEquals("English (UK)", focusText(list));
		Object title = call(list, "unnamed.ChoiceList", "findItemById", new Class[] { int.class }, Integer.valueOf(0));
		assertEquals("Choose language", call(title, "unnamed.Element", "getText", new Class[0]));
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitForPane(stack, 2);
		assertEquals("nl", get("unnamed.AppSettings", null, "lastMessage"));
	}

	// Upgrade (213) by keys: "Upgrade now" asks the licence stand-in, which refuses; the licence
	// pane (203) says so with the program's name and offers the stand-in's packages, whose
	// purchase it answers unpaid (205); a code typed into the code entry (206) is refused too.
	// The program is not signed in and stays as restricted as before.
	@Test
	public void upgradeRunsToTheRefusalAndStaysRestricted() throws Throwable {
		Object stack = mainMenu();
		Object lite = get("unnamed.AppSettings", null, "hasCompass");
		String refused = "Please activate " + get("unnamed.ServerConfig", null, "appName") + " to continue.";
		openMenuRow(stack, 3);
		waitForPane(stack, 213);
		// its heading, server parameter 2 of the licence server's answer: the lowest rate on offer
		Object heading = ((Object[]) get("unnamed.MainMenuScreen", get("unnamed.ScreenStack", stack, "current"), "items"))[0];
		assertEquals("From 4.99 EUR: Navigation 1 month", text(heading));
		press(Canvas.FIRE); // Upgrade now
		waitForPane(stack, 203);
		Object sync = call(get("unnamed.GameController", controller, "componentRegistry"), "getHandler", new Class[] { int.class }, Integer.valueOf(211));
		assertEquals(refused, get("unnamed.SyncController", sync, "bodyText"));
		softKey(-6); // Options: the packages, Use code, OK, Exit
		Thread.sleep(300);
		softKey(-6); // Select: the first package
		waitForPane(stack, 205);
		assertEquals(refused, get("unnamed.SyncController", sync, "bodyText"));
		softKey(-6); // Options: Cancel, Upgrade now
		Thread.sleep(300);
		softKey(-6); // Select: Cancel
		waitForPane(stack, 203);
		softKey(-6);
		Thread.sleep(300);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		softKey(-6); // Select: Use code
		waitForPane(stack, 206);
		Object entry = get("unnamed.ScreenStack", stack, "current");
		type(entry, get("unnamed.MenuScreen5", entry, "menuList"), new int[][] { { Canvas.KEY_NUM4, 1 }, { Canvas.KEY_NUM5, 1 } });
		softKey(-6); // Options: Help, Select, Exit
		Thread.sleep(300);
		press(Canvas.DOWN);
		softKey(-6); // Select: the code goes to the stand-in
		waitForPane(stack, 203);
		assertEquals("gj", get("unnamed.SyncController", sync, "appName"));
		assertEquals(refused, get("unnamed.SyncController", sync, "bodyText"));
		assertFalse(((Boolean) get("unnamed.SyncController", null, "signedIn")).booleanValue());
		assertEquals(lite, get("unnamed.AppSettings", null, "hasCompass"));
	}

	// POI search (610): Help, first in its Options menu, opens the help (6) on the search's own
	// topics (HelpPageScreen state 610: 'Search help').
	@Test
	public void helpAskedOnThePoiSearchShowsItsTopics() throws Throwable {
		Object stack = mainMenu();
		poiSearch(stack);
		softKey(-6); // Options: the menu opens on Help
		Thread.sleep(300);
		softKey(-6); // Select
		waitForPane(stack, 6);
		assertEquals(Integer.valueOf(610), get("unnamed.HelpPageScreen", get("unnamed.ScreenStack", stack, "current"), "lastState"));
	}

	private void set(String cls, String field, Object value) throws Exception {
		Field f = Class.forName(cls, true, loader).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * As a phone (its platform set after the JVM's first start set the device; the caller sets it
	 * back): the main menu,
	 * then back from the background the Bluetooth GPS pane (111) once its search listed the
	 * receiver; returns the screen stack.
	 */
	private Object bluetoothPane() throws Throwable {
		BluetoothSourceTest.receiverOn();
		start();
		MIDletSystemProperties.setProperty("microedition.platform", "SonyEricssonK610i");
		Object stack = mainMenu();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		waitForPane(stack, 111);
		Object pane = get("unnamed.ScreenStack", stack, "current");
		Object search = get("unnamed.BluetoothScreen", pane, "state");
		for (int t = 0; t < 300 && !((Boolean) get("unnamed.BluetoothDiscovery", search, "inquiryDone")).booleanValue(); t++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		assertEquals("GPS receiver", focusText(pane));
		return stack;
	}

	/**
	 * Starts the MIDlet (its controller kept in {@link #controller}), closes the refused licence
	 * step as it ends; returns the screen stack.
	 */
	private Object mainMenu() throws Throwable {
		controller = startMidlet();
		Object stack = waitFor("unnamed.GameController", controller, "screenStack");
		Object registry = get("unnamed.GameController", controller, "componentRegistry");
		Object sync = null;
		for (int t = 0; t < 300 && (sync == null || ((Boolean) get("unnamed.SyncController", null, "connecting")).booleanValue()); t++) {
			Thread.sleep(100);
			sync = call(registry, "getHandler", new Class[] { int.class }, Integer.valueOf(211));
		}
		call(sync, "close", new Class[] { boolean.class }, Boolean.FALSE);
		waitForPane(stack, 100);
		return stack;
	}

	/** {@link #mainMenu()} once the UDP feed has given the program a fix. */
	private Object mainMenuWithAFix() throws Throwable {
		Object stack = mainMenu();
		waitForAFix();
		return stack;
	}

	/** Waits (at most 30 s) until the UDP feed has given the program a fix. */
	private void waitForAFix() throws Throwable {
		Object fix = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "startMark");
		for (int t = 0; t < 300 && ((Integer) get("unnamed.RecordState", fix, "flags")).intValue() != 1; t++) {
			Thread.sleep(100);
		}
		assertEquals("a GPS fix", 1, ((Integer) get("unnamed.RecordState", fix, "flags")).intValue());
	}

	/** Moves the main menu's focus down to its row with the given index and opens it with Fire. */
	private void openMenuRow(Object stack, int row) throws Throwable {
		Object menu = get("unnamed.ScreenStack", stack, "current");
		Object icon = ((Object[]) get("unnamed.MainMenu", menu, "icons"))[row];
		for (int k = 0; k < 8 && get("unnamed.ChoiceList", menu, "focusItem") != icon; k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
	}

	/** Main menu, POI: the content main page (1000), on it Search by name: the POI search (610). */
	private void poiSearch(Object stack) throws Throwable {
		mainPageRow(stack, "Search by name");
		waitForPane(stack, 610);
	}

	/** Main menu, POI: the content main page (1000), and Fire on its row with the given text. */
	private void mainPageRow(Object stack, String text) throws Throwable {
		openMenuRow(stack, 2);
		waitForPane(stack, 1000);
		pageRow(get("unnamed.ScreenStack", stack, "current"), text);
		press(Canvas.FIRE);
	}

	/**
	 * POI search, its category row: in the category list (611) the row that many below the first
	 * is chosen, then Search: the places' list (612), returned once it shows its first place.
	 */
	private Object poiCategoryResults(Object stack, int down) throws Throwable {
		poiSearch(stack);
		Object search = get("unnamed.ScreenStack", stack, "current");
		Object[] rows = (Object[]) get("unnamed.SearchMenuScreen", search, "panels");
		focus(search, rows[0]);
		press(Canvas.FIRE);
		waitForPane(stack, 611);
		for (int k = 0; k < down; k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 610);
		focus(search, rows[3]); // Search
		press(Canvas.FIRE);
		return focusedResults(stack, 612);
	}

	/** Moves a page's focus down to the row with the given text. */
	private void pageRow(Object page, String text) throws Throwable {
		for (int k = 0; k < 16 && !text.equals(focusText(page)); k++) {
			press(Canvas.DOWN);
		}
		assertEquals(text, focusText(page));
	}

	private void softKey(int key) throws Throwable {
		Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		call(canvas, "keyPressed", new Class[] { int.class }, Integer.valueOf(key));
		call(canvas, "keyReleased", new Class[] { int.class }, Integer.valueOf(key));
	}

	// Send by SMS (358) from the route pane: the SMS pane (701) offers the destination's text,
	// a number typed in its number field and Send deliver it through the sms:// stand-in to
	// port 16792, where the program's own inbox listener reads it back into the inbox (702);
	// there Details (361) shows it (102) and Fire routes to it.
	@Test
	public void locationSentBySmsArrivesInTheInbox() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		Object route = get("unnamed.ScreenStack", stack, "current");
		Class command = Class.forName("unnamed.CommandItem", false, loader);
		call(route, "unnamed.DirectionsScreen", "onCommand", new Class[] { command }, ((Object[]) get("unnamed.DirectionsScreen", route, "menuItems"))[3]);
		waitForPane(stack, 701);
		Object sms = get("unnamed.ScreenStack", stack, "current");
		Object number = get("unnamed.MessagePreviewScreen", sms, "messageField");
		Object text = get("unnamed.MessagePreviewScreen", sms, "subjectField");
		assertTrue(String.valueOf(get("unnamed.ActionItem", text, "value")), String.valueOf(get("unnamed.ActionItem", text, "value")).startsWith("Hauptstrasse"));
		type(sms, number, new int[][] { { Canvas.KEY_NUM2, 4 }, { Canvas.KEY_NUM3, 4 } });
		press(Canvas.DOWN);
		softKey(-6); // Options
		softKey(-6); // Select: Send
		for (int t = 0; t < 300 && ((Integer) get("unnamed.SmsInbox", null, "cacheCount")).intValue() == 0; t++) {
			Thread.sleep(100);
		}
		assertEquals("read back into the inbox", 1, ((Integer) get("unnamed.SmsInbox", null, "cacheCount")).intValue());
		waitForPane(stack, 2);
		assertEquals(call(null, "unnamed.StringTable", "getString", new Class[] { int.class }, Integer.valueOf(90)),
				((Object[]) get("unnamed.MainHandler", get("unnamed.GameController", controller, "imageLoader"), "names"))[0]);
		press(Canvas.FIRE); // closes "The message was sent."
		waitForPane(stack, 300);
		Object sent = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "defaultSet");
		softKey(-11); // back to the main menu
		waitForPane(stack, 100);
		openMenuRow(stack, 5);
		waitForPane(stack, 702);
		Object inbox = get("unnamed.ScreenStack", stack, "current");
		assertTrue(focusText(inbox), focusText(inbox).startsWith("Hauptstrasse"));
		call(inbox, "unnamed.SmsListScreen", "onCommand", new Class[] { command }, ((Object[]) get("unnamed.SmsListScreen", inbox, "buttons"))[2]);
		waitForPane(stack, 102); // Details: the received text at the sent place
		Object details = call(get("unnamed.GameController", controller, "componentRegistry"), "getHandler", new Class[] { int.class }, Integer.valueOf(102));
		assertTrue(String.valueOf(get("unnamed.DetailsModel", details, "title")), String.valueOf(get("unnamed.DetailsModel", details, "title")).startsWith("Hauptstrasse"));
		assertEquals(get("unnamed.AbstractPlace", sent, "itemRank"), get("unnamed.AbstractPlace", get("unnamed.DetailsModel", details, "item"), "itemRank"));
		softKey(-6); // Options
		softKey(-6); // Select: Close
		waitForPane(stack, 702);
		press(Canvas.FIRE); // routes to the received place
		waitForPane(stack, 300);
		Object received = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "defaultSet");
		assertTrue(received != sent);
		assertEquals(get("unnamed.AbstractPlace", sent, "itemRank"), get("unnamed.AbstractPlace", received, "itemRank"));
		assertEquals(get("unnamed.AbstractPlace", sent, "itemValue"), get("unnamed.AbstractPlace", received, "itemValue"));
	}

	// POI search (610): the search area chosen in the picker (an address), "ra" typed in the
	// search box and Search: the stand-in's Ratskeller is listed by name and address (612); Fire
	// opens its details (102) with the stand-in's name, phone and address, and Call (379) dials it (112, tel:).
	@Test
	public void poiFoundShowsItsDetailsAndIsCalled() throws Throwable {
		Object stack = mainMenu();
		poiSearch(stack);
		Object search = get("unnamed.ScreenStack", stack, "current");
		Object[] rows = (Object[]) get("unnamed.SearchMenuScreen", search, "panels");
		type(search, rows[2], new int[][] { { Canvas.KEY_NUM7, 3 }, { Canvas.KEY_NUM2, 1 } });
		focus(search, rows[3]); // Search
		press(Canvas.FIRE);
		Object results = focusedResults(stack, 612);
		assertEquals("Ratskeller, Hauptstrasse 12, 31134 Hildesheim", focusText(results));
		press(Canvas.FIRE);
		waitForPane(stack, 102);
		Object details = call(get("unnamed.GameController", controller, "componentRegistry"), "getHandler", new Class[] { int.class }, Integer.valueOf(102));
		assertEquals("name", "Ratskeller", get("unnamed.DetailsModel", details, "title"));
		assertEquals("phone", "+49 5121 100001", get("unnamed.DetailsModel", details, "caption"));
		assertEquals("address", "Ratskeller, Hauptstrasse 12, 31134 Hildesheim", get("unnamed.DetailsModel", details, "subtitle"));
		Object panel = get("unnamed.ScreenStack", stack, "current");
		Class command = Class.forName("unnamed.CommandItem", false, loader);
		call(panel, "unnamed.DetailPanel", "onCommand", new Class[] { command }, ((Object[]) get("unnamed.DetailPanel", panel, "buttons"))[2]);
		waitForPane(stack, 112);
		dialled = null;
		softKey(-6); // Options
		softKey(-6); // Select: Call
		for (int t = 0; t < 50 && dialled == null; t++) {
			Thread.sleep(100);
		}
		assertEquals("tel:+495121100001", dialled);
	}

	private void focus(Object list, Object row) throws Throwable {
		for (int k = 0; k < 8; k++) {
			press(Canvas.UP);
		}
		for (int k = 0; k < 8 && get("unnamed.ChoiceList", list, "focusItem") != row; k++) {
			press(Canvas.DOWN);
		}
		assertEquals(row, get("unnamed.ChoiceList", list, "focusItem"));
	}

	/** Starts the MIDlet from its JAD; returns the game controller once its canvas has one. */
	private Object startMidlet() throws Exception {
		start().initMIDlet(true);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		return waitFor("unnamed.MainCanvas", null, "controller");
	}

	/** Presses and releases the key of a game action as the device delivers it to the canvas. */
	private void press(int action) throws Throwable {
		Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		int key = canvas.getKeyCode(action);
		call(canvas, "keyPressed", new Class[] { int.class }, Integer.valueOf(key));
		call(canvas, "keyReleased", new Class[] { int.class }, Integer.valueOf(key));
	}

	/** The pane's content height as its paint saves it: the render thread draws the pane a little after it shows. */
	private int drawnContentSize(Object pane) throws Throwable {
		for (int t = 0; t < 50 && ((Integer) get("unnamed.ScrollBar", pane, "contentSize")).intValue() == 0; t++) {
			Thread.sleep(100);
		}
		return ((Integer) get("unnamed.ScrollBar", pane, "contentSize")).intValue();
	}

	private int currentId(Object stack) throws Throwable {
		return ((Integer) call(stack, "getCurrentId", new Class[0])).intValue();
	}

	private Object waitFor(String cls, Object o, String field) throws Exception {
		for (int i = 0; i < 200; i++) {
			Object v = get(cls, o, field);
			if (v != null) {
				return v;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(cls + "." + field + " stays null");
	}

	private Object get(String cls, Object o, String field) throws Exception {
		for (Class c = Class.forName(cls, true, loader); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	private Object call(Object o, String name, Class[] types, Object... args) throws Throwable {
		return invoke(o.getClass().getMethod(name, types), o, args);
	}

	private Object call(Object o, String cls, String name, Class[] types, Object... args) throws Throwable {
		return invoke(Class.forName(cls, true, loader).getDeclaredMethod(name, types), o, args);
	}

	// Through a method handle: a repeated Method.invoke would define its accessor class in the
	// MIDlet's class loader, which cannot see the JDK's internals.
	private static Object invoke(Method m, Object o, Object[] args) throws Throwable {
		m.setAccessible(true);
		MethodHandle h = MethodHandles.lookup().unreflect(m);
		if (o != null) {
			h = h.bindTo(o);
		}
		return h.invokeWithArguments(args);
	}

	private static Common start() {
		final EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return this.display;
			}

			public InputMethod getDeviceInputMethod() {
				return this.input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return this.deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return this.fonts;
			}

			public InputStream getResourceAsStream(final String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(final String url) {
				dialled = url;
				return false;
			}
		};
		Common emulator = new Common(context);
		List<String> params = new ArrayList<String>();
		params.add("--rms");
		params.add("memory");
		params.add(new File("SonyEr.jad").getAbsolutePath());
		emulator.initParams(params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		return emulator;
	}

	// POI search by category: the category row opens the category list (611) with its rows; the
	// one chosen comes back to the search (610), and Search lists its places (612), one of which
	// opens its details (102).
	@Test
	public void poiCategoryChosenListsItsPlaces() throws Throwable {
		Object stack = mainMenu();
		Object results = poiCategoryResults(stack, 1); // Fuel stations
		assertTrue(focusText(results), focusText(results).startsWith("Tankstelle Bahnhof"));
		press(Canvas.FIRE);
		waitForPane(stack, 102);
	}

	// The Options row GPS status (standard command 11), left by the main menu to the base pane,
	// opens the GPS status pane (101).
	@Test
	public void gpsStatusRowOpensTheGpsStatusPane() throws Throwable {
		Object stack = mainMenu();
		optionsRow(3); // About, Help, Call, GPS status
		waitForPane(stack, 101);
	}

	// Preferences (9) without a subscription row: About, its third row, opens About (1).
	@Test
	public void preferencesAboutShowsAbout() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 6);
		waitForPane(stack, 9);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitForPane(stack, 1);
	}

	// With a GPS fix, the route pane (300) to the stand-in's street, Drive from another street
	// (this way has no full-version check): guidance (400) shows the next turn's street over the
	// map and the distance to it in its box, as the route thread works them out from the fixes.
	@Test
	public void driveFromAnotherStreetShowsTheNextTurnAndItsDistance() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			routePaneToTheStreet(stack);
			driveFromAnotherStreet(stack);
			Object guide = get("unnamed.ScreenStack", stack, "current");
			for (int t = 0; t < 100 && ((char[]) get("unnamed.GuidanceScreen", guide, "primaryText")).length == 0; t++) {
				Thread.sleep(100);
			}
			String distance = new String((char[]) get("unnamed.GuidanceScreen", guide, "primaryText"));
			assertTrue(distance, Integer.parseInt(distance.trim()) > 0);
			Object street = get("unnamed.GuidanceScreen", guide, "infoList");
			String shown = new String((char[]) call(street, "unnamed.TextLayout", "getChars", new Class[] { boolean.class }, Boolean.FALSE));
			assertEquals("the street's name alone (every name read a sign's suffix, -Toll)", "Hauptstrasse", shown);
		} finally {
			gps.stop();
		}
	}

	// The full version's state (set here by the test alone), with a GPS fix, the route pane to the
	// stand-in's street, Drive from another street: the route reply offers traffic (its mode byte)
	// and carries the stand-in's roadworks on Bahnhofstrasse as a traffic item; guidance's
	// "Traffic on route" shows them in the traffic pane (800).
	@Test
	public void trafficOnTheRouteShowsTheStandInsEvent() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			set("unnamed.Settings", "highContrast", Boolean.FALSE);
			routePaneToTheStreet(stack);
			driveFromAnotherStreet(stack);
			// the pane lists the events still ahead: the car on the track is before the roadworks
			Object position = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "bufferA");
			for (int t = 0; t < 900 && ((Integer) get("unnamed.PathState", position, "weight")).intValue() < 250; t++) {
				Thread.sleep(100);
			}
			menuEntry("Traffic on route");
			waitForPane(stack, 800);
			Object pane = get("unnamed.ScreenStack", stack, "current");
			assertEquals(1, ((Integer) get("unnamed.TrafficDetailScreen", pane, "itemCount")).intValue());
			Object shown = ((Object[]) get("unnamed.TrafficDetailScreen", pane, "itemLabels"))[0];
			assertEquals("Roadworks, one lane closed", new String((char[]) call(shown, "unnamed.TextLayout", "getChars", new Class[] { boolean.class }, Boolean.FALSE)));
		} finally {
			gps.stop();
		}
	}

	// Guidance (400, reached by Drive from another street), Options, Turn view: once the next
	// turn gets close, the turn view (401) blinks its turn panel (the "Then" label); its Options
	// menu, opened then and moved down two rows, stays on that row through the blink, and Map
	// view goes back to 400 (each blink step republished the pane's commands, which rebuilt the
	// open menu on its first row every half second).
	@Test
	public void turnViewKeepsItsMenuAfterTheTurnBlinkAndGoesBackToTheMap() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		UdpGps gps = trackStarted();
		try {
			driveFromAnotherStreet(stack);
			menuEntry("Turn view");
			waitForPane(stack, 401);
			Object pane = get("unnamed.ScreenStack", stack, "current");
			for (int t = 0; t < 1800 && ((Integer) get("unnamed.RouteScreen", pane, "blinkPhase")).intValue() < 0; t++) {
				Thread.sleep(50); // the car on the track nears a turn
			}
			assertTrue("the turn panel blinks", ((Integer) get("unnamed.RouteScreen", pane, "blinkPhase")).intValue() >= 0);
			softKey(-6);
			Thread.sleep(1000); // the menu slides in
			press(Canvas.DOWN);
			press(Canvas.DOWN);
			for (int t = 0; t < 50 && ((Integer) get("unnamed.RouteScreen", pane, "blinkPhase")).intValue() >= 0; t++) {
				Thread.sleep(100);
			}
			Thread.sleep(300); // a blink step's redraw
			Object menu = get("unnamed.MainCanvas", MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent(), "activeHandler");
			assertEquals("the menu's row after the blink", 2, ((Integer) get("unnamed.ListMenu", menu, "selected")).intValue());
			for (int k = 0; k < 15 && !"Map view".equals(get("unnamed.CommandItem", ((Object[]) get("unnamed.ListMenu", menu, "items"))[((Integer) get("unnamed.ListMenu", menu, "selected")).intValue()], "text")); k++) {
				press(Canvas.DOWN);
			}
			softKey(-6);
			waitForPane(stack, 400);
		} finally {
			gps.stop();
		}
	}

	/** Opens the Options menu, moves to its entry of the given text and chooses it. */
	private void menuEntry(String text) throws Throwable {
		softKey(-6);
		Thread.sleep(1000); // the menu slides in
		Object menu = get("unnamed.MainCanvas", MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent(), "activeHandler");
		for (int k = 0; k < 15 && !text.equals(get("unnamed.CommandItem", ((Object[]) get("unnamed.ListMenu", menu, "items"))[((Integer) get("unnamed.ListMenu", menu, "selected")).intValue()], "text")); k++) {
			press(Canvas.DOWN);
		}
		softKey(-6);
	}

	// Guidance (400, reached by Drive from another street), Options, Turn list: the turn list
	// (404) lists the route's turns to the end and its search then stops (the route planner gave
	// each stretch's start offset where its end offset was read, so every search began on the
	// road the last one had ended on, 1 m in, and the list stayed at "Finding route..."); each
	// turn's row shows its manoeuvre's icon.
	@Test
	public void turnListListsTheRoutesTurns() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			routePaneToTheStreet(stack);
			driveFromAnotherStreet(stack);
			java.util.Vector entries = turnList(stack);
			assertTrue(entries.size() + " rows", entries.size() > 2);
			assertNotNull("a turn's icon", get("unnamed.Element", entries.lastElement(), "image"));
		} finally {
			gps.stop();
		}
	}

	/** From guidance (400), Options, Turn list (404): its rows once the route's search has ended. */
	private java.util.Vector turnList(Object stack) throws Throwable {
		menuEntry("Turn list");
		waitForPane(stack, 404);
		Object task = get("unnamed.EntryListScreen", get("unnamed.ScreenStack", stack, "current"), "owner");
		for (int t = 0; t < 100 && ((Boolean) get("unnamed.PathSearchTask", task, "running")).booleanValue(); t++) {
			Thread.sleep(100);
		}
		assertFalse("the search ends", ((Boolean) get("unnamed.PathSearchTask", task, "running")).booleanValue());
		return (java.util.Vector) get("unnamed.EntryListScreen", get("unnamed.ScreenStack", stack, "current"), "entries");
	}

	// Guidance (400, reached by Drive from another street), Options: the voice entry (the pane's
	// set-up gives its label only after the commands were published, and the menu dropped it
	// unlabelled; its two texts were the day/night entry's) reads "Sound off" and mutes the voice,
	// then reads "Sound on" and turns it back on.
	@Test
	public void guidanceVoiceEntrySwitchesTheSoundOffAndOn() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		driveFromAnotherStreet(stack);
		menuEntry("Sound off");
		assertEquals(Boolean.TRUE, get("unnamed.AppSettings", null, "proxyEnabled"));
		menuEntry("Sound on");
		assertEquals(Boolean.FALSE, get("unnamed.AppSettings", null, "proxyEnabled"));
	}

	// Guidance (400, Drive from another street) with the full version's state (set by the test
	// alone): Show traffic opens the map (499) with the route's traffic, as the map's own Show
	// traffic does (it sent a traffic update and showed nothing).
	@Test
	public void guidanceShowTrafficOpensTheTrafficMap() throws Throwable {
		Object stack = mainMenu();
		set("unnamed.Settings", "highContrast", Boolean.FALSE);
		routePaneToTheStreet(stack);
		driveFromAnotherStreet(stack);
		menuEntry("Show traffic");
		for (int t = 0; t < 300 && currentId(stack) != 499; t++) {
			Thread.sleep(100); // the map loads
		}
		waitForPane(stack, 499);
	}

	// With the full version's state, the route pane's Show on map (499), Options, Traffic on route:
	// the map's traffic view (801) lists the stand-in's events on the map, the roadworks with the
	// roadworks icon (the stand-in sent the delay minutes in the byte the pane takes the icon from).
	@Test
	public void mapTrafficViewListsTheStandInsEvents() throws Throwable {
		Object stack = mainMenu();
		set("unnamed.Settings", "highContrast", Boolean.FALSE);
		routePaneToTheStreet(stack);
		Object route = get("unnamed.ScreenStack", stack, "current");
		focus(route, ((Object[]) get("unnamed.DirectionsScreen", route, "navButtons"))[3]);
		press(Canvas.FIRE);
		waitForPane(stack, 499);
		Object map = get("unnamed.RouteNavigator", get("unnamed.MapScreen", get("unnamed.ScreenStack", stack, "current"), "mapModel"), "selectedRoute");
		for (int t = 0; t < 300 && ((Byte) get("unnamed.RouteMapImage", map, "state")).byteValue() <= 0; t++) {
			Thread.sleep(100);
		}
		menuEntry("Traffic on route");
		waitForPane(stack, 801);
		Object pane = get("unnamed.ScreenStack", stack, "current");
		Object shown = ((Object[]) get("unnamed.TrafficDetailScreen", pane, "itemLabels"))[0];
		assertEquals("Bahnhofstrasse: Roadworks, one lane closed", new String((char[]) call(shown, "unnamed.TextLayout", "getChars", new Class[] { boolean.class }, Boolean.FALSE)));
		assertEquals(call(null, "unnamed.ImageCache", "loadImageCached", new Class[] { String.class, boolean.class }, "/i/traffic/construction.png", Boolean.TRUE),
				((Object[]) get("unnamed.TrafficDetailScreen", pane, "itemIcons"))[0]);
	}

	// With a GPS fix, Walk to the stand-in's street, the directions' (500) Options, Trip info (it
	// read "Tags"): the trip info (502) shows the remaining time in hours and minutes (it showed a
	// distance's unit).
	@Test
	public void directionsTripInfoShowsTheRemainingTime() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			routePaneToTheStreet(stack);
			press(Canvas.DOWN);
			press(Canvas.FIRE); // Walk
			waitForPane(stack, 500);
			menuEntry("Trip info");
			waitForPane(stack, 502);
			String time = new String((char[]) get("unnamed.DetailScreen", get("unnamed.ScreenStack", stack, "current"), "unitText"));
			assertTrue(time, time.matches("\\d\\d:\\d\\d h"));
		} finally {
			gps.stop();
		}
	}

	// With the full version's state and a GPS fix, guidance (Drive from another street), Traffic on
	// route (800), Update: the stand-in answers the traffic update with its alert offer for the
	// roadworks on the route, and the answer ends the update's busy state (only its "Map" button
	// stayed: nothing called the pane's refreshIfChanged); back in guidance the panel "Traffic on
	// route" shows, and its key 0 opens the alert (405) with the two choices (the guidance view's
	// digit keys reached nothing). Down shows the other choice's own image (the stand-in sent one
	// image, for the first choice) and Fire plans that route (the alert's route switch) and leaves.
	// When the car leaves that route, the program plans a new one (after the switch, nothing
	// cleared the flag that holds back route requests while the switch is pending).
	@Test
	public void trafficAlertOfferOpensByKeyZeroInGuidance() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			set("unnamed.Settings", "highContrast", Boolean.FALSE);
			routePaneToTheStreet(stack);
			driveFromAnotherStreet(stack);
			menuEntry("Traffic on route");
			waitForPane(stack, 800);
			menuEntry("Update");
			Object guidance = call(controller, "unnamed.GameController", "getGameScreen", new Class[] { int.class }, Integer.valueOf(400));
			Object alert = get("unnamed.NavigationSession", get("unnamed.RouteController", guidance, "routeQuery"), "gpsTracker");
			for (int t = 0; t < 300 && get("unnamed.SessionRequest", alert, "entries") == null; t++) {
				Thread.sleep(100);
			}
			// the answer ends the update's busy state: its commands (Update, Close) are back
			Object traffic = get("unnamed.ScreenStack", stack, "current");
			for (int t = 0; t < 300 && get("unnamed.Screen", traffic, "savedCommands") != null; t++) {
				Thread.sleep(100);
			}
			assertNull("still busy", get("unnamed.Screen", traffic, "savedCommands"));
			menuEntry("Close");
			waitForPane(stack, 400);
			key(Canvas.KEY_NUM0);
			waitForPane(stack, 405);
			Object offer = get("unnamed.ScreenStack", stack, "current");
			assertEquals("Keep this route (+5 min)", ((Object[]) get("unnamed.TwoRowMenu", offer, "rowLabels"))[0]);
			press(Canvas.DOWN);
			for (int t = 0; t < 100 && ((Object[]) get("unnamed.TwoRowMenu", offer, "icons"))[1] == null; t++) {
				Thread.sleep(100);
			}
			assertNotNull("the other choice's image", ((Object[]) get("unnamed.TwoRowMenu", offer, "icons"))[1]);
			press(Canvas.FIRE);
			waitForPane(stack, 400);
			assertNull(get("unnamed.SessionRequest", alert, "entries"));
			Object audit = get("unnamed.GameController", controller, "audit");
			assertEquals(1, auditValue(audit, 11));
			// the car leaves the route taken and the program plans it anew (a reroute, audit 7)
			int reroutes = auditValue(audit, 7);
			for (int t = 0; t < 900 && auditValue(audit, 7) == reroutes; t++) {
				Thread.sleep(100);
			}
			assertTrue("a new route after the alert's", auditValue(audit, 7) > reroutes);
		} finally {
			gps.stop();
		}
	}

	/** The usage audit's count of one kind of event (AuditLog.getValue). */
	private int auditValue(Object audit, int id) throws Throwable {
		return ((Integer) call(audit, "unnamed.AuditLog", "getValue", new Class[] { int.class }, Integer.valueOf(id))).intValue();
	}

	// Guidance (400, reached by Drive from another street) draws the map round the car's position
	// and moves with it as the UDP track goes on (the position record gave the map no position).
	@Test
	public void guidanceMapFollowsThePosition() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			routePaneToTheStreet(stack);
			driveFromAnotherStreet(stack);
			Object map = get("unnamed.RenderController", get("unnamed.RouteThread", get("unnamed.GameController", controller, "routeWorker"), "canvas"), "worker");
			java.util.Set<Object> centres = new java.util.HashSet<Object>();
			for (int t = 0; t < 100 && centres.size() < 3; t++) {
				centres.add(get("unnamed.MapView", map, "lastX"));
				Thread.sleep(100);
			}
			centres.remove(Integer.valueOf(0));
			assertTrue("the map's centre moves: " + centres, centres.size() >= 2);
		} finally {
			gps.stop();
		}
	}

	// Route from Schillerstrasse to Hauptstrasse, the UDP track started at the route pane (guidance
	// then finds the car on Bahnhofstrasse, driving the route backwards): past the middle of
	// Schillerstrasse the car leaves the route and the program asks for a new route from its
	// position (route request type 1), once the route thread's off-route state comes.
	@Test
	public void leavingTheRouteReroutes() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		UdpGps gps = trackStarted();
		try {
			driveFromAnotherStreet(stack);
			Object state = get("unnamed.GameController", controller, "gameState");
			for (int t = 0; t < 900 && ((Byte) get("unnamed.GameSettings", state, "requestType")).byteValue() != 1; t++) {
				Thread.sleep(100);
			}
			assertEquals(1, ((Byte) get("unnamed.GameSettings", state, "requestType")).byteValue());
		} finally {
			gps.stop();
		}
	}

	// Route from Hauptstrasse to Schillerstrasse, the way the UDP track drives, the track started
	// at the route pane: the car reaches the route's end and guidance arrives (its state 5, which
	// trip info 403 shows as arrived).
	@Test
	public void theRoutesEndArrives() throws Throwable {
		Object stack = mainMenu();
		openMenuRow(stack, 0);
		chooseAddress(stack, new int[][] { { Canvas.KEY_NUM7, 4 }, { Canvas.KEY_NUM2, 3 } }, "Schillerstrasse");
		waitForPane(stack, 300);
		UdpGps gps = trackStarted();
		try {
			driveFrom(stack, new int[][] { { Canvas.KEY_NUM4, 2 }, { Canvas.KEY_NUM2, 1 } }, "Hauptstrasse");
			Object state = get("unnamed.GameController", controller, "gameState");
			for (int t = 0; t < 1200 && ((Byte) get("unnamed.GameSettings", state, "kind")).byteValue() != 5; t++) {
				Thread.sleep(100);
			}
			assertEquals(5, ((Byte) get("unnamed.GameSettings", state, "kind")).byteValue());
		} finally {
			gps.stop();
		}
	}

	// POI search (610, from the main page's Search by name) opens with its "Search for" field
	// focused: with "ra" typed, Options, Close leaves it (the pane stayed while a field had the
	// focus); opened again, the clear key erases the text and, on the empty field, leaves it.
	@Test
	public void poiSearchWithItsFieldFocusedIsLeftByCloseAndByTheClearKey() throws Throwable {
		Object stack = mainMenu();
		poiSearch(stack);
		Object search = get("unnamed.ScreenStack", stack, "current");
		Object field = ((Object[]) get("unnamed.SearchMenuScreen", search, "panels"))[2];
		type(search, field, new int[][] { { Canvas.KEY_NUM7, 3 }, { Canvas.KEY_NUM2, 1 } });
		optionsRow(3); // Help, History, Search, Close
		waitForPane(stack, 1000);
		pageRow(get("unnamed.ScreenStack", stack, "current"), "Search by name");
		press(Canvas.FIRE);
		waitForPane(stack, 610);
		focus(search, field);
		key(-8);
		key(-8);
		assertEquals(610, currentId(stack));
		key(-8);
		waitForPane(stack, 1000);
	}

	// Restaurants in the POI search: Call on the Ratskeller's details opens the call pane (112)
	// with its number, left by the clear key on its Call row (it was shown twice); Call on
	// Pizzeria Roma's details then dials Pizzeria Roma's number (the kept pane's editor took the
	// first number again before the row got the new one, and wrote it back).
	@Test
	public void callOnASecondPlaceDialsItsNumber() throws Throwable {
		Object stack = mainMenu();
		Object results = poiCategoryResults(stack, 0); // Restaurants
		String[][] places = { { "Ratskeller", "+495121100001" }, { "Pizzeria Roma", "+495121100002" } };
		for (int i = 0; i < places.length; i++) {
			for (int k = 0; k < 8 && !focusText(results).startsWith(places[i][0]); k++) {
				press(Canvas.DOWN);
			}
			press(Canvas.FIRE);
			waitForPane(stack, 102);
			optionsRow(3); // Close, Navigate, Show on map, Call
			waitForPane(stack, 112);
			if (i == 0) {
				press(Canvas.DOWN);
				key(-8);
				waitForPane(stack, 102);
				optionsRow(0); // Close
				waitForPane(stack, 612);
			}
		}
		dialled = null;
		optionsRow(0); // Call
		for (int t = 0; t < 50 && dialled == null; t++) {
			Thread.sleep(100);
		}
		assertEquals("tel:" + places[1][1], dialled);
	}

	// Content pages: the main menu's POI row opens the JAR's main page (1000). Its Restaurants item
	// asks the stand-in for that page (request 17), whose reply fills the JAR's page "places" with
	// the category's places (no "could not open the link"); Fire on a place shows its details (102),
	// and their Navigate makes it the route's destination (300).
	@Test
	public void poiMainPageOpensAServerPageWhosePlaceIsNavigatedTo() throws Throwable {
		Object stack = mainMenu();
		mainPageRow(stack, "Restaurants");
		waitForPane(stack, 1001);
		Object places = get("unnamed.ScreenStack", stack, "current");
		assertEquals(2, ((Number) get("unnamed.ChoiceList", places, "itemCount")).intValue());
		pageRow(places, "Pizzeria Roma");
		press(Canvas.FIRE);
		waitForPane(stack, 102);
		assertEquals("Pizzeria Roma", get("unnamed.DetailsModel", call(get("unnamed.GameController", controller, "componentRegistry"),
				"getHandler", new Class[] { int.class }, Integer.valueOf(102)), "title"));
		Object[] message = (Object[]) get("unnamed.MainHandler", get("unnamed.GameController", controller, "imageLoader"), "names");
		assertTrue("no message", message == null || !String.valueOf(message[0]).endsWith("could not open the link."));
		softKey(-6); // Options: Close, Navigate, ...
		Thread.sleep(300);
		press(Canvas.DOWN);
		softKey(-6); // Select: Navigate
		waitForPane(stack, 300);
		Object destination = get("unnamed.GameSettings", get("unnamed.GameController", controller, "gameState"), "defaultSet");
		assertEquals("Pizzeria Roma", get("unnamed.Place", destination, "name"));
	}

	// Content pages: the main page's Help opens the help (6) on the content's topic (910), with its
	// text.
	@Test
	public void poiMainPageHelpShowsItsText() throws Throwable {
		Object stack = mainMenu();
		mainPageRow(stack, "Help");
		waitForPane(stack, 6);
		Object help = get("unnamed.ScreenStack", stack, "current");
		assertEquals(Integer.valueOf(910), get("unnamed.HelpPageScreen", help, "lastState"));
		assertTrue("content drawn", drawnContentSize(help) > 0);
	}

	// With a GPS fix, Walk to the stand-in's street, the directions' (500) Options, Route: the
	// route's turn list (503) lists its rows; back to the main menu, the same Directions again:
	// the list holds this route's rows only (the pane kept the last route's rows when it was
	// left and added the new ones after them).
	@Test
	public void directionsListShowsEachRouteOnce() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			int[] rows = new int[2];
			for (int i = 0; i < 2; i++) {
				routePaneToTheStreet(stack);
				press(Canvas.DOWN);
				press(Canvas.FIRE); // Walk
				waitForPane(stack, 500);
				optionsRow(7); // Route, after Map
				waitForPane(stack, 503);
				rows[i] = ((Number) get("unnamed.ChoiceList", get("unnamed.ScreenStack", stack, "current"), "itemCount")).intValue();
				key(-8); // back to the directions
				waitForPane(stack, 500);
				key(-8); // back to the main menu
				waitForPane(stack, 100);
			}
			assertTrue(rows[0] + " rows", rows[0] > 2);
			assertEquals("the second route's rows", rows[0], rows[1]);
		} finally {
			gps.stop();
		}
	}

	// The full version's state (set by the test alone): a route from Goethestrasse, which passes
	// no incident, then from guidance's Route menu a new route from Schillerstrasse, over the
	// roadworks: its "Traffic on route" lists them in the traffic pane (800) (the stand-in told the
	// client that a route without incidents had no traffic service, and the client drops the
	// traffic pane of the next route by what the last route's reply said).
	@Test
	public void newRouteOverAnIncidentListsItsTraffic() throws Throwable {
		Object stack = mainMenu();
		set("unnamed.Settings", "highContrast", Boolean.FALSE);
		routePaneToTheStreet(stack);
		driveFrom(stack, new int[][] { { Canvas.KEY_NUM4, 1 }, { Canvas.KEY_NUM6, 3 } }, "Goethestrasse");
		endRoute(stack);
		routePaneToTheStreet(stack);
		driveFromAnotherStreet(stack);
		menuEntry("Traffic on route");
		waitForPane(stack, 800);
		Object shown = ((Object[]) get("unnamed.TrafficDetailScreen", get("unnamed.ScreenStack", stack, "current"), "itemLabels"))[0];
		assertEquals("Roadworks, one lane closed", new String((char[]) call(shown, "unnamed.TextLayout", "getChars", new Class[] { boolean.class }, Boolean.FALSE)));
	}

	// The voice: twenty prompts through the program's player, each queued once the last is done
	// (the player builds its stream class by reflection; the host made a generated accessor for the
	// sixteenth, which the MIDlet's class loader cannot link, and the voice thread died).
	@Test
	public void voicePlaysMoreThanFifteenPrompts() throws Throwable {
		mainMenu();
		for (int prompt = 1; prompt <= 20; prompt++) {
			for (int t = 0; t < 300 && !((Boolean) call(controller, "isOnline", new Class[0])).booleanValue(); t++) {
				Thread.sleep(100); // the last prompt plays
			}
			assertTrue("prompt " + prompt + " is queued", ((Boolean) call(controller, "matches", new Class[] { int[].class, int.class, int.class }, new int[] { 0x01000000 }, 1, 0)).booleanValue());
		}
	}

	// A prompt queued while the voice thread holds its lock (as while it builds the last prompt)
	// leaves the player's own lock free, which that thread takes when a build fails (queue held it
	// while it waited for the voice thread's lock, and the two waited on each other).
	@Test
	public void voiceQueuedDuringABuildLeavesThePlayerFree() throws Throwable {
		mainMenu();
		final Object player = get("unnamed.GameController", controller, "promptPlayer");
		for (int t = 0; t < 300 && !((Boolean) call(player, "isReady", new Class[0])).booleanValue(); t++) {
			Thread.sleep(100);
		}
		Thread queued = new Thread(() -> {
			try {
				call(player, "queue", new Class[] { int[].class, int.class }, new int[] { 0x01000000 }, 1);
			} catch (Throwable e) {
				throw new AssertionError(e);
			}
		});
		Thread ready = new Thread(() -> {
			try {
				call(player, "isReady", new Class[0]);
			} catch (Throwable e) {
				throw new AssertionError(e);
			}
		});
		synchronized (get("unnamed.SoundPlayer", player, "lock")) {
			queued.start();
			for (int t = 0; t < 200 && queued.getState() != Thread.State.BLOCKED; t++) {
				Thread.sleep(10);
			}
			ready.start();
			ready.join(2000);
			assertFalse("the player's lock is taken", ready.isAlive());
		}
		queued.join(5000);
	}

	// The turn list opened while the car is not on the route (no fix at all): it lists the route's
	// turns from its first road, each with the distance from the turn before it and the road's name
	// (it searched from the destination's road and listed the arrival alone; then each row read
	// the stretch before it: "60 m Hauptstrasse" after the 111 m of Bahnhofstrasse).
	@Test
	public void turnListOffTheRouteListsTheRoutesTurns() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		driveFromAnotherStreet(stack);
		java.util.Vector entries = turnList(stack);
		String rows = "";
		for (int i = 0; i < entries.size(); i++) {
			char[] road = (char[]) call(get("unnamed.Element", entries.elementAt(i), "textLayout"), "unnamed.TextLayout", "getChars", new Class[] { boolean.class }, Boolean.FALSE);
			rows += get("unnamed.ManeuverRow", entries.elementAt(i), "text2") + " " + (road == null ? "" : new String(road)) + "|";
		}
		assertTrue(rows, rows.indexOf("|60 m Bahnhofstrasse|110 m Hauptstrasse|") >= 0);
	}

	// With a GPS fix, the route pane's (300) Options, Directions, My location: the turn list's (503)
	// Options; Route menu, Yes, and the same for a second route: its Options list each entry once
	// (the kept pane added its four entries again on each show).
	@Test
	public void directionsOptionsListEachEntryOnceOnASecondRoute() throws Throwable {
		UdpGps gps = trackStarted();
		try {
			Object stack = mainMenuWithAFix();
			int[] entries = new int[2];
			for (int i = 0; i < 2; i++) {
				routePaneToTheStreet(stack);
				menuEntry("Directions");
				waitForPane(stack, 600);
				press(Canvas.DOWN);
				press(Canvas.FIRE); // My location
				for (int t = 0; t < 300 && currentId(stack) != 503; t++) {
					Thread.sleep(100); // the stand-in's route loads
				}
				waitForPane(stack, 503);
				entries[i] = ((Number) get("unnamed.Screen", get("unnamed.ScreenStack", stack, "current"), "commandCount")).intValue();
				endRoute(stack);
			}
			assertEquals("Route menu, Show ETA, Overview, Show on map, Exit", 5, entries[0]);
			assertEquals(5, entries[1]);
		} finally {
			gps.stop();
		}
	}

	// Guidance (400, Drive from another street), Options, Call: a number of one digit, Call: the
	// refusal names the program (it showed the text table's "<app_name>" as it stands).
	@Test
	public void callRefusalForAShortNumberNamesTheProgram() throws Throwable {
		Object stack = mainMenu();
		routePaneToTheStreet(stack);
		driveFromAnotherStreet(stack);
		menuEntry("Call");
		waitForPane(stack, 112);
		key(Canvas.KEY_NUM5);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitForPane(stack, 2);
		String shown = ((String[]) get("unnamed.MainHandler", get("unnamed.GameController", controller, "imageLoader"), "names"))[0];
		assertTrue(shown, shown.indexOf((String) get("unnamed.ServerConfig", null, "appName")) >= 0 && shown.indexOf("<app_name>") < 0);
	}

	// Language list (214) while the program runs in Hebrew: the Hebrew row, whose name is shown
	// reversed for right-to-left display, is the one focused as the current language.
	@Test
	public void languageListFocusesHebrewWhenItIsTheCurrentLanguage() throws Throwable {
		Object stack = mainMenu();
		set("unnamed.BaseMidlet", "currentLocale", "he");
		assertEquals("\u05ea\u05d9\u05e8\u05d1\u05e2", focusText(languageList(stack, "he")));
	}

	/**
	 * From the main menu to the language list (214) of the Settings row, where the customization
	 * offers it (language packs on, the row shown) with English (UK) and the given language.
	 */
	private Object languageList(Object stack, String language) throws Throwable {
		set("unnamed.Settings", "routeLines", Boolean.TRUE);
		set("unnamed.Settings", "showIcons", Boolean.FALSE);
		set("unnamed.Settings", "languages", new String[] { "enuk", language });
		openMenuRow(stack, 6);
		waitForPane(stack, 9);
		press(Canvas.FIRE);
		waitForPane(stack, 5);
		Object settings = get("unnamed.ScreenStack", stack, "current");
		Object row = ((Object[]) get("unnamed.SettingsScreen2", settings, "rows"))[16];
		for (int k = 0; k < 20 && get("unnamed.ChoiceList", settings, "focusItem") != row; k++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitForPane(stack, 214);
		return get("unnamed.ScreenStack", stack, "current");
	}
}
