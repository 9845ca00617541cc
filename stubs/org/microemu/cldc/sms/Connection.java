/*
 * Stand-in for a phone's text messaging: the "sms" protocol for MicroEmulator's Connector, which
 * looks up org.microemu.cldc.<protocol>.Connection. Nothing is sent anywhere; send writes one line
 * to standard output with the message's address and text.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/**
	 * This ignores the name; in WMA the name presets the address of new messages.
	 */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		return new Connection();
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		Text text = (Text) msg;
		System.out.println("SMS to " + text.address + ": " + text.payload);
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		String address;

		String payload;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String data) {
			this.payload = data;
		}
	}
}
