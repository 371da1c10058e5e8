/*
 * Stand-in: MicroEmulator's own org.microemu.cldc.sms.Connection (microemu-jsr-120) answers every
 * Connector.open("sms://...") with null. This one, ahead of it on the class path, gives a
 * MessageConnection over a loopback network inside this JVM: a message sent to port P (any number)
 * reaches the server connection "sms://:P" opened last here, if one is open; otherwise it just leaves.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
	/** Open server connections by port. */
	private static final Hashtable<String, Sms> SERVERS = new Hashtable<String, Sms>();

	public javax.microedition.io.Connection openConnection(final String a_name, final int a_mode, final boolean a_timeouts)
			throws IOException {
		return new Sms(a_name);
	}

	/** The port of an sms URL ("sms://+49123:16235" → "16235"), or null without one. */
	static String port(final String a_url) {
		final int l_colon = a_url.indexOf(':', "sms://".length());
		return l_colon < 0 ? null : a_url.substring(l_colon + 1);
	}

	static final class Sms implements MessageConnection {
		private final String url;
		private final boolean server;
		private final Vector<Message> inbox = new Vector<Message>();
		private MessageListener listener;
		private boolean closed;

		Sms(final String a_url) throws IOException {
			if (!a_url.startsWith("sms://")) {
				throw new IllegalArgumentException(a_url);
			}
			this.url = a_url;
			this.server = a_url.startsWith("sms://:");
			if (this.server) {
				SERVERS.put(port(a_url), this);
			}
		}

		public Message newMessage(final String a_type) {
			return newMessage(a_type, this.server ? null : this.url);
		}

		public Message newMessage(final String a_type, final String a_address) {
			if (TEXT_MESSAGE.equals(a_type)) {
				return new Text(a_address);
			}
			if (BINARY_MESSAGE.equals(a_type)) {
				return new Binary(a_address);
			}
			throw new IllegalArgumentException(a_type);
		}

		public int numberOfSegments(final Message a_message) {
			final int l_length = a_message instanceof TextMessage
					? String.valueOf(((TextMessage) a_message).getPayloadText()).length() : ((Binary) a_message).data.length;
			final int l_one = a_message instanceof TextMessage ? 160 : 140;
			return l_length <= l_one ? 1 : (l_length + l_one - 8) / (l_one - 7);
		}

		public Message receive() throws IOException, InterruptedIOException {
			synchronized (this.inbox) {
				while (this.inbox.isEmpty()) {
					if (this.closed) {
						throw new InterruptedIOException("closed");
					}
					try {
						this.inbox.wait(500);
					} catch (final InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
				return this.inbox.remove(0);
			}
		}

		public void send(final Message a_message) throws IOException, InterruptedIOException {
			if (this.closed) {
				throw new IOException("closed");
			}
			final String l_address = a_message.getAddress();
			if (l_address == null) {
				throw new IllegalArgumentException("no address");
			}
			final Sms l_to = l_address.indexOf(':', "sms://".length()) < 0 ? null : SERVERS.get(port(l_address));
			if (l_to == null) {
				return;
			}
			final Basic l_copy = a_message instanceof TextMessage ? (Basic) new Text("sms://+0") : new Binary("sms://+0");
			if (l_copy instanceof Text) {
				((Text) l_copy).setPayloadText(((TextMessage) a_message).getPayloadText());
			} else {
				((Binary) l_copy).setPayloadData(((BinaryMessage) a_message).getPayloadData());
			}
			l_to.deliver(l_copy);
		}

		void deliver(final Message a_message) {
			synchronized (this.inbox) {
				this.inbox.addElement(a_message);
				this.inbox.notifyAll();
			}
			final MessageListener l_listener = this.listener;
			if (l_listener != null) {
				new Thread() {
					public void run() {
						l_listener.notifyIncomingMessage(Sms.this);
					}
				}.start();
			}
		}

		public void setMessageListener(final MessageListener a_listener) throws IOException {
			if (this.closed) {
				throw new IOException("closed");
			}
			this.listener = a_listener;
		}

		public void close() throws IOException {
			this.closed = true;
			if (this.server) {
				synchronized (SERVERS) {
					if (SERVERS.get(port(this.url)) == this) {
						SERVERS.remove(port(this.url));
					}
				}
			}
		}
	}

	abstract static class Basic implements Message {
		private String address;
		private final Date timestamp = new Date();

		Basic(final String a_address) {
			this.address = a_address;
		}

		public String getAddress() {
			return this.address;
		}

		public void setAddress(final String a_address) {
			this.address = a_address;
		}

		public Date getTimestamp() {
			return this.timestamp;
		}
	}

	static final class Text extends Basic implements TextMessage {
		private String text;

		Text(final String a_address) {
			super(a_address);
		}

		public String getPayloadText() {
			return this.text;
		}

		public void setPayloadText(final String a_text) {
			this.text = a_text;
		}
	}

	static final class Binary extends Basic implements BinaryMessage {
		byte[] data = new byte[0];

		Binary(final String a_address) {
			super(a_address);
		}

		public byte[] getPayloadData() {
			return this.data;
		}

		public void setPayloadData(final byte[] a_data) {
			this.data = a_data == null ? new byte[0] : a_data;
		}
	}
}
