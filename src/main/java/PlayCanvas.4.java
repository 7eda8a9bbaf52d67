/*
 * Draws the game's transition screens on a GameCanvas: start and game-over panels that slide in
 * from both sides and back out, a name-entry screen, a wrapped text box and the end-of-level
 * result tally. Each method draws one frame into the shared graphics field and keeps its animation
 * state in fields between calls, so it has to be called again on every frame. Images are loaded on
 * first use and kept, and some are shrunk with ImageScaler and scale. The slide-out methods need
 * the matching slide-in method to have run first, because it loads their images and sets their
 * positions. drawLevelResult first releases play-screen resources over several frames, then counts
 * its rows up one after another.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Its fields hold state that lasts across frames, and some of it is shared by several screens:
 * backgroundImage and tapStartX are used by both the start and the game-over screens.
 */
public final class PlayCanvas extends GameCanvas implements Runnable {
    private SunnetMIDlet midlet;
    /**
     * drawLevelResult sets this to true on every frame while cleanupStep is zero or more.
     */
    private boolean paused;
    private int counter;
    private int phase;
    /**
     * The per-item count shown in the Vietnamese bonus line while introShown is false.
     */
    private int bonus;
    private int charIndex;
    private String displayText;
    /**
     * drawNameEntry reads only the first six entries, so the array must hold at least six.
     */
    private char[] nameChars;
    private String[] lines;
    /**
     * 0 starts the release sequence in drawLevelResult, 1 to 14 step through it, and -1 means it
     * has finished and nothing more is released.
     */
    private int cleanupStep;
    public Graphics graphics;
    /**
     * Value 1 adds a second heart column and keeps the result icons unscaled; values 1, 2 and 3
     * choose the gap between the two numbers of a result row.
     */
    public int screenClass;
    /**
     * x and y are static layout extents: the name-entry and result screens place their items at
     * fractions of them, not at getWidth() and getHeight().
     */
    public static int x;
    public static int y;
    /**
     * Goes up once per drawLevelResult call and sets both each row's start delay and its step
     * every third frame.
     */
    public static int frameCount;
    public int level;
    public int goal;
    private int income;
    private int lastScore;
    /**
     * Factor passed to ImageScaler for the finish background and the result icons.
     */
    public float scale;
    /**
     * When true, the result screen shows the menu prompt and leaves out the Vietnamese bonus line.
     */
    public boolean introShown = false;
    private Font font;
    private Image toolImage;
    private Image heartImage;
    private Image careImage;
    private Image fireImage;
    private Image lampImage;
    private Image lightImage;
    private Image bgImage;
    private Image yellowBrickImage;
    private Image pinkBrickImage;
    private Image matsImage;
    private Image cupImage;
    private Image bottleImage;
    private Image bedImage;
    private Image chairImage;
    private Image woodImage;
    private Image saunaImage;
    private Image backgroundImage;
    private Image boxImage;
    private Image bagImage;
    private Image missionImage;
    private Image pailImage;
    private Image creditsImage;
    /**
     * All three of these hold horizontal positions: tapStartX for the background moving right,
     * tapStartY for the start box moving left, maxSine for the game-over image moving left.
     */
    private int tapStartX;
    private int tapStartY;
    private int maxSine;
    /**
     * The frameCount value at which the row now counting began; its first draw is delayed from
     * this value.
     */
    private int actorTimer;
    public Sprite careSprite;
    private Player player;
    /**
     * Only slideOutGameOverScreen sets this, once the background has left the screen.
     */
    private boolean finished;
    /**
     * cooldown1 to cooldown5 are the targets the five result rows count up to.
     */
    private int cooldown1;
    private int cooldown2;
    private int cooldown3;
    private int cooldown4;
    private int cooldown5;
    /**
     * comboBonus and cooldown7 to cooldown10 are fixed second values, printed after the counter on
     * rows one to five.
     */
    private int comboBonus;
    private int cooldown7;
    private int cooldown8;
    private int cooldown9;
    private int cooldown10;
    /**
     * The running counters of the five result rows; -1 marks a row that has not started.
     */
    private int highScore;
    private int coinsSpent;
    private int coinsEarned;
    private int itemsBought;
    private int itemsSold;
    /**
     * Loaded once and kept for all later result frames.
     */
    private Image finishImage;

