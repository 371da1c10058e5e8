/*
 * Stand-in for a Bluetooth GPS receiver: a second device on BlueCove's in-process emulated radio
 * (bluecove-emu, which must be on the class path when it runs), discoverable, with the device
 * class of a GPS receiver (uncategorized major class, positioning service class; name and class
 * come from /bluecove.emulator.properties), offering the serial-port service (UUID 0x1101, RFCOMM channel 1). Every client that connects
 * gets the NMEA sentences of a Track, one fix a second, until it hangs up.
 *
 * startRadio() puts the calling process on the emulated radio: it starts the in-process emulator
 * and gives every thread that has no Bluetooth stack of its own (the phone's) one shared device.
 * The emulator is set up with the calls bluecove-emu's EmulatorTestsHelper makes
 * (startInProcessServer, useThreadLocalEmulator): this compiles against BlueCove alone.
 * main starts both, then hands its remaining arguments to the main class they name, e.g.
 *   java -Dgps.track=/gps/track.csv stubs.gps.BluetoothGps org.microemu.app.Main app.jad
 */
package stubs.gps;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.MicroeditionConnector;

public final class BluetoothGps implements Runnable {
	/** The receiver's address on the emulated radio (its name and class are keyed by it). */
	public static final String ADDRESS = "0B10000000A0";
	/** Positioning service class bit of the class of device. */
	private static final int POSITIONING = 0x10000;
	private static final String URL = "btspp://localhost:0000110100001000800000805F9B34FB;name=NMEA;authenticate=false;encrypt=false";

	private static boolean radio;

	private final Track track;
	private StreamConnectionNotifier notifier;
	private Object stack;
	private IOException failure;

	private BluetoothGps(final Track a_track) {
		this.track = a_track;
	}

	/** Starts the in-process emulated radio (once) and puts every thread without a stack of its own on one device. */
	public static synchronized void startRadio() throws BluetoothStateException {
		if (radio) {
			return;
		}
		useEmulator(null);
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		LocalDevice.getLocalDevice();
		radio = true;
	}

	/** EmulatorTestsHelper.useThreadLocalEmulator(null, address): a new device of its own (any free address for null) for this thread, on the in-process emulator. */
	private static void useEmulator(final String a_address) throws BluetoothStateException {
		BlueCoveImpl.useThreadLocalBluetoothStack();
		BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
		BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", "0");
		BlueCoveImpl.setConfigProperty("bluecove.deviceID", null);
		BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", a_address);
		BlueCoveImpl.getThreadBluetoothStackID();
	}

	/** Switches the receiver on; it is discoverable and its service registered when this returns. */
	public static BluetoothGps start(final Track a_track) throws IOException {
		startRadio();
		final BluetoothGps l_gps = new BluetoothGps(a_track);
		final Thread l_thread = new Thread(l_gps, "BluetoothGps");
		l_thread.setDaemon(true);
		synchronized (l_gps) {
			l_thread.start();
			while (l_gps.notifier == null && l_gps.failure == null) {
				try {
					l_gps.wait();
				} catch (InterruptedException e) {
					throw new IOException("interrupted");
				}
			}
		}
		if (l_gps.failure != null) {
			throw l_gps.failure;
		}
		return l_gps;
	}

	/** Switches the receiver off: no more connections; open ones end at their next write. */
	public void stop() {
		try {
			this.notifier.close();
		} catch (IOException e) {
		}
	}

	/** The receiver itself: its own device on the radio, accepting serial-port clients. */
	public void run() {
		final StreamConnectionNotifier l_notifier;
		try {
			useEmulator(ADDRESS);
			final LocalDevice l_device = LocalDevice.getLocalDevice();
			l_device.setDiscoverable(DiscoveryAgent.GIAC);
			l_notifier = (StreamConnectionNotifier) MicroeditionConnector.open(URL);
			final ServiceRecord l_record = l_device.getRecord(l_notifier);
			l_record.setDeviceServiceClasses(POSITIONING);
			synchronized (this) {
				this.stack = BlueCoveImpl.getThreadBluetoothStackID();
				this.notifier = l_notifier;
				notifyAll();
			}
		} catch (IOException e) {
			synchronized (this) {
				this.failure = e;
				notifyAll();
			}
			return;
		}
		try {
			while (true) {
				final StreamConnection l_connection = l_notifier.acceptAndOpen();
				final Thread l_feed = new Thread(new Runnable() {
					public void run() {
						feed(l_connection);
					}
				}, "BluetoothGps-feed");
				l_feed.setDaemon(true);
				l_feed.start();
			}
		} catch (IOException e) {
			// switched off
		}
	}

	/** Sends the fix in force, then each next one as it comes due, until the client hangs up. */
	private void feed(final StreamConnection a_connection) {
		BlueCoveImpl.setThreadBluetoothStackID(this.stack);
		try {
			final OutputStream l_out = a_connection.openOutputStream();
			long l_now = System.currentTimeMillis();
			while (true) {
				l_out.write(this.track.fixAt(l_now).toNmea().getBytes("US-ASCII"));
				l_out.flush();
				final long l_next = this.track.nextFixTime(l_now);
				while ((l_now = System.currentTimeMillis()) < l_next) {
					Thread.sleep(l_next - l_now);
				}
			}
		} catch (IOException e) {
			// hung up
		} catch (InterruptedException e) {
		} finally {
			try {
				a_connection.close();
			} catch (IOException e) {
			}
		}
	}

	/** Starts the radio and the receiver on the track of -Dgps.track (default /gps/track.csv), then runs args[0].main(rest). */
	public static void main(final String[] a_args) throws Exception {
		if (a_args.length == 0) {
			throw new IllegalArgumentException("usage: BluetoothGps <main class> [arguments]");
		}
		start(Track.fromProperty());
		final String[] l_rest = new String[a_args.length - 1];
		System.arraycopy(a_args, 1, l_rest, 0, l_rest.length);
		final Method l_main = Class.forName(a_args[0]).getMethod("main", new Class[] {String[].class});
		l_main.invoke(null, new Object[] {l_rest});
	}
}
