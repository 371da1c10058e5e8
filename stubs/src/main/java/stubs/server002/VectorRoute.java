/*
 * Part of 002's server stand-in: a route of the data file (Places.route) as the vector route
 * data 002's DefaultEngine reads (reply 5 = setBytes(1) header, 6 = setBytes(2) tile block,
 * 36 = setBytes(4) tables), worked out from DefaultEngine and its readers (PathPlanner,
 * RouteSigns, RouteThread, EtaScreen, RouteGuide/Projection, MapView).
 *
 * Each leg of the route is one primary road ("link", ids 1..n in route order, travelled forward);
 * the other roads of the data file leaving a junction of the route follow as links n+1... (up to
 * SIDE metres of them, starting at the junction), so that PathPlanner sees the junction's exits.
 * Coordinates are metres east (x) and north (y) of the origin in the header, as Projection
 * computes them: headerA = origin lon, headerB = origin lat, headerC = central meridian (the
 * origin lon), all degrees x 1e6; x = (lon - headerC) * cos(lat) * 0.111316,
 * y = (lat - headerB) * 0.111316. The origin is the south-west corner of the route with a
 * margin, as the engine keeps x and y unsigned (24 bits) and points as signed byte steps.
 * A link: x, y (3 bytes each), flags (road class 0, draw class 3), the offset of its names in the
 * text table, point count - 1, the steps; then the junction record at its end for forward travel
 * (the next link, the route's way on, and the side roads as used exits, with the distance and
 * time still to go from the link's start; side roads have no way on and no distances) and an
 * empty one for backward travel. Names are in the string pool as line 1 (the street name).
 * The header names the start (link 1 at offset 0: getStatus/getFlags, from where EtaScreen
 * measures the distance driven) and the destination (link n at its end: getIndices/getValues,
 * where PathPlanner.isOnRay ends a search with arrival and RouteThread takes the destination
 * point). The spatial index is one root cell listing all links; the tables of reply 36 put the
 * data file's POIs inside the route's area on the map (icon = POI category).
 */
package stubs.server002;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server002.NavServer.Msg;

final class VectorRoute {

	/** Longest step (m) between stored points: the engine keeps them as signed byte deltas. */
	private static final int STEP = 120;
	/** Longest side road (m) shown at a junction of the route. */
	private static final int SIDE = 100;
	/** Margin (m) around the route (more than SIDE). */
	private static final int MARGIN = 200;
	/** Page bytes per tile block at most (its length field has 16 bits). */
	private static final int BLOCK = 60000;

	private final List<Places.Leg> legs;
	private byte[] lastTraffic = new byte[0];
	private final int originLat, originLon;

	VectorRoute(List<Places.Leg> legs) {
		this.legs = legs;
		int minLat = Integer.MAX_VALUE, minLon = Integer.MAX_VALUE;
		for (Places.Leg g : legs) {
			for (int[] p : g.points) {
				minLat = Math.min(minLat, p[0]);
				minLon = Math.min(minLon, p[1]);
			}
		}
		originLat = minLat - (int) (MARGIN / 0.111316);
		originLon = minLon - (int) (MARGIN / 0.111316 / Math.cos(Math.toRadians(minLat / 1e6)));
	}

	/** {x, y}: metres east and north of the origin. */
	int[] local(int lat, int lon) {
		return new int[] { (int) Math.round((lon - originLon) * Math.cos(Math.toRadians(lat / 1e6)) * 0.111316),
				(int) Math.round((lat - originLat) * 0.111316) };
	}

