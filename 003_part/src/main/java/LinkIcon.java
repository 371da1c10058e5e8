/*
 * A MIDlet that, on start, launches a thread to pass its Link property to the platform and then
 * destroys itself whether or not that request succeeds.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Opens the URL given by the "Link" application property and then exits.
 */
public class LinkIcon extends MIDlet {
	protected void startApp() throws MIDletStateChangeException {
		// The request runs on its own thread, so startApp returns without waiting for
		// platformRequest.
		Starter l_s = new Starter(this);
		l_s.start();
	}

	protected void pauseApp() {}

	protected void destroyApp(final boolean a_b) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	private static class Starter extends Thread {
		private final LinkIcon midlet;

		private Starter(final LinkIcon a_midlet) {
			super("Starter");
			this.midlet = a_midlet;
		}

		public void run() {
			try {
				final String l_link = this.midlet.getAppProperty("Link");
				this.midlet.platformRequest(l_link);
			}
			catch (final ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				try {
					// Placed in finally so the MIDlet exits even when the request throws;
					// destroyApp ignores its flag and calls notifyDestroyed.
					this.midlet.destroyApp(false);
				}
				catch (final MIDletStateChangeException e) {
					e.printStackTrace();
				}
			}
		}
	}


}
