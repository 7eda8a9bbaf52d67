/*
 * Draws one frame of the play screen and moves the game on by one tick. Images are loaded on first
 * use and cached in fields, then the brick floor, furniture, spot labels and wood stock are
 * painted. Every customer sprite in the shared sprites vector is then stepped according to the
 * spot it occupies: it is served and scored, or removed with a penalty when its time runs out.
 * Every few serves a timed bar is queued at that spot, and it runs while the player stands there.
 * The HUD, the level-end sequence keyed to goals[level], and the next-level indicator come last.
 * Many flags (doneA to doneE, slotUsed, the awaiting, interrupt and bar arrays) must stay in step,
 * so doneA to doneE are re-read from slotUsed near the end of every frame.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * All play state lives in the fields below, and drawFrame reads and writes them once per tick.
 * Several fields are public or static, so other classes can change them between frames.
 */
public final class PlayCanvas extends GameCanvas implements Runnable {

    private SunnetMIDlet midlet;
    private String label;
    private boolean paused;
    private int counter;
    private String[] labels;
    private int orderCount;
    private int guestCount;
    private int roundCount;
    private int countType0;
    private int countType1;
    private int countType2;
    private int coins;
    private int countType4;
    private boolean canAdvance;

    private String[] messages;
    private int barWidth;
    /**
     * The second row of wood pieces gets chairCount - 3 pieces. With the starting value of 3 only
     * the first row of three is drawn; with 5, columns 0 and 1 of the second row appear too.
     */
    private int chairCount = 3;

    private SpeakerAnimation mapGrid;
    private boolean flipped;
    public Graphics graphics;
    /**
     * Picks the asset set and the fixed HUD coordinates: 1 uses resources at their stored size,
     * and 2 and 3 either pass images through ImageScaler with scale or load separate pre-sized
     * resources.
     */
    public int screenSize;
    /**
     * drawFrame sets this to 4 one frame after the level-end sequence marks the level finished.
     * The next-level indicator is drawn only while it is 0.
     */
    public int state;
    /**
     * Together with level 1, this keeps the menu-image release steps at the start of drawFrame
     * running.
     */
    public boolean levelPending;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Frame counter shared by every instance. When it is 0, drawFrame calls resetLevel. It is
     * incremented once per drawFrame, after the HUD is drawn, and all the timing checks (spawns,
     * bars, level end, blinking) are keyed to it.
     */
    public static int tick;

    /**
     * Spawn period in ticks: a customer is tried whenever tick % panelHeight == 40. drawFrame sets
     * it to 90 whenever girlStat1 is below 90.
     */
    private int panelHeight;
    public int level;
    /**
     * Score shown in the HUD. Serves and bonuses add to it and expired customers take 10 off, so
     * unlike income it includes the bonus-type extras.
     */
    public int score;
    /**
     * Earnings that count toward the level target. Only base serve amounts and expiry penalties
     * change it, and the progress bar and percentage are computed as income against
     * levelTargets[level].
     */
    private int income;
    /**
     * Grows by 10 for each customer that leaves because its time ran out.
     */
    private int lastScore;
    /**
     * Tile pitch of the floor grid, taken from the width of the yellow brick image, so scaled
     * screens keep a gap-free grid.
     */
    private int brickSize;
    /**
     * Income needed per level, indexed by level. It is a divisor for the progress bar and
     * percentage, so every entry used for level 1 or higher must be nonzero.
     */
    private int[] levelTargets;
    /**
     * Tick at which each level's time ends, indexed by level. The HUD shows (goals[level] - tick)
     * / 30 as the remaining time in seconds.
     */
    private int[] goals;
    /**
     * Countdown shared by all five timed bars. Each shown bar decrements it once per frame and
     * fills barTimer / 2 pixels. When it reaches 0 it is reset to 80 or 40, depending on
     * girlStat1.
     */
    private int barTimer;
    /**
     * Scale factor passed to ImageScaler for screen sizes other than 1.
     */
    public float scale;
    /**
     * Becomes true when tick reaches goals[level]. After that, customers still finish and leave,
     * but they no longer add to score, income or the counters.
     */
    private boolean customerActive;
    /**
     * Chosen at level end: true when income fell short of levelTargets[level]. It selects the
     * start-screen, name-entry path instead of the intro, outro and bonus-stock path.
     */
    public boolean introShown = false;
    /**
     * Spot id (1, 4, 6, 7 or 9) whose bar is running, passed to player.animateAt while blinkTimer
     * is 4, or -1 when none is running.
     */
    private int activeBarId;
    private Image toolImage;
    private Image heartImage;
    private Image careImage;
    private Image fireImage;
    private Image lampImage;
    private Image lightImage;
    private Image bgImage;
    private Image buttonImage;
    private Image waterImage;
    private Image cakeImage;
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
    private Image missionImage;
    private Image chairPailImage;
    private Image pailImage;
    private Image flagImage;
    private Image frameImage;
    private Image hudImage;
    private Image bufferImageC;
    /**
     * actorX and actorY are assigned at tick 40 of a level, from the canvas width and the box
     * image width.
     */
    private int actorX;
    private int actorY;
    /**
     * Tick at which the level time ended. The result screens run at fixed offsets of 40, 50 and 80
     * ticks from it.
     */
    private int actorTimer;
    public int drinkCount;
    public int bottleCount;
    public int cakeCount;
    public Sprite careSprite;
    /**
     * The player sprite. Serving, bar start and the expiry checks all compare its exact position
     * with ScreenPoint.positions entries, so it has to land exactly on those points to trigger
     * anything.
     */
    private BubbleSprite player;
    private int originX;
    private int originY;
    /**
     * animTick2 and drinkDone each hold an item value carried by the player. 1, 2 and 3 are tested
     * here, and 0 means empty. When both hold the same value, animTick2 is consumed first.
     */
    private int animTick2;
    private int drinkDone;
    /**
     * Selects the player animation at the end of each frame: 0 to 2 pass originX and originY, 3
     * centres the player, and 4 plays the animation for activeBarId. Only the bar code sets it
     * here, to 3 or 4, and nothing in drawFrame clears it.
     */
    private int blinkTimer;
    /**
     * At least ten entries. For each set flag, drawFrame calls moveToSpot with that index every
     * frame, before the layers are painted.
     */
    private boolean[] keyFlags;
    private LayerManager layers;
    /**
     * Live customer sprites, each an AnimatedSprite also added to layers. Removing one must also
     * remove it from layers, or it would still be painted.
     */
    private Vector sprites;
    /**
     * Occupancy per spot. Indexes 0 to 5 match the entries of buttons, and 6 to 10 match spots 1,
     * 4, 6, 7 and 9. The spawn code and the bar code both read and write it.
     */
    private boolean[] slotUsed;
    /**
     * Seat positions checked against an expired sprite's position to free slotUsed[0..5]. At least
     * six entries.
     */
    private ScreenPoint[] buttons;
    /**
     * When set, the spot 4 customer walks to the left-middle position. drawFrame clears it when
     * the player arrives at spot 4 with item 1.
     */
    private boolean interruptType4;
    /**
     * True while the player is being served at spot 4 after delivering item 1. The spot 4 customer
     * then draws its bar instead of moving on.
     */
    public boolean awaitingType4;
    /**
     * isVibrating, isHovered, isDragging, isKeyDown and isKeyLeft each drive the customer at one
     * spot toward the centre. Each is cleared once the player stands at that spot's position.
     */
    public boolean isVibrating;
    private boolean interruptType7;
    public boolean awaitingType7;
    public boolean isKeyDown;
    public boolean isKeyLeft;
    public boolean interruptType6;
    public boolean interruptType9;
    private boolean blinkType9;
    public boolean isDragging;
    public boolean interruptType1;
    public boolean isHovered;
    private boolean blinkType6;
    /**
     * barQueued, barPending and barShown have five entries, for spots 1, 4, 6, 7 and 9 in that
     * order. A bar goes from queued and pending, to shown once the player brings item 2, to off
     * when barTimer runs out.
     */
    private boolean[] barShown;
    public boolean doneType4;
    public boolean doneType7;
    /**
     * Counts spawned customers: one per spawn that found a free spot.
     */
    private int pauseTicks;
    private boolean[] barPending;
    /**
     * Set when the result screens are done or skipped. It hides the HUD and timer and, on the next
     * frame, leads to state 4.
     */
    private boolean finished;
    /**
     * Compared with 90 to choose the bar length (80 or 40 ticks) and to force the spawn period to
     * 90.
     */
    private int girlStat1;
    private int cooldown1;
    private int cooldown2;
    private int cooldown3;
    private int cooldown4;
    private int cooldown5;
    /**
     * comboBonus and cooldown7 to cooldown10 sum the base earnings of spots 1, 4, 6, 7 and 9
     * respectively. cooldown1 to cooldown5 count serves per type, alongside countType0 to
     * countType4.
     */
    private int comboBonus;
    private int cooldown7;
    private int cooldown8;
    private int cooldown9;
    private int cooldown10;
    private Image finishImage;
    /**
     * doneA to doneE mark spots 1, 4, 7, 6 and 9 (doneC is spot 7, doneD is spot 6) as occupied by
     * a bar or its customer. They are overwritten from slotUsed[6..10] near the end of every
     * frame.
     */
    private boolean doneA;
    private boolean doneB;
    private boolean doneC;
    private boolean doneD;
    private boolean doneE;
    private boolean[] barQueued;
    /**
     * Floor tiles, 15 rows by 10 columns: 1 draws a yellow brick, 2 a pink one, and any other
     * value leaves that cell unpainted.
     */
    private int[][] layout;

