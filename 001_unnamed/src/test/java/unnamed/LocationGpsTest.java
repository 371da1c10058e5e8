package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import stubs.gps.Fix;
import stubs.gps.Track;

/** 001's internal GPS (LocationTracker, ThreadedLocationListener, LocationFixHandler) through the JSR-179 stand-in. */
public class LocationGpsTest {
	@Test
	public void followsTheTrackAndIsAbsentWithoutOne() throws Exception {
		// the phone grants every permission
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, (proxy, method, args) -> "checkPermission".equals(method.getName()) ? 1 : null));
		final MIDlet midlet = new MIDlet() {
			protected void startApp() {}
			protected void pauseApp() {}
			protected void destroyApp(boolean unconditional) {}
		};
		final PositionTracker tracker = new PositionTracker(new WorkScheduler(3, 1000), new Host(midlet)) {};
		final Track track = Track.shared(Track.DEFAULT);
		System.setProperty(Track.PROPERTY, Track.DEFAULT);
		try {
			tracker.states[0].dispatch();
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !tracker.isRecentFix();) {
				Thread.sleep(100);
			}
			synchronized (tracker) {
				assertTrue("fix from the provider", tracker.isRecentFix());
				assertEquals(1, tracker.getMode());
				assertEquals(90, tracker.getAltitudeLimit());
				int matches = 0;
				for (int i = 0; i < track.size(); i++) {
					final Fix f = track.fix(i, 0);
					if (Math.abs((int) (f.latitude * 1.19304647111E07) - tracker.getLatRaw()) <= 2
							&& Math.abs((int) (f.longitude * 1.19304647111E07) - tracker.getLonRaw()) <= 2) {
						assertEquals((int) (f.speedMetresPerSecond() / 0.5144456f), (int) tracker.speed);
						assertEquals((int) f.course, tracker.heading);
						matches++;
					}
				}
				assertEquals("the position is one of the track's", 1, matches);
			}
		} finally {
			tracker.disconnect();
			System.clearProperty(Track.PROPERTY);
		}
		tracker.states[0].dispatch();
		assertEquals("no built-in GPS: unavailable", 4, tracker.getState());
		tracker.disconnect();
	}
}
