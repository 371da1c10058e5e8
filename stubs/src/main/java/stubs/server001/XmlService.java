/*
 * The XML service of the 001 server stand-in (POST /xsdata, /xmlfile): reads one isab-mc2
 * request document as 001's XmlRequestWriter / ServiceMessage / ServiceClient write it and
 * answers each request element in order, in the layout XmlResponseParser, ServiceMessage and
 * ServiceClient read. Activation, and any request that carries no UIN, is always refused (status
 * -401); no UIN is ever issued.
 */
package stubs.server001;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlService {

	/** Status of a refused activation: handled by ActivationController (dialog 81). */
	static final int STATUS_ACTIVATION_REFUSED = -401;
	/** search_item_type of a place: 0, read as a LocalizedRecord, whose details poi_info_request asks */
	static final int ITEM_POI = 0;
	/** search_item_type of a street: 3, read as an AddressItem */
	static final int ITEM_STREET = 3;
	/** search_area_type of a town offered when the typed place names several */
	static final int AREA_TOWN = 0;
	/**
	 * Status of a search in a country of the region list that the data file holds no town of: no
	 * map of it comes with the account. The client answers it with its own start page from the
	 * JAR, without a dialog (ActivationController -> Screen2.clear).
	 */
	static final int STATUS_REGION_NOT_COVERED = -201;
	/** Status of a request the client got wrong (unknown kind, bad values). */
	static final int STATUS_BAD_REQUEST = -1;

	/** a favourite as the server keeps it */
	static final class Favorite {
		final int id;
		final String name, description;
		final int lat, lon;
		final List<String[]> info; // value, key, type

		Favorite(int id, String name, String description, int lat, int lon, List<String[]> info) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.lat = lat;
			this.lon = lon;
			this.info = info;
		}
	}

	/** what the server keeps per user (UIN) */
	static final class User {
		final Map<Integer, Favorite> favorites = new LinkedHashMap<Integer, Favorite>();
		final Map<Integer, String> pins = new HashMap<Integer, String>();
		String password;
		final List<int[]> track = new ArrayList<int[]>(); // time, lat, lon
	}

	private final Places data;
	private final Server001 server;
	private final Map<String, User> users = new HashMap<String, User>();
	private int nextFavoriteId = 1;

	XmlService(Places data, Server001 server) {
		this.data = data;
		this.server = server;
	}

	/** The reply document to one request document. */
	synchronized String answer(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		DocumentBuilder b = f.newDocumentBuilder();
		Document doc = b.parse(new ByteArrayInputStream(xml));
		Element root = doc.getDocumentElement();
		if (!"isab-mc2".equals(root.getTagName())) {
			return globalStatus(STATUS_BAD_REQUEST, "no isab-mc2 document");
		}
		Element auth = child(root, "auth");
		String lang = auth != null ? auth.getAttribute("client_lang") : "";
		if (auth != null && child(auth, "auth_activate_request") != null) {
			// no licence is ever granted here: the client keeps no UIN
			return globalStatus(STATUS_ACTIVATION_REFUSED, "Aktivierung abgelehnt: keine gültige Lizenz");
		}
		Element uin = auth != null ? child(auth, "uin") : null;
		if (uin == null) {
			// no UIN from an earlier activation: no licence, whatever is asked
			return globalStatus(STATUS_ACTIVATION_REFUSED, "Zugriff verweigert: keine Aktivierung");
		}
		String userKey = "uin:" + uin.getTextContent();
		User user = users.get(userKey);
		if (user == null) {
			user = new User();
			users.put(userKey, user);
		}
		StringBuilder out = new StringBuilder("<?xml version='1.0' encoding='UTF-8' ?><isab-mc2>");
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || n == auth) {
				continue;
			}
			Element req = (Element) n;
			String name = req.getTagName();
			String reply = name.endsWith("_request") ? name.substring(0, name.length() - 8) + "_reply" : name + "_reply";
			X x = new X(out);
			x.open(reply).attr("transaction_id", req.getAttribute("transaction_id"));
			answer(name, req, x, user, userKey, lang);
			x.closeAll();
		}
		out.append("</isab-mc2>");
		return out.toString();
	}

	private void answer(String name, Element req, X x, User user, String userKey, String lang) {
		if (name.equals("activate_request")) {
			// only reached without auth_activate_request in the header: refused all the same
			status(x, STATUS_ACTIVATION_REFUSED, "Aktivierung abgelehnt: keine gültige Lizenz");
		} else if (name.equals("top_region_request")) {
			topRegions(req, x);
		} else if (name.equals("user_cap_request")) {
			// the rights of the data file, the same for every user
			x.text("user_id", userKey.startsWith("uin:") ? userKey.substring(4) : "");
			for (String cap : data.caps) {
				x.open("cap").attr("name", cap).close();
			}
		} else if (name.equals("search_desc_request")) {
			searchDescriptor(req, x);
		} else if (name.equals("category_list_request")) {
			categories(req, x);
		} else if (name.equals("user_favorites_crc_request")) {
			x.attr("crc_match", String.valueOf(favoritesCrc(user).equals(req.getAttribute("crc"))));
		} else if (name.equals("user_favorites_request")) {
			favorites(req, x, user);
		} else if (name.equals("compact_search_request")) {
			search(req, x);
		} else if (name.equals("route_request")) {
			route(req, x);
		} else if (name.equals("cell_id_request")) {
			cell(req, x);
		} else if (name.equals("poi_info_request")) {
			poiInfo(req, x);
		} else if (name.equals("email_request")) {
			email(req, x);
		} else if (name.equals("user_request")) {
			user(req, x, user);
		} else if (name.equals("user_track_add_request")) {
			track(req, x, user);
		} else if (name.equals("tunnel_request")) {
			tunnel(req, x);
		} else {
			status(x, STATUS_BAD_REQUEST, "unbekannte Anfrage " + name);
		}
	}

	// ---------------------------------------------------------------- request kinds

	private void topRegions(Element req, X x) {
		StringBuilder all = new StringBuilder();
		for (Places.Region r : data.regions) {
			all.append(r.id).append('=').append(r.name).append(';');
		}
		String crc = crc(all.toString());
		x.attr("top_region_crc", crc);
		if (crc.equals(req.getAttribute("top_region_crc"))) {
			x.empty("top_region_crc_ok");
			return;
		}
		x.open("top_region_list").attr("numberitems", data.regions.size());
		for (Places.Region r : data.regions) {
			x.open("top_region").text("top_region_id", String.valueOf(r.id)).text("name_node", r.name).close();
		}
		x.close();
	}

	private void searchDescriptor(Element req, X x) {
		StringBuilder all = new StringBuilder();
		for (Places.Heading h : data.headings) {
			all.append(h.round).append(',').append(h.heading).append(',').append(h.title).append(',')
					.append(h.image).append(';');
		}
		String crc = crc(all.toString());
		x.attr("crc", crc).attr("length", data.headings.size());
		if (crc.equals(req.getAttribute("crc"))) {
			x.empty("crc_ok");
			return;
		}
		for (Places.Heading h : data.headings) {
			x.open("search_hit_type").attr("round", h.round).attr("heading", h.heading);
			x.text("name", h.title).text("image_name", h.image).close();
		}
	}

	private void categories(Element req, X x) {
		StringBuilder all = new StringBuilder();
		for (Places.Category c : data.categories) {
			all.append(c.id).append(',').append(c.name).append(',').append(c.image).append(';');
		}
		String crc = crc(all.toString());
		if (crc.equals(req.getAttribute("crc"))) {
			x.attr("count", 0).attr("crc", crc).empty("crc_ok");
			return;
		}
		x.attr("count", data.categories.size()).attr("crc", crc);
		for (Places.Category c : data.categories) {
			x.open("cat").attr("cat_id", c.id).text("name", c.name).text("image_name", c.image).close();
		}
	}

	private static String favoritesCrc(User user) {
		StringBuilder all = new StringBuilder();
		for (Favorite f : user.favorites.values()) {
			all.append(f.id).append(',').append(f.name).append(',').append(f.description).append(',')
					.append(f.lat).append(',').append(f.lon).append(';');
		}
		return crc(all.toString());
	}

	private void favorites(Element req, X x, User user) {
		List<Integer> known = new ArrayList<Integer>();
		Element have = child(req, "favorite_id_list");
		if (have != null) {
			for (Element id : children(have, "favorite_id")) {
				known.add(Integer.valueOf(id.getTextContent().trim()));
			}
		}
		Element delete = child(req, "delete_favorite_id_list");
		if (delete != null) {
			for (Element id : children(delete, "favorite_id")) {
				user.favorites.remove(Integer.valueOf(id.getTextContent().trim()));
			}
		}
		Element add = child(req, "add_favorite_list");
		if (add != null) {
			for (Element fav : children(add, "favorite")) {
				Element pos = child(fav, "position_item");
				List<String[]> info = new ArrayList<String[]>();
				for (Element i : children(fav, "fav_info")) {
					info.add(new String[] { i.getAttribute("value"), i.getAttribute("key"), i.getAttribute("type") });
				}
				int id = nextFavoriteId++;
				user.favorites.put(Integer.valueOf(id), new Favorite(id, fav.getAttribute("name"),
						fav.getAttribute("description"), intText(pos, "lat"), intText(pos, "lon"), info));
			}
		}
		x.attr("crc", favoritesCrc(user));
		List<Favorite> send = new ArrayList<Favorite>();
		for (Favorite f : user.favorites.values()) {
			if (!known.contains(Integer.valueOf(f.id))) {
				send.add(f);
			}
		}
		List<Integer> gone = new ArrayList<Integer>();
		for (Integer id : known) {
			if (!user.favorites.containsKey(id)) {
				gone.add(id);
			}
		}
		if (!send.isEmpty()) {
			x.open("add_favorite_list");
			for (Favorite f : send) {
				x.open("favorite").attr("id", f.id).attr("name", f.name).attr("description", f.description);
				x.open("position_item").attr("position_system", "MC2").text("lat", String.valueOf(f.lat))
						.text("lon", String.valueOf(f.lon)).close();
				for (String[] i : f.info) {
					x.open("fav_info").attr("value", i[0]).attr("key", i[1]).attr("type", i[2]).close();
				}
				x.close();
			}
			x.close();
		}
		if (!gone.isEmpty()) {
			x.open("delete_favorite_id_list");
			for (Integer id : gone) {
				x.text("favorite_id", id.toString());
			}
			x.close();
		}
	}

	/** A search hit: a road (heading of streets) or a place. */
	private static final class Hit {
		final Places.Road road;
		final Places.Place place;
		final double lat, lon;
		double distance;

		Hit(Places.Road road, Places.Place place) {
			this.road = road;
			this.place = place;
			this.lat = place != null ? place.lat : road.midLat();
			this.lon = place != null ? place.lon : road.midLon();
		}

		String name() {
			return place != null ? place.name : road.name;
		}
	}

	private void search(Element req, X x) {
		int start = Math.max(0, intAttr(req, "start_index", 0));
		int end = intAttr(req, "end_index", start + 19);
		int max = intAttr(req, "max_hits", 20);
		int round = intAttr(req, "round", 0);
		int wantedHeading = intAttr(req, "heading", -1);
		String query = norm(textOf(child(req, "search_item_query")));
		int categoryId = child(req, "category_id") != null ? Integer.parseInt(textOf(child(req, "category_id")).trim()) : -1;
		String categoryQuery = norm(textOf(child(req, "category_query")));

		// the area: a named area, a position, a hit plus radius, or a town query in a region
		boolean inArea = true;
		double[] centre = null;
		double radius = Double.MAX_VALUE;
		Element area = child(req, "search_area");
		Element pos = child(req, "position_item");
		Element item = child(req, "search_item");
		Element areaQuery = child(req, "search_area_query");
		List<Places.Town> areas = new ArrayList<Places.Town>();
		if (area != null) {
			String areaId = textOf(child(area, "areaid")).trim();
			inArea = areaId.equals(String.valueOf(data.town().id)) || norm(textOf(child(area, "name"))).equals(norm(data.town().name));
		} else if (pos != null) {
			centre = new double[] { Places.fromMc2(intText(pos, "lat")), Places.fromMc2(intText(pos, "lon")) };
		} else if (item != null) {
			centre = itemPosition(textOf(child(item, "itemid")).trim());
			if (child(req, "distance") != null) {
				radius = Integer.parseInt(textOf(child(req, "distance")).trim());
			}
			inArea = centre != null;
		} else if (areaQuery != null) {
			String town = norm(textOf(areaQuery));
			int region = child(req, "top_region_id") != null ? Integer.parseInt(textOf(child(req, "top_region_id")).trim()) : -1;
			boolean covered = region < 0;
			for (Places.Town t : data.towns) {
				covered |= t.regionId == region;
				if (town.length() > 0 && norm(t.name).startsWith(town) && (region < 0 || region == t.regionId)) {
					areas.add(t);
				}
			}
			if (!covered) {
				status(x, STATUS_REGION_NOT_COVERED, "keine Karte dieses Landes");
				return;
			}
			inArea = (town.length() == 0 || norm(data.town().name).startsWith(town))
					&& (region < 0 || region == data.town().regionId);
		}

		for (Places.Heading h : data.headings) {
			if (h.round != round || (wantedHeading >= 0 && h.heading != wantedHeading)) {
				continue;
			}
			// a later round (the client asks it after round 0): the matching places the searched area leaves out
			boolean later = h.round > 0;
			if (areas.size() > 1 && later) {
				continue;
			}
			List<Hit> hits = new ArrayList<Hit>();
			if (inArea && h.heading == 0) {
				// streets: by their name; no street answers a category search
				if (categoryId < 0 && categoryQuery.length() == 0 && query.length() > 0) {
					for (Places.Road r : data.roads) {
						if (norm(r.name).contains(query)) {
							hits.add(new Hit(r, null));
						}
					}
				}
			} else if (inArea != later || centre != null) {
				for (Places.Place p : data.places) {
					Places.Category c = data.category(p.category);
					String cname = c != null ? norm(c.name) : "";
					if (categoryId >= 0 && p.category != categoryId) {
						continue;
					}
					if (categoryQuery.length() > 0 && !cname.contains(categoryQuery)) {
						continue;
					}
					if (query.length() > 0 && !norm(p.name).contains(query) && !cname.contains(query)) {
						continue;
					}
					if (query.length() == 0 && categoryId < 0 && categoryQuery.length() == 0) {
						continue;
					}
					hits.add(new Hit(null, p));
				}
			}
			if (areas.size() > 1) {
				// the typed place names several towns: each that holds hits under this heading is
				// offered as an area to search in (the data's roads and places lie in its one town)
				List<Places.Town> offered = new ArrayList<Places.Town>();
				if (!hits.isEmpty() && areas.contains(data.town())) {
					offered.add(data.town());
				}
				x.open("search_hit_list").attr("numberitems", offered.size()).attr("total_numberitems", offered.size())
						.attr("heading", h.heading);
				for (Places.Town t : offered) {
					x.open("search_area").attr("search_area_type", AREA_TOWN);
					x.text("name", t.name).text("areaid", String.valueOf(t.id));
					x.close();
				}
				x.close();
				continue;
			}
			if (centre != null) {
				List<Hit> near = new ArrayList<Hit>();
				for (Hit hit : hits) {
					hit.distance = Places.distance(centre[0], centre[1], hit.lat, hit.lon);
					if ((hit.distance <= radius) != later) {
						near.add(hit);
					}
				}
				hits = near;
				Collections.sort(hits, (p, q) -> Double.compare(p.distance, q.distance));
			} else {
				Collections.sort(hits, (p, q) -> p.name().compareTo(q.name()));
			}
			int last = Math.min(hits.size() - 1, Math.min(end, start + max - 1));
			int count = Math.max(0, last - start + 1);
			x.open("search_hit_list").attr("numberitems", count).attr("total_numberitems", hits.size())
					.attr("heading", h.heading);
			for (int i = start; i <= last; i++) {
				Hit hit = hits.get(i);
				x.open("search_item").attr("search_item_type", hit.place != null ? ITEM_POI : ITEM_STREET);
				Places.Category c = hit.place != null ? data.category(hit.place.category) : null;
				if (c != null) {
					x.attr("image", c.image);
				}
				x.text("name", hit.name());
				x.text("itemid", hit.place != null ? "p" + hit.place.id : "s" + hit.road.id);
				String where = hit.place != null ? data.address(hit.place) : data.town().name;
				if (centre != null) {
					where = where + " (" + Math.round(hit.distance) + " m)";
				}
				x.text("location_name", where);
				x.text("lat", String.valueOf(Places.toMc2(hit.lat))).text("lon", String.valueOf(Places.toMc2(hit.lon)));
				x.close();
			}
			x.close();
		}
		// a round without headings has no hit lists: the reply stays empty
	}

	/** The position of a search hit by its item id (p<place>, s<street>, t<town>). */
	double[] itemPosition(String itemId) {
		if (itemId.length() < 2) {
			return null;
		}
		int id;
		try {
			id = Integer.parseInt(itemId.substring(1));
		} catch (NumberFormatException e) {
			return null;
		}
		switch (itemId.charAt(0)) {
		case 'p':
			for (Places.Place p : data.places) {
				if (p.id == id) {
					return new double[] { p.lat, p.lon };
				}
			}
			return null;
		case 's':
			Places.Road r = data.road(id);
			return r == null ? null : new double[] { r.midLat(), r.midLon() };
		case 't':
			for (Places.Town t : data.towns) {
				if (t.id == id) {
					return new double[] { t.lat, t.lon };
				}
			}
			return null;
		default:
			return null;
		}
	}

	private String itemName(String itemId) {
		int id = Integer.parseInt(itemId.substring(1));
		if (itemId.charAt(0) == 'p') {
			for (Places.Place p : data.places) {
				if (p.id == id) {
					return p.name;
				}
			}
		} else if (itemId.charAt(0) == 's') {
			return data.road(id).name;
		}
		return data.town().name;
	}

	private void route(Element req, X x) {
		Element header = child(req, "route_request_header");
		Element settings = header != null ? child(child(header, "route_preferences"), "route_settings") : null;
		String vehicle = settings != null ? settings.getAttribute("route_vehicle") : "car";
		List<Element> ends = children(req, "routeable_item_list");
		if (ends.size() != 2) {
			status(x, STATUS_BAD_REQUEST, "Start und Ziel fehlen");
			return;
		}
		double[][] at = new double[2][];
		String[][] named = new String[2][];
		for (int i = 0; i < 2; i++) {
			Element e = ends.get(i);
			Element pos = child(e, "position_item");
			Element item = child(e, "search_item");
			if (pos != null) {
				at[i] = new double[] { Places.fromMc2(intText(pos, "lat")), Places.fromMc2(intText(pos, "lon")) };
				named[i] = new String[] { String.format(Locale.ROOT, "%.5f %.5f", at[i][0], at[i][1]), "" };
			} else if (item != null) {
				String id = textOf(child(item, "itemid")).trim();
				at[i] = itemPosition(id);
				if (at[i] != null) {
					named[i] = new String[] { itemName(id), id };
				}
			}
			if (at[i] == null) {
				status(x, STATUS_BAD_REQUEST, (i == 0 ? "Start" : "Ziel") + " unbekannt");
				return;
			}
		}
		boolean pedestrian = "pedestrian".equals(vehicle);
		Element start = child(ends.get(0), "position_item");
		int heading = start != null && child(start, "angle") != null ? intText(start, "angle") : -1;
		Server001.Route r = server.addRoute(data.route(at[0][0], at[0][1], at[1][0], at[1][1], pedestrian, heading),
				named[0][0], named[1][0]);
		double n = -90, s = 90, e = -180, w = 180;
		for (Places.Leg l : r.legs) {
			n = Math.max(n, Math.max(l.lat0, l.lat1));
			s = Math.min(s, Math.min(l.lat0, l.lat1));
			e = Math.max(e, Math.max(l.lon0, l.lon1));
			w = Math.min(w, Math.min(l.lon0, l.lon1));
		}
		x.attr("route_id", r.id).attr("ptui", 0);
		x.open("route_reply_header");
		x.text("total_time", String.valueOf(Math.round(r.time())));
		x.text("average_speed_nbr", String.valueOf(r.time() > 0 ? Math.round(r.length() / r.time() * 3.6) : 0));
		x.text("routing_vehicle", pedestrian ? "pedestrian" : "car");
		x.open("boundingbox").attr("position_system", "MC2").attr("north_lat", Places.toMc2(n))
				.attr("south_lat", Places.toMc2(s)).attr("east_lon", Places.toMc2(e)).attr("west_lon", Places.toMc2(w))
				.close();
		x.close();
		for (int i = 0; i < 2; i++) {
			x.open(i == 0 ? "route_origin" : "route_destination");
			x.open("search_item").attr("search_item_type", named[i][1].startsWith("p") ? ITEM_POI : ITEM_STREET);
			x.text("name", named[i][0]).text("itemid", named[i][1]).text("location_name", data.town().name)
					.text("lat", String.valueOf(Places.toMc2(at[i][0]))).text("lon", String.valueOf(Places.toMc2(at[i][1])));
			x.close();
			x.close();
		}
	}

	private void cell(Element req, X x) {
		Element g = child(req, "TGPP");
		Places.Cell found = null;
		if (g != null) {
			for (Places.Cell c : data.cells) {
				if (c.cellId.equals(g.getAttribute("cell_id")) && c.lac.equals(g.getAttribute("lac"))
						&& (g.getAttribute("c_mcc").length() == 0 || c.mcc.equals(g.getAttribute("c_mcc")))
						&& (g.getAttribute("c_mnc").length() == 0 || c.mnc.equals(g.getAttribute("c_mnc")))) {
					found = c;
				}
			}
		}
		if (found == null) {
			x.empty("position_item");
			return;
		}
		x.attr("outer_radius", found.radius);
		x.open("position_item").attr("position_system", "MC2").text("lat", String.valueOf(Places.toMc2(found.lat)))
				.text("lon", String.valueOf(Places.toMc2(found.lon))).close();
	}

	private void poiInfo(Element req, X x) {
		Element item = child(req, "search_item");
		String id = item != null ? textOf(child(item, "itemid")).trim() : "";
		Places.Place place = null;
		for (Places.Place p : data.places) {
			if (id.equals("p" + p.id)) {
				place = p;
			}
		}
		if (place == null) {
			// no details here for a street or an unknown item: the status names the services page,
			// which the client's page browser shows (ActivationController -> Screen2.record)
			status(x, STATUS_BAD_REQUEST, "keine Details zu " + id);
			x.open("status_uri").attr("href", Server001.SERVICES + "?item=" + id).close();
			return;
		}
		Places.Category c = data.category(place.category);
		List<String[]> fields = new ArrayList<String[]>();
		if (c != null) {
			fields.add(new String[] { "category", "Kategorie", c.name });
		}
		if (place.phone.length() > 0) {
			fields.add(new String[] { "phone_number", "Telefon", place.phone });
		}
		if (place.url.length() > 0) {
			fields.add(new String[] { "url", "Internet", place.url });
		}
		x.open("poi_info").attr("numberfields", fields.size());
		x.text("name", place.name).text("location_name", data.address(place));
		for (String[] f : fields) {
			x.open("info_field").attr("info_type", f[0]).text("name", f[1]).text("value", f[2]).close();
		}
		x.close();
	}

	private void email(Element req, X x) {
		Element header = child(req, "email_request_header");
		String to = header != null ? textOf(child(header, "email_address")).trim() : "";
		int at = to.indexOf('@');
		if (at <= 0 || to.indexOf('.', at) < 0) {
			status(x, STATUS_BAD_REQUEST, "ungültige E-Mail-Adresse");
			return;
		}
		// nothing is mailed from here; the reply says what would have been sent
		x.text("email_status", "Karte an " + to + " angenommen");
	}

	private void user(Element req, X x, User user) {
		Element u = child(req, "user");
		if (u == null) {
			status(x, STATUS_BAD_REQUEST, "kein Benutzer");
			return;
		}
		Element pw = child(u, "new_password");
		if (pw != null) {
			String p = textOf(pw);
			if (p.length() < 5 || p.length() > 25) {
				status(x, STATUS_BAD_REQUEST, "Passwort muss 5 bis 25 Zeichen haben");
				return;
			}
			user.password = p;
		}
		for (Element pin : children(u, "pin")) {
			Integer id = Integer.valueOf(pin.getAttribute("id"));
			if (child(pin, "delete") != null) {
				user.pins.remove(id);
			} else {
				user.pins.put(id, pin.getAttribute("PIN"));
			}
		}
		x.open("user").attr("uin", u.getAttribute("uin")).attr("pins", user.pins.size()).close();
	}

	private void track(Element req, X x, User user) {
		int added = 0;
		for (Element item : children(req, "user_track_item")) {
			Element pos = child(item, "position_item");
			user.track.add(new int[] { intAttr(item, "time", 0), intText(pos, "lat"), intText(pos, "lon") });
			added++;
		}
		x.text("number_items", String.valueOf(added));
	}

	private void tunnel(Element req, X x) {
		String url = req.getAttribute("url");
		byte[] body;
		String status;
		String type;
		String page = server.page(url);
		if (page != null) {
			status = "HTTP/1.1 200 OK";
			type = "text/html; charset=utf-8";
			body = page.getBytes(StandardCharsets.UTF_8);
		} else {
			// the stand-in fetches nothing from outside
			status = "HTTP/1.1 404 Not Found";
			type = "text/plain; charset=utf-8";
			body = ("nicht erreichbar: " + url).getBytes(StandardCharsets.UTF_8);
		}
		x.attr("status_line", status);
		x.open("header").attr("field", "Content-Type").attr("value", type).close();
		x.open("header").attr("field", "Content-Length").attr("value", body.length).close();
		x.open("body").attr("te", "base64");
		x.raw(Base64.getEncoder().encodeToString(body));
		x.close();
	}

	// ---------------------------------------------------------------- helpers

	private static String globalStatus(int code, String message) {
		StringBuilder out = new StringBuilder("<?xml version='1.0' encoding='UTF-8' ?><isab-mc2>");
		X x = new X(out);
		x.text("status_code", String.valueOf(code)).text("status_message", message);
		out.append("</isab-mc2>");
		return out.toString();
	}

	private static void status(X x, int code, String message) {
		x.text("status_code", String.valueOf(code)).text("status_message", message);
	}

	static String crc(String s) {
		CRC32 c = new CRC32();
		c.update(s.getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(c.getValue());
	}

	/** lower case, ß as ss, umlauts folded, for matching search text */
	static String norm(String s) {
		return s.toLowerCase(Locale.GERMAN).replace("ß", "ss").replace("ä", "a").replace("ö", "o")
				.replace("ü", "u").trim();
	}

	static Element child(Element e, String name) {
		if (e == null) {
			return null;
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				l.add((Element) n);
			}
		}
		return l;
	}

	static String textOf(Element e) {
		return e == null ? "" : e.getTextContent();
	}

	static int intText(Element e, String name) {
		return Integer.parseInt(textOf(child(e, name)).trim());
	}

	static int intAttr(Element e, String name, int fallback) {
		String v = e.getAttribute(name);
		return v.length() == 0 ? fallback : Integer.parseInt(v.trim());
	}

	/** A small XML writer: attributes go to the element last opened until content follows. */
	static final class X {
		private final StringBuilder out;
		private final List<String> open = new ArrayList<String>();
		private boolean inTag;

		X(StringBuilder out) {
			this.out = out;
		}

		X open(String name) {
			finishTag();
			out.append('<').append(name);
			open.add(name);
			inTag = true;
			return this;
		}

		X attr(String name, Object value) {
			if (!inTag) {
				throw new IllegalStateException("attribute after content: " + name);
			}
			out.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
			return this;
		}

		X text(String name, String text) {
			open(name);
			finishTag();
			out.append(escape(text));
			return close();
		}

		X empty(String name) {
			finishTag();
			out.append('<').append(name).append("/>");
			return this;
		}

		X raw(String text) {
			finishTag();
			out.append(text);
			return this;
		}

		X close() {
			String name = open.remove(open.size() - 1);
			if (inTag) {
				out.append("/>");
				inTag = false;
			} else {
				out.append("</").append(name).append('>');
			}
			return this;
		}

		void closeAll() {
			while (!open.isEmpty()) {
				close();
			}
		}

		private void finishTag() {
			if (inTag) {
				out.append('>');
				inTag = false;
			}
		}

		static String escape(String s) {
			StringBuilder b = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&':
					b.append("&amp;");
					break;
				case '<':
					b.append("&lt;");
					break;
				case '>':
					b.append("&gt;");
					break;
				case '"':
					b.append("&quot;");
					break;
				case '\'':
					b.append("&apos;");
					break;
				default:
					if (c < 0x20) {
						b.append("&#").append((int) c).append(';');
					} else {
						b.append(c);
					}
				}
			}
			return b.toString();
		}
	}
}
