/*
 * Stand-in for the operator's SMS service: the text message object that
 * org.microemu.cldc.sms.Connection creates and delivers in-process.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

/** A plain text message holding only its payload. */
final class SmsTextMessage implements TextMessage {
	private String text;

	SmsTextMessage(String text) {
		this.text = text;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
