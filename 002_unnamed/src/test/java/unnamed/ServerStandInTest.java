package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server002.NavServer;
import stubs.server002.Places;

/**
 * 002's requests, written by the client's own request classes and sent by its WorkerPool and
 * NetworkRequest (through MicroEmulator's HTTP, the stand-in as proxy), against the server
 * stand-in; the replies read with the client's readers where they compile.
 */
public class ServerStandInTest {

	private static NavServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new NavServer(Places.load("/server002/places.csv"), new File("src/main/resources"));
		int port = server.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		WorkerPool.getInstance(null, "http://nav.example", 1, 0);
	}

	@AfterClass
	public static void stop() {
		WorkerPool.shutdown();
		server.stop();
	}

	/** Collects one reply: its messages, then the end or an error. */
	static final class Collector implements ResponseListener {
		final List<Byte> types = new ArrayList<Byte>();
		final List<byte[]> data = new ArrayList<byte[]>();
		final CountDownLatch done = new CountDownLatch(1);
		byte errorCode;
		String errorText;

		public void responseReceived(Request request, byte type, byte[] d) {
			types.add(Byte.valueOf(type));
			data.add(d);
		}

		public void endOfResponse(Request request) {
			done.countDown();
		}

		public void responseError(Request request, byte code, String text) {
			errorCode = code;
			errorText = text;
			done.countDown();
		}

		public void requestCancelled() {
			done.countDown();
		}

		DataInputStream only(int type) {
			assertEquals("messages " + types + " error " + errorCode + " " + errorText, 1, types.size());
			assertEquals(type, types.get(0).byteValue());
			return new DataInputStream(new ByteArrayInputStream(data.get(0)));
		}
	}

	private static Collector send(Request r) throws InterruptedException {
		Collector c = new Collector();
		WorkerPool.instance.submit(r, c, 50);
		assertTrue("no reply", c.done.await(30, TimeUnit.SECONDS));
		return c;
	}

	private static Place place(String name, int lat, int lon) {
		Place p = new Place();
		p.name = name;
		p.itemRank = lat;
		p.itemValue = lon;
		return p;
	}

	/** Loads a route reply (18, 5, 6, 36) into the engine; returns its length in metres. */
	private static int routeMetres(Collector c, DefaultEngine engine) {
		assertEquals("error " + c.errorCode + " " + c.errorText, "[18, 5, 6, 36]", c.types.toString());
		assertEquals(1, engine.setBytes(1, c.data.get(1)));
		assertEquals(1, engine.setBytes(2, c.data.get(2)));
		assertEquals(1, engine.setBytes(4, c.data.get(3)));
		StateSnapshot at = new StateSnapshot();
		assertEquals(1, engine.addRecord(engine.getStatus(), at));
		return at.score;
	}

	/** The base record layout, read by AbstractPlace.readFields. */
	static final class Record extends AbstractPlace {
		Record(byte type) {
			super(type);
		}

		public AbstractPlace copy() {
			return copyTo(new Record(itemType));
		}

		public boolean isSameAs(AbstractPlace other) {
			return other == this;
		}

		public Image getImage(boolean selected) {
			return null;
		}

		public String getLabel(boolean full) {
			return itemUri;
		}
	}

	private static Record readRecord(DataInputStream in) throws IOException {
		Record r = new Record(in.readByte());
		r.readFields(in, false, 1);
		return r;
	}

	@Test
	public void addressSearchFindsTheHouse() throws Exception {
		TextRecord r = new TextRecord();
		r.flags = 19;
		r.title = "ms5_germany";
		r.category = "DE--";
		r.subtitle = "Hildesheim";
		r.description = "Hauptstrasse";
		r.author = "12";
		DataInputStream in = send(r).only(4);
		in.readInt();
		in.readInt();
		assertEquals(1, in.readInt());
		Record house = readRecord(in);
		assertEquals(1, house.itemType);
		assertEquals("Hauptstrasse 12, 31134 Hildesheim", house.itemUri);
		assertEquals(52150000, house.itemRank);
		assertTrue(house.itemValue > 9950000 && house.itemValue < 9951800);
	}

	@Test
	public void reverseGeocodeNamesTheRoad() throws Exception {
		IntPairRecord r = new IntPairRecord();
		r.primaryValue = 52150500;
		r.secondaryValue = 9951800;
		Record street = readRecord(send(r).only(14));
		assertEquals(1, street.itemType);
		assertTrue(street.itemUri, street.itemUri.startsWith("Bahnhofstrasse "));
	}

	@Test
	public void poiSearchByCategoryNearestFirst() throws Exception {
		PoiSearchRequest r = new PoiSearchRequest();
		r.sequence = 7;
		r.mode = 3; // Parking
		Place at = new Place();
		at.itemRank = 52151000;
		at.itemValue = 9951800;
		r.dataBlock = at;
		DataInputStream in = send(r).only(4);
		assertEquals(7, in.readInt());
		in.readInt();
		assertEquals(2, in.readInt());
		assertEquals(13, in.readByte());
		AccountRecord first = new AccountRecord();
		first.readFields(in, false, 1);
		assertEquals("Parkplatz Bahnhof", first.displayName);
		assertEquals(13, in.readByte());
		AccountRecord second = new AccountRecord();
		second.readFields(in, false, 1);
		assertEquals("Parkhaus Mitte", second.displayName);
		assertEquals("+49 5121 100004", second.phone);
		assertEquals(3, second.count);
	}

	@Test
	public void cellFixFromTheCellTable() throws Exception {
		ClientInfoRequest r = new ClientInfoRequest("", "", "262", "1", "4711", "10101", "");
		DataInputStream in = send(r).only(29);
		assertEquals(52150500, in.readInt());
		assertEquals(9950900, in.readInt());
		assertEquals(800, in.readInt());
		assertTrue(in.readInt() > 0);
		Collector unknown = send(new ClientInfoRequest("", "", "262", "1", "1", "2", ""));
		assertEquals(-12, unknown.errorCode);
	}

	@Test
	public void trafficCountsTheIncidents() throws Exception {
		assertEquals(0, send(blockRoute()).errorCode); // the incidents along the session's route
		RouteSampleData r = new RouteSampleData();
		Collector c = send(r);
		assertEquals("messages " + c.types, 27, c.types.get(0).byteValue());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(c.data.get(0)));
		assertEquals(1, in.readByte());
		assertEquals(0, in.readInt()); // their age (s)
		assertEquals(2, in.readShort());
	}

	/** A route along Hauptstrasse and Bahnhofstrasse. */
	private static RouteConfig blockRoute() {
		RouteConfig r = new RouteConfig();
		r.startPoint = new Record((byte) 1);
		r.startPoint.itemRank = 52150000;
		r.startPoint.itemValue = 9953400;
		r.endPoint = new Record((byte) 1);
		r.endPoint.itemRank = 52152200;
		r.endPoint.itemValue = 9951800;
		return r;
	}

	@Test
	public void routeIsReadByTheEngine() throws Exception {
		RouteConfig r = blockRoute();
		Collector c = send(r);
		DefaultEngine engine = new DefaultEngine();
		int metres = 0;
		for (Places.Leg g : Places.load("/server002/places.csv").route(52150000, 9953400, 52152200, 9951800, false)) {
			metres += g.metres;
		}
		int score = routeMetres(c, engine);
		assertTrue(score + " m, not " + metres, Math.abs(score - metres) <= 3);
		StateSnapshot at = new StateSnapshot();
		ActorState road = new ActorState();
		assertEquals(1, engine.addRecord(engine.getStatus(), at));
		assertEquals(1, engine.getObject(at.key, road));
		assertEquals("Hauptstrasse", road.findBestSlot().getText());
		assertEquals(1, engine.getObject(at.level, road));
		assertEquals("Bahnhofstrasse", road.findBestSlot().getText());
		assertEquals(at.level, engine.getIndices()[0]);
		assertEquals(1, engine.addRecord(at.level, at));
		assertEquals(0, at.level);

		RouteConfig none = new RouteConfig();
		none.startPoint = none.endPoint = r.startPoint;
		assertEquals(-40, send(none).errorCode);
	}

	@Test
	public void alternativesFollowTheRoadsAndTheChosenOneIsServed() throws Exception {
		RouteRecord r = new RouteRecord();
		r.set(0, place("", 52150000, 9950000), place("Station", 52151000, 9951800), new Vector());
		DataInputStream in = send(r).only(31);
		in.readInt();
		assertEquals(0, in.readByte());
		assertTrue(in.readByte() >= 1);
		in.readByte();
		in.readByte();
		in.readUTF();
		in.readUTF();
		assertEquals(0, in.readByte());
		int dist = in.readInt();
		assertTrue("along two sides of the block: " + dist, dist > 220 && dist < 250);
		in.readInt();
		assertEquals(3, in.readInt()); // two roads and the arrival
		in.readShort();
		assertTrue(in.readUTF().indexOf("strasse") > 0);

		RouteConfig chosen = new RouteConfig();
		chosen.mode = 2; // a choice from the list: the session's route
		int metres = routeMetres(send(chosen), new DefaultEngine());
		assertTrue(metres + " m, not " + dist, Math.abs(metres - dist) <= 3);
	}

	@Test
	public void loginIsRefused() throws Exception {
		ProfileRecord r = new ProfileRecord();
		r.userId = "000000000000000";
		r.userName = r.email = r.phone = r.address = r.country = "";
		Collector c = send(r);
		assertTrue(c.types.isEmpty());
		assertEquals(-61, c.errorCode);
	}

	@Test
	public void billingAnswersUnpaid() throws Exception {
		ActionListener quiet = new ActionListener() {
			public void notifySuccess() {
			}

			public void notifyFailure() {
			}

			public void onStart() {
			}

			public void onFailed() {
			}

			public void onDone() {
			}
		};
		RemoteRequest billing = new RemoteRequest("http://nav.example/", "000000000000000", quiet);
		assertTrue("authorize answered", new AuthorizeTask(billing).execute());
		assertFalse(billing.ready);
		assertNotNull(billing.choices);
		assertEquals(2, billing.choices.length);
		assertEquals("NAV1M", billing.choices[0].pkg);
		assertFalse("purchase refused",
				new PurchaseTask(billing, billing.choices[0].pkg, billing.choices[0].rate).execute());
		assertEquals("false", billing.params.get("purchased"));
	}

	@Test
	public void uploadedStopComesBackInTheListSync() throws Exception {
		NavStack up = new NavStack();
		AddressBookEntry entry = new AddressBookEntry();
		entry.title = "Home";
		entry.state = place("Home", 52150500, 9951000);
		up.items[0] = entry;
		up.itemCount = 1;
		DataInputStream in = send(up).only(25);
		assertEquals(1, in.readByte());
		long id = in.readLong();

		ListResponse sync = new ListResponse();
		sync.slotTypes[0] = 1;
		sync.slotOffsets[0] = 0;
		sync.entryCount = 1;
		DataInputStream r = send(sync).only(24);
		assertEquals(1, r.readByte());
		assertEquals(1, r.readByte());
		assertTrue(r.readInt() > 0); // revision
		assertEquals(0, r.readShort());
		int records = r.readShort();
		boolean found = false;
		for (int i = 0; i < records; i++) {
			AddressBookEntry back = new AddressBookEntry();
			back.read(r, false);
			found |= back.id == id && "Home".equals(back.title) && back.state.itemRank == 52150500;
		}
		assertTrue(records + " records", found);
	}

	@Test
	public void deckCarriesThePlacesOfTheAskedCategory() throws Exception {
		ItemListSection r = new ItemListSection();
		r.title = "poi3";
		DataInputStream in = send(r).only(26);
		assertEquals("places", in.readUTF());
		assertEquals(0, in.readShort());
		byte[] xml = new byte[in.readInt()];
		in.readFully(xml);
		String page = new String(xml, "UTF-8");
		assertTrue(page, page.contains("<screenparameter name=\"title\" type=\"4\">Parking"));
		assertTrue(page, page.contains("<datarecord itemid=\"place\"><location><name>Parkhaus Mitte</name>"));
	}

	@Test
	public void mapImageHasTheAskedSize() throws Exception {
		MapRequest r = new MapRequest();
		r.setParams(120, 90, (byte) 0, 52150500, 9950900, (byte) 0);
		r.y = 5000;
		r.value = 5000;
		DataInputStream in = send(r).only(9);
		in.readInt();
		in.readByte();
		in.readShort();
		PackedResource map = new PackedResource();
		map.readFrom(in, false);
		assertEquals(52150500, map.offsetY);
		assertEquals(9950900, map.zoom);
		assertNotNull(map.imageData);
		java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new ByteArrayInputStream(map.imageData));
		assertEquals(120, png.getWidth());
		assertEquals(90, png.getHeight());
	}

	@Test
	public void resourcePacksOfChangedVersion() throws Exception {
		RecordList poi = new RecordList("poi", false);
		poi.version = "0";
		poi.entries = new String[0];
		SessionInfoMessage r = new SessionInfoMessage(new RecordList[] { poi });
		r.name = "SE_EMULATOR";
		r.title = "en";
		r.url = "";
		r.token = "";
		Collector c = send(r);
		assertEquals("[15, 16]", c.types.toString());
		DataInputStream f = new DataInputStream(new ByteArrayInputStream(c.data.get(1)));
		assertEquals("poi", f.readUTF());
		assertEquals("poi.bin", f.readUTF());
		assertEquals(1, f.readByte());
	}
}
