package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.gps.Fix;
import stubs.gps.Track;
import stubs.gps.UdpGps;

/** 002's emulator-mode GPS source (DatagramListener on GpsProvider) fed by the UDP stand-in. */
public class DatagramGpsTest {
	@Test
	public void fixesFollowTheTrack() throws Exception {
		final Track track = Track.load(Track.DEFAULT);
		final DatagramListener listener = new DatagramListener();
		listener.setPosition(1);
		final UdpGps sender = new UdpGps(track, UdpGps.PORT);
		new Thread(sender).start();
		final RecordState fix = new RecordState();
		final long until = System.currentTimeMillis() + 10000;
		try {
			while (listener.findMatch(fix) < 3 && System.currentTimeMillis() < until) {
				Thread.sleep(100);
			}
			assertEquals(1, listener.getPosition());
		} finally {
			sender.stop();
			listener.stop();
		}
		assertTrue("fixes received: " + listener.getCount(), listener.getCount() >= 3);
		assertEquals(1, fix.flags);
		assertEquals(8, fix.satellites);
		assertEquals(90, fix.minValue);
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
