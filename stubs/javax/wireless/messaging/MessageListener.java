/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * only the members this game calls.
 */
package javax.wireless.messaging;

/** Told when a message has arrived on a server connection and can be received. */
public interface MessageListener {

	void notifyIncomingMessage(MessageConnection conn);
}
