/*
 * Stand-in for the operator's SMS service, for MicroEmulator's Connector
 * ("sms://" URLs): messages are routed in-process on this one device.
 *
 *   sms://:port         server connection on that port; receive() and the
 *                       listener get the texts sent to that port.
 *   sms://number:port   texts are delivered to this device's server
 *                       connection on that port (dropped if none is open).
 *   sms://number        premium SMS, i.e. a purchase: the operator answers
 *                       unpaid (send throws IOException) unless test code
 *                       has set Connection.paid to true.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/**
	 * Whether premium SMS (sent to a number without a port) are paid for.
	 * Only test code may set this; default false, so such a send fails.
	 */
	public static volatile boolean paid = false;

	/** Open server connections of this device: Integer port to Connection. */
	private static final Hashtable<Integer, Connection> servers = new Hashtable<Integer, Connection>();

	/** Destination number of a client connection; null for a server connection. */
	private String address;
	/** Port listened on (server) or sent to (client); -1 for a premium number. */
	private int port = -1;
	private boolean closed;
	private MessageListener listener;
	private final Vector<Message> queue = new Vector<Message>();

	public Connection() {
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		if (!name.startsWith("sms://")) {
			throw new IllegalArgumentException("not an sms URL: " + name);
		}
		String rest = name.substring("sms://".length());
		int colon = rest.indexOf(':');
		String number = colon < 0 ? rest : rest.substring(0, colon);
		if (colon >= 0) {
			try {
				port = Integer.parseInt(rest.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad port in " + name);
			}
			if (port < 0) {
				throw new IllegalArgumentException("bad port in " + name);
			}
		}
		if (number.length() == 0) {
			if (colon < 0) {
				throw new IllegalArgumentException("no number or port in " + name);
			}
			synchronized (servers) {
				Integer key = Integer.valueOf(port);
				if (servers.containsKey(key)) {
					throw new IOException("sms port " + port + " already in use");
				}
				servers.put(key, this);
			}
		} else {
			address = number;
		}
		return this;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("unsupported message type: " + type);
		}
		return new SmsTextMessage(null);
	}

	public void send(Message msg) throws IOException {
		if (msg == null) {
			throw new NullPointerException();
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("only text messages can be sent");
		}
		synchronized (this) {
			if (closed) {
				throw new IOException("connection closed");
			}
		}
		if (address == null) {
			throw new IOException("server connection has no destination address");
		}
		if (port < 0) {
			// Premium SMS: the operator bills it, or refuses when unpaid.
			if (!paid) {
				throw new IOException("premium SMS to " + address + " not paid");
			}
			return;
		}
		Connection target;
		synchronized (servers) {
			target = servers.get(Integer.valueOf(port));
		}
		if (target != null) {
			// Deliver a copy, so the sender may reuse its message object.
			target.deliver(new SmsTextMessage(((TextMessage) msg).getPayloadText()));
		}
		// No server open on that port: the message is dropped, as on a network.
	}

	private void deliver(Message msg) {
		final MessageListener l;
		synchronized (this) {
			if (closed) {
				return;
			}
			queue.addElement(msg);
			notifyAll();
			l = listener;
		}
		if (l != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					l.notifyIncomingMessage(Connection.this);
				}
			}, "sms-listener");
			t.setDaemon(true);
			t.start();
		}
	}

	public synchronized Message receive() throws IOException {
		if (address != null) {
			throw new IOException("receive on a client connection");
		}
		while (queue.isEmpty() && !closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException("receive interrupted");
			}
		}
		if (closed) {
			throw new IOException("connection closed");
		}
		Message msg = queue.elementAt(0);
		queue.removeElementAt(0);
		return msg;
	}

	public synchronized void setMessageListener(MessageListener listener) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		this.listener = listener;
	}

	public void close() throws IOException {
		if (address == null) {
			synchronized (servers) {
				Integer key = Integer.valueOf(port);
				if (servers.get(key) == this) {
					servers.remove(key);
				}
			}
		}
		synchronized (this) {
			closed = true;
			listener = null;
			queue.removeAllElements();
			notifyAll();
		}
	}
}
