/*
 * Sends one SMS in the background on request. The loop polls GameCanvas.connectState and sleeps
 * while it is 0. On 1 it opens an sms connection to address, sends body as a text message, and
 * sets the state to 2 whether or not sending succeeded. The loop runs until App.thread is cleared.
 */
package lines;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
	String address;

	String body;

	public SmsSender(GameCanvas canvas) {
		GameCanvas.connectState = 0;
	}

	public final void run() {
		while (App.thread != null) {
			switch (GameCanvas.connectState) {
			case 0:
				try {
					Thread.sleep(100L);
				} catch (Exception ignored) {
				}
				break;


			case 1:
				MessageConnection conn = null;
				String name = "sms://" + address;
				try {
					conn = (MessageConnection) Connector.open(name);
					TextMessage textMessage = (TextMessage) conn.newMessage("text");
					textMessage.setAddress(name);
					textMessage.setPayloadText(body);
					conn.send(textMessage);
				} catch (Throwable e) {

				} finally {
					try {
						if (conn != null) {
							conn.close();
						}
					} catch (Throwable e) {
					}
				}
				GameCanvas.connectState = 2;
				break;

			default:
				break;
			}
			Thread.yield();
		}
	}
}
