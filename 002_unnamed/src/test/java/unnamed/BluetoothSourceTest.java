package unnamed;

import static org.junit.Assert.assertEquals;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;

import org.junit.Test;

import stubs.gps.BluetoothGps;
import stubs.gps.Fix;
import stubs.gps.Track;

/** 002's Bluetooth GPS source (DefaultItemSource on GpsProvider) reading the emulated receiver. */
public class BluetoothSourceTest {
	private static BluetoothGps receiver;

	/** The receiver on the default track, switched on once for every test of this JVM (its address can be taken once). */
	static synchronized void receiverOn() throws Exception {
		if (receiver == null) {
			receiver = BluetoothGps.start(Track.load(Track.DEFAULT));
		}
	}

	@Test
	public void fixesFollowTheTrack() throws Exception {
		final Track track = Track.load(Track.DEFAULT);
		receiverOn();
		// the URL the pairing stores: the receiver's serial port, channel 1
		AppSettings.mapStyle = "btspp://" + BluetoothGps.ADDRESS + ":1";
		final DefaultItemSource source = new DefaultItemSource(false, false);
		source.setPosition(1);
		final RecordState fix = new RecordState();
		try {
			for (long end = System.currentTimeMillis() + 10000; source.findMatch(fix) < 2 && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
			}
			assertEquals(1, source.getPosition());
		} finally {
			source.activate();
		}
		assertEquals(1, fix.flags);
		int matches = 0;
		for (int i = 0; i < track.size(); i++) {
			final Fix f = track.fix(i, 0);
			if (Math.abs(f.latitude * 1e6 - fix.startTime) < 3 && Math.abs(f.longitude * 1e6 - fix.endTime) < 3) {
				assertEquals(f.speedMetresPerSecond() * 10, fix.speedTenths, 1.5);
				assertEquals((int) f.course, fix.heading);
				matches++;
			}
		}
		assertEquals("the last fix is one of the track's", 1, matches);
	}
}
