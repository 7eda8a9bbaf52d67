/*
 * Draws and drives a game's start-up menu on a full-screen MIDP canvas and responds to the keypad.
 * A timer task repaints the canvas every 100 ms. paint chooses what to draw from screenState: the
 * seven-item main list, the three-item start sub-menu, the scrolling guide text, or the five-row
 * high-score table. keyPressed moves the selection indices and calls performAction. performAction
 * changes screenState, toggles the midlet's shared music player, flips the static language flag,
 * or builds a new PlayCanvas and hands the display to it. Images load on the first paint that
 * needs them and stay in fields.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class MenuCanvas extends Canvas implements MessageListener {

	public int screenState = 0; // 0=main menu, 1=sub-menu, 2=guide, 3=high
								// scores
	public static int language = 1; // 0=English, 1=Vietnamese
	private Timer timer;
	private TimerTask task;
	private boolean soundOn;
	/**
	 * selectedIndex indexes currentMenu, and scrollOffset is the first of the five rows shown.
	 * keyPressed keeps scrollOffset <= selectedIndex <= scrollOffset + 4, with scrollOffset in
	 * 0..2.
	 */
	private int selectedIndex = 0;
	private int scrollOffset = 0;
	/**
	 * These are package-private so RepaintTask can advance them; each cycles 0 through 10.
	 */
	int blinkPhase = 0;
	int pulsePhase = 0;
	/**
	 * Points at one of the two item arrays; it is set on each main-menu paint and by the language
	 * action.
	 */
	private String[] currentMenu;

	/**
	 * Position matters: performAction maps selectedIndex 0..6 to these entries in this order, and
	 * paint rewrites entry 2 with the current sound label every frame.
	 */
	private final String[] viMenuItems = new String[] { "V\u00C1N M\u1EDAI", "QUAY L\u1EA0I",
			"\u00C2M THANH", "ENGLISH", "H\u01AF\u1EDANG D\u1EAAN", "\u0110I\u1EC2M CAO", "THO\u00C1T" };

	private final String[] enMenuItems = new String[] { "NEW GAME", "BACK",
			"SOUND ON/OFF", "TI\u1EBENG VI\u1EC6T", "HELP", "HIGH SCORE",
			"EXIT" };

	private Font font;

	/**
	 * Holds the text of the last received message or receive error; the guide screen draws it.
	 */
	private String message;
	/**
	 * Scratch buffer, reallocated to each label's length before TextRenderer.encodeText fills it.
	 */
	private byte[] encodedText;
	/**
	 * These hold the canvas size once menu.png loads, and are forced to 240x320 when wider than
	 * 220. bgHeight / 4 sets the top of the high-score rows.
	 */
	private int bgWidth;
	private int bgHeight;
	/**
	 * Value passed to the TextRenderer draw calls: 10 for the selected row and 1 for the others.
	 */
	private int highlight;

	// Images
	public Image menuBackground;
	private Image menuPanel;
	public Image highScorePanel;
	public Image finishBackground;
	private Image arrowLeft, arrowRight;
	/**
	 * drawArrows counts this down from 10 to 0 and then resets it, so the arrows creep toward the
	 * label and jump back.
	 */
	private int arrowOffset;
	/**
	 * Selected sub-menu row, 0..2; the up and down keys wrap it.
	 */
	private int subMenuIndex;

	// Campaign/Practice sub-menu
	private String[] subMenuItems;

	private SunnetMIDlet midlet;

	// Guide
	private int guideX = getWidth() / 2 - 60;
	/**
	 * Pixels per frame that the title moves; its sign flips at either edge.
	 */
	private int guideDir = 3;
	/**
	 * Number of wrapped guide lines scrolled off the top.
	 */
	private int guideScroll = 0;
	/**
	 * 0 means not yet computed for this guide visit.
	 */
	private int linesPerPage = 0;
	/**
	 * '|' separates paragraphs and spaces separate words; drawGuide starts a new line at each '|'.
	 */
	private final String guideTextEn = " Working at Spa shop is very busy. Please, help Sami serve the customers!|Use 4 arrow keys to select the customer.|Press OK to choose the customer to service.|Use 1, 4, 6, 7, 9 to service.|Use  *, 0, # to take the item.|Please be quick because the customer won't be able to wait for a long time!|Tip:|Press 1,4,6,7,9 to choose customers when they want to use another service.|When customers want to use a service which is provided for another customer, double press 1,4,6,7,9 to bring them to chair.";
	private final String guideTextVi = "C\u00F4ng vi\u1EC7c \u1EDF ti\u1EC7m spa c\u1EE7a Sami th\u1EADt b\u1EADn r\u1ED9n. H\u00E3y gi\u00FAp Sami ph\u1EE5c v\u1EE5 nh\u00E9!|D\u00F9ng 4 ph\u00EDm chuy\u1EC3n h\u01B0\u1EDBng \u0111\u1EC3 ch\u1ECDn kh\u00E1ch.|Ph\u00EDm OK \u0111\u1EC3 ch\u1ECDn kh\u00E1ch ph\u1EE5c v\u1EE5.|C\u00E1c ph\u00EDm 1, 4, 6, 7, 9 \u0111\u1EC3 ph\u1EE5c v\u1EE5.|C\u00E1c ph\u00EDm *, 0, # \u0111\u1EC3 l\u1EA5y \u0111\u1ED3.|H\u00E3y nhanh tay nh\u00E9 v\u00EC kh\u00E1ch h\u00E0ng s\u1EBD kh\u00F4ng \u0111\u1EE3i qu\u00E1 l\u00E2u \u0111\u00E2u!|M\u1EB9o :|Khi kh\u00E1ch mu\u1ED1n l\u00E0m th\u00EAm d\u1ECBch v\u1EE5 th\u1EE9 hai, d\u00F9ng ph\u00EDm 1, 4, 6, 7, 9 \u0111\u1EC3 ch\u1ECDn kh\u00E1ch ph\u1EE5c v\u1EE5.|Khi c\u00E1c kh\u00E1ch h\u00E0ng c\u00F3 nhu c\u1EA7u d\u1ECBch v\u1EE5 tr\u00E1i ng\u01B0\u1EE3c nhau, b\u1EA5m ph\u00EDm 1, 4, 6, 7, 9 hai l\u1EA7n \u0111\u1EC3 \u0111\u01B0a kh\u00E1ch v\u1EC1 gh\u1EBF.";

	public MenuCanvas(SunnetMIDlet midlet) {

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		message = "no Message";
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		highlight = Font.STYLE_PLAIN;
		guideX = getWidth() / 2 - 60;
		guideDir = 3;
		guideScroll = 0;
		linesPerPage = 0;

		this.setFullScreenMode(true);

		this.midlet = midlet;
		timer = new Timer();
		task = new RepaintTask(this);
		// The repaint task starts immediately and then runs every 100 ms.
		timer.schedule(task, 0, 100);
	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		// The background loads once; its later size depends on the canvas width at that first
		// paint.
		if (menuBackground == null) {
			try {
				menuBackground = Image.createImage("/menu.png");
				bgWidth = getWidth();
				bgHeight = getHeight();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// On narrow screens the image is scaled by width/240 and height/320. For example, a
			// 240x320 source on a 176x208 canvas becomes 176x208.
			if (getWidth() < 200) {

				int srcWidth = menuBackground.getWidth();
				int srcHeight = menuBackground.getHeight();
				int targetWidth = srcWidth * getWidth() / 240;
				int targetHeight = srcHeight * getHeight() / 320;

				// nearest-neighbour resize: stretch the columns first, then the rows
				Image stretched = Image.createImage(targetWidth, srcHeight);
				Graphics stretchGraphics = stretched.getGraphics();
				// Step in 16.16 fixed point: source columns per target column. For 240 -> 176,
				// step = (240<<16)/176 = 89367, about 1.364. Starting pos at half a step makes
				// each target column sample near the centre of its span.
				int step = (srcWidth << 16) / targetWidth;
				int pos = step / 2;
				for (int col = 0; col < targetWidth; col++) {
					stretchGraphics.setClip(col, 0, 1, srcHeight);
					// The clip exposes one column, and shifting the whole image left by (pos >>
					// 16) - col puts source column pos >> 16 there. For example, col 1 has pos
					// 134050, so it shows source column 2.
					stretchGraphics.drawImage(menuBackground, col - (pos >> 16), 0, Graphics.TOP | Graphics.LEFT);
					pos += step;
				}

				Image scaled = Image.createImage(targetWidth, targetHeight);
				Graphics scaledGraphics = scaled.getGraphics();
				// Rows are sampled the same way, this time from the column-stretched image.
				step = (srcHeight << 16) / targetHeight;
				pos = step / 2;
				for (int row = 0; row < targetHeight; row++) {
					scaledGraphics.setClip(0, row, targetWidth, 1);
					scaledGraphics.drawImage(stretched, 0, row - (pos >> 16), Graphics.TOP | Graphics.LEFT);
					pos += step;
				}
				menuBackground = scaled;
			}
		}

		if (menuPanel == null) {
			try {
				menuPanel = Image.createImage("/white-menu.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The panel is halved on wide screens and scaled to 0.4 on screens 200 px wide or
			// less.
			if (getWidth() > 200)
				menuPanel = ImageScaler.scaleImage(menuPanel, 0.5f, 0);
			else
				menuPanel = ImageScaler.scaleImage(menuPanel, 0.4f, 0);
		}
		if (bgWidth > 220) {
			bgWidth = 240;
			bgHeight = 320;
		}

		g.drawImage(menuBackground, (getWidth() - menuBackground.getWidth()) / 2, (getHeight() - menuBackground.getHeight()) / 2, 0);
		g.drawImage(menuPanel, (getWidth() - menuPanel.getWidth()) / 2, (getHeight() - menuPanel.getHeight()) / 2, 0);

		// The label names the action that selecting it will take: when sound is on it offers to
		// turn it off. The write lands in the array itself, so it persists.
		if (soundOn) {
			if (language == 1)
				viMenuItems[2] = "T\u1EAET \u00C2M THANH";
			else
				enMenuItems[2] = "SOUND OFF";
		} else {
			if (language == 1)
				viMenuItems[2] = "B\u1EACT \u00C2M THANH";
			else
				enMenuItems[2] = "SOUND ON";
		}

		try {

			// The block is roughly centred: rows start at half of (height - 100) and sit 20 px
			// apart.
			int y = (getHeight() - 100) / 2;

			if (screenState == 0) {
				int startY = y;

				if (language == 0)
					currentMenu = enMenuItems;
				else
					currentMenu = viMenuItems;

				g.setFont(font);
				// Only five of the seven items are drawn, starting at scrollOffset. Because
				// scrollOffset never exceeds 2, i stays below 7.
				for (int i = scrollOffset; i < scrollOffset + 5; i++) {

					if (selectedIndex == i)
						highlight = 10;
					else
						highlight = 1;
					encodedText = new byte[currentMenu[i].length()];
					TextRenderer.encodeText(currentMenu[i], encodedText);
					TextRenderer.drawTextCentered(g, encodedText, 0, currentMenu[i].length(), (byte) Font.STYLE_PLAIN, highlight, getWidth() / 2, startY + (i - scrollOffset) * 20);
				}

				encodedText = new byte[currentMenu[selectedIndex].length()];
				TextRenderer.encodeText(currentMenu[selectedIndex], encodedText);
				// Half the pixel width of the selected label, so drawArrows can place one arrow on
				// each side with a 3 px gap.
				int w = TextRenderer.textWidth(encodedText, 0, currentMenu[selectedIndex].length(), (byte) Font.STYLE_PLAIN) / 2;
				drawArrows(g, w + 3, startY + (selectedIndex - scrollOffset) * 20);
				Runtime.getRuntime().gc();
			} else if (screenState == 1) {

				// The three sub-menu rows start at half of (height - 60), 20 px apart.
				y = (getHeight() - 60) / 2;
				if (finishBackground == null) {
					finishBackground = Image.createImage("/bg-finish.png");
					// On narrow screens the finish background is scaled so its height equals the
					// canvas height.
					if (getWidth() < 220) {
						finishBackground = ImageScaler.scaleImage(finishBackground, (float) getHeight() / finishBackground.getHeight(), 1);
					}
				}
				g.drawImage(finishBackground, (getWidth() - finishBackground.getWidth()) / 2, (getHeight() - finishBackground.getHeight()) / 2, 0);
				// The labels are rebuilt on every paint, so a language change shows on the next
				// frame.
				if (language == 1)
					subMenuItems = new String[] { "LUY\u1EC6N T\u1EACP", "CHI\u1EBEN D\u1ECACH", "TR\u1EDE L\u1EA0I" };
				else
					subMenuItems = new String[] { "PRACTICE", "CAMPAIGN", "BACK" };
				for (int i = 0; i < subMenuItems.length; i++) {
					if (subMenuIndex == i)
						highlight = 10;
					else
						highlight = 1;
					encodedText = new byte[subMenuItems[i].length()];
					TextRenderer.encodeText(subMenuItems[i], encodedText);
					TextRenderer.drawTextCentered(g, encodedText, 0, subMenuItems[i].length(), (byte) Font.STYLE_PLAIN, highlight, getWidth() / 2, y + i * 20);
				}
				encodedText = new byte[subMenuItems[subMenuIndex].length()];
				TextRenderer.encodeText(subMenuItems[subMenuIndex], encodedText);
				int w = TextRenderer.textWidth(encodedText, 0, subMenuItems[subMenuIndex].length(), (byte) Font.STYLE_PLAIN) / 2;
				drawArrows(g, w + 3, y + subMenuIndex * 20);
			} else if (screenState == 2) {

				g.setColor(0xffffff);
				g.drawString(message, getWidth() / 29, getHeight() / 2, 0);
				if (language == 1)
					drawGuide(g, guideTextVi, guideScroll);
				else
					drawGuide(g, guideTextEn, guideScroll);
			} else if (screenState == 3) {

				g.setColor(0xffffff);

				// This panel is shared with drawGuide: whichever screen needs it first loads it,
				// and it is scaled by width/240 below 200 px.
				if (highScorePanel == null) {
					highScorePanel = Image.createImage("/white-menu.png");
					if (getWidth() < 200) {
						highScorePanel = ImageScaler.scaleImage(highScorePanel, getWidth() / 240f, 0);
					}
				}

				Runtime.getRuntime().gc();
				g.drawImage(highScorePanel, (getWidth() - highScorePanel.getWidth()) / 2, (getHeight() - highScorePanel.getHeight()) / 2, 0);

				if (language == 1) {
					TextRenderer.drawCenteredText(g, "ĐIỂM CAO", 0, getWidth() / 2, getHeight() / 7);
					TextRenderer.drawText(g, "TÊN", 10, getWidth() / 4, getHeight() / 4);
					TextRenderer.drawText(g, "ĐIỂM", 10, 5 * getWidth() / 9, getHeight() / 4);
				} else if (language == 0) {
					TextRenderer.drawCenteredText(g, "HIGH SCORE", 0, getWidth() / 2, getHeight() / 7);
					TextRenderer.drawText(g, "NAME", 10, getWidth() / 4, getHeight() / 4);
					TextRenderer.drawText(g, "SCORE", 10, 5 * getWidth() / 9, getHeight() / 4);
				}

				// Up to five rows come from the midlet's static name and score arrays, 16 px apart
				// below bgHeight/4. A null name skips its row but keeps its slot.
				for (int i = 0; i < 5; i++) {
					if (SunnetMIDlet.sName[i] != null) {
						TextRenderer.drawText(g, "" + SunnetMIDlet.sName[i], 1, getWidth() / 4, (i + 1) * 16 + bgHeight / 4);
						TextRenderer.drawText(g, "" + SunnetMIDlet.scores[i], 1, 5 * getWidth() / 9, (i + 1) * 16 + bgHeight / 4);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * firstLine is the number of wrapped lines scrolled off the top; the method also records
	 * totalLines for the down-key limit.
	 */
	private void drawGuide(Graphics g, String guideText, int firstLine) throws IOException {
		// Computed once per guide visit and reset when the guide closes; a 320 px canvas gives
		// (320 - 30) / 15 = 19 lines.
		if (linesPerPage == 0) {
			linesPerPage = (getHeight() - 30) / 15;
		}

		if (highScorePanel == null) {
			highScorePanel = Image.createImage("/white-menu.png");
			if (getWidth() < 200) {
				highScorePanel = ImageScaler.scaleImage(highScorePanel, getWidth() / 240f, 0);
			}
		}

		g.drawImage(menuBackground, (getWidth() - menuBackground.getWidth()) / 2, (getHeight() - menuBackground.getHeight()) / 2, 0);
		g.drawImage(highScorePanel, (getWidth() - highScorePanel.getWidth()) / 2, (getHeight() - highScorePanel.getHeight()) / 2, 0);


		byte[] title = null;

		if (language == 1) {
			title = new byte[14];
			TextRenderer.encodeText("HƯỚNG DẪN CHƠI", title);
		} else {
			title = new byte[11];
			TextRenderer.encodeText("GAME GUIDES", title);
		}

		// the title bounces left and right around the centre
		if (guideX + TextRenderer.textWidth(title, 0, title.length, (byte) Font.STYLE_PLAIN) > getWidth() / 2 + 60 || guideX < getWidth() / 2 - 60)
			guideDir = -guideDir;
		guideX += guideDir;

		TextRenderer.drawText(g, title, 0, title.length, (byte) Font.STYLE_PLAIN, 2, guideX, 10);

		// wordBytes holds at most 20 bytes, so each word plus its trailing space must fit that
		// length.
		byte[] wordBytes = new byte[20];
		TextRenderer.encodeText(guideText, wordBytes);

		// line counts wrapped lines from the top of the text. lineX is the pen position: 24 for a
		// paragraph's first line and 12 after a wrap.
		int line = 0;
		int i = 0;
		int lineX = 24;
		String word = "";


		while (i < guideText.length()) {


			// A word ends at a space, a '|', or the last character; that last character is
			// appended first so the final word is complete.
			if (guideText.charAt(i) == ' ' || (guideText.charAt(i) == '|') || i == guideText.length() - 1) {

				if (i == guideText.length() - 1) {
					word += guideText.charAt(guideText.length() - 1);
				}
				TextRenderer.encodeText(word + " ", wordBytes);

				// Wrap before drawing if the word plus its trailing space would cross the right
				// edge.
				if (lineX + TextRenderer.textWidth(wordBytes, 0, word.length() + 1, (byte) Font.STYLE_PLAIN) > getWidth()) {
					line++;
					lineX = 12;
				}
				// Only lines from firstLine on are drawn, and only while the line's bottom stays
				// above the canvas edge. At height 320 the 19th visible line ends at 30 + 19 * 15
				// = 315 and is drawn; the 20th would end at 330 and is not.
				if ((line >= firstLine) && (30 + (line - firstLine + 1) * 15 < getHeight())) {
					TextRenderer.drawText(g, wordBytes, 0, word.length(), (byte) Font.STYLE_PLAIN, 1, lineX, 30 + (line - firstLine) * 15);
				}
				// The pen advances even for lines that are not drawn, so wrapping is the same at
				// every scroll position.
				lineX += TextRenderer.textWidth(wordBytes, 0, word.length() + 1, (byte) Font.STYLE_PLAIN);
				// A '|' ends the paragraph after its word, so the next word starts a new line at x
				// 24.
				if (guideText.charAt(i) == '|') {
					lineX = 24;
					line++;
				}
				// Skips the separator itself, then starts a new word.
				i++;
				word = "";
			}
			// Any other character extends the current word.
			if (i < guideText.length()) {
				word += guideText.charAt(i);

				i++;

			}
		}
		// When the guide text ends with a single character after a separator, that character is drawn on
		// its own.
		if (guideText.charAt(guideText.length() - 2) == ' ' || guideText.charAt(guideText.length() - 2) == '|') {
			TextRenderer.encodeText("" + guideText.charAt(guideText.length() - 1), wordBytes);
			TextRenderer.drawText(g, wordBytes, 0, 1, (byte) Font.STYLE_PLAIN, 1, lineX, 30 + line * 15);

		}
		// The down key reads this to cap guideScroll at totalLines - linesPerPage + 1.
		totalLines = line;

	}

	private int totalLines;

	/**
	 * Places the arrow images on either side of a label centred at width/2. halfWidth is half the
	 * label width plus a gap, and arrowOffset adds a 0 to 10 px animated spacing.
	 */
	private void drawArrows(Graphics g, int halfWidth, int y) throws IOException {
		if (arrowLeft == null) {
			arrowLeft = Image.createImage("/aL.png");

		}
		if (arrowRight == null) {
			arrowRight = Image.createImage("/aR.png");
		}
		// Each call moves the arrows 1 px inward from 10 down to 0, then back to 10, so the cycle
		// repeats every 11 calls.
		if (arrowOffset == 0) {
			arrowOffset = 10;
		} else
			arrowOffset--;
		g.drawImage(arrowLeft, getWidth() / 2 - halfWidth - arrowLeft.getWidth() - arrowOffset, y, 0);
		g.drawImage(arrowRight, getWidth() / 2 + halfWidth + arrowOffset, y, 0);
	}

	protected final void keyPressed(int key) {

		// PlatformKeys maps raw key codes into its own values. -203 and 225 both run
		// performAction, 221 and 222 move up and down, and the other listed codes only repaint.
		switch (PlatformKeys.getInstance().translateKeyCode(key)) {

		case -203:
			try {
				performAction();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			repaint();
			break;

		case -202:
			repaint();
			break;

		case -201:
			repaint();
			break;

		case 221: // up
			// Up from the first item wraps to the last and shows the bottom five rows
			// (selectedIndex 6, scrollOffset 2). Otherwise the window scrolls only when the
			// selection is on its top row.
			if (screenState == 0) {
				if (selectedIndex > 0) {
					if (scrollOffset == selectedIndex)
						scrollOffset--;
					selectedIndex--;
				} else {
					selectedIndex = currentMenu.length - 1;
					scrollOffset = currentMenu.length - 5;
				}
			} else if (screenState == 1) {
				if (subMenuIndex == 0)
					subMenuIndex = 2;
				else
					subMenuIndex--;
			} else if (screenState == 2) {
				// Guide scrolling stops at the first line.
				if (guideScroll > 0)
					guideScroll--;
			}
			repaint();
			break;

		case 222: // down
			if (screenState == 0) {
				// Down from the last item wraps to the top. Otherwise the window scrolls when the
				// selection is on its fifth row: selectedIndex 4 with scrollOffset 0 becomes 5 and
				// 1.
				if (selectedIndex < currentMenu.length - 1) {
					if (selectedIndex == scrollOffset + 4)
						scrollOffset++;
					selectedIndex++;
				} else {
					selectedIndex = 0;
					scrollOffset = 0;
				}
			} else if (screenState == 1) {
				if (subMenuIndex == 2)
					subMenuIndex = 0;
				else
					subMenuIndex++;
			} else if (screenState == 2) {
				// totalLines comes from the most recent guide paint.
				if (guideScroll < totalLines - linesPerPage + 1)
					guideScroll++;

			}
			repaint();
			break;

		case 223:
			repaint();
			break;

		case 224:
			repaint();
			break;

		case 225:
			try {
				performAction();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			repaint();
			break;

		default:
			// Unhandled key
			break;
		}

	}

	/**
	 * Acts on the highlighted row of the current screen. On the main menu: 0 opens the sub-menu, 1
	 * resumes, 2 toggles sound, 3 switches language, 4 shows the guide, 5 the high scores, 6
	 * exits.
	 */
	private void performAction() throws IOException, MediaException {

		switch (screenState) {
		case 0:
			switch (selectedIndex) {
			case 0:
				screenState = 1;
				break;
			case 1:
				// Resuming requires an existing game that is not over; it restarts that game's
				// loop and sets its state to 0.
				if ((midlet.spaCanvas != null) && (!midlet.spaCanvas.gameOver)) {
					midlet.display.setCurrent(midlet.spaCanvas);
					midlet.spaCanvas.startGameLoop();
					midlet.spaCanvas.state = 0;
				}
				break;
			case 2:
				soundOn = !soundOn;
				if (soundOn) {
					// Turning sound on creates the shared player through initMusic when none
					// exists.
					if (midlet.musicPlayer == null) {
						midlet.initMusic(null);
					}
					midlet.musicPlayer.start();
				} else {
					midlet.musicPlayer.stop();
					// The player is closed and dropped when muted so the next toggle creates a new
					// one through initMusic.
					midlet.musicPlayer.close();
					midlet.musicPlayer = null;
				}
				break;
			case 3:
				if (language == 1) {
					language = 0;
					currentMenu = enMenuItems;
				} else {
					language = 1;
					currentMenu = viMenuItems;
				}
				break;
			case 4:
				screenState = 2;
				break;
			case 5:
				screenState = 3;
				// Scores are reloaded through SunnetMIDlet.loadData before the screen draws its
				// static arrays.
				SunnetMIDlet.loadData();
				Runtime.getRuntime().gc();
				break;
			case 6:
				try {
					midlet.destroyApp(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			break;

		case 1:
			if (subMenuIndex == 0) {
				// Practice builds a fresh PlayCanvas that replaces any earlier game: 5 lives,
				// score 0, campaignMode false, state 12.
				midlet.spaCanvas = null;
				midlet.spaCanvas = new PlayCanvas(midlet);
				midlet.display.setCurrent(midlet.spaCanvas);
				midlet.spaCanvas.firstRun = true;
				midlet.spaCanvas.startGameLoop();

				midlet.spaCanvas.lives = 5;
				midlet.spaCanvas.maxLives = 5;
				midlet.spaCanvas.score = 0;
				midlet.spaCanvas.campaignMode = false;
				midlet.spaCanvas.state = 12;

				// Music restarts from the beginning only when sound is on, read through the
				// midlet's static sunnetCanvas.
				if (SunnetMIDlet.sunnetCanvas.soundOn) {
					if (midlet.musicPlayer == null) {
						midlet.initMusic(null);
					}
					midlet.musicPlayer.stop();
					midlet.musicPlayer.start();
				}
			} else if (subMenuIndex == 1) {
				// Campaign builds a fresh game at level 1 with target score 100 and campaignMode
				// true.
				midlet.spaCanvas = null;
				midlet.spaCanvas = new PlayCanvas(midlet);
				midlet.display.setCurrent(midlet.spaCanvas);
				midlet.spaCanvas.firstRun = true;
				midlet.spaCanvas.level = 1;
				midlet.spaCanvas.startGameLoop();
				// state is set to 3 and then 12; only the later value remains after this
				// method.
				midlet.spaCanvas.state = 3;
				midlet.spaCanvas.targetScore = 100;
				midlet.spaCanvas.lives = 5;
				midlet.spaCanvas.maxLives = 5;
				midlet.spaCanvas.score = 0;
				midlet.spaCanvas.campaignMode = true;
				midlet.spaCanvas.state = 12;

			} else {
				screenState = 0;
			}
			// Reset so the sub-menu opens on its first row next time.
			subMenuIndex = 0;
			break;

		case 2:
			// Leaving the guide resets its scroll, title position and line counts, so the next
			// visit recomputes them.
			screenState = 0;
			guideX = getWidth() / 2 - 60;
			guideScroll = 0;
			linesPerPage = 0;
			totalLines = 0;
			break;

		case 3:
			screenState = 0;
			break;
		}
	}

	/**
	 * The messaging API calls this when a message arrives. For a binary message, the stored text
	 * is the byte array's default toString, not its bytes.
	 */
	public final void notifyIncomingMessage(MessageConnection conn) {
		Message msg = null;
		try {

			msg = conn.receive();

		} catch (Exception e) {
			message = e.toString();
			System.out.println("processMessage.receive " + e);
		}

		// If receive failed, msg stays null, neither branch matches, and message keeps the error
		// text.
		if (msg instanceof TextMessage) {
			message = ((TextMessage) msg).getPayloadText();

		} else if (msg instanceof BinaryMessage) {
			message = ((BinaryMessage) msg).getPayloadData().toString();
		}
	}
}