    /**
     * Moves the background in from the left and the start box in from the right, 15 px per call,
     * until both are centred. With width 240 and an image 200 wide the centre is 20 and the start
     * is -220. After fifteen steps the image sits at 5, which is not below 20 - 15, so the next
     * call snaps it to 20.
     */
    private void drawStartScreen() throws IOException {
        if (backgroundImage == null) {
            backgroundImage = Image.createImage("/bg.png");
            // Starting 20 px past the left edge keeps the image wholly off-screen before it begins
            // to move.
            tapStartX = 0 - backgroundImage.getWidth() - 20;
        }

        // It steps only while more than 15 px short of centre and then snaps, so the last step
        // never overshoots.
        if (tapStartX < (getWidth() - backgroundImage.getWidth()) / 2 - 15)
            tapStartX += 15;
        else
            tapStartX = (getWidth() - backgroundImage.getWidth()) / 2;

        graphics.drawImage(backgroundImage, tapStartX, (getHeight() - backgroundImage.getHeight()) / 2, 0);

        if (boxImage == null) {
            boxImage = Image.createImage("/start.png");
            // The box starts at the right edge so that it enters from the right; this field is
            // used as an x coordinate.
            tapStartY = getWidth();
        }

        if (tapStartY > (getWidth() - boxImage.getWidth()) / 2 + 15)
            tapStartY -= 15;
        else
            tapStartY = (getWidth() - boxImage.getWidth()) / 2;

        // Both images are centred vertically on getHeight(), and only their x positions change.
        graphics.drawImage(boxImage, tapStartY, (getHeight() - boxImage.getHeight()) / 2, 0);
    }

