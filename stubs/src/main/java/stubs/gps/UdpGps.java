/*
 * Stand-in for the GPS feed of 002's emulator mode: sends the NMEA sentences of a Track over UDP,
 * one datagram per fix, one fix a second, to localhost port 5002 (where 002's DatagramListener
 * listens), until stopped. As a program:
 *   java -Dgps.track=/gps/track.csv stubs.gps.UdpGps [port]
 */
package stubs.gps;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpGps implements Runnable {
	public static final int PORT = 5002;

	private final Track track;
	private final int port;
	private volatile boolean running = true;

	public UdpGps(final Track a_track, final int a_port) {
		this.track = a_track;
		this.port = a_port;
	}

	public void stop() {
		this.running = false;
	}

	/** Sends the fix in force, then each next one as it comes due. */
	public void run() {
		DatagramSocket l_socket = null;
		try {
			l_socket = new DatagramSocket();
			final InetAddress l_host = InetAddress.getByName("localhost");
			long l_now = System.currentTimeMillis();
			while (this.running) {
				final byte[] l_data = this.track.fixAt(l_now).toNmea().getBytes("US-ASCII");
				l_socket.send(new DatagramPacket(l_data, l_data.length, l_host, this.port));
				final long l_next = this.track.nextFixTime(l_now);
				while ((l_now = System.currentTimeMillis()) < l_next) {
					Thread.sleep(l_next - l_now);
				}
			}
		} catch (IOException e) {
			System.err.println("UdpGps: " + e);
		} catch (InterruptedException e) {
		} finally {
			if (l_socket != null) {
				l_socket.close();
			}
		}
	}

	public static void main(final String[] a_args) throws IOException {
		new UdpGps(Track.fromProperty(), a_args.length > 0 ? Integer.parseInt(a_args[0]) : PORT).run();
	}
}
