/*
 * Draws every screen of a game on a GameCanvas from its own thread. run() loops while running is
 * true: each pass draws the screen chosen by state into g, sleeps frameDelay ms, flushes the
 * buffer to the display and sometimes runs the garbage collector. Several states use comboCount or
 * animTick as a frame counter, so they can load or release one image per frame; the loading states
 * (12, 15) fill the image fields that the play state draws from, and the release states (9, 13,
 * 14) set them back to null. updateStats applies the action chosen in actionType to the item
 * counters, the chair count and the stats of the sprites in sprites.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

/**
 * The thread that runs run() must be started by other code with running set to true. All drawing
 * goes through the field g, and the work of each frame is chosen by the public state field, which
 * other code can change between frames.
 */
public final class PlayCanvas
extends GameCanvas
implements Runnable {
    /**
     * Layout variant, 1, 2 or 3. Variant 1 loads images at their stored size, variant 2 scales
     * them by scale, and variant 3 uses the "-128" assets or scales to fit the height, with its
     * own fixed offsets.
     */
    public int screenSize;
    private boolean flipped;
    /**
     * Used only in state 13, to reach the display and to build the menu canvas when the game
     * screen is left.
     */
    private SunnetMIDlet midlet;
    /**
     * Selects the branch of run() that draws the next frame; values 0 to 14 have branches, and any
     * other value draws nothing but still sleeps and flushes.
     */
    public int state;
    private String label;
    /**
     * Cleared at the end of state 14, when play resumes in state 0.
     */
    private boolean paused;
    private int counter;
    private String[] labels;
    /**
     * Number of tonic items; state 9 shows it in its hint and action 2 of updateStats adds to it.
     */
    private int tonicCount;
    /**
     * Upgrade tool count; shown in the state 9 hint, raised by one in action 3 when the stat reset
     * branch is not taken.
     */
    private int upgradeToolCount;
    /**
     * Clock count; shown in the state 9 hint and raised by two or three in action 4.
     */
    private int clockCount;
    private int spareCount;
    private int countType0;
    private int coins;
    private int countType4;
    /**
     * Index of the item framed on the state 9 screen: 0 tonic, 1 tool upgrade, 2 clock; other
     * values leave the frame at (0,0) with the size of the current layout.
     */
    private int selectedItem;
    /**
     * Compared for exact equality with goals[level] in action 4 of updateStats.
     */
    private int moneyEarned;
    private int currentLevel;
    private String[] messages;
    /**
     * Frame counter shared by states 12, 13, 14 and 15; each of them resets it when it finishes
     * (to 0, or to -1 in state 15), so a state must not be entered while another is still counting
     * with it.
     */
    private int comboCount;
    /**
     * State 9 shows the hint box only while this is greater than animTick.
     */
    private int deadline = 0;
    /**
     * Counts frames in state 9; its values 3 to 12 set the order in which images are released, and
     * state 13 resets it to 0 when play ends.
     */
    private int animTick;
    /**
     * Passed to TextRenderer.drawTextBox in states 7 and 10 and raised by one each frame, by two
     * in a frame where drawTextBox throws.
     */
    private int pendingLoad;
    /**
     * Message drawn in the box of state 5.
     */
    private String dialogText;
    /**
     * Position and text of the state 9 hint box, chosen again each frame from selectedItem and
     * screenSize.
     */
    private int hintX;
    private int hintY;
    private String hintText;
    /**
     * In state 5, true puts the highlight on the left choice and false on the right one.
     */
    private boolean isRunning = true;
    /**
     * Number of chairs in use; action 0 of updateStats raises it by one up to 6.
     */
    private int chairCount = 3;
    /**
     * Built again by action 1 of updateStats and placed at an offset that depends on screenSize.
     */
    private SpeakerAnimation mapGrid;
    /**
     * Starts at 4; the first tonic action in updateStats sets it to 7, and when it is 7 state 9
     * shows the fixed tonic message instead of the count-based ones.
     */
    private int fps = 4;
    public Graphics g;
    public boolean running;
    /**
     * Milliseconds slept after each frame, so with a value of 50 the loop runs at most about 20
     * frames a second.
     */
    private int frameDelay;
    /**
     * Read at the end of state 15: on level 2, false sends play to state 6.
     */
    public boolean levelPending;
    /**
     * Static layout size used for the state 5 and state 9 positions; run() reads it but never sets
     * it.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static frame tick; states 7 and 10 set it to 1, which makes the check after the sleep run
     * the garbage collector on every frame they draw.
     */
    public static int tick;
    /**
     * Index into goals and the level counter that the routing at the end of state 15 moves
     * forward.
     */
    public int level;
    public int score;
    /**
     * Width of a brick image, set while loading; the pink brick is loaded after the yellow one, so
     * its width is the one kept.
     */
    private int brickSize;
    /**
     * Selects the branch of updateStats, 0 to 7; any other value changes nothing.
     */
    private int actionType;
    /**
     * Money target for each level, indexed by level; action 4 may raise the current entry by 400.
     */
    private int[] goals;
    /**
     * Factor passed to ImageScaler for layouts other than 1, and in most places for layout 3 as
     * well.
     */
    public float scale;
    /**
     * Set by state 6; once it is true, the state 15 routing sends levels other than 0 and 2 to
     * state 10.
     */
    public boolean introShown = false;
    /**
     * In state 1, font marks the highlighted line and font2 the other lines.
     */
    private Font font;
    private Font font2;
    private Image toolImage;
    private Image lightImage;
    private Image bgImage;
    private Image yellowBrickImage;
    private Image pinkBrickImage;
    private Image matsImage;
    private Image cupImage;
    private Image bedImage;
    private Image chairImage;
    private Image woodImage;
    private Image saunaImage;
    private Image backgroundImage;
    private Image extraImage2;
    private Image boxImage;
    private Image bagImage;
    private Image missionImage;
    private Image bgImage1;
    private Image tonicImage;
    private Image toolUpgradeImage;
    private Image clockImage;
    /**
     * Panel background shared by states 7, 9 and 10, each loading it only when it is null; the
     * first state that loads it decides which file and scale it holds until state 9 or 14 sets it
     * back to null.
     */
    private Image bufferImageC;
    /**
     * Button image from /mini-menu.png, loaded in state 10; state 9 draws it without loading it,
     * so it must already be set before state 9 runs.
     */
    private Image creditsImage;
    /**
     * drinkCount, bottleCount and cakeCount each go up by 5 in actions 5, 6 and 7 of updateStats.
     */
    public int drinkCount;
    public int bottleCount;
    public int cakeCount;
    /**
     * Sprite with four frames side by side; layout 1 uses 18x18 frames, the other layouts use a
     * quarter of the scaled image width per frame.
     */
    public Sprite careSprite;
    private BubbleSprite player;
    /**
     * Holds AnimatedSprite objects; action 3 of updateStats casts each element to that type.
     */
    private Vector sprites;
    /**
     * Indexed by chairCount - 1 after the increment in action 0, so it needs at least 6 entries.
     */
    private boolean[] slotUsed;
    /**
     * Stats that action 3 of updateStats sets to 50; girlStat1 also chooses the message of the
     * tool hint in state 9.
     */
    private int girlStat1;
    private int girlStat2;
    private int attack;
    private int contrast;
    private int girlStat5;
    /**
     * Background for the layout 3 branch of state 9, scaled to the canvas height; state 14 and
     * state 15 set it back to null.
     */
    private Image finishImage;

    /**
     * An exception that no local handler catches leaves the while loop through the outer catch, so
     * the thread ends and frames stop until other code starts a new one.
     */
    public final void run() {
        try {
            // Checked once per frame; state 13 sets it to false after it hands the display to the
            // menu canvas.
            while (this.running) {
                switch (this.state) {
                    case 0: {
                        try {
                            // State 0 draws the play frame, and any exception in it is swallowed
                            // so that the loop keeps running.
                            this.drawFrame();
                            break;
                        }
                        catch (Exception exception) {
                            // a frame that fails to draw is skipped
                            break;
                        }
                    }
                    // State 1, level select: the canvas is cleared to black, and the line chosen
                    // by currentLevel is drawn yellow in font, while the other line is white in
                    // font2.
                    case 1: {
                        PlayCanvas playCanvas = this;
                        playCanvas.g.setColor(0, 0, 0);
                        this.g.fillRect(0, 0, playCanvas.getWidth(), playCanvas.getHeight());
                        // currentLevel -1 highlights the first line; any other value highlights
                        // the level line with its number, so 3 gives "Level  3".
                        if (playCanvas.currentLevel == -1) {
                            this.g.setColor(255, 255, 0);
                            this.g.setFont(playCanvas.font);
                            this.g.drawString("Tr\u1edf l\u1ea1i", 50, 50, 0);
                            this.g.setColor(255, 255, 255);
                            this.g.setFont(playCanvas.font2);
                            this.g.drawString("Level  ", 50, 80, 0);
                        } else {
                            this.g.setColor(255, 255, 255);
                            this.g.setFont(playCanvas.font2);
                            this.g.drawString("Tr\u1edf l\u1ea1i", 50, 50, 0);
                            this.g.setColor(255, 255, 0);
                            this.g.setFont(playCanvas.font);
                            this.g.drawString(new StringBuffer().append("Level  ").append(playCanvas.currentLevel).toString(), 50, 80, 0);
                        }
                        // The two lines of the key hint are drawn in magenta below the choices at
                        // fixed pixel positions.
                        this.g.setColor(255, 0, 255);
                        this.g.setFont(playCanvas.font2);
                        this.g.drawString("D\u00f9ng ph\u00edm tr\u00e1i ph\u1ea3i ", 20, 110, 0);
                        this.g.drawString("\u0111\u1ec3 ch\u1ecdn level", 20, 130, 0);
                        break;
                    }
                    // State 2 draws the second finish screen; its checked exceptions are printed
                    // and the frame still sleeps and flushes.
                    case 2: {
                        try {
                            this.drawFinishScreen2();
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                        catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            break;
                        }
                        catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                            break;
                        }
                    }
                    // State 3 fills the canvas with grey, centres a line of text and adds a speech
                    // bubble with a skip label.
                    case 3: {
                        try {
                            PlayCanvas playCanvas = this;
                            this.g.setColor(128, 128, 128);
                            playCanvas.g.fillRect(0, 0, playCanvas.getWidth(), playCanvas.getHeight());
                            TextRenderer.drawCentered(playCanvas.g, "Sunnet t\u00e0i tr\u1ee3 100 $", 1, playCanvas.getWidth() / 2, playCanvas.getHeight() / 2);
                            playCanvas.drawSpeechBubble("SKIP >>");
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    // State 4 draws the first finish screen; an IOException is printed and the
                    // frame continues.
                    case 4: {
                        try {
                            this.drawFinishScreen();
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    // State 5 draws the second finish screen and then a message box with
                    // dialogText over it.
                    case 5: {
                        this.drawFinishScreen2();
                        String string = this.dialogText;
                        PlayCanvas playCanvas = this;
                        // Layouts 1 and 2 place the box relative to the centre, so a 240x320
                        // canvas gives (49, 120); layout 3 uses the fixed point (10, 28).
                        switch (this.screenSize) {
                            case 1: {
                                playCanvas.drawMessageBox(string, playCanvas.getWidth() / 2 - 71, playCanvas.getHeight() / 2 - 40);
                                break;
                            }
                            case 2: {
                                playCanvas.drawMessageBox(string, playCanvas.getWidth() / 2 - 71, playCanvas.getHeight() / 2 - 40);
                                break;
                            }
                            case 3: {
                                playCanvas.drawMessageBox(string, 10, 28);
                            }
                        }
                        // highlight the "yes" or the "no" choice
                        if (playCanvas.isRunning) {
                            // With isRunning true, a 22-pixel rounded box is drawn under the left
                            // label at screenWidth/2 - 35; the style argument 10 is given to the
                            // highlighted label and 1 to the other.
                            this.g.setColor(128, 255, 255);
                            this.g.fillRoundRect(PlayCanvas.screenWidth / 2 - 35, PlayCanvas.screenHeight / 2 - 9, 22, 17, 10, 10);
                            this.g.setColor(0, 0, 0);
                            this.g.drawRoundRect(PlayCanvas.screenWidth / 2 - 35, PlayCanvas.screenHeight / 2 - 9, 22, 17, 10, 10);
                            TextRenderer.drawText(this.g, "C\u00d3", 10, PlayCanvas.screenWidth / 2 - 30, PlayCanvas.screenHeight / 2 - 7);
                            TextRenderer.drawText(this.g, "KH\u00d4NG", 1, PlayCanvas.screenWidth / 2 + 10, PlayCanvas.screenHeight / 2 - 7);
                            break;
                        }
                        // Otherwise a 41-pixel box is drawn under the wider right label at
                        // screenWidth/2 + 5, and the two style arguments change places.
                        this.g.setColor(128, 255, 255);
                        this.g.fillRoundRect(PlayCanvas.screenWidth / 2 + 5, PlayCanvas.screenHeight / 2 - 9, 41, 17, 10, 10);
                        this.g.setColor(0, 0, 0);
                        this.g.drawRoundRect(PlayCanvas.screenWidth / 2 + 5, PlayCanvas.screenHeight / 2 - 9, 41, 17, 10, 10);
                        TextRenderer.drawText(this.g, "C\u00d3", 1, PlayCanvas.screenWidth / 2 - 30, PlayCanvas.screenHeight / 2 - 7);
                        TextRenderer.drawText(this.g, "KH\u00d4NG", 10, PlayCanvas.screenWidth / 2 + 10, PlayCanvas.screenHeight / 2 - 7);
                        break;
                    }
                    // State 6 draws a fixed message box, at (50, 100) on layout 1 and (10, 10) on
                    // the other layouts.
                    case 6: {
                        PlayCanvas playCanvas = this;
                        switch (playCanvas.screenSize) {
                            case 1: {
                                playCanvas.drawMessageBox("Kh\u00f3a luy\u1ec7n t\u1eadp \u0111\u00e3 k\u1ebft th\u00fac r\u1ed3i. H\u00e3y tham gia ch\u01a1i chi\u1ebfn d\u1ecbch \u0111\u1ec3 kinh doanh m\u1ed9t ti\u1ec7m Spa hi\u1ec7n \u0111\u1ea1i h\u00e0ng \u0111\u1ea7u nh\u00e9 ^^.", 50, 100);
                                break;
                            }
                            case 2: {
                                playCanvas.drawMessageBox("Kh\u00f3a luy\u1ec7n t\u1eadp \u0111\u00e3 k\u1ebft th\u00fac r\u1ed3i. H\u00e3y tham gia ch\u01a1i chi\u1ebfn d\u1ecbch \u0111\u1ec3 kinh doanh m\u1ed9t ti\u1ec7m Spa hi\u1ec7n \u0111\u1ea1i h\u00e0ng \u0111\u1ea7u nh\u00e9 ^^.", 10, 10);
                                break;
                            }
                            case 3: {
                                playCanvas.drawMessageBox("Kh\u00f3a luy\u1ec7n t\u1eadp \u0111\u00e3 k\u1ebft th\u00fac r\u1ed3i. H\u00e3y tham gia ch\u01a1i chi\u1ebfn d\u1ecbch \u0111\u1ec3 kinh doanh m\u1ed9t ti\u1ec7m Spa hi\u1ec7n \u0111\u1ea1i h\u00e0ng \u0111\u1ea7u nh\u00e9 ^^.", 10, 10);
                                break;
                            }
                        }
                        // Setting introShown makes later passes through the state 15 routing go to
                        // state 10 instead of the next level.
                        if (!playCanvas.introShown) {
                            playCanvas.introShown = true;
                        }
                        break;
                    }
                    // State 7 shows label in a text box over the centred panel image.
                    case 7: {
                        try {
                            PlayCanvas playCanvas = this;
                            // The panel is loaded only when the field is null: /plan.png for
                            // layouts 1 and 2 (scaled on 2) and /bg-finish.png scaled for layout
                            // 3.
                            if (playCanvas.bufferImageC == null) {
                                if (playCanvas.screenSize < 3) {
                                    playCanvas.bufferImageC = Image.createImage("/plan.png");
                                    if (playCanvas.screenSize == 2) {
                                        playCanvas.bufferImageC = ImageScaler.scaleImage(playCanvas.bufferImageC, playCanvas.scale, 1);
                                    }
                                } else {
                                    playCanvas.bufferImageC = Image.createImage("/bg-finish.png");
                                    playCanvas.bufferImageC = ImageScaler.scaleImage(playCanvas.bufferImageC, playCanvas.scale, 1);
                                }
                            }
                            // Centred: a 200-pixel-wide panel on a 240-pixel canvas is drawn at x
                            // = 20.
                            this.g.drawImage(playCanvas.bufferImageC, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2, 0);
                            try {
                                switch (playCanvas.screenSize) {
                                    case 1: {
                                        // The text box sits inside the panel, 15 pixels from the
                                        // left on layouts 1 and 2 with a top margin of 30 or 20,
                                        // and its width is 30 less than the panel width; layout 3
                                        // uses margins of 8 and 12, and a fixed height of 160.
                                        TextRenderer.drawTextBox(this.g, playCanvas.label, playCanvas.pendingLoad, 0, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2 + 15, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2 + 30, playCanvas.bufferImageC.getWidth() - 30, playCanvas.bufferImageC.getHeight() - 30);
                                        break;
                                    }
                                    case 2: {
                                        TextRenderer.drawTextBox(this.g, playCanvas.label, playCanvas.pendingLoad, 0, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2 + 15, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2 + 20, playCanvas.bufferImageC.getWidth() - 30, playCanvas.bufferImageC.getHeight() - 30);
                                        break;
                                    }
                                    case 3: {
                                        TextRenderer.drawTextBox(this.g, playCanvas.label, playCanvas.pendingLoad, 0, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2 + 8, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2 + 12, playCanvas.bufferImageC.getWidth() - 10, 160);
                                        break;
                                    }
                                }
                            }
                            catch (Exception exception) {
                                // When drawTextBox throws, pendingLoad goes up here and again
                                // below, so that frame adds two.
                                ++playCanvas.pendingLoad;
                            }
                            ++playCanvas.pendingLoad;
                            // Setting tick to 1 makes tick % 40 == 1 true after the sleep, so the
                            // collector runs on every frame of this state.
                            PlayCanvas.tick = 1;
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    case 8: {
                        try {
                            this.drawMenu();
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                        catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            break;
                        }
                        catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                            break;
                        }
                    }
                    // State 9 is the item screen: it draws the tonic, tool upgrade and clock icons
                    // with a frame on the selected one, a timed hint and a back button.
                    case 9: {
                        try {
                            PlayCanvas playCanvas = this;
                            ++playCanvas.animTick;
                            // For the first two frames on layouts 1 and 2, the play frame is drawn
                            // first, under the panel.
                            if (playCanvas.animTick < 3 && playCanvas.screenSize < 3) {
                                playCanvas.drawFrame();
                            }
                            // free the game images one per frame
                            if (playCanvas.animTick < 13) {
                                // From frame 3 to frame 11 one play image is released per frame,
                                // and frame 12 runs the collector; later frames do none of this.
                                if (playCanvas.animTick == 3) {
                                    playCanvas.matsImage = null;
                                } else if (playCanvas.animTick == 4) {
                                    playCanvas.bedImage = null;
                                } else if (playCanvas.animTick == 5) {
                                    playCanvas.chairImage = null;
                                } else if (playCanvas.animTick == 6) {
                                    playCanvas.saunaImage = null;
                                } else if (playCanvas.animTick == 7) {
                                    playCanvas.backgroundImage = null;
                                } else if (playCanvas.animTick == 8) {
                                    playCanvas.extraImage2 = null;
                                } else if (playCanvas.animTick == 9) {
                                    playCanvas.boxImage = null;
                                } else if (playCanvas.animTick == 10) {
                                    playCanvas.bagImage = null;
                                } else if (playCanvas.animTick == 11) {
                                    playCanvas.bufferImageC = null;
                                } else if (playCanvas.animTick == 12) {
                                    Runtime.getRuntime().gc();
                                }
                            }
                            // Layout 3 uses finishImage scaled to the canvas height: a 208-pixel
                            // image on a 160-pixel canvas is scaled by about 0.77 and then
                            // centred.
                            if (playCanvas.screenSize == 3) {
                                if (playCanvas.finishImage == null) {
                                    playCanvas.finishImage = Image.createImage("/bg-finish.png");
                                    if (playCanvas.screenSize == 2) {
                                        playCanvas.finishImage = ImageScaler.scaleImage(playCanvas.finishImage, playCanvas.scale, 1);
                                    } else if (playCanvas.screenSize == 3) {
                                        playCanvas.finishImage = ImageScaler.scaleImage(playCanvas.finishImage, (float)playCanvas.getHeight() / (float)playCanvas.finishImage.getHeight(), 1);
                                    }
                                }
                                this.g.drawImage(playCanvas.finishImage, (playCanvas.getWidth() - playCanvas.finishImage.getWidth()) / 2, (playCanvas.getHeight() - playCanvas.finishImage.getHeight()) / 2, 0);
                                // The title is placed at a sixth of the height on layout 3, and at
                                // screenHeight / 20 * 7 on the other layouts (112 for a height of
                                // 320).
                                TextRenderer.drawCentered(this.g, "T\u1ee6 \u0110\u1ed2", 0, playCanvas.getWidth() / 2, PlayCanvas.screenHeight / 6);
                            } else {
                                // The other layouts centre the shared panel, loading /plan.png
                                // again if a release step has set it to null.
                                if (playCanvas.bufferImageC == null) {
                                    playCanvas.bufferImageC = Image.createImage("/plan.png");
                                    if (playCanvas.screenSize == 2) {
                                        playCanvas.bufferImageC = ImageScaler.scaleImage(playCanvas.bufferImageC, playCanvas.scale, 1);
                                    } else if (playCanvas.screenSize == 3) {
                                        playCanvas.bufferImageC = ImageScaler.scaleImage(playCanvas.bufferImageC, (float)playCanvas.getHeight() / (float)playCanvas.bufferImageC.getHeight(), 1);
                                    }
                                }
                                this.g.drawImage(playCanvas.bufferImageC, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2, 0);
                                TextRenderer.drawCentered(this.g, "T\u1ee6 \u0110\u1ed2", 0, playCanvas.getWidth() / 2, PlayCanvas.screenHeight / 20 * 7);
                            }
                            // Each icon is loaded once and kept; on layout 3 it is scaled to 0.8.
                            if (playCanvas.tonicImage == null) {
                                playCanvas.tonicImage = Image.createImage("/tonic.png");
                                if (playCanvas.screenSize == 3) {
                                    playCanvas.tonicImage = ImageScaler.scaleImage(playCanvas.tonicImage, 0.8f, 1);
                                }
                            }
                            if (playCanvas.screenSize == 3) {
                                this.g.drawImage(playCanvas.tonicImage, PlayCanvas.screenWidth / 4 + 5, PlayCanvas.screenHeight / 3, 0);
                            } else {
                                // Row positions divide before they multiply, so with a height of
                                // 320, screenHeight / 20 * 9 is 16 * 9 = 144, and with a height of
                                // 330 it is also 144.
                                this.g.drawImage(playCanvas.tonicImage, PlayCanvas.screenWidth / 4 + 5, PlayCanvas.screenHeight / 20 * 9, 0);
                            }
                            if (playCanvas.toolUpgradeImage == null) {
                                playCanvas.toolUpgradeImage = Image.createImage("/tool-upgrade.png");
                                if (playCanvas.screenSize == 3) {
                                    playCanvas.toolUpgradeImage = ImageScaler.scaleImage(playCanvas.toolUpgradeImage, 0.8f, 1);
                                }
                            }
                            // The tool upgrade icon uses the same column as the tonic at row
                            // screenHeight / 20 * 12; on layout 3 that row is not moved, as the
                            // other two rows are.
                            this.g.drawImage(playCanvas.toolUpgradeImage, PlayCanvas.screenWidth / 4 + 5, PlayCanvas.screenHeight / 20 * 12, 0);
                            if (playCanvas.clockImage == null) {
                                playCanvas.clockImage = Image.createImage("/clock.png");
                                if (playCanvas.screenSize == 3) {
                                    playCanvas.clockImage = ImageScaler.scaleImage(playCanvas.clockImage, 0.8f, 1);
                                }
                            }
                            if (playCanvas.screenSize == 3) {
                                // The clock icon sits at three fifths of the width, so 144 on a
                                // 240-pixel screen.
                                this.g.drawImage(playCanvas.clockImage, 3 * PlayCanvas.screenWidth / 5, PlayCanvas.screenHeight / 3, 0);
                            } else {
                                this.g.drawImage(playCanvas.clockImage, 3 * PlayCanvas.screenWidth / 5, PlayCanvas.screenHeight / 20 * 9, 0);
                            }
                            // frame around the selected item
                            Graphics graphics = this.g;
                            // The box size and position for each item are fixed per layout and
                            // were set to match the icon rows above.
                            playCanvas = this;
                            int boxX = 0;
                            int boxY = 0;
                            int boxSize = 0;
                            if (playCanvas.screenSize == 1) {
                                boxSize = 25;
                                switch (playCanvas.selectedItem) {
                                    case 0: {
                                        boxX = 60;
                                        boxY = 142;
                                        break;
                                    }
                                    case 1: {
                                        boxX = 63;
                                        boxY = 190;
                                        break;
                                    }
                                    case 2: {
                                        boxX = 141;
                                        boxY = 141;
                                    }
                                }
                            } else if (playCanvas.screenSize == 2) {
                                boxSize = 24;
                                switch (playCanvas.selectedItem) {
                                    case 0: {
                                        boxX = 42;
                                        boxY = 97;
                                        break;
                                    }
                                    case 1: {
                                        boxX = 47;
                                        boxY = 130;
                                        break;
                                    }
                                    case 2: {
                                        // On layout 2 the clock box is scaled from the 240x320
                                        // position, so a width of 176 gives 141 * 176 / 240 = 103.
                                        boxX = 141 * PlayCanvas.screenWidth / 240;
                                        boxY = 141 * PlayCanvas.screenHeight / 320;
                                    }
                                }
                            } else if (playCanvas.screenSize == 3) {
                                boxSize = 19;
                                switch (playCanvas.selectedItem) {
                                    case 0: {
                                        boxX = 33;
                                        boxY = 52;
                                        break;
                                    }
                                    case 1: {
                                        boxX = 35;
                                        boxY = 95;
                                        break;
                                    }
                                    case 2: {
                                        boxX = 75;
                                        boxY = 50;
                                    }
                                }
                            }
                            graphics.setColor(0, 0, 255);
                            graphics.drawRect(boxX, boxY, boxSize, boxSize);
                            // The hint is shown only while deadline is greater than animTick, and
                            // animTick grows by one each frame, so the time it stays on screen
                            // depends on how far deadline is set ahead.
                            if (playCanvas.deadline > playCanvas.animTick) {
                                switch (playCanvas.selectedItem) {
                                    case 0: {
                                        // The fixed message is chosen when fps is 7, which the
                                        // first tonic action in updateStats sets; after that the
                                        // count-based messages follow.
                                        if (playCanvas.fps == 7) {
                                            playCanvas.hintText = "Ch\u1ec9 s\u1eed d\u1ee5ng n\u01b0\u1edbc t\u0103ng l\u1ef1c 1 l\u1ea7n trong 1 level";
                                        } else if (playCanvas.tonicCount < 1) {
                                            playCanvas.hintText = "H\u1ebft n\u01b0\u1edbc t\u0103ng l\u1ef1c. H\u00e3y v\u00e0o shop \u0111\u1ec3 mua th\u00eam";
                                        } else {
                                            playCanvas.hintText = new StringBuffer().append("\u0110ang c\u00f3 ").append(playCanvas.tonicCount).append(" l\u1ecd n\u01b0\u1edbc t\u0103ng l\u1ef1c. D\u00f9ng ngay?").toString();
                                        }
                                        // The hint position depends only on the layout; layout 2
                                        // puts every hint at the top, at (16, 5).
                                        if (playCanvas.screenSize == 1) {
                                            playCanvas.hintX = 60;
                                            playCanvas.hintY = 170;
                                            break;
                                        }
                                        if (playCanvas.screenSize == 2) {
                                            playCanvas.hintX = 16;
                                            playCanvas.hintY = 5;
                                            break;
                                        }
                                        if (playCanvas.screenSize != 3) break;
                                        playCanvas.hintX = 10;
                                        playCanvas.hintY = 80;
                                        break;
                                    }
                                    case 1: {
                                        // A girlStat1 below 60 selects the fixed message first;
                                        // action 3 of updateStats sets that stat to 50, so after a
                                        // reset this is the message shown.
                                        if (playCanvas.girlStat1 < 60) {
                                            playCanvas.hintText = "Ch\u1ec9 n\u00e2ng c\u1ea5p d\u1ecbch v\u1ee5 1 l\u1ea7n trong 1 level";
                                        } else if (playCanvas.upgradeToolCount < 1) {
                                            playCanvas.hintText = "H\u1ebft m\u00e1y n\u00e2ng c\u1ea5p. H\u00e3y v\u00e0o shop \u0111\u1ec3 mua th\u00eam";
                                        } else {
                                            playCanvas.hintText = new StringBuffer().append("\u0110ang c\u00f3 ").append(playCanvas.upgradeToolCount).append(" m\u00e1y n\u00e2ng c\u1ea5p d\u1ecbch v\u1ee5. D\u00f9ng ngay?").toString();
                                        }
                                        if (playCanvas.screenSize == 1) {
                                            playCanvas.hintX = 60;
                                            playCanvas.hintY = 130;
                                            break;
                                        }
                                        if (playCanvas.screenSize == 2) {
                                            playCanvas.hintX = 16;
                                            playCanvas.hintY = 5;
                                            break;
                                        }
                                        if (playCanvas.screenSize != 3) break;
                                        playCanvas.hintX = 10;
                                        playCanvas.hintY = 30;
                                        break;
                                    }
                                    case 2: {
                                        // Without a clock the message does not depend on count;
                                        // otherwise the count is built into the text.
                                        if (playCanvas.clockCount < 1) {
                                            playCanvas.hintText = "H\u1ebft \u0111\u1ed3ng h\u1ed3. H\u00e3y v\u00e0o shop \u0111\u1ec3 mua th\u00eam";
                                        } else {
                                            playCanvas.hintText = new StringBuffer().append("\u0110ang c\u00f3 ").append(playCanvas.clockCount).append(" \u0111\u1ed3ng h\u1ed3. D\u00f9ng ngay?     ").toString();
                                        }
                                        if (playCanvas.screenSize == 1) {
                                            playCanvas.hintX = 60;
                                            playCanvas.hintY = 170;
                                            break;
                                        }
                                        if (playCanvas.screenSize == 2) {
                                            playCanvas.hintX = 16;
                                            playCanvas.hintY = 5;
                                            break;
                                        }
                                        if (playCanvas.screenSize != 3) break;
                                        playCanvas.hintX = 10;
                                        playCanvas.hintY = 80;
                                    }
                                }
                                // Drawn after the icons and the frame, so the box covers them.
                                playCanvas.drawMessageBox(playCanvas.hintText, playCanvas.hintX, playCanvas.hintY);
                            }
                            // Layout 3 places the back button image 45 pixels from the right edge
                            // with its label at 42; the other layouts put it flush in the bottom
                            // right corner with the label centred on it, 18 pixels above the
                            // bottom.
                            if (playCanvas.screenSize == 3) {
                                this.g.drawImage(playCanvas.creditsImage, playCanvas.getWidth() - 45, playCanvas.getHeight() - playCanvas.creditsImage.getHeight(), 0);
                                TextRenderer.drawText(this.g, "TR\u1ede L\u1ea0I", 0, playCanvas.getWidth() - 42, playCanvas.getHeight() - 18);
                                break;
                            }
                            this.g.drawImage(playCanvas.creditsImage, playCanvas.getWidth() - playCanvas.creditsImage.getWidth(), playCanvas.getHeight() - playCanvas.creditsImage.getHeight(), 0);
                            TextRenderer.drawCentered(this.g, "TR\u1ede L\u1ea0I", 0, playCanvas.getWidth() - playCanvas.creditsImage.getWidth() / 2, playCanvas.getHeight() - 18);
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                        catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            break;
                        }
                        catch (MediaException mediaException) {
                            mediaException.printStackTrace();
                            break;
                        }
                    }
                    // State 10 clears to black, shows a fixed text in the panel and draws two
                    // choice buttons along the bottom.
                    case 10: {
                        try {
                            PlayCanvas playCanvas = this;
                            this.g.setColor(0, 0, 0);
                            playCanvas.g.fillRect(0, 0, playCanvas.getWidth(), playCanvas.getHeight());
                            // Loaded once; unlike state 7, every layout other than 1 loads
                            // /plan.png scaled by scale.
                            if (playCanvas.bufferImageC == null) {
                                playCanvas.bufferImageC = Image.createImage("/plan.png");
                                if (playCanvas.screenSize != 1) {
                                    playCanvas.bufferImageC = ImageScaler.scaleImage(playCanvas.bufferImageC, playCanvas.scale, 1);
                                }
                            }
                            // The background and bag images are dropped to free memory while this
                            // screen is shown.
                            if (playCanvas.backgroundImage != null) {
                                playCanvas.backgroundImage = null;
                            }
                            if (playCanvas.bagImage != null) {
                                playCanvas.bagImage = null;
                            }
                            this.g.drawImage(playCanvas.bufferImageC, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2, 0);
                            try {
                                // Layout 3 uses a 13-pixel top margin and the others 30; the box
                                // height is the full panel height.
                                if (playCanvas.screenSize == 3) {
                                    TextRenderer.drawTextBox(this.g, "Kinh doanh th\u1ea5t b\u1ea1i. B\u1ea1n c\u00f3 mu\u1ed1n th\u1eed l\u1ea1i kh\u00f4ng?", playCanvas.pendingLoad, 0, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2 + 15, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2 + 13, playCanvas.bufferImageC.getWidth() - 30, playCanvas.bufferImageC.getHeight());
                                } else {
                                    TextRenderer.drawTextBox(this.g, "Kinh doanh th\u1ea5t b\u1ea1i. B\u1ea1n c\u00f3 mu\u1ed1n th\u1eed l\u1ea1i kh\u00f4ng?", playCanvas.pendingLoad, 0, (playCanvas.getWidth() - playCanvas.bufferImageC.getWidth()) / 2 + 15, (playCanvas.getHeight() - playCanvas.bufferImageC.getHeight()) / 2 + 30, playCanvas.bufferImageC.getWidth() - 30, playCanvas.bufferImageC.getHeight());
                                }
                            }
                            catch (Exception exception) {
                                ++playCanvas.pendingLoad;
                            }
                            // Drives drawTextBox on the next frame, and setting tick to 1 has the
                            // collector run after this frame too.
                            ++playCanvas.pendingLoad;
                            PlayCanvas.tick = 1;
                            // This load is also what makes creditsImage available to state 9.
                            if (playCanvas.creditsImage == null) {
                                playCanvas.creditsImage = Image.createImage("/mini-menu.png");
                            }
                            if (playCanvas.screenSize == 3) {
                                // Layout 3 uses fixed x positions -22 and 80 with labels centred
                                // at 20 and 108; the other layouts put the buttons in the two
                                // corners with the labels centred on them.
                                this.g.drawImage(playCanvas.creditsImage, -22, playCanvas.getHeight() - playCanvas.creditsImage.getHeight(), 0);
                                this.g.drawImage(playCanvas.creditsImage, 80, playCanvas.getHeight() - playCanvas.creditsImage.getHeight(), 0);
                                TextRenderer.drawCentered(this.g, "C\u00d3", 0, 20, playCanvas.getHeight() - 18);
                                TextRenderer.drawCentered(this.g, "KH\u00d4NG", 0, 108, playCanvas.getHeight() - 18);
                                break;
                            }
                            this.g.drawImage(playCanvas.creditsImage, 0, playCanvas.getHeight() - playCanvas.creditsImage.getHeight(), 0);
                            this.g.drawImage(playCanvas.creditsImage, playCanvas.getWidth() - playCanvas.creditsImage.getWidth(), playCanvas.getHeight() - playCanvas.creditsImage.getHeight(), 0);
                            TextRenderer.drawCentered(this.g, "C\u00d3", 0, playCanvas.creditsImage.getWidth() / 2, playCanvas.getHeight() - 18);
                            TextRenderer.drawCentered(this.g, "KH\u00d4NG", 0, playCanvas.getWidth() - playCanvas.creditsImage.getWidth() / 2, playCanvas.getHeight() - 18);
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    case 11: {
                        this.drawNameScreen();
                        break;
                    }
                    case 12: {
                        // loading screen: one resource is loaded every other frame
                        PlayCanvas playCanvas = this;
                        // comboCount goes up once per frame and decides both the dot animation and
                        // which image is loaded.
                        this.g.setColor(0, 0, 0);
                        playCanvas.g.fillRect(0, 0, playCanvas.getWidth(), playCanvas.getHeight());
                        ++playCanvas.comboCount;
                        String string = "";
                        // With comboCount % 20 at 0 to 4 one dot is shown, 5 to 9 two, 10 to 14
                        // three, 15 to 19 none, so the pattern repeats every 20 frames.
                        if (playCanvas.comboCount % 20 < 5) {
                            string = " .";
                        } else if (playCanvas.comboCount % 20 < 10) {
                            string = " . .";
                        } else if (playCanvas.comboCount % 20 < 15) {
                            string = " . . .";
                        }
                        TextRenderer.drawText(this.g, new StringBuffer().append("\u0110ang n\u1ea1p d\u1eef li\u1ec7u").append(string).toString(), 10, playCanvas.getWidth() / 2 - 50, playCanvas.getHeight() / 2);
                        // Images are loaded at even counts from 2 to 26, and each only if its
                        // field is still null, so images kept from before are not loaded again.
                        if (playCanvas.lightImage == null && playCanvas.comboCount == 2) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.lightImage = Image.createImage("/light.png");
                                break;
                            }
                            playCanvas.lightImage = ImageScaler.scaleImage(Image.createImage("/light.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.toolImage == null && playCanvas.comboCount == 4) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.toolImage = Image.createImage("/tool.png");
                                break;
                            }
                            playCanvas.toolImage = ImageScaler.scaleImage(Image.createImage("/tool.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.yellowBrickImage == null && playCanvas.comboCount == 6) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.yellowBrickImage = Image.createImage("/yellow-brick.png");
                            } else {
                                playCanvas.yellowBrickImage = ImageScaler.scaleImage(Image.createImage("/yellow-brick.png"), playCanvas.scale, 1);
                            }
                            // brickSize follows the width of the brick just loaded; on layout 2
                            // that is the scaled width.
                            playCanvas.brickSize = playCanvas.yellowBrickImage.getWidth();
                            break;
                        }
                        if (playCanvas.pinkBrickImage == null && playCanvas.comboCount == 8) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.pinkBrickImage = Image.createImage("/pink-brick.png");
                            } else {
                                playCanvas.pinkBrickImage = ImageScaler.scaleImage(Image.createImage("/pink-brick.png"), playCanvas.scale, 1);
                            }
                            playCanvas.brickSize = playCanvas.pinkBrickImage.getWidth();
                            break;
                        }
                        if (playCanvas.matsImage == null && playCanvas.comboCount == 10) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.matsImage = Image.createImage("/mats.png");
                                break;
                            }
                            playCanvas.matsImage = ImageScaler.scaleImage(Image.createImage("/mats.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.cupImage == null && playCanvas.comboCount == 12) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.cupImage = Image.createImage("/lamp_.png");
                                break;
                            }
                            playCanvas.cupImage = ImageScaler.scaleImage(Image.createImage("/lamp_.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.bedImage == null && playCanvas.comboCount == 14) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.bedImage = Image.createImage("/bed.png");
                                break;
                            }
                            playCanvas.bedImage = ImageScaler.scaleImage(Image.createImage("/bed.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.chairImage == null && playCanvas.comboCount == 16) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.chairImage = Image.createImage("/chair.png");
                                break;
                            }
                            playCanvas.chairImage = ImageScaler.scaleImage(Image.createImage("/chair.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.woodImage == null && playCanvas.comboCount == 18) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.woodImage = Image.createImage("/wood.png");
                                break;
                            }
                            playCanvas.woodImage = ImageScaler.scaleImage(Image.createImage("/wood.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.saunaImage == null && playCanvas.comboCount == 20) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.saunaImage = Image.createImage("/sauna.png");
                                break;
                            }
                            playCanvas.saunaImage = ImageScaler.scaleImage(Image.createImage("/sauna.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.careSprite == null && playCanvas.comboCount == 22) {
                            if (playCanvas.screenSize == 1) {
                                // Layout 1 slices 18x18 frames; the other layouts scale the strip
                                // with 4 as the last argument and take a quarter of its width, so
                                // a 96-pixel strip gives 24-pixel frames.
                                playCanvas.careSprite = new Sprite(Image.createImage("/care2.png"), 18, 18);
                                break;
                            }
                            Image image = ImageScaler.scaleImage(Image.createImage("/care2.png"), playCanvas.scale, 4);
                            playCanvas.careSprite = new Sprite(image, image.getWidth() / 4, image.getHeight());
                            break;
                        }
                        if (playCanvas.player == null && playCanvas.comboCount == 24) {
                            if (playCanvas.screenSize == 1) {
                                // Each layout takes its own player sheet: sami for 1, sami-172 for
                                // 2, sami-128 for the others.
                                playCanvas.player = new BubbleSprite(Image.createImage("/sami.png"), playCanvas);
                                break;
                            }
                            if (playCanvas.screenSize == 2) {
                                playCanvas.player = new BubbleSprite(Image.createImage("/sami-172.png"), playCanvas);
                                break;
                            }
                            playCanvas.player = new BubbleSprite(Image.createImage("/sami-128.png"), playCanvas);
                            break;
                        }
                        // The mission image is not scaled; each layout has its own file.
                        if (playCanvas.missionImage == null && playCanvas.comboCount == 26) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.missionImage = Image.createImage("/mission.png");
                                break;
                            }
                            if (playCanvas.screenSize == 2) {
                                playCanvas.missionImage = Image.createImage("/mission-172.png");
                                break;
                            }
                            playCanvas.missionImage = Image.createImage("/mission-128.png");
                            break;
                        }
                        // At 30 all images are in place, so play starts in state 0 and the counter
                        // is set back for the next state that uses it.
                        if (playCanvas.comboCount == 30) {
                            playCanvas.state = 0;
                            playCanvas.comboCount = 0;
                        }
                        break;
                    }
                    case 13: {
                        // release the game resources one per frame, then go back to the menu
                        PlayCanvas playCanvas = this;
                        // Only the first frame (comboCount 0) draws the play scene, and that image
                        // stays on screen while the resources are released.
                        if (comboCount == 0) {
                            playCanvas.drawFrame();
                        }
                        ++playCanvas.comboCount;
                        // Counts 1 to 12 each drop one image or sprite, in the order in which
                        // state 12 loaded them.
                        if (playCanvas.comboCount == 1) {
                            playCanvas.lightImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 2) {
                            playCanvas.toolImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 3) {
                            playCanvas.yellowBrickImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 4) {
                            playCanvas.pinkBrickImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 5) {
                            playCanvas.matsImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 6) {
                            playCanvas.cupImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 7) {
                            playCanvas.bedImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 8) {
                            playCanvas.chairImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 9) {
                            playCanvas.woodImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 10) {
                            playCanvas.saunaImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 11) {
                            playCanvas.careSprite = null;
                            break;
                        }
                        if (playCanvas.comboCount == 12) {
                            playCanvas.player = null;
                            break;
                        }
                        // The last release also runs the collector, so the memory is given back
                        // before the menu is shown.
                        if (playCanvas.comboCount == 13) {
                            playCanvas.missionImage = null;
                            Runtime.getRuntime().gc();
                            break;
                        }
                        // At count 14 the menu canvas is created if needed, set to screen 0 and
                        // made current; running is set to false so the loop ends, and both
                        // counters are reset for the next game.
                        if (playCanvas.comboCount == 14) {
                            if (SunnetMIDlet.sunnetCanvas == null) {
                                SunnetMIDlet.sunnetCanvas = new MenuCanvas(playCanvas.midlet);
                            }
                            SunnetMIDlet.sunnetCanvas.screenState = 0;
                            playCanvas.midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
                            playCanvas.running = false;
                            playCanvas.animTick = 0;
                            playCanvas.comboCount = 0;
                        }
                        break;
                    }
                    // State 14 releases the item screen images one per frame and then goes back to
                    // play.
                    case 14: {
                        PlayCanvas playCanvas = this;
                        ++playCanvas.comboCount;
                        // Count 1 does nothing; the releases start at 2.
                        if (playCanvas.comboCount == 2) {
                            playCanvas.bgImage1 = null;
                            break;
                        }
                        if (playCanvas.comboCount == 3) {
                            playCanvas.tonicImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 4) {
                            playCanvas.toolUpgradeImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 5) {
                            playCanvas.clockImage = null;
                            break;
                        }
                        if (playCanvas.comboCount == 6) {
                            playCanvas.bufferImageC = null;
                            break;
                        }
                        if (playCanvas.comboCount == 7) {
                            playCanvas.finishImage = null;
                            break;
                        }
                        // At count 8 the collector runs, the counter is reset, paused is cleared
                        // and play resumes in state 0.
                        if (playCanvas.comboCount == 8) {
                            Runtime.getRuntime().gc();
                            playCanvas.comboCount = 0;
                            playCanvas.paused = false;
                            playCanvas.state = 0;
                        }
                        break;
                    }
                    // State 15 is the loading screen between levels: it releases the finish images
                    // and then loads the play images again on the same schedule as state 12.
                    case 15: {
                        PlayCanvas playCanvas = this;
                        this.g.setColor(0, 0, 0);
                        playCanvas.g.fillRect(0, 0, playCanvas.getWidth(), playCanvas.getHeight());
                        // A count of -1 stops the counting; in Java -1 % 20 is -1, which is below
                        // 5, so one dot is still drawn.
                        if (playCanvas.comboCount > -1) {
                            ++playCanvas.comboCount;
                        }
                        String string = "";
                        if (playCanvas.comboCount % 20 < 5) {
                            string = " .";
                        } else if (playCanvas.comboCount % 20 < 10) {
                            string = " . .";
                        } else if (playCanvas.comboCount % 20 < 15) {
                            string = " . . .";
                        }
                        TextRenderer.drawText(this.g, new StringBuffer().append("\u0110ang n\u1ea1p d\u1eef li\u1ec7u").append(string).toString(), 10, playCanvas.getWidth() / 2 - 50, playCanvas.getHeight() / 2);
                        // Count 1 drops finishImage and the large background images before
                        // anything new is loaded.
                        if (playCanvas.comboCount == 1) {
                            playCanvas.finishImage = null;
                            if (playCanvas.backgroundImage != null) {
                                playCanvas.backgroundImage = null;
                            }
                            if (playCanvas.extraImage2 != null) {
                                playCanvas.extraImage2 = null;
                            }
                            if (playCanvas.bagImage != null) {
                                playCanvas.bagImage = null;
                            }
                            break;
                        }
                        // From here to count 26 the loading steps match state 12 and skip any
                        // image that is still loaded.
                        if (playCanvas.lightImage == null && playCanvas.comboCount == 2) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.lightImage = Image.createImage("/light.png");
                                break;
                            }
                            playCanvas.lightImage = ImageScaler.scaleImage(Image.createImage("/light.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.toolImage == null && playCanvas.comboCount == 4) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.toolImage = Image.createImage("/tool.png");
                                break;
                            }
                            playCanvas.toolImage = ImageScaler.scaleImage(Image.createImage("/tool.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.yellowBrickImage == null && playCanvas.comboCount == 6) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.yellowBrickImage = Image.createImage("/yellow-brick.png");
                            } else {
                                playCanvas.yellowBrickImage = ImageScaler.scaleImage(Image.createImage("/yellow-brick.png"), playCanvas.scale, 1);
                            }
                            playCanvas.brickSize = playCanvas.yellowBrickImage.getWidth();
                            break;
                        }
                        if (playCanvas.pinkBrickImage == null && playCanvas.comboCount == 8) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.pinkBrickImage = Image.createImage("/pink-brick.png");
                            } else {
                                playCanvas.pinkBrickImage = ImageScaler.scaleImage(Image.createImage("/pink-brick.png"), playCanvas.scale, 1);
                            }
                            playCanvas.brickSize = playCanvas.pinkBrickImage.getWidth();
                            break;
                        }
                        if (playCanvas.matsImage == null && playCanvas.comboCount == 10) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.matsImage = Image.createImage("/mats.png");
                                break;
                            }
                            playCanvas.matsImage = ImageScaler.scaleImage(Image.createImage("/mats.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.cupImage == null && playCanvas.comboCount == 12) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.cupImage = Image.createImage("/lamp_.png");
                                break;
                            }
                            playCanvas.cupImage = ImageScaler.scaleImage(Image.createImage("/lamp_.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.bedImage == null && playCanvas.comboCount == 14) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.bedImage = Image.createImage("/bed.png");
                                break;
                            }
                            playCanvas.bedImage = ImageScaler.scaleImage(Image.createImage("/bed.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.chairImage == null && playCanvas.comboCount == 16) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.chairImage = Image.createImage("/chair.png");
                                break;
                            }
                            playCanvas.chairImage = ImageScaler.scaleImage(Image.createImage("/chair.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.woodImage == null && playCanvas.comboCount == 18) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.woodImage = Image.createImage("/wood.png");
                                break;
                            }
                            playCanvas.woodImage = ImageScaler.scaleImage(Image.createImage("/wood.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.saunaImage == null && playCanvas.comboCount == 20) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.saunaImage = Image.createImage("/sauna.png");
                                break;
                            }
                            playCanvas.saunaImage = ImageScaler.scaleImage(Image.createImage("/sauna.png"), playCanvas.scale, 1);
                            break;
                        }
                        if (playCanvas.careSprite == null && playCanvas.comboCount == 22) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.careSprite = new Sprite(Image.createImage("/care2.png"), 18, 18);
                                break;
                            }
                            Image image = ImageScaler.scaleImage(Image.createImage("/care2.png"), playCanvas.scale, 4);
                            playCanvas.careSprite = new Sprite(image, image.getWidth() / 4, image.getHeight());
                            break;
                        }
                        if (playCanvas.player == null && playCanvas.comboCount == 24) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.player = new BubbleSprite(Image.createImage("/sami.png"), playCanvas);
                                break;
                            }
                            if (playCanvas.screenSize == 2) {
                                playCanvas.player = new BubbleSprite(Image.createImage("/sami-172.png"), playCanvas);
                                break;
                            }
                            playCanvas.player = new BubbleSprite(Image.createImage("/sami-128.png"), playCanvas);
                            break;
                        }
                        if (playCanvas.missionImage == null && playCanvas.comboCount == 26) {
                            if (playCanvas.screenSize == 1) {
                                playCanvas.missionImage = Image.createImage("/mission.png");
                                break;
                            }
                            if (playCanvas.screenSize == 2) {
                                playCanvas.missionImage = Image.createImage("/mission-172.png");
                                break;
                            }
                            playCanvas.missionImage = Image.createImage("/mission-128.png");
                            break;
                        }
                        // After count 26 the next state is chosen: level 0 moves to level 1 and
                        // state 0; level 2 without levelPending goes to state 6; otherwise, if
                        // introShown is true, state 10; otherwise the next level begins in state
                        // 0. For example, level 1 with introShown false becomes level 2 in state
                        // 0.
                        if (playCanvas.comboCount > 26) {
                            if (playCanvas.level == 0) {
                                playCanvas.level = 1;
                                PlayCanvas.tick = 0;
                                playCanvas.state = 0;
                            } else if (playCanvas.level == 2 && !playCanvas.levelPending) {
                                playCanvas.state = 6;
                            } else if (playCanvas.introShown) {
                                playCanvas.state = 10;
                            } else {
                                PlayCanvas.tick = 0;
                                ++playCanvas.level;
                                playCanvas.state = 0;
                            }
                            // The counter is left at -1, which stops the counting above, so the
                            // code that enters state 15 again must reset it.
                            playCanvas.comboCount = -1;
                        }
                        break;
                    }
                }
                try {
                    // The sleep comes after drawing and before the flush, so each frame is held
                    // back by frameDelay before it appears.
                    Thread.sleep(this.frameDelay);
                }
                catch (InterruptedException interruptedException) {
                    // waking early only shortens the frame
                }
                // flushGraphics copies the off-screen buffer that g draws into onto the display.
                this.flushGraphics();
                // The collector runs when tick is 1, 41, 81 and so on; states 7 and 10 keep tick
                // at 1, so it runs on each of their frames.
                if (PlayCanvas.tick % 40 == 1) {
                    Runtime.getRuntime().gc();
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies the action in actionType once per call; it reads and changes only fields, and each
     * branch is independent of the others.
     */
    public final void updateStats() {
        switch (this.actionType) {
            case 0: {
                // Chairs stop at 6: with chairCount 3 a call makes it 4 and clears slotUsed[3],
                // and at 6 nothing changes.
                if (this.chairCount >= 6) break;
                ++this.chairCount;
                this.slotUsed[this.chairCount - 1] = false;
                break;
            }
            case 1: {
                try {
                    // The map grid is built again for the current layout; an IOException is
                    // printed and the code continues to place whatever mapGrid holds.
                    this.mapGrid = new SpeakerAnimation(this.screenSize, this.scale);
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                switch (this.screenSize) {
                    case 1: {
                        // The offset depends on the layout: (10, 66) on 1, (10, 50) on 2, (8, 35)
                        // on 3.
                        this.mapGrid.setPosition(10, 66);
                        break;
                    }
                    case 2: {
                        this.mapGrid.setPosition(10, 50);
                        break;
                    }
                    case 3: {
                        this.mapGrid.setPosition(8, 35);
                        break;
                    }
                }
                // flipped is set to true after the grid is placed.
                this.flipped = true;
                break;
            }
            case 2: {
                // The first tonic action sets fps from 4 to 7 and adds one tonic; every later one
                // adds two.
                if (this.fps == 4) {
                    this.fps = 7;
                    ++this.tonicCount;
                    break;
                }
                this.tonicCount += 2;
                break;
            }
            case 3: {
                // With girlStat1 above 60 the five stats are set to 50 and every sprite is capped;
                // otherwise one upgrade tool is added. A value of exactly 60 takes the second
                // branch.
                if (this.girlStat1 > 60) {
                    this.girlStat1 = 50;
                    this.girlStat2 = 50;
                    this.attack = 50;
                    this.contrast = 50;
                    this.girlStat5 = 50;
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        AnimatedSprite animatedSprite;
                        // Only the game and remaining fields above 60 are lowered to 50, so a
                        // value of 40 stays 40; the total fields are set to 50 in every case.
                        if ((animatedSprite = (AnimatedSprite)this.sprites.elementAt(i)).game > 60) {
                            animatedSprite.game = 50;
                        }
                        if (animatedSprite.remainingB > 60) {
                            animatedSprite.remainingB = 50;
                        }
                        if (animatedSprite.remainingC > 60) {
                            animatedSprite.remainingC = 50;
                        }
                        if (animatedSprite.remainingD > 60) {
                            animatedSprite.remainingD = 50;
                        }
                        if (animatedSprite.remainingE > 60) {
                            animatedSprite.remainingE = 50;
                        }
                        animatedSprite.totalA = 50;
                        animatedSprite.totalB = 50;
                        animatedSprite.totalC = 50;
                        animatedSprite.totalD = 50;
                        animatedSprite.totalE = 50;
                    }
                    break;
                }
                ++this.upgradeToolCount;
                break;
            }
            case 4: {
                // When moneyEarned equals the goal exactly, the goal goes up by 400 and two clocks
                // are added, so a goal of 1000 becomes 1400; any other amount adds three clocks
                // and leaves the goal as it is.
                if (this.moneyEarned == this.goals[this.level]) {
                    this.goals[this.level] += 400;
                    this.clockCount += 2;
                    break;
                }
                this.clockCount += 3;
                break;
            }
            case 5: {
                // Actions 5, 6 and 7 each add five of one consumable, with no upper limit.
                this.drinkCount += 5;
                break;
            }
            case 6: {
                this.bottleCount += 5;
                break;
            }
            case 7: {
                this.cakeCount += 5;
            }
        }
    }
}
