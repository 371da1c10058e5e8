package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.gps.BluetoothGps;
import stubs.gps.Fix;
import stubs.gps.Track;

/** 001's Bluetooth GPS (BluetoothScanner, then BluetoothNmeaReader) against the emulated receiver. */
public class BluetoothGpsTest {
	private String url;
	private boolean gps;
	private boolean finished;

	@Test
	public void findsTheReceiverAndFollowsTheTrack() throws Exception {
		final Track track = Track.load(Track.DEFAULT);
		BluetoothGps.start(track);
		final PositionTracker tracker = new PositionTracker(new WorkScheduler(3, 1000), null) {};
		tracker.setEnabled(true); // also read altitude and satellites
		final BluetoothDiscovery bluetooth = (BluetoothDiscovery) tracker.states[1];
		bluetooth.start3(new StatusListener() {
			public void onFinished() {
				synchronized (BluetoothGpsTest.this) {
					finished = true;
					BluetoothGpsTest.this.notifyAll();
				}
			}

			public void notifyStatus(String name, String value, boolean flag) {
				if ("GPS receiver".equals(name)) {
					url = value;
					gps = flag;
				}
			}
		});
		synchronized (this) {
			for (long end = System.currentTimeMillis() + 30000; !finished && System.currentTimeMillis() < end;) {
				wait(500);
			}
		}
		assertNotNull("receiver found", url);
		assertTrue(url, url.startsWith("btspp://" + BluetoothGps.ADDRESS + ":1"));
		assertTrue("device class taken for a GPS", gps);

		bluetooth.url = url;
		bluetooth.dispatch();
		try {
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !tracker.isRecentFix();) {
				Thread.sleep(200);
			}
			synchronized (tracker) {
				assertTrue("fix from the receiver", tracker.isRecentFix());
				assertEquals(90, tracker.getAltitudeLimit());
				int matches = 0;
				for (int i = 0; i < track.size(); i++) {
					final Fix f = track.fix(i, 0);
					if (Math.abs(f.latitude * 11930464.7 - tracker.getLatRaw()) < 200
							&& Math.abs(f.longitude * 11930464.7 - tracker.getLonRaw()) < 200) {
						assertEquals((int) (Math.round(f.speedKnots() * 10) / 10f), (int) tracker.speed);
						assertEquals((int) f.course, tracker.heading);
						matches++;
					}
				}
				assertEquals("the position is one of the track's", 1, matches);
			}
		} finally {
			tracker.disconnect();
		}
	}

	/**
	 * A receiver that cannot be reached is tried again after a pause (10 s); stop during that pause returns at once and ends the connector's thread instead of waiting the pause out.
	 */
	@Test
	public void stopDuringTheRetryPauseReturnsAtOnce() throws Exception {
		BluetoothGps.startRadio();
		final PositionTracker tracker = new PositionTracker(new WorkScheduler(3, 1000), null) {};
		final ParserConnector connector = new ParserConnector(tracker, "btspp://" + BluetoothGps.ADDRESS + ":7", 1, 10000, 5000, 5);
		connector.start2();
		Thread pausing = null;
		for (long end = System.currentTimeMillis() + 20000; pausing == null && System.currentTimeMillis() < end;) {
			for (final java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				for (final StackTraceElement frame : e.getValue()) {
					if ("sleepBeforeRetry".equals(frame.getMethodName())) {
						pausing = e.getKey();
					}
				}
			}
			Thread.sleep(50);
		}
		assertNotNull("the connector pauses before a retry", pausing);
		final long start = System.currentTimeMillis();
		connector.stop();
		pausing.join(3000);
		assertTrue("stop took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 3000);
		assertFalse("the connector's thread ended", pausing.isAlive());
	}
}
