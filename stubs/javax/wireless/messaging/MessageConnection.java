/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * only the members this game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection opened with Connector.open("sms://..."): a client connection
 * ("sms://number" or "sms://number:port") sends, a server connection
 * ("sms://:port") receives.
 */
public interface MessageConnection extends Connection {

	/** Message type for newMessage: a text message. */
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;

	/** Blocks until a message arrives on this server connection. */
	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
