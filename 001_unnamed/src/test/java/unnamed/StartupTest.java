package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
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

import stubs.server001.Server001;

/** Starts MIDletBoot from its JAD in MicroEmulator's headless device against the server stand-in. */
public class StartupTest {

	@Test
	public void diag() throws Exception {
		final Server001 l_server = Server001.create();
		final int l_port = l_server.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(l_port));
		System.setProperty("IMEI", "350000000000001");
		System.setProperty("IMSI", "262010000000001");
		try {
			final Common l_emulator = start();
			l_emulator.initMIDlet(true);
			Thread.sleep(15000);
			final Object l_midlet = MIDletBridge.getCurrentMIDlet();
			final ClassLoader l_loader = l_midlet.getClass().getClassLoader();
			System.out.println("DIAG current action " + get(l_loader, "unnamed.ScreenManager", "currentAction"));
			System.out.println("DIAG displayable " + MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
			final Object l_nav = Class.forName("unnamed.NavigationController", true, l_loader).getMethod("getInstance").invoke(null);
			final Object l_screens = l_nav.getClass().getMethod("getSettingsStore").invoke(l_nav);
			final Object[] l_items = (Object[]) l_screens.getClass().getMethod("getItems").invoke(l_screens);
			System.out.println("DIAG popups " + (l_items == null ? 0 : l_items.length));
			for (int i = 0; l_items != null && i < l_items.length; i++) {
				final List<String> l_texts = new ArrayList<String>();
				texts(l_items[i], l_texts, new java.util.IdentityHashMap<Object, Object>(), 4);
				System.out.println("DIAG popup " + l_items[i] + " " + l_texts);
			}
		} finally {
			l_server.stop();
		}
	}

	private static void texts(final Object a_object, final List<String> a_texts, final java.util.Map<Object, Object> a_seen, final int a_depth) throws Exception {
		if (a_object == null || a_depth < 0 || a_seen.containsKey(a_object)) {
			return;
		}
		a_seen.put(a_object, a_object);
		if (a_object instanceof String) {
			a_texts.add((String) a_object);
			return;
		}
		if (a_object.getClass().isArray()) {
			if (!a_object.getClass().getComponentType().isPrimitive()) {
				for (final Object l_element : (Object[]) a_object) {
					texts(l_element, a_texts, a_seen, a_depth - 1);
				}
			}
			return;
		}
		if (!a_object.getClass().getName().startsWith("unnamed.")) {
			return;
		}
		for (Class<?> l_class = a_object.getClass(); l_class.getName().startsWith("unnamed."); l_class = l_class.getSuperclass()) {
			for (final Field l_field : l_class.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(l_field.getModifiers()) && !l_field.getType().isPrimitive()) {
					l_field.setAccessible(true);
					texts(l_field.get(a_object), a_texts, a_seen, a_depth - 1);
				}
			}
		}
	}

	private static Object get(final ClassLoader a_loader, final String a_class, final String a_field) throws Exception {
		final Field l_field = Class.forName(a_class, true, a_loader).getDeclaredField(a_field);
		l_field.setAccessible(true);
		return l_field.get(null);
	}

	private static Common start() {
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
				return false;
			}
		};
		final Common l_emulator = new Common(l_context);
		final List<String> l_params = new ArrayList<String>();
		l_params.add("--rms");
		l_params.add("memory");
		l_params.add(new File("MIDletBoot.jad").getAbsolutePath());
		l_emulator.initParams(l_params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		return l_emulator;
	}
}
