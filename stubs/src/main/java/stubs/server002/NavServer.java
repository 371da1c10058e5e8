/*
 * Stand-in for 002's navigation server and its licence/billing service (no registry serves
 * them): a plain HTTP server on localhost that the client reaches as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>), so the host names in the code stay.
 * It reads each request as 002's own classes write it (NetworkRequest's header, then the
 * body of the Request subclass) and computes the reply from it and from the data file
 * (/server002/places.csv: town, roads, POIs, traffic incidents, radio cells, billing packages),
 * written as 002's readers read it: reply version 0, the session id, then blocks
 * [flag 0 (never compressed)][type][int length][payload], ended by type 1; type 0 is an error
 * (byte code, UTF text).
 *
 * Billing (<server>/authorize?bid=..., <server>/purchase?bid=...&pkg=...&rate=...) always answers
 * unpaid: authorization=false (with the packages on offer and the server parameters the client's
 * panes show, "param.<key>=<value>"), purchased=false. The login request
 * (type 8) is always refused with -61 (not logged in). No key is ever made.
 *
 * As a program: java -cp stubs/target/classes stubs.server002.NavServer [port] [data file] [packs dir]
 * (defaults 8002, /server002/places.csv, 002_unnamed/src/main/resources: the client's own packs).
 */
package stubs.server002;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import stubs.HttpStandIn;

public final class NavServer extends HttpStandIn {

	/** POI category names, by the node ids of 002's /poi.bin */
	static final String[] CATEGORIES = { "all", "Restaurants", "Fuel stations", "Parking", "Hotels",
			"Cash machines", "Hospitals" };

	private final Places data;
	private final File packs;
	private int nextSession = 1000;
	private int nextRoute = 1;
	private long nextEntryId = 5000;
	/** per session: the last route computed (for traffic and map images) */
	private final Map<Integer, List<Places.Leg>> routes = new HashMap<>();
	private final Map<Integer, Integer> routeIds = new HashMap<>();
	/** per session: the last new route's ends and mode {start lat, lon, end lat, lon, 1 shortest}, and whether its traffic alert (33) was sent */
	private final Map<Integer, int[]> routeEnds = new HashMap<>();
	private final Map<Integer, Boolean> alerted = new HashMap<>();
	/** per session: the other route its traffic alert offered, from where the car was */
	private final Map<Integer, List<Places.Leg>> offered = new HashMap<>();
	/** the uploaded address book: server id -> entry bytes after the id (AddressBookEntry layout) */
	private final Map<Long, byte[]> book = new LinkedHashMap<>();
	private final Map<Long, Integer> bookRevision = new HashMap<>();
	private int revision = 0;

	public NavServer(Places data, File packs) {
		this.data = data;
		this.packs = packs;
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8002;
		Places p = Places.load(args.length > 1 ? args[1] : "/server002/places.csv");
		File packs = new File(args.length > 2 ? args[2] : "002_unnamed/src/main/resources");
		int bound = new NavServer(p, packs).start(port);
		System.out.println("002 server stand-in listening on localhost:" + bound
				+ " (run the client with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + bound + ")");
	}

	// ---------------------------------------------------------------- HTTP

