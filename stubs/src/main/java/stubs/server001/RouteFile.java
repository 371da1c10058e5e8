/*
 * navigatorroute.bin of the 001 server stand-in: a route in the layout 001's MapData.read takes
 * (see its javadoc): the record area (START, ORIGO, SCALE, then 12-byte records), the street
 * names, the turn instructions and the traffic alerts (none). All numbers big-endian.
 */
package stubs.server001;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class RouteFile {

	static final int KIND_POINT = 1;
	static final int KIND_DATA = 3;
	static final int KIND_LABEL = 4;
	static final int KIND_TURN = 5;
	static final int KIND_START = 6;
	static final int KIND_ORIGO = 1022;
	static final int KIND_SCALE = 1023;

	/** instruction types: ahead, left, right (as LaneImageFactory pairs the turn icons), arrival */
	static final int TURN_AHEAD = 0;
	static final int TURN_LEFT = 1;
	static final int TURN_RIGHT = 3;
	static final int TURN_ARRIVE = 27;

	private RouteFile() {
	}

	static byte[] write(Server001.Route route) throws IOException {
		List<Places.Leg> legs = route.legs;
		Places.Leg first = legs.get(0);
		double scale = Places.EARTH_RADIUS * Math.cos(Math.toRadians(first.lat0));
		int ox = (int) Math.round(Math.toRadians(first.lon0) * scale);
		int oy = (int) Math.round(Math.toRadians(first.lat0) * Places.EARTH_RADIUS);

		List<String> names = new ArrayList<String>();
		ByteArrayOutputStream recs = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(recs);
		ByteArrayOutputStream instr = new ByteArrayOutputStream();
		DataOutputStream in = new DataOutputStream(instr);

		double distLeft = route.length();
		double timeLeft = route.time();
		int count = 0;
		for (int i = 0; i < legs.size(); i++) {
			Places.Leg l = legs.get(i);
			int x0 = x(l.lon0, scale, ox), y0 = y(l.lat0, oy);
			int x1 = x(l.lon1, scale, ox), y1 = y(l.lat1, oy);
			int type = i == 0 ? TURN_AHEAD : turn(legs.get(i - 1), l);
			boolean sameRoad = i > 0 && legs.get(i - 1).road.equals(l.road);
			if (i == 0 || !sameRoad) {
				instruction(in, type, l.road, l.lat0, l.lon0, timeLeft, distLeft, count);
				record(r, KIND_TURN, l.speed, x0, y0, count, 0);
				count++;
			}
			int name = names.indexOf(l.road);
			if (name < 0) {
				name = names.size();
				names.add(l.road);
			}
			record(r, KIND_LABEL, l.speed, x0, y0, 0, name);
			r.writeShort(KIND_DATA);
			r.writeShort(0);
			r.writeInt((int) Math.round(distLeft));
			r.writeInt((int) Math.round(timeLeft));
			r.writeShort(KIND_POINT);
			r.writeShort(x0);
			r.writeShort(y0);
			r.writeShort(x1);
			r.writeShort(y1);
			r.writeByte(0);
			r.writeByte(l.speed);
			distLeft -= l.length();
			timeLeft -= l.time();
		}
		Places.Leg last = legs.get(legs.size() - 1);
		instruction(in, TURN_ARRIVE, route.to, last.lat1, last.lon1, 0, 0, count);
		record(r, KIND_TURN, last.speed, x(last.lon1, scale, ox), y(last.lat1, oy), count, 0);
		count++;
		r.writeShort(KIND_DATA);
		r.writeShort(0);
		r.writeInt(0);
		r.writeInt(0);
		r.flush();

		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(all);
		int length = 36 + recs.size();
		o.writeShort(KIND_START);
		o.writeShort(1);
		o.writeInt(length);
		o.writeInt(0);
		o.writeShort(KIND_ORIGO);
		o.writeShort(0);
		o.writeInt(ox);
		o.writeInt(oy);
		o.writeShort(KIND_SCALE);
		o.writeShort(0);
		o.writeShort(0);
		long fixed = Math.round(scale * 65536.0);
		o.writeShort((int) (fixed & 0xffff));
		o.writeInt((int) (fixed >>> 16));
		recs.writeTo(o);
		o.writeShort(names.size());
		for (String n : names) {
			o.writeUTF(n);
		}
		o.writeShort(count);
		instr.writeTo(o);
		o.writeShort(0); // no traffic alerts
		o.flush();
		return all.toByteArray();
	}

	private static int x(double lon, double scale, int ox) {
		return (int) Math.round(Math.toRadians(lon) * scale) - ox;
	}

	private static int y(double lat, int oy) {
		return (int) Math.round(Math.toRadians(lat) * Places.EARTH_RADIUS) - oy;
	}

	/** left or right by the sign of the cross product of the two legs' directions */
	private static int turn(Places.Leg a, Places.Leg b) {
		double ax = a.lon1 - a.lon0, ay = a.lat1 - a.lat0;
		double bx = b.lon1 - b.lon0, by = b.lat1 - b.lat0;
		double cross = ax * by - ay * bx;
		double dot = ax * bx + ay * by;
		if (Math.abs(cross) < 1e-12 || Math.abs(Math.atan2(cross, dot)) < Math.toRadians(20)) {
			return TURN_AHEAD;
		}
		return cross > 0 ? TURN_LEFT : TURN_RIGHT;
	}

	private static void record(DataOutputStream r, int kind, int speed, int x, int y, int a, int b) throws IOException {
		r.writeShort(kind);
		r.writeByte(0);
		r.writeByte(speed);
		r.writeShort(x);
		r.writeShort(y);
		r.writeShort(a);
		r.writeShort(b);
	}

	private static void instruction(DataOutputStream in, int type, String label, double lat, double lon,
			double timeLeft, double distLeft, int rank) throws IOException {
		in.writeByte(type);
		in.writeUTF(label);
		in.writeByte(0); // subtype
		in.writeByte(0); // code
		in.writeBoolean(false);
		in.writeInt(Places.toMc2(lat)); // start
		in.writeInt(Places.toMc2(lon)); // end
		in.writeInt((int) Math.round(timeLeft));
		in.writeInt((int) Math.round(distLeft));
		in.writeShort(0); // speed range
		in.writeShort(rank);
		in.writeByte(0); // lane steps
		in.writeBoolean(false);
		in.writeBoolean(false);
	}
}
