/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.Message, which no package
 * registry serves: only the member that the game calls.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
