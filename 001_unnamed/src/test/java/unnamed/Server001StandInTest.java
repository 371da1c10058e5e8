package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import stubs.server001.Server001;
import wmmg.MIDletBoot;

/**
 * 001's requests against the server stand-in, written and read by the client's own classes as the
 * program joins them (ServiceMessage / ServiceClient over HttpTransaction, XmlRequestWriter and
 * XmlResponseParser; NavRoute/MapData; LayerTable/LayerDecoder), through MicroEmulator's HTTP with
 * the stand-in as proxy. The client runs on a NavigationController made as MIDletBoot.startApp
 * makes it (MicroEmulator's device and RMS in memory, no MIDlet started), on a phone that holds a
 * UIN from an earlier activation: the stand-in issues none, and without one the client sends
 * nothing but activation and tunnel requests, which it refuses. Activation runs last, as it clears the UIN.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Server001StandInTest {
	private static Server001 server;
	private static NavigationController nav;

	@BeforeClass
	public static void start() throws Exception {
		server = Server001.create();
		int port = server.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Server001StandInTest.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms
						: m.getName().equals("checkPermission") ? (Object) 1
						: m.getName().equals("getAppProperty") ? ("WF-Language".equals(a[0]) ? "DE" : null)
						: m.getName().equals("getResourceAsStream") ? Server001StandInTest.class.getResourceAsStream((String) a[0]) : null));
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Server001StandInTest.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, Server001StandInTest.class.getClassLoader(),
				DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// the phone's radio cell, read by DeviceState
		System.setProperty("com.sonyericsson.net.cmcc", "262");
		System.setProperty("com.sonyericsson.net.cmnc", "2");
		System.setProperty("com.sonyericsson.net.lac", "4711");
		System.setProperty("com.sonyericsson.net.cellid", "10001");
		// a phone activated earlier keeps its UIN in record 1 of "userdata"
		RecordStore u = RecordStore.openRecordStore("userdata", true);
		u.addRecord("4711".getBytes(), 0, 4);
		u.closeRecordStore();
		MIDletBoot boot = new MIDletBoot();
		// startApp's first steps: the input handler, then the service client and storage
		Field f = MIDletBoot.class.getDeclaredField("inputHandler");
		f.setAccessible(true);
		f.set(boot, new Host(boot));
		ServiceClient client = boot.createContext();
		RmsStorage.instance = new RmsStorage(client);
		// in MicroEmulator its class loader serves the MIDlet's resource look-ups (LaneImageFactory's
		// resourceClass) from the JAR; here the class path does
		ResourceLoader loader = new ResourceLoader() {
			public DataInputStream openResource(int id) {
				String path = resourcePaths[id] + (id == 6 ? NavigationController.getInstance().getLanguage().getCode() : "");
				return new DataInputStream(Server001StandInTest.class.getResourceAsStream(path));
			}
		};
		boot.initGlobals();
		LaneImageFactory texts = new Loader(loader, new UiStringTable(loader));
		nav = NavigationController.create(texts, client, boot, new WorkScheduler(3, 30),
				RmsStorage.instance, new RecordTable(RmsStorage.instance), boot.createDeviceState());
		texts.reload();
		// the unit texts (UnitStrings.defaultInstance) that route replies are formatted with; no
		// start-up step calls this yet
		nav.showRegionPicker();
	}

	@AfterClass
	public static void stop() {
		server.stop();
		String[] set = { "http.proxyHost", "http.proxyPort", "com.sonyericsson.net.cmcc", "com.sonyericsson.net.cmnc",
				"com.sonyericsson.net.lac", "com.sonyericsson.net.cellid" };
		for (int i = 0; i < set.length; i++) {
			System.clearProperty(set[i]);
		}
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
			assertTrue(what, System.currentTimeMillis() < end);
		}
	}

	/** runs one message as the message queue does; returns its outcome */
	static Marker run(ServiceMessage m) throws Exception {
		m.run();
		if (m.error != null) {
			throw new AssertionError(m.error);
		}
		return (Marker) field(m, "failure");
	}

	static RecordEntry at(double lat, double lon) {
		return new RecordEntry((int) Math.round(lat * 11930464.7111), (int) Math.round(lon * 11930464.7111), (short) -1,
				System.currentTimeMillis());
	}

	@Test
	public void a_startUpListsRightsAndFavourites() throws Exception {
		// a favourite made on the phone, sent by the start-up sync
		FavoriteEntry home = new FavoriteEntry((byte) 0, 0, "Zuhause", "Goethestrasse 3", at(52.1505, 9.95).getWidth(),
				at(52.1505, 9.95).getHeight(), null);
		FavoriteList favorites = FavoriteList.getInstance();
		home.typeId = RmsStorage.instance.addFavorite(home);
		favorites.add(home);
		// the start-up requests, batched by the message queue
		nav.refresh(true);
		waitFor("start-up replies", () -> nav.getRegionList() != null && nav.getRegionInfo() != null
				&& nav.getProfileSettings() != null && nav.getRegionKeys() != null && field(nav, "nameOverride") != null);
		assertEquals(3, nav.getRegionKeys().length);
		assertEquals("Deutschland", nav.getRegionKeys()[0].text);
		assertEquals(7, nav.getRegionList().length);
		assertEquals("Restaurant", nav.getRegionList()[0].getKey());
		assertEquals(3, nav.getRegionInfo().titles.length);
		assertEquals("4711", nav.getProfileSettings().title);
		// the data file grants the tracking right
		assertTrue(nav.getProfileSettings().enabled);
		waitFor("favourite with its server id", () -> FavoriteList.getInstance().items.size() == 1
				&& ((FavoriteEntry) FavoriteList.getInstance().items.elementAt(0)).getKind() == 1);
		// the crc of the sync matches now; another does not
		ServiceMessage crc = new ServiceMessage(10, field(nav, "nameOverride"), 10, null);
		assertTrue(run(crc).isNeutral());
		assertEquals(Boolean.TRUE, field(crc, "result"));
		crc = new ServiceMessage(10, "0", 10, null);
		run(crc);
		assertEquals(Boolean.FALSE, field(crc, "result"));
	}

	@Test
	public void b_compactSearchNearestFirstAndPaged() throws Exception {
		NamedKey germany = nav.getRegionKeys()[0];
		Catalog search = new Catalog("strasse", "Hildesheim", -1, null, false, at(52.1500, 9.9500), 5000, germany);
		assertTrue(nav.getServiceClient().execute(search).isNeutral());
		int streets = search.layout.indexOfId(0);
		Vector hits = search.primaryBuffers[streets];
		assertEquals(4, hits.size());
		double last = -1;
		for (int i = 0; i < hits.size(); i++) {
			SearchHit hit = (SearchHit) hits.elementAt(i);
			assertTrue(hit.name, hit.name.toLowerCase().contains("strasse"));
			double d = Math.hypot(hit.lat - search.extra.getHeight(), (hit.lon - search.extra.getWidth()) * 0.61);
			assertTrue(hit.name + " after a farther one", d >= last);
			last = d;
		}
		// the next page continues where the phone's list ends
		search.cursor = streets;
		Object third = hits.elementAt(2), fourth = hits.elementAt(3);
		hits.setSize(2);
		assertTrue(nav.getServiceClient().fetchRange(search, 1).isNeutral());
		assertEquals(4, hits.size());
		assertEquals(((SearchHit) third).itemId, ((SearchHit) hits.elementAt(2)).itemId);
		assertEquals(((SearchHit) fourth).itemId, ((SearchHit) hits.elementAt(3)).itemId);
		// a place hit, and its details
		int places = search.layout.indexOfId(1);
		LocalizedRecord place = (LocalizedRecord) search.primaryBuffers[places].elementAt(0);
		assertEquals("Parkplatz Schillerstrasse", place.name);
		assertTrue(nav.getServiceClient().sendPoiInfo(place).isNeutral());
		assertEquals("Schillerstrasse 20, Hildesheim", place.language);
		assertEquals("Parkplatz", place.translations[0][1]);
	}

	@Test
	public void c_routeAndItsBinaryRoute() throws Exception {
		NavRoute route = new NavRoute(at(52.1500, 9.9490), at(52.1510, 9.9525), 0);
		Marker m = nav.getServiceClient().fetchNavigatorRoute(route);
		assertTrue(m.flags + " " + m.extra, m.isNeutral());
		assertNotNull(route.getName());
		MapData data = (MapData) field(route, "header");
		assertTrue(data.names.contains("Hauptstrasse"));
		assertTrue(data.legs.size() >= 2);
	}

	@Test
	public void d_cellMailUserTrackAndTunnel() throws Exception {
		InputEvent cell = new InputEvent(1, "262", "2", "4711", "10001", Integer.MIN_VALUE, 0, 0, 0);
		assertTrue(nav.getServiceClient().sendCellLocation(new DeviceState(), cell).isNeutral());
		assertEquals(800, cell.radius);
		assertEquals(Math.round(52.1505 * 11930464.7111), cell.latitude, 1);
		assertTrue(nav.getServiceClient()
				.sendEmailMap(cell.latitude, cell.longitude, "Hildesheim", "ich@mail.example", "Gruss").isNeutral());
		Settings change = new Settings();
		change.address = "geheim123";
		assertTrue(run(new ServiceMessage(4, change, 10, null)).isNeutral());
		// the sampling task's positions, uploaded and then dropped from its buffer
		SamplingTask.current = new SamplingTask();
		SamplingTask.current.samples = new Collector(2);
		SamplingTask.current.samples.add(at(52.15, 9.95));
		SamplingTask.current.samples.add(at(52.151, 9.951));
		RecordEntry[] track = new RecordEntry[SamplingTask.current.sampleCount = 2];
		SamplingTask.current.samples.toArray(track);
		assertTrue(run(new ServiceMessage(5, track, 1)).isNeutral());
		assertEquals(0, SamplingTask.current.samples.size);
		final Object[] page = new Object[1];
		ServiceMessage tunnel = new ServiceMessage(15, new HttpRequest("http://startpage/", false) {
			protected void process(HttpConnection connection, InputStream input) {
				page[0] = ((TunnelConnection) connection).response;
			}

			public void onFailure(Exception e) {
				page[0] = e;
			}
		}, 10, null);
		run(tunnel);
		HttpResponse r = (HttpResponse) page[0];
		assertEquals(200, r.statusCode);
		assertTrue(new String(r.body, "UTF-8").contains("Ratskeller am Markt"));
	}

	@Test
	public void e_mapDescriptionStampTileAndIcon() throws Exception {
		LayerHeader tile = new LayerHeader();
		// a feature tile (kind 1) of level 0, band 0 (500 m tiles) over the town centre
		tile.setParams(0, false, 0, 1, 1, 0, (int) (52.1505 * 11930464.7111 / 53587),
				(int) (9.9509 * 11930464.7111 / 53587), 0, null, "");
		String[] keys = { "DX-1", "CX-1", tile.getEncoded() };
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		o.writeInt(0);
		o.writeInt(10240);
		for (int i = 0; i < keys.length; i++) {
			o.write(keys[i].getBytes("US-ASCII"));
			o.write(0);
		}
		// framed as TileMapRequester frames its keys
		HttpConnection c = (HttpConnection) Connector.open(nav.getServiceClient().getCurrentUrl()
				+ "/TMap?uin=4711&c=wf8-java-vf");
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/wfmap");
		OutputStream out = c.openOutputStream();
		out.write(body.toByteArray());
		out.close();
		BitBuffer reply = new BitBuffer(readAll(c.openInputStream()));
		c.close();
		assertEquals("DX-1", reply.readCString());
		LayerTable description = new LayerTable();
		assertTrue(description.load(new BitBuffer(reply.readBytes((int) reply.readUInt32())), null));
		assertEquals("CX-1", reply.readCString());
		reply.readUInt32();
		reply.readUByte();
		assertEquals(description.timeStamp, reply.readUInt32());
		assertEquals(keys[2], reply.readCString());
		LayerDecoder decoded = new LayerDecoder();
		decoded.layerHeader = tile;
		assertTrue(decoded.decodeLayers(new BitBuffer(reply.readBytes((int) reply.readUInt32())), description));
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < decoded.segments.size(); i++) {
			Layer l = (Layer) decoded.segments.elementAt(i);
			for (int j = 0; j < l.entries.length; j++) {
				if (l.entries[j] instanceof StringArrayItem) {
					names.append(((StringArrayItem) l.entries[j]).getString(0)).append(';');
				}
			}
		}
		assertTrue(names.toString(), names.indexOf("Hauptstrasse;") >= 0);
		byte[] icon = nav.getServiceClient().downloadBytes(
				new StringBuffer(nav.getServiceClient().getCurrentUrl() + "/TMap/Bcat_fuel.png"));
		assertEquals((byte) 0x89, icon[0]);
		assertEquals('P', icon[1]);
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	@Test
	public void z_activationIsRefused() throws Exception {
		// the server_auth_bob of an earlier server list (without one the request is not written)
		nav.getServiceClient().setRegion("1", "bob");
		Marker m = run(new ServiceMessage(6, null, 10, null));
		assertEquals(-401, m.extra);
		assertEquals("", RmsStorage.instance.locator);
		// without a UIN the tunnel, the one request the client still sends, is refused as well
		final Object[] page = new Object[1];
		m = run(new ServiceMessage(15, new HttpRequest("http://startpage/", false) {
			protected void process(HttpConnection connection, InputStream input) {
				page[0] = ((TunnelConnection) connection).response;
			}

			public void onFailure(Exception e) {
				page[0] = e;
			}
		}, 10, null));
		assertEquals(-401, m.extra);
		assertEquals(null, page[0]);
	}
}
