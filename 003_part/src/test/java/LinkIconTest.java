import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the launcher from its JAD in MicroEmulator's headless device, as a user would. */
public class LinkIconTest {
	private final List<String> requests = new ArrayList<String>();
	private final CountDownLatch destroyed = new CountDownLatch(1);

	@Test
	public void handsTheJadLinkToThePlatformAndExits() throws Exception {
		final EmulatorContext l_context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return this.display;
			}

			public InputMethod getDeviceInputMethod() {
				return this.input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return this.deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return this.fonts;
			}

			public InputStream getResourceAsStream(final String a_name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(a_name);
			}

			public boolean platformRequest(final String a_url) {
				synchronized (LinkIconTest.this.requests) {
					LinkIconTest.this.requests.add(a_url);
				}
				return false;
			}
		};
		final Common l_emulator = new Common(l_context) {
			public void notifyDestroyed(final MIDletContext a_context) {
				LinkIconTest.this.destroyed.countDown();
				super.notifyDestroyed(a_context);
			}
		};
		final List<String> l_params = new ArrayList<String>();
		l_params.add("--rms");
		l_params.add("memory");
		l_params.add(new File("LinkIcon.jad").getAbsolutePath());
		l_emulator.initParams(l_params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		l_emulator.initMIDlet(true);

		assertTrue("the MIDlet destroys itself", this.destroyed.await(10, TimeUnit.SECONDS));
		synchronized (this.requests) {
			assertEquals(1, this.requests.size());
			assertEquals("http://www.example.com/", this.requests.get(0));
		}
	}
}
