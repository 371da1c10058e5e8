/*
 * Data of the 001 server stand-in (stubs.server001.Server001), read from
 * /server001/places.csv: regions, the town, search headings, POI categories, roads, places and
 * radio cells; plus the geometry the server computes with (MC2 integers, distances, routes along
 * the roads).
 */
package stubs.server001;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

final class Places {

	/** MC2 units per degree: 2^32 per 360 degrees */
	static final double MC2_PER_DEGREE = 4294967296.0 / 360.0;
	static final double EARTH_RADIUS = 6378137.0;

	static final class Region {
		final int id;
		final String name;

		Region(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static final class Town {
		final int id;
		final String name;
		final int regionId;
		final double lat, lon;

		Town(int id, String name, int regionId, double lat, double lon) {
			this.id = id;
			this.name = name;
			this.regionId = regionId;
			this.lat = lat;
			this.lon = lon;
		}
	}

	static final class Heading {
		final int round, heading;
		final String title, image;

		Heading(int round, int heading, String title, String image) {
			this.round = round;
			this.heading = heading;
			this.title = title;
			this.image = image;
		}
	}

	static final class Category {
		final int id;
		final String name, image;

		Category(int id, String name, String image) {
			this.id = id;
			this.name = name;
			this.image = image;
		}
	}

	static final class Road {
		final int id;
		final String name;
		final int speed;
		final double[] lat, lon;

		Road(int id, String name, int speed, double[] lat, double[] lon) {
			this.id = id;
			this.name = name;
			this.speed = speed;
			this.lat = lat;
			this.lon = lon;
		}

		double midLat() {
			return (lat[0] + lat[lat.length - 1]) / 2;
		}

		double midLon() {
			return (lon[0] + lon[lon.length - 1]) / 2;
		}
	}

	static final class Place {
		final int id;
		final String name;
		final int category;
		final double lat, lon;
		final int road;
		final String number, phone, url;

		Place(int id, String name, int category, double lat, double lon, int road, String number, String phone,
				String url) {
			this.id = id;
			this.name = name;
			this.category = category;
			this.lat = lat;
			this.lon = lon;
			this.road = road;
			this.number = number;
			this.phone = phone;
			this.url = url;
		}
	}

	static final class Cell {
		final String mcc, mnc, lac, cellId;
		final double lat, lon;
		final int radius;

		Cell(String mcc, String mnc, String lac, String cellId, double lat, double lon, int radius) {
			this.mcc = mcc;
			this.mnc = mnc;
			this.lac = lac;
			this.cellId = cellId;
			this.lat = lat;
			this.lon = lon;
			this.radius = radius;
		}
	}

	/** One step of a route: a straight piece from (lat0,lon0) to (lat1,lon1) on a named road. */
	static final class Leg {
		final String road;
		final int speed;
		final double lat0, lon0, lat1, lon1;

		Leg(String road, int speed, double lat0, double lon0, double lat1, double lon1) {
			this.road = road;
			this.speed = speed;
			this.lat0 = lat0;
			this.lon0 = lon0;
			this.lat1 = lat1;
			this.lon1 = lon1;
		}

		double length() {
			return distance(lat0, lon0, lat1, lon1);
		}

		/** seconds at the road's speed */
		double time() {
			return length() / (speed / 3.6);
		}
	}

	final List<Region> regions = new ArrayList<Region>();
	final List<Town> towns = new ArrayList<Town>();
	final List<Heading> headings = new ArrayList<Heading>();
	final List<Category> categories = new ArrayList<Category>();
	final List<Road> roads = new ArrayList<Road>();
	final List<Place> places = new ArrayList<Place>();
	final List<Cell> cells = new ArrayList<Cell>();
	final List<String> caps = new ArrayList<String>();

	/** Loads a data file: a class-path resource if name starts with /, else a file. */
	static Places load(String name) throws IOException {
		InputStream in = name.startsWith("/") ? Places.class.getResourceAsStream(name) : null;
		if (in == null) {
			in = new FileInputStream(name);
		}
		Places p = new Places();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",", -1);
				String kind = f[0];
				if (kind.equals("region")) {
					p.regions.add(new Region(Integer.parseInt(f[1]), f[2]));
				} else if (kind.equals("town")) {
					p.towns.add(new Town(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), d(f[4]), d(f[5])));
				} else if (kind.equals("heading")) {
					p.headings.add(new Heading(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]));
				} else if (kind.equals("category")) {
					p.categories.add(new Category(Integer.parseInt(f[1]), f[2], f[3]));
				} else if (kind.equals("road")) {
					String[] pts = f[4].split(";");
					double[] la = new double[pts.length];
					double[] lo = new double[pts.length];
					for (int i = 0; i < pts.length; i++) {
						String[] ll = pts[i].trim().split("\\s+");
						la[i] = d(ll[0]);
						lo[i] = d(ll[1]);
					}
					p.roads.add(new Road(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), la, lo));
				} else if (kind.equals("place")) {
					p.places.add(new Place(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), d(f[4]), d(f[5]),
							Integer.parseInt(f[6]), f[7], f[8], f.length > 9 ? f[9] : ""));
				} else if (kind.equals("cell")) {
					p.cells.add(new Cell(f[1], f[2], f[3], f[4], d(f[5]), d(f[6]), Integer.parseInt(f[7])));
				} else if (kind.equals("cap")) {
					p.caps.add(f[1]);
				} else {
					throw new IOException("unknown line in " + name + ": " + line);
				}
			}
		} finally {
			r.close();
		}
		return p;
	}

	private static double d(String s) {
		return Double.parseDouble(s.trim());
	}

	Category category(int id) {
		for (Category c : categories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Road road(int id) {
		for (Road r : roads) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	Town town() {
		return towns.get(0);
	}

	/** Address line of a place: "street number, town". */
	String address(Place p) {
		Road r = road(p.road);
		return (r != null ? r.name + " " + p.number + ", " : "") + town().name;
	}

	// ---------------------------------------------------------------- geometry

	static int toMc2(double degrees) {
		return (int) Math.round(degrees * MC2_PER_DEGREE);
	}

	static double fromMc2(int mc2) {
		return mc2 / MC2_PER_DEGREE;
	}

	/** Metres between two points (equirectangular; the distances here are short). */
	static double distance(double lat0, double lon0, double lat1, double lon1) {
		double x = Math.toRadians(lon1 - lon0) * Math.cos(Math.toRadians((lat0 + lat1) / 2));
		double y = Math.toRadians(lat1 - lat0);
		return Math.sqrt(x * x + y * y) * EARTH_RADIUS;
	}

	/**
	 * A route from one point to another along the roads: from the start to the nearest road point,
	 * along the roads (shortest time), and on to the destination. Straight when no road point lies
	 * within reach of both ends or none joins them.
	 */
	List<Leg> route(double lat0, double lon0, double lat1, double lon1, boolean pedestrian) {
		return route(lat0, lon0, lat1, lon1, pedestrian, -1);
	}

	/**
	 * As above; with the start's heading (degrees, -1 none) the route leaves the start's piece of
	 * road towards its end ahead, as a car driving there goes on (no turn on the spot).
	 */
	List<Leg> route(double lat0, double lon0, double lat1, double lon1, boolean pedestrian, int heading) {
		// nodes: distinct road points; edges: the pieces between consecutive points of a road
		List<double[]> nodes = new ArrayList<double[]>();
		Map<String, Integer> index = new HashMap<String, Integer>();
		List<List<int[]>> edges = new ArrayList<List<int[]>>(); // {to, road index}
		for (int ri = 0; ri < roads.size(); ri++) {
			Road r = roads.get(ri);
			int prev = -1;
			for (int i = 0; i < r.lat.length; i++) {
				String key = r.lat[i] + " " + r.lon[i];
				Integer n = index.get(key);
				if (n == null) {
					n = Integer.valueOf(nodes.size());
					index.put(key, n);
					nodes.add(new double[] { r.lat[i], r.lon[i] });
					edges.add(new ArrayList<int[]>());
				}
				if (prev >= 0) {
					edges.get(prev).add(new int[] { n.intValue(), ri });
					edges.get(n.intValue()).add(new int[] { prev, ri });
				}
				prev = n.intValue();
			}
		}
		int a = attach(nodes, index, edges, lat0, lon0);
		int b = attach(nodes, index, edges, lat1, lon1);
		if (a >= nodes.size() - 2 && b == nodes.size() - 1 && a != b) {
			// both ends on one piece of road: the way between them runs along it
			int[] ea = edges.get(a).get(0), eb = edges.get(b).get(0);
			int[] fa = edges.get(a).get(1), fb = edges.get(b).get(1);
			if (ea[0] == eb[0] && fa[0] == fb[0]) {
				edges.get(a).add(new int[] { b, ea[1] });
				edges.get(b).add(new int[] { a, ea[1] });
			}
		}
		if (heading >= 0 && a >= 0 && edges.get(a).size() == 2) {
			double[] ahead = new double[2];
			for (int i = 0; i < 2; i++) {
				double[] p = nodes.get(edges.get(a).get(i)[0]);
				double bearing = Math.toDegrees(Math.atan2((p[1] - lon0) * Math.cos(Math.toRadians(lat0)), p[0] - lat0));
				ahead[i] = Math.abs(((bearing - heading) % 360 + 540) % 360 - 180);
			}
			if (Math.max(ahead[0], ahead[1]) > 90 && Math.min(ahead[0], ahead[1]) <= 90) {
				edges.get(a).remove(ahead[0] > 90 ? 0 : 1);
			}
		}
		double direct = distance(lat0, lon0, lat1, lon1);
		List<Leg> legs = new ArrayList<Leg>();
		int walk = 5;
		if (a < 0 || b < 0 || a == b
				|| distance(lat0, lon0, nodes.get(a)[0], nodes.get(a)[1]) > Math.max(500, direct)
				|| distance(lat1, lon1, nodes.get(b)[0], nodes.get(b)[1]) > Math.max(500, direct)) {
			legs.add(new Leg("", pedestrian ? walk : 50, lat0, lon0, lat1, lon1));
			return legs;
		}
		// Dijkstra by time
		int n = nodes.size();
		double[] cost = new double[n];
		int[] from = new int[n];
		int[] via = new int[n];
		for (int i = 0; i < n; i++) {
			cost[i] = Double.MAX_VALUE;
			from[i] = -1;
		}
		cost[a] = 0;
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>(16, (x, y) -> Double.compare(x[0], y[0]));
		queue.add(new double[] { 0, a });
		while (!queue.isEmpty()) {
			double[] q = queue.poll();
			int u = (int) q[1];
			if (q[0] > cost[u]) {
				continue;
			}
			for (int[] e : edges.get(u)) {
				Road r = roads.get(e[1]);
				double len = distance(nodes.get(u)[0], nodes.get(u)[1], nodes.get(e[0])[0], nodes.get(e[0])[1]);
				double c = cost[u] + len / ((pedestrian ? walk : r.speed) / 3.6);
				if (c < cost[e[0]]) {
					cost[e[0]] = c;
					from[e[0]] = u;
					via[e[0]] = e[1];
					queue.add(new double[] { c, e[0] });
				}
			}
		}
		if (from[b] < 0) {
			legs.add(new Leg("", pedestrian ? walk : 50, lat0, lon0, lat1, lon1));
			return legs;
		}
		List<Leg> path = new ArrayList<Leg>();
		for (int v = b; v != a; v = from[v]) {
			Road r = roads.get(via[v]);
			double[] p = nodes.get(from[v]);
			double[] q = nodes.get(v);
			path.add(0, new Leg(r.name, pedestrian ? walk : r.speed, p[0], p[1], q[0], q[1]));
		}
		double[] first = nodes.get(a);
		if (distance(lat0, lon0, first[0], first[1]) > 1) {
			legs.add(new Leg(path.get(0).road, path.get(0).speed, lat0, lon0, first[0], first[1]));
		}
		legs.addAll(path);
		double[] last = nodes.get(b);
		if (distance(lat1, lon1, last[0], last[1]) > 1) {
			Leg l = path.get(path.size() - 1);
			legs.add(new Leg(l.road, l.speed, last[0], last[1], lat1, lon1));
		}
		return legs;
	}

	/**
	 * The node of the road point nearest to (lat,lon): the foot of the perpendicular on the
	 * nearest piece of road, added as a node joined to both ends of that piece; -1 without roads.
	 */
	private int attach(List<double[]> nodes, Map<String, Integer> index, List<List<int[]>> edges, double lat, double lon) {
		double bestD = Double.MAX_VALUE;
		double[] foot = null;
		int bestU = -1, bestV = -1, bestRoad = -1;
		double k = Math.cos(Math.toRadians(lat));
		for (int ri = 0; ri < roads.size(); ri++) {
			Road r = roads.get(ri);
			for (int i = 1; i < r.lat.length; i++) {
				double ax = r.lon[i - 1] * k, ay = r.lat[i - 1];
				double bx = r.lon[i] * k, by = r.lat[i];
				double len2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
				double t = len2 == 0 ? 0 : ((lon * k - ax) * (bx - ax) + (lat - ay) * (by - ay)) / len2;
				t = Math.max(0, Math.min(1, t));
				double fLat = r.lat[i - 1] + t * (r.lat[i] - r.lat[i - 1]);
				double fLon = r.lon[i - 1] + t * (r.lon[i] - r.lon[i - 1]);
				double dd = distance(lat, lon, fLat, fLon);
				if (dd < bestD) {
					bestD = dd;
					foot = new double[] { fLat, fLon };
					bestU = index.get(r.lat[i - 1] + " " + r.lon[i - 1]).intValue();
					bestV = index.get(r.lat[i] + " " + r.lon[i]).intValue();
					bestRoad = ri;
				}
			}
		}
		if (foot == null) {
			return -1;
		}
		Integer known = index.get(foot[0] + " " + foot[1]);
		if (known != null) {
			return known.intValue();
		}
		int n = nodes.size();
		nodes.add(foot);
		edges.add(new ArrayList<int[]>());
		edges.get(n).add(new int[] { bestU, bestRoad });
		edges.get(n).add(new int[] { bestV, bestRoad });
		edges.get(bestU).add(new int[] { n, bestRoad });
		edges.get(bestV).add(new int[] { n, bestRoad });
		return n;
	}
}
