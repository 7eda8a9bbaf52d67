/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * only the members this game calls.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String text);
}
