import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

/**
 * Sends one text SMS on its own thread and reports success to the given canvas.
 */
public final class SmsSender implements Runnable {
	private MessageConnection c;
	private TextMessage m;
	private PlayCanvas canvas;
	private String text, num;

	public SmsSender(String text, String num, PlayCanvas canvas) {

		m = null;
		this.canvas = canvas;
		this.text = text;
		this.num = num;
	}

	public final void run() {
		try {
			c = (MessageConnection) Connector.open("sms://" + num);

			m = (TextMessage) c.newMessage("text");

			m.setPayloadText(text);

			c.send(m);

			if (canvas != null) {
				canvas.updateStats();
				// notify needs the caller to hold the canvas monitor; without it this throws,
				// which the catch below absorbs.
				canvas.notify();
			}
			
			c.close(); // giai phong cac bien

		} catch (Exception e) {
			try {
				if (c != null) {
					c.close();
				}
				return;
			} catch (IOException ex) {
				return;
			}
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException ex) {
			}
		}
	}
}
