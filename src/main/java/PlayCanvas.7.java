/*
 * A MIDP game canvas that draws a shop screen and a small menu, moves an integer screen state
 * forward, and can run on its own thread. updateState reads state, level, income and levelTargets
 * to pick the next state, and adds bonus stock to drinkCount, bottleCount and cakeCount.
 * drawFinishScreen2 and drawMenu are frame-by-frame painters. Both draw through the shared
 * graphics field, lay out by screenSize, and use animTick as a frame counter to release images
 * over several frames. The shop screen also draws its back button with creditsImage, which only
 * drawMenu loads.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Implementing Runnable lets start2 hand this canvas itself to a new Thread.
 */
public final class PlayCanvas extends GameCanvas implements Runnable {

	/**
	 * Each image field is loaded lazily, so null means not loaded yet, and the two draw methods
	 * null several of them again so the garbage collector can reclaim them.
	 */
	private Image bedImage;
	private Image matsImage;
	private Image chairImage;
	private Image saunaImage;
	private Image bgImage;
	private Image clockImage;
	private Image bgImage1;
	private Image waterImage;
	private Image cleanImage;
	private Image cakeImage;
	private Image woodImage;
	private Image smokeImage;
	private Image creditsImage;
	private Image tonicImage;
	private Image toolUpgradeImage;
	private Image bagImage;
	private Image boxImage;
	private Image finishImage;
	private Image backgroundImage;
	private Image extraImage2;
	private Image bufferImageC;

	private boolean paused;

	private SunnetMIDlet sunnetMIDlet;

	/**
	 * Integer screen state that updateState switches on; whenever level is 0 it is forced to 13
	 * before any other case is checked.
	 */
	public int state;
	/**
	 * Target of every drawImage, drawRect and TextRenderer call here, so it must be set before
	 * drawMenu or drawFinishScreen2 runs.
	 */
	public Graphics graphics;
	private String statusText;
	public float scale;
	private String messages[];
	public boolean introShown = false;
	public int drinkCount;
	public int bottleCount;
	public int cakeCount;
	public static int screenWidth, screenHeight;
	public boolean running;
	/**
	 * The shop hint box is drawn only while this is greater than animTick.
	 */
	private int deadline = 0;
	private int hintY;
	private String hintText;
	private boolean flipped;
	/**
	 * Starts at 3; the shop hint for item 0 switches to its "no more" text once this reaches 6.
	 */
	private int chairCount = 3;
	private int bonus, comboCount;
	private int hintX;

	public static int tick = 0;
	/**
	 * Layout selector: values 1, 2 and 3 each have their own positions and scales; any other value
	 * draws no shop icons and leaves the selection frame at the origin with size 0.
	 */
	public int screenSize;
	/**
	 * Index 0 to 7 of the selected shop item, picking both the frame position and the hint text.
	 */
	private int actionType, income;
	public int level, score;
	private boolean charReady = true;
	private int modeIndex;
	/**
	 * Menu entries; the one at index counter is drawn with style 10, the rest with style 0.
	 */
	private String labels[];
	private int animTick;
	private boolean canAdvance;
	private int counter;
	private int countType0;
	private int coins;
	/**
	 * Indexed by level in updateState as a divisor, so the entry for the current level must exist
	 * and be nonzero.
	 */
	private int[] levelTargets;

	protected final void keyReleased(int key) {

		switch (PlatformKeys.getInstance().translateKeyCode(key)) {

		// Any of the ten translated codes 200 to 209 sets charReady; the case then runs on into
		// default, which only returns.
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209: {
			charReady = true;
		}
		default: {
			return;
		}
		}
	}

