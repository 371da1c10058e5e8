/*
 * Data of 002's server stand-in: the places, roads, POIs, traffic incidents, radio cells and
 * billing packages of the data file (default: the class-path resource /server002/places.csv),
 * with the searches and the road routing the stand-in computes its replies from.
 * Coordinates are kept as the client sends them: degrees x 1e6.
 */
package stubs.server002;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Places {

	public static final class Town {
		public String name, postcode, countryKey;
		public int lat, lon;
	}

	public static final class Road {
		public String name;
		public int speedKmh;
		public int[] lat, lon;
	}

	public static final class Poi {
		public int category;
		public String name, road, number, phone;
		public int lat, lon;
	}

	public static final class Incident {
		public int kind, delayMin;
		public String road, text;
		public int lat, lon;

		/** The client's icon of the incident (TrafficIncident.getIconPath): 1 accident, 2 closed, 4 roadworks, 5 heavy traffic, by the file's kinds 0-3. */
		public int icon() {
			return new int[] { 1, 2, 4, 5 }[kind & 3];
		}
	}

	public static final class Cell {
		public int mcc, mnc, lac, cellId, lat, lon, radius;
	}

	public static final class Pack {
		public String pkg, name, desc, rate, currency;
	}

	/** One leg of a computed route: along a road (name) or straight (name null). */
	public static final class Leg {
		public String name;
		public int fromLat, fromLon, toLat, toLon, metres, seconds;
		/** the leg's points from start to end, {lat, lon} */
		public final List<int[]> points = new ArrayList<>();
	}

	public final List<Town> towns = new ArrayList<>();
	public final List<Road> roads = new ArrayList<>();
	public final List<Poi> pois = new ArrayList<>();
	public final List<Incident> incidents = new ArrayList<>();
	public final List<Cell> cells = new ArrayList<>();
	public final List<Pack> packs = new ArrayList<>();

	/** Reads a data file: a path, or a class-path resource when no such file exists. */
	public static Places load(String name) throws IOException {
		InputStream in;
		if (new java.io.File(name).isFile()) {
			in = new FileInputStream(name);
		} else {
			in = Places.class.getResourceAsStream(name);
			if (in == null) {
				throw new IOException("no data file " + name);
			}
		}
		Places p = new Places();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			int no = 0;
			while ((line = r.readLine()) != null) {
				no++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(";", -1);
				try {
					p.add(f);
				} catch (RuntimeException e) {
					throw new IOException(name + " line " + no + ": " + e);
				}
			}
		}
		return p;
	}

	private void add(String[] f) {
		switch (f[0]) {
		case "town": {
			Town t = new Town();
			t.name = f[1];
			t.postcode = f[2];
			t.countryKey = f[3];
			t.lat = deg(f[4]);
			t.lon = deg(f[5]);
			towns.add(t);
			break;
		}
		case "road": {
			Road d = new Road();
			d.name = f[1];
			d.speedKmh = Integer.parseInt(f[2]);
			int n = f.length - 3;
			d.lat = new int[n];
			d.lon = new int[n];
			for (int i = 0; i < n; i++) {
				String[] ll = f[3 + i].split(",");
				d.lat[i] = deg(ll[0]);
				d.lon[i] = deg(ll[1]);
			}
			roads.add(d);
			break;
		}
		case "poi": {
			Poi o = new Poi();
			o.category = Integer.parseInt(f[1]);
			o.name = f[2];
			o.road = f[3];
			o.number = f[4];
			o.lat = deg(f[5]);
			o.lon = deg(f[6]);
			o.phone = f.length > 7 ? f[7] : "";
			pois.add(o);
			break;
		}
		case "incident": {
			Incident i = new Incident();
			i.kind = Integer.parseInt(f[1]);
			i.road = f[2];
			i.lat = deg(f[3]);
			i.lon = deg(f[4]);
			i.delayMin = Integer.parseInt(f[5]);
			i.text = f[6];
			incidents.add(i);
			break;
		}
		case "cell": {
			Cell c = new Cell();
			c.mcc = Integer.parseInt(f[1]);
			c.mnc = Integer.parseInt(f[2]);
			c.lac = Integer.parseInt(f[3]);
			c.cellId = Integer.parseInt(f[4]);
			c.lat = deg(f[5]);
			c.lon = deg(f[6]);
			c.radius = Integer.parseInt(f[7]);
			cells.add(c);
			break;
		}
		case "package": {
			Pack k = new Pack();
			k.pkg = f[1];
			k.name = f[2];
			k.desc = f[3];
			k.rate = f[4];
			k.currency = f[5];
			packs.add(k);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown record " + f[0]);
		}
	}

	/** decimal degrees to degrees x 1e6 */
	static int deg(String s) {
		return (int) Math.round(Double.parseDouble(s.trim()) * 1e6);
	}

	/** Distance in metres between two points in degrees x 1e6 (equirectangular). */
	public static int metres(int lat1, int lon1, int lat2, int lon2) {
		double k = Math.cos(Math.toRadians((lat1 + lat2) / 2e6));
		double dy = (lat2 - lat1) / 1e6 * 111320.0;
		double dx = (lon2 - lon1) / 1e6 * 111320.0 * k;
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	/** Distance in metres from a point to a road's polyline, and the nearest point on it. */
	static int toRoad(Road d, int lat, int lon, int[] nearest) {
		int best = Integer.MAX_VALUE;
		for (int i = 0; i + 1 < d.lat.length; i++) {
			double ax = d.lon[i], ay = d.lat[i], bx = d.lon[i + 1], by = d.lat[i + 1];
			double vx = bx - ax, vy = by - ay;
			double len = vx * vx + vy * vy;
			double t = len == 0 ? 0 : ((lon - ax) * vx + (lat - ay) * vy) / len;
			t = Math.max(0, Math.min(1, t));
			int plat = (int) Math.round(ay + t * vy), plon = (int) Math.round(ax + t * vx);
			int m = metres(lat, lon, plat, plon);
			if (m < best) {
				best = m;
				if (nearest != null) {
					nearest[0] = plat;
					nearest[1] = plon;
				}
			}
		}
		return best;
	}

	/** The road nearest to a point, or null when none is within maxMetres. */
	public Road nearestRoad(int lat, int lon, int maxMetres) {
		Road best = null;
		int bestM = maxMetres + 1;
		for (Road d : roads) {
			int m = toRoad(d, lat, lon, null);
			if (m < bestM) {
				bestM = m;
				best = d;
			}
		}
		return best;
	}

	/** The town nearest to a point. */
	public Town nearestTown(int lat, int lon) {
		Town best = null;
		int bestM = Integer.MAX_VALUE;
		for (Town t : towns) {
			int m = metres(lat, lon, t.lat, t.lon);
			if (m < bestM) {
				bestM = m;
				best = t;
			}
		}
		return best;
	}

	/** Where two differently named roads meet (degrees x 1e6), or null. */
	public int[] junction(String a, String b) {
		for (Road x : roads) {
			if (!x.name.equalsIgnoreCase(a)) {
				continue;
			}
			for (Road y : roads) {
				if (!y.name.equalsIgnoreCase(b)) {
					continue;
				}
				for (int i = 0; i < x.lat.length; i++) {
					for (int j = 0; j < y.lat.length; j++) {
						if (metres(x.lat[i], x.lon[i], y.lat[j], y.lon[j]) < 5) {
							return new int[] { x.lat[i], x.lon[i] };
						}
					}
				}
			}
		}
		return null;
	}

	/** Middle point of the first road of a name, or null. */
	public int[] roadMiddle(String name) {
		for (Road d : roads) {
			if (d.name.equalsIgnoreCase(name)) {
				int n = d.lat.length;
				return new int[] { (d.lat[0] + d.lat[n - 1]) / 2, (d.lon[0] + d.lon[n - 1]) / 2 };
			}
		}
		return null;
	}

	/**
	 * A route from one point to another: onto the nearest road, along the road graph (shortest
	 * time, Dijkstra over the road points, roads joining where their points meet) and off it to the
	 * end; straight from start to end when no road lies within 300 m of both or none joins them.
	 * shortest: by distance instead of time.
	 */
	public List<Leg> route(int sLat, int sLon, int eLat, int eLon, boolean shortest) {
		// graph nodes: every road point, merged when closer than 5 m
		List<int[]> nodes = new ArrayList<>();
		Map<Integer, List<int[]>> edges = new HashMap<>(); // node -> {to, metres, seconds, road}
		List<Road> edgeRoads = new ArrayList<>();
		for (int r = 0; r < roads.size(); r++) {
			Road d = roads.get(r);
			int prev = -1;
			for (int i = 0; i < d.lat.length; i++) {
				int id = node(nodes, d.lat[i], d.lon[i]);
				if (prev >= 0) {
					int m = metres(nodes.get(prev)[0], nodes.get(prev)[1], d.lat[i], d.lon[i]);
					int s = m * 36 / (d.speedKmh * 10);
					edges.computeIfAbsent(prev, k -> new ArrayList<>()).add(new int[] { id, m, s, r });
					edges.computeIfAbsent(id, k -> new ArrayList<>()).add(new int[] { prev, m, s, r });
				}
				prev = id;
			}
		}
		int from = nearestNode(nodes, sLat, sLon), to = nearestNode(nodes, eLat, eLon);
		List<Leg> legs = new ArrayList<>();
		if (from >= 0 && to >= 0
				&& metres(sLat, sLon, nodes.get(from)[0], nodes.get(from)[1]) <= 300
				&& metres(eLat, eLon, nodes.get(to)[0], nodes.get(to)[1]) <= 300) {
			int n = nodes.size();
			long[] cost = new long[n];
			int[] via = new int[n], viaRoad = new int[n];
			boolean[] done = new boolean[n];
			java.util.Arrays.fill(cost, Long.MAX_VALUE);
			java.util.Arrays.fill(via, -1);
			cost[from] = 0;
			while (true) {
				int u = -1;
				for (int i = 0; i < n; i++) {
					if (!done[i] && cost[i] != Long.MAX_VALUE && (u < 0 || cost[i] < cost[u])) {
						u = i;
					}
				}
				if (u < 0 || u == to) {
					break;
				}
				done[u] = true;
				for (int[] e : edges.getOrDefault(u, new ArrayList<>())) {
					long c = cost[u] + (shortest ? e[1] : e[2]);
					if (c < cost[e[0]]) {
						cost[e[0]] = c;
						via[e[0]] = u;
						viaRoad[e[0]] = e[3];
					}
				}
			}
			if (cost[to] != Long.MAX_VALUE) {
				addStraight(legs, sLat, sLon, nodes.get(from)[0], nodes.get(from)[1]);
				List<int[]> path = new ArrayList<>(); // {node, road}
				for (int v = to; v != from; v = via[v]) {
					path.add(0, new int[] { v, viaRoad[v] });
				}
				int at = from;
				Leg cur = null;
				for (int[] step : path) {
					Road d = roads.get(step[1]);
					int[] a = nodes.get(at), b = nodes.get(step[0]);
					int m = metres(a[0], a[1], b[0], b[1]);
					if (cur == null || !cur.name.equals(d.name)) {
						cur = new Leg();
						cur.name = d.name;
						cur.fromLat = a[0];
						cur.fromLon = a[1];
						cur.points.add(a);
						legs.add(cur);
					}
					cur.toLat = b[0];
					cur.toLon = b[1];
					cur.points.add(b);
					cur.metres += m;
					cur.seconds += m * 36 / (d.speedKmh * 10);
					at = step[0];
				}
				addStraight(legs, nodes.get(to)[0], nodes.get(to)[1], eLat, eLon);
				return legs;
			}
		}
		addStraight(legs, sLat, sLon, eLat, eLon);
		if (legs.isEmpty()) {
			addStraight(legs, sLat, sLon, eLat, eLon + 1);
		}
		return legs;
	}

	/** A straight leg (at 30 km/h), left out when shorter than 5 m. */
	private static void addStraight(List<Leg> legs, int aLat, int aLon, int bLat, int bLon) {
		int m = metres(aLat, aLon, bLat, bLon);
		if (m < 5) {
			return;
		}
		Leg l = new Leg();
		l.fromLat = aLat;
		l.fromLon = aLon;
		l.toLat = bLat;
		l.toLon = bLon;
		l.metres = m;
		l.seconds = m * 36 / 300;
		l.points.add(new int[] { aLat, aLon });
		l.points.add(new int[] { bLat, bLon });
		legs.add(l);
	}

	private static int node(List<int[]> nodes, int lat, int lon) {
		for (int i = 0; i < nodes.size(); i++) {
			if (metres(nodes.get(i)[0], nodes.get(i)[1], lat, lon) < 5) {
				return i;
			}
		}
		nodes.add(new int[] { lat, lon });
		return nodes.size() - 1;
	}

	private static int nearestNode(List<int[]> nodes, int lat, int lon) {
		int best = -1, bestM = Integer.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++) {
			int m = metres(nodes.get(i)[0], nodes.get(i)[1], lat, lon);
			if (m < bestM) {
				bestM = m;
				best = i;
			}
		}
		return best;
	}

	/** lower case, for searching */
	static String norm(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
	}
}