	protected void handle(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> query = query(uri.getRawQuery());
		byte[] reply;
		if (path.endsWith("/authorize")) {
			reply = utf(authorize(query.get("bid")));
		} else if (path.endsWith("/purchase")) {
			reply = utf(purchase(query.get("bid"), query.get("pkg"), query.get("rate")));
		} else if (query.containsKey("sid") && "POST".equals(ex.getRequestMethod())) {
			reply = rpc(body);
		} else {
			send(ex, 404, "text/plain", "not a request of 002's client".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", reply);
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (q == null) {
			return m;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			// RemoteRequest.post appends WorkerPool.prefix (";WapGatewayAPN=..." on some phones)
			int semi = v.indexOf(';');
			if (semi >= 0) {
				v = v.substring(0, semi);
			}
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	/** RemoteRequest reads the body with one readUTF */
	private static byte[] utf(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(s);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- billing

	/** Never authorized: authorization=false, with the packages on offer. */
	String authorize(String bid) {
		StringBuilder s = new StringBuilder("authorization=false\n");
		s.append("bid=").append(bid == null ? "" : bid).append('\n');
		s.append("pk.count=").append(data.packs.size());
		for (int i = 0; i < data.packs.size(); i++) {
			Places.Pack k = data.packs.get(i);
			String p = "\npk." + i + ".";
			s.append(p).append("pkg=").append(k.pkg);
			s.append(p).append("name=").append(k.name);
			s.append(p).append("desc=").append(k.desc);
			s.append(p).append("rate=").append(k.rate);
			s.append(p).append("currency=").append(k.currency);
		}
		// server parameter 2, the heading of the client's upgrade menu: the lowest rate on offer
		Places.Pack low = null;
		for (Places.Pack k : data.packs) {
			low = low == null || Double.parseDouble(k.rate) < Double.parseDouble(low.rate) ? k : low;
		}
		if (low != null) {
			s.append("\nparam.2=From ").append(low.rate).append(' ').append(low.currency).append(": ").append(low.name);
		}
		return s.toString();
	}

	/** Never paid: purchased=false for a package on offer, and for any other. */
	String purchase(String bid, String pkg, String rate) {
		boolean offered = false;
		for (Places.Pack k : data.packs) {
			offered |= k.pkg.equals(pkg) && k.rate.equals(rate);
		}
		return "purchased=false\npkg=" + (pkg == null ? "" : pkg) + "\noffered=" + offered;
	}

	// ---------------------------------------------------------------- binary channel

	/** A reply under construction: blocks of [0][type][int len][payload]. */
	static final class Reply {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DataOutputStream d = new DataOutputStream(out);

		Reply(int session) throws IOException {
			d.writeByte(0); // reply version
			d.writeInt(session);
		}

		void block(int type, byte[] payload) throws IOException {
			d.writeByte(0); // plain, not compressed
			d.writeByte(type);
			d.writeInt(payload.length);
			d.write(payload);
		}

		void error(int code, String text) throws IOException {
			Msg m = new Msg();
			m.d.writeByte(code);
			m.d.writeUTF(text);
			block(0, m.bytes());
		}

		byte[] end() throws IOException {
			block(1, new byte[0]);
			return out.toByteArray();
		}
	}

	/** A payload under construction. */
	static final class Msg {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DataOutputStream d = new DataOutputStream(out);

		byte[] bytes() {
			return out.toByteArray();
		}
	}

	/** A point as AbstractPlace.writeAllFields writes it in requests (base layout). */
	static final class Point {
		byte type;
		String[] text = new String[7];
		int lat, lon;

		static Point read(DataInputStream in) throws IOException {
			Point p = new Point();
			p.type = in.readByte();
			for (int i = 0; i < 7; i++) {
				p.text[i] = in.readUTF();
			}
			p.lat = in.readInt();
			p.lon = in.readInt();
			for (int i = 0; i < 4; i++) {
				in.readInt();
			}
			in.readByte();
			return p;
		}

		boolean valid() {
			return lat != Integer.MIN_VALUE && lon != Integer.MIN_VALUE && Math.abs(lat) <= 90000000
					&& Math.abs(lon) <= 180000000;
		}
	}

	/** Parses NetworkRequest's header and answers the request type. */
	synchronized byte[] rpc(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		byte protocol = in.readByte();
		int session = in.readInt();
		byte type = in.readByte();
		int already = in.readInt();
		in.readBoolean(); // resend
		byte version = in.readByte();
		if (protocol >= 3) {
			in.readBoolean(); // accepts compressed blocks: never sent
		}
		if (session == -1 || session == 0) {
			session = nextSession++;
		}
		Reply r = new Reply(session);
		List<byte[]> blocks = new ArrayList<>();
		List<Integer> types = new ArrayList<>();
		switch (type) {
		case 2:
			add(types, blocks, 4, addressSearch(in));
			break;
		case 3:
			add(types, blocks, 4, poiSearch(in, session));
			break;
		case 4:
			if (!routeConfig(in, session, types, blocks)) {
				r.error(-40, "No route");
				return r.end();
			}
			break;
		case 6:
			mapImages(in, session, types, blocks);
			break;
		case 8:
			r.error(-61, "Not logged in: " + login(in));
			return r.end();
		case 10: {
			int lat = in.readInt(), lon = in.readInt();
			byte[] p = reverse(lat, lon);
			if (p == null) {
				r.error(-10, "No address here");
				return r.end();
			}
			add(types, blocks, 14, p);
			break;
		}
		case 11:
			resources(in, types, blocks);
			break;
		case 14:
			traffic(in, session, types, blocks);
			break;
		case 15:
			add(types, blocks, 24, listSync(in));
			break;
		case 16:
			add(types, blocks, 25, stackUpload(in));
			break;
		case 17:
			add(types, blocks, 26, deck(in));
			break;
		case 19: {
			byte[] p = cellFix(in);
			if (p == null) {
				r.error(-12, "Unknown cell");
				return r.end();
			}
			add(types, blocks, 29, p);
			break;
		}
		case 21:
			add(types, blocks, 31, alternatives(in, session));
			break;
		case 36:
			// usage audit upload: taken, nothing to answer
			break;
		default:
			r.error(-9, "request type " + type + " version " + version + " not served");
			return r.end();
		}
		// a resent request skips the blocks it already has
		for (int i = Math.max(0, already); i < blocks.size(); i++) {
			r.block(types.get(i), blocks.get(i));
		}
		return r.end();
	}

	private static void add(List<Integer> types, List<byte[]> blocks, int type, byte[] b) {
		types.add(type);
		blocks.add(b);
	}

	/**
	 * Type 8 (ProfileRecord): read whole; the login is always refused (-61), whoever asks.
	 * Returns the user id asked for.
	 */
	private static String login(DataInputStream in) throws IOException {
		in.readLong();
		String user = in.readUTF();
		for (int i = 0; i < 7; i++) {
			in.readUTF(); // name, e-mail, phone, address, city, country, note
		}
		in.readInt();
		int n = in.readByte();
		for (int i = 0; i < n; i++) {
			in.readByte();
			in.readUTF();
		}
		in.readByte(); // profile version
		in.readUTF(); // nickname
		in.readByte();
		n = in.readInt();
		for (int i = 0; i < n; i++) {
			in.readInt();
		}
		n = in.readByte();
		for (int i = 0; i < n; i++) {
			in.readByte();
			in.readUTF();
		}
		n = in.readShort();
		for (int i = 0; i < n; i++) {
			in.readShort();
			in.readUTF();
		}
		return user;
	}

	// ---------------------------------------------------------------- places

	/** A MapPlace of the given kind in the base record layout (after its type byte). */
	private static void mapPlace(DataOutputStream d, String name, String town, String postcode,
			String country, String road, String number, String display, int lat, int lon) throws IOException {
		d.writeUTF(name);
		d.writeUTF(town);
		d.writeUTF(postcode);
		d.writeUTF(country);
		d.writeUTF(road);
		d.writeUTF(number);
		d.writeUTF(display);
		d.writeInt(lat);
		d.writeInt(lon);
		d.writeInt(Integer.MIN_VALUE);
		d.writeInt(Integer.MIN_VALUE);
		d.writeInt(Integer.MIN_VALUE);
		d.writeInt(Integer.MIN_VALUE);
		d.writeByte(2);
	}

	/** Type 2 (TextRecord): the address form's fields against the towns and roads; reply 4. */
	private byte[] addressSearch(DataInputStream in) throws IOException {
		int versionCode = in.readInt();
		in.readInt(); // flags
		in.readUTF(); // country map name
		String countryKey = in.readUTF();
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			String s = in.readUTF().trim();
			if (s.length() > 0) {
				fields.add(s);
			}
		}
		Places.Town town = null;
		List<String> roads = new ArrayList<>();
		String number = null;
		for (String f : fields) {
			String n = Places.norm(f);
			for (Places.Town t : data.towns) {
				if (Places.norm(t.name).startsWith(n) || t.postcode.equals(f)) {
					town = t;
				}
			}
			if (n.matches("[0-9]+[a-z]?")) {
				number = f;
			}
			for (Places.Road d : data.roads) {
				String rn = Places.norm(d.name);
				if ((rn.startsWith(n) || rn.startsWith(n.replace("str.", "strasse"))) && !roads.contains(d.name)) {
					roads.add(d.name);
				}
			}
			// "Hauptstrasse 12" in one field
			int sp = n.lastIndexOf(' ');
			if (sp > 0 && n.substring(sp + 1).matches("[0-9]+[a-z]?")) {
				for (Places.Road d : data.roads) {
					if (Places.norm(d.name).startsWith(n.substring(0, sp).trim()) && !roads.contains(d.name)) {
						roads.add(d.name);
						number = f.substring(sp + 1);
					}
				}
			}
		}
		if (town == null && !data.towns.isEmpty() && (!roads.isEmpty())) {
			town = data.towns.get(0);
		}
		Msg m = new Msg();
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		DataOutputStream it = new DataOutputStream(items);
		int count = 0;
		String tn = town == null ? "" : town.name, pc = town == null ? "" : town.postcode;
		String ck = town == null ? countryKey : town.countryKey;
		if (roads.size() >= 2) {
			for (int i = 0; i < roads.size(); i++) {
				for (int j = i + 1; j < roads.size(); j++) {
					int[] x = data.junction(roads.get(i), roads.get(j));
					if (x != null) {
						String disp = roads.get(i) + " / " + roads.get(j) + ", " + tn;
						it.writeByte(4);
						mapPlace(it, roads.get(i) + " / " + roads.get(j), tn, pc, ck, roads.get(i), "", disp, x[0], x[1]);
						count++;
					}
				}
			}
		}
		for (String rn : roads) {
			int[] mid = data.roadMiddle(rn);
			if (number != null) {
				int[] at = alongRoad(rn, number);
				String disp = rn + " " + number + ", " + pc + " " + tn;
				it.writeByte(1);
				mapPlace(it, rn + " " + number, tn, pc, ck, rn, number, disp, at[0], at[1]);
			} else {
				it.writeByte(8);
				mapPlace(it, rn, tn, pc, ck, rn, "", rn + ", " + tn, mid[0], mid[1]);
			}
			count++;
		}
		if (count == 0 && town != null) {
			it.writeByte(3);
			mapPlace(it, town.name, town.name, town.postcode, town.countryKey, "", "", town.postcode + " " + town.name,
					town.lat, town.lon);
			count++;
		}
		m.d.writeInt(versionCode);
		m.d.writeInt(count);
		m.d.writeInt(count);
		m.d.write(items.toByteArray());
		return m.bytes();
	}

	/** House numbers run along the road's first stretch, 20 to a stretch. */
	private int[] alongRoad(String road, String number) {
		for (Places.Road d : data.roads) {
			if (d.name.equalsIgnoreCase(road)) {
				int n = Integer.parseInt(number.replaceAll("[^0-9]", "")) % 20;
				double t = (n + 0.5) / 20.0;
				return new int[] { (int) Math.round(d.lat[0] + t * (d.lat[1] - d.lat[0])),
						(int) Math.round(d.lon[0] + t * (d.lon[1] - d.lon[0])) };
			}
		}
		return data.roadMiddle(road);
	}

	/**
	 * Type 3 (PoiSearchRequest): POIs of a category, matching the text, nearest first (along the route:
	 * within 200 m of the session's route); reply 4 of Places.
	 */
	private byte[] poiSearch(DataInputStream in, int session) throws IOException {
		int sequence = in.readInt();
		List<Places.Leg> route = in.readInt() == 1 ? routes.get(session) : null;
		int category = in.readInt();
		in.readUTF(); // region
		int lat, lon;
		Point at = in.readBoolean() ? Point.read(in) : null;
		String text = Places.norm(in.readUTF());
		in.readInt(); // category depth
		if (at != null && at.valid()) {
			lat = at.lat;
			lon = at.lon;
		} else {
			Places.Town t = data.towns.get(0);
			lat = t.lat;
			lon = t.lon;
		}
		List<Places.Poi> found = new ArrayList<>();
		for (Places.Poi p : data.pois) {
			if ((category == 0 || p.category == category)
					&& (text.length() == 0 || Places.norm(p.name).contains(text))
					&& (route == null || nearRoute(route, p.lat, p.lon, 200))) {
				found.add(p);
			}
		}
		final int qLat = lat, qLon = lon;
		found.sort(Comparator.comparingInt(p -> Places.metres(qLat, qLon, p.lat, p.lon)));
		Msg m = new Msg();
		m.d.writeInt(sequence);
		m.d.writeInt(found.size());
		m.d.writeInt(found.size());
		for (Places.Poi p : found) {
			writePlace(m.d, p, Places.metres(qLat, qLon, p.lat, p.lon));
		}
		return m.bytes();
	}

	/**
	 * A POI record (type 13) as AccountRecord.readFields(in, false, 1) reads it, with its type
	 * byte: the name (displayName) and address (location), which the client joins as its label,
	 * the phone, and the category as the icon id (count) of its POI icons.
	 */
	private void writePlace(DataOutputStream d, Places.Poi p, int metres) throws IOException {
		Places.Town t = data.nearestTown(p.lat, p.lon);
		String cat = p.category < CATEGORIES.length ? CATEGORIES[p.category] : "";
		String address = p.road + " " + p.number + (t == null ? "" : ", " + t.postcode + " " + t.name);
		d.writeByte(13);
		d.writeLong(0); // last modified
		d.writeUTF(p.name); // title
		d.writeUTF(cat + (metres >= 0 ? ", " + metres + " m" : "")); // subtitle
		d.writeUTF(p.name); // displayName
		d.writeUTF(address); // location
		d.writeUTF(p.phone);
		d.writeUTF(""); // email
		d.writeByte(12); // kind
		mapPlace(d, p.name, t == null ? "" : t.name, t == null ? "" : t.postcode, t == null ? "" : t.countryKey,
				p.road, p.number, "", p.lat, p.lon);
		d.writeInt(0); // extra id
		d.writeInt(p.category); // count: the icon id
		d.writeInt(0); // no extras
	}

	/** Type 10 reply 14: the road (with the nearest house number) or the town at a point. */
	private byte[] reverse(int lat, int lon) throws IOException {
		Places.Town t = data.nearestTown(lat, lon);
		if (t == null || Places.metres(lat, lon, t.lat, t.lon) > 20000) {
			return null;
		}
		Msg m = new Msg();
		Places.Road d = data.nearestRoad(lat, lon, 150);
		if (d != null) {
			// house numbers as alongRoad lays them out
			double len = Math.max(1, Places.metres(d.lat[0], d.lon[0], d.lat[1], d.lon[1]));
			double t0 = Places.metres(d.lat[0], d.lon[0], lat, lon) / len;
			int no = Math.max(1, Math.min(19, (int) (Math.min(1, t0) * 20)));
			String disp = d.name + " " + no + ", " + t.postcode + " " + t.name;
			m.d.writeByte(1);
			mapPlace(m.d, d.name + " " + no, t.name, t.postcode, t.countryKey, d.name, String.valueOf(no), disp, lat,
					lon);
		} else {
			m.d.writeByte(3);
			mapPlace(m.d, t.name, t.name, t.postcode, t.countryKey, "", "", t.postcode + " " + t.name, lat, lon);
		}
		return m.bytes();
	}

	/** Type 19 (ClientInfoRequest) reply 29: the cell's position, radius and a 10 minute lifetime. */
	private byte[] cellFix(DataInputStream in) throws IOException {
		int n = in.readInt();
		Map<Integer, String> v = new HashMap<>();
		for (int i = 0; i < n; i++) {
			int id = in.readInt();
			v.put(id, in.readUTF().trim());
		}
		int lac = num(v.get(1)), cell = num(v.get(2)), mcc = num(v.get(3)), mnc = num(v.get(4));
		for (Places.Cell c : data.cells) {
			if (c.cellId == cell && c.lac == lac && (mcc < 0 || c.mcc == mcc) && (mnc < 0 || c.mnc == mnc)) {
				Msg m = new Msg();
				m.d.writeInt(c.lat);
				m.d.writeInt(c.lon);
				m.d.writeInt(c.radius);
				m.d.writeInt(600);
				return m.bytes();
			}
		}
		return null;
	}

	private static int num(String s) {
		try {
			return s == null || s.length() == 0 ? -1 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- routes

	/**
	 * Type 4 (RouteConfig) replies 18, 5, 6, 36: the route along the data file's roads (fastest,
	 * or shortest for route mode 1), as DefaultEngine reads it (VectorRoute). A request without
	 * points (a choice made from a list) gets the session's last route; error -40 when there is no
	 * route (none chosen, or start and end the same).
	 */
	private boolean routeConfig(DataInputStream in, int session, List<Integer> types, List<byte[]> blocks)
			throws IOException {
		byte mode = in.readByte();
		List<Places.Leg> legs = routes.get(session);
		if (mode == -1) {
			Point s = Point.read(in), e = Point.read(in);
			in.readInt();
			in.readByte();
			in.readInt();
			in.readInt();
			in.readInt();
			int n = in.readShort();
			for (int i = 0; i < n; i++) {
				in.readByte();
				in.readShort();
				in.readBoolean();
			}
			in.readShort();
			in.readShort();
			in.readByte(); // attempts
			in.readByte(); // timeout
			in.readByte(); // level
			byte zone = in.readByte(); // route mode
			in.readFully(new byte[6]); // flags, enabled, type, lane, direction, locked
			legs = data.route(s.lat, s.lon, e.lat, e.lon, zone == 1);
			routes.put(session, legs);
			routeEnds.put(session, new int[] { s.lat, s.lon, e.lat, e.lon, zone });
			alerted.remove(session);
		} else if (mode == 1 && offered.containsKey(session)) {
			// the traffic alert's second choice (SessionRequest.applyEntry): the other route it offered
			legs = offered.get(session);
			routes.put(session, legs);
		}
		if (legs == null || legs.isEmpty()) {
			return false;
		}
		new VectorRoute(legs).encode(data, types, blocks);
		return true;
	}

	/** Type 21 (RouteRecord) reply 31: fastest and shortest route along the data file's roads. */
	private byte[] alternatives(DataInputStream in, int session) throws IOException {
		byte kind = in.readByte();
		Point s = Point.read(in), e = Point.read(in);
		byte routeMode = in.readByte();
		boolean shortestFirst = false;
		if (kind == 0) {
			in.readByte(); // map mode
			int n = in.readShort();
			for (int i = 0; i < n; i++) {
				in.readByte();
				in.readShort();
				in.readBoolean();
			}
		} else if (kind == 1) {
			int n = in.readShort();
			for (int i = 0; i < n; i++) {
				in.readShort();
				in.readUTF();
			}
		}
		in.readInt(); // route id
		shortestFirst = routeMode == 1;
		List<Places.Leg> fast = data.route(s.lat, s.lon, e.lat, e.lon, false);
		List<Places.Leg> shrt = data.route(s.lat, s.lon, e.lat, e.lon, true);
		List<List<Places.Leg>> lists = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		lists.add(shortestFirst ? shrt : fast);
		titles.add(shortestFirst ? "Shortest" : "Fastest");
		if (total(fast, true) != total(shrt, true)) {
			lists.add(shortestFirst ? fast : shrt);
			titles.add(shortestFirst ? "Fastest" : "Shortest");
		}
		int id = nextRoute++;
		routes.put(session, lists.get(0));
		routeIds.put(session, id);
		Msg m = new Msg();
		m.d.writeInt(id);
		m.d.writeByte(0); // no messages
		m.d.writeByte(lists.size());
		for (int l = 0; l < lists.size(); l++) {
			List<Places.Leg> legs = lists.get(l);
			int dist = total(legs, true), dur = total(legs, false);
			m.d.writeByte(0);
			m.d.writeByte(l);
			m.d.writeUTF(titles.get(l));
			m.d.writeUTF(km(dist) + ", " + ((dur + 59) / 60) + " min");
			m.d.writeByte(0);
			m.d.writeInt(dist);
			m.d.writeInt(dur);
			m.d.writeInt(legs.size() + 1);
			for (int i = 0; i <= legs.size(); i++) {
				Places.Leg g = i < legs.size() ? legs.get(i) : null;
				m.d.writeShort(i);
				m.d.writeUTF(g == null ? "Arrive" + (e.text[0].length() > 0 ? " at " + e.text[0] : "")
						: (i == 0 ? "Start on " : "Turn into ") + (g.name == null ? "the way ahead" : g.name) + ", "
								+ km(g.metres));
				m.d.writeByte(i == 0 ? 1 : 0);
				m.d.writeInt(i);
				m.d.writeInt(g == null ? legs.get(legs.size() - 1).toLat : g.fromLat);
				m.d.writeInt(g == null ? legs.get(legs.size() - 1).toLon : g.fromLon);
			}
		}
		return m.bytes();
	}

	private static int total(List<Places.Leg> legs, boolean metres) {
		int t = 0;
		for (Places.Leg g : legs) {
			t += metres ? g.metres : g.seconds;
		}
		return t;
	}

	private static String km(int m) {
		return m < 1000 ? m + " m" : (m / 1000) + "." + (m % 1000 / 100) + " km";
	}

	/**
	 * Type 14 (RouteSampleData) replies 27 and 28: the traffic on the session's route. 27 (bit 1):
	 * the events' age in seconds (0: now) and their number, for which the client clears its list;
	 * 28 (bit 1, the nodes section): the events, as the route's own traffic items (VectorRoute).
	 */
	private void traffic(DataInputStream in, int session, List<Integer> types, List<byte[]> blocks)
			throws IOException {
		int road = in.readShort(), along = in.readShort(); // where the car is: its route road, metres along it
		in.readByte();
		in.readByte();
		List<Places.Leg> route = routes.get(session);
		VectorRoute v = new VectorRoute(route == null ? new ArrayList<Places.Leg>() : route);
		byte[] items = route == null || route.isEmpty() ? new byte[0] : v.trafficItems(data);
		Msg m = new Msg();
		m.d.writeByte(1);
		m.d.writeInt(0);
		m.d.writeShort(v.trafficCount());
		add(types, blocks, 27, m.bytes());
		Msg g = new Msg();
		g.d.writeByte(1);
		g.d.writeShort(0);
		g.d.writeShort(items.length);
		g.d.write(items);
		add(types, blocks, 28, g.bytes());
		if (route != null && v.trafficCount() > 0 && routeEnds.containsKey(session) && alerted.put(session, Boolean.TRUE) == null) {
			add(types, blocks, 33, alert(session, route, routeEnds.get(session), at(route, road, along)));
		}
	}

	/**
	 * Reply 33, once per route with traffic on it, as SessionRequest.readFromBytes reads it: the
	 * offer stays 300 s, the delay minutes of the route's incidents (the voice alert's level), and
	 * two choices (StreamRecord: kind, serial, label, guidance mode 0 drive, the route's incidents
	 * as icon and text): 0 keeps the route, 1 takes the other route (fastest or shortest) from the
	 * car's place (from the route's start when unknown) to its end, which routeConfig plans when the
	 * client asks for that kind.
	 */
	private byte[] alert(int session, List<Places.Leg> route, int[] ends, int[] from) throws IOException {
		int[] s = from != null ? from : new int[] { ends[0], ends[1] };
		List<Places.Leg> other = data.route(s[0], s[1], ends[2], ends[3], ends[4] != 1);
		offered.put(session, other);
		int minutes = 0;
		for (Places.Incident i : data.incidents) {
			minutes += nearRoute(route, i.lat, i.lon, 50) ? i.delayMin : 0;
		}
		Msg m = new Msg();
		m.d.writeInt(300);
		m.d.writeShort(0);
		m.d.writeInt(minutes);
		m.d.writeInt(0);
		m.d.writeByte(2);
		String[] labels = { "Keep this route (+" + minutes + " min)", (ends[4] == 1 ? "Fastest" : "Shortest") + " route instead" };
		List<List<Places.Leg>> choices = Arrays.asList(route, other);
		for (int k = 0; k < 2; k++) {
			m.d.writeByte(k);
			m.d.writeByte(k);
			m.d.writeInt(0);
			m.d.writeUTF(labels[k]);
			m.d.writeByte(0);
			List<Places.Incident> on = new ArrayList<>();
			for (Places.Incident i : data.incidents) {
				if (nearRoute(choices.get(k), i.lat, i.lon, 50)) {
					on.add(i);
				}
			}
			m.d.writeShort(on.size());
			for (Places.Incident i : on) {
				m.d.writeByte(i.icon());
				m.d.writeUTF(i.road + ": " + i.text);
			}
		}
		return m.bytes();
	}

	/** The point along metres into the route's road (1..n: its legs in order), as the client tells its place; null for none. */
	private static int[] at(List<Places.Leg> route, int road, int along) {
		if (road == 0 || Math.abs(road) > route.size()) {
			return null;
		}
		List<int[]> p = route.get(Math.abs(road) - 1).points;
		for (int i = 0; i + 1 < p.size(); i++) {
			int[] a = p.get(i), b = p.get(i + 1);
			int m = Places.metres(a[0], a[1], b[0], b[1]);
			if (along <= m) {
				double f = m == 0 ? 0 : along / (double) m;
				return new int[] { (int) Math.round(a[0] + f * (b[0] - a[0])), (int) Math.round(a[1] + f * (b[1] - a[1])) };
			}
			along -= m;
		}
		return p.isEmpty() ? null : p.get(p.size() - 1);
	}

	private static boolean nearRoute(List<Places.Leg> route, int lat, int lon, int metres) {
		for (Places.Leg g : route) {
			Places.Road r = new Places.Road();
			r.lat = new int[] { g.fromLat, g.toLat };
			r.lon = new int[] { g.fromLon, g.toLon };
			if (Places.toRoad(r, lat, lon, null) <= metres) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- map images

	/**
	 * Type 6 (MapRequest) reply 9: a PNG of the asked size around the asked point (mode 1), or one
	 * per asked item of the session's route (mode 2: subKind, first item, item count), or one per
	 * choice of the traffic alert (group 4).
	 */
	private void mapImages(DataInputStream in, int session, List<Integer> types, List<byte[]> blocks)
			throws IOException {
		in.readByte(); // record type
		byte group = in.readByte();
		int north = in.readInt(), east = in.readInt();
		int w = in.readShort(), h = in.readShort();
		in.readShort(); // 150
		short width = in.readShort();
		in.readByte();
		in.readByte();
		in.readByte();
		in.readByte();
		byte mode = in.readByte();
		Point centre = null;
		int first = 0, n = 1;
		if (mode == 1) {
			centre = Point.read(in);
			in.readByte();
		} else if (mode == 2) {
			in.readByte();
			first = in.readShort();
			n = in.readByte();
		} else if (mode == 3) {
			in.readByte();
		}
		List<Places.Leg> route = routes.get(session);
		int id = routeIds.containsKey(session) ? routeIds.get(session) : 0;
		if (group == 4 && route != null && !route.isEmpty() && offered.containsKey(session)) {
			// the traffic alert's two choices (SessionRequest.responseReceived): each one's route
			// under its kind, 0 the route kept and 1 the other route it offered
			List<List<Places.Leg>> choices = Arrays.asList(route, offered.get(session));
			Places.Leg end = route.get(route.size() - 1);
			for (int k = 0; k < 2; k++) {
				add(types, blocks, 9, image(id, k, 0, end.toLat, end.toLon, north, east, w, h, width, choices.get(k)));
			}
			return;
		}
		for (int k = first; k < first + Math.max(1, n); k++) {
			int lat, lon;
			if (centre != null && centre.valid() && centre.lat != 0) {
				lat = centre.lat;
				lon = centre.lon;
			} else if (route != null && mode == 2 && k < route.size()) {
				lat = route.get(k).fromLat;
				lon = route.get(k).fromLon;
			} else if (route != null && !route.isEmpty()) {
				lat = route.get(route.size() - 1).toLat;
				lon = route.get(route.size() - 1).toLon;
			} else {
				lat = data.towns.get(0).lat;
				lon = data.towns.get(0).lon;
			}
			add(types, blocks, 9, image(id, 0, k, lat, lon, north, east, w, h, width, route));
			if (route == null || mode != 2 || k >= route.size()) {
				break;
			}
		}
	}

	private byte[] image(int id, int level, int index, int lat, int lon, int north, int east, int w, int h, short width,
			List<Places.Leg> route) throws IOException {
		w = w <= 0 ? 176 : Math.min(w, 640);
		h = h <= 0 ? 208 : Math.min(h, 640);
		// extents: the whole span north-south and east-west in metres x 10 (5000: 500 m); a 0 takes
		// the other's scale (a directions page asks only for the east span), both 0 the default
		double spanN = north > 0 ? north : east > 0 ? east * (double) h / w : 5000;
		double spanE = east > 0 ? east : north > 0 ? north * (double) w / h : 5000;
		double halfN = spanN / 20.0, halfE = spanE / 20.0;
		int dLat = (int) Math.round(halfN / 111320.0 * 1e6);
		int dLon = (int) Math.round(halfE / (111320.0 * Math.cos(Math.toRadians(lat / 1e6))) * 1e6);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF2EFE9));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(3));
		g.setColor(Color.WHITE);
		for (Places.Road d : data.roads) {
			for (int i = 0; i + 1 < d.lat.length; i++) {
				g.drawLine(px(d.lon[i], lon, dLon, w), py(d.lat[i], lat, dLat, h), px(d.lon[i + 1], lon, dLon, w),
						py(d.lat[i + 1], lat, dLat, h));
			}
		}
		if (route != null) {
			g.setColor(new Color(0x3060D0));
			for (Places.Leg l : route) {
				g.drawLine(px(l.fromLon, lon, dLon, w), py(l.fromLat, lat, dLat, h), px(l.toLon, lon, dLon, w),
						py(l.toLat, lat, dLat, h));
			}
		}
		g.setColor(new Color(0xC03030));
		List<Places.Incident> shown = new ArrayList<>();
		for (Places.Incident i : data.incidents) {
			int x = px(i.lon, lon, dLon, w), y = py(i.lat, lat, dLat, h);
			if (x >= 0 && x < w && y >= 0 && y < h) {
				g.fillRect(x - 2, y - 2, 5, 5);
				shown.add(i);
			}
		}
		g.setColor(new Color(0x208020));
		for (Places.Poi p : data.pois) {
			g.fillOval(px(p.lon, lon, dLon, w) - 2, py(p.lat, lat, dLat, h) - 2, 5, 5);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		Msg m = new Msg();
		m.d.writeInt(id);
		m.d.writeByte(level);
		m.d.writeShort(index);
		// the extents drawn (a request's 0 is not echoed)
		m.d.writeInt((int) Math.round(spanN)); // extent north
		m.d.writeInt((int) Math.round(spanE)); // extent east
		m.d.writeInt(lat - dLat); // south edge
		m.d.writeInt(lon - dLon); // west edge
		m.d.writeInt(lat); // centre
		m.d.writeInt(lon);
		m.d.writeShort(width);
		m.d.writeInt(png.size());
		m.d.write(png.toByteArray());
		m.d.writeInt(0); // age in seconds
		m.d.writeShort(shown.size());
		for (Places.Incident i : shown) {
			m.d.writeByte(i.icon());
			m.d.writeUTF(i.road + ": " + i.text);
		}
		return m.bytes();
	}

	private static int px(int lon, int cLon, int dLon, int w) {
		return (int) Math.round((lon - (cLon - dLon)) / (2.0 * dLon) * w);
	}

	private static int py(int lat, int cLat, int dLat, int h) {
		return (int) Math.round(((cLat + dLat) - lat) / (2.0 * dLat) * h);
	}

	// ---------------------------------------------------------------- lists (address book)

	/** Type 15 (ListResponse) reply 24: per asked list its revision and the entries newer than the client's. */
	private byte[] listSync(DataInputStream in) throws IOException {
		int n = in.readByte();
		byte[] kinds = new byte[n];
		int[] known = new int[n];
		for (int i = 0; i < n; i++) {
			kinds[i] = in.readByte();
			known[i] = in.readInt();
		}
		Msg m = new Msg();
		m.d.writeByte(n);
		List<List<byte[]>> recs = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			List<byte[]> r = new ArrayList<>();
			if (kinds[i] == 1) {
				for (Map.Entry<Long, byte[]> e : book.entrySet()) {
					if (bookRevision.get(e.getKey()) > known[i]) {
						Msg x = new Msg();
						x.d.writeLong(e.getKey());
						x.d.write(e.getValue());
						r.add(x.bytes());
					}
				}
			}
			recs.add(r);
			m.d.writeByte(kinds[i]);
			m.d.writeInt(kinds[i] == 1 ? revision : known[i]);
			m.d.writeShort(0);
			m.d.writeShort(r.size());
		}
		for (List<byte[]> r : recs) {
			for (byte[] b : r) {
				m.d.write(b);
			}
		}
		return m.bytes();
	}

	/** Type 16 (NavStack) reply 25: removes, updates and adds entries; the server ids of the added. */
	private byte[] stackUpload(DataInputStream in) throws IOException {
		in.readByte(); // idCount
		int removes = in.readByte();
		for (int i = 0; i < removes; i++) {
			long id = in.readLong();
			book.remove(id);
			bookRevision.remove(id);
		}
		revision++;
		int updates = in.readByte();
		for (int i = 0; i < updates; i++) {
			long id = in.readLong();
			byte[] rest = entryRest(in);
			book.put(id, rest);
			bookRevision.put(id, revision);
		}
		int adds = in.readByte();
		Msg m = new Msg();
		m.d.writeByte(adds);
		for (int i = 0; i < adds; i++) {
			in.readLong(); // the client's id: not yet on the server
			byte[] rest = entryRest(in);
			long id = nextEntryId++;
			book.put(id, rest);
			bookRevision.put(id, revision);
			m.d.writeLong(id);
		}
		return m.bytes();
	}

	/**
	 * One AddressBookEntry as AddressBookEntry.write writes it, after its id: UTF name, note, phone, then the
	 * place (Place layout for type 15, the base layout otherwise), copied as read.
	 */
	private static byte[] entryRest(DataInputStream in) throws IOException {
		Msg m = new Msg();
		m.d.writeUTF(in.readUTF());
		m.d.writeUTF(in.readUTF());
		m.d.writeUTF(in.readUTF());
		byte type = in.readByte();
		m.d.writeByte(type);
		if (type == 15) {
			m.d.writeByte(in.readByte());
			m.d.writeUTF(in.readUTF());
			m.d.writeInt(in.readInt());
			m.d.writeInt(in.readInt());
			for (int i = 0; i < 4; i++) {
				m.d.writeUTF(in.readUTF());
			}
			int n = in.readByte();
			m.d.writeByte(n);
			for (int i = 0; i < 2 * n; i++) {
				m.d.writeUTF(in.readUTF());
			}
		} else {
			for (int i = 0; i < 7; i++) {
				m.d.writeUTF(in.readUTF());
			}
			for (int i = 0; i < 6; i++) {
				m.d.writeInt(in.readInt());
			}
			m.d.writeByte(in.readByte());
		}
		return m.bytes();
	}

	// ---------------------------------------------------------------- deck

	/**
	 * Type 17 (ItemListSection) reply 26: the data of the client's bundled page "places"
	 * (002_unnamed's unnamed/places.xml), in the template /server002/deck.xml: its title
	 * (screen parameter "title") and one data record "place" per place for the asked key: "poi<n>"
	 * the places of category n, any other key the places whose name holds it ("" all of them).
	 */
	private byte[] deck(DataInputStream in) throws IOException {
		String key = in.readUTF();
		in.readByte(); // route mode
		String region = in.readUTF();
		int n = in.readShort();
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < n; i++) {
			String name = in.readUTF();
			byte t = in.readByte();
			String v;
			switch (t) {
			case 0:
				v = String.valueOf(in.readInt());
				break;
			case 1:
				v = String.valueOf(in.readBoolean());
				break;
			case 2:
				v = String.valueOf(in.readShort());
				break;
			case 3:
				v = String.valueOf(in.readByte());
				break;
			case 4:
				v = in.readUTF();
				break;
			case 5: {
				Point p = Point.read(in);
				v = p.lat + "," + p.lon;
				break;
			}
			default:
				v = "";
			}
			params.put(name, v);
		}
		String k = Places.norm(key);
		int cat = k.matches("poi[0-9]+") ? Integer.parseInt(k.substring(3)) : -1;
		String title = cat > 0 && cat < CATEGORIES.length ? CATEGORIES[cat] : k.length() == 0 ? "Places" : key;
		if (region.length() > 0) {
			title = title + " (" + region + ")";
		}
		StringBuilder records = new StringBuilder();
		for (Places.Poi p : data.pois) {
			if (cat > 0 ? p.category == cat : Places.norm(p.name).contains(k)) {
				Places.Town t = data.nearestTown(p.lat, p.lon);
				records.append("<datarecord itemid=\"place\"><location><name>").append(xml(p.name))
						.append("</name><latitude>").append(p.lat).append("</latitude><longitude>").append(p.lon)
						.append("</longitude><phonenumber>").append(xml(p.phone)).append("</phonenumber><fulldescription>")
						.append(xml(p.road + " " + p.number + (t == null ? "" : ", " + t.postcode + " " + t.name)))
						.append("</fulldescription></location></datarecord>\n");
			}
		}
		String page;
		try (InputStream t = NavServer.class.getResourceAsStream("/server002/deck.xml")) {
			page = new String(readAll(t), StandardCharsets.UTF_8);
		}
		page = page.replace("${title}", xml(title)).replace("${records}", records.toString());
		byte[] x = page.getBytes(StandardCharsets.UTF_8);
		Msg m = new Msg();
		m.d.writeUTF("places");
		m.d.writeShort(0); // no images
		m.d.writeInt(x.length);
		m.d.write(x);
		return m.bytes();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- resource packs

	/**
	 * Type 11 (SessionInfoMessage) replies 15 and 16: for each asked category whose version differs
	 * from the pack's (<packs>/<category>.ver), the catalogue entry and then every file of the pack:
	 * images = i/..., sounds = s/..., countries = countries.bin, poi = poi.bin.
	 */
	private void resources(DataInputStream in, List<Integer> types, List<byte[]> blocks) throws IOException {
		byte format = in.readByte();
		in.readUTF(); // device base
		in.readUTF(); // language
		in.readUTF();
		in.readUTF(); // build device
		in.readInt();
		int n = in.readShort();
		List<String[]> send = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			String cat = in.readUTF(), have = in.readUTF();
			if (format == 2) {
				in.readShort();
			}
			String ver = packVersion(cat);
			if (ver != null && !ver.equals(have)) {
				send.add(new String[] { cat, ver });
			}
		}
		Msg m = new Msg();
		m.d.writeShort(send.size());
		for (String[] s : send) {
			m.d.writeUTF(s[0]);
			m.d.writeUTF(s[1]);
			m.d.writeShort(0);
		}
		List<String[]> files = new ArrayList<>();
		for (String[] s : send) {
			for (String f : packFiles(s[0])) {
				files.add(new String[] { s[0], f });
			}
		}
		m.d.writeShort(files.size());
		for (String[] f : files) {
			m.d.writeUTF(f[1]);
			m.d.writeInt((int) new File(packs, f[1]).length());
			m.d.writeUTF(f[0]);
		}
		add(types, blocks, 15, m.bytes());
		for (String[] f : files) {
			byte[] b = Files.readAllBytes(new File(packs, f[1]).toPath());
			Msg x = new Msg();
			x.d.writeUTF(f[0]);
			x.d.writeUTF(f[1]);
			x.d.writeByte(1);
			x.d.writeUTF("");
			x.d.writeInt(b.length);
			x.d.write(b);
			add(types, blocks, 16, x.bytes());
		}
	}

	private String packVersion(String cat) throws IOException {
		File v = new File(packs, cat + ".ver");
		if (!v.isFile()) {
			return null;
		}
		try (DataInputStream d = new DataInputStream(new java.io.FileInputStream(v))) {
			return d.readUTF();
		}
	}

	private List<String> packFiles(String cat) {
		List<String> out = new ArrayList<>();
		if (cat.equals("images")) {
			list(new File(packs, "i"), "i", out);
		} else if (cat.equals("sounds")) {
			list(new File(packs, "s"), "s", out);
		} else if (new File(packs, cat + ".bin").isFile()) {
			out.add(cat + ".bin");
		}
		Collections.sort(out);
		return out;
	}

	private static void list(File dir, String prefix, List<String> out) {
		File[] fs = dir.listFiles();
		if (fs == null) {
			return;
		}
		for (File f : fs) {
			if (f.isDirectory()) {
				list(f, prefix + "/" + f.getName(), out);
			} else {
				out.add(prefix + "/" + f.getName());
			}
		}
	}
}