	/** The replies: types[i] with payload blocks[i] (18, 5, 6..., 36). */
	void encode(Places data, List<Integer> types, List<byte[]> blocks) throws IOException {
		int n = legs.size();
		// links n+1...: the other roads leaving each junction of the route (at most SIDE metres)
		List<Places.Leg> all = new ArrayList<>(legs);
		List<List<Integer>> exits = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			List<Integer> x = new ArrayList<>();
			exits.add(x);
			if (i == n - 1) {
				continue;
			}
			x.add(i + 2);
			List<int[]> in = legs.get(i).points, out = legs.get(i + 1).points;
			int[] j = in.get(in.size() - 1), from = in.get(in.size() - 2), to = out.get(1);
			for (Places.Road d : data.roads) {
				for (int p = 0; p < d.lat.length; p++) {
					if (Places.metres(d.lat[p], d.lon[p], j[0], j[1]) >= 5) {
						continue;
					}
					for (int q = p - 1; q <= p + 1 && x.size() < 31; q += 2) {
						if (q < 0 || q >= d.lat.length || Places.metres(d.lat[q], d.lon[q], from[0], from[1]) < 5
								|| Places.metres(d.lat[q], d.lon[q], to[0], to[1]) < 5) {
							continue;
						}
						double f = Math.min(1, (double) SIDE / Math.max(1, Places.metres(j[0], j[1], d.lat[q], d.lon[q])));
						Places.Leg side = new Places.Leg();
						side.name = d.name;
						side.points.add(j);
						side.points.add(new int[] { j[0] + (int) Math.round((d.lat[q] - j[0]) * f),
								j[1] + (int) Math.round((d.lon[q] - j[1]) * f) });
						all.add(side);
						x.add(all.size());
					}
				}
			}
		}
		int count = all.size();
		// geometry of each link in steps of at most STEP metres, and its length
		List<List<int[]>> shapes = new ArrayList<>();
		int[] length = new int[count];
		int maxX = 0, maxY = 0;
		for (int i = 0; i < count; i++) {
			List<int[]> shape = new ArrayList<>();
			for (int[] p : all.get(i).points) {
				int[] b = local(p[0], p[1]);
				if (!shape.isEmpty()) {
					int[] a = shape.get(shape.size() - 1);
					int dx = b[0] - a[0], dy = b[1] - a[1];
					int steps = (Math.max(Math.abs(dx), Math.abs(dy)) + STEP - 1) / STEP;
					for (int s = 1; s <= steps; s++) {
						int[] c = shape.get(shape.size() - 1);
						shape.add(new int[] { a[0] + Math.round((float) dx * s / steps),
								a[1] + Math.round((float) dy * s / steps) });
						// as the client measures a link (RouteGuide.pathLength)
						length[i] += (int) Math.round(Math.hypot(shape.get(shape.size() - 1)[0] - c[0],
								shape.get(shape.size() - 1)[1] - c[1]));
					}
				} else {
					shape.add(b);
				}
				maxX = Math.max(maxX, b[0]);
				maxY = Math.max(maxY, b[1]);
			}
			shapes.add(shape);
		}
		maxX += MARGIN;
		maxY += MARGIN;
		int[] togo = new int[n + 1], timeToGo = new int[n + 1];
		for (int i = n - 1; i >= 0; i--) {
			togo[i] = togo[i + 1] + length[i];
			timeToGo[i] = timeToGo[i + 1] + legs.get(i).seconds;
		}
		int shiftX = 0, shiftY = 0;
		while ((togo[0] >> shiftX) > 0xFFFF) {
			shiftX++;
		}
		while ((timeToGo[0] >> shiftY) > 0xFFFF) {
			shiftY++;
		}

		// names: string pool entries (line 1, the street name), text table per link
		Msg strings = new Msg(), text = new Msg();
		Map<String, Integer> named = new HashMap<>();
		int[] textAt = new int[count];
		for (int i = 0; i < count; i++) {
			String name = all.get(i).name;
			textAt[i] = text.out.size();
			if (name == null) {
				text.d.writeByte(0);
				continue;
			}
			Integer at = named.get(name);
			if (at == null) {
				at = strings.out.size();
				named.put(name, at);
				strings.d.writeByte(1 << 4);
				strings.d.writeUTF(name);
			}
			text.d.writeByte(1);
			text.d.writeShort(at);
		}

