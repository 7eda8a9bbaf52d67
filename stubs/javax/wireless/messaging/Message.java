/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * only the members this game calls.
 */
package javax.wireless.messaging;

/** A short message; the game only tells text and binary messages apart. */
public interface Message {
}
