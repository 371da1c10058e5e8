/*
 * Stand-in for 001's server (no registry serves it): a plain HTTP server on localhost that the
 * client reaches as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>), so the
 * host names in the code stay. It reads each request as 001's own classes write it and computes
 * the reply from it and from the data file /server001/places.csv (town, roads, places, POI
 * categories, radio cells):
 *   POST /xsdata   gzip'd isab-mc2 XML behind the XOR layer (DigestOutputStream), answered in
 *                  request order as XmlResponseParser reads it, behind the same XOR layer
 *                  (see XmlService; activation is always refused, no UIN is ever issued);
 *   POST /xmlfile  the same as plain XML (text/xml);
 *   GET  /navigatorroute.bin?r=<route id>  the route of an earlier route_request, in the layout
 *                  MapData reads;
 *   POST /TMap, /XSMap  map keys (u32 0, u32 10240, NUL-terminated keys) answered as
 *                  CString key, u32 length, data: map format descriptions (D/d), their version
 *                  stamps (C/c), images (B/b, placeholder PNGs), tiles (F G K M S T: the
 *                  data file's roads and places in the tile; see MapTiles);
 *   GET  /TMap/B<name>.png  placeholder icons;
 *   GET  http://startpage/ (and the services host's root page)  the services start page, made
 *                  from the data file (also what tunnel_request gets for it, and for the services
 *                  host's kategorie?id=<cat_id> the category's places; nothing outside is fetched).
 *                  A poi_info_request for an item without details answers a status whose
 *                  status_uri names the services page.
 * The XOR table of XorCipher is all zeros in the client; a run with another table gives it as
 * -Dstubs.server001.xorkey=<256 comma-separated numbers>.
 *
 * As a program: java -cp stubs/target/classes stubs.server001.Server001 [port] [data file]
 * (defaults 8001, /server001/places.csv); it prints the port it listens on.
 */
package stubs.server001;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import stubs.HttpStandIn;

public final class Server001 extends HttpStandIn {

	/** A computed route, kept for /navigatorroute.bin. */
	static final class Route {
		final String id;
		final List<Places.Leg> legs;
		final String from, to;

		Route(String id, List<Places.Leg> legs, String from, String to) {
			this.id = id;
			this.legs = legs;
			this.from = from;
			this.to = to;
		}

		double length() {
			double l = 0;
			for (Places.Leg g : legs) {
				l += g.length();
			}
			return l;
		}

		double time() {
			double t = 0;
			for (Places.Leg g : legs) {
				t += g.time();
			}
			return t;
		}
	}

	private final Places data;
	private final XmlService xml;
	private final MapTiles tiles;
	private final short[] xorKey;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private int nextRoute = 1;

	public Server001(Places data) {
		this.data = data;
		this.xml = new XmlService(data, this);
		this.tiles = new MapTiles(data);
		this.xorKey = new short[256];
		String key = System.getProperty("stubs.server001.xorkey");
		if (key != null && key.trim().length() > 0) {
			String[] v = key.split(",");
			for (int i = 0; i < 256 && i < v.length; i++) {
				xorKey[i] = (short) Integer.parseInt(v[i].trim());
			}
		}
	}

	/** A server on the default data file. */
	public static Server001 create() throws IOException {
		return new Server001(Places.load("/server001/places.csv"));
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
		Places p = Places.load(args.length > 1 ? args[1] : "/server001/places.csv");
		int bound = new Server001(p).start(port);
		System.out.println("001 server stand-in listening on localhost:" + bound
				+ " (run the client with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + bound + ")");
	}

	synchronized Route addRoute(List<Places.Leg> legs, String from, String to) {
		// as the client reads a route id (HexRange, the route layer's filter): two 32-bit numbers in
		// hex, "<number>_<creation time in seconds>"
		Route r = new Route(Integer.toHexString(nextRoute++) + "_" + Integer.toHexString((int) (System.currentTimeMillis() / 1000)),
				legs, from, to);
		routes.put(r.id, r);
		return r;
	}

	// ---------------------------------------------------------------- HTTP