		// links
		List<byte[]> links = new ArrayList<>();
		int pageSize = 0;
		for (int i = 0; i < count; i++) {
			Msg l = new Msg();
			List<int[]> shape = shapes.get(i);
			int[] p = shape.get(0);
			l.d.writeShort(p[0] >> 8);
			l.d.writeByte(p[0]);
			l.d.writeShort(p[1] >> 8);
			l.d.writeByte(p[1]);
			l.d.writeByte(3 << 1);
			l.d.writeShort(textAt[i]);
			l.d.writeShort(shape.size() - 1);
			for (int s = 1; s < shape.size(); s++) {
				l.d.writeByte(shape.get(s)[0] - shape.get(s - 1)[0]);
				l.d.writeByte(shape.get(s)[1] - shape.get(s - 1)[1]);
			}
			List<Integer> x = i < n ? exits.get(i) : new ArrayList<Integer>();
			l.d.writeByte(x.size() << 3); // exits besides the link itself
			// way on: exit 0 (none: 31); on the route, distance and time to go follow
			l.d.writeByte((x.isEmpty() ? 31 << 3 : 0) | (i < n ? 4 : 0));
			for (int e : x) {
				l.d.writeShort(e);
			}
			for (int e = 0; e < x.size(); e += 4) {
				int bits = 0;
				for (int k = e; k < x.size() && k < e + 4; k++) {
					bits |= 1 << 2 * (k - e); // exit used, not locked
				}
				l.d.writeByte(bits);
			}
			if (i < n) {
				l.d.writeShort(togo[i] >> shiftX);
				l.d.writeShort(timeToGo[i] >> shiftY);
			}
			l.d.writeByte(0); // backward travel: no exits,
			l.d.writeByte(31 << 3); // no way on
			links.add(l.bytes());
			pageSize += l.out.size();
		}

		// spatial index: the root cell, a leaf (id 1) with all links
		Msg index = new Msg();
		index.d.writeByte(3);
		index.d.writeShort(1);
		index.d.writeByte(1);
		index.d.writeShort(0);
		index.d.writeShort(0);
		index.d.writeShort(1);
		index.d.writeShort(count);
		index.d.writeShort(0);
		index.d.writeShort(0);

		byte[] traffic = lastTraffic = traffic(data, togo, shiftX);
		Msg m = new Msg();
		m.d.writeShort(0); // no route notes
		m.d.writeInt(600); // data lifetime (s)
		m.d.writeByte(traffic.length > 0 ? 1 : 0); // traffic mode: 1 incidents on the route, 0 none (2, no traffic service, hides the traffic panes)
		m.d.writeInt(0);
		m.d.writeByte(0); // no messages
		types.add(18);
		blocks.add(m.bytes());

		Msg h = new Msg();
		h.d.writeInt(originLon);
		h.d.writeInt(originLat);
		h.d.writeInt(originLon);
		h.d.writeByte(shiftX << 4 | shiftY);
		h.d.writeShort(1); // start: on link 1,
		h.d.writeInt(0); // at its start
		h.d.writeShort(n); // destination: on link n,
		h.d.writeInt(length[n - 1]); // at its end
		h.d.writeShort(0);
		h.d.writeInt(0);
		h.d.writeByte(0);
		h.d.writeInt(pageSize);
		h.d.writeShort(count); // primary links
		h.d.writeInt(0); // no secondary links
		h.d.writeShort(count + 1);
		h.d.writeShort(0);
		h.d.writeShort(text.out.size());
		h.d.writeShort(strings.out.size());
		h.d.writeShort(0); // aux
		h.d.writeShort(trafficCount); // traffic items
		h.d.writeShort(0); // traffic entries
		h.d.writeInt(0); // age (s)
		h.d.writeInt(0); // min y
		h.d.writeInt(0); // min x
		h.d.writeInt(maxY);
		h.d.writeInt(maxX);
		h.d.writeByte(1); // index levels
		h.d.writeInt(index.out.size());
		h.d.writeShort(0); // chunks
		h.d.writeInt(0);
		h.d.writeShort(0); // pair map
		types.add(5);
		blocks.add(h.bytes());

