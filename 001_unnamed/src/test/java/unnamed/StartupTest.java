package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import stubs.gps.BluetoothGps;
import stubs.gps.Track;
import stubs.server001.Server001;

/**
 * Starts MIDletBoot from its JAD (MIDletBoot.jad + target/MIDletBoot.jar) in MicroEmulator's
 * headless device, against 001's server stand-in reached as the HTTP proxy, as a phone with an
 * IMEI and an IMSI. The MIDlet's classes live in the emulator's class loader, so the test looks at
 * them by reflection.
 */
public class StartupTest {
	private static Server001 server;

	/** The last URL the MIDlet handed to the platform (platformRequest). */
	private static volatile String platformRequested;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server001.create();
		final int l_port = server.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(l_port));
		System.setProperty("IMEI", "350000000000001");
		System.setProperty("IMSI", "262010000000001");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Empty record store: the activation request goes out, the stand-in refuses it. */
	@Test
	public void activationIsRefused() throws Throwable {
		final Common l_emulator = emulator();
		start(l_emulator);
		// title 81 and text 198 of the string table, the flag description (4:-401) appended
		final String l_refusal = text(198);
		assertTrue("a known refusal text", l_refusal.length() > 0);
		final List<String> l_shown = waitForPopupText(l_refusal + " (4:-401)", 20000);
		assertTrue("the refusal dialog shows text 198: " + l_shown, l_shown.contains(l_refusal + " (4:-401)"));
		assertTrue("the dialog title is text 81", l_shown.contains(text(81)));
		assertEquals("no UIN is kept", "", field(rms(), "locator"));
		// the activation request carries the hardware keys that the start-up task collected
		final ByteArrayOutputStream l_request = new ByteArrayOutputStream();
		final Class<?> l_writer = Class.forName("unnamed.XmlRequestWriter", true, loader());
		final Object l_header = l_writer.getConstructor(java.io.OutputStream.class, String.class, int.class)
				.newInstance(l_request, "UTF-8", Integer.valueOf(1));
		call("unnamed.XmlRequestWriter", "writeHeader", l_header, Boolean.TRUE);
		call("unnamed.XmlRequestWriter", "close", l_header);
		final String l_xml = l_request.toString("UTF-8");
		assertTrue(l_xml, l_xml.contains("<auth_activate_request/><hardware_key type=\"imei\">350000000000001</hardware_key>"
				+ "<hardware_key type=\"imsi\">262010000000001</hardware_key>"));
	}

	/**
	 * Screen 35, Bluetooth GPS: the device list (19) finds the receiver by inquiry; picked, it is
	 * connected and the position the program holds follows the track.
	 */
	@Test
	public void bluetoothGpsChosenOnScreen35() throws Throwable {
		try {
			BluetoothGps.start(Track.load(Track.DEFAULT));
		} catch (final javax.bluetooth.BluetoothStateException e) {
			// BluetoothGpsTest switched it on in this JVM already
			assertTrue(e.getMessage(), e.getMessage().contains(BluetoothGps.ADDRESS));
		}
		startWithStoredUin();
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(35), Boolean.TRUE);
		// rows: the hint, internal GPS, Bluetooth GPS, no GPS
		call("unnamed.CommandMenu2", "selectIndex", field(screen(35), "list"), Integer.valueOf(2));
		call("unnamed.ListenerCommand", "execute", field(screen(35), "selectCommand"));
		assertEquals("the device list", 19, currentAction());
		final Object l_devices = screen(19);
		waitUntil(30000, () -> !((Boolean) field(l_devices, "hasHeader")).booleanValue());
		final int l_row = ((java.util.Vector<?>) field(l_devices, "names")).indexOf("GPS receiver");
		assertTrue("the receiver is listed: " + field(l_devices, "names"), l_row >= 0);
		call("unnamed.CommandMenu2", "selectIndex", field(l_devices, "messageList"), Integer.valueOf(l_row));
		call("unnamed.ListenerCommand", "execute", field(l_devices, "backCommand")); // its primary command, 701
		final Object l_tracker = field(nav(), "gpsTracker");
		waitUntil(15000, () -> ((Long) field(l_tracker, "fixTime")).longValue() != 0);
		final int l_lat = ((Integer) field(l_tracker, "latRaw")).intValue();
		final int l_lon = ((Integer) field(l_tracker, "lonRaw")).intValue();
		assertTrue("latitude on the track: " + l_lat / 11930464.7, Math.abs(l_lat / 11930464.7 - 52.1505) <= 0.0006);
		assertTrue("longitude on the track: " + l_lon / 11930464.7, Math.abs(l_lon / 11930464.7 - 9.9509) <= 0.0011);
		Thread.sleep(2500);
		assertTrue("the position follows the track", l_lat != ((Integer) field(l_tracker, "latRaw")).intValue()
				|| l_lon != ((Integer) field(l_tracker, "lonRaw")).intValue());
		// the internal GPS (row 1) again: the next start-up here resumes the source chosen last
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(35), Boolean.TRUE);
		call("unnamed.CommandMenu2", "selectIndex", field(screen(35), "list"), Integer.valueOf(1));
		call("unnamed.ListenerCommand", "execute", field(screen(35), "selectCommand"));
	}

	/** A UIN left by an earlier activation: startup goes on to the main menu (screen 0). */
	@Test
	public void mainMenuWithStoredUin() throws Throwable {
		startWithStoredUin();
		assertEquals("screen 0 is current", 0, currentAction());
		assertEquals("unnamed.HomeScreen", screen(0).getClass().getName());
		assertEquals("the UIN stays", "4711", field(rms(), "locator"));
		final List<String> l_popups = popupTexts();
		assertTrue("no refusal shown: " + l_popups, !l_popups.contains(text(198) + " (4:-401)"));
		// the background refresh's answers: top regions (their CRC), user rights, search descriptor
		waitUntil(20000, () -> field(nav(), "searchDescriptor") != null && field(nav(), "settings") != null
				&& !"".equals(field(nav(), "cachedName")));
		assertTrue("top regions refreshed", !"".equals(field(nav(), "cachedName")));
		assertNotNull("user rights refreshed", field(nav(), "settings"));
		assertNotNull("search descriptor refreshed", field(nav(), "searchDescriptor"));
		// by keys, as a user reaches them: each main-menu entry (down to the next, fire), then each command
		// of the soft-key menu (left soft key, down to it, fire) opens its screen (a negative number:
		// the text id of the dialog it opens); back to the menu between. Search, Favourites, Map; route
		// planner, send position (no GPS fix yet: wait dialog 145/146), inbox, settings, exit
		// (confirm 714/38), about (118)
		final int[][] l_keys = {{DOWN, FIRE}, {DOWN, FIRE}, {DOWN, FIRE},
				{LEFT_SOFT, FIRE}, {LEFT_SOFT, DOWN, FIRE}, {LEFT_SOFT, DOWN, DOWN, DOWN, FIRE},
				{LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE}, {LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE},
				{LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE}};
		final int[] l_opens = {8, 1, 41, 3, -145, 25, 4, -714, -118};
		for (int i = 0; i < l_keys.length; i++) {
			// a dialog left open takes the keys: its right soft key closes it
			for (int l_tries = 0; l_tries < 3 && !popupTexts().isEmpty(); l_tries++) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(RIGHT_SOFT);
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(RIGHT_SOFT);
				Thread.sleep(300);
			}
			call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(0), Boolean.FALSE);
			waitUntil(5000, () -> currentAction() == 0 && popupTexts().isEmpty());
			for (final int l_key : l_keys[i]) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(l_key);
				MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(l_key);
			}
			final int l_screen = l_opens[i];
			waitUntil(10000, () -> opened(l_screen));
			// as a user sees it: the keys' events were all served (the screen is shown, not only chosen)
			served();
			assertTrue(java.util.Arrays.toString(l_keys[i]) + " opens " + l_opens[i] + ", not " + currentAction() + " "
					+ popupTexts(), opened(l_opens[i]));
		}
	}

	/**
	 * Favourites (screen 1) by keys: the list shows its rows (here the phone-landmark line) and
	 * soft keys, with no dialog over them; its right soft key (Close) goes back to the main menu.
	 */
	@Test
	public void favouritesListByKeys() throws Throwable {
		startWithStoredUin();
		// down until the menu's entry "Favoriten" is selected, then fire
		final Object l_menu = field(screen(0), "menu");
		for (int i = 0; i < 6 && field(l_menu, "model") != null
				&& ((java.util.Vector<?>) field(field(l_menu, "model"), "items")).indexOf(field(screen(0), "favoritesItem"))
						!= ((Integer) field(field(l_menu, "model"), "selectedIndex")).intValue(); i++) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(DOWN);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(DOWN);
			Thread.sleep(200);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
		waitUntil(10000, () -> currentAction() == 1);
		assertEquals("the favourites", 1, currentAction());
		Thread.sleep(500);
		final Object l_list = field(screen(1), "list");
		assertTrue("rows are listed", ((java.util.Vector<?>) field(field(l_list, "model"), "items")).size() > 0);
		assertTrue("no dialog over the list: " + popupTexts(), popupTexts().isEmpty());
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(RIGHT_SOFT);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(RIGHT_SOFT);
		waitUntil(5000, () -> currentAction() == 0);
		assertEquals("Close goes back to the main menu", 0, currentAction());
	}

	/** Waits until the display's event thread has served the events before (keys, paints). */
	private static void served() throws Throwable {
		final java.util.concurrent.CountDownLatch l_done = new java.util.concurrent.CountDownLatch(1);
		javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(l_done::countDown);
		assertTrue("the event thread goes on", l_done.await(10, java.util.concurrent.TimeUnit.SECONDS));
	}

	/**
	 * The main menu's focused row by keys: Down puts Suchen on the focus frame (the link colour), a
	 * second Down Favoriten, and the row left is painted plain again.
	 */
	@Test
	public void mainMenuFramesTheFocusedRow() throws Throwable {
		startWithStoredUin();
		final Object l_search = field(screen(0), "searchItem");
		final Object l_favourites = field(screen(0), "favoritesItem");
		final int l_frame = ((Integer) staticField("unnamed.DisplaySettings", "linkColor")).intValue() & 0xFFFFFF;
		keys(DOWN);
		assertEquals("Suchen framed", l_frame, rowColour(l_search));
		assertTrue("Favoriten plain", l_frame != rowColour(l_favourites));
		keys(DOWN);
		assertEquals("Favoriten framed", l_frame, rowColour(l_favourites));
		assertTrue("Suchen plain", l_frame != rowColour(l_search));
	}

	/** The colour the main menu paints right of a row's text, halfway down the row. */
	private static int rowColour(final Object a_row) throws Throwable {
		final Object l_menu = field(screen(0), "menu");
		final Object l_model = field(l_menu, "model");
		final int l_index = ((java.util.Vector<?>) field(l_model, "items")).indexOf(a_row);
		final int l_y = ((Integer) field(a_row, "y")).intValue() - ((Integer) field(l_model, "scrollOffset")).intValue()
				+ ((int[]) field(l_model, "cache"))[l_index] / 2;
		final javax.microedition.lcdui.Image l_image = javax.microedition.lcdui.Image.createImage(176, 600);
		call("unnamed.CommandMenu2", "paint", l_menu, l_image.getGraphics());
		final int[] l_rgb = new int[1];
		l_image.getRGB(l_rgb, 0, 1, 160, l_y, 1, 1);
		return l_rgb[0] & 0xFFFFFF;
	}

	/**
	 * A hit by keys: search 'Rats' (typed into the text box of 'Was?'), Fire on the stand-in's
	 * Ratskeller shows its details (14: phone row); back, Options' "Als Favorit speichern" saves it: form 6 holds
	 * its name and address, OK puts it in the favourites; their Edit (Options, Bearbeiten, Ändern)
	 * opens form 6 with both again.
	 */
	@Test
	public void hitDetailsAndFavouriteByKeys() throws Throwable {
		startWithStoredUin();
		searchByKeys("Rats");
		keys(FIRE);
		waitUntil(20000, () -> currentAction() == 14);
		assertEquals("the details " + popupTexts(), 14, currentAction());
		assertTrue(rows(screen(14)).contains("Telefon=+495121100101"));
		keys(RIGHT_SOFT);
		waitUntil(5000, () -> currentAction() == 27);
		optionsCommand(119);
		waitUntil(5000, () -> currentAction() == 6);
		final List<String> l_form = java.util.Arrays.asList(text(779) + "=Ratskeller am Markt",
				text(1) + "=Hauptstrasse 12, Hildesheim");
		assertEquals(l_form, rows(screen(6)));
		keys(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() == 27);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(1), Boolean.TRUE);
		waitUntil(5000, () -> currentAction() == 1);
		keys(UP);
		optionsCommand(703);
		keys(FIRE);
		waitUntil(5000, () -> currentAction() == 6);
		assertEquals("Edit opens the form", 6, currentAction());
		assertEquals(l_form, rows(screen(6)));
		final List<String> l_texts = new ArrayList<String>();
		strings(field(screen(6), "form"), l_texts, new IdentityHashMap<Object, Object>(), 3);
		assertTrue("titled 'edit': " + l_texts, l_texts.contains(text(524)));
	}

	/**
	 * A favourite deleted by keys: the hit 'Rats' saved as favourite (form 6, OK), then in the
	 * favourites Options, Bearbeiten, Löschen asks first (26/27); its Fire deletes the favourite,
	 * which the dialog 430/678 tells.
	 */
	@Test
	public void favouriteDeletedAfterConfirm() throws Throwable {
		startWithStoredUin();
		final Object l_favourites = favouriteSavedByKeys("Rats");
		keys(UP);
		optionsCommand(703);
		keys(DOWN, FIRE);
		assertTrue("the confirm: " + popupTexts(), popupTexts().contains(text(27)));
		keys(FIRE);
		waitUntil(5000, () -> popupTexts().contains(text(678)));
		assertTrue("deleted: " + popupTexts(), popupTexts().contains(text(678)));
		assertEquals(0, ((java.util.Vector<?>) field(l_favourites, "items")).size());
	}

	/**
	 * Favourites synced by keys: a favourite saved on the phone (kind 0), the favourites' Options,
	 * Abgleichen (136) sends it in user_favorites_request; the wait screen goes back to the list,
	 * which holds it with the server's id, under the dialog 856/857.
	 */
	@Test
	public void favouritesSyncedWithTheServer() throws Throwable {
		startWithStoredUin();
		final Object l_favourites = favouriteSavedByKeys("Rats");
		syncByKeys();
		waitUntil(10000, () -> popupTexts().contains(text(857)));
		assertTrue("synced: " + popupTexts(), popupTexts().contains(text(857)));
		assertEquals("back on the list", 1, currentAction());
		final Object l_entry = ((java.util.Vector<?>) field(l_favourites, "items")).get(0);
		assertEquals("Ratskeller am Markt", field(l_entry, "title"));
		assertEquals("from the server", 1, ((Byte) field(l_entry, "kind")).intValue());
		assertEquals("the sync is closed", 0, ((Integer) field(l_favourites, "transactionId")).intValue());
	}

	/**
	 * A synced favourite deleted by keys waits in the store for the next sync, which sends the
	 * server's id of it: read back from the store, as at the next start, it keeps that id (it came
	 * back as 0).
	 */
	@Test
	public void favouriteDeletedAfterASyncKeepsItsServerIdInTheStore() throws Throwable {
		startWithStoredUin();
		final Object l_favourites = favouriteSavedByKeys("Rats");
		syncByKeys();
		waitUntil(10000, () -> popupTexts().contains(text(857)));
		final Object l_id = String.valueOf(field(((java.util.Vector<?>) field(l_favourites, "items")).get(0), "favoriteId"));
		press(FIRE);
		waitUntil(5000, () -> popupTexts().isEmpty());
		keys(UP);
		optionsCommand(703);
		keys(DOWN, FIRE);
		keys(FIRE);
		waitUntil(5000, () -> ((java.util.Vector<?>) field(l_favourites, "items")).isEmpty());
		final Class<?> l_collector = Class.forName("unnamed.Collector", true, loader());
		final Field l_pending = rms().getClass().getDeclaredField("favorites");
		l_pending.setAccessible(true);
		l_pending.set(rms(), l_collector.getConstructor().newInstance());
		call("unnamed.RmsStorage", "loadFavorites", rms());
		final Object l_ids = l_collector.getConstructor().newInstance();
		call("unnamed.RmsStorage", "collectFavoriteIds", rms(), l_ids);
		assertEquals(1, ((Integer) field(l_ids, "size")).intValue());
		assertEquals(l_id, ((Object[]) field(l_ids, "items"))[0]);
	}

	/**
	 * A sync the server cannot take (its proxy port closed): the wait screen goes back to the list,
	 * which shows the one dialog 858/859 and no second error dialog over it.
	 */
	@Test
	public void favouritesSyncWithNoServerTellsItOnce() throws Throwable {
		startWithStoredUin();
		favouriteSavedByKeys("Rats");
		final String l_port = System.getProperty("http.proxyPort");
		try (java.net.ServerSocket l_closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(l_closed.getLocalPort()));
		}
		try {
			syncByKeys();
			waitUntil(10000, () -> popupTexts().contains(text(859)));
			Thread.sleep(1000);
		} finally {
			System.setProperty("http.proxyPort", l_port);
		}
		assertEquals("back on the list", 1, currentAction());
		assertEquals("one dialog: " + popupTexts(), 1, ((java.util.Vector<?>) field(screens(), "popups")).size());
	}

	/**
	 * The wait screen's Cancel by keys: while the stand-in holds the search's reply (its one
	 * dispatcher kept busy by a request that never ends), Abbrechen goes back to the search form,
	 * which stays when the reply comes (it re-entered the wait screen, which sent the search again).
	 */
	@Test
	public void searchCancelledOnTheWaitScreen() throws Throwable {
		startWithStoredUin();
		typedIntoSearchForm("Rats");
		try (java.net.Socket l_hold = new java.net.Socket("localhost", Integer.parseInt(System.getProperty("http.proxyPort")))) {
			l_hold.getOutputStream().write("POST /xsdata HTTP/1.1\r\n".getBytes());
			keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
			waitUntil(5000, () -> currentAction() == 13);
			keys(RIGHT_SOFT);
			waitUntil(5000, () -> currentAction() == 8);
		}
		Thread.sleep(2000);
		assertEquals("back on the search form", 8, currentAction());
	}

	/** The hit's Options, "Als Favorit speichern": form 6, its OK saves; then the favourites (1). */
	private static Object favouriteSavedByKeys(final String a_what) throws Throwable {
		searchByKeys(a_what);
		optionsCommand(119);
		waitUntil(5000, () -> currentAction() == 6);
		keys(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() == 27);
		final Object l_favourites = staticField("unnamed.FavoriteList", "instance");
		assertEquals("saved (on screen " + currentAction() + " " + popupTexts() + ")", 1, ((java.util.Vector<?>) field(l_favourites, "items")).size());
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(1), Boolean.TRUE);
		waitUntil(5000, () -> currentAction() == 1);
		return l_favourites;
	}

	/** On the favourites (1): their Options, Abgleichen (136), which sends the sync. */
	private static void syncByKeys() throws Throwable {
		keys(UP, LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
	}

	/** From the main menu: 'Was?' typed, the search form's search (down to it, fire) to the hit list 27. */
	private static void searchByKeys(final String a_what) throws Throwable {
		typedIntoSearchForm(a_what);
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitUntil(20000, () -> currentAction() == 27);
		waitUntil(20000, StartupTest::laterRoundsIn);
	}

	/** From the main menu to the search form (8), 'Was?' typed. */
	private static void typedIntoSearchForm(final String a_what) throws Throwable {
		// no place ('Wo?') from the last search of an earlier test in this JVM (the exit saves it, field 20)
		call("unnamed.NavigationController", "setQueryExtra", nav(), (Object) null);
		// down until the menu's entry "Suchen" is selected (a progress row may come first), then fire
		final Object l_menu = field(screen(0), "menu");
		for (int i = 0; i < 6 && ((java.util.Vector<?>) field(field(l_menu, "model"), "items")).indexOf(field(screen(0), "searchItem"))
				!= ((Integer) field(field(l_menu, "model"), "selectedIndex")).intValue(); i++) {
			keys(DOWN);
		}
		keys(FIRE);
		waitUntil(5000, () -> currentAction() == 8);
		// up or down until the field 'Was?' is selected (the form may come with its search button selected), then fire
		final Object l_form = field(screen(8), "commandMenu");
		final int l_field = ((java.util.Vector<?>) field(field(l_form, "model"), "items")).indexOf(field(screen(8), "contentItem"));
		for (int i = 0, l_at; i < 8 && (l_at = ((Integer) field(field(l_form, "model"), "selectedIndex")).intValue()) != l_field; i++) {
			keys(l_at < l_field ? DOWN : UP);
		}
		keys(FIRE);
		waitUntil(5000, () -> display().getCurrent() instanceof javax.microedition.lcdui.TextBox);
		final javax.microedition.lcdui.TextBox l_box = (javax.microedition.lcdui.TextBox) display().getCurrent();
		l_box.setString(a_what);
		final java.lang.reflect.Method l_commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		l_commands.setAccessible(true);
		for (final Object l_command : ((java.util.Vector<?>) l_commands.invoke(l_box)).toArray()) {
			if (((javax.microedition.lcdui.Command) l_command).getCommandType() == javax.microedition.lcdui.Command.OK) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((javax.microedition.lcdui.Command) l_command, l_box);
			}
		}
		waitUntil(5000, () -> !(display().getCurrent() instanceof javax.microedition.lcdui.TextBox));
		Thread.sleep(500);
	}

	private static void keys(final int... a_keys) throws InterruptedException {
		for (final int l_key : a_keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(l_key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(l_key);
			Thread.sleep(300);
		}
	}

	private static javax.microedition.lcdui.Display display() {
		return javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	/** label=text of each item of a screen's menu or form. */
	private static List<String> rows(final Object a_screen) throws Exception {
		final List<String> l_rows = new ArrayList<String>();
		Object l_menu = null;
		for (final String l_name : new String[] {"menu", "form", "commandMenu"}) {
			try {
				l_menu = field(a_screen, l_name);
				break;
			} catch (final NoSuchFieldException e) {
				// the other name
			}
		}
		for (final Object l_item : ((java.util.Vector<?>) field(field(l_menu, "model"), "items")).toArray()) {
			if (l_item.getClass().getName().equals("unnamed.TextFieldItem")) {
				l_rows.add(field(l_item, "title") + "=" + field(l_item, "subtitle"));
			} else {
				l_rows.add(field(l_item, "label") + "=" + field(l_item, "text"));
			}
		}
		return l_rows;
	}

	/** MicroEmulator's key codes of the default device. */
	private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * The GPS status prompt, as the connection monitor hands it to its MessageSender, goes to the
	 * sound conductor's queue; MicroEmulator's player gives no VolumeControl, and the conductor's
	 * thread goes on.
	 */
	@Test
	public void gpsStatusPromptKeepsTheSoundConductor() throws Throwable {
		startWithStoredUin();
		Thread l_conductor = null;
		final Thread[] l_threads = new Thread[Thread.activeCount() + 20];
		for (int i = Thread.enumerate(l_threads) - 1; i >= 0; i--) {
			// the newest: the MIDlets of the tests before stay in this JVM
			if (l_threads[i].getName().endsWith("SoundConductor")
					&& (l_conductor == null || l_threads[i].getId() > l_conductor.getId())) {
				l_conductor = l_threads[i];
			}
		}
		assertNotNull("the sound conductor runs", l_conductor);
		final Object l_queue = field(field(nav(), "notifier"), "queue");
		for (final Object l_listener : ((java.util.Vector<?>) field(field(nav(), "connectionMonitor"), "listeners")).toArray()) {
			if (l_listener.getClass().getName().equals("unnamed.MessageSender")) {
				call("unnamed.MessageSender", "accept", l_listener, Integer.valueOf(3));
			}
		}
		final Thread l_thread = l_conductor;
		waitUntil(5000, () -> ((Integer) call("unnamed.TaskQueue", "size", l_queue)).intValue() == 0 || !l_thread.isAlive());
		assertEquals("the prompt was taken from the queue", 0, ((Integer) call("unnamed.TaskQueue", "size", l_queue)).intValue());
		Thread.sleep(500);
		assertTrue("the sound conductor's thread goes on", l_conductor.isAlive());
	}

	/**
	 * A place sent by SMS (a D message as the send wizard's encoder writes it) to a number at port
	 * 16235 comes back through the sms:// stand-in to the program's listener: the arrival dialog
	 * (413) shows, its fire key opens the inbox (25), which lists the place and draws its row.
	 */
	@Test
	public void placeSentBySmsArrivesInTheInbox() throws Throwable {
		startWithStoredUin();
		placeArrivesBySms("Hier bin ich.");
		assertTrue("the arrival dialog", popupTexts().contains(text(413)));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
		waitUntil(5000, () -> currentAction() == 25);
		assertEquals("the inbox", 25, currentAction());
		final Object l_rows = field(field(screen(25), "listView"), "items");
		final int l_last = ((Integer) field(l_rows, "size")).intValue() - 1;
		assertTrue("the place is listed", l_last >= 0 && ((String) field(((Object[]) field(l_rows, "items"))[l_last], "text")).endsWith("Hier bin ich."));
		assertEquals("the place's position", PLACE_LAT / 1e8 * 6.835652755764316E08,
				((Integer) field(((Object[]) field(screen(25), "items"))[l_last], "rank")).intValue(), 1);
		// the row's text is drawn dark on the list's light background
		Thread.sleep(500);
		final javax.microedition.lcdui.Image l_shot = javax.microedition.lcdui.Image.createImage(176, 220);
		call("unnamed.SoftKeyCanvas", "paint", staticField("unnamed.AppCanvas", "canvas"), l_shot.getGraphics());
		final int[] l_rgb = new int[176 * 40];
		l_shot.getRGB(l_rgb, 0, 176, 0, 20, 176, 40);
		int l_dark = 0;
		for (final int l_pixel : l_rgb) {
			l_dark += (l_pixel >> 16 & 0xff) + (l_pixel >> 8 & 0xff) + (l_pixel & 0xff) < 200 ? 1 : 0;
		}
		assertTrue("the row is drawn: " + l_dark + " dark pixels", l_dark > 30);
	}

	/**
	 * My position sent by e-mail, as the send wizard's last step (saveContact) hands its e-mail
	 * channel (RouteLayer) on: the wait screen sends email_request, the stand-in accepts the
	 * address, and the sent dialog (77/78) shows.
	 */
	@Test
	public void positionSentByEmailReachesTheServer() throws Throwable {
		startWithStoredUin();
		final double l_mc2 = 4294967296.0 / 360.0;
		final Object l_place = java.lang.invoke.MethodHandles.lookup().unreflectConstructor(
				Class.forName("unnamed.RecordEntry", true, loader()).getConstructor(String.class, String.class,
						int.class, int.class, short.class)).invokeWithArguments(text(565), text(565),
						(int) Math.round(52.1505 * l_mc2), (int) Math.round(9.9509 * l_mc2), (short) 0);
		final Object l_channel = ((Object[]) call("wmmg.MIDletBoot", "createLayers", call("unnamed.NavigationController",
				"getPlatform", nav()), call("unnamed.RecordEntry", "toRecord", l_place), Integer.valueOf(1)))[1];
		assertEquals("the e-mail channel", 1, ((Integer) field(l_channel, "maxLength")).intValue());
		call("unnamed.FormControl", "setLabel", l_channel, "max@example.org");
		call("unnamed.FormControl", "setHint", l_channel, "Hier bin ich.");
		call("unnamed.NavigationController", "setMode", nav(), Integer.valueOf(26));
		call("unnamed.NavigationController", "setFormControl", nav(), l_channel);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(13), Boolean.TRUE);
		waitForPopupText(text(78), 20000);
		assertTrue("the sent dialog", popupTexts().contains(text(78)));
	}

	/**
	 * A place in the inbox (25) saved as a favourite by keys: select (the detail), fire (its
	 * menu), down twice to 119 and fire: the favourite form (6) holds the place's name, and its OK
	 * adds the favourite.
	 */
	@Test
	public void inboxPlaceSavedAsFavourite() throws Throwable {
		startWithStoredUin();
		placeArrivesBySms("Rathaus}Marktplatz");
		inboxMenuByKeys();
		final String l_name = (String) field(((Object[]) field(screen(25), "items"))[(Integer) field(screen(25), "selectedIndex")], "title");
		keys(DOWN, DOWN, FIRE);
		waitUntil(5000, () -> currentAction() == 6);
		assertEquals("the favourite form", 6, currentAction());
		assertEquals("the inbox's menu was open on the place", "Rathaus", l_name);
		assertEquals("the place's name", l_name, call("unnamed.SaveScreen", "getTitle", screen(6)));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(LEFT_SOFT);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() == 25);
		final List<String> l_favourites = new ArrayList<String>();
		for (final java.util.Enumeration<?> e = (java.util.Enumeration<?>) call("unnamed.Container", "elements",
				staticField("unnamed.FavoriteList", "instance")); e.hasMoreElements();) {
			l_favourites.add((String) field(e.nextElement(), "title"));
		}
		assertTrue("saved: " + l_favourites, l_favourites.contains(l_name));
	}

	/**
	 * A place sent from the send wizard (24) opened on the main menu: OK on the sent dialog (78)
	 * goes back to the main menu, where the send began, not to the empty hit list (27).
	 */
	@Test
	public void sentDialogGoesBackWhereTheSendBegan() throws Throwable {
		startWithStoredUin();
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(24), Boolean.TRUE);
		final Object l_place = Class.forName("unnamed.RecordEntry", true, loader()).getConstructor(String.class, String.class,
				int.class, int.class, short.class).newInstance(text(565), text(565), Integer.valueOf(621933000),
				Integer.valueOf(118673000), Short.valueOf((short) 0));
		sendFromTheWizard(1, call("unnamed.RecordEntry", "toRecord", l_place), "max@example.org");
		waitForPopupText(text(78), 20000);
		assertTrue("the sent dialog", popupTexts().contains(text(78)));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
		waitUntil(5000, () -> currentAction() != 13);
		assertEquals("the main menu", 0, currentAction());
	}

	/**
	 * A favourite sent by SMS (the wizard's SMS channel, as its last step hands it on) to a number
	 * at port 16235 comes back into the inbox (25) with the favourite's name and position.
	 */
	@Test
	public void favouriteSentBySmsArrivesWithItsPosition() throws Throwable {
		startWithStoredUin();
		final double l_mc2 = 4294967296.0 / 360.0;
		final Object l_favourite = Class.forName("unnamed.FavoriteEntry", true, loader()).getConstructor(byte.class,
				int.class, String.class, String.class, int.class, int.class, String[][].class).newInstance(
				Byte.valueOf((byte) 0), Integer.valueOf(1), "Rathaus", "Marktplatz", Integer.valueOf((int) Math.round(9.9509 * l_mc2)),
				Integer.valueOf((int) Math.round(52.1505 * l_mc2)), null);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(24), Boolean.TRUE);
		sendFromTheWizard(0, call("unnamed.FavoriteEntry", "toRecord", l_favourite), "+4915112345678");
		waitForPopupText(text(413), 20000);
		// the sent dialog (77/650) comes too, before or after the arrival (413): fire closes the top one until the inbox opens
		waitForPopupText(text(650), 5000);
		for (int i = 0; i < 2 && currentAction() != 25; i++) {
			press(FIRE);
			waitUntil(5000, () -> currentAction() == 25 || !popupTexts().contains(text(650)));
		}
		waitUntil(5000, () -> currentAction() == 25);
		assertEquals("the inbox " + popupTexts(), 25, currentAction());
		final Object[] l_items = (Object[]) field(screen(25), "items");
		final Object l_row = l_items[((Integer) field(field(field(screen(25), "listView"), "items"), "size")).intValue() - 1];
		assertEquals("the name", "Rathaus", field(l_row, "title"));
		assertEquals("the position", 52.1505 * l_mc2, ((Integer) field(l_row, "rank")).intValue(), 2000);
	}

	/** The wizard's channel (0 SMS, 1 e-mail) for the place, to the recipient, sent as its last step does. */
	private static void sendFromTheWizard(final int a_channel, final Object a_record, final String a_to) throws Throwable {
		final Object l_channel = ((Object[]) call("wmmg.MIDletBoot", "createLayers", call("unnamed.NavigationController",
				"getPlatform", nav()), a_record, Integer.valueOf(a_channel == 0 ? 5 : 1)))[a_channel];
		call("unnamed.FormControl", "setLabel", l_channel, a_to);
		call("unnamed.FormControl", "setHint", l_channel, "Hier bin ich.");
		call("unnamed.NavigationController", "setMode", nav(), Integer.valueOf(26));
		call("unnamed.NavigationController", "setFormControl", nav(), l_channel);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(13), Boolean.TRUE);
	}

	/**
	 * With a fix from the internal GPS (the track), "Route dorthin" (121) on a place in the inbox,
	 * by keys: the route to the place comes from the stand-in (route_request) and its screen shows.
	 */
	@Test
	public void inboxPlaceRoutedToFromTheGpsFix() throws Throwable {
		System.setProperty(Track.PROPERTY, Track.DEFAULT);
		try {
			startWithStoredUin();
			internalGpsChosenUntilAFix();
			placeArrivesBySms("Rathaus}Marktplatz");
			inboxMenuByKeys();
			keys(FIRE); // 121
			waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() != 13);
			assertNotNull("the route", field(nav(), "activePath"));
			assertEquals("to the place", "Rathaus", field(field(field(nav(), "activePath"), "endPoint"), "name"));
			assertEquals("the route's screen", field(nav(), "routeView"), Integer.valueOf(currentAction()));
		} finally {
			System.clearProperty(Track.PROPERTY);
		}
	}

	/**
	 * A search hit sent by SMS by keys from its details (14): the send entry of Options opens the
	 * wizard (24) at the channel step (a hit has nothing to choose); SMS, a typed number, the
	 * message and the summary's OK: the hit arrives in the inbox (25) with its position.
	 */
	@Test
	public void searchHitSentBySmsFromItsDetails() throws Throwable {
		startWithStoredUin();
		searchByKeys("Rats");
		keys(FIRE);
		waitUntil(20000, () -> currentAction() == 14);
		optionsCommand(47); // send
		waitUntil(5000, () -> currentAction() == 24);
		assertEquals("the wizard's channel step " + rows(screen(24)), 1, ((Integer) staticField("unnamed.SendWizardScreen", "state")).intValue());
		keys(FIRE, DOWN, FIRE, DOWN, FIRE);
		type("4915112345678");
		keys(LEFT_SOFT, FIRE, LEFT_SOFT, FIRE, LEFT_SOFT);
		waitForPopupText(text(413), 20000);
		for (int i = 0; i < 3 && currentAction() != 25; i++) {
			press(FIRE);
			waitUntil(5000, () -> currentAction() == 25);
		}
		assertEquals("the inbox " + popupTexts(), 25, currentAction());
		final Object l_row = ((Object[]) field(screen(25), "items"))[((Integer) field(field(field(screen(25), "listView"),
				"items"), "size")).intValue() - 1];
		assertEquals("the hit", "Ratskeller am Markt", field(l_row, "title"));
		assertEquals("its position", 52.150060 * 4294967296.0 / 360.0, ((Integer) field(l_row, "rank")).intValue(), 2000);
	}

	/**
	 * The stand-in grants the tracking right ("..._enabled"): the settings screen (4) offers its
	 * switch (689); switched on and saved, the position sampler runs every 30 s.
	 */
	@Test
	public void trackingSwitchedOnInTheSettings() throws Throwable {
		startWithStoredUin();
		waitUntil(20000, () -> field(nav(), "settings") != null && ((Boolean) field(field(nav(), "settings"), "enabled")).booleanValue());
		assertTrue("the right is granted", ((Boolean) field(field(nav(), "settings"), "enabled")).booleanValue());
		assertEquals("the sampler is off before", 0, ((Integer) staticField("unnamed.SamplingTask", "intervalMs")).intValue());
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(4), Boolean.TRUE);
		final Object l_switch = field(screen(4), "autoStartField");
		assertNotNull("the switch is offered", l_switch);
		call("unnamed.DropdownItem", "selectItem", l_switch, text(257));
		call("unnamed.ListenerCommand", "execute", field(screen(4), "okCommand"));
		assertEquals("the sampler's interval", 30000, ((Integer) staticField("unnamed.SamplingTask", "intervalMs")).intValue());
		assertEquals("the setting is kept", 5, ((Integer) field(nav(), "loadMode")).intValue());
		// off again for the tests after this one in this JVM
		Class.forName("unnamed.SamplingTask", true, loader()).getMethod("setMode", int.class).invoke(null, Integer.valueOf(0));
	}

	/** Tips (731) switched off in the settings' help tab and saved: the setting read back is off. */
	@Test
	public void tipsSwitchedOffAreReadBackOff() throws Throwable {
		startWithStoredUin();
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(4), Boolean.TRUE);
		call("unnamed.DropdownItem", "selectItem", field(screen(4), "encryptField"), text(732));
		call("unnamed.ListenerCommand", "execute", field(screen(4), "okCommand"));
		// the save runs later on the program's work queue: the setting is switched back on and read
		// back only once the record store holds it (before, the save would take the switched-on value)
		waitUntil(20000, () -> Boolean.FALSE.equals(savedSetting(29)));
		assertEquals("tips off are saved (field 29)", Boolean.FALSE, savedSetting(29));
		call("unnamed.NavigationController", "setShowingHints", nav(), Boolean.TRUE);
		call("unnamed.RmsStorage", "loadSettings", rms(), nav());
		assertTrue("tips stay off", !((Boolean) call("unnamed.NavigationController", "isShowingHints", nav())).booleanValue());
		call("unnamed.NavigationController", "setShowingHints", nav(), Boolean.TRUE);
		call("unnamed.RmsStorage", "saveSettings", rms(), nav());
	}

	/**
	 * The record of a field id in the record store "settings" (the id, then the value), read on
	 * past the id, or null; read under RmsStorage's lock, so never while the program rewrites it.
	 */
	private static java.io.DataInputStream savedField(final int a_id) throws Exception {
		synchronized (rms()) {
			RecordStore l_store = null;
			try {
				l_store = RecordStore.openRecordStore("settings", false);
				for (int l_id = 2; l_id < l_store.getNextRecordID(); l_id++) {
					final java.io.DataInputStream l_record = new java.io.DataInputStream(
							new java.io.ByteArrayInputStream(l_store.getRecord(l_id)));
					if (l_record.readInt() == a_id) {
						return l_record;
					}
				}
				return null;
			} catch (final javax.microedition.rms.RecordStoreException e) {
				return null;
			} finally {
				if (l_store != null) {
					l_store.closeRecordStore();
				}
			}
		}
	}

	private static Boolean savedSetting(final int a_id) throws Exception {
		final java.io.DataInputStream l_record = savedField(a_id);
		return l_record == null ? null : Boolean.valueOf(l_record.readBoolean());
	}

	/**
	 * The tracking switch (689) on and saved: the record store keeps its mode (field 51), and the
	 * settings read back at the next start hold it, as setSettings applies it when the rights come.
	 */
	@Test
	public void trackingModeIsSavedAndReadBack() throws Throwable {
		startWithStoredUin();
		waitUntil(20000, () -> field(nav(), "settings") != null && ((Boolean) field(field(nav(), "settings"), "enabled")).booleanValue());
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(4), Boolean.TRUE);
		call("unnamed.DropdownItem", "selectItem", field(screen(4), "autoStartField"), text(257));
		call("unnamed.ListenerCommand", "execute", field(screen(4), "okCommand"));
		waitUntil(20000, () -> savedField(51) != null && savedField(51).readInt() == 5);
		assertNotNull("field 51 is saved", savedField(51));
		assertEquals("the mode saved", 5, savedField(51).readInt());
		call("unnamed.NavigationController", "setLoadMode", nav(), Integer.valueOf(0));
		call("unnamed.RmsStorage", "loadSettings", rms(), nav());
		assertEquals("the mode read back", 5, ((Integer) field(nav(), "loadMode")).intValue());
		// off again for the tests after this one in this JVM
		Class.forName("unnamed.SamplingTask", true, loader()).getMethod("setMode", int.class).invoke(null, Integer.valueOf(0));
	}

	/** Exit from the main menu by keys (Opt., down to 'Beenden', Fire): the confirm 714/38 offers Ja (464) and Nein (463). */
	@Test
	public void exitConfirmOffersYesAndNo() throws Throwable {
		startWithStoredUin();
		for (final int l_key : new int[] {LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE}) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(l_key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(l_key);
		}
		waitUntil(10000, () -> popupTexts().contains(text(38)));
		final List<String> l_texts = popupTexts();
		assertTrue("the confirm: " + l_texts, l_texts.contains(text(714)) && l_texts.contains(text(38)));
		assertTrue("its answers Ja and Nein: " + l_texts, l_texts.contains(text(464)) && l_texts.contains(text(463)));
		// Nein (right soft key) closes it and the program goes on
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(RIGHT_SOFT);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(RIGHT_SOFT);
		waitUntil(5000, () -> popupTexts().isEmpty());
		assertTrue("Nein closes it: " + popupTexts(), popupTexts().isEmpty() && currentAction() == 0);
	}

	/**
	 * The tips (867) at the start: down to their box 'Nicht mehr anzeigen' (869), FIRE ticks it at
	 * once, the left soft key (OK) closes them, and tips are off, saved for the next start (field 29).
	 */
	@Test
	public void tipsBoxTickedSwitchesTipsOff() throws Throwable {
		startOverStoredUin();
		waitUntil(20000, () -> popupTexts().contains(text(867)));
		assertTrue("the tips at the start", popupTexts().contains(text(867)));
		keys(DOWN, FIRE);
		// at once, with the tick drawn, the soft key offers to untick the box (Aus, 713)
		assertEquals("ticked at once", text(713), ((javax.microedition.lcdui.Command) field(
				field(staticField("unnamed.AppCanvas", "canvas"), "softKeys"), "defaultCommand")).getLabel());
		keys(LEFT_SOFT);
		waitUntil(5000, () -> popupTexts().isEmpty());
		assertTrue("OK closes them", popupTexts().isEmpty());
		assertTrue("tips are off", !((Boolean) call("unnamed.NavigationController", "isShowingHints", nav())).booleanValue());
		// as destroyApp saves them at the exit
		call("unnamed.RmsStorage", "saveSettings", rms(), nav());
		assertEquals("saved off for the next start", Boolean.FALSE, savedSetting(29));
		// on again for the tests after this one in this JVM
		call("unnamed.NavigationController", "setShowingHints", nav(), Boolean.TRUE);
		call("unnamed.RmsStorage", "saveSettings", rms(), nav());
	}

	/**
	 * Settings (Opt., down to 'Einstellungen'), tab Konto (684), its new password (244) typed into
	 * the text box: 'abc' is refused with 245/246 when OK saves; 'geheim7' goes to the stand-in as
	 * user_request, which keeps it, and on its answer the account holds it.
	 */
	@Test
	public void accountPasswordCheckedAndSent() throws Throwable {
		startWithStoredUin();
		waitUntil(20000, () -> field(nav(), "settings") != null);
		press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitUntil(5000, () -> currentAction() == 4);
		served();
		press(UP, RIGHT, UP, RIGHT, UP, RIGHT, DOWN);
		typePassword("abc");
		press(LEFT_SOFT);
		waitUntil(5000, () -> popupTexts().contains(text(246)));
		assertTrue("too short: " + popupTexts(), popupTexts().contains(text(245)) && popupTexts().contains(text(246)));
		press(FIRE);
		waitUntil(5000, () -> popupTexts().isEmpty());
		typePassword("geheim7");
		press(LEFT_SOFT);
		waitUntil(10000, () -> "geheim7".equals(field(field(nav(), "settings"), "address")));
		assertEquals("the account holds it after the answer", "geheim7", field(field(nav(), "settings"), "address"));
		final java.util.List<String> l_kept = new ArrayList<String>();
		for (final Object l_user : ((Map<?, ?>) field(field(server, "xml"), "users")).values()) {
			l_kept.add((String) field(l_user, "password"));
		}
		assertTrue("the stand-in keeps it: " + l_kept, l_kept.contains("geheim7"));
	}

	/** FIRE on the selected password field opens its text box; the text typed there, then its OK. */
	private static void typePassword(final String a_text) throws Throwable {
		press(FIRE);
		served();
		final javax.microedition.lcdui.TextBox l_box = (javax.microedition.lcdui.TextBox) MIDletBridge.getMIDletAccess()
				.getDisplayAccess().getCurrent();
		l_box.setString(a_text);
		final java.lang.reflect.Method l_commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		l_commands.setAccessible(true);
		final Object l_ok = ((java.util.Vector<?>) l_commands.invoke(l_box)).get(0);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((javax.microedition.lcdui.Command) l_ok, l_box);
		served();
	}

	/** On the map (down to 'Karte', fire), Opt. and its first entry, 'Hilfe', show the map's help text. */
	@Test
	public void mapHelpByKeys() throws Throwable {
		startWithStoredUin();
		// down until the menu's entry "Karte" is selected, then fire
		final Object l_model = field(field(screen(0), "menu"), "model");
		for (int i = 0; i < 8 && ((java.util.Vector<?>) field(l_model, "items")).indexOf(field(screen(0), "mapItem"))
				!= ((Integer) field(l_model, "selectedIndex")).intValue(); i++) {
			press(DOWN);
		}
		press(FIRE);
		// the map's loading dialog gone; its soft keys' commands are set on the updater thread
		waitUntil(20000, () -> currentAction() == 41 && popupTexts().isEmpty());
		Thread.sleep(1000);
		press(LEFT_SOFT, FIRE);
		final String l_help = (String) call("unnamed.ScreenManager", "getHelpText", screens(), Integer.valueOf(41));
		waitUntil(5000, () -> popupTexts().contains(l_help));
		assertTrue("the map's help: " + popupTexts(), l_help.length() > 0 && popupTexts().contains(l_help));
	}

	/** Opt., down to the last entry, 'Info': the About dialog names the version. */
	@Test
	public void aboutShowsTheVersion() throws Throwable {
		startWithStoredUin();
		press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitUntil(5000, () -> popupTexts().contains(text(118)));
		assertTrue("About with the version: " + popupTexts(), popupTexts().contains(text(118))
				&& popupTexts().contains(text(894)) && popupTexts().contains("8.5.08"));
	}

	/**
	 * The map's centre, which the start gives the map (getSeedA/getSeedB), saved as destroyApp
	 * saves it (field 0) and read back as the next start reads it, is the same centre: a start and
	 * an exit that do not move the map do not move it.
	 */
	@Test
	public void mapCentreSavedAtExitIsTheCentreAtTheNextStart() throws Throwable {
		startWithStoredUin();
		final Object l_nav = nav();
		final Object l_seedA = call("unnamed.NavigationController", "getSeedA", l_nav);
		final Object l_seedB = call("unnamed.NavigationController", "getSeedB", l_nav);
		call("unnamed.RmsStorage", "saveSettings", rms(), l_nav);
		call("unnamed.RmsStorage", "loadSettings", rms(), l_nav);
		assertEquals("the latitude", l_seedA, call("unnamed.NavigationController", "getSeedA", l_nav));
		assertEquals("the longitude", l_seedB, call("unnamed.NavigationController", "getSeedB", l_nav));
	}

	private static void press(final int... a_keys) throws Throwable {
		for (final int l_key : a_keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(l_key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(l_key);
			served();
		}
	}

	/**
	 * A place hit of a search (itemid p101 of the stand-in's places.csv, as compact_search_request
	 * gives it; here without a location text) is opened as the hit list does it: location listener,
	 * mode 9, wait screen 13. The wait screen asks its details (poi_info_request); screen 14 shows
	 * them, the location text from the reply.
	 */
	@Test
	public void poiDetailsOfASearchHit() throws Throwable {
		startWithStoredUin();
		final double l_mc2 = 4294967296.0 / 360.0;
		final Object l_hit = java.lang.invoke.MethodHandles.lookup().unreflectConstructor(
				Class.forName("unnamed.LocalizedRecord", true, loader()).getConstructor(String.class, String.class,
						String.class, int.class, int.class)).invokeWithArguments("p101", "Ratskeller am Markt",
						null, (int) Math.round(52.150060 * l_mc2), (int) Math.round(9.950700 * l_mc2));
		call("unnamed.NavigationController", "setLocationListener", nav(), l_hit);
		call("unnamed.NavigationController", "setMode", nav(), Integer.valueOf(9));
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(13), Boolean.TRUE);
		waitUntil(20000, () -> currentAction() == 14 && screen(14) != null);
		assertEquals("screen 14 is current " + popupTexts(), 14, currentAction());
		assertEquals("unnamed.PoiInfoScreen", screen(14).getClass().getName());
		assertNotNull("the details came", field(l_hit, "translations"));
		// the rows: name 779, location 1, then the server's rows (the phone stripped to '+' and digits)
		final List<String> l_rows = new ArrayList<String>();
		final Object[] l_items = ((java.util.Vector<?>) field(field(field(screen(14), "menu"), "model"), "items")).toArray();
		for (int i = 0; i < l_items.length; i++) {
			l_rows.add(field(l_items[i], "label") + "=" + field(l_items[i], "text"));
		}
		assertEquals(java.util.Arrays.asList(text(779) + "=Ratskeller am Markt", text(1) + "=Hauptstrasse 12, Hildesheim",
				"Kategorie=Restaurant", "Telefon=+495121100101", "Internet=http://ratskeller.example/"), l_rows);
	}

	/**
	 * A search whose place ("hild") names both towns of the stand-in's data, by keys: the hit list
	 * (27) offers the one with hits, Hildesheim, as a search area under each heading; picked with fire,
	 * the streets found there come on screen 12, each with its distance from the fix of the internal
	 * GPS (chosen on screen 35, replaying the track).
	 */
	@Test
	public void searchAreaPickedShowsHitsWithDistances() throws Throwable {
		System.setProperty(Track.PROPERTY, Track.DEFAULT);
		try {
			startWithStoredUin();
			internalGpsChosenUntilAFix();
			pressKeys(DOWN, FIRE);
			waitUntil(5000, () -> currentAction() == 8);
			Thread.sleep(500); // the form's canGoBack, which runs after the id is set, fills its fields from the context
			call("unnamed.NoteEditorForm", "setUserName", screen(8), "strasse");
			call("unnamed.NoteEditorForm", "setPassword", screen(8), "hild");
			pressKeys(LEFT_SOFT, FIRE);
			waitUntil(20000, () -> currentAction() == 27 && ((java.util.Vector<?>) field(screen(27), "rowLabels")).size() == 4);
			assertEquals(java.util.Arrays.asList("Adressen", "Hildesheim", "Orte", "Hildesheim"),
					new ArrayList<Object>((java.util.Vector<?>) field(screen(27), "rowLabels")));
			pressKeys(FIRE);
			// the hits may be listed after the screen shows
			waitUntil(20000, () -> currentAction() == 12 && ((java.util.Vector<?>) field(field(field(screen(12), "list"), "model"), "items")).size() == 4);
			assertEquals("screen 12 is current " + popupTexts(), 12, currentAction());
			final List<String> l_rows = new ArrayList<String>();
			for (final Object l_item : (java.util.Vector<?>) field(field(field(screen(12), "list"), "model"), "items")) {
				l_rows.add(field(l_item, "label") + ", " + field(l_item, "text") + ", " + field(l_item, "footerText"));
			}
			assertEquals(l_rows.toString(), 4, l_rows.size());
			final String[] l_streets = {"Bahnhofstrasse", "Goethestrasse", "Hauptstrasse", "Schillerstrasse"};
			for (int i = 0; i < l_streets.length; i++) {
				assertTrue(l_rows.get(i), l_rows.get(i).matches(l_streets[i] + ", Hildesheim, [0-9]{1,3} m"));
			}
		} finally {
			System.clearProperty(Track.PROPERTY);
		}
	}

	private static void pressKeys(final int... a_keys) throws InterruptedException {
		for (final int l_key : a_keys) {
			Thread.sleep(500);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(l_key);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(l_key);
		}
	}

	/**
	 * The map's Start without a place under the cursor (MapScreenBase.openSelected): the page browser
	 * (screen 34) shows the services page about that point, which the stand-in serves through
	 * tunnel_request (its title is the data file's town).
	 */
	@Test
	public void servicesPageOfAMapPoint() throws Throwable {
		startWithStoredUin();
		final double l_mc2 = 4294967296.0 / 360.0;
		call("unnamed.Screen2", "addFavorite", call("unnamed.NavigationController", "getPreferences", nav()),
				Integer.valueOf((int) Math.round(52.1505 * l_mc2)), Integer.valueOf((int) Math.round(9.9509 * l_mc2)));
		waitUntil(20000, () -> currentAction() == 34 && "Hildesheim".equals(call("unnamed.EditorScreen", "getTitle", field(screen(34), "content"))));
		assertEquals("the page browser", 34, currentAction());
		assertEquals("Hildesheim", call("unnamed.EditorScreen", "getTitle", field(screen(34), "content")));
	}

	/**
	 * The page browser (34) by keys: DOWN focuses the services page's first link (a category),
	 * FIRE follows it (the stand-in serves it through tunnel_request) and the right soft key,
	 * once the page is in, goes back to the services page.
	 */
	@Test
	public void servicesPageLinkFollowedByKeysAndBack() throws Throwable {
		servicesPageOfAMapPoint();
		final Object l_navigator = staticField("unnamed.PageNavigator", "instance");
		waitUntil(10000, () -> !((Boolean) call("unnamed.PageNavigator", "isLoading", l_navigator)).booleanValue());
		pressBrowserKey(DOWN);
		final Object l_page = call("unnamed.EditorScreen", "getCurrentScreen", field(screen(34), "content"));
		final Object l_link = call("unnamed.FlowPanel", "getFocusedItem", l_page);
		assertNotNull("DOWN focuses a link", l_link);
		assertEquals("kategorie?id=1", field(l_link, "title"));
		pressBrowserKey(FIRE);
		waitUntil(10000, () -> browserUrl().endsWith("/kategorie?id=1") && !((Boolean) call("unnamed.PageNavigator", "isLoading", l_navigator)).booleanValue());
		assertEquals("the category page", "http://services-1-eu.services.example/kategorie?id=1", browserUrl());
		assertEquals("Restaurant", call("unnamed.EditorScreen", "getTitle", field(screen(34), "content")));
		pressBrowserKey(RIGHT_SOFT);
		waitUntil(10000, () -> "Hildesheim".equals(call("unnamed.EditorScreen", "getTitle", field(screen(34), "content"))));
		assertEquals("back at the services page", "Hildesheim", call("unnamed.EditorScreen", "getTitle", field(screen(34), "content")));
		assertEquals("still the page browser", 34, currentAction());
	}

	/**
	 * A search in a country of the region list where the stand-in holds no town (Austria, top
	 * region 2): the stand-in answers status -201, for which the wait screen (13) opens the page
	 * browser (34) at the start page read from the JAR (http://startpage/, title "Start").
	 */
	@Test
	public void startPageOpenedByTheServersAnswer() throws Throwable {
		startWithStoredUin();
		// the region list comes with the start-up's top_region_request
		waitUntil(20000, () -> call("unnamed.NavigationController", "getRegionKeys", nav()) != null);
		final Object l_text = call("unnamed.NavigationController", "getQueryText", nav());
		final Object l_key = call("unnamed.NavigationController", "getSelectedLanguage", nav());
		try {
			call("unnamed.NavigationController", "setRegionText", nav(), "hotel");
			call("unnamed.NavigationController", "setSelectedKey", nav(), call("unnamed.NavigationController", "findKey", nav(), Integer.valueOf(2)));
			assertNotNull(call("unnamed.NavigationController", "buildRouteQuery", nav()));
			call("unnamed.NavigationController", "setMode", nav(), Integer.valueOf(0));
			call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(13), Boolean.TRUE);
			waitUntil(20000, () -> currentAction() == 34 && "Start".equals(call("unnamed.EditorScreen", "getTitle", field(screen(34), "content"))));
			assertEquals("the page browser " + popupTexts(), 34, currentAction());
			assertTrue(browserUrl(), browserUrl().startsWith("http://startpage/?l="));
			assertEquals("Start", call("unnamed.EditorScreen", "getTitle", field(screen(34), "content")));
		} finally {
			// the region and text back for the tests after this one in this JVM (the exit saves them, field 27)
			call("unnamed.NavigationController", "setRegionText", nav(), l_text);
			if (l_key != null) {
				call("unnamed.NavigationController", "setSelectedKey", nav(), l_key);
			}
		}
	}

	/**
	 * A link followed by keys: the page it brings has no focused link, so the browser no longer
	 * offers the follow-link command (336) of the page before.
	 */
	@Test
	public void followedPageOffersNoStaleLinkCommand() throws Throwable {
		servicesPageOfAMapPoint();
		final Object l_navigator = staticField("unnamed.PageNavigator", "instance");
		waitUntil(10000, () -> !((Boolean) call("unnamed.PageNavigator", "isLoading", l_navigator)).booleanValue());
		pressBrowserKey(DOWN);
		final Object l_editor = field(screen(34), "content");
		final Object l_link = field(l_editor, "linkCommand");
		assertTrue("a focused link offers it", ((java.util.Vector<?>) field(l_editor, "commands")).contains(l_link));
		pressBrowserKey(FIRE);
		waitUntil(10000, () -> "Restaurant".equals(call("unnamed.EditorScreen", "getTitle", l_editor)));
		assertTrue("the new page offers it no more", !((java.util.Vector<?>) field(l_editor, "commands")).contains(l_link));
	}

	private static void pressBrowserKey(final int a_key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(a_key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(a_key);
		Thread.sleep(300);
	}

	/** The address of the page the browser shows (its history's current entry). */
	private static String browserUrl() throws Throwable {
		final Object l_history = field(staticField("unnamed.PageNavigator", "instance"), "history");
		return String.valueOf(call("unnamed.History", "current", l_history));
	}

	/**
	 * Starts the MIDlet over a record store holding a UIN, as an earlier activation would have left
	 * it, waits for the main menu (screen 0) and closes the tips over it.
	 */
	private static void startWithStoredUin() throws Throwable {
		startOverStoredUin();
		waitUntil(20000, () -> currentAction() == 0 && screen(0) != null);
		closeTips();
	}

	private static void startOverStoredUin() throws Throwable {
		final Common l_emulator = emulator();
		// as RmsStorage keeps them: the store versions (maps 8, settings 10, userdata 2,
		// favourites 1), then record 1 of "userdata" holding the UIN
		final RecordStore l_versions = l_emulator.getRecordStoreManager().openRecordStore("versions", true);
		for (final int l_version : new int[] {8, 10, 2, 1}) {
			final ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
			new DataOutputStream(l_bytes).writeInt(l_version);
			l_versions.addRecord(l_bytes.toByteArray(), 0, 4);
		}
		l_versions.closeRecordStore();
		final RecordStore l_user = l_emulator.getRecordStoreManager().openRecordStore("userdata", true);
		l_user.addRecord("4711".getBytes(), 0, 4);
		l_user.closeRecordStore();
		start(l_emulator);
	}

	/** The tips (867), shown at the start while they are on, closed as a user does: OK (FIRE). */
	private static void closeTips() throws Throwable {
		waitUntil(3000, () -> popupTexts().contains(text(867)));
		if (popupTexts().contains(text(867))) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
			waitUntil(5000, () -> popupTexts().isEmpty());
		}
	}

	/**
	 * Screen 41, the map: the loading dialog (69/339) goes once the map format description came
	 * from the stand-in; shown at the track's first fix, the map loads the tiles there, holding
	 * the data file's roads (points back in MC2 units near the fix) and places.
	 */
	@Test
	public void mapLoadsItsFormatAndTiles() throws Throwable {
		startWithStoredUin();
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(41), Boolean.TRUE);
		assertEquals("the map", 41, currentAction());
		final Object l_map = field(field(nav(), "appState"), "mapView");
		// the updater calls the map screen's update (onSuspend: key 0's command follows the fix) while it shows
		assertSame("the map screen is the updater's target", screen(41), field(staticField("unnamed.BaseCanvas", "worker"), "target"));
		waitUntil(20000, () -> !popupTexts().contains(text(339)) && ((Boolean) field(field(l_map, "cache"), "fired")).booleanValue());
		assertTrue("the map's format description is in", ((Boolean) field(field(l_map, "cache"), "fired")).booleanValue());
		assertTrue("the loading dialog is gone: " + popupTexts(), !popupTexts().contains(text(339)));

		final stubs.gps.Fix l_fix = stubs.gps.Track.load(stubs.gps.Track.DEFAULT).fix(0, 0);
		final int l_x = (int) (l_fix.latitude * 11930464.7111), l_y = (int) (l_fix.longitude * 11930464.7111);
		call("unnamed.AppState", "setZoom", field(nav(), "appState"), Double.valueOf(4.0));
		call("unnamed.AppState", "setLocation", field(nav(), "appState"), Integer.valueOf(l_x), Integer.valueOf(l_y));
		// until every tile asked for (features, then names) came in and nothing is pending for a second
		final java.util.Hashtable<?, ?> l_tiles = (java.util.Hashtable<?, ?>) field(field(l_map, "scroller"), "tiles");
		final java.util.Hashtable<?, ?> l_pending = (java.util.Hashtable<?, ?>) field(field(field(l_map, "drawer"), "controller"), "entries");
		for (int l_quiet = 0, i = 0; i < 75 && l_quiet < 5; i++) {
			Thread.sleep(200);
			l_quiet = l_tiles.isEmpty() || !l_pending.isEmpty() ? 0 : l_quiet + 1;
		}
		int l_roads = 0, l_places = 0;
		for (final Object l_tile : l_tiles.values().toArray()) {
			for (final Object l_bucket : (Object[]) field(l_tile, "buckets")) {
				for (final Object l_item : ((java.util.Vector<?>) l_bucket).toArray()) {
					final int[] l_points = (int[]) field(l_item, "indexes");
					// within about 500 m of the fix
					if (l_points != null && Math.abs(l_points[0] - l_x) < 60000 && Math.abs(l_points[1] - l_y) < 100000) {
						l_roads++;
					} else if (l_points == null && Math.abs((Integer) field(l_item, "pageSize") - l_x) < 60000
							&& Math.abs((Integer) field(l_item, "maxItems") - l_y) < 100000) {
						l_places++;
					}
				}
			}
		}
		assertTrue("roads of the data file near the fix: " + l_roads, l_roads > 0);
		assertTrue("places of the data file near the fix: " + l_places, l_places > 0);
		// the canvas's paint draws the map screen (MicroEmulator's flushGraphics only repaints)
		Thread.sleep(1000);
		final javax.microedition.lcdui.Image l_shot = javax.microedition.lcdui.Image.createImage(176, 220);
		call("unnamed.SoftKeyCanvas", "paint", staticField("unnamed.AppCanvas", "canvas"), l_shot.getGraphics());
		final int[] l_rgb = new int[176 * 120];
		l_shot.getRGB(l_rgb, 0, 176, 0, 60, 176, 120);
		final java.util.Set<Integer> l_colours = new java.util.HashSet<Integer>();
		for (final int l_pixel : l_rgb) {
			l_colours.add(l_pixel & 0xffffff);
		}
		assertTrue("the map's features are drawn: " + l_colours.size() + " colours", l_colours.size() > 3);
	}

	/**
	 * On the map (41), key 3 held down zooms in (the scale shrinks) through the canvas's key
	 * handlers as a user's press arrives, and its release stops the zoom.
	 */
	@Test
	public void mapZoomsInWhileKey3IsHeld() throws Throwable {
		startWithStoredUin();
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(41), Boolean.TRUE);
		final Object l_state = field(field(field(nav(), "appState"), "mapView"), "controller");
		waitUntil(20000, () -> currentAction() == 41 && popupTexts().isEmpty());
		final float l_before = ((Float) call("unnamed.MapCamera", "getSavedScale", field(l_state, "camera"))).floatValue();
		hold('3', 1500);
		Thread.sleep(300);
		final float l_after = ((Float) call("unnamed.MapCamera", "getSavedScale", field(l_state, "camera"))).floatValue();
		assertTrue("zoomed in from " + l_before + " to " + l_after, l_after < l_before);
		assertEquals("the release stops the zoom", 0, ((Integer) field(l_state, "moveMask")).intValue());
	}

	/**
	 * Screen 35 by keys, as a route from my position without a GPS fix offers it (planner, 'Nach',
	 * a point on the map, Fire, 'Ja' on 201/668): drawn on the light fill of its device list (19),
	 * where it was cleared to black under its dark rows.
	 */
	@Test
	public void gpsSourceScreenByKeysIsDrawnOnItsListFill() throws Throwable {
		startWithStoredUin();
		mapPickerFromThePlanner();
		press(FIRE);
		waitUntil(10000, () -> popupTexts().contains(text(668)));
		press(FIRE);
		waitUntil(10000, () -> currentAction() == 35);
		assertEquals("the position source", 35, currentAction());
		final javax.microedition.lcdui.Image l_shot = javax.microedition.lcdui.Image.createImage(176, 220);
		call("unnamed.SoftKeyCanvas", "paint", staticField("unnamed.AppCanvas", "canvas"), l_shot.getGraphics());
		final int[] l_pixel = new int[1];
		l_shot.getRGB(l_pixel, 0, 1, 88, 170, 1, 1);
		assertEquals("the list's fill below its rows", 0xf2f6fa, l_pixel[0] & 0xffffff);
	}

	/**
	 * The main menu's map (41) by keys with a GPS fix follows the fix, as key 0 on the map does
	 * (it opened at the last centre, far from the fix).
	 */
	@Test
	public void mapFromTheMainMenuFollowsTheFix() throws Throwable {
		startWithTheTrack();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitUntil(10000, () -> currentAction() == 41);
		assertEquals("the map", 41, currentAction());
		assertTrue("the map follows the fix", ((Boolean) field(field(field(field(nav(), "appState"), "mapView"), "controller"), "tracking")).booleanValue());
		// at the scale it opens at (the saved one, 24000 on a first start) it asks for the tiles
		final java.util.Hashtable<?, ?> l_tiles = (java.util.Hashtable<?, ?>) field(field(field(field(nav(), "appState"), "mapView"), "scroller"), "tiles");
		waitUntil(20000, () -> !l_tiles.isEmpty());
		assertTrue("tiles of the map round the fix", !l_tiles.isEmpty());
	}

	/**
	 * The route planner (3) by keys: Fire on "Nach" opens the picker (search 130, favourites 64,
	 * point on the map 65); its third row opens the map to pick a point (42) and closes the picker;
	 * Fire there, with a GPS fix, sets the destination and the route from my position is asked for
	 * on the wait screen (13), with no "no GPS" dialog (201/668), and the stand-in's route comes.
	 */
	@Test
	public void routeToAPointPickedOnTheMap() throws Throwable {
		startWithTheTrack();
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(3), Boolean.TRUE);
		waitUntil(10000, () -> currentAction() == 3);
		Thread.sleep(500);
		press(FIRE);
		waitUntil(5000, () -> !((java.util.Vector<?>) field(screens(), "popups")).isEmpty());
		final List<Object> l_rows = new ArrayList<Object>();
		for (final Object l_row : ((java.util.Vector<?>) field(field(((java.util.Vector<?>) field(screens(), "popups")).lastElement(),
				"screenManager"), "items")).toArray()) {
			l_rows.add(field(l_row, "text"));
		}
		assertEquals("the picker", java.util.Arrays.asList(text(130), text(64), text(65)), l_rows);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitUntil(10000, () -> currentAction() == 42 && popupTexts().isEmpty());
		assertEquals("the map picks a point", 42, currentAction());
		assertTrue("the picker is closed: " + popupTexts(), popupTexts().isEmpty());
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		Thread.sleep(1000);
		press(FIRE);
		// the wait screen (13), or the guide view (20) when the route came already
		waitUntil(10000, () -> currentAction() != 42 || popupTexts().contains(text(201)));
		assertNotNull("the destination is set", field(field(nav(), "routeTimer"), "endPoint"));
		assertTrue("no \"no GPS\" dialog: " + popupTexts(), !popupTexts().contains(text(201)));
		assertTrue("the route is asked for: " + currentAction(), currentAction() == 13 || currentAction() == 20);
		// the stand-in's route (route_request, then navigatorroute.bin) comes and is shown
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() != 13);
		assertNotNull("the route came", field(nav(), "activePath"));
		assertTrue("the route is shown after the wait screen: " + currentAction(), currentAction() != 13);
	}

	/**
	 * Voice prompts one after the other: MicroEmulator's player gives no duration and no end of
	 * media, and the sound conductor does not wait for one forever: the second prompt is played
	 * (taken from the queue) too.
	 */
	@Test
	public void promptQueueGoesOnAfterAPrompt() throws Throwable {
		startWithStoredUin();
		final Object l_queue = field(field(nav(), "notifier"), "queue");
		for (int i = 0; i < 2; i++) {
			for (final Object l_listener : ((java.util.Vector<?>) field(field(nav(), "connectionMonitor"), "listeners")).toArray()) {
				if (l_listener.getClass().getName().equals("unnamed.MessageSender")) {
					call("unnamed.MessageSender", "accept", l_listener, Integer.valueOf(3));
				}
			}
			Thread.sleep(500);
		}
		waitUntil(5000, () -> ((Integer) call("unnamed.TaskQueue", "size", l_queue)).intValue() == 0);
		assertEquals("both prompts were taken from the queue", 0, ((Integer) call("unnamed.TaskQueue", "size", l_queue)).intValue());
	}

	/**
	 * Guidance along the GPS track by keys: the route planner's "Nach" picks, on the map (42), the
	 * point key 0 centred on (my position); the stand-in's route comes, the guide view (20) shows
	 * it and follows the track's fixes, and the car is at the destination: the route is finished.
	 */
	@Test
	public void guidanceArrivesAtAPointOfTheTrack() throws Throwable {
		startWithTheTrack();
		mapPickerFromThePlanner();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		Thread.sleep(1000);
		press('0');
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() != 13);
		assertEquals("the guide view", 20, currentAction());
		final Object l_state = field(nav(), "routeState");
		// the follower marks the route finished, tells its listeners, then stops (state 4)
		waitUntil(20000, () -> ((Boolean) field(l_state, "finished")).booleanValue() && ((Integer) field(l_state, "state")).intValue() == 4);
		assertTrue("arrived at the destination", ((Boolean) field(l_state, "finished")).booleanValue());
		assertEquals("the route follower stopped", 4, ((Integer) field(l_state, "state")).intValue());
	}

	/**
	 * The turn list during a route, by keys: Opt., "Info" (220) in the guide view opens it (9),
	 * one row per maneuver of the route.
	 */
	@Test
	public void turnListShowsTheRoutesManeuvers() throws Throwable {
		searchHotelFromThePlanner();
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() == 20 && popupTexts().isEmpty());
		final List<String> l_before = routeTurns();
		// Opt., down to Info (220); again while the guide view stays (in some runs the first try
		// stayed on 20, cause not found)
		for (int i = 0; i < 3 && currentAction() == 20; i++) {
			optionsCommand(220);
			waitUntil(5000, () -> currentAction() == 9);
		}
		assertEquals("the turn list " + popupTexts(), 9, currentAction());
		final List<String> l_turns = routeTurns();
		final List<Object> l_rows = new ArrayList<Object>();
		for (final Object l_row : ((java.util.Vector<?>) field(field(field(screen(9), "itemList"), "model"), "items")).toArray()) {
			l_rows.add(field(l_row, "text"));
		}
		assertTrue("maneuvers: " + l_turns, l_turns.size() > 1);
		// the car drives on, and the route may be loaded anew while the list opens: the list shows
		// it as it stood before or after
		assertEquals(l_rows.equals(l_before) ? l_before : l_turns, l_rows);
	}

	/** The rows of the route being followed, as the turn list writes them. */
	private static List<String> routeTurns() throws Throwable {
		final List<String> l_turns = new ArrayList<String>();
		for (final java.util.Enumeration<?> e = (java.util.Enumeration<?>) call("unnamed.NavRoute", "getSegments", field(nav(), "activePath")); e
				.hasMoreElements();) {
			final StringBuffer l_turn = new StringBuffer();
			call("unnamed.MapEntry", "appendTo", e.nextElement(), l_turn);
			l_turns.add(l_turn.toString());
		}
		return l_turns;
	}

	/**
	 * Route progress (28) during guidance, by keys: the guide view's Opt., "Routenverlauf" (473)
	 * opens it; the distance and the time left follow the car along the route.
	 */
	@Test
	public void routeProgressFollowsTheRoute() throws Throwable {
		searchHotelFromThePlanner();
		// the route begins 17 s or more before the track passes the hotel (its fix 23), so it does not arrive while watched
		final Track l_track = Track.shared(Track.DEFAULT);
		waitUntil(60000, () -> l_track.indexAt(System.currentTimeMillis()) >= 50 || l_track.indexAt(System.currentTimeMillis()) <= 6);
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() == 20 && popupTexts().isEmpty());
		optionsCommand(473);
		waitUntil(5000, () -> currentAction() == 28);
		assertEquals("route progress " + popupTexts(), 28, currentAction());
		final Object l_left = field(screen(28), "numberText");
		final Object l_time = field(screen(28), "durationText");
		waitUntil(30000, () -> !field(screen(28), "numberText").equals(l_left) && !field(screen(28), "durationText").equals(l_time));
		assertTrue("the distance left changed from " + l_left, !field(screen(28), "numberText").equals(l_left));
		assertTrue("the time left changed from " + l_time, !field(screen(28), "durationText").equals(l_time));
	}

	/**
	 * Route to a search hit by keys: the route planner's "Nach" picks "Suchen"; "hotel" in
	 * "hildesheim" typed into the search form's text boxes finds the stand-in's place; Fire on the
	 * hit routes there and the guide view (20) shows the route.
	 */
	@Test
	public void routeToASearchHitByKeys() throws Throwable {
		searchHotelFromThePlanner();
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() == 20);
		assertEquals("the guide view", 20, currentAction());
		assertEquals("to the hit", "Hotel zur Post", call("unnamed.Place", "getTitle",
				field(field(nav(), "routeTimer"), "endPoint")));
	}

	/**
	 * Route to a search hit from the main menu by keys, the route planner never shown: the hit's
	 * details (14), OK; the guide view (20) comes as the updater's target (the updater, started
	 * only by the planner and the map, was missing: onEnter threw and the event thread died).
	 */
	@Test
	public void routeToASearchHitFromItsDetailsByKeys() throws Throwable {
		routeToAHitByKeys("Hotel", FIRE);
		assertEquals("the guide view", 20, currentAction());
		// the screen id is set before onEnter makes the screen the target
		waitUntil(5000, () -> screen(20) == field(staticField("unnamed.BaseCanvas", "worker"), "target"));
		assertSame("the guide view is the updater's target", screen(20), field(staticField("unnamed.BaseCanvas", "worker"), "target"));
	}

	/**
	 * Route to a favourite by keys: the hit saved as a favourite (Opt., "Als Favorit speichern",
	 * the form takes its name, OK), then the route planner's "Nach" picks "Aus Favoriten" and Fire
	 * on it routes there.
	 */
	@Test
	public void routeToAFavouriteByKeys() throws Throwable {
		searchHotelFromThePlanner();
		optionsCommand(119);
		waitUntil(5000, () -> currentAction() == 6);
		Thread.sleep(500);
		press(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() != 6);
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() == 20);
		press(RIGHT_SOFT);
		waitUntil(5000, () -> currentAction() == 3);
		Thread.sleep(500);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		waitUntil(5000, () -> currentAction() == 1);
		Thread.sleep(500);
		final Object l_path = field(nav(), "activePath");
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != l_path && currentAction() == 20);
		final Object l_end = field(field(nav(), "routeTimer"), "endPoint");
		assertEquals("a favourite", "unnamed.FavoriteEntry", l_end.getClass().getName());
		assertEquals("the hit's name", "Hotel zur Post", call("unnamed.Place", "getTitle", l_end));
		assertTrue("the new route came", field(nav(), "activePath") != l_path);
		assertEquals("the guide view", 20, currentAction());
	}

	/**
	 * Show on map from a favourite by keys: the hit 'Rats' saved as favourite, then the
	 * favourites' Options, "Auf Karte zeigen" (135), opens the map (43) centred on the favourite.
	 */
	@Test
	public void favouriteShownOnTheMapByKeys() throws Throwable {
		startWithStoredUin();
		final Object l_entry = ((java.util.Vector<?>) field(favouriteSavedByKeys("Rats"), "items")).get(0);
		final Object l_state = field(nav(), "appState");
		keys(UP);
		optionsCommand(135);
		waitUntil(10000, () -> currentAction() == 43
				&& Math.abs((Integer) call("unnamed.AppState", "getCenterY", l_state) - (Integer) field(l_entry, "count")) < 2000);
		assertEquals("the map", 43, currentAction());
		assertEquals("centred on the favourite", ((Integer) field(l_entry, "status")).intValue(),
				((Integer) call("unnamed.AppState", "getCenterX", l_state)).intValue(), 2000);
		assertEquals(((Integer) field(l_entry, "count")).intValue(),
				((Integer) call("unnamed.AppState", "getCenterY", l_state)).intValue(), 2000);
	}

	/**
	 * The URL row of a hit's details by keys: Fire on the stand-in's Ratskeller shows its web
	 * address as a row of 14, and the Options' URL command (518) hands it to the platform.
	 */
	@Test
	public void hitUrlHandedToThePlatform() throws Throwable {
		startWithStoredUin();
		platformRequested = null;
		searchByKeys("Rats");
		keys(FIRE);
		waitUntil(20000, () -> currentAction() == 14);
		assertTrue(rows(screen(14)).toString(), rows(screen(14)).contains("Internet=http://ratskeller.example/"));
		optionsCommand(518);
		waitUntil(5000, () -> platformRequested != null);
		assertEquals("http://ratskeller.example/", platformRequested);
	}

	/** 52.15 and 9.95 degrees in 10^-8 radians */
	private static final int PLACE_LAT = 91018185, PLACE_LON = 17366250;

	/**
	 * A place there (the XOR checksum of their low bytes ^ 0x57) with the text, sent by SMS to the
	 * program's own port 16235; waits for the arrival dialog (413).
	 */
	private static void placeArrivesBySms(final String a_text) throws Throwable {
		call("unnamed.SmsManager", "sendSms", staticField("unnamed.SmsManager", "instance"), "+4915112345678:16235",
				"//WAYFDz" + PLACE_LAT + " " + PLACE_LON + " " + ((PLACE_LAT & 0xff ^ PLACE_LON & 0xff) ^ 0x57) + " " + a_text);
		waitForPopupText(text(413), 10000);
	}

	/** Screen 35's internal GPS (while Track.PROPERTY names the track) chosen; waits for its first fix. */
	private static void internalGpsChosenUntilAFix() throws Throwable {
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(35), Boolean.TRUE);
		call("unnamed.CommandMenu2", "selectIndex", field(screen(35), "list"), Integer.valueOf(1));
		call("unnamed.ListenerCommand", "execute", field(screen(35), "selectCommand"));
		waitUntil(15000, () -> ((Long) field(field(nav(), "gpsTracker"), "fixTime")).longValue() > 0);
	}

	/**
	 * The arrival dialog's fire opens the inbox (25), select shows the message, fire its menu;
	 * each step waits for the inbox's state (list 0, detail 1, menu 2).
	 */
	private static void inboxMenuByKeys() throws Throwable {
		keys(FIRE);
		waitUntil(10000, () -> currentAction() == 25);
		Thread.sleep(500);
		keys(LEFT_SOFT);
		// the detail, and its soft keys: fire is its menu (while the list's keys show, fire is another command)
		final Object l_bar = field(staticField("unnamed.AppCanvas", "canvas"), "softKeys");
		waitUntil(5000, () -> ((Integer) field(screen(25), "state")).intValue() == 1 && field(l_bar, "leftItem") != null
				&& field(field(l_bar, "leftItem"), "command") == field(screen(25), "closeCommand"));
		keys(FIRE);
		waitUntil(5000, () -> ((Integer) field(screen(25), "state")).intValue() == 2);
	}

	/** Opt. (the left soft key) until its menu is open; returns the soft-key bar. */
	private static Object optionsOpened() throws Throwable {
		final Object l_bar = field(staticField("unnamed.AppCanvas", "canvas"), "softKeys");
		for (int i = 0; i < 3 && !(Boolean) call("unnamed.SoftKeyBar", "isMoreOpen", l_bar); i++) {
			keys(LEFT_SOFT);
			waitUntil(2000, () -> (Boolean) call("unnamed.SoftKeyBar", "isMoreOpen", l_bar));
		}
		return l_bar;
	}

	/** Opt., Down to the command labelled with the text, Fire. */
	private static void optionsCommand(final int a_text) throws Throwable {
		final Object l_bar = optionsOpened();
		for (int i = 0; i < 8 && !text(a_text).equals(((javax.microedition.lcdui.Command) field(l_bar, "activeCommand")).getLabel()); i++) {
			keys(DOWN);
		}
		keys(FIRE);
	}

	/** The favourites (1), Fire on the phone store's line: its landmarks' sub-list (30). */
	private void phoneLandmarkSubList() throws Throwable {
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(1), Boolean.TRUE);
		waitUntil(5000, () -> currentAction() == 1);
		Thread.sleep(500);
		keys(FIRE);
		waitUntil(5000, () -> currentAction() == 30);
	}

	/**
	 * A phone-landmark sub-list by keys: the favourites' line of the phone's store (Fire) opens
	 * its list (30) with the store's landmarks; the Options' "Anzeigen" (214) shows the first
	 * one's details (5).
	 */
	@Test
	public void phoneLandmarkOpenedFromItsSubList() throws Throwable {
		startWithStoredUin();
		phoneLandmarkSubList();
		assertEquals("the sub-list " + popupTexts(), 30, currentAction());
		optionsCommand(214);
		waitUntil(5000, () -> currentAction() == 5);
		assertEquals("the details", 5, currentAction());
		assertTrue(rows(screen(5)).toString(), rows(screen(5)).contains(text(779) + "=Dom St. Mariae"));
	}

	/** Starts with the phone's built-in GPS (JSR-179) replaying the track, as in ./run. */
	private static void startWithTheTrack() throws Throwable {
		System.setProperty(Track.PROPERTY, Track.DEFAULT);
		try {
			startWithStoredUin();
		} finally {
			System.clearProperty(Track.PROPERTY);
		}
	}

	/** From the route planner's "Nach", its third row: the map (42) to pick a point, by keys. */
	private static void mapPickerFromThePlanner() throws Throwable {
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(3), Boolean.TRUE);
		waitUntil(10000, () -> currentAction() == 3);
		Thread.sleep(500);
		press(FIRE);
		waitUntil(5000, () -> !((java.util.Vector<?>) field(screens(), "popups")).isEmpty());
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitUntil(10000, () -> currentAction() == 42 && popupTexts().isEmpty());
	}

	/** From the route planner's "Nach" to the hit list of "hotel" in "hildesheim", by keys. */
	private static void searchHotelFromThePlanner() throws Throwable {
		startWithTheTrack();
		// the fix, the GPS status good (its change, 10 fixes on, refreshes the soft keys and shuts
		// an open Opt. menu), and the search descriptor that the search form (8) is built from
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker"))
				&& ((Number) field(call("unnamed.NavigationController", "getStatusSetter", nav()), "state")).intValue() == 3
				&& field(nav(), "searchDescriptor") != null);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(3), Boolean.TRUE);
		waitUntil(10000, () -> currentAction() == 3);
		Thread.sleep(500);
		press(FIRE);
		press(FIRE);
		waitUntil(5000, () -> currentAction() == 8);
		Thread.sleep(500);
		final Object l_form = field(screen(8), "commandMenu");
		focus(l_form, field(screen(8), "contentItem"));
		type("hotel");
		focus(l_form, field(screen(8), "detailItem"));
		type("hildesheim");
		focus(l_form, field(screen(8), "progressGauge"));
		press(FIRE);
		waitUntil(20000, () -> currentAction() == 12 || currentAction() == 27);
		waitUntil(20000, StartupTest::laterRoundsIn);
		Thread.sleep(500);
	}

	/** The search's later rounds (PendingRequest per round of the descriptor) have all come back. */
	private static boolean laterRoundsIn() throws Exception {
		final Object[] l_slots = (Object[]) field(nav(), "routeSlots");
		for (final Object l_slot : l_slots == null ? new Object[0] : l_slots) {
			if (l_slot != null) {
				return false;
			}
		}
		return true;
	}

	/** Up or down until the form's item is selected, as a user moves to a field. */
	private static void focus(final Object a_form, final Object a_item) throws Throwable {
		final Object l_model = field(a_form, "model");
		final int l_index = ((java.util.Vector<?>) field(l_model, "items")).indexOf(a_item);
		for (int i = 0; i < 8 && l_index != ((Integer) field(l_model, "selectedIndex")).intValue(); i++) {
			press(l_index < ((Integer) field(l_model, "selectedIndex")).intValue() ? UP : DOWN);
		}
	}

	/** Fire opens the focused field's text box; the text is entered and its OK command chosen. */
	private static void type(final String a_text) throws Throwable {
		press(FIRE);
		waitUntil(30000, () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof javax.microedition.lcdui.TextBox);
		final javax.microedition.lcdui.TextBox l_box = (javax.microedition.lcdui.TextBox) MIDletBridge.getMIDletAccess()
				.getDisplayAccess().getCurrent();
		l_box.setString(a_text);
		final java.lang.reflect.Method l_commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
		l_commands.setAccessible(true);
		for (final Object l_command : (java.util.Vector<?>) l_commands.invoke(l_box)) {
			if (((javax.microedition.lcdui.Command) l_command).getCommandType() == javax.microedition.lcdui.Command.OK) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((javax.microedition.lcdui.Command) l_command, l_box);
			}
		}
		Thread.sleep(500);
	}

	private static void press(final int a_key) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(a_key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(a_key);
		Thread.sleep(300);
	}

	private static boolean opened(final int a_screen) throws Throwable {
		return a_screen < 0 ? popupTexts().contains(text(-a_screen)) : currentAction() == a_screen;
	}

	/** Through a method handle: a repeated Method.invoke would define an accessor class in the MIDlet's class loader. */
	private static Object call(final String a_class, final String a_name, final Object... a_args) throws Throwable {
		for (final java.lang.reflect.Method l_method : Class.forName(a_class, true, loader()).getDeclaredMethods()) {
			if (l_method.getName().equals(a_name) && l_method.getParameterTypes().length == a_args.length - 1) {
				l_method.setAccessible(true);
				return java.lang.invoke.MethodHandles.lookup().unreflect(l_method).invokeWithArguments(a_args);
			}
		}
		throw new NoSuchMethodException(a_name);
	}

	/** Polls until the condition holds or the time is up; the assertions after it tell which. */
	private static void waitUntil(final long a_millis, final Condition a_done) throws Throwable {
		for (final long l_end = System.currentTimeMillis() + a_millis; System.currentTimeMillis() < l_end && !a_done.holds();) {
			Thread.sleep(100);
		}
	}

	private interface Condition {
		boolean holds() throws Throwable;
	}

	private static List<String> waitForPopupText(final String a_text, final long a_millis) throws Exception {
		final long l_end = System.currentTimeMillis() + a_millis;
		List<String> l_texts = popupTexts();
		while (System.currentTimeMillis() < l_end && !l_texts.contains(a_text)) {
			Thread.sleep(200);
			l_texts = popupTexts();
		}
		return l_texts;
	}

	private static ClassLoader loader() {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	// Fields are read rather than methods called: after a few calls the JDK would generate an
	// accessor class in the MIDlet's class loader, which cannot see the JDK's internal classes.
	private static Object nav() throws Exception {
		return staticField("unnamed.NavigationController", "instance");
	}

	private static Object rms() throws Exception {
		return staticField("unnamed.RmsStorage", "instance");
	}

	private static String text(final int a_id) throws Throwable {
		final Object l_texts = field(nav(), "laneFactory");
		return (String) java.lang.invoke.MethodHandles.lookup().unreflect(l_texts.getClass().getMethod("getText", short.class))
				.invokeWithArguments(l_texts, Short.valueOf((short) a_id));
	}

	private static int currentAction() throws Exception {
		return ((Integer) staticField("unnamed.ScreenManager", "currentAction")).intValue();
	}

	private static Object screen(final int a_id) throws Exception {
		final Object[] l_screens = (Object[]) field(screens(), "screens");
		return l_screens[a_id];
	}

	private static Object screens() throws Exception {
		return field(nav(), "screenManager");
	}

	/** The texts of the popups (dialogs) over the current screen. */
	private static List<String> popupTexts() throws Exception {
		final List<String> l_texts = new ArrayList<String>();
		final Object l_screens = screens();
		if (l_screens == null) {
			return l_texts;
		}
		final Object[] l_items = ((java.util.Vector<?>) field(l_screens, "popups")).toArray();
		for (int i = 0; i < l_items.length; i++) {
			strings(l_items[i], l_texts, new IdentityHashMap<Object, Object>(), 4);
		}
		// a label keeps its text wrapped in lines: the whole text too
		final List<String> l_joined = new ArrayList<String>(l_texts);
		for (int i = 0; i < l_texts.size(); i++) {
			final StringBuffer l_text = new StringBuffer(l_texts.get(i));
			for (int j = i + 1; j < l_texts.size(); j++) {
				l_text.append(' ').append(l_texts.get(j));
				l_joined.add(l_text.toString());
			}
		}
		return l_joined;
	}

	private static void strings(final Object a_object, final List<String> a_texts, final Map<Object, Object> a_seen,
			final int a_depth) throws Exception {
		if (a_object == null || a_depth < 0 || a_seen.containsKey(a_object)) {
			return;
		}
		a_seen.put(a_object, a_object);
		if (a_object instanceof String) {
			a_texts.add((String) a_object);
		} else if (a_object instanceof Object[]) {
			for (final Object l_element : (Object[]) a_object) {
				strings(l_element, a_texts, a_seen, a_depth - 1);
			}
		} else {
			for (Class<?> l_class = a_object.getClass(); l_class.getName().startsWith("unnamed."); l_class = l_class.getSuperclass()) {
				for (final Field l_field : l_class.getDeclaredFields()) {
					if (!Modifier.isStatic(l_field.getModifiers()) && !l_field.getType().isPrimitive()) {
						l_field.setAccessible(true);
						strings(l_field.get(a_object), a_texts, a_seen, a_depth - 1);
					}
				}
			}
		}
	}

	private static Object staticField(final String a_class, final String a_name) throws Exception {
		final Field l_field = Class.forName(a_class, true, loader()).getDeclaredField(a_name);
		l_field.setAccessible(true);
		return l_field.get(null);
	}

	private static Object field(final Object a_object, final String a_name) throws Exception {
		assertNotNull(a_object);
		for (Class<?> l_class = a_object.getClass(); l_class != null; l_class = l_class.getSuperclass()) {
			try {
				final Field l_field = l_class.getDeclaredField(a_name);
				l_field.setAccessible(true);
				return l_field.get(a_object);
			} catch (final NoSuchFieldException e) {
				// the superclass then
			}
		}
		throw new NoSuchFieldException(a_name);
	}

	/**
	 * Starts the MIDlet in a thread group of its own, as on a phone: WorkScheduler counts the
	 * threads of its group against the platform's limit, and this JVM runs other tests too.
	 */
	private static void start(final Common a_emulator) throws InterruptedException {
		final Thread l_thread = new Thread(new ThreadGroup("MIDletBoot"), new Runnable() {
			public void run() {
				a_emulator.initMIDlet(true);
			}
		});
		l_thread.start();
		l_thread.join();
	}

	/** MicroEmulator's headless device with the suite's JAD and an in-memory record store. */
	private static Common emulator() {
		final EmulatorContext l_context = new EmulatorContext() {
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

			public InputStream getResourceAsStream(final String a_name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(a_name);
			}

			public boolean platformRequest(final String a_url) {
				platformRequested = a_url;
				return false;
			}
		};
		final Common l_emulator = new Common(l_context);
		final List<String> l_params = new ArrayList<String>();
		l_params.add("--rms");
		l_params.add("memory");
		l_params.add(new File("MIDletBoot.jad").getAbsolutePath());
		l_emulator.initParams(l_params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		return l_emulator;
	}

	/**
	 * A favourite's description by keys: the hit 'Rats' to form 6 (Opt., "Als Favorit speichern"), its
	 * Beschreibung typed anew, OK; the favourite's details (5: Opt., "Anzeigen") show it.
	 */
	@Test
	public void favouriteDetailsShowTheTypedDescription() throws Throwable {
		startWithStoredUin();
		searchByKeys("Rats");
		optionsCommand(119);
		waitUntil(5000, () -> currentAction() == 6);
		keys(DOWN);
		type("Tisch am Fenster");
		keys(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() == 27);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(1), Boolean.TRUE);
		waitUntil(5000, () -> currentAction() == 1);
		keys(UP);
		optionsCommand(214);
		waitUntil(5000, () -> currentAction() == 5);
		assertTrue(rows(screen(5)).toString(), rows(screen(5)).contains(text(1) + "=Tisch am Fenster"));
	}

	/**
	 * Guidance begun from the planner's map picker (42, pick mode) by keys: '#' on the guide view
	 * shows the map following the car (39), '*' there its overview (38), '#' the guide view again.
	 */
	@Test
	public void guidanceMapKeysSwitchViewAndMode() throws Throwable {
		startWithTheTrack();
		mapPickerFromThePlanner();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		press('0');
		press(FIRE);
		waitUntil(40000, () -> field(nav(), "activePath") != null && currentAction() == 20);
		for (final int l_screen : new int[] {39, 38, 20}) {
			press(l_screen == 38 ? '*' : '#');
			waitUntil(5000, () -> currentAction() == l_screen);
			assertEquals("after '#' / '*'", l_screen, currentAction());
		}
	}

	/**
	 * The settings' last tab (685) by keys: its tracking switch (689) on and OK start the position
	 * sampler; after Exit by keys and a new start, the sampler read back from the record store goes
	 * on: the stand-in gets the sample taken before the exit (user_track_add_request).
	 */
	@Test
	public void trackingSwitchedOnByKeysGoesOnAfterExitAndANewStart() throws Throwable {
		startWithTheTrack();
		final Field l_common = Common.class.getDeclaredField("instance");
		l_common.setAccessible(true);
		waitUntil(20000, () -> field(nav(), "settings") != null && ((Boolean) field(field(nav(), "settings"), "enabled")).booleanValue()
				&& (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		// off first: the earlier tests' record stores stay in this JVM
		call("unnamed.NavigationController", "setLoadMode", nav(), Integer.valueOf(0));
		press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitUntil(5000, () -> currentAction() == 4);
		press(UP, RIGHT, UP, RIGHT, UP, RIGHT, UP, RIGHT, FIRE, DOWN, FIRE, LEFT_SOFT);
		// one tick since the last send: a sample waits for the next tick (a task saved by an earlier
		// test in this JVM may have sent at once, then the next tick is 30 s away)
		waitUntil(40000, () -> staticField("unnamed.SamplingTask", "current") != null
				&& ((Integer) field(staticField("unnamed.SamplingTask", "current"), "ticks")).intValue() == 1
				&& ((Integer) field(field(staticField("unnamed.SamplingTask", "current"), "samples"), "size")).intValue() > 0);
		final List<?> l_track = (List<?>) field(((Map<?, ?>) field(field(server, "xml"), "users")).get("uin:4711"), "track");
		final int l_sent = l_track.size();
		final Object l_midlet = MIDletBridge.getCurrentMIDlet();
		press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitUntil(5000, () -> popupTexts().contains(text(38)));
		keys(FIRE);
		waitUntil(10000, () -> MIDletBridge.getCurrentMIDlet() != l_midlet);
		start((Common) l_common.get(null));
		waitUntil(40000, () -> l_track.size() > l_sent);
		assertTrue("the sample taken before the exit is sent after the new start", l_track.size() > l_sent);
		Class.forName("unnamed.SamplingTask", true, loader()).getMethod("setMode", int.class).invoke(null, Integer.valueOf(0));
	}

	/**
	 * With a fix, the main menu's Opt. entry 'Meine Position' (565) shows it on screen 18, which
	 * refreshes each second; its Opt. menu stays open over the refresh and its 'save' opens the
	 * favourite form (6).
	 */
	@Test
	public void myPositionFromTheMainMenuRefreshesUnderItsMenu() throws Throwable {
		startWithTheTrack();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		optionsCommand(565);
		waitUntil(5000, () -> currentAction() == 18);
		assertEquals("my position", 18, currentAction());
		assertEquals("its right key says what it does", text(705), ((javax.microedition.lcdui.Command) field(field(
				field(staticField("unnamed.AppCanvas", "canvas"), "softKeys"), "rightItem"), "command")).getLabel());
		final Object l_time = field(screen(18), "timeItem");
		final Object l_shown = field(l_time, "text");
		final Object l_bar = optionsOpened();
		waitUntil(5000, () -> !field(l_time, "text").equals(l_shown));
		assertTrue("the fix time is refreshed: " + l_shown, !field(l_time, "text").equals(l_shown));
		assertTrue("the menu stays open", (Boolean) call("unnamed.SoftKeyBar", "isMoreOpen", l_bar));
		optionsCommand(119);
		waitUntil(5000, () -> currentAction() == 6);
		assertEquals("the favourite form", 6, currentAction());
	}

	/**
	 * The guidance map's distance box by keys: a route to the station (north of the track's
	 * block: the car never arrives), '#' on the guide view shows the map following the car (39),
	 * whose box (NavigationState) is ready, once the car is matched on the route, with the
	 * distance to the next turn, its number and unit (it was ready only while the map mode
	 * happened to equal the route phase).
	 */
	@Test
	public void guidanceMapShowsTheDistanceBox() throws Throwable {
		routeToTheStationByKeys();
		press('#');
		waitUntil(5000, () -> currentAction() == 39);
		final Object l_box = field(field(nav(), "appState"), "navigationState");
		final String[] l_shown = new String[1];
		// within one round of the track's block (69 s) the car drives towards the station
		waitUntil(75000, () -> ((Boolean) field(l_box, "ready")).booleanValue()
				&& (l_shown[0] = field(l_box, "distanceText") + " " + field(l_box, "durationText")) != null);
		assertEquals("on the map", 39, currentAction());
		assertTrue("the box with the distance and its unit: " + l_shown[0], l_shown[0] != null && l_shown[0].matches("[0-9]+([.,][0-9])?\\s+\\S+"));
	}

	/**
	 * The main menu's map with a GPS fix: its Opt. 'Zoom', 'Vergrößern' by keys zooms in (the
	 * scale shrinks) by a step a user sees. It zoomed out by one frame's step, too little to see.
	 */
	@Test
	public void mapZoomsInFromItsOptions() throws Throwable {
		startWithTheTrack();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		press(DOWN, DOWN, DOWN, FIRE);
		waitUntil(10000, () -> currentAction() == 41 && popupTexts().isEmpty());
		final Object l_camera = field(field(field(field(nav(), "appState"), "mapView"), "controller"), "camera");
		final float l_before = ((Float) call("unnamed.MapCamera", "getSavedScale", l_camera)).floatValue();
		press(LEFT_SOFT, UP, FIRE, FIRE);
		// until its ten zoom frames are done
		waitUntil(5000, () -> ((Float) call("unnamed.MapCamera", "getSavedScale", l_camera)).floatValue() < l_before
				&& !((Boolean) field(field(field(field(nav(), "appState"), "mapView"), "controller"), "zoomingOut")).booleanValue());
		final float l_after = ((Float) call("unnamed.MapCamera", "getSavedScale", l_camera)).floatValue();
		// the frames came 1 ms apart (the frame loop's spacing while a route is followed) and zoomed by 1 %
		assertTrue("zoomed in from " + l_before + " to " + l_after + ", a step a user sees", l_after < l_before * 0.8f);
	}

	/**
	 * The main menu's map opened a second time by keys: its tiles come again. Opening a map drops
	 * the tiles it shows (LayerManager.reset), and the tile cache, which still counted them as
	 * shown, asked none: the map stayed white until a key moved it.
	 */
	@Test
	public void mapOpenedASecondTimeGetsItsTiles() throws Throwable {
		startWithTheTrack();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		press(DOWN, DOWN, DOWN, FIRE);
		waitUntil(10000, () -> currentAction() == 41 && popupTexts().isEmpty());
		final Object l_map = field(field(nav(), "appState"), "mapView");
		final java.util.Hashtable<?, ?> l_tiles = (java.util.Hashtable<?, ?>) field(field(l_map, "scroller"), "tiles");
		final java.util.Hashtable<?, ?> l_pending = (java.util.Hashtable<?, ?>) field(field(field(l_map, "drawer"), "controller"), "entries");
		// every tile asked for came in
		waitUntil(20000, () -> !l_tiles.isEmpty() && l_pending.isEmpty());
		press(RIGHT_SOFT);
		waitUntil(10000, () -> currentAction() == 0);
		press(FIRE);
		waitUntil(10000, () -> currentAction() == 41);
		waitUntil(20000, () -> !l_tiles.isEmpty());
		assertTrue("tiles of the map opened again", !l_tiles.isEmpty());
	}

	/** From the main menu, the station found by keys (its details' OK): the route to it, which the track never reaches, in the guide view (20). */
	private static void routeToTheStationByKeys() throws Throwable {
		// the hits: the street first, then the station
		routeToAHitByKeys("Bahnhof", DOWN, FIRE);
	}

	/** With the track and a fix, a search by keys, the keys to a hit's details (14) and their OK: the route to it in the guide view (20). */
	private static void routeToAHitByKeys(final String a_what, final int... a_toTheHit) throws Throwable {
		startWithTheTrack();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		searchByKeys(a_what);
		keys(a_toTheHit);
		waitUntil(20000, () -> currentAction() == 14);
		keys(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() == 20);
	}

	/**
	 * '#' and '*' by keys also once the guidance map has shown a while: guide view (20) '#' the map
	 * following the car (39); after 22 s there, '#' the guide view, '#' the map, '*' its overview
	 * (38), '*' following again, with no dialog in the way (a 20-s timer of the map screen showed
	 * one by itself, which took the keys).
	 */
	@Test
	public void guidanceKeysSwitchEachTimeAfterTheMapHasShownAWhile() throws Throwable {
		routeToTheStationByKeys();
		press('#');
		waitUntil(5000, () -> currentAction() == 39);
		Thread.sleep(22000);
		for (final int l_screen : new int[] {20, 39, 38, 39}) {
			press(l_screen == 38 || currentAction() == 38 ? '*' : '#');
			waitUntil(5000, () -> currentAction() == l_screen);
			assertEquals("after '#' / '*', no dialog", l_screen, currentAction());
		}
	}

	/**
	 * Leaving the route, as the track does on its way round the block: a new route is asked, and
	 * then no other for a while (the follower kept the old route's off-route score for the new one,
	 * and the stand-in's route began behind the car), the map stays in guidance mode (39).
	 */
	@Test
	public void leavingTheRouteAsksOneNewRouteAtATime() throws Throwable {
		routeToTheStationByKeys();
		press('#');
		waitUntil(5000, () -> currentAction() == 39);
		final int l_first = ((Integer) field(server, "nextRoute")).intValue();
		waitUntil(90000, () -> ((Integer) field(server, "nextRoute")).intValue() > l_first);
		final int l_rerouted = ((Integer) field(server, "nextRoute")).intValue();
		assertTrue("a new route is asked", l_rerouted > l_first);
		Thread.sleep(12000);
		final int l_more = ((Integer) field(server, "nextRoute")).intValue() - l_rerouted;
		assertTrue("new routes in 12 s after the first: " + l_more, l_more <= 1);
		assertEquals("the guidance map", 39, currentAction());
		assertEquals("in its mode", 0, ((Integer) call("unnamed.NavigationController", "getState", nav())).intValue());
	}

	/**
	 * The route planner after a route to a point picked on the map, by keys: back from the guide
	 * view to the map (42) and the planner (3), whose "Nach" names the point (it was empty);
	 * Down goes from "Nach" past the route's time and distance to "Karte" and "Zielführung", each
	 * row once; Fire there shows the guide view (20).
	 */
	@Test
	public void plannerAfterARouteReachesEachOfItsRows() throws Throwable {
		startWithTheTrack();
		mapPickerFromThePlanner();
		// key 0 centres on the fix once the map offers it (its refresh each second)
		waitUntil(20000, () -> (Boolean) field(screen(42), "detailsVisible"));
		press('0');
		press(FIRE);
		waitUntil(20000, () -> field(nav(), "activePath") != null && currentAction() == 20);
		keys(RIGHT_SOFT);
		waitUntil(5000, () -> currentAction() == 42);
		keys(RIGHT_SOFT);
		waitUntil(5000, () -> currentAction() == 3);
		assertEquals("the planner", 3, currentAction());
		final Object l_to = field(field(screen(3), "destinationItem"), "text");
		assertTrue("Nach: " + l_to, l_to != null && ((String) l_to).length() > 0 && !((String) l_to).startsWith("C:"));
		final Object l_model = field(field(screen(3), "form"), "model");
		final java.util.Vector<?> l_items = (java.util.Vector<?>) field(l_model, "items");
		assertEquals("each row once: " + l_items, new java.util.HashSet<Object>(l_items).size(), l_items.size());
		for (int i = 0; i < 6 && field(screen(3), "guideItem") != call("unnamed.FormItemList", "getItem", l_model,
				field(l_model, "selectedIndex")); i++) {
			keys(DOWN);
		}
		assertTrue("Zielführung reached", field(screen(3), "guideItem") == call("unnamed.FormItemList", "getItem", l_model,
				field(l_model, "selectedIndex")));
		keys(FIRE);
		waitUntil(5000, () -> currentAction() == 20);
		assertEquals("the guide view", 20, currentAction());
	}

	/**
	 * A search with no hits ('kino'): the client asks the descriptor's round 1 after round 0; with
	 * no hit in either, "Keine Treffer" (818/76), whose OK shows the search form again. It stayed
	 * on the wait screen: the stand-in had no round 1, and a stored descriptor read no round.
	 */
	@Test
	public void searchWithNoHitsSaysSoAndShowsTheFormAgain() throws Throwable {
		startWithStoredUin();
		typedIntoSearchForm("kino");
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue("on screen " + currentAction(), waitForPopupText(text(76), 30000).contains(text(76)));
		keys(FIRE);
		waitUntil(5000, () -> currentAction() == 8);
		assertEquals("the search form again", 8, currentAction());
	}

	/**
	 * The map's Opt. "Senden" (47) with a fix from the track: the send wizard (24) lists the map's
	 * point (402), not my position (401), and its OK goes on to the channels with the map's point
	 * under its own name (no label there: 186). It listed my position and sent the centre under
	 * that name.
	 */
	@Test
	public void mapSendListsWhatItSendsAndNamesIt() throws Throwable {
		startWithTheTrack();
		waitUntil(20000, () -> (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		press(DOWN, DOWN, DOWN, FIRE);
		waitUntil(10000, () -> currentAction() == 41 && popupTexts().isEmpty());
		optionsCommand(47);
		waitUntil(5000, () -> currentAction() == 24);
		assertTrue(rows(screen(24)).toString(), rows(screen(24)).contains("null=" + text(402)));
		assertTrue(rows(screen(24)).toString(), !rows(screen(24)).contains("null=" + text(401)));
		keys(FIRE);
		waitUntil(5000, () -> ((Integer) staticField("unnamed.SendWizardScreen", "state")).intValue() == 1);
		assertEquals("the channels", 1, ((Integer) staticField("unnamed.SendWizardScreen", "state")).intValue());
		assertEquals(text(186), field(field(nav(), "currentItem"), "name"));
		keys(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() != 24);
	}

	/**
	 * The services pages' Zurück by keys: "Hildesheim", its link "Restaurant", that page's link
	 * "Hildesheim", then Zurück twice: the second shows the first "Hildesheim" page. The middle
	 * page, with pages before and after it, was taken for one still loading (flags 1 and 6 make
	 * the loading 7), so its Zurück only stopped and left the keys of the first page.
	 */
	@Test
	public void servicesPagesGoBackThroughTheirHistory() throws Throwable {
		servicesPageOfAMapPoint();
		final Object l_navigator = staticField("unnamed.PageNavigator", "instance");
		final Object l_editor = field(screen(34), "content");
		final String l_first = browserUrl();
		final String[] l_steps = {"Restaurant", "Hildesheim", "Restaurant", "Hildesheim"};
		for (int i = 0; i < l_steps.length; i++) {
			waitUntil(10000, () -> !((Boolean) call("unnamed.PageNavigator", "isLoading", l_navigator)).booleanValue());
			if (i < 2) {
				pressBrowserKey(DOWN);
				pressBrowserKey(FIRE);
			} else {
				pressBrowserKey(RIGHT_SOFT);
			}
			final String l_title = l_steps[i];
			waitUntil(10000, () -> l_title.equals(call("unnamed.EditorScreen", "getTitle", l_editor))
					&& !((Boolean) call("unnamed.PageNavigator", "isLoading", l_navigator)).booleanValue());
			assertEquals("step " + i + " at " + browserUrl(), l_title, call("unnamed.EditorScreen", "getTitle", l_editor));
		}
		assertEquals("the first page", l_first, browserUrl());
	}

	/** With the track, the phone's Rosenstock shown on the map (43, Opt. "Auf Karte zeigen") and named there; the map view. */
	private Object rosenstockOnItsMap() throws Throwable {
		startWithTheTrack();
		rosenstockShownOnTheMap();
		final Object l_map = field(field(nav(), "appState"), "mapView");
		waitUntil(20000, () -> currentAction() == 43 && namedRosenstock(l_map));
		return l_map;
	}

	/** The phone store's sub-list, its Rosenstock, Opt. "Auf Karte zeigen" (the map, 43, opens). */
	private void rosenstockShownOnTheMap() throws Throwable {
		phoneLandmarkSubList();
		keys(DOWN);
		optionsCommand(135);
	}

	/** The map's label under its cursor (MapView.getTitle's last part) is Rosenstock's. */
	private static boolean namedRosenstock(final Object a_map) throws Throwable {
		return ((String) call("unnamed.MapView", "getTitle", a_map)).endsWith(":Rosenstock");
	}

	/**
	 * A map point picked after a favourite reads its own name: the phone's Rosenstock shown on the
	 * map (favourites, its sub-list, Opt. "Auf Karte zeigen") is named there; then the planner's
	 * map (42), moved off it by keys, Fire: the point reads the label there, else "Kartenpunkt"
	 * (186). It read "Rosenstock": the map's cursor lookup kept the last label it had found.
	 */
	@Test
	public void mapPointPickedAfterAFavouriteReadsItsOwnName() throws Throwable {
		final Object l_map = rosenstockOnItsMap();
		assertTrue("named on its map", namedRosenstock(l_map));
		mapPickerFromThePlanner();
		// held a while, as a user moves the map
		hold(-3, 1500);
		waitUntil(10000, () -> !namedRosenstock(l_map));
		final String l_title = (String) call("unnamed.MapView", "getTitle", l_map);
		assertTrue("the label off the favourite: " + l_title, !l_title.endsWith(":Rosenstock"));
		press(FIRE);
		waitUntil(10000, () -> currentAction() != 42);
		assertEquals(l_title.length() == 0 ? text(186) : l_title.substring(l_title.lastIndexOf(':') + 1),
				call("unnamed.Place", "getTitle", field(field(nav(), "routeTimer"), "endPoint")));
	}

	/**
	 * A route followed on the map that follows the car (39), on a busy phone: the frame loop takes
	 * the time and then waits for the key frames, which the route's follower refills meanwhile from
	 * a later fix. The frame thread goes on (it died on index -1, the time being before the first
	 * key frame, and the maps stayed white), and the map draws the road under the car arrow (a
	 * road was drawn only while all of it was in view).
	 */
	@Test
	public void followedRouteMapKeepsItsFrameThreadAndDrawsTheRoadUnderTheCar() throws Throwable {
		routeToTheStationByKeys();
		press('#');
		waitUntil(5000, () -> currentAction() == 39);
		// right after each hand-over of key frames, their Vector is held busy for a while: the frame
		// loop, its time taken, waits for them while the follower's next fix refills them
		final Object l_frames = field(field(nav(), "appState"), "interpolator");
		for (int i = 0; i < 10 && frameThreadAlive(); i++) {
			final Object l_last = field(l_frames, "lastUpdateTime");
			waitUntil(20000, () -> field(l_frames, "frames") != null && !l_last.equals(field(l_frames, "lastUpdateTime")));
			synchronized (field(l_frames, "frames")) {
				Thread.sleep(1250);
			}
			Thread.sleep(500);
		}
		assertTrue("the map's frame thread runs", frameThreadAlive());
		// the road under the car arrow (the screen's middle, the map turned to the heading) above it
		final javax.microedition.lcdui.Image l_shot = javax.microedition.lcdui.Image.createImage(176, 220);
		final int[] l_rows = new int[1];
		final int[] l_rgb = new int[9 * 40];
		waitUntil(10000, () -> {
			call("unnamed.SoftKeyCanvas", "paint", staticField("unnamed.AppCanvas", "canvas"), l_shot.getGraphics());
			l_shot.getRGB(l_rgb, 0, 9, 84, 86, 9, 40);
			l_rows[0] = 0;
			for (int y = 0; y < 40; y++) {
				for (int x = 0; x < 9; x++) {
					if ((l_rgb[y * 9 + x] & 0xffffff) < 0x404040) {
						l_rows[0]++;
						break;
					}
				}
			}
			return l_rows[0] > 30;
		});
		assertTrue("rows of the road above the car: " + l_rows[0], l_rows[0] > 30);
	}

	/** The map's frame thread (FrameScheduler's PollingThread) runs. */
	private static boolean frameThreadAlive() {
		for (final Thread l_thread : Thread.getAllStackTraces().keySet()) {
			if (l_thread.getClass().getName().equals("unnamed.PollingThread") && l_thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The phone's Rosenstock shown on the map (43) and sent from there (Opt. "Senden", the wizard's
	 * "Kartenpunkt"): the point goes under its name, which is its label too, the SMS's description
	 * (the label was the map's code "C:lat:lon:offset:Rosenstock"). A tap of Left moves the map off
	 * the favourite within the tiles it has: the label at the cursor goes. Back on it, key 0: the map
	 * follows the fix, with no cursor, and the point sent is "Kartenpunkt" (186). Both kept the label
	 * an earlier cursor lookup had left (the lookup ran only on a frame that brought new tiles).
	 */
	@Test
	public void favouriteMapPointSentUnderItsOwnNameAndLabel() throws Throwable {
		final Object l_map = rosenstockOnItsMap();
		final Condition l_named = () -> currentAction() == 43 && namedRosenstock(l_map);
		final Object l_point = mapPointSent();
		assertEquals("Rosenstock", field(l_point, "name"));
		assertEquals("Rosenstock", field(l_point, "label"));
		waitUntil(20000, l_named);
		Thread.sleep(1000);
		hold(-3, 100);
		waitUntil(2000, () -> !l_named.holds());
		assertTrue("off the favourite: " + call("unnamed.MapView", "getTitle", l_map), !l_named.holds());
		hold(RIGHT, 100);
		waitUntil(10000, () -> l_named.holds() && (Boolean) field(screen(43), "detailsVisible")
				&& (Boolean) call("unnamed.PositionTracker", "isReady", field(nav(), "gpsTracker")));
		press('0');
		assertEquals("on the car", text(186), field(mapPointSent(), "name"));
	}

	/** A key held down a while (on the map: 100 ms moves it a few pixels). */
	private static void hold(final int a_key, final long a_millis) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(a_key);
		Thread.sleep(a_millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(a_key);
	}

	/** The map's Opt. "Senden", Fire on the wizard's map point: the point handed on; back to the map. */
	private static Object mapPointSent() throws Throwable {
		final int l_map = currentAction();
		optionsCommand(47);
		waitUntil(5000, () -> currentAction() == 24);
		keys(FIRE);
		waitUntil(5000, () -> ((Integer) staticField("unnamed.SendWizardScreen", "state")).intValue() == 1);
		final Object l_point = field(nav(), "currentItem");
		keys(RIGHT_SOFT);
		waitUntil(5000, () -> currentAction() == l_map);
		return l_point;
	}

	/**
	 * A favourite edited from its details by keys: the hit 'Rats' saved, its details (5: Opt.
	 * "Anzeigen"), Opt. "Bearbeiten", "Ändern", the Beschreibung typed anew, OK: the details shown
	 * again read the new text. They read the favourite that the edit had replaced.
	 */
	@Test
	public void favouriteDetailsAfterAnEditShowTheNewText() throws Throwable {
		startWithStoredUin();
		favouriteSavedByKeys("Rats");
		keys(UP);
		optionsCommand(214);
		waitUntil(5000, () -> currentAction() == 5);
		optionsCommand(703);
		keys(FIRE);
		waitUntil(5000, () -> currentAction() == 6);
		keys(DOWN);
		type("Hauptstrasse 12, Fenster Hof");
		keys(LEFT_SOFT);
		waitUntil(5000, () -> currentAction() == 5);
		assertTrue(rows(screen(5)).toString(), rows(screen(5)).contains(text(1) + "=Hauptstrasse 12, Fenster Hof"));
	}

	/**
	 * A place's map zooms by its Opt. steps after a route has arrived (Ratskeller's details, OK:
	 * the track passes it): on the phone's Rosenstock shown on the map (43), 'Zoom', 'Vergrößern'
	 * shrinks the scale by a step a user sees. The map's frame loop went on as on a followed route
	 * (MapView.visible, set at the route's start) with no key frames coming: its ten zoom frames
	 * came 1-2 ms apart and zoomed by 3 %.
	 */
	@Test
	public void placeMapZoomsAfterARouteHasArrived() throws Throwable {
		routeToAHitByKeys("Rats", FIRE);
		final Object l_state = field(nav(), "routeState");
		// the follower marks the route finished, tells its listeners, then stops (state 4)
		waitUntil(90000, () -> ((Boolean) field(l_state, "finished")).booleanValue() && ((Integer) field(l_state, "state")).intValue() == 4);
		rosenstockShownOnTheMap();
		waitUntil(10000, () -> currentAction() == 43 && popupTexts().isEmpty());
		assertEquals("the place's map " + popupTexts(), 43, currentAction());
		final Object l_view = field(field(field(nav(), "appState"), "mapView"), "controller");
		final float l_before = ((Float) call("unnamed.MapCamera", "getSavedScale", field(l_view, "camera"))).floatValue();
		// the command itself: a soft-key refresh (GPS status) may shut the Opt. menu under the keys
		call("unnamed.ListenerCommand", "execute", field(screen(43), "zoomInCommand"));
		waitUntil(5000, () -> ((Float) call("unnamed.MapCamera", "getSavedScale", field(l_view, "camera"))).floatValue() < l_before
				&& !((Boolean) field(l_view, "zoomingOut")).booleanValue());
		final float l_after = ((Float) call("unnamed.MapCamera", "getSavedScale", field(l_view, "camera"))).floatValue();
		// as without a route (about 0.6); with frames 1-2 ms apart 0.97, now and then 0.8
		assertTrue("zoomed in from " + l_before + " to " + l_after + ", a step a user sees", l_after < l_before * 0.7f);
	}

	/**
	 * The hit list (27) after one with the destination header (666): a search near the hit 'Rats'
	 * (its Options, "Suchen") lists it under that header; a search from the main menu then lists
	 * it with no header, and Fire on the hit opens its details (14). The header's count stayed 1,
	 * and Fire took the row above the hit, the heading, and did nothing.
	 */
	@Test
	public void hitListWithoutTheHeaderItHadBefore() throws Throwable {
		startWithStoredUin();
		searchByKeys("Rats");
		optionsCommand(130);
		waitUntil(5000, () -> currentAction() == 8);
		final Object l_form = field(screen(8), "commandMenu");
		focus(l_form, field(screen(8), "progressGauge"));
		press(FIRE);
		waitUntil(20000, () -> currentAction() == 27 && ((Integer) field(screen(27), "headerCount2")).intValue() == 1);
		waitUntil(20000, StartupTest::laterRoundsIn);
		call("unnamed.ScreenManager", "handleAction", screens(), Integer.valueOf(0), Boolean.FALSE);
		waitUntil(5000, () -> currentAction() == 0 && popupTexts().isEmpty());
		searchByKeys("Rats");
		keys(FIRE);
		waitUntil(20000, () -> currentAction() == 14);
		assertEquals("the details " + popupTexts(), 14, currentAction());
		assertTrue(rows(screen(14)).contains("Telefon=+495121100101"));
	}

	/**
	 * A text message that is the //WAYF prefix alone, sent to the program's port, shows the
	 * receiver's error dialog (389): the receiver read the command letter of the empty rest and died.
	 */
	@Test
	public void wayfPrefixAloneBySmsShowsTheErrorDialog() throws Throwable {
		startWithStoredUin();
		call("unnamed.SmsManager", "sendSms", staticField("unnamed.SmsManager", "instance"), "+4915112345678:16235", "//WAYF");
		assertTrue("the error dialog", waitForPopupText(text(389), 10000).contains(text(389)));
	}
}