    /**
     * The graphics field must be set before each call. IOException comes from Image.createImage
     * when a resource cannot be read, and it stops the frame part-way, leaving whatever was
     * already drawn and updated.
     */
    private void drawFrame() throws IOException {

        // Each image is created only while its field is null, so the cost is paid once. Screen
        // size 1 uses the resource as stored, and the other sizes scale it by scale.
        if(lightImage == null) {
            if(screenSize == 1)
                lightImage = Image.createImage("/light.png");
            else
                lightImage = ImageScaler.scaleImage(Image.createImage("/light.png"), scale, 1);
        }
        if (toolImage == null) {
	   if (screenSize == 1) {
	      toolImage = Image.createImage("/tool.png");
            } else {
               toolImage = ImageScaler.scaleImage(Image.createImage("/tool.png"), scale, 1);
            }
        }
        if (yellowBrickImage == null) {
            if (screenSize == 1) {
                yellowBrickImage = Image.createImage("/yellow-brick.png");
            } else {
                yellowBrickImage = ImageScaler.scaleImage(Image.createImage("/yellow-brick.png"), scale, 1);
            }
            // The brick width sets the grid pitch, so it must be known before the floor loop
            // places any tile.
            brickSize = yellowBrickImage.getWidth();
        }

        if (pinkBrickImage == null) {
            if (screenSize == 1) {
                pinkBrickImage = Image.createImage("/pink-brick.png");
            } else {
                pinkBrickImage = ImageScaler.scaleImage(Image.createImage("/pink-brick.png"), scale, 1);
            }
            brickSize = yellowBrickImage.getWidth();
        }

        if (matsImage == null) {
            if (screenSize == 1) {
                matsImage = Image.createImage("/mats.png");
            } else {
                matsImage = ImageScaler.scaleImage(Image.createImage("/mats.png"), scale, 1);
            }
        }
        if (cupImage == null) {
            if (screenSize == 1) {
                cupImage = Image.createImage("/lamp_.png");
            } else {
                cupImage = ImageScaler.scaleImage(Image.createImage("/lamp_.png"), scale, 1);
            }
        }
        if (bedImage == null) {
            if (screenSize == 1) {
                bedImage = Image.createImage("/bed.png");
            } else {
                bedImage = ImageScaler.scaleImage(Image.createImage("/bed.png"), scale, 1);
            }
        }

        if (chairImage == null) {
            if (screenSize == 1) {
                chairImage = Image.createImage("/chair.png");
            } else {
                chairImage = ImageScaler.scaleImage(Image.createImage("/chair.png"), scale, 1);
            }
        }

        if (woodImage == null) {
            if (screenSize == 1) {
                woodImage = Image.createImage("/wood.png");
            } else {
                woodImage = ImageScaler.scaleImage(Image.createImage("/wood.png"), scale, 1);
            }
        }

        if (saunaImage == null) {
            if (screenSize == 1) {
                saunaImage = Image.createImage("/sauna.png");
            } else {
                saunaImage = ImageScaler.scaleImage(Image.createImage("/sauna.png"), scale, 1);
            }
        }

        // The care strip is cut into 18 by 18 frames at size 1. Scaled, the frame width is the
        // scaled strip width divided by four, and the frame height is the full strip height.
        if(careSprite == null) {
            if (screenSize == 1) {
                careSprite = new Sprite(Image.createImage("/care2.png"), 18, 18);
            } else {
                Image originalImage = Image.createImage("/care2.png");
                // The strip holds four frames side by side.
                Image scaledImage = ImageScaler.scaleImage(originalImage, scale, 4);
                careSprite = new Sprite(scaledImage, scaledImage.getWidth() / 4, scaledImage.getHeight());
            }
        }

        // The player and mission images come as separate resources per screen size rather than
        // being scaled at run time.
        if(player == null) {
            if (screenSize == 1) {
                player = new BubbleSprite(Image.createImage("/sami.png"), this);
            } else if(screenSize == 2) {
                player = new BubbleSprite(Image.createImage("/sami-172.png"), this);
            } else {
                player = new BubbleSprite(Image.createImage("/sami-128.png"), this);
            }
        }

        if(missionImage == null) {
            if (screenSize == 1) {
                missionImage = Image.createImage("/mission.png");

            } else if(screenSize == 2) {
                missionImage = Image.createImage("/mission-172.png");
            } else {
                missionImage = Image.createImage("/mission-128.png");
            }

        }

        // resetLevel runs whenever tick is 0, which happens at most once per level start because
        // tick is incremented further down every frame.
        if (tick == 0) {
            resetLevel();
        }
        // While a level starts, free the menu canvas images one per tick.
        if (level == 0 || (level == 1 && levelPending)) {
            // Releasing the three menu images on ticks 1, 2 and 3 spreads the work over frames. gc
            // is then requested on every frame while the condition holds.
            if (tick == 1) {
                if (SunnetMIDlet.sunnetCanvas.menuBackground != null) {
                    SunnetMIDlet.sunnetCanvas.menuBackground = null;
                }
            } else if (tick == 2) {
                if (SunnetMIDlet.sunnetCanvas.finishBackground != null) {
                    SunnetMIDlet.sunnetCanvas.finishBackground = null;
                }
            } else if (tick == 3) {
                if (SunnetMIDlet.sunnetCanvas.highScorePanel != null) {
                    SunnetMIDlet.sunnetCanvas.highScorePanel = null;
                }
            }
            Runtime.getRuntime().gc();
        }

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Draw the brick floor from the layout grid
        if (yellowBrickImage == null) {
            yellowBrickImage = Image.createImage("/yellow-brick.png");
            brickSize = yellowBrickImage.getWidth();
        }
        if (pinkBrickImage == null) {
            pinkBrickImage = Image.createImage("/pink-brick.png");
        }
        // Tiles are placed at brickSize times column and row. For example, with brickSize 24,
        // layout[2][3] == 1 draws a yellow brick at (72, 48).
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 10; col++) {
                if (layout[row][col] == 1) {
                    graphics.drawImage(yellowBrickImage, brickSize * col, brickSize * row, 0);
                } else if (layout[row][col] == 2) {
                    graphics.drawImage(pinkBrickImage, brickSize * col, brickSize * row, 0);
                }
            }
        }
        // On screen size 3 the floor gets an extra eleventh column in rows 2 to 4, since brickSize
        // << 1 and << 2 are 2 and 4 times brickSize.
        if (screenSize == 3) {
            graphics.drawImage(yellowBrickImage, brickSize * 10, brickSize << 1, 0);
            graphics.drawImage(yellowBrickImage, brickSize * 10, brickSize * 3, 0);
            graphics.drawImage(yellowBrickImage, brickSize * 10, brickSize << 2, 0);
        }


        // These loads run only if the image is still null at this point, scaling for every size
        // above 1.
        if (matsImage == null) {
            if (screenSize > 1) {
                matsImage = ImageScaler.scaleImage(Image.createImage("/mats.png"), scale, 1);
            } else {
                matsImage = Image.createImage("/mats.png");
            }
        }

        if (saunaImage == null) {
            if (screenSize > 1) {
                saunaImage = ImageScaler.scaleImage(Image.createImage("/sauna.png"), scale, 1);
            } else {
                saunaImage = Image.createImage("/sauna.png");
            }
        }

        if (chairImage == null) {
            if (screenSize > 1) {
                chairImage = ImageScaler.scaleImage(Image.createImage("/chair.png"), scale, 1);
            } else {
                chairImage = Image.createImage("/chair.png");
            }
        }

        if (bedImage == null) {
            if (screenSize > 1) {
                bedImage = ImageScaler.scaleImage(Image.createImage("/bed.png"), scale, 1);
            } else {
                bedImage = Image.createImage("/bed.png");
            }
        }

        // Sauna at top-left
        graphics.drawImage(saunaImage, 0, 0, 0);
        // Mats on the left and right side
        graphics.drawImage(matsImage, 0, 3 * screenHeight / 8, 0);
        // The right mat is aligned to the canvas edge by subtracting its own width. Furniture
        // positions are fractions of the screen. For example, with screenHeight 320 the mats sit
        // at y = 3 * 320 / 8 = 120.
        graphics.drawImage(matsImage, getWidth() - matsImage.getWidth(), 3 * screenHeight / 8, 0);
        graphics.drawImage(chairImage, screenWidth / 16, 3 * screenHeight / 8, 0);
        graphics.drawImage(bedImage, 3 * screenWidth / 4, 7 * screenHeight / 16, 0);
        // From level 3 on, the chair with the pail
        if (level > 2) {
            // From here on, scaling is decided by a canvas width below 200 rather than by
            // screenSize, and the resource is loaded unscaled first.
            if (chairPailImage == null) {
                chairPailImage = Image.createImage("/chair-pail.png");
                if (getWidth() < 200) {
                    chairPailImage = ImageScaler.scaleImage(chairPailImage, scale, 1);
                }
            }
            graphics.drawImage(chairPailImage, screenWidth / 16, 49 * screenHeight / 80, 0);
            // The pail image is also used as the kind 3 item icon over customers, so loading it
            // here saves a load later.
            if (pailImage == null) {
                pailImage = Image.createImage("/pail.png");
                if (getWidth() < 200) {
                    pailImage = ImageScaler.scaleImage(pailImage, scale, 1);
                }
            }
        }
        // From level 6 on, a second bed and the mask
        if (level > 5) {
            graphics.drawImage(bedImage, 3 * screenWidth / 4, 21 * screenHeight / 32, 0);
            // bottleImage and bgImage hold the two mask resources. bgImage is also used as the
            // kind 4 icon and as the spot 9 highlight.
            if (bottleImage == null) {
                bottleImage = Image.createImage("/mask_.png");
                if (getWidth() < 200) {
                    bottleImage = ImageScaler.scaleImage(bottleImage, scale, 1);
                }
            }
            if (bgImage == null) {
                bgImage = Image.createImage("/mask.png");
                if (getWidth() < 200) {
                    bgImage = ImageScaler.scaleImage(bgImage, scale, 1);
                }
            }
            graphics.drawImage(bottleImage, 29 * screenWidth / 32, 20 * screenHeight / 32, 0);
            {
                // Single-character labels are encoded into a one-byte buffer and drawn with
                // drawBytes at fixed pixel coordinates, which do not follow screenWidth or
                // screenHeight.
                byte[] _dec2 = new byte[1];
                TextRenderer.encode("9", _dec2);
                TextRenderer.drawBytes(graphics, _dec2, 0, _dec2.length, (byte)0, 0, 200, 196);
            }
        }


        // Number labels of the spots on the smaller screens
        if (screenSize == 2) {
            {
                // Labels for spots 1, 4 and 6 always appear, spot 7 appears from level 3 and spot
                // 9 from level 6, matching when the furniture for those spots appears above.
                byte[] _dec0 = new byte[1];
                TextRenderer.encode("1", _dec0);
                TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 44, 53);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encode("4", _dec0);
                TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 22, 78);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encode("6", _dec0);
                TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 145, 83);
            }
            if (level > 2) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encode("7", _dec0);
                    TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 23, 134);
                }
            }
            if (level > 5) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encode("9", _dec0);
                    TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 142, 134);
                }
            }
        } else if (screenSize == 3) {
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encode("1", _dec0);
                TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 32, 36);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encode("4", _dec0);
                TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 16, 59);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encode("6", _dec0);
                TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 106, 59);
            }
            if (level > 2) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encode("7", _dec0);
                    TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 17, 96);
                }
            }
            if (level > 5) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encode("9", _dec0);
                    TextRenderer.drawBytes(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 106, 98);
                }
            }
        }


        // Wood stock: three pieces in the first row, the second row only when chairCount exceeds 3
        for (int col = 0; col < 3; col++) {
            // Each piece sits at x = 13W/24 + col * 3W/20 and y = row * H/8 + 5H/32. With a 240 by
            // 320 screen, row 0 lands at x = 130, 166, 202 and y = 50, and row 1 at y = 90.
            for (int row = 0; row < 2; row++) {
                if (row == 0 || (row == 1 && col < chairCount - 3)) {
                    graphics.drawImage(woodImage, 13 * screenWidth / 24 + col * 3 * screenWidth / 20, row * screenHeight / 8 + 5 * screenHeight / 32, 0);
                }
            }
        }
        // Moves are applied before layers.paint, so the player's new position shows in this same
        // frame and the arrival checks below see it.
        for (int i = 0; i < 10; i++) {
            if (keyFlags[i]) {
                moveToSpot(i);
            }
        }


        // Paints every layer, the player and the customers, at the canvas origin. Bubbles, icons,
        // bars and HUD drawn afterwards appear on top.
        layers.paint(graphics, 0, 0);

        // Player reached spot 4 carrying item 1
        if (player.getX() == ScreenPoint.positions[4].x && player.getY() == ScreenPoint.positions[4].y
                && (animTick2 == 1 || drinkDone == 1) && !awaitingType4 && doneType4) {
            // Reached only when the player stands exactly on spot 4 holding item 1, spot 4 is not
            // already waiting, and doneType4 is set. Waiting begins, the customer stops heading
            // off, and one item 1 is consumed, animTick2 first.
            awaitingType4 = true;
            interruptType4 = false;
            if (animTick2 == 1) {
                animTick2 = 0;
            } else {
                drinkDone = 0;
            }
        }
        // Player reached spot 7 carrying item 3
        if (player.getX() == ScreenPoint.positions[7].x && player.getY() == ScreenPoint.positions[7].y
                && (animTick2 == 3 || drinkDone == 3) && !awaitingType7 && doneType7) {
            // Same hand-over as spot 4, but at spot 7 with item 3. It switches the spot 7 customer
            // to drawing its bar.
            awaitingType7 = true;
            interruptType7 = false;
            if (animTick2 == 3) {
                animTick2 = 0;
            } else {
                drinkDone = 0;
            }
        }

        AnimatedSprite _sprite;
        // sprites.size() is read again on each pass, so removals inside the loop shorten the bound
        // at once. A removed sprite's reference is set to null, so the drawing below skips it.
        for (int i = 0; i < sprites.size(); i++) {
            _sprite = (AnimatedSprite) sprites.elementAt(i);
            // counter is the spot the sprite serves. 0 only animates, and values other than 0, 1,
            // 4, 6, 7 and 9 do nothing in this switch but still get their icons and expiry check.
            switch (_sprite.counter) {
                case 0:
                    _sprite.animate();
                    break;

                case 1:
                    // While interruptType1 is set, the spot 1 customer just draws its centre bar
                    // and keeps doneA set. Scoring is not reached.
                    if (interruptType1) {
                        _sprite.drawCenterBar();
                        doneA = true;
                        break;
                    }
                    if (isHovered) {
                        // Elite customers take skipKind as their shown kind and keep animating,
                        // and are moved back to (W/5, H/5) if they reach the right edge. Other
                        // customers walk to the centre until the player reaches spot 1.
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.skipKind;
                            _sprite.animate();
                            if (_sprite.getX() == screenWidth) {
                                _sprite.setPosition(screenWidth / 5, screenHeight / 5);
                            }
                        } else {
                            _sprite.approachCenter();
                            if (player.getX() == ScreenPoint.positions[1].x && player.getY() == ScreenPoint.positions[1].y) {
                                isHovered = false;
                            }
                        }
                    } else {
                        // Otherwise the customer fades out, and only when its cooldown reaches 0
                        // is it scored and removed, so scoring happens once per customer.
                        _sprite.vanish();
                        if (_sprite.cooldown == 0) {
                            if (!customerActive) {
                                cooldown1++;
                                countType0++;
                                // The full rate is paid when more than two thirds of the time
                                // remains. With initialTime 300 the threshold is 600 / 3 = 200:
                                // timeLeft 250 earns 41 and timeLeft 150 earns 31.
                                if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                    income += 41;
                                    score += 41;
                                    comboBonus += 41;
                                } else {
                                    income += 31;
                                    score += 31;
                                    comboBonus += 31;
                                }

                                // The bonus adds to score and to the counter of bonusType, but not
                                // to income, so it raises the score without moving the progress
                                // bar. Spot 1 pays smaller bonuses than the other spots.
                                if (_sprite.skipKind >= 0) {
                                    switch (_sprite.bonusType) {
                                        case 0:
                                            score += 15;
                                            cooldown2++;
                                            countType1++;
                                            break;
                                        case 1:
                                            score += 12;
                                            cooldown1++;
                                            countType0++;
                                            break;
                                        case 2:
                                            score += 10;
                                            cooldown3++;
                                            countType2++;
                                            break;
                                        case 3:
                                            score += 15;
                                            cooldown4++;
                                            coins++;
                                            break;
                                        case 4:
                                            score += 13;
                                            cooldown5++;
                                            countType4++;
                                            break;
                                    }
                                }
                            }
                            // Removal must come with layers.remove and releasing slot 6 and doneA,
                            // or spot 1 would never take a new customer.
                            sprites.removeElementAt(i);
                            layers.remove(_sprite);
                            doneA = false;
                            slotUsed[6] = false;
                            _sprite = null;
                        }
                    }
                    break;

                case 4:
                    // Spot 4 follows the same steps as spot 1: interrupted customers walk to the
                    // left-middle spot and hold doneB.
                    if (interruptType4) {
                        doneB = true;
                        _sprite.approachLeftMid();
                        break;
                    }
                    if (awaitingType4) {
                        _sprite.drawLeftMidBar();
                        // doneType4 stays true only while remainingA is above seven tenths of
                        // totalA. With totalA 100, 71 keeps it and 70 clears it, which stops later
                        // item 1 hand-overs at spot 4.
                        if (_sprite.remainingA > 7 * _sprite.totalA / 10) {
                            blinkTimer = 3;
                            doneType4 = true;
                        } else {
                            if (doneType4) {
                                doneType4 = false;
                            }
                        }
                        break;
                    }
                    if (isVibrating) {
                        System.out.println("2 thu: " + _sprite.elite);
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.skipKind;
                            _sprite.animate();
                        } else {
                            _sprite.approachCenter();
                            if (player.getX() == ScreenPoint.positions[4].x && player.getY() == ScreenPoint.positions[4].y) {
                                isVibrating = false;
                            }
                        }
                        // While the spot 4 customer is being approached, any waiting at spot 4 is
                        // cancelled and doneType4 is cleared.
                        awaitingType4 = false;
                        doneType4 = false;
                        break;
                    }
                    // doneType4 is cleared on every fading frame, so a hand-over cannot start
                    // while this customer leaves.
                    _sprite.vanish();
                    doneType4 = false;
                    if (_sprite.cooldown == 0) {
                        if (!customerActive) {
                            countType1++;
                            cooldown2++;
                            // Spot 4 pays 61 at full rate and 46 otherwise, using the same
                            // two-thirds threshold as spot 1. Its bonuses use the larger table
                            // shared with spots 6, 7 and 9.
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 61;
                                score += 61;
                                cooldown7 += 61;
                            } else {
                                income += 46;
                                score += 46;
                                cooldown7 += 46;
                            }

                            if (_sprite.skipKind >= 0) {
                                switch (_sprite.bonusType) {
                                    case 0:
                                        score += 61;
                                        cooldown2++;
                                        countType1++;
                                        break;
                                    case 1:
                                        score += 41;
                                        cooldown1++;
                                        countType0++;
                                        break;
                                    case 2:
                                        score += 41;
                                        cooldown3++;
                                        countType2++;
                                        break;
                                    case 3:
                                        score += 61;
                                        cooldown4++;
                                        coins++;
                                        break;
                                    case 4:
                                        score += 41;
                                        cooldown5++;
                                        countType4++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i);
                        layers.remove(_sprite);
                        _sprite = null;
                        doneB = false;
                        slotUsed[7] = false;
                    }
                    break;

                case 6:
                    // An interrupted spot 6 customer walks to the right-middle position and turns
                    // on the light highlight drawn near the end of the frame. The highlight is
                    // dropped when slot 8 is free.
                    if (interruptType6) {
                        _sprite.approachRightMid();
                        blinkType6 = true;
                        doneD = true;
                        break;
                    }
                    // Elite customers at spot 6 switch to skipKind and stop the highlight. Others
                    // walk to the centre until the player reaches spot 6.
                    if (isDragging) {
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.skipKind;
                            blinkType6 = false;
                            _sprite.animate();
                            break;
                        }
                        _sprite.approachCenter();
                        if (player.getX() == ScreenPoint.positions[6].x && player.getY() == ScreenPoint.positions[6].y) {
                            isDragging = false;
                        }
                        blinkType6 = false;
                        break;
                    }
                    _sprite.vanish();
                    if (_sprite.cooldown == 0) {
                        if (!customerActive) {
                            countType2++;
                            cooldown3++;
                            // Spot 6 pays 41 or 31 into income, score and cooldown8, then releases
                            // slot 8 and doneD once faded.
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 41;
                                score += 41;
                                cooldown8 += 41;
                            } else {
                                income += 31;
                                score += 31;
                                cooldown8 += 31;
                            }

                            if (_sprite.skipKind >= 0) {
                                switch (_sprite.bonusType) {
                                    case 0:
                                        score += 61;
                                        cooldown2++;
                                        countType1++;
                                        break;
                                    case 1:
                                        score += 41;
                                        cooldown1++;
                                        countType0++;
                                        break;
                                    case 2:
                                        score += 41;
                                        cooldown3++;
                                        countType2++;
                                        break;
                                    case 3:
                                        score += 61;
                                        cooldown4++;
                                        coins++;
                                        break;
                                    case 4:
                                        score += 41;
                                        cooldown5++;
                                        countType4++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i);
                        layers.remove(_sprite);
                        _sprite = null;
                        doneD = false;
                        slotUsed[8] = false;
                    }
                    break;

                case 7:
                    // An interrupted spot 7 customer walks to the left-lower position. Once the
                    // item 3 hand-over has started, it draws its bar instead.
                    if (interruptType7) {
                        doneC = true;
                        _sprite.approachLeftLow();
                        break;
                    }
                    if (awaitingType7) {
                        _sprite.drawLeftLowBar();
                        break;
                    }
                    // Approaching at spot 7 cancels any waiting there and clears doneType7, much
                    // as spot 4 does.
                    if (isKeyDown) {
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.skipKind;
                            _sprite.animate();
                        } else {
                            _sprite.approachCenter();
                            if (player.getX() == ScreenPoint.positions[7].x && player.getY() == ScreenPoint.positions[7].y) {
                                isKeyDown = false;
                            }
                        }
                        doneType7 = false;
                        awaitingType7 = false;
                        break;
                    }
                    _sprite.vanish();
                    if (_sprite.cooldown == 0) {
                        if (!customerActive) {
                            // A spot 7 serve increases coins, which also sets when the spot 7 bar
                            // is queued below (coins % 8 == 5). It pays 61 or 46.
                            coins++;
                            cooldown4++;
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 61;
                                score += 61;
                                cooldown9 += 61;
                            } else {
                                income += 46;
                                score += 46;
                                cooldown9 += 46;
                            }
                            if (_sprite.skipKind >= 0) {
                                switch (_sprite.bonusType) {
                                    case 0:
                                        score += 61;
                                        cooldown2++;
                                        countType1++;
                                        break;
                                    case 1:
                                        score += 41;
                                        cooldown1++;
                                        countType0++;
                                        break;
                                    case 2:
                                        score += 41;
                                        cooldown3++;
                                        countType2++;
                                        break;
                                    case 3:
                                        score += 61;
                                        cooldown4++;
                                        coins++;
                                        break;
                                    case 4:
                                        score += 41;
                                        cooldown5++;
                                        countType4++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i);
                        layers.remove(_sprite);
                        _sprite = null;
                        doneC = false;
                        slotUsed[9] = false;
                    }
                    break;
                case 9:
                    // An interrupted spot 9 customer draws its right-lower bar and turns on the
                    // mask highlight drawn after the HUD counters.
                    if (interruptType9) {
                        _sprite.drawRightLowBar();
                        blinkType9 = true;
                        doneE = true;
                        break;
                    }
                    if (isKeyLeft) {
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.skipKind;
                            blinkType9 = false;
                            _sprite.animate();
                            break;
                        }
                        blinkType9 = false;
                        _sprite.approachCenter();
                        if (player.getX() == ScreenPoint.positions[9].x && player.getY() == ScreenPoint.positions[9].y) {
                            isKeyLeft = false;
                        }
                        blinkType9 = false;
                        break;
                    }
                    _sprite.vanish();
                    if (_sprite.cooldown == 0) {
                        if (!customerActive) {
                            countType4++;
                            cooldown5++;
                            // Spot 9 pays 41 or 31 into cooldown10 and releases slot 10 and doneE
                            // once faded.
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 41;
                                score += 41;
                                cooldown10 += 41;
                            } else {
                                income += 31;
                                score += 31;
                                cooldown10 += 31;
                            }
                            if (_sprite.skipKind >= 0) {
                                switch (_sprite.bonusType) {
                                    case 0:
                                        score += 61;
                                        cooldown2++;
                                        countType1++;
                                        break;
                                    case 1:
                                        score += 41;
                                        cooldown1++;
                                        countType0++;
                                        break;
                                    case 2:
                                        score += 41;
                                        cooldown3++;
                                        countType2++;
                                        break;
                                    case 3:
                                        score += 61;
                                        cooldown4++;
                                        coins++;
                                        break;
                                    case 4:
                                        score += 41;
                                        cooldown5++;
                                        countType4++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i);
                        layers.remove(_sprite);
                        _sprite = null;
                        doneE = false;
                        slotUsed[10] = false;
                    }
                    break;
                default:
                    break;
            }
            // Surviving sprites get overlays. A kind of 0 or more shows the bubble above the
            // sprite, then the icon for kinds 0 to 7, offset slightly up. Kind 3 is shifted right
            // instead of left.
            if (_sprite != null) {
                if (_sprite.kind >= 0) {
                    if (heartImage == null) {
                        heartImage = Image.createImage("/thinking.png");
                        if (getWidth() < 200) {
                            heartImage = ImageScaler.scaleImage(heartImage, scale, 1);
                        }
                    }
                    graphics.drawImage(heartImage, _sprite.getX() - 5, _sprite.getY() - 10, 0);
                }
                switch (_sprite.kind) {
                    case 0:
                        if (careImage == null) {
                            careImage = Image.createImage("/care.png");
                            if (getWidth() < 200) {
                                careImage = ImageScaler.scaleImage(careImage, scale, 1);
                            }
                        }
                        graphics.drawImage(careImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    case 1:
                        if (fireImage == null) {
                            fireImage = Image.createImage("/fire.png");
                            if (getWidth() < 200) {
                                fireImage = ImageScaler.scaleImage(fireImage, scale, 1);
                            }
                        }
                        graphics.drawImage(fireImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    case 2:
                        if (lampImage == null) {
                            lampImage = Image.createImage("/lamp.png");
                            if (getWidth() < 200) {
                                lampImage = ImageScaler.scaleImage(lampImage, scale, 1);
                            }
                        }
                        graphics.drawImage(lampImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    case 3:
                        if (pailImage == null) {
                            pailImage = Image.createImage("/pail.png");
                            if (getWidth() < 200) {
                                pailImage = ImageScaler.scaleImage(pailImage, scale, 1);
                            }
                        }
                        graphics.drawImage(pailImage, _sprite.getX() + 2, _sprite.getY() - 5, 0);
                        break;
                    case 4:
                        if (bgImage == null) {
                            bgImage = Image.createImage("/mask.png");
                            if (getWidth() < 200) {
                                bgImage = ImageScaler.scaleImage(bgImage, scale, 1);
                            }
                        }
                        graphics.drawImage(bgImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    case 5:
                        if (waterImage == null) {
                            waterImage = Image.createImage("/water.png");
                            if (getWidth() < 200) {
                                waterImage = ImageScaler.scaleImage(waterImage, scale, 1);
                            }
                        }
                        graphics.drawImage(waterImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    case 6:
                        if (cakeImage == null) {
                            cakeImage = Image.createImage("/cake.png");
                            if (getWidth() < 200) {
                                cakeImage = ImageScaler.scaleImage(cakeImage, scale, 1);
                            }
                        }
                        graphics.drawImage(cakeImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    case 7:
                        if (buttonImage == null) {
                            buttonImage = Image.createImage("/money.png");
                            if (getWidth() < 200) {
                                buttonImage = ImageScaler.scaleImage(buttonImage, scale, 1);
                            }
                        }
                        graphics.drawImage(buttonImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    default:
                        break;
                }
                // A customer whose time ran out frees its spot and costs points
                if (_sprite.timeLeft < 1) {
                if (_sprite.getX() == screenWidth / 24 && _sprite.getY() == 13 * screenHeight / 32) {                     doneB = false; slotUsed[7] = false;
                } else if (_sprite.getX() == screenWidth / 5 && _sprite.getY() == screenHeight / 5) {                    doneA = false; slotUsed[6] = false;
                } else if (_sprite.getX() == 3 * screenWidth / 4 && _sprite.getY() == 29 * screenHeight / 64) {                    doneD = false; slotUsed[8] = false;
                } else if (_sprite.getX() == screenWidth / 24 && _sprite.getY() == 5 * screenHeight / 8) {                    doneC = false; slotUsed[9] = false;
                } else if (_sprite.getX() == 3 * screenWidth / 4 && _sprite.getY() == 2 * screenHeight / 3) {                    doneE = false; slotUsed[10] = false;
                } else {
                    for (int j = 0; j < 6; j++) {
                        if (_sprite.getX() == buttons[j].x && _sprite.getY() == buttons[j].y) {                            slotUsed[j] = false;
                        }
                    }
                }
                // An expired customer costs 10 from both score and income. For example, income 50
                // drops to 40, and the progress bar falls with it.
                sprites.removeElementAt(i);
                layers.remove(_sprite);
                score -= 10;
                income -= 10;
                lastScore += 10;
                }
            }
        }


        // The bar at spot 1 is queued when countType0 % 8 == 7 and no bar is there. Increasing the
        // count past 7 stops the same value from firing again next frame. After seven serves the
        // count becomes 8, so the next trigger is at 15. Bonus serves count too.
        if (countType0 % 8 == 7 && !doneA) {
            barQueued[0] = true;
            doneA = true;
            slotUsed[6] = true;
            barPending[0] = true;
            countType0++;
        }
        if (countType1 % 8 == 7 && !doneB) {
            barQueued[1] = true;
            doneB = true;
            slotUsed[7] = true;
            barPending[1] = true;
            countType1++;
        }
        if (countType2 % 8 == 7 && !doneD) {
            barQueued[2] = true;
            doneD = true;
            slotUsed[8] = true;
            barPending[2] = true;
            countType2++;
        }
        // Spots 7 and 9 trigger at remainders 5 and 6 instead of 7, so their first bars come
        // sooner.
        if (coins % 8 == 5 && !doneC) {
            barQueued[3] = true;
            doneC = true;
            slotUsed[9] = true;
            barPending[3] = true;
            coins++;
        }
        if (countType4 % 8 == 6 && !doneE) {
            barQueued[4] = true;
            doneE = true;
            slotUsed[10] = true;
            barPending[4] = true;
            countType4++;
        }
        // While a bar is queued, drawDirt marks its spot, by spot id, every frame until the player
        // starts it.
        if (barQueued[0]) {
            drawDirt(1);
        }
        if (barQueued[1]) {
            drawDirt(4);
        }
        if (barQueued[2]) {
            drawDirt(6);
        }
        if (barQueued[3]) {
            drawDirt(7);
        }
        if (barQueued[4]) {
            drawDirt(9);
        }
        // A pending bar starts only when the player stands exactly on the spot holding item 2.
        // That item is consumed, the bar moves to shown, and activeBarId is set for the player
        // animation.
        if (barPending[0]) {
            if (player.getX() == ScreenPoint.positions[1].x && player.getY() == ScreenPoint.positions[1].y && (animTick2 == 2 || drinkDone == 2)) {
                activeBarId = 1;
                barQueued[0] = false;
                barPending[0] = false;
                barShown[0] = true;
                if (animTick2 == 2) {
                    animTick2 = 0;
                } else {
                    drinkDone = 0;
                }
            }
        } else if (barShown[0]) {
            // While shown, the player plays the bar animation. The fill width uses barTimer / 2
            // before the decrement, so with 40 ticks it begins at 20 pixels and ends after 40
            // frames.
            blinkTimer = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(screenWidth / 6, screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(screenWidth / 6 + 1, screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(screenWidth / 6 + 2, screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            // On expiry the timer and outline width are reset for the next bar: 80 ticks and 42
            // pixels above girlStat1 90, otherwise 40 and 22. The slot and the active id are then
            // released.
            if (barTimer == 0) {
                barShown[0] = false;
                if (girlStat1 > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                doneA = false;
                slotUsed[6] = false;
                activeBarId = -1;
            }
        }

        // The spot 4 bar follows the same steps, drawn at the left-middle position.
        if (barPending[1]) {
            if (player.getX() == ScreenPoint.positions[4].x && player.getY() == ScreenPoint.positions[4].y && (animTick2 == 2 || drinkDone == 2)) {
                activeBarId = 4;
                barQueued[1] = false;
                barPending[1] = false;
                barShown[1] = true;
                if (animTick2 == 2) {
                    animTick2 = 0;
                } else {
                    drinkDone = 0;
                }
            }
        } else if (barShown[1]) {
            blinkTimer = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(screenWidth / 24, 3 * screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(screenWidth / 24 + 1, 3 * screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(screenWidth / 24 + 2, 3 * screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[1] = false;
                doneB = false; slotUsed[7] = false;
                if (girlStat1 > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                activeBarId = -1;
            }
        }
        // The spot 6 bar follows the same steps, drawn at the right-middle position.
        if (barPending[2]) {
            if (player.getX() == ScreenPoint.positions[6].x && player.getY() == ScreenPoint.positions[6].y && (animTick2 == 2 || drinkDone == 2)) {
                activeBarId = 6;
                barQueued[2] = false;
                barPending[2] = false;
                barShown[2] = true;
                if (animTick2 == 2) {
                    animTick2 = 0;
                } else {
                    drinkDone = 0;
                }
            }
        } else if (barShown[2]) {
            blinkTimer = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(3 * screenWidth / 4, 3 * screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(3 * screenWidth / 4 + 1, 3 * screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(3 * screenWidth / 4 + 2, 3 * screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[2] = false;
                if (girlStat1 > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                doneD = false; slotUsed[8] = false;
                activeBarId = -1;
            }
        }

        // The spot 7 bar follows the same steps, drawn at the left-lower position.
        if (barPending[3]) {
            if (player.getX() == ScreenPoint.positions[7].x && player.getY() == ScreenPoint.positions[7].y && (animTick2 == 2 || drinkDone == 2)) {
                activeBarId = 7;
                barQueued[3] = false;
                barPending[3] = false;
                barShown[3] = true;
                if (animTick2 == 2) {
                    animTick2 = 0;
                } else {
                    drinkDone = 0;
                }
            }
        } else if (barShown[3]) {
            blinkTimer = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(screenWidth / 24, 19 * screenHeight / 32, barWidth, 10, 10, 10);
            graphics.drawRoundRect(screenWidth / 24 + 1, 19 * screenHeight / 32 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(screenWidth / 24 + 2, 19 * screenHeight / 32 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[3] = false;
                if (girlStat1 > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                doneC = false; slotUsed[9] = false;
                activeBarId = -1;
            }
        }

        // The spot 9 bar follows the same steps, drawn at the right-lower position. Its expiry
        // does not reset activeBarId.
        if (barPending[4]) {
            if (player.getX() == ScreenPoint.positions[9].x && player.getY() == ScreenPoint.positions[9].y && (animTick2 == 2 || drinkDone == 2)) {
                activeBarId = 9;
                barQueued[4] = false;
                barPending[4] = false;
                barShown[4] = true;
                if (animTick2 == 2) {
                    animTick2 = 0;
                } else {
                    drinkDone = 0;
                }
            }
        } else if (barShown[4]) {
            blinkTimer = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(3 * screenWidth / 4, 5 * screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(3 * screenWidth / 4 + 1, 5 * screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(3 * screenWidth / 4 + 2, 5 * screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[4] = false;
                if (girlStat1 > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                doneE = false; slotUsed[10] = false;
            }
        }
        // Runs after all the state changes above, so the player animation reflects this frame's
        // bar and hand-over state.
        switch (blinkTimer) {
            case 0:
                player.animateIdle(originX, originY);
                break;
            case 1:
                player.animateWave(originX, originY);
                break;
            case 2:
                player.animatePulse(originX, originY);
                break;
            case 3:
                player.animateCenter();
                break;
            case 4:
                player.animateAt(activeBarId);
                break;
            default:
                break;
        }


        // Now and then a new customer comes to a free spot
        if (tick % panelHeight == 40 && level > 0) {
            ScreenPoint spawnSpot = pickSpot();
            if (spawnSpot.x != -1) {
                pauseTicks++;
                spawnGirl(spawnSpot);
            }
        }


        drawHeldItems();


        // The tool strip and the three stock counts. Size 1 draws each count separately at fixed
        // points. The smaller sizes draw all three as one spaced text line above the strip.
        if (screenSize == 1) {
            graphics.drawImage(toolImage, 7 * screenWidth / 24, 3 * screenHeight / 4, 0);
            TextRenderer.drawCounter(graphics, "" + drinkCount, 10, 95, 232);
            TextRenderer.drawCounter(graphics, "" + bottleCount, 10, 118, 226);
            TextRenderer.drawCounter(graphics, "" + cakeCount, 10, 143, 244);
        } else if(screenSize == 2){
            graphics.drawImage(toolImage, 7 * screenWidth / 24, getHeight() - 50, 0);
            TextRenderer.drawText(graphics, (drinkCount + "   " + bottleCount + "   " + cakeCount), 10, 65, getHeight() - 60);
        } else if(screenSize == 3){
            graphics.drawImage(toolImage, 7 * screenWidth / 24, getHeight() - 32, 0);
            TextRenderer.drawText(graphics, (drinkCount + "  " + bottleCount + "  " + cakeCount), 10, 47, getHeight() - 45);
        }

        // Key hint for the tool bar
        if (screenSize == 2) {
            TextRenderer.drawText(graphics, "*   0   #", 0, 65, getHeight() - 30);
        } else if (screenSize == 3) {
            TextRenderer.drawText(graphics, "*  0  #", 0, 47, getHeight() - 18);
        }

        drawSelector();


        // The done flags are re-read from the slots here, so every release made this frame is
        // reflected. Note the crossed order: doneD follows slot 8 and doneC follows slot 9.
        doneA = slotUsed[6]; doneB = slotUsed[7]; doneD = slotUsed[8]; doneC = slotUsed[9]; doneE = slotUsed[10];
        if (!doneD) {
            blinkType6 = false;
        }
        if (!doneE) {
            blinkType9 = false;
        }
        // The two highlights persist only while their spots are occupied, because the flags were
        // just cleared for free slots.
        if (blinkType6) {
            graphics.drawImage(lightImage, 3 * screenWidth / 4, 7 * screenHeight / 16, 0);
        }
        if (blinkType9) {
            graphics.drawImage(bgImage, (3 * screenWidth / 4 + 12 * screenWidth / 240), (2 * screenHeight / 3 + 13 * screenHeight / 320), 0);
        }
        graphics.drawImage(cupImage, 7 * screenWidth / 8, 13 * screenHeight / 32, 0);

        // The HUD shows only during a running level, and it is hidden once finished or while
        // paused.
        if (level > 0 && !finished && !paused) {
            graphics.drawImage(missionImage, 0, getHeight() - missionImage.getHeight(), 0);


            graphics.setColor(0x000000);
            // Level number, two digits
            {
                // The level is padded to two digits, so level 7 is encoded as "07".
                byte[] _dec1 = new byte[2];
                if (level < 10) {
                    TextRenderer.encode("0" + level, _dec1);
                } else {
                    TextRenderer.encode("" + level, _dec1);
                }
                if (screenSize == 1) {
                    TextRenderer.drawBytes(graphics, _dec1, 0, _dec1.length, (byte) 0, 2, 44, getHeight() - 19);
                } else if (screenSize == 2) {
                    TextRenderer.drawBytes(graphics, _dec1, 0, _dec1.length, (byte) 0, 2, 28, getHeight() - 16);
                } else if (screenSize == 3) {
                    TextRenderer.drawBytes(graphics, _dec1, 0, _dec1.length, (byte) 0, 2, 18, getHeight() - 15);
                }
            }

            // Score, four digits on the small screen and five on the others
            {
                // The score is zero-padded to four digits on size 3 and five on the others. For
                // example, 345 becomes "0345" or "00345", and only that many bytes are drawn.
                byte[] scoreStr = new byte[5];
                if (screenSize == 3) {
                    if (score < 10) {
                        TextRenderer.encode("0000", scoreStr);
                    } else if (score < 100) {
                        TextRenderer.encode("00" + score, scoreStr);
                    } else if (score < 1000) {
                        TextRenderer.encode("0" + score, scoreStr);
                    } else if (score < 10000) {
                        TextRenderer.encode("" + score, scoreStr);
                    }
                    TextRenderer.drawBytes(graphics, scoreStr, 0, 4, (byte) 0, 2, 47, getHeight() - 15);
                } else {
                    if (score < 10) {
                        TextRenderer.encode("00000", scoreStr);
                    } else if (score < 100) {
                        TextRenderer.encode("000" + score, scoreStr);
                    } else if (score < 1000) {
                        TextRenderer.encode("00" + score, scoreStr);
                    } else if (score < 10000) {
                        TextRenderer.encode("0" + score, scoreStr);
                    } else {
                        TextRenderer.encode("" + score, scoreStr);
                    }
                    if (screenSize == 1) {
                        TextRenderer.drawBytes(graphics, scoreStr, 0, 5, (byte) 0, 2, 95, getHeight() - 19);
                    } else if (screenSize == 2) {
                        TextRenderer.drawBytes(graphics, scoreStr, 0, 5, (byte) 0, 2, 67, getHeight() - 16);
                    }
                }
            }
            // Grey covers the part of the bar not yet earned, starting at x = 166 + income * 56 /
            // target. With target 500 and income 250 it starts 28 pixels in and is 28 wide. Income
            // of 0 or less covers the whole bar.
            graphics.setColor(0x575757);
            if (screenSize == 1) {
                if (income > 0) {
                    graphics.fillRoundRect(166 + income * 56 / levelTargets[level], getHeight() - 16, 56 - income * 56 / levelTargets[level], 11, 11, 11);
                } else {
                    graphics.fillRoundRect(166, getHeight() - 16, 56, 11, 11, 11);
                }
                graphics.setColor(0x000000);
                graphics.drawRoundRect(166, getHeight() - 17, 56, 12, 12, 12);
            } else if (screenSize == 2) {
                if (income > 0) {
                    graphics.fillRoundRect(131 + income * 40 / levelTargets[level], getHeight() - 13, 40 - income * 40 / levelTargets[level], 10, 10, 10);
                } else {
                    graphics.fillRoundRect(131, getHeight() - 13, 40, 10, 10, 10);
                }
                graphics.setColor(0x000000);
                graphics.drawRoundRect(131, getHeight() - 13, 40, 10, 10, 10);
            } else if (screenSize == 3) {
                if (income > 0) {
                    graphics.fillRoundRect(96 + income * 30 / levelTargets[level], getHeight() - 11, 30 - income * 30 / levelTargets[level], 8, 8, 8);
                } else {
                    graphics.fillRoundRect(96, getHeight() - 11, 30, 8, 8, 8);
                }
                graphics.setColor(0x000000);
                graphics.drawRoundRect(96, getHeight() - 11, 30, 8, 8, 8);
            }


            {
                byte[] pctBuf = new byte[4];
                // The percentage uses integer division: income 250 against 500 gives 50, shown as
                // "50 %". From 100 upward the text stays "100%" and canAdvance is set, which turns
                // on the next indicator.
                int pct = (100 * income / levelTargets[level]);
                if (pct < 0) {
                    TextRenderer.encode("0 % ", pctBuf);     // display negative as "0"
                } else if (pct < 10) {
                    TextRenderer.encode("0" + pct + " %", pctBuf);
                } else if (pct < 100) {
                    TextRenderer.encode("" + pct + " %", pctBuf);
                } else {
                    TextRenderer.encode("100%", pctBuf);
                    canAdvance = true;
                }
                if (screenSize == 1) {
                    TextRenderer.drawBytes(graphics, pctBuf, 0, 4, (byte) 0, 0, 185, getHeight() - 19);
                } else if (screenSize == 2) {
                    TextRenderer.drawBytes(graphics, pctBuf, 0, 4, (byte) 0, 0, 140, getHeight() - 16);
                } else if (screenSize == 3) {
                    TextRenderer.drawBytes(graphics, pctBuf, 0, 4, (byte) 0, 0, 138, getHeight() - 15);
                }
            }
        }
        // From here on, tick holds the incremented value, so the level-end and opening checks
        // below compare against the next tick number.
        tick++;

        switch (level) {
            case 0:
                drawTutorial();
                break;

            default:
                // Exact equality makes the level end fire on a single tick. It records the tick in
                // actorTimer and chooses the result path from income against the target.
                if (tick == goals[level]) {
                    customerActive = true;
                    actorTimer = tick;
                    if (income < levelTargets[level]) {
                        introShown = true;

                    } else {
                        introShown = false;
                    }
                }
                break;
        }

        // Once the level time is over, show the result screens
        if (customerActive) {
            if (!finished) {
                if (introShown) {
                    if (tick < actorTimer + 40) {
                        drawStartScreen();
                    } else if (tick < (actorTimer + 80)) {
                        slideStartOut();
                    } else if (tick == (actorTimer + 80)) {
                        backgroundImage = null;
                        finishImage = null;
                        Runtime.getRuntime().gc();
                    } else {
                        if (SunnetMIDlet.checkScore(score)) {
                            drawNameScreen();
                        } else {
                            finished = true;
                        }
                    }
                } else {
                    if (tick < actorTimer + 40) {
                        drawIntro();
                    } else if (tick < (actorTimer + 80)) {
                        drawOutro();
                    } else {
                        finished = true;
                    }

                    // The stock bonus is added once, at +50. Above 120 percent of the target each
                    // stock gets 3, otherwise 2. For example, income 650 against 500 is 130
                    // percent, so each gets 3.
                    if (tick == (actorTimer + 50)) {
                        // Bonus stock, larger above 120 % of the target
                        if (income * 100 / levelTargets[level] > 120) {
                            drinkCount += 3;
                            bottleCount += 3;
                            cakeCount += 3;
                        } else {
                            drinkCount += 2;
                            bottleCount += 2;
                            cakeCount += 2;
                        }
                    }
                }
            } else {
                // Reached on the frame after finished is set, since this branch needs finished
                // already true when it is tested.
                state = 4;
            }
        }

        // tick is at least 1 here, so the first screen runs on ticks 3 to 29, and slideGameOverIn
        // runs on ticks 1, 2 and 30 to 39 of each level.
        if (tick > 2 && tick < 30 && level > 0) {
            drawGameOverScreen();
        } else if (tick < 40 && level > 0) {
            slideGameOverIn();
        }
        if (tick == 40 && level > 0) {
            // actorY must be computed before boxImage is cleared. The four images are then freed
            // and gc is requested once the opening has finished.
            actorX = 0;
            actorY = getWidth() - boxImage.getWidth();
            boxImage = null;
            backgroundImage = null;
            bufferImageC = null;
            finishImage = null;
            Runtime.getRuntime().gc();
        }
        if (girlStat1 < 90) {
            panelHeight = 90;
        }

        // Remaining level time in seconds
        if (level > 0 && !finished) {
            // The remaining time is shown in whole seconds at 30 ticks each, so 900 ticks left
            // reads 30. It reads 0 once tick reaches goals[level].
            graphics.drawImage(hudImage, 0, 0, 0);
{
    if(goals[level] > tick){
        TextRenderer.drawCounter(graphics, (goals[level] - tick)/30 + "", 0, 30, 2);} else {
        TextRenderer.drawCounter(graphics, "0", 0, 30, 2);}
}
        }
        // While flipped, a wood piece is drawn at a fixed position for each screen size, and
        // mapGrid paints over it.
        if (flipped) {
            switch(screenSize) {
                case 1:
                    graphics.drawImage(woodImage, 10, 85, 0);
                    break;
                case 2:
                    graphics.drawImage(woodImage, 9, 60, 0);
                    break;
                case 3:
                    graphics.drawImage(woodImage, 7, 44, 0);
                    break;
                default:
                    break;
            }
            mapGrid.paint(graphics);
        }
        if (canAdvance && state == 0) {
            // The indicator images are loaded on first need. The resource used depends on the
            // screen size.
            if (flagImage == null) {
                switch(screenSize) {
                    case 1:
                        flagImage = Image.createImage("/next.png");
                        frameImage = Image.createImage("/next1.png");
                        break;
                    case 2:
                        flagImage = Image.createImage("/next-172.png");
                        frameImage = Image.createImage("/next1-172.png");
                        break;
                    case 3:
                        flagImage = Image.createImage("/next-128.png");
                        frameImage = Image.createImage("/next1-128.png");
                        break;
                    default:
                        break;
                }
            }
            switch(screenSize) {
                case 1:                    graphics.drawImage(flagImage, 133, getHeight() - 19, 0);
                    break;
                case 2:                    graphics.drawImage(flagImage, 99, getHeight() - 14, 0);
                    break;
                case 3:                    graphics.drawImage(flagImage, 71, getHeight() - 12, 0);
                    break;
                default:
                    break;
            }
            // The frame image is drawn on top for the first 5 of every 10 ticks, so the indicator
            // blinks with a 10-tick cycle.
            if (tick % 10 < 5) {
                switch(screenSize) {
                    case 1:
                        graphics.drawImage(frameImage, 133, getHeight() - 19, 0);
                        break;
                    case 2:
                        graphics.drawImage(frameImage, 99, getHeight() - 14, 0);
                        break;
                    case 3:
                        graphics.drawImage(frameImage, 71, getHeight() - 12, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