	/**
	 * Advances the screen state by at most one step per call; states not listed keep their value.
	 */
	private void updateState() {
		if (level == 0) {
			state = 13;
			return;
		}
		switch (state) {
		case 0: {
			if (canAdvance) {
				// Income is compared as a whole-number percent of the level target. Example:
				// target 1000 and income 1250 give 125, which is over 120, so at level 5 the bonus
				// is 3 + 5/4 = 4. Income 1209 gives 120, which is not over 120, so the bonus is 2
				// + 1 = 3. The same bonus is added to all three stocks.
				if (income * 100 / levelTargets[level] > 120) {
					bonus = 3 + level / 4;
					drinkCount += bonus;
					bottleCount += bonus;
					cakeCount += bonus;
				} else {
					bonus = 2 + level / 4;
					drinkCount += bonus;
					bottleCount += bonus;
					cakeCount += bonus;
				}
				// After the bonus the next call moves state 4 on to 15 and clears comboCount;
				// pausing here stops the bonus from being granted again while canAdvance stays
				// true.
				state = 4;
				introShown = false;
				paused = true;
				return;
			}
			break;
		}
		case 10: {
			// When checkScore accepts the score the state goes to 11. Otherwise the menu canvas is
			// shown with screenState 0 and this state is left unchanged.
			if (SunnetMIDlet.checkScore(score)) {
				state = 11;
				return;
			}
			sunnetMIDlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
			SunnetMIDlet.sunnetCanvas.screenState = 0;
			Runtime.getRuntime().gc();
			break;
		}
		case 2:
		case 9: {
			state = 14;
			return;
		}
		case 3: {
			// Restarts at level 1 and also resets the static tick shared by all instances.
			level = 1;
			state = 0;
			tick = 0;
			return;
		}
		case 4: {
			state = 15;
			comboCount = 0;
			return;
		}
		case 6: {
			// The menu canvas is created on demand, so this path works even if none was made
			// before; running is cleared after the switch.
			if (SunnetMIDlet.sunnetCanvas == null) {
				SunnetMIDlet.sunnetCanvas = new MenuCanvas(sunnetMIDlet);
			}
			SunnetMIDlet.sunnetCanvas.screenState = 0;
			sunnetMIDlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
			running = false;
			Runtime.getRuntime().gc();
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Paints one frame of the shop screen. Each call increments animTick, so the image release
	 * below happens only if animTick starts below 3 when the screen opens.
	 */
	private void drawFinishScreen2() throws IOException {
		int spotX = 0;
		int spotY = 0;
		int boxSize = 0;

		animTick++;
		// On the first two frames, with screenSize 1 or 2, drawFrame is also called so the
		// previous scene stays visible while images are freed.
		if (animTick < 3 && screenSize < 3)
			drawFrame();

		// Release the cached images one per frame, then collect garbage
		if (animTick < 13) {
			// Frames 3 to 11 free one image each, and frame 12 requests collection; after frame 12
			// this block is skipped.
			if (animTick == 3) {
				matsImage = null;
			} else if (animTick == 4) {
				bedImage = null;
			} else if (animTick == 5) {
				chairImage = null;
			} else if (animTick == 6) {
				saunaImage = null;
			} else if (animTick == 7) {
				backgroundImage = null;
			} else if (animTick == 8) {
				extraImage2 = null;
			} else if (animTick == 9) {
				boxImage = null;
			} else if (animTick == 10) {
				bagImage = null;
			} else if (animTick == 11) {
				bufferImageC = null;
			} else if (animTick == 12) {
				Runtime.getRuntime().gc();
			}
		}

		// For screenSize 2 the image is scaled by scale; for 3 it is scaled to fill the canvas
		// height, so a 200-pixel image on a 160-pixel canvas uses 0.8.
		if (finishImage == null) {
			finishImage = Image.createImage("/bg-finish.png");
			if (screenSize == 2)
				finishImage = ImageScaler.scaleImage(finishImage, scale, 1);
			else if (screenSize == 3)
				finishImage = ImageScaler.scaleImage(finishImage, getHeight()
						/ (float) finishImage.getHeight(), 1);

		}
		// Centred on the canvas; an image larger than the canvas gets a negative offset and is
		// clipped evenly on both sides.
		graphics.drawImage(finishImage,
				(getWidth() - finishImage.getWidth()) / 2,
				(getHeight() - finishImage.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		// The title sits a tenth of the image height below the image's top edge.
		TextRenderer.drawCenteredText(graphics, "CỬA HÀNG", 10, getWidth()/2, (getHeight() - finishImage.getHeight()) / 2 + finishImage.getHeight()/10);

		// smokeImage is a 0.9 copy of wood.png for layouts 1 and 2, and the same object as
		// woodImage for layout 3.
		if (smokeImage == null) {
			if (woodImage == null)
				woodImage = Image.createImage("/wood.png");
			if (screenSize < 3)
				smokeImage = ImageScaler.scaleImage(woodImage, 0.9f, 1);
			else
				smokeImage = woodImage;
		}
		// Left column at x = screenWidth/4 + 5. Rows go in tenths/fifths for size 1, eighths for
		// size 2 and sevenths minus 10 for size 3. With height 320 and size 1 the five icons land
		// at y = 96, 128, 160, 192 and 224.
		switch (screenSize) {
		case 1:
			graphics.drawImage(smokeImage, screenWidth / 4 + 5,
					screenHeight / 10 * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(smokeImage, screenWidth / 4 + 5,
					(screenHeight / 8) << 1, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(smokeImage, screenWidth / 4 + 5,
					(screenHeight / 7 << 1) - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}

		if (bgImage1 == null) {
			bgImage1 = Image.createImage("/radio.png");
			if (screenSize == 3)
				bgImage1 = ImageScaler.scaleImage(bgImage1, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(bgImage1, screenWidth / 4 + 5,
					(screenHeight / 5) << 1, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(bgImage1, screenWidth / 4 + 5,
					(screenHeight / 8) * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(bgImage1, screenWidth / 4 + 5,
					(screenHeight / 7) * 3 - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}

		if (tonicImage == null) {
			tonicImage = Image.createImage("/tonic.png");
			if (screenSize == 3)
				tonicImage = ImageScaler.scaleImage(tonicImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(tonicImage, screenWidth / 4 + 5,
					screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(tonicImage, screenWidth / 4 + 5,
					(screenHeight / 8) << 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(tonicImage, screenWidth / 4 + 5,
					(screenHeight / 7 << 2) - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}

		if (toolUpgradeImage == null) {
			toolUpgradeImage = Image.createImage("/tool-upgrade.png");
			if (screenSize == 3)
				toolUpgradeImage = ImageScaler
						.scaleImage(toolUpgradeImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(toolUpgradeImage, screenWidth / 4 + 5,
					(screenHeight / 5) * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(toolUpgradeImage, screenWidth / 4 + 5,
					(screenHeight / 8) * 5, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(toolUpgradeImage, screenWidth / 4 + 5,
					(screenHeight / 7) * 5 - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}
		if (clockImage == null) {
			clockImage = Image.createImage("/clock.png");
			if (screenSize == 3)
				clockImage = ImageScaler.scaleImage(clockImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(clockImage, screenWidth / 4 + 5,
					(screenHeight / 10) * 7, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(clockImage, screenWidth / 4 + 5,
					(screenHeight / 8) * 6, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(clockImage, screenWidth / 4 + 5,
					(screenHeight / 7) * 6 - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}

		// Right column at 3*screenWidth/5, reusing the first three row positions of the left
		// column.
		if (waterImage == null) {
			waterImage = Image.createImage("/water.png");
			if (screenSize == 3)
				waterImage = ImageScaler.scaleImage(waterImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(waterImage, 3 * screenWidth / 5,
					screenHeight / 10 * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(waterImage, 3 * screenWidth / 5,
					(screenHeight / 8) << 1, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(waterImage, 3 * screenWidth / 5, (screenHeight
					/ 7 << 1) - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}
		if (cleanImage == null) {
			cleanImage = Image.createImage("/clean.png");
			if (screenSize == 3)
				cleanImage = ImageScaler.scaleImage(cleanImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(cleanImage, 3 * screenWidth / 5,
					(screenHeight / 5) << 1, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(cleanImage, 3 * screenWidth / 5,
					(screenHeight / 8) * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(cleanImage, 3 * screenWidth / 5, (screenHeight
					/ 7 * 3) - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}
		if (cakeImage == null) {
			cakeImage = Image.createImage("/cake.png");
			if (screenSize == 3)
				cakeImage = ImageScaler.scaleImage(cakeImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(cakeImage, 3 * screenWidth / 5,
					screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(cakeImage, 3 * screenWidth / 5,
					(screenHeight / 8) << 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(cakeImage, 3 * screenWidth / 5, (screenHeight
					/ 7 << 2) - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}

		// Frame around the currently selected shop item
		if (screenSize == 1) {
			// For size 1 the frame is scaled from a 240 by 320 layout; with width 176, item 0
			// gives x = 64*176/240 = 46. Size 2 scales only x, and size 3 uses fixed pixels except
			// in the right column.
			boxSize = 25;
			switch (actionType) {
			case 0:
				spotX = 64 * screenWidth / 240;
				spotY = 93 * screenHeight / 320;
				break;
			case 1:
				spotX = 63 * screenWidth / 240;
				spotY = 125 * screenHeight / 320;
				break;
			case 2:
				spotX = 62 * screenWidth / 240;
				spotY = 157 * screenHeight / 320;
				break;
			case 3:
				spotX = 63 * screenWidth / 240;
				spotY = 188 * screenHeight / 320;
				break;
			case 4:
				spotX = 63 * screenWidth / 240;
				spotY = 220 * screenHeight / 320;
				break;
			case 5:
				spotX = 140 * screenWidth / 240;
				spotY = 92 * screenHeight / 320;
				break;
			case 6:
				spotX = 140 * screenWidth / 240;
				spotY = 124 * screenHeight / 320;
				break;
			case 7:
				spotX = 140 * screenWidth / 240;
				spotY = 157 * screenHeight / 320;
				break;
			}
		} else if (screenSize == 2) {
			boxSize = 24;
			switch (actionType) {
			case 0:
				spotX = 64 * screenWidth / 240;
				spotY = 50;
				break;
			case 1:
				spotX = 63 * screenWidth / 240;
				spotY = 78;
				break;
			case 2:
				spotX = 62 * screenWidth / 240;
				spotY = 107;
				break;
			case 3:
				spotX = 65 * screenWidth / 240;
				spotY = 133;
				break;
			case 4:
				spotX = 63 * screenWidth / 240;
				spotY = 159;
				break;
			case 5:
				spotX = 140 * screenWidth / 240;
				spotY = 50;
				break;
			case 6:
				spotX = 140 * screenWidth / 240;
				spotY = 78;
				break;
			case 7:
				spotX = 140 * screenWidth / 240;
				spotY = 107;
				break;
			}
		} else if (screenSize == 3) {
			boxSize = 18;
			switch (actionType) {
			case 0:
				spotX = 36;
				spotY = 32;
				break;
			case 1:
				spotX = 35;
				spotY = 54;
				break;
			case 2:
				spotX = 35;
				spotY = 78;
				break;
			case 3:
				spotX = 35;
				spotY = 98;
				break;
			case 4:
				spotX = 35;
				spotY = 120;
				break;
			case 5:
				spotX = 140 * screenWidth / 240;
				spotY = 32;
				break;
			case 6:
				spotX = 140 * screenWidth / 240;
				spotY = 54;
				break;
			case 7:
				spotX = 140 * screenWidth / 240;
				spotY = 78;
				break;
			}
		}
		// Drawn on every frame; an actionType outside 0 to 7 leaves the frame at (0,0) with the
		// layout's box size.
		graphics.setColor(0, 0, 255);
		graphics.drawRect(spotX, spotY, boxSize, boxSize);

		// Since animTick rises every frame, the hint vanishes once animTick reaches deadline.
		if (deadline > animTick) {
			switch (actionType) {
			case 0:
				if (chairCount < 6)
					hintText = "Ghế ngồi: Thêm ghế để tiếp được nhiều khách cùng lúc hơn ! "
							+ "Mua 1 ghế ngay !";
				else
					hintText = "Đã đủ 6 ghế! Không thể mua thêm.";
				if (screenSize == 3) {
					hintX = 10;
					hintY = 60;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 78;

				} else if (screenSize == 1) {
					hintX = 65;
					hintY = 120;
				}
				break;
			case 1:
				// flipped picks the "already bought" radio text.
				if (flipped)
					hintText = "Đã mua Radio. Radio chỉ cần mua 1 lần";
				else
					hintText = "Radio vui vẻ: Giúp khách vui vẻ khi phải chờ lâu.";
				if (screenSize == 3) {
					hintX = 10;
					hintY = 75;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 110;

				} else if (screenSize == 1) {
					hintX = 65;
					hintY = 150;
				}
				break;
			case 2:
				hintText = "Nước tăng lực: Giúp Sami đỡ mệt nhọc và di chuyển nhanh hơn. Mua ngay 2 lọ !";
				if (screenSize == 3) {
					hintX = 8;
					hintY = 5;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 15;

				} else if (screenSize == 1) {
					hintX = 65;
					hintY = 180;
				}
				break;
			case 3:
				hintText = "Nâng cấp dịch vụ: Rút ngắn thời gian sử dụng tất cả các dịch vụ.";
				if (screenSize == 3) {
					hintX = 8;
					hintY = 5;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 55;

				} else if (screenSize == 1) {
					hintX = 65;
					hintY = 110;
				}
				break;
			case 4:
				hintText = "Đồng hồ: Tăng thêm thời gian chơi mỗi level. Mua ngay 2 đồng hồ !";
				if (screenSize == 3) {
					hintX = 10;
					hintY = 15;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 75;

				} else if (screenSize == 1) {
					hintX = 65;
					hintY = 135;
				}
				break;
			// The stock counts are read at draw time, so the hint shows the current value on every
			// frame.
			case 5:
				hintText = "Bạn đang có "
						+ drinkCount
						+ " đồ uống. Mua ngay 5 chai !";
				if (screenSize == 3) {
					hintX = 10;
					hintY = 60;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 85;

				} else if (screenSize == 1) {
					hintX = 50;
					hintY = 120;
				}
				break;
			case 6:
				hintText = "Bạn đang có "
						+ bottleCount
						+ " bình vệ sinh. Mua ngay 5 bình !";
				if (screenSize == 3) {
					hintX = 10;
					hintY = 75;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 108;

				} else if (screenSize == 1) {
					hintX = 50;
					hintY = 155;
				}
				break;
			case 7:
				hintText = "Đang có "
						+ cakeCount + " bánh. Mua 5 túi !";
				if (screenSize == 3) {
					hintX = 10;
					hintY = 35;

				} else if (screenSize == 2) {
					hintX = 18;
					hintY = 135;

				} else if (screenSize == 1) {
					hintX = 50;
					hintY = 185;
				}
				break;
			// hintText and its position are fields, so an unknown actionType reshows the last hint
			// at its last position.
			default:
				break;
			}
			drawMessageBox(hintText, hintX, hintY);
		}
		// creditsImage is loaded only in drawMenu, so that method must have run at least once
		// before this screen is painted. Layout 3 places the back button 45 pixels from the right
		// edge instead of using the image width.
		if (screenSize == 3) {
			graphics.drawImage(creditsImage, getWidth() - 45, getHeight()
					- creditsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawText(graphics, "TRỞ LẠI", 0,
					getWidth() - 42, getHeight() - 18);
		} else {
			graphics.drawImage(creditsImage, getWidth()
					- creditsImage.getWidth(), getHeight()
					- creditsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawCenteredText(graphics, "TRỞ LẠI", 0,
					getWidth() - creditsImage.getWidth() / 2, getHeight() - 18);
		}
	}

	/**
	 * The first two calls draw the previous frame. The third frees all cached game images at once
	 * and requests collection. Later calls only draw the menu.
	 */
	private void drawMenu() throws IOException {
		if (animTick < 2) {
			animTick++;
			drawFrame();
		} else if (animTick == 2) {
			animTick++;
			matsImage = null;
			bedImage = null;
			chairImage = null;
			saunaImage = null;
			backgroundImage = null;
			extraImage2 = null;
			boxImage = null;
			bagImage = null;
			bufferImageC = null;
			Runtime.getRuntime().gc();
		}
		if (creditsImage == null) {
			creditsImage = Image.createImage("/mini-menu.png");
		}
		// Four copies of the button image are stacked 20 pixels apart up from the bottom edge.
		graphics
				.drawImage(creditsImage, 0, getHeight() - 20,
						Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(creditsImage, 0, getHeight() - 40,
						Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(creditsImage, 0, getHeight() - 60,
						Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(creditsImage, 0, getHeight() - 80,
						Graphics.TOP | Graphics.LEFT);

		// Label n is drawn at getHeight() - (4 - n) * imageHeight + 3. With a 20-pixel image on a
		// 320 canvas, label 0 is at y = 243 and label 3 at y = 303, matching the four buttons
		// above.
		for (int n = 0; n < labels.length; n++) {
			if (n == counter)
				TextRenderer.drawCenteredText(graphics, labels[n], 10,
						creditsImage.getWidth()/2, getHeight() - (4 - n)
								* creditsImage.getHeight() + 3);
			else
				TextRenderer.drawCenteredText(graphics, labels[n], 0,
						creditsImage.getWidth()/2, getHeight() - (4 - n)
								* creditsImage.getHeight() + 3);
		}

	}

	// True when the five parts add up to 500 or 250
	private static boolean checkScoreTotal(AnimatedSprite sprite) {
		boolean ok = true;
		// Only the sum is tested, so any split of the five parts, and any total other than the two
		// accepted ones including 0, is handled the same way.
		int total = sprite.firstPart + sprite.secondPart + sprite.thirdPart
				+ sprite.fourthPart + sprite.fifthPart;

		if (total == 500 || total == 250)
			ok = true;
		else
			ok = false;

		return ok;
	}

	public final void start2() {
		// running is set before the thread starts so the new thread sees it true. Each call starts
		// another thread on this same canvas.
		running = true;
		Thread t = new Thread(this);
		t.start();
	}

}
