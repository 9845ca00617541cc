/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.TextMessage, which no package
 * registry serves: only the member that the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
