import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The speaker image is a strip of 3 equal frames. Screen size 1 uses it unscaled, and any other size
 * scales it first.
 */
public final class SpeakerAnimation {
	private Image speakerImage;
	private int x;
	private int y;
	private int frameWidth;

	public SpeakerAnimation(int screenSize, float scale) throws IOException {
		if (screenSize == 1) {
			this.speakerImage = Image.createImage("/speaker.png");
		} else {
			this.speakerImage = ImageScaler.scaleImage(Image.createImage("/speaker.png"), scale, 3);
		}

		this.frameWidth = this.speakerImage.getWidth() / 3;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private void drawFrame(Graphics g, int frame) {
		g.drawRegion(this.speakerImage, frame * this.frameWidth, 0, this.frameWidth, this.speakerImage.getHeight(), 0, this.x, this.y, 0);
	}

	public final void paint(Graphics g) {
		// Cycles frames 0, 1, 2 over 12 ticks, four ticks each. The frame is chosen by PlayCanvas.tick
		// alone.
		if (PlayCanvas.tick % 12 < 4) {
			this.drawFrame(g, 0);
		} else if (PlayCanvas.tick % 12 < 8) {
			this.drawFrame(g, 1);
		} else {
			this.drawFrame(g, 2);
		}
	}
}
