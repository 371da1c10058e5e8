/*
 * Stand-in: MicroEmulator has no handler for comm: URLs (MIDP's CommConnection, a serial port).
 * It looks one up as org.microemu.cldc.<scheme>.Connection; this one is the phone's GPS accessory
 * on any serial port: its input stream gives the NMEA sentences of the track (-Dgps.track, default
 * /gps/track.csv) that the Bluetooth receiver (stubs.gps.BluetoothGps) streams, one fix a second.
 */
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

import org.microemu.microedition.io.ConnectionImplementation;

import stubs.gps.Track;

public class Connection implements ConnectionImplementation {
	public javax.microedition.io.Connection openConnection(final String a_name, final int a_mode, final boolean a_timeouts)
			throws IOException {
		return new Port(Track.fromProperty());
	}

	static final class Port implements CommConnection {
		private final Track track;
		private volatile boolean closed;

		Port(final Track a_track) {
			this.track = a_track;
		}

		/** The sentences of the fix in force, then of each next one as it comes due, until closed. */
		public InputStream openInputStream() {
			return new InputStream() {
				private byte[] fix = new byte[0];
				private int at;
				private long next;

				public int read() throws IOException {
					final byte[] l_one = new byte[1];
					return read(l_one, 0, 1) < 0 ? -1 : l_one[0] & 0xff;
				}

				public int read(final byte[] a_into, final int a_offset, final int a_length) throws IOException {
					while (available() == 0) {
						if (Port.this.closed) {
							return -1;
						}
						try {
							Thread.sleep(Math.max(1, Math.min(100, this.next - System.currentTimeMillis())));
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
						}
					}
					final int l_count = Math.min(a_length, this.fix.length - this.at);
					System.arraycopy(this.fix, this.at, a_into, a_offset, l_count);
					this.at += l_count;
					return l_count;
				}

				/** What is left of the fix read last, or the whole next fix once it is due. */
				public int available() throws IOException {
					final long l_now = System.currentTimeMillis();
					if (this.at == this.fix.length && !Port.this.closed && l_now >= this.next) {
						this.fix = Port.this.track.fixAt(l_now).toNmea().getBytes("US-ASCII");
						this.at = 0;
						this.next = Port.this.track.nextFixTime(l_now);
					}
					return this.fix.length - this.at;
				}
			};
		}

		/** What the phone sends the accessory ($START, $STOP) is taken and not answered. */
		public OutputStream openOutputStream() {
			return new OutputStream() {
				public void write(final int a_byte) {
				}
			};
		}

		public DataInputStream openDataInputStream() {
			return new DataInputStream(openInputStream());
		}

		public DataOutputStream openDataOutputStream() {
			return new DataOutputStream(openOutputStream());
		}

		public int getBaudRate() {
			return 4800;
		}

		public int setBaudRate(final int a_baudRate) {
			return 4800;
		}

		public void close() {
			this.closed = true;
		}
	}
}