    /**
     * Each call moves both images 15 px further apart, with no stopping point here. It needs
     * drawStartScreen to have loaded backgroundImage and boxImage.
     */
    private void slideOutStartScreen() {
        tapStartX += 15;
        tapStartY -= 15;

        graphics.drawImage(backgroundImage, tapStartX, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        graphics.drawImage(boxImage, tapStartY, (getHeight() - boxImage.getHeight()) / 2, 0);
    }

    /**
     * Works like drawStartScreen, but the game-over image takes the place of the start box and its
     * position is kept in maxSine.
     */
    private void drawGameOverScreen() throws IOException {
        if (bagImage == null) {
            bagImage = Image.createImage("/game-over.png");
            maxSine = getWidth();
        }

        // If backgroundImage is already loaded, tapStartX is not reset here and keeps its earlier
        // value; any value at or to the right of centre minus 15 snaps straight to centre on this
        // call.
        if (backgroundImage == null) {
            backgroundImage = Image.createImage("/bg.png");
            tapStartX = 0 - backgroundImage.getWidth() - 20;
        }

        if (tapStartX < (getWidth() - backgroundImage.getWidth()) / 2 - 15)
            tapStartX += 15;
        else
            tapStartX = (getWidth() - backgroundImage.getWidth()) / 2;

        graphics.drawImage(backgroundImage, tapStartX, (getHeight() - backgroundImage.getHeight()) / 2, 0);

        if (maxSine > (getWidth() - bagImage.getWidth()) / 2 + 15)
            maxSine -= 15;
        else
            maxSine = (getWidth() - bagImage.getWidth()) / 2;

        graphics.drawImage(bagImage, maxSine, (getHeight() - bagImage.getHeight()) / 2, 0);
    }

    /**
     * Needs drawGameOverScreen to have loaded both images.
     */
    private void slideOutGameOverScreen() {
        tapStartX += 15;
        maxSine -= 15;

        graphics.drawImage(backgroundImage, tapStartX, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        graphics.drawImage(bagImage, maxSine, (getHeight() - bagImage.getHeight()) / 2, 0);

        // Only the background ends the slide: finished is set once its left edge is more than 80
        // px past the right edge, while the game-over image keeps moving left on each call.
        if (tapStartX > getWidth() + 80)
            finished = true;
    }

    /**
     * Redraws the whole name-entry screen on a black fill. The entered name is rebuilt from
     * nameChars on every call, so a change to nameChars shows on the next frame.
     */
    private void drawNameEntry() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // The credits image sits in the bottom 30 px, and the save label is drawn over it 2 px
        // lower.
        graphics.drawImage(creditsImage, (getWidth() - creditsImage.getWidth()) / 2, getHeight() - 30, 0);
        TextRenderer.drawCentered(graphics, "LƯU ĐIỂM", 1, getWidth() / 2, getHeight() - 28);
        TextRenderer.drawCentered(graphics, "TÊN BẠN", 10, getWidth() / 2, getHeight() / 3);
        displayText = "";
        charIndex = 0;

        // Exactly six characters are always appended, whatever they are.
        while (charIndex < 6) {
            displayText = new StringBuffer().append(displayText).append(nameChars[charIndex]).toString();
            charIndex++;
        }

        graphics.setColor(255, 0, 0);
        // Drawn in red with anchor 0, which MIDP treats as top-left, at x/3 and y/2.
        graphics.drawString(new StringBuffer().append("").append(displayText).toString(), x / 3, y / 2, 0);
    }

    /**
     * Sizes a rounded box from the text length alone. On screens wider than 140 px the box is 140
     * wide with one 25 px row per 25 characters, plus one. Text of 60 characters gives 60 / 25 + 1
     * = 3 rows, so a box 75 px high, with the text wrapped to 130 px starting 5 px in.
     */
    private void drawTextBox(String text, int left, int top) {
        if (getWidth() > 140) {
            int l = text.length() / 25 + 1;
            graphics.setColor(128, 128, 255);
            graphics.fillRoundRect(left, top, 140, l * 25, 15, 15);
            graphics.setColor(0, 0, 0);
            graphics.drawRoundRect(left, top, 140, l * 25, 15, 15);
            TextRenderer.drawWrapped(graphics, text, 0, left + 5, top, 130, l * 25);
        } else {
            // Narrow screens use a box 105 wide, one 20 px row per 18 characters, and wrap to 100
            // px.
            int l = text.length() / 18 + 1;
            graphics.setColor(128, 128, 255);
            graphics.fillRoundRect(left, top, 105, l * 20, 15, 15);
            graphics.setColor(0, 0, 0);
            graphics.drawRoundRect(left, top, 105, l * 20, 15, 15);
            TextRenderer.drawWrapped(graphics, text, 0, left + 5, top, 100, l * 20);
        }
    }

    /**
     * Draws one frame of the level result. Play-screen resources are released first, then the
     * background, hearts and icons are drawn for the level's tier, and then the rows count up
     * before the totals and the prompt appear.
     */
    private void drawLevelResult() throws IOException {
        frameCount++;

        // beginResultScreen runs only on the first frame, when cleanupStep is still 0. The
        // sequence then takes 14 frames: frame 1 releases lightImage, and frame 14 runs the
        // collector and sets -1.
        if (cleanupStep >= 0) {
            if (cleanupStep == 0) beginResultScreen();

            cleanupStep++;
            paused = true;
        }

        // Releases one play-screen resource per frame, then runs the garbage collector.
        if (cleanupStep == 1) lightImage = null;
        else if (cleanupStep == 2) toolImage = null;
        else if (cleanupStep == 3) yellowBrickImage = null;
        else if (cleanupStep == 4) pinkBrickImage = null;
        else if (cleanupStep == 5) matsImage = null;
        else if (cleanupStep == 6) cupImage = null;
        else if (cleanupStep == 7) bedImage = null;
        else if (cleanupStep == 8) chairImage = null;
        else if (cleanupStep == 9) woodImage = null;
        else if (cleanupStep == 10) saunaImage = null;
        else if (cleanupStep == 11) careSprite = null;
        else if (cleanupStep == 12) player = null;
        else if (cleanupStep == 13) missionImage = null;
        else if (cleanupStep == 14) {
            Runtime.getRuntime().gc();
            cleanupStep = -1;
        }

        if (finishImage == null) {
            finishImage = Image.createImage("/bg-finish.png");
            // The finish background is scaled when the width is under 220, while the icons below
            // are scaled when screenClass is not 1; these two tests are separate.
            if (getWidth() < 220) {
                finishImage = ImageScaler.scaleImage(finishImage, scale, 1);
            }
        }

        graphics.drawImage(finishImage, (getWidth() - finishImage.getWidth()) / 2, (getHeight() - finishImage.getHeight()) / 2, 0);
        int l;

        // The level chooses the tier: above 5 draws five heart rows, 3 to 5 draws four, and lower
        // levels three.
        if (level > 5) {
            for (l = 0; l < 5; ++l) {
                // Heart l sits 5 px above the icon and text of row l. With y = 320, row 0 is at
                // 320 / 10 * 2 - 5 = 59.
                graphics.drawImage(heartImage, x / 4, y / 10 * (l + 2) - 5, 0);

                if (screenClass == 1) graphics.drawImage(heartImage, 5 * x / 8, y / 10 * (l + 2) - 5, 0);
            }

            // pailImage is loaded only in the level 3 to 5 branch below, so this draw needs it to
            // be loaded already.
            graphics.drawImage(pailImage, x / 4 + 5, y / 2, 0);

            if (bottleImage == null) {
                bottleImage = Image.createImage("/mask_.png");
                if (screenClass != 1) {
                    bottleImage = ImageScaler.scaleImage(bottleImage, scale, 1);
                }
            }

            graphics.drawImage(bottleImage, x / 4 + 5, y / 5 * 3, 0);
        } else if (level > 2) {
            for (l = 0; l < 4; ++l) {
                graphics.drawImage(heartImage, x / 4, y / 10 * (l + 2) - 5, 0);

                if (screenClass == 1) graphics.drawImage(heartImage, 5 * x / 8, y / 10 * (l + 2) - 5, 0);
            }

            if (pailImage == null) {
                pailImage = Image.createImage("/pail.png");
                if (screenClass != 1) {
                    pailImage = ImageScaler.scaleImage(pailImage, scale, 1);
                }
            }

            graphics.drawImage(pailImage, x / 4 + 5, y / 2, 0);
        } else {
            for (l = 0; l < 3; ++l) {
                graphics.drawImage(heartImage, x / 4, y / 10 * (l + 2) - 5, 0);

                if (screenClass == 1) graphics.drawImage(heartImage, 5 * x / 8, y / 10 * (l + 2) - 5, 0);
            }
        }

        if (fireImage == null) {
            fireImage = Image.createImage("/fire.png");
            if (screenClass != 1) {
                fireImage = ImageScaler.scaleImage(fireImage, scale, 1);
            }
        }

        // The icons sit at y/5, 3y/10, 2y/5, y/2 and 3y/5, the same heights as the five text rows.
        graphics.drawImage(fireImage, x / 4 + 5, y / 5, 0);

        if (careImage == null) {
            careImage = Image.createImage("/care.png");
            if (screenClass != 1) {
                careImage = ImageScaler.scaleImage(careImage, scale, 1);
            }
        }

        graphics.drawImage(careImage, x / 4 + 5, y / 10 * 3, 0);

        if (lampImage == null) {
            lampImage = Image.createImage("/lamp.png");
            if (screenClass != 1) {
                lampImage = ImageScaler.scaleImage(lampImage, scale, 1);
            }
        }

        // Division binds tighter than the shift, so this is (y / 5) * 2, the height of row three.
        graphics.drawImage(lampImage, x / 4 + 5, y / 5 << 1, 0);
        graphics.setFont(font);
        graphics.setColor(0, 0, 0);
        String spacing = null;

        // Screen classes 1, 2 and 3 put 9, 6 and 3 spaces between a row's counter and its second
        // value.
        if (screenClass == 1) spacing = "         ";
        else if (screenClass == 2) spacing = "      ";
        else if (screenClass == 3) spacing = "   ";

        // Each row counts up in turn; rows already finished are drawn in full.
        if (highScore < cooldown1) {
            // On the row's first frame the current frame is recorded and the counter moves from -1
            // to 0. The row then waits before it is drawn.
            if (highScore == -1) {
                actorTimer = frameCount;
                highScore++;
            }

            // Row one waits 20 frames and later rows 10. If a row starts at frame F, its first
            // draw is at frame F + 21.
            if (frameCount > actorTimer + 20) {
                // The counter is drawn left of x/2 by the width TextRenderer.charsWidth computes
                // from its characters, and the second value follows after the gap.
                TextRenderer.drawText(graphics, new StringBuffer().append(highScore).append(spacing).append(comboBonus).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(highScore).toString()), 0, highScore / 10 + 1, (byte) 0), y / 5);

                // The counter rises by one every third frame, so a target of 12 is reached about
                // 36 frames after the delay ends.
                if (frameCount % 3 == 1) highScore++;
            }
        } else if (coinsSpent < cooldown2) {
            if (coinsSpent == -1) {
                actorTimer = frameCount;
                coinsSpent++;
            }

            // Rows that have finished are drawn again each frame at their final values, while the
            // current row is drawn below them.
            TextRenderer.drawText(graphics, new StringBuffer().append(highScore).append(spacing).append(comboBonus).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(highScore).toString()), 0, highScore / 10 + 1, (byte) 0), y / 5);

            if (frameCount > actorTimer + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(coinsSpent).append(spacing).append(cooldown7).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsSpent).toString()), 0, coinsSpent / 10 + 1, (byte) 0), 3 * y / 10);

                if (frameCount % 3 == 1) coinsSpent++;
            }
        } else if (coinsEarned < cooldown3) {
            if (coinsEarned == -1) {
                actorTimer = frameCount;
                coinsEarned++;
            }

            TextRenderer.drawText(graphics, new StringBuffer().append(highScore).append(spacing).append(comboBonus).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(highScore).toString()), 0, highScore / 10 + 1, (byte) 0), y / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsSpent).append(spacing).append(cooldown7).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsSpent).toString()), 0, coinsSpent / 10 + 1, (byte) 0), 3 * y / 10);

            if (frameCount > actorTimer + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(coinsEarned).append(spacing).append(cooldown8).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsEarned).toString()), 0, coinsEarned / 10 + 1, (byte) 0), 2 * y / 5);

                if (frameCount % 3 == 1) coinsEarned++;
            }
        } else if (itemsBought < cooldown4 && level > 2) {
            if (itemsBought == -1) {
                actorTimer = frameCount;
                itemsBought++;
            }

            TextRenderer.drawText(graphics, new StringBuffer().append(highScore).append(spacing).append(comboBonus).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(highScore).toString()), 0, highScore / 10 + 1, (byte) 0), y / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsSpent).append(spacing).append(cooldown7).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsSpent).toString()), 0, coinsSpent / 10 + 1, (byte) 0), 3 * y / 10);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsEarned).append(spacing).append(cooldown8).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsEarned).toString()), 0, coinsEarned / 10 + 1, (byte) 0), 2 * y / 5);

            if (frameCount > actorTimer + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(itemsBought).append(spacing).append(cooldown9).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(itemsBought).toString()), 0, itemsBought / 10 + 1, (byte) 0), y / 2);

                if (frameCount % 3 == 1) itemsBought++;
            }
        } else if (itemsSold < cooldown5 && level > 5) {
            if (itemsSold == -1) {
                actorTimer = frameCount;
                itemsSold++;
            }

            TextRenderer.drawText(graphics, new StringBuffer().append(highScore).append(spacing).append(comboBonus).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(highScore).toString()), 0, highScore / 10 + 1, (byte) 0), y / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsSpent).append(spacing).append(cooldown7).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsSpent).toString()), 0, coinsSpent / 10 + 1, (byte) 0), 3 * y / 10);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsEarned).append(spacing).append(cooldown8).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsEarned).toString()), 0, coinsEarned / 10 + 1, (byte) 0), 2 * y / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(itemsBought).append(spacing).append(cooldown9).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(itemsBought).toString()), 0, itemsBought / 10 + 1, (byte) 0), y / 2);

            if (frameCount > actorTimer + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(itemsSold).append(spacing).append(cooldown10).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(itemsSold).toString()), 0, itemsSold / 10 + 1, (byte) 0), 3 * y / 5);

                if (frameCount % 3 == 1) itemsSold++;
            }
        } else {
            // Every row has finished, so all the rows for this tier are drawn, followed by the
            // totals.
            TextRenderer.drawText(graphics, new StringBuffer().append(highScore).append(spacing).append(comboBonus).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(highScore).toString()), 0, highScore / 10 + 1, (byte) 0), y / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsSpent).append(spacing).append(cooldown7).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsSpent).toString()), 0, coinsSpent / 10 + 1, (byte) 0), 3 * y / 10);

            TextRenderer.drawText(graphics, new StringBuffer().append(coinsEarned).append(spacing).append(cooldown8).toString(), 0,
                    x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(coinsEarned).toString()), 0, coinsEarned / 10 + 1, (byte) 0), 2 * y / 5);

            if (level > 2)
                TextRenderer.drawText(graphics, new StringBuffer().append(itemsBought).append(spacing).append(cooldown9).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(itemsBought).toString()), 0, itemsBought / 10 + 1, (byte) 0), y / 2);

            if (level > 5)
                TextRenderer.drawText(graphics, new StringBuffer().append(itemsSold).append(spacing).append(cooldown10).toString(), 0,
                        x / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(itemsSold).toString()), 0, itemsSold / 10 + 1, (byte) 0), 3 * y / 5);

            // Language 1 shows Vietnamese labels and the bonus line; other languages show English
            // labels with no bonus line.
            if (MenuCanvas.language == 1) {
                if (level > 5) {
                    // The totals go just below the last row of each tier. With y = 320 above level
                    // 5 the lines fall at 211, 224 and 237, that is 13 px apart.
                    TextRenderer.drawCentered(graphics, new StringBuffer().append("Kinh doanh lỗ : ").append(lastScore).append(" $").toString(), 0, getWidth() / 2,
                            7 * y / 10 - 13);

                    TextRenderer.drawCentered(graphics, new StringBuffer().append("Doanh thu : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                            7 * y / 10);

                    if (!introShown)
                        TextRenderer.drawCentered(graphics, new StringBuffer().append("Được tặng mỗi loại ").append(bonus).append(" item ^^").toString(), 0, getWidth() / 2,
                                7 * y / 10 + 13);
                } else if (level > 2) {
                    TextRenderer.drawCentered(graphics, new StringBuffer().append("Kinh doanh lỗ : ").append(lastScore).append(" $").toString(), 0, getWidth() / 2,
                            13 * y / 20 - 13);

                    TextRenderer.drawCentered(graphics, new StringBuffer().append("Doanh thu : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                            13 * y / 20);

                    if (!introShown)
                        TextRenderer.drawCentered(graphics, new StringBuffer().append("Được tặng mỗi loại ").append(bonus).append(" item ^^").toString(), 0, getWidth() / 2,
                                13 * y / 20 + 13);
                } else {
                    TextRenderer.drawCentered(graphics, new StringBuffer().append("Kinh doanh lỗ : ").append(lastScore).append(" $").toString(), 0, getWidth() / 2,
                            3 * y / 5 - 13);

                    TextRenderer.drawCentered(graphics, new StringBuffer().append("Doanh thu : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                            3 * y / 5);

                    if (!introShown)
                        TextRenderer.drawCentered(graphics, new StringBuffer().append("Được tặng mỗi loại ").append(bonus).append(" item ^^").toString(), 0, getWidth() / 2,
                                3 * y / 5 + 13);
                }
            } else if (level > 5) {
                TextRenderer.drawCentered(graphics, new StringBuffer().append("Losses : ").append(lastScore).append(" $").toString(), 0, getWidth() / 2,
                        7 * y / 10 - 13);

                TextRenderer.drawCentered(graphics, new StringBuffer().append("Revenue : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                        7 * y / 10);
            } else if (level > 2) {
                TextRenderer.drawCentered(graphics, new StringBuffer().append("Losses : ").append(lastScore).append(" $").toString(), 0, getWidth() / 2,
                        13 * y / 20 - 13);

                TextRenderer.drawCentered(graphics, new StringBuffer().append("Revenue : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                        13 * y / 20);
            } else {
                TextRenderer.drawCentered(graphics, new StringBuffer().append("Losses : ").append(lastScore).append(" $").toString(), 0, getWidth() / 2,
                        3 * y / 5 - 13);

                TextRenderer.drawCentered(graphics, new StringBuffer().append("Revenue : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                        3 * y / 5);
            }
        }

        // The prompt returns to the menu once introShown is set, and otherwise offers the next
        // level.
        if (introShown)
            drawSpeechBubble("<< MENU >>");
        else
            drawSpeechBubble("NEXT LEVEL >>");
    }
}