		// tile blocks of whole links, the first with the index, names and strings
		int from = 0, offset = 0;
		while (from < count) {
			int to = from, len = 0;
			while (to < count && (to == from || len + links.get(to).length <= BLOCK)) {
				len += links.get(to++).length;
			}
			boolean first = from == 0;
			Msg b = new Msg();
			b.d.writeShort(from + 1);
			b.d.writeShort(to - from);
			b.d.writeShort(-1);
			b.d.writeShort(0);
			b.d.writeInt(offset);
			b.d.writeShort(len);
			b.d.writeInt(0);
			b.d.writeShort(0);
			b.d.writeShort(0);
			b.d.writeShort(first ? strings.out.size() : 0);
			b.d.writeShort(0);
			b.d.writeShort(first ? text.out.size() : 0);
			b.d.write(new byte[6]); // no aux
			b.d.writeShort(first ? traffic.length : 0); // traffic items
			b.d.write(new byte[6]); // no entries, no chunks
			b.d.writeByte(first ? 1 : 0);
			if (first) {
				b.d.writeShort(0);
				b.d.writeByte(0);
				b.d.writeByte(index.out.size());
				b.d.write(index.bytes());
			}
			for (int i = from, at = offset; i < to; at += links.get(i++).length) {
				b.d.writeShort(at >> 8);
				b.d.writeByte(at);
			}
			for (int i = from; i < to; i++) {
				b.d.write(links.get(i));
			}
			if (first) {
				b.d.write(text.bytes());
				b.d.write(strings.bytes());
				b.d.write(traffic);
			}
			types.add(6);
			blocks.add(b.bytes());
			offset += len;
			from = to;
		}

		// POIs in the route's area, in index cell 1
		Msg t = new Msg();
		List<int[]> shown = new ArrayList<>();
		for (Places.Poi o : data.pois) {
			int[] p = local(o.lat, o.lon);
			if (o.lat >= originLat && o.lon >= originLon && p[0] <= maxX && p[1] <= maxY) {
				shown.add(new int[] { p[0], p[1], o.category });
			}
		}
		t.d.writeShort(1);
		t.d.writeShort(shown.size());
		t.d.writeShort(1);
		t.d.writeShort(0);
		for (int[] p : shown) {
			t.d.writeShort(p[0] >> 8);
			t.d.writeByte(p[0]);
			t.d.writeShort(p[1] >> 8);
			t.d.writeByte(p[1]);
			t.d.writeShort(p[2]);
		}
		types.add(36);
		blocks.add(t.bytes());
	}

	/** Number of traffic items traffic() wrote last. */
	private int trafficCount;

	int trafficCount() {
		return trafficCount;
	}

	/** The route's traffic items (for reply 28), as encode puts them into its first tile block. */
	byte[] trafficItems(Places data) throws IOException {
		List<Integer> types = new ArrayList<>();
		List<byte[]> blocks = new ArrayList<>();
		encode(data, types, blocks);
		return lastTraffic;
	}

	/**
	 * The data file's incidents within 50 m of a leg of the route, as DefaultEngine.readBytes reads
	 * a traffic item: speed, type (the incident's icon, which guidance shows), lane, where it starts
	 * and ends as distance still to go (>> shiftX; 50 m before and after the incident), the icon
	 * again in the byte the traffic panes 800/801 take it from, text (short chars, short bytes,
	 * UTF-8), severity, count, level (the delay minutes, which the traffic pane, guidance and trip
	 * info show).
	 */
	private byte[] traffic(Places data, int[] togo, int shiftX) throws IOException {
		Msg t = new Msg();
		trafficCount = 0;
		for (Places.Incident e : data.incidents) {
			for (int i = 0; i < legs.size(); i++) {
				Places.Leg g = legs.get(i);
				Places.Road r = new Places.Road();
				r.lat = new int[] { g.fromLat, g.toLat };
				r.lon = new int[] { g.fromLon, g.toLon };
				int[] at = new int[2];
				if (Places.toRoad(r, e.lat, e.lon, at) > 50) {
					continue;
				}
				int left = Math.max(0, togo[i] - Places.metres(g.fromLat, g.fromLon, at[0], at[1]));
				byte[] text = e.text.getBytes("UTF-8");
				t.d.writeShort(0);
				t.d.writeShort(e.icon());
				t.d.writeShort(0);
				t.d.writeShort((left + 50) >> shiftX);
				t.d.writeShort(Math.max(0, left - 50) >> shiftX);
				t.d.writeByte(e.icon());
				t.d.writeShort(e.text.length());
				t.d.writeShort(text.length);
				t.d.write(text);
				t.d.writeShort(1); // severity (bit 1: an alert)
				t.d.writeShort(1);
				t.d.writeShort(e.delayMin); // the delay minutes
				trafficCount++;
				break;
			}
		}
		return t.bytes();
	}
}