	protected void handle(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> query = query(uri.getRawQuery());
		String method = ex.getRequestMethod();
		if (isStartPage(uri.toString())) {
			send(ex, 200, "text/html; charset=utf-8", startPage().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/xsdata") && "POST".equals(method)) {
			byte[] plain = gunzip(xor(body));
			send(ex, 200, "application/binary", xor(xml.answer(plain).getBytes(StandardCharsets.UTF_8)));
		} else if (path.endsWith("/xmlfile") && "POST".equals(method)) {
			byte[] plain = gunzip(body);
			send(ex, 200, "text/xml; charset=\"UTF-8\"", xml.answer(plain).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/navigatorroute.bin")) {
			Route r = routes.get(query.get("r"));
			if (r == null) {
				send(ex, 404, "text/plain", ("no route " + query.get("r")).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/octet-stream", RouteFile.write(r));
			}
		} else if (path.contains("/TMap/B") && path.endsWith(".png")) {
			send(ex, 200, "image/png", placeholderPng());
		} else if ((path.endsWith("/TMap") || path.endsWith("/XSMap")) && "POST".equals(method)) {
			boolean xs = path.endsWith("/XSMap");
			byte[] keys = xs ? gunzip(xor(body)) : body;
			byte[] reply = mapReply(keys);
			send(ex, 200, xs ? "application/binary" : "application/wfmap", xs ? xor(reply) : reply);
		} else {
			send(ex, 404, "text/plain", ("not a request of 001's client: " + uri).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	/** XorCipher's layer: each stream starts at position 0 of the table. */
	byte[] xor(byte[] b) {
		byte[] out = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			out[i] = (byte) (b[i] ^ xorKey[i % 256]);
		}
		return out;
	}

	/** Gunzips a body that starts with the gzip magic; other bodies are plain already. */
	static byte[] gunzip(byte[] b) throws IOException {
		if (b.length >= 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
			return readAll(new GZIPInputStream(new ByteArrayInputStream(b)));
		}
		return b;
	}

	static byte[] placeholderPng() throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- start page

	/** http://startpage/ and the services host's root page are the start page */
	static boolean isStartPage(String url) {
		try {
			URI u = new URI(url);
			String path = u.getPath() == null ? "" : u.getPath();
			return "startpage".equals(u.getHost())
					|| (u.getHost() != null && u.getHost().startsWith("services-") && (path.length() == 0 || path.equals("/")));
		} catch (java.net.URISyntaxException e) {
			return false;
		}
	}

	/** The services host, whose pages the client asks through tunnel_request. */
	static final String SERVICES = "http://services-1-eu.services.example/";

	/** The page at url, made from the data file, or null where there is none. */
	String page(String url) {
		if (isStartPage(url)) {
			return startPage();
		}
		if (!url.startsWith(SERVICES + "kategorie")) {
			return null;
		}
		String id = null;
		try {
			id = query(new URI(url).getRawQuery()).get("id");
		} catch (Exception e) {
			return null;
		}
		for (Places.Category c : data.categories) {
			if (String.valueOf(c.id).equals(id)) {
				StringBuilder b = new StringBuilder();
				b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><head><title>")
						.append(XmlService.X.escape(c.name)).append("</title></head><body>\n<h1>")
						.append(XmlService.X.escape(c.name)).append("</h1>\n<p>");
				for (Places.Place p : data.places) {
					if (p.category == c.id) {
						b.append(XmlService.X.escape(p.name)).append(", ").append(XmlService.X.escape(data.address(p)))
								.append(", ").append(XmlService.X.escape(p.phone)).append("<br/>");
					}
				}
				b.append("</p>\n<p><a href=\"").append(SERVICES).append("\">").append(XmlService.X.escape(data.town().name))
						.append("</a></p>\n</body></html>\n");
				return b.toString();
			}
		}
		return null;
	}

	/** The services start page: the town's places by category, as a small XHTML page. */
	String startPage() {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><head><title>")
				.append(XmlService.X.escape(data.town().name)).append("</title></head><body>\n<h1>")
				.append(XmlService.X.escape(data.town().name)).append("</h1>\n");
		for (Places.Category c : data.categories) {
			List<Places.Place> in = new ArrayList<Places.Place>();
			for (Places.Place p : data.places) {
				if (p.category == c.id) {
					in.add(p);
				}
			}
			if (in.isEmpty()) {
				continue;
			}
			b.append("<p><a href=\"kategorie?id=").append(c.id).append("\">").append(XmlService.X.escape(c.name))
					.append("</a></p>\n<p>");
			for (Places.Place p : in) {
				b.append(XmlService.X.escape(p.name)).append(", ").append(XmlService.X.escape(data.address(p)));
				if (p.phone.length() > 0) {
					b.append(", <a href=\"tel:").append(p.phone.replace(" ", "")).append("\">")
							.append(XmlService.X.escape(p.phone)).append("</a>");
				}
				b.append("<br/>");
			}
			b.append("</p>\n");
		}
		b.append("</body></html>\n");
		return b.toString();
	}

	// ---------------------------------------------------------------- map keys

	/** Answers the keys of a TMap/XSMap body: u32 0, u32 10240, then NUL-terminated keys. */
	byte[] mapReply(byte[] body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		int pos = 8;
		while (pos < body.length) {
			int end = pos;
			while (end < body.length && body[end] != 0) {
				end++;
			}
			String key = new String(body, pos, end - pos, StandardCharsets.ISO_8859_1);
			pos = end + 1;
			if (key.length() == 0) {
				continue;
			}
			byte[] value = mapData(key);
			o.write(key.getBytes(StandardCharsets.ISO_8859_1));
			o.write(0);
			o.writeInt(value.length);
			o.write(value);
		}
		o.flush();
		return out.toByteArray();
	}

	private byte[] mapData(String key) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		switch (key.charAt(0)) {
		case 'C':
		case 'c':
			// version stamp of the description: u8, u32 time stamp
			o.writeByte(0);
			o.writeInt((int) MapTiles.TIME_STAMP);
			break;
		case 'D':
		case 'd':
			o.write(tiles.description());
			break;
		case 'B':
		case 'b':
			o.write(placeholderPng());
			break;
		default:
			o.write(tiles.tile(key));
			break;
		}
		o.flush();
		return out.toByteArray();
	}
}
