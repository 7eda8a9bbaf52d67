/*
 * Draws an animated sprite whose image is a strip of ten equal-width frames. Each animate method
 * is meant to be called once per frame: it places the sprite, keeps it inside a two-frame pair,
 * swaps within that pair on a PlayCanvas.tick beat and paints it onto the game's graphics.
 * animateAtLeftMid and animateAt also draw one of two bubble images, chosen by the shared
 * game.bubbleFlip flag, and they place, step and paint game.careSprite beside the sprite. The
 * bubble images are loaded only in animateAtLeftMid, and animateAt draws them without loading them
 * itself.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BubbleSprite extends Sprite {
	private PlayCanvas game;

	public BubbleSprite(Image image, PlayCanvas game) {
		// Each frame is a tenth of the image's width at full image height, so a 400-pixel-wide
		// strip gives 40-pixel frames.
		super(image, image.getWidth() / 10, image.getHeight());
		this.game = game;
		this.setVisible(true);
	}

	public final void animateIdle(int xPos, int yPos) {
		this.setPosition(xPos, yPos);
		// Coming from another animation, the frame lies outside this pair, so it is reset first;
		// the swap below stays inside the pair only when it starts there.
		if (this.getFrame() != 0 && this.getFrame() != 1) {
			this.setFrame(0);
		}

		if (PlayCanvas.tick % 30 == 1) {
			this.setFrame(1 - this.getFrame());
		}

		this.paint(this.game.graphics);
	}

	public final void animateWalk(int xPos, int yPos) {
		this.setPosition(xPos, yPos);
		if (this.getFrame() != 6 && this.getFrame() != 7) {
			this.setFrame(6);
		}

		if (PlayCanvas.tick % 20 == 1) {
			// 13 - f swaps 6 and 7 (13 - 6 = 7, 13 - 7 = 6), once every 20 ticks.
			this.setFrame(13 - this.getFrame());
		}

		this.paint(this.game.graphics);
	}

	public final void animateWalkUp(int xPos, int yPos) {
		this.setPosition(xPos, yPos);
		if (this.getFrame() != 2 && this.getFrame() != 3) {
			this.setFrame(2);
		}

		if (PlayCanvas.tick % 20 == 1) {
			this.setFrame(5 - this.getFrame());
		}

		this.paint(this.game.graphics);
	}

	public final void animateAtLeftMid() throws IOException {
		this.setPosition(ScreenPoint.positions[4].x, ScreenPoint.positions[4].y);
		this.game.careSprite.setPosition(this.getX() - PlayCanvas.screenWidth / 5,
				this.getY());
		// The images are loaded once and kept on the game; a null first image means neither one is
		// loaded yet.
		if (this.game.bubbleImageA == null) {
			this.game.bubbleImageA = Image.createImage("/bubble1.png");
			this.game.bubbleImageB = Image.createImage("/bubble2.png");
			// getWidth here is one frame's width, so for frames narrower than 200 pixels both
			// bubbles are scaled by game.scale.
			if (this.getWidth() < 200) {
				this.game.bubbleImageA = ImageScaler.scaleImage(this.game.bubbleImageA, this.game.scale, 1);
				this.game.bubbleImageB = ImageScaler.scaleImage(this.game.bubbleImageB, this.game.scale, 1);
			}
		}

		if (this.game.bubbleFlip) {
			this.game.graphics.drawImage(this.game.bubbleImageA,
					this.getX() - PlayCanvas.screenWidth / 6,
					this.getY() + PlayCanvas.screenHeight / 12, 0);
		} else {
			this.game.graphics.drawImage(this.game.bubbleImageB,
					this.getX() - PlayCanvas.screenWidth / 7,
					this.getY() + PlayCanvas.screenHeight / 16, 0);
		}

		if (this.getFrame() != 4 && this.getFrame() != 5) {
			this.setFrame(4);
		}

		if (PlayCanvas.tick % 5 == 1) {
			// 9 - f swaps 4 and 5 every 5 ticks, faster than the idle and walk loops.
			this.setFrame(9 - this.getFrame());
		}

		this.game.careSprite.setVisible(true);
		// The careSprite frame advance and the bubble flip share the 5-tick beat with the sprite toggle, so they
		// stay in step.
		if (PlayCanvas.tick % 5 == 1) {
			this.game.careSprite.nextFrame();
			this.game.bubbleFlip = !this.game.bubbleFlip;
		}

		this.game.careSprite.paint(this.game.graphics);
		this.paint(this.game.graphics);
	}

	public final void animateAt(int position) {
		this.setPosition(ScreenPoint.positions[position].x, ScreenPoint.positions[position].y);
		// Position 1 puts the bubble and careSprite up and to the left, 4 and 7 reuse the
		// left-below offsets of animateAtLeftMid, and any other index puts them to the right.
		if (position == 1) {
			if (this.game.bubbleFlip) {
				this.game.graphics.drawImage(this.game.bubbleImageA, this.getX() - PlayCanvas.screenWidth / 7, this.getY() - PlayCanvas.screenHeight / 12, 0);
			} else {
				this.game.graphics.drawImage(this.game.bubbleImageB, this.getX() - PlayCanvas.screenWidth / 8, this.getY() - PlayCanvas.screenHeight / 16, 0);
			}

			this.game.careSprite.setPosition(this.getX() - PlayCanvas.screenWidth / 5, this.getY() - this.game.getHeight() / 16);
		} else if (position != 4 && position != 7) {
			if (this.game.bubbleFlip) {
				this.game.graphics.drawImage(this.game.bubbleImageA, this.getX() + PlayCanvas.screenWidth / 4, this.getY() + PlayCanvas.screenHeight / 12, 0);
			} else {
				this.game.graphics.drawImage(this.game.bubbleImageB, this.getX() + PlayCanvas.screenWidth / 3, this.getY() + PlayCanvas.screenHeight / 16, 0);
			}

			this.game.careSprite.setPosition(this.getX() + PlayCanvas.screenWidth / 3, this.getY() + this.game.getHeight() / 10);
		} else {
			if (this.game.bubbleFlip) {
				this.game.graphics.drawImage(this.game.bubbleImageA, this.getX() - PlayCanvas.screenWidth / 6, this.getY() + PlayCanvas.screenHeight / 12, 0);
			} else {
				this.game.graphics.drawImage(this.game.bubbleImageB, this.getX() - PlayCanvas.screenWidth / 7, this.getY() + PlayCanvas.screenHeight / 16, 0);
			}

			this.game.careSprite.setPosition(this.getX() - PlayCanvas.screenWidth / 5, this.getY());
		}

		// Positions 6 and 9 use frames 8 and 9, swapped by 17 - f; the other positions use 4 and
		// 5.
		if (position != 6 && position != 9) {
			if (this.getFrame() != 4 && this.getFrame() != 5) {
				this.setFrame(4);
			}

			if (PlayCanvas.tick % 5 == 1) {
				this.setFrame(9 - this.getFrame());
			}
		} else {
			if (this.getFrame() != 8 && this.getFrame() != 9) {
				this.setFrame(8);
			}

			if (PlayCanvas.tick % 5 == 1) {
				this.setFrame(17 - this.getFrame());
			}
		}

		this.game.careSprite.setVisible(true);
		if (PlayCanvas.tick % 5 == 1) {
			this.game.careSprite.nextFrame();
			this.game.bubbleFlip = !this.game.bubbleFlip;
		}

		// The bubble is drawn first, then careSprite, then this sprite, so the sprite ends up on
		// top.
		this.game.careSprite.paint(this.game.graphics);
		this.paint(this.game.graphics);
	}
}
