/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * only the members this game calls.
 */
package javax.wireless.messaging;

/** A message whose payload is raw bytes. */
public interface BinaryMessage extends Message {

	byte[] getPayloadData();
}
