/*
 * Stand-in for what a GPS receiver computes for one fix of the track (see Track): the position,
 * speed and course of the track line, the sky it sees (eight satellites drifting across it with
 * the time of day), the dilution of precision of that sky, and the NMEA 0183 sentences a receiver
 * sends for the fix: GGA, GSA, GSV and RMC, each with its checksum.
 */
package stubs.gps;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Fix {
	/** User equivalent range error in metres: accuracy = dilution of precision x UERE. */
	public static final float UERE = 4.0f;

	private static final int[] PRN = {2, 5, 7, 12, 15, 20, 24, 29};
	private static final int[] ELEVATION = {72, 47, 31, 63, 22, 15, 40, 55};
	private static final int[] AZIMUTH = {40, 130, 215, 300, 80, 170, 260, 350};

	public final double latitude;
	public final double longitude;
	/** km/h */
	public final float speed;
	/** degrees clockwise from true north */
	public final float course;
	/** metres above sea level */
	public final float altitude;
	/** when the fix was taken (System.currentTimeMillis() scale) */
	public final long time;
	public final int[] azimuths = new int[PRN.length];
	public final float pdop;
	public final float hdop;
	public final float vdop;

	Fix(final double a_latitude, final double a_longitude, final float a_speed, final float a_course,
			final float a_altitude, final long a_time) {
		this.latitude = a_latitude;
		this.longitude = a_longitude;
		this.speed = a_speed;
		this.course = a_course;
		this.altitude = a_altitude;
		this.time = a_time;
		// the satellites go round the sky by about 30 degrees an hour
		final int l_drift = (int) (a_time % 86400000L / 120000L);
		for (int i = 0; i < PRN.length; i++) {
			this.azimuths[i] = (AZIMUTH[i] + l_drift) % 360;
		}
		final double[] l_dop = dop(this.azimuths);
		this.pdop = (float) l_dop[0];
		this.hdop = (float) l_dop[1];
		this.vdop = (float) l_dop[2];
	}

	/** PDOP, HDOP, VDOP: from the inverse of G^T G, G holding the unit vectors to the satellites and a clock column. */
	private static double[] dop(final int[] a_azimuths) {
		final double[][] l_m = new double[4][8];
		for (int k = 0; k < PRN.length; k++) {
			final double l_el = Math.toRadians(ELEVATION[k]);
			final double l_az = Math.toRadians(a_azimuths[k]);
			final double[] l_g = {Math.cos(l_el) * Math.sin(l_az), Math.cos(l_el) * Math.cos(l_az), Math.sin(l_el), 1};
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					l_m[i][j] += l_g[i] * l_g[j];
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			l_m[i][4 + i] = 1;
		}
		// Gauss-Jordan: G^T G is symmetric positive definite, so the diagonal never vanishes
		for (int i = 0; i < 4; i++) {
			final double l_p = l_m[i][i];
			for (int j = 0; j < 8; j++) {
				l_m[i][j] /= l_p;
			}
			for (int r = 0; r < 4; r++) {
				if (r != i) {
					final double l_f = l_m[r][i];
					for (int j = 0; j < 8; j++) {
						l_m[r][j] -= l_f * l_m[i][j];
					}
				}
			}
		}
		final double l_h = l_m[0][4] + l_m[1][5];
		return new double[] {Math.sqrt(l_h + l_m[2][6]), Math.sqrt(l_h), Math.sqrt(l_m[2][6])};
	}

	/** Speed in metres per second. */
	public float speedMetresPerSecond() {
		return this.speed / 3.6f;
	}

	/** Speed in knots, as NMEA gives it. */
	public float speedKnots() {
		return this.speed / 1.852f;
	}

	/** The sentences of this fix in the order a SiRF receiver sends them: GGA, GSA, GSV..., RMC. */
	public String toNmea() {
		final Calendar l_utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		l_utc.setTime(new Date(this.time));
		final String l_clock = pad(l_utc.get(Calendar.HOUR_OF_DAY), 2) + pad(l_utc.get(Calendar.MINUTE), 2)
				+ pad(l_utc.get(Calendar.SECOND), 2) + "." + pad(l_utc.get(Calendar.MILLISECOND), 3);
		final String l_date = pad(l_utc.get(Calendar.DAY_OF_MONTH), 2) + pad(l_utc.get(Calendar.MONTH) + 1, 2)
				+ pad(l_utc.get(Calendar.YEAR) % 100, 2);
		final String l_position = angle(this.latitude, 2) + (this.latitude < 0 ? ",S," : ",N,")
				+ angle(this.longitude, 3) + (this.longitude < 0 ? ",W" : ",E");
		final StringBuffer l_out = new StringBuffer();
		sentence(l_out, "GPGGA," + l_clock + "," + l_position + ",1," + pad(PRN.length, 2) + "," + tenths(this.hdop)
				+ "," + tenths(this.altitude) + ",M,,M,,");
		final StringBuffer l_gsa = new StringBuffer("GPGSA,A,3,");
		for (int i = 0; i < 12; i++) {
			l_gsa.append(i < PRN.length ? pad(PRN[i], 2) : "").append(',');
		}
		sentence(l_out, l_gsa.append(tenths(this.pdop)).append(',').append(tenths(this.hdop)).append(',')
				.append(tenths(this.vdop)).toString());
		final int l_messages = (PRN.length + 3) / 4;
		for (int m = 0; m < l_messages; m++) {
			final StringBuffer l_gsv = new StringBuffer("GPGSV," + l_messages + "," + (m + 1) + "," + pad(PRN.length, 2));
			for (int k = m * 4; k < m * 4 + 4 && k < PRN.length; k++) {
				// signal to noise grows with the elevation: less air on the way
				l_gsv.append(',').append(pad(PRN[k], 2)).append(',').append(pad(ELEVATION[k], 2)).append(',')
						.append(pad(this.azimuths[k], 3)).append(',').append(pad(25 + ELEVATION[k] / 3, 2));
			}
			sentence(l_out, l_gsv.toString());
		}
		sentence(l_out, "GPRMC," + l_clock + ",A," + l_position + "," + tenths(speedKnots()) + ","
				+ tenths(this.course) + "," + l_date + ",,,A");
		return l_out.toString();
	}

	/** $body*checksum CR LF; the checksum is the XOR of the body's characters, in two hex digits. */
	private static void sentence(final StringBuffer a_out, final String a_body) {
		int l_sum = 0;
		for (int i = 0; i < a_body.length(); i++) {
			l_sum ^= a_body.charAt(i);
		}
		a_out.append('$').append(a_body).append('*').append("0123456789ABCDEF".charAt(l_sum >> 4))
				.append("0123456789ABCDEF".charAt(l_sum & 15)).append("\r\n");
	}

	/** (d)ddmm.mmmm of the angle's size. */
	private static String angle(final double a_degrees, final int a_degreeDigits) {
		final long l_units = Math.round(Math.abs(a_degrees) * 600000.0); // ten-thousandths of a minute
		final int l_minutes = (int) (l_units % 600000);
		return pad((int) (l_units / 600000), a_degreeDigits) + pad(l_minutes / 10000, 2) + "." + pad(l_minutes % 10000, 4);
	}

	private static String tenths(final float a_value) {
		final int l_tenths = Math.round(Math.abs(a_value) * 10);
		return (a_value < 0 && l_tenths != 0 ? "-" : "") + l_tenths / 10 + "." + l_tenths % 10;
	}

	private static String pad(final int a_value, final int a_digits) {
		final String l_text = String.valueOf(a_value);
		return "0000000".substring(0, Math.max(0, a_digits - l_text.length())) + l_text;
	}
}
