/*
 * Map data of the 001 server stand-in (POST /TMap, /XSMap): the map format description (TMFD)
 * in the layout LayerTable.load reads, and tiles in the layout LayerDecoder.decodeLayers reads,
 * holding the data file's roads and places for the tile a key names (LayerHeader's key
 * encoding: T/G, then 6 bits per character over "+-0-9A-Za-z", MSB first).
 *
 * The description's level 0 has thirteen bands whose tile sizes are 500 m, 1, 2, ... 2048 km
 * in MC2 units (the last one drawn at every larger scale, up to the map's whole-world view),
 * and two tile feature sets:
 *   set 0, a road:  PackedBits id 0 (road speed class, 4 bits), StringArrayItem id 1 (name),
 *                   Outline id 2 (the road's points inside the tile);
 *   set 1, a place: PackedBits id 0 (category id, 8 bits), StringArrayItem id 1 (name),
 *                   PointFeature id 3 (its position).
 * Points are x = latitude, y = longitude: a place's in MC2 units (PointFeature), a road's relative
 * to the tile's corner in the unit of the tile's band (Outline, as TileWorker places them).
 * Levels 1 to 3 of the description are empty and hidden (the map expects four map objects).
 */
package stubs.server001;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class MapTiles {

	/** time stamp of the description, also its version stamp (C/c keys) */
	static final long TIME_STAMP = 1260000000L;
	/** tile size of band i in MC2 units: 500 m << i */
	static final int[] BAND_SIZE = { 53587, 107173, 214346, 428693, 857386, 1714771, 3429542, 6859084,
			13718168, 27436337, 54872673, 109745347, 219490693 };
	/** levels of the description: 0 holds the data file's roads and places, 1 to 3 are empty */
	static final int LEVELS = 4;
	static final String COPYRIGHT = "\u00a9 map data: the stand-in's data file";

	private static final String ALPHABET = "+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private final Places data;

	MapTiles(Places data) {
		this.data = data;
	}

	/** big-endian bit writer, as BitBuffer reads */
	static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int cur;
		private int used;

		Bits bits(long value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				cur = cur << 1 | (int) ((value >>> i) & 1);
				if (++used == 8) {
					out.write(cur);
					cur = 0;
					used = 0;
				}
			}
			return this;
		}

		Bits align() {
			if (used > 0) {
				bits(0, 8 - used);
			}
			return this;
		}

		Bits u8(int v) {
			return bits(v & 0xff, 8);
		}

		Bits u16(int v) {
			return bits(v & 0xffff, 16);
		}

		Bits u32(long v) {
			return bits(v & 0xffffffffL, 32);
		}

		/** NUL-terminated, ISO-8859-1 (readCString) */
		Bits cstring(String s) {
			align();
			for (byte b : s.getBytes(StandardCharsets.ISO_8859_1)) {
				u8(b);
			}
			return u8(0);
		}

		/** NUL-terminated UTF-8 (readUtfString) */
		Bits utf(String s) {
			align();
			for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
				u8(b);
			}
			return u8(0);
		}

		byte[] bytes() {
			align();
			return out.toByteArray();
		}
	}

	/** the map format description */
	byte[] description() {
		Bits b = new Bits();
		b.cstring("0");
		b.u8(LEVELS);
		for (int level = 0; level < LEVELS; level++) {
			b.u16(1).u16(1).u16(0);
			b.u32(2000).u32(500); // band growth and interpolation, x 1000
			b.u8(BAND_SIZE.length);
			b.u8(level); // level id
			b.cstring("");
			// level 0's tile entries, one per band in the order of their scale bound: u32 time
			// stamp, u16 largest scale the band's tiles are drawn at, u16 type, u8 band x 20
			b.u16(level == 0 ? BAND_SIZE.length : 0);
			for (int i = 0; level == 0 && i < BAND_SIZE.length; i++) {
				b.u32(0).u16(i < BAND_SIZE.length - 1 ? 2 << i : 0xffff).u16(0).u8(20 * i);
			}
		}
		// tile feature sets
		b.u16(2);
		b.u16(0).u8(3);
		packedBits(b, 0, 4);
		stringItem(b, 1);
		outline(b, 2);
		b.align();
		b.u16(1).u8(3);
		packedBits(b, 0, 8);
		stringItem(b, 1);
		clipRect(b, 3);
		b.align();
		b.u8(0); // k x 4 bytes
		b.u16(0); // shape list
		b.align();
		// the drawing definitions of the two feature sets (TileWorker takes the last of a set's
		// definitions for each decoded feature): u16 set id, u8 count, then per definition a
		// 16-bit kind (-1 a line, as MapRenderer draws roads; -3 a point drawn at its position)
		// and its u8 count of shape list entries (none here)
		b.u16(2);
		for (int set = 0; set < 2; set++) {
			b.u16(set).u8(1);
			b.bits(set == 0 ? -1 : -3, 16).u8(0);
			b.align();
		}
		b.u16(0); // records
		b.u32(1); // version
		b.u32(6).u32(3); // detail level, max level
		b.u32(0);
		b.u32(0).u32(0); // routes
		b.u32(TIME_STAMP).u32(0);
		for (int level = 0; level < LEVELS; level++) {
			b.u8(BAND_SIZE.length); // the level's bands: tile size, scale
			for (int i = 0; i < BAND_SIZE.length; i++) {
				b.u32(BAND_SIZE[i]).u16(1 << i);
			}
		}
		b.utf(COPYRIGHT);
		b.u32(0).u32(0); // routes
		// the map objects, one per level: the level's visibility (TileCache asks it before
		// requesting tiles; the map switches object 3 on and off); a record is u32 length, u32
		// level id, CString label, u32 count, then the flag bits, the second last of them
		// "enabled", the last "visible": only level 0 has tiles
		b.align().u32(0).u32(LEVELS);
		for (int level = 0; level < LEVELS; level++) {
			b.align().u32(4 + 1 + 4 + 2).u32(level).cstring("").u32(0);
			b.bits(0, 1).bits(0, 1).bits(0, 8).bits(0, 1).bits(1, 1).bits(level == 0 ? 1 : 0, 1);
		}
		return b.bytes();
	}

	private static void packedBits(Bits b, int id, int width) {
		b.bits(0, 3).bits(id, 8).bits(width, 5);
		b.bits(0, 1).bits(0, 1).bits(0, width);
	}

	private static void stringItem(Bits b, int id) {
		b.bits(3, 3).bits(id, 8);
		b.bits(0, 1).utf("");
	}

	private static void outline(Bits b, int id) {
		b.bits(2, 3).bits(id, 8);
		b.bits(0, 16);
	}

	private static void clipRect(Bits b, int id) {
		b.bits(1, 3).bits(id, 8);
		b.bits(0, 1).bits(0, 32).bits(0, 32);
	}

	/** a tile key's fields: kind (1 for G), mode, band, dx, dy, layer id; null if unreadable */
	static int[] decodeKey(String key) {
		StringBuilder bits = new StringBuilder();
		for (int i = 1; i < key.length(); i++) {
			int v = ALPHABET.indexOf(key.charAt(i));
			if (v < 0) {
				return null;
			}
			for (int j = 5; j >= 0; j--) {
				bits.append((v >> j) & 1);
			}
		}
		while (bits.length() < 200) {
			bits.append('0'); // trailing + were stripped
		}
		int[] p = { 0 };
		int mode = read(bits, p, 4);
		int segments = read(bits, p, 4);
		int max = segments > 0 ? read(bits, p, 4) : 15;
		int dx, dy;
		if (max > 8) {
			dx = read(bits, p, 8);
			dy = read(bits, p, 8);
			dx |= read(bits, p, max - 8) << 8;
			dy |= read(bits, p, max - 8) << 8;
		} else {
			dx = read(bits, p, max);
			dy = read(bits, p, max);
		}
		int layer = read(bits, p, 4);
		return new int[] { key.charAt(0) == 'G' ? 1 : 0, mode, segments, dx, dy, layer };
	}

	private static int read(StringBuilder bits, int[] p, int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = v << 1 | (bits.charAt(p[0]++) - '0');
		}
		return v;
	}

	/**
	 * The tile a key names: feature tiles (G) hold the roads crossing the tile and the places in
	 * it; string tiles (T) hold the names of both.
	 */
	byte[] tile(String key) {
		int[] k = decodeKey(key);
		Bits b = new Bits();
		b.cstring(key);
		if (k == null || k[5] != 0 || k[2] >= BAND_SIZE.length) {
			// no such level or band in the description: an empty tile
			b.bits(0, 31);
			return b.bytes();
		}
		long size = BAND_SIZE[k[2]];
		long south = size * k[3], west = size * k[4];
		long north = south + size, east = west + size;
		java.util.List<Places.Road> roads = new java.util.ArrayList<Places.Road>();
		for (Places.Road r : data.roads) {
			for (int i = 0; i < r.lat.length; i++) {
				long la = Places.toMc2(r.lat[i]), lo = Places.toMc2(r.lon[i]);
				if (la >= south - size && la < north + size && lo >= west - size && lo < east + size) {
					roads.add(r);
					break;
				}
			}
		}
		java.util.List<Places.Place> places = new java.util.ArrayList<Places.Place>();
		for (Places.Place p : data.places) {
			long la = Places.toMc2(p.lat), lo = Places.toMc2(p.lon);
			if (la >= south && la < north && lo >= west && lo < east) {
				places.add(p);
			}
		}
		if (k[0] == 1) {
			b.bits(roads.size() + places.size(), 31);
			for (Places.Road r : roads) {
				b.bits(0, 1).bits(0, 8); // set 0
				b.bits(0, 1).bits(0, 1).bits(Math.min(15, r.speed / 10), 4);
				b.bits(0, 1).utf(r.name);
				// the points relative to the tile's corner, in the unit TileWorker.applyTransform
				// multiplies them by (the band's scale x 107.17319, the corner rounded down to it)
				long unit = (long) ((1 << k[2]) * 107.17319F);
				long x0 = south / unit * unit, y0 = west / unit * unit;
				int[] x = new int[r.lat.length], y = new int[r.lat.length];
				for (int i = 0; i < x.length; i++) {
					x[i] = (int) Math.floorDiv(Places.toMc2(r.lat[i]) - x0, unit);
					y[i] = (int) Math.floorDiv(Places.toMc2(r.lon[i]) - y0, unit);
				}
				b.bits(x.length, 16);
				b.bits(x[0], 32).bits(y[0], 32);
				int width = 2;
				for (int i = 1; i < x.length; i++) {
					width = Math.max(width, Math.max(bitsFor(x[i] - x[i - 1]), bitsFor(y[i] - y[i - 1])));
				}
				b.bits(width, 5);
				for (int i = 1; i < x.length; i++) {
					b.bits(x[i] - x[i - 1], width).bits(y[i] - y[i - 1], width);
				}
			}
			for (Places.Place p : places) {
				b.bits(0, 1).bits(1, 8); // set 1
				b.bits(0, 1).bits(0, 1).bits(p.category & 0xff, 8);
				b.bits(0, 1).utf(p.name);
				b.bits(0, 1).bits(Places.toMc2(p.lat), 32).bits(Places.toMc2(p.lon), 32);
			}
			b.align();
			if (roads.size() + places.size() > 0) {
				b.u32(0x7fffffff); // limit
			}
			b.u16(0); // mark
		} else {
			// string tile: names only, every entry its own name
			int n = roads.size() + places.size();
			int w = Math.max(1, bitsFor(n) - 1);
			b.bits(w, 4).bits(w, 4);
			b.bits(n, w).bits(n, w).bits(n, w);
			for (int i = 0; i < n; i++) {
				b.bits(i, w).bits(i, w);
			}
			b.align();
			for (Places.Road r : roads) {
				b.utf(r.name);
			}
			for (Places.Place p : places) {
				b.utf(p.name);
			}
		}
		return b.bytes();
	}

	/** bits of a signed field that holds v */
	private static int bitsFor(long v) {
		int n = 1;
		while (v < -(1L << (n - 1)) || v >= (1L << (n - 1))) {
			n++;
		}
		return n;
	}
}
