/*
 * Sets up the state of a full-screen MIDP GameCanvas that is also declared Runnable. The
 * constructor chooses one of three layout sizes from the device width, works out a scale factor
 * and loads the HUD image. It also builds a fixed 15 by 10 tile grid, six button positions, a
 * LayerManager with a sprite Vector, two text tables and a six-character bar. Most state lives in
 * instance fields, but screenWidth, screenHeight and tick are static, so every instance shares
 * them and each new construction resets them. Construction itself starts no thread.
 */
import java.io.IOException;
import java.util.Random;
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
 *
 * The static tick, screenWidth and screenHeight fields are shared by every instance, and the
 * drawing code uses them for timing and placement.
 *
 * Its fields hold state that lasts across frames, and some of it is shared by several screens:
 * backgroundImage and backgroundX are used by both the start and the game-over screens.
 *
 * Implementing Runnable lets startGameLoop hand this canvas itself to a new Thread.
 *
 * The thread that runs run() must be started by other code with running set to true. All drawing
 * goes through the field graphics, and the work of each frame is chosen by the public state field, which
 * other code can change between frames.
 */
public final class PlayCanvas extends GameCanvas implements Runnable {
    /**
     * Used only in state 13, to reach the display and to build the menu canvas when the game
     * screen is left.
     */
    private SunnetMIDlet midlet;
    private String label;
    /**
     * drawLevelResult sets this to true on every frame while pendingLoad is zero or more.
     *
     * Cleared at the end of state 14, when play resumes in state 0.
     */
    private boolean paused;
    private int menuIndex;
    /**
     * Menu entries; the one at index menuIndex is drawn with style 10, the rest with style 0.
     */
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
    private int centerUseCount;
    private int leftMidUseCount;
    private int rightMidUseCount;
    private int leftLowUseCount;
    private int rightLowUseCount;
    /**
     * The per-item count shown in the Vietnamese bonus line while gameOver is false.
     */
    private int bonus;
    /**
     * Index of the item framed on the state 9 screen: 0 tonic, 1 tool upgrade, 2 clock; other
     * values leave the frame at (0,0) with the size of the current layout.
     */
    private int selectedItem;
    private int savedScore;
    /**
     * Compared for exact equality with goals[level] in action 4 of updateStats.
     */
    private int currentGoal;
    private int copyIndex;
    private String displayText;
    /**
     * drawNameEntry reads only the first six entries, so the array must hold at least six.
     *
     * Six-character name buffer edited in state 11, indexed by cursorPos from 0 to 5; '-' marks an
     * empty cell and '_' marks the empty cell under the cursor.
     */
    private char[] nameChars;
    private int cursorPos;
    /**
     * Position in the multi-tap cycle of the current key: each press writes the next character of
     * that key's group at cursorPos, wraps to 0 after the key's digit, and is reset to 0 by cursor
     * moves.
     */
    private int charStep;
    private int currentLevel;
    private boolean canAdvance;
    private String[] messageHeads;
    private String[] messageTails;
    /**
     * Starts true while most other flags start false, so code that tests it sees a ready state
     * before anything has set it.
     *
     * Every write clears this flag, so only one of a key's chained if-blocks can fire for a single
     * press.
     */
    private boolean charReady = true;
    private int barWidth;
    /**
     * Frame counter shared by states 12, 13, 14 and 15; each of them resets it when it finishes
     * (to 0, or to -1 in state 15), so a state must not be entered while another is still counting
     * with it.
     */
    private int loadingFrame;
    private boolean lastHintDone;
    /**
     * Zero until set elsewhere; no countdown is armed at construction.
     *
     * Menu moves in states 2 and 9 reset this to animTick + 80; choosing a shop item first sets it
     * just behind animTick.
     *
     * The shop hint box is drawn only while this is greater than animTick.
     *
     * State 9 shows the hint box only while this is greater than animTick.
     */
    private int deadline = 0;
    /**
     * Counts frames in state 9; its values 3 to 12 set the order in which images are released, and
     * state 13 resets it to 0 when play ends.
     */
    private int animTick;
    /**
     * 0 starts the release sequence in drawLevelResult, 1 to 14 step through it, and -1 means it
     * has finished and nothing more is released.
     *
     * Passed to TextRenderer.drawTextBox in states 7 and 10 and raised by one each frame, by two
     * in a frame where drawTextBox throws.
     */
    private int pendingLoad;
    /**
     * Message drawn in the box of state 5.
     */
    private String dialogText;
    /**
     * position and text of the info message
     *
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
     * The second row of wood pieces gets chairCount - 3 pieces. With the starting value of 3 only
     * the first row of three is drawn; with 5, columns 0 and 1 of the second row appear too.
     *
     * Number of open customer slots. resetLevel sets it to 6 on level 0 and 3 on level 1; any
     * other level keeps the value it already had.
     *
     * Slots 0 to chairCount - 1 are in use; the vertical keys lay them out in rows of three and
     * handle the values 3 to 6.
     *
     * Starts at 3; the shop hint for item 0 switches to its "no more" text once this reaches 6.
     *
     * Number of chairs in use; action 0 of updateStats raises it by one up to 6.
     */
    private int chairCount = 3;
    /**
     * Built again by action 1 of updateStats and placed at an offset that depends on screenSize.
     */
    private SpeakerAnimation speaker;
    /**
     * Not read here except to pass it unchanged into every AnimatedSprite.
     */
    private boolean flipped;
    /**
     * Starts at 4 here, while frameDelay is set to 20 in the constructor; the two are kept in
     * separate fields.
     *
     * Starts at 4, and resetLevel sets it back to 4 for each level.
     *
     * Pixels moved per moveToSpot call, and also the distance within which a coordinate snaps to
     * its target.
     *
     * Starts at 4 and becomes 7 once, when the first entry of state 9 is bought.
     *
     * Starts at 4; the first tonic action in updateStats sets it to 7, and when it is 7 state 9
     * shows the fixed tonic message instead of the count-based ones.
     */
    private int walkStep = 4;
    /**
     * Every drawing method draws through this field, so it must be assigned before any of them is
     * called.
     *
     * define screen
     *
     * Target of every drawImage, drawRect and TextRenderer call here, so it must be set before
     * drawMenu or drawShopScreen runs.
     */
    public Graphics graphics;
    public boolean running;
    /**
     * Milliseconds slept after each frame, so with a value of 50 the loop runs at most about 20
     * frames a second.
     */
    private int frameDelay;
    /**
     * Picks the asset set and the fixed HUD coordinates: 1 uses resources at their stored size,
     * and 2 and 3 either pass images through ImageScaler with scale or load separate pre-sized
     * resources.
     *
     * Value 1 adds a second heart column and keeps the result icons unscaled; values 1, 2 and 3
     * choose the gap between the two numbers of a result row.
     *
     * Layout variant 1, 2 or 3; it picks item offsets in drawHeldItems, frame size in drawSelector
     * and the message position. Any other value draws none of those.
     *
     * Layout selector: values 1, 2 and 3 each have their own positions and scales; any other value
     * draws no shop icons and leaves the selection frame at the origin with size 0.
     *
     * Layout variant, 1, 2 or 3. Variant 1 loads images at their stored size, variant 2 scales
     * them by scale, and variant 3 uses the "-128" assets or scales to fit the height, with its
     * own fixed offsets.
     */
    public int screenSize;
    /**
     * drawFrame sets this to 4 one frame after the level-end sequence marks the level finished.
     * The next-level indicator is drawn only while it is 0.
     *
     * Integer screen state that updateState switches on; whenever level is 0 it is forced to 13
     * before any other case is checked.
     *
     * Selects the branch of run() that draws the next frame; values 0 to 14 have branches, and any
     * other value draws nothing but still sleeps and flushes.
     */
    public int state;
    /**
     * Together with level 1, this keeps the menu-image release steps at the start of drawFrame
     * running.
     *
     * Read at the end of state 15: on level 2, false sends play to state 6.
     */
    public boolean campaignMode;
    /**
     * Holds the bucketed layout size (240x320, 172x220 or 128x160), not necessarily the real
     * display size.
     *
     * screenWidth and screenHeight are static layout extents: the name-entry and result screens place their items at
     * fractions of them, not at getWidth() and getHeight().
     *
     * Static layout size used for the state 5 and state 9 positions; run() reads it but never sets
     * it.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Frame counter shared by every instance. When it is 0, drawFrame calls resetLevel. It is
     * incremented once per drawFrame, after the HUD is drawn, and all the timing checks (spawns,
     * bars, level end, blinking) are keyed to it.
     *
     * Drives the tutorial timeline, the blinking and the speech-bubble animation; drawTutorial
     * reads it but never advances it.
     *
     * Goes up once per drawLevelResult call and sets both each row's start delay and its step
     * every third frame.
     *
     * Reset to 0 on level changes. The input gates read it: play keys need tick > 250 on level 0,
     * and the pause menu needs tick > 50.
     *
     * Static frame tick; states 7 and 10 set it to 1, which makes the check after the sleep run
     * the garbage collector on every frame they draw.
     */
    public static int tick;
    /**
     * Spawn period in ticks: a customer is tried whenever tick % spawnPeriod == 40. drawFrame sets
     * it to 90 whenever leftMidTotal is below 90.
     */
    private int spawnPeriod;
    /**
     * Index into goals and the level counter that the routing at the end of state 15 moves
     * forward.
     */
    public int level;  // level of game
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
    private int losses;
    /**
     * Tile pitch of the floor grid, taken from the width of the yellow brick image, so scaled
     * screens keep a gap-free grid.
     *
     * Width of a brick image, set while loading; the pink brick is loaded after the yellow one, so
     * its width is the one kept.
     */
    private int brickSize;
    /**
     * Index 0 to 7 of the selected shop item, picking both the frame position and the hint text.
     *
     * Selects the branch of updateStats, 0 to 7; any other value changes nothing.
     */
    private int actionType;
    /**
     * Income needed per level, indexed by level. It is a divisor for the progress bar and
     * percentage, so every entry used for level 1 or higher must be nonzero.
     *
     * Both arrays are indexed by level, so each must be longer than the highest level reached or
     * resetLevel throws.
     *
     * Indexed by level in updateState as a divisor, so the entry for the current level must exist
     * and be nonzero.
     */
    private int[] levelTargets;
    /**
     * Tick at which each level's time ends, indexed by level. The HUD shows (goals[level] - tick)
     * / 30 as the remaining time in seconds.
     *
     * Money target for each level, indexed by level; action 4 may raise the current entry by 400.
     */
    private int[] goals;
    /**
     * Countdown shared by all five timed bars. Each shown bar decrements it once per frame and
     * fills barTimer / 2 pixels. When it reaches 0 it is reset to 80 or 40, depending on
     * leftMidTotal.
     */
    private int barTimer;
    /**
     * Real display width divided by 240, so a 176-pixel-wide screen gives about 0.733 and a
     * 240-pixel screen gives 1.0.
     *
     * Scale factor passed to ImageScaler for screen sizes other than 1.
     *
     * Scale factor passed to ImageScaler.scaleImage when the canvas is narrower than 200 pixels.
     *
     * Factor passed to ImageScaler for the finish background and the result icons.
     *
     * Factor handed to ImageScaler for item images when the canvas is narrower than 200 pixels.
     *
     * Factor passed to ImageScaler for layouts other than 1, and in most places for layout 3 as
     * well.
     */
    public float scale;
    /**
     * Becomes true when tick reaches goals[level]. After that, customers still finish and leave,
     * but they no longer add to score, income or the counters.
     */
    private boolean timeUp;
    /**
     * Chosen at level end: true when income fell short of levelTargets[level]. It selects the
     * start-screen, name-entry path instead of the intro, outro and bonus-stock path.
     *
     * When true, the result screen shows the menu prompt and leaves out the Vietnamese bonus line.
     *
     * Set by state 6; once it is true, the state 15 routing sends levels other than 0 and 2 to
     * state 10.
     */
    public boolean gameOver = false;
    /**
     * Spot id (1, 4, 6, 7 or 9) whose bar is running, passed to player.animateAt while playerAnimation
     * is 4, or -1 when none is running.
     */
    private int activeBarId;
    /**
     * Stays 0 until the slot pattern in drawTutorial sets it; values 1 to 3 control which customer
     * spawns next, and it is not reset by resetLevel.
     */
    private int tutorialStage = 0;
    /**
     * saunaStep, warmingStep and hairStep only choose which hint text drawTutorial shows; nothing
     * here changes them.
     */
    private int saunaStep = 0;
    private int hairStep = 0;
    private int warmingStep = 0;
    /**
     * The collect-money hints stay hidden until tick has passed this value.
     */
    private int moneyDueTick = 0;
    /**
     * In state 1, font marks the highlighted line and font2 the other lines.
     */
    private Font font;
    private Font font2;
    private Image toolImage;
    private Image heartImage;
    private Image careImage;
    private Image fireImage;
    private Image lampImage;
    private Image lightImage;
    private Image maskImage;
    private Image moneyImage;
    /**
     * Images define
     */
    private Image waterImage;
    private Image cleanImage;
    private Image cakeImage;
    private Image girl1Image;  // first image girl
    private Image girl2Image;  // second image girl
    private Image yellowBrickImage;
    private Image pinkBrickImage;
    private Image matsImage;
    private Image secondLampImage;
    private Image secondMaskImage;
    /**
     * Each image field is loaded lazily, so null means not loaded yet, and the two draw methods
     * null several of them again so the garbage collector can reclaim them.
     */
    private Image bedImage;
    private Image chairImage;
    private Image woodImage;
    private Image saunaImage;
    public Image bubbleImageA;
    public Image bubbleImageB;
    private Image backgroundImage;
    private Image levelUpImage;  //LEVEL UP!
    private Image startImage;
    private Image gameOverImage;
    private Image missionImage;
    private Image chairPailImage;
    private Image pailImage;
    private Image dirtImage;
    private Image nextImage;
    private Image nextBlinkImage;
    private Image hudImage;
    private Image radioImage;
    private Image tonicImage;
    private Image shopWoodImage;
    private Image toolUpgradeImage;
    private Image clockImage;
    /**
     * Panel background shared by states 7, 9 and 10, each loading it only when it is null; the
     * first state that loads it decides which file and scale it holds until state 9 or 14 sets it
     * back to null.
     */
    private Image panelImage;
    /**
     * Button image from /mini-menu.png, loaded in state 10; state 9 draws it without loading it,
     * so it must already be set before state 9 runs.
     */
    private Image miniMenuImage;
    /**
     * backgroundX and startX are assigned at tick 40 of a level, from the canvas width and the box
     * image width.
     *
     * resetLevel starts the bag and box at the right screen edge and the background fully off the
     * left edge with 20 pixels of gap.
     *
     * All three of these hold horizontal positions: backgroundX for the background moving right,
     * startX for the start box moving left, gameOverX for the game-over image moving left.
     *
     * Sprite
     */
    private int backgroundX;
    private int startX;
    private int gameOverX;
    /**
     * X of the level-up banner, despite its name; it starts at the right edge and moves left.
     */
    private int bannerX;
    /**
     * Tick at which the level time ended. The result screens run at fixed offsets of 40, 50 and 80
     * ticks from it.
     *
     * The tick value at which the row now counting began; its first draw is delayed from
     * this value.
     */
    private int phaseStartTick;
    /**
     * drinkCount, cleanerCount and cakeCount each go up by 5 in actions 5, 6 and 7 of updateStats.
     */
    public int drinkCount;  // số lượng nước đóng chai
    public int cleanerCount;
    /**
     * Stock counters that moveToSpot decrements: cakeCount at spot 8 (cake), drinkCount at
     * spot 5, cleanerCount at spot 0 (clean item).
     */
    public int cakeCount;
    /**
     * Sprite with four frames side by side; layout 1 uses 18x18 frames, the other layouts use a
     * quarter of the scaled image width per frame.
     */
    public Sprite careSprite;
    /**
     * The player sprite. Serving, bar start and the expiry checks all compare its exact position
     * with ScreenPoint.positions entries, so it has to land exactly on those points to trigger
     * anything.
     */
    private BubbleSprite player;  // player's sprite
    /**
     * resetLevel rounds both coordinates to a multiple of 4.
     *
     * Player position that moveToSpot changes by one step per call.
     */
    private int playerX;
    private int playerY;
    /**
     * stepX is added to playerX and stepY to playerY.
     */
    private int stepX;
    private int stepY;
    /**
     * leftHeldItem and rightHeldItem each hold an item value carried by the player. 1, 2 and 3 are tested
     * here, and 0 means empty. When both hold the same value, leftHeldItem is consumed first.
     *
     * The two held slots, 0 meaning empty and 1, 2, 3 meaning water, clean and cake; drawHeldItems
     * draws leftHeldItem on the left of the player and rightHeldItem on the right.
     */
    private int leftHeldItem;
    private int rightHeldItem;
    /**
     * Selects the player animation at the end of each frame: 0 to 2 pass playerX and playerY, 3
     * centres the player, and 4 plays the animation for activeBarId. Only the bar code sets it
     * here, to 3 or 4, and nothing in drawFrame clears it.
     */
    private int playerAnimation;
    /**
     * At least ten entries. For each set flag, drawFrame calls moveToSpot with that index every
     * frame, before the layers are painted.
     *
     * Ten flags of which the play keys leave at most one true: each accepted key clears all ten
     * and then sets its own index.
     */
    private boolean[] keyFlags;
    private LayerManager layers;
    /**
     * Live customer sprites, each an AnimatedSprite also added to layers. Removing one must also
     * remove it from layers, or it would still be painted.
     *
     * Holds AnimatedSprite objects; action 3 of updateStats casts each element to that type.
     */
    private Vector sprites;
    /**
     * Occupancy per spot. Indexes 0 to 5 match the entries of waitingSpots, and 6 to 10 match spots 1,
     * 4, 6, 7 and 9. The spawn code and the bar code both read and write it.
     *
     * One flag per customer slot, and at least six entries are needed because indexes 0 to 5 are
     * used; true means the slot is taken or blocked.
     *
     * Taken flags for spots 0 to 5, set by pickSpot; spot 6 has no flag.
     *
     * Indexed by slot: 0 to 5 are the positions held in waitingSpots, and 6 to 10 are where keys 201,
     * 204, 206, 207 and 209 send a picked sprite.
     *
     * Indexed by chairCount - 1 after the increment in action 0, so it needs at least 6 entries.
     */
    private boolean[] slotUsed;
    /**
     * Seat positions checked against an expired sprite's position to free slotUsed[0..5]. At least
     * six entries.
     *
     * Spot coordinates: indices 0 to 5 are the regular spots and index 6 is the fallback when all
     * six are taken.
     *
     * Six screen positions; a spot returned by pickSpot is matched against them to recover its
     * slot index, 0 to 5.
     */
    private ScreenPoint[] waitingSpots;
    /**
     * Selector index 0 to 10 read by drawSelector; other values leave the frame where it last was.
     *
     * Slot under the cursor. selectedSlot records it when the select key picks a sprite there, and
     * pickPending stays true while that pick is pending.
     */
    private int activeSlot;
    private int cursorX;
    private int cursorY;
    private int selectedSlot;
    private boolean tutorialBlinkOn;
    /**
     * Blink phase of the selector, flipped by drawSelector.
     */
    private boolean selectorBlinkOn;
    private boolean pickPending;
    /**
     * When set, the spot 4 customer walks to the left-middle position. drawFrame clears it when
     * the player arrives at spot 4 with item 1.
     */
    private boolean leftMidApproaching;
    /**
     * True while the player is being served at spot 4 after delivering item 1. The spot 4 customer
     * then draws its bar instead of moving on.
     */
    public boolean leftMidRunning;
    /**
     * leftMidEmptied, centerEmptied, rightMidEmptied, leftLowEmptied and rightLowEmptied each drive the customer at one
     * spot toward the centre. Each is cleared once the player stands at that spot's position.
     */
    public boolean leftMidEmptied;
    private boolean leftLowApproaching;
    public boolean leftLowRunning;
    public boolean leftLowEmptied;
    public boolean rightLowEmptied;
    public boolean rightMidRunning;
    public boolean rightLowRunning;
    private boolean rightLowLit;
    public boolean rightMidEmptied;
    public boolean centerRunning;
    public boolean centerEmptied;
    private boolean rightMidLit;
    /**
     * barQueued, barPending and barShown have five entries, for spots 1, 4, 6, 7 and 9 in that
     * order. A bar goes from queued and pending, to shown once the player brings item 2, to off
     * when barTimer runs out.
     */
    private boolean[] barShown;
    public boolean bubbleFlip;
    public boolean leftMidVisible;
    public boolean leftLowVisible;
    /**
     * Counts spawned customers: one per spawn that found a free spot.
     */
    private int spawnCount;
    /**
     * Kept between spawns so levels that negate it make successive customers alternate between elite and normal.
     */
    private boolean nextElite;
    private boolean[] barPending;
    /**
     * Set when the result screens are done or skipped. It hides the HUD and timer and, on the next
     * frame, leads to state 4.
     *
     * Only slideOutGameOverScreen sets this, once the background has left the screen.
     *
     * Becomes true once slideOutLevelUpScreen has moved the background past the right edge; nothing here
     * clears it.
     */
    private boolean finished;
    /**
     * Compared with 90 to choose the bar length (80 or 40 ticks) and to force the spawn period to
     * 90.
     *
     * Passed through unchanged to each AnimatedSprite.
     *
     * Stats that action 3 of updateStats sets to 50; leftMidTotal also chooses the message of the
     * tool hint in state 9.
     */
    private int leftMidTotal;
    private int leftLowTotal;
    private int rightMidTotal;
    private int rightLowTotal;
    private int centerTotal;
    /**
     * centerServes to rightLowServes are the targets the five result rows count up to.
     */
    private int centerServes;
    private int leftMidServes;
    private int rightMidServes;
    private int leftLowServes;
    private int rightLowServes;
    /**
     * centerEarnings to rightLowEarnings sum the base earnings of spots 1, 4, 6, 7 and 9
     * respectively. centerServes to rightLowServes count serves per type, alongside centerUseCount
     * to rightLowUseCount.
     *
     * The earnings are fixed second values, printed after the counter on rows one to five.
     */
    private int centerEarnings;
    private int leftMidEarnings;
    private int rightMidEarnings;
    private int leftLowEarnings;
    private int rightLowEarnings;
    /**
     * The running counters of the five result rows; -1 marks a row that has not started.
     */
    private int centerServesShown;
    private int leftMidServesShown;
    private int rightMidServesShown;
    private int leftLowServesShown;
    private int rightLowServesShown;
    /**
     * Loaded once and kept for all later result frames.
     *
     * Background for the layout 3 branch of state 9, scaled to the canvas height; state 14 and
     * state 15 set it back to null.
     */
    private Image finishImage;
    /**
     * centerTaken, leftMidTaken, leftLowTaken, rightMidTaken and rightLowTaken mark spots 1, 4, 7,
     * 6 and 9 as occupied by a bar or its customer. They are overwritten from slotUsed[6..10] near the end of every
     * frame.
     */
    private boolean centerTaken;
    private boolean leftMidTaken;
    private boolean leftLowTaken;
    private boolean rightMidTaken;
    private boolean rightLowTaken;
    /**
     * barQueued, barShown and barPending each need at least five entries, because resetLevel clears
     * indexes 0 to 4 of each.
     */
    private boolean[] barQueued;
    /**
     * Floor tiles, 15 rows by 10 columns: 1 draws a yellow brick, 2 a pink one, and any other
     * value leaves that cell unpainted.
     */
    private int[][] tileMap;
    public boolean firstRun;
    public int lives;
    public int maxLives;
    public int targetScore;

    public PlayCanvas(SunnetMIDlet midlet) throws IOException {
        // Passing false keeps normal key events flowing to the canvas's key callbacks instead of
        // suppressing them for polling only.
        super(false);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


        activeSlot = 0;
        // 15 x 10 grid of cell kinds (0, 1 or 2)
        tileMap = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                {1, 0, 0, 2, 2, 1, 1, 1, 0, 0}, {0, 0, 0, 2, 2, 2, 2, 1, 0, 0}, {0, 0, 0, 1, 2, 2, 2, 1, 0, 0},
                {0, 0, 0, 1, 2, 2, 1, 1, 0, 0}, {0, 0, 0, 1, 1, 2, 1, 1, 0, 0}, {0, 0, 0, 1, 1, 1, 1, 1, 0, 0},
                {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
        // Full-screen mode is switched on before the Graphics is fetched and before the width and
        // height are read, so those values reflect the full-screen canvas.
        setFullScreenMode(true);
        this.midlet = midlet;
        graphics = getGraphics();
        this.level = 0;
        frameDelay = 20;
        tick = 0;
        state = 0;
        levelTargets = new int[70];
        goals = new int[70];
        barPending = new boolean[5];
        barShown = new boolean[5];
        leftMidTotal = 100;
        leftLowTotal = 100;
        rightMidTotal = 100;
        rightLowTotal = 100;
        centerTotal = 100;
        // Scale uses the actual width, while the screenWidth and screenHeight set below are
        // bucketed; the two can differ, for example a 176-pixel display gets scale 0.733 but
        // screenWidth 172.
        scale = getWidth() / 240.0f;
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Width thresholds pick the layout. Anything above 230 gets size 1, anything above 160
        // gets size 2, and the rest get size 3; a width of exactly 230 therefore falls into size
        // 2.
        if (getWidth() > 230) {
            screenSize = 1;

            screenWidth = 240;
            screenHeight = 320;
        } else if (getWidth() > 160) {
            screenSize = 2;
            screenWidth = 172;
            screenHeight = 220;
        } else {
            screenSize = 3;
            screenWidth = 128;
            screenHeight = 160;
        }
        // Six lead-in texts, each ending just before a target value is appended.
        messageHeads = new String[]{
                "Nhanh lên nào! Mục tiêu là ",
                "Mục tiêu là ",
                "Mua thêm nước tăng lực để giúp Sami phục vụ nhanh hơn nhé. Mục tiêu ",
                "Radio vui vẻ giúp khách hàng kiên nhẫn chờ đợi lâu hơn đấy. Mục tiêu ",
                "Mục tiêu ",
                "Nâng cấp để rút ngắn thời gian sử dụng tất cả các dịch vụ nào. Mục tiêu "};
        // Six trailing texts, the same count as the lead-ins; some entries are empty.
        messageTails = new String[]{" đấy nhé!", ". Sami hãy cố gắng vượt qua nhé",
                "", "", ". Mua đồng hồ để bạn có nhiều thời gian phục vụ hơn nào", ""};
        // hudImage has no initializer, so this check always passes during construction.
        // Image.createImage throws IOException if the resource is absent, and that escapes through
        // the constructor's throws clause.
        if (hudImage == null) {
            hudImage = Image.createImage("/time.png");

        }
        barQueued = new boolean[5];

        new ScreenPoint();
        // Eleven slot flags, all false initially.
        slotUsed = new boolean[11];
        waitingSpots = new ScreenPoint[7];
        // Six waiting spots form a 2 by 3 grid at x = 1/2, 13/20 and 4/5 of screenWidth and y = 1/16 and
        // 3/16 of screenHeight. On the 240x320 layout this gives x = 120, 156 and 192 and y = 20
        // and 60, because the multiplication happens before the integer division.
        waitingSpots[0] = new ScreenPoint(screenWidth / 2, screenHeight / 16);
        waitingSpots[1] = new ScreenPoint(13 * screenWidth / 20, screenHeight / 16);
        waitingSpots[2] = new ScreenPoint(4 * screenWidth / 5, screenHeight / 16);
        waitingSpots[3] = new ScreenPoint(screenWidth / 2, 3 * screenHeight / 16);
        waitingSpots[4] = new ScreenPoint(13 * screenWidth / 20, 3 * screenHeight / 16);
        waitingSpots[5] = new ScreenPoint(4 * screenWidth / 5, 3 * screenHeight / 16);
        // The seventh entry sits at (-1, -1), outside the drawable area.
        waitingSpots[6] = new ScreenPoint(-1, -1);

        layers = new LayerManager();
        sprites = new Vector();
        // Starts at -1, which is outside the valid index range of both slotUsed and waitingSpots.
        selectedSlot = -1;


        // Fills the bar to read "_-----", an underscore followed by five dashes.
        nameChars = new char[6];
        nameChars[0] = '_';

        // The field copyIndex doubles as the loop counter and is left at 6 once the loop ends.
        copyIndex = 1;
        while (copyIndex < 6) {
            nameChars[copyIndex] = '-';
            copyIndex++;
        }
        // Starts as an empty string rather than null, so it can be concatenated or measured
        // without a null check.
        displayText = "";

    }


    /*
     * Draws one frame of the play screen and moves the game on by one tick. Images are loaded on first
     * use and cached in fields, then the brick floor, furniture, spot labels and wood stock are
     * painted. Every customer sprite in the shared sprites vector is then stepped according to the
     * spot it occupies: it is served and scored, or removed with a penalty when its time runs out.
     * Every few serves a timed bar is queued at that spot, and it runs while the player stands there.
     * The HUD, the level-end sequence keyed to goals[level], and the next-level indicator come last.
     * Many flags (centerTaken to rightLowTaken, slotUsed, the awaiting, interrupt and bar arrays) must stay in step,
     * so centerTaken to rightLowTaken are re-read from slotUsed near the end of every frame.
     */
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
        if (secondLampImage == null) {
            if (screenSize == 1) {
                secondLampImage = Image.createImage("/lamp_.png");
            } else {
                secondLampImage = ImageScaler.scaleImage(Image.createImage("/lamp_.png"), scale, 1);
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
                // The strip holds four frames side by side.
                Image scaledImage = ImageScaler.scaleImage(Image.createImage("/care2.png"), scale, 4);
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
        if (level == 0 || (level == 1 && campaignMode)) {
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
                if (tileMap[row][col] == 1) {
                    graphics.drawImage(yellowBrickImage, brickSize * col, brickSize * row, 0);
                } else if (tileMap[row][col] == 2) {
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
            // secondMaskImage and maskImage hold the two mask resources. maskImage is also used as the
            // kind 4 icon and as the spot 9 highlight.
            if (secondMaskImage == null) {
                secondMaskImage = Image.createImage("/mask_.png");
                if (getWidth() < 200) {
                    secondMaskImage = ImageScaler.scaleImage(secondMaskImage, scale, 1);
                }
            }
            if (maskImage == null) {
                maskImage = Image.createImage("/mask.png");
                if (getWidth() < 200) {
                    maskImage = ImageScaler.scaleImage(maskImage, scale, 1);
                }
            }
            graphics.drawImage(secondMaskImage, 29 * screenWidth / 32, 20 * screenHeight / 32, 0);
            {
                // Single-character labels are encoded into a one-byte buffer and drawn with
                // drawText at fixed pixel coordinates, which do not follow screenWidth or
                // screenHeight.
                byte[] _dec2 = new byte[1];
                TextRenderer.encodeText("9", _dec2);
                TextRenderer.drawText(graphics, _dec2, 0, _dec2.length, (byte)0, 0, 200, 196);
            }
        }


        // Number labels of the spots on the smaller screens
        if (screenSize == 2) {
            {
                // Labels for spots 1, 4 and 6 always appear, spot 7 appears from level 3 and spot
                // 9 from level 6, matching when the furniture for those spots appears above.
                byte[] _dec0 = new byte[1];
                TextRenderer.encodeText("1", _dec0);
                TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 44, 53);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encodeText("4", _dec0);
                TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 22, 78);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encodeText("6", _dec0);
                TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 145, 83);
            }
            if (level > 2) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encodeText("7", _dec0);
                    TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 23, 134);
                }
            }
            if (level > 5) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encodeText("9", _dec0);
                    TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 142, 134);
                }
            }
        } else if (screenSize == 3) {
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encodeText("1", _dec0);
                TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 32, 36);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encodeText("4", _dec0);
                TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 16, 59);
            }
            {
                byte[] _dec0 = new byte[1];
                TextRenderer.encodeText("6", _dec0);
                TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 106, 59);
            }
            if (level > 2) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encodeText("7", _dec0);
                    TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 17, 96);
                }
            }
            if (level > 5) {
                {
                    byte[] _dec0 = new byte[1];
                    TextRenderer.encodeText("9", _dec0);
                    TextRenderer.drawText(graphics, _dec0, 0, _dec0.length, (byte)0, 0, 106, 98);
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
                && (leftHeldItem == 1 || rightHeldItem == 1) && !leftMidRunning && leftMidVisible) {
            // Reached only when the player stands exactly on spot 4 holding item 1, spot 4 is not
            // already waiting, and leftMidVisible is set. Waiting begins, the customer stops heading
            // off, and one item 1 is consumed, leftHeldItem first.
            leftMidRunning = true;
            leftMidApproaching = false;
            if (leftHeldItem == 1) {
                leftHeldItem = 0;
            } else {
                rightHeldItem = 0;
            }
        }
        // Player reached spot 7 carrying item 3
        if (player.getX() == ScreenPoint.positions[7].x && player.getY() == ScreenPoint.positions[7].y
                && (leftHeldItem == 3 || rightHeldItem == 3) && !leftLowRunning && leftLowVisible) {
            // Same hand-over as spot 4, but at spot 7 with item 3. It switches the spot 7 customer
            // to drawing its bar.
            leftLowRunning = true;
            leftLowApproaching = false;
            if (leftHeldItem == 3) {
                leftHeldItem = 0;
            } else {
                rightHeldItem = 0;
            }
        }

        AnimatedSprite _sprite;
        // sprites.size() is read again on each pass, so removals inside the loop shorten the bound
        // at once, and the index steps back so that the sprite moved into the removed place is not
        // skipped. A removed sprite's reference is set to null, so the drawing below skips it.
        for (int i = 0; i < sprites.size(); i++) {
            _sprite = (AnimatedSprite) sprites.elementAt(i);
            // station is the spot the sprite serves. 0 only animates, and values other than 0, 1,
            // 4, 6, 7 and 9 do nothing in this switch but still get their icons and expiry check.
            switch (_sprite.station) {
                case 0:
                    _sprite.animate();
                    break;

                case 1:
                    // While centerRunning is set, the spot 1 customer just draws its centre bar
                    // and keeps centerTaken set. Scoring is not reached.
                    if (centerRunning) {
                        _sprite.drawCenterBar();
                        centerTaken = true;
                        break;
                    }
                    if (centerEmptied) {
                        // Elite customers take secondKind as their shown kind and keep animating,
                        // and are moved back to (W/5, H/5) if they reach the right edge. Other
                        // customers walk to the centre until the player reaches spot 1.
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.secondKind;
                            _sprite.animate();
                            if (_sprite.getX() == screenWidth) {
                                _sprite.setPosition(screenWidth / 5, screenHeight / 5);
                            }
                        } else {
                            _sprite.approachCenter();
                            if (player.getX() == ScreenPoint.positions[1].x && player.getY() == ScreenPoint.positions[1].y) {
                                centerEmptied = false;
                            }
                        }
                    } else {
                        // Otherwise the customer fades out, and only when its cooldown reaches 0
                        // is it scored and removed, so scoring happens once per customer.
                        _sprite.vanish();
                        if (_sprite.cooldown == 0) {
                            if (!timeUp) {
                                centerServes++;
                                centerUseCount++;
                                // The full rate is paid when more than two thirds of the time
                                // remains. With initialTime 300 the threshold is 600 / 3 = 200:
                                // timeLeft 250 earns 41 and timeLeft 150 earns 31.
                                if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                    income += 41;
                                    score += 41;
                                    centerEarnings += 41;
                                } else {
                                    income += 31;
                                    score += 31;
                                    centerEarnings += 31;
                                }

                                // The bonus adds to score and to the counter of initialKind, but not
                                // to income, so it raises the score without moving the progress
                                // bar. Spot 1 pays smaller bonuses than the other spots.
                                if (_sprite.secondKind >= 0) {
                                    switch (_sprite.initialKind) {
                                        case 0:
                                            score += 15;
                                            leftMidServes++;
                                            leftMidUseCount++;
                                            break;
                                        case 1:
                                            score += 12;
                                            centerServes++;
                                            centerUseCount++;
                                            break;
                                        case 2:
                                            score += 10;
                                            rightMidServes++;
                                            rightMidUseCount++;
                                            break;
                                        case 3:
                                            score += 15;
                                            leftLowServes++;
                                            leftLowUseCount++;
                                            break;
                                        case 4:
                                            score += 13;
                                            rightLowServes++;
                                            rightLowUseCount++;
                                            break;
                                    }
                                }
                            }
                            // Removal must come with layers.remove and releasing slot 6 and centerTaken,
                            // or spot 1 would never take a new customer.
                            sprites.removeElementAt(i--);
                            layers.remove(_sprite);
                            centerTaken = false;
                            slotUsed[6] = false;
                            _sprite = null;
                        }
                    }
                    break;

                case 4:
                    // Spot 4 follows the same steps as spot 1: interrupted customers walk to the
                    // left-middle spot and hold leftMidTaken.
                    if (leftMidApproaching) {
                        leftMidTaken = true;
                        _sprite.approachLeftMid();
                        break;
                    }
                    if (leftMidRunning) {
                        _sprite.drawLeftMidBar();
                        // leftMidVisible stays true only while leftMidRemaining is above seven tenths of
                        // leftMidTotal. With leftMidTotal 100, 71 keeps it and 70 clears it, which stops later
                        // item 1 hand-overs at spot 4.
                        if (_sprite.leftMidRemaining > 7 * _sprite.leftMidTotal / 10) {
                            playerAnimation = 3;
                            leftMidVisible = true;
                        } else {
                            if (leftMidVisible) {
                                leftMidVisible = false;
                            }
                        }
                        break;
                    }
                    if (leftMidEmptied) {
                        System.out.println("2 thu: " + _sprite.elite);
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.secondKind;
                            _sprite.animate();
                        } else {
                            _sprite.approachCenter();
                            if (player.getX() == ScreenPoint.positions[4].x && player.getY() == ScreenPoint.positions[4].y) {
                                leftMidEmptied = false;
                            }
                        }
                        // While the spot 4 customer is being approached, any waiting at spot 4 is
                        // cancelled and leftMidVisible is cleared.
                        leftMidRunning = false;
                        leftMidVisible = false;
                        break;
                    }
                    // leftMidVisible is cleared on every fading frame, so a hand-over cannot start
                    // while this customer leaves.
                    _sprite.vanish();
                    leftMidVisible = false;
                    if (_sprite.cooldown == 0) {
                        if (!timeUp) {
                            leftMidUseCount++;
                            leftMidServes++;
                            // Spot 4 pays 61 at full rate and 46 otherwise, using the same
                            // two-thirds threshold as spot 1. Its bonuses use the larger table
                            // shared with spots 6, 7 and 9.
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 61;
                                score += 61;
                                leftMidEarnings += 61;
                            } else {
                                income += 46;
                                score += 46;
                                leftMidEarnings += 46;
                            }

                            if (_sprite.secondKind >= 0) {
                                switch (_sprite.initialKind) {
                                    case 0:
                                        score += 61;
                                        leftMidServes++;
                                        leftMidUseCount++;
                                        break;
                                    case 1:
                                        score += 41;
                                        centerServes++;
                                        centerUseCount++;
                                        break;
                                    case 2:
                                        score += 41;
                                        rightMidServes++;
                                        rightMidUseCount++;
                                        break;
                                    case 3:
                                        score += 61;
                                        leftLowServes++;
                                        leftLowUseCount++;
                                        break;
                                    case 4:
                                        score += 41;
                                        rightLowServes++;
                                        rightLowUseCount++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i--);
                        layers.remove(_sprite);
                        _sprite = null;
                        leftMidTaken = false;
                        slotUsed[7] = false;
                    }
                    break;

                case 6:
                    // An interrupted spot 6 customer walks to the right-middle position and turns
                    // on the light highlight drawn near the end of the frame. The highlight is
                    // dropped when slot 8 is free.
                    if (rightMidRunning) {
                        _sprite.drawRightMidBar();
                        rightMidLit = true;
                        rightMidTaken = true;
                        break;
                    }
                    // Elite customers at spot 6 switch to secondKind and stop the highlight. Others
                    // walk to the centre until the player reaches spot 6.
                    if (rightMidEmptied) {
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.secondKind;
                            rightMidLit = false;
                            _sprite.animate();
                            break;
                        }
                        _sprite.approachCenter();
                        if (player.getX() == ScreenPoint.positions[6].x && player.getY() == ScreenPoint.positions[6].y) {
                            rightMidEmptied = false;
                        }
                        rightMidLit = false;
                        break;
                    }
                    _sprite.vanish();
                    if (_sprite.cooldown == 0) {
                        if (!timeUp) {
                            rightMidUseCount++;
                            rightMidServes++;
                            // Spot 6 pays 41 or 31 into income, score and rightMidEarnings, then releases
                            // slot 8 and rightMidTaken once faded.
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 41;
                                score += 41;
                                rightMidEarnings += 41;
                            } else {
                                income += 31;
                                score += 31;
                                rightMidEarnings += 31;
                            }

                            if (_sprite.secondKind >= 0) {
                                switch (_sprite.initialKind) {
                                    case 0:
                                        score += 61;
                                        leftMidServes++;
                                        leftMidUseCount++;
                                        break;
                                    case 1:
                                        score += 41;
                                        centerServes++;
                                        centerUseCount++;
                                        break;
                                    case 2:
                                        score += 41;
                                        rightMidServes++;
                                        rightMidUseCount++;
                                        break;
                                    case 3:
                                        score += 61;
                                        leftLowServes++;
                                        leftLowUseCount++;
                                        break;
                                    case 4:
                                        score += 41;
                                        rightLowServes++;
                                        rightLowUseCount++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i--);
                        layers.remove(_sprite);
                        _sprite = null;
                        rightMidTaken = false;
                        slotUsed[8] = false;
                    }
                    break;

                case 7:
                    // An interrupted spot 7 customer walks to the left-lower position. Once the
                    // item 3 hand-over has started, it draws its bar instead.
                    if (leftLowApproaching) {
                        leftLowTaken = true;
                        _sprite.approachLeftLow();
                        break;
                    }
                    if (leftLowRunning) {
                        _sprite.drawLeftLowBar();
                        break;
                    }
                    // Approaching at spot 7 cancels any waiting there and clears leftLowVisible, much
                    // as spot 4 does.
                    if (leftLowEmptied) {
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.secondKind;
                            _sprite.animate();
                        } else {
                            _sprite.approachCenter();
                            if (player.getX() == ScreenPoint.positions[7].x && player.getY() == ScreenPoint.positions[7].y) {
                                leftLowEmptied = false;
                            }
                        }
                        leftLowVisible = false;
                        leftLowRunning = false;
                        break;
                    }
                    _sprite.vanish();
                    if (_sprite.cooldown == 0) {
                        if (!timeUp) {
                            // A spot 7 serve increases leftLowUseCount, which also sets when the spot 7 bar
                            // is queued below (leftLowUseCount % 8 == 5). It pays 61 or 46.
                            leftLowUseCount++;
                            leftLowServes++;
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 61;
                                score += 61;
                                leftLowEarnings += 61;
                            } else {
                                income += 46;
                                score += 46;
                                leftLowEarnings += 46;
                            }
                            if (_sprite.secondKind >= 0) {
                                switch (_sprite.initialKind) {
                                    case 0:
                                        score += 61;
                                        leftMidServes++;
                                        leftMidUseCount++;
                                        break;
                                    case 1:
                                        score += 41;
                                        centerServes++;
                                        centerUseCount++;
                                        break;
                                    case 2:
                                        score += 41;
                                        rightMidServes++;
                                        rightMidUseCount++;
                                        break;
                                    case 3:
                                        score += 61;
                                        leftLowServes++;
                                        leftLowUseCount++;
                                        break;
                                    case 4:
                                        score += 41;
                                        rightLowServes++;
                                        rightLowUseCount++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i--);
                        layers.remove(_sprite);
                        _sprite = null;
                        leftLowTaken = false;
                        slotUsed[9] = false;
                    }
                    break;
                case 9:
                    // An interrupted spot 9 customer draws its right-lower bar and turns on the
                    // mask highlight drawn after the HUD counters.
                    if (rightLowRunning) {
                        _sprite.drawRightLowBar();
                        rightLowLit = true;
                        rightLowTaken = true;
                        break;
                    }
                    if (rightLowEmptied) {
                        if (_sprite.elite == true) {
                            _sprite.kind = _sprite.secondKind;
                            rightLowLit = false;
                            _sprite.animate();
                            break;
                        }
                        rightLowLit = false;
                        _sprite.approachCenter();
                        if (player.getX() == ScreenPoint.positions[9].x && player.getY() == ScreenPoint.positions[9].y) {
                            rightLowEmptied = false;
                        }
                        rightLowLit = false;
                        break;
                    }
                    _sprite.vanish();
                    if (_sprite.cooldown == 0) {
                        if (!timeUp) {
                            rightLowUseCount++;
                            rightLowServes++;
                            // Spot 9 pays 41 or 31 into rightLowEarnings and releases slot 10 and rightLowTaken
                            // once faded.
                            if (_sprite.timeLeft > ((_sprite.initialTime << 1) / 3)) {
                                income += 41;
                                score += 41;
                                rightLowEarnings += 41;
                            } else {
                                income += 31;
                                score += 31;
                                rightLowEarnings += 31;
                            }
                            if (_sprite.secondKind >= 0) {
                                switch (_sprite.initialKind) {
                                    case 0:
                                        score += 61;
                                        leftMidServes++;
                                        leftMidUseCount++;
                                        break;
                                    case 1:
                                        score += 41;
                                        centerServes++;
                                        centerUseCount++;
                                        break;
                                    case 2:
                                        score += 41;
                                        rightMidServes++;
                                        rightMidUseCount++;
                                        break;
                                    case 3:
                                        score += 61;
                                        leftLowServes++;
                                        leftLowUseCount++;
                                        break;
                                    case 4:
                                        score += 41;
                                        rightLowServes++;
                                        rightLowUseCount++;
                                        break;
                                }
                            }
                        }
                        sprites.removeElementAt(i--);
                        layers.remove(_sprite);
                        _sprite = null;
                        rightLowTaken = false;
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
                        if (maskImage == null) {
                            maskImage = Image.createImage("/mask.png");
                            if (getWidth() < 200) {
                                maskImage = ImageScaler.scaleImage(maskImage, scale, 1);
                            }
                        }
                        graphics.drawImage(maskImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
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
                        if (moneyImage == null) {
                            moneyImage = Image.createImage("/money.png");
                            if (getWidth() < 200) {
                                moneyImage = ImageScaler.scaleImage(moneyImage, scale, 1);
                            }
                        }
                        graphics.drawImage(moneyImage, _sprite.getX() - 2, _sprite.getY() - 5, 0);
                        break;
                    default:
                        break;
                }
                // A customer whose time ran out frees its spot and costs points
                if (_sprite.timeLeft < 1) {
                if (_sprite.getX() == screenWidth / 24 && _sprite.getY() == 13 * screenHeight / 32) {                     leftMidTaken = false; slotUsed[7] = false;
                } else if (_sprite.getX() == screenWidth / 5 && _sprite.getY() == screenHeight / 5) {                    centerTaken = false; slotUsed[6] = false;
                } else if (_sprite.getX() == 3 * screenWidth / 4 && _sprite.getY() == 29 * screenHeight / 64) {                    rightMidTaken = false; slotUsed[8] = false;
                } else if (_sprite.getX() == screenWidth / 24 && _sprite.getY() == 5 * screenHeight / 8) {                    leftLowTaken = false; slotUsed[9] = false;
                } else if (_sprite.getX() == 3 * screenWidth / 4 && _sprite.getY() == 2 * screenHeight / 3) {                    rightLowTaken = false; slotUsed[10] = false;
                } else {
                    for (int j = 0; j < 6; j++) {
                        if (_sprite.getX() == waitingSpots[j].x && _sprite.getY() == waitingSpots[j].y) {                            slotUsed[j] = false;
                        }
                    }
                }
                // An expired customer costs 10 from both score and income. For example, income 50
                // drops to 40, and the progress bar falls with it.
                sprites.removeElementAt(i--);
                layers.remove(_sprite);
                score -= 10;
                income -= 10;
                losses += 10;
                }
            }
        }


        // The bar at spot 1 is queued when centerUseCount % 8 == 7 and no bar is there. Increasing the
        // count past 7 stops the same value from firing again next frame. After seven serves the
        // count becomes 8, so the next trigger is at 15. Bonus serves count too.
        if (centerUseCount % 8 == 7 && !centerTaken) {
            barQueued[0] = true;
            centerTaken = true;
            slotUsed[6] = true;
            barPending[0] = true;
            centerUseCount++;
        }
        if (leftMidUseCount % 8 == 7 && !leftMidTaken) {
            barQueued[1] = true;
            leftMidTaken = true;
            slotUsed[7] = true;
            barPending[1] = true;
            leftMidUseCount++;
        }
        if (rightMidUseCount % 8 == 7 && !rightMidTaken) {
            barQueued[2] = true;
            rightMidTaken = true;
            slotUsed[8] = true;
            barPending[2] = true;
            rightMidUseCount++;
        }
        // Spots 7 and 9 trigger at remainders 5 and 6 instead of 7, so their first bars come
        // sooner.
        if (leftLowUseCount % 8 == 5 && !leftLowTaken) {
            barQueued[3] = true;
            leftLowTaken = true;
            slotUsed[9] = true;
            barPending[3] = true;
            leftLowUseCount++;
        }
        if (rightLowUseCount % 8 == 6 && !rightLowTaken) {
            barQueued[4] = true;
            rightLowTaken = true;
            slotUsed[10] = true;
            barPending[4] = true;
            rightLowUseCount++;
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
            if (player.getX() == ScreenPoint.positions[1].x && player.getY() == ScreenPoint.positions[1].y && (leftHeldItem == 2 || rightHeldItem == 2)) {
                activeBarId = 1;
                barQueued[0] = false;
                barPending[0] = false;
                barShown[0] = true;
                if (leftHeldItem == 2) {
                    leftHeldItem = 0;
                } else {
                    rightHeldItem = 0;
                }
            }
        } else if (barShown[0]) {
            // While shown, the player plays the bar animation. The fill width uses barTimer / 2
            // before the decrement, so with 40 ticks it begins at 20 pixels and ends after 40
            // frames.
            playerAnimation = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(screenWidth / 6, screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(screenWidth / 6 + 1, screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(screenWidth / 6 + 2, screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            // On expiry the timer and outline width are reset for the next bar: 80 ticks and 42
            // pixels above leftMidTotal 90, otherwise 40 and 22. The slot and the active id are then
            // released.
            if (barTimer == 0) {
                barShown[0] = false;
                if (leftMidTotal > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                centerTaken = false;
                slotUsed[6] = false;
                activeBarId = -1;
            }
        }

        // The spot 4 bar follows the same steps, drawn at the left-middle position.
        if (barPending[1]) {
            if (player.getX() == ScreenPoint.positions[4].x && player.getY() == ScreenPoint.positions[4].y && (leftHeldItem == 2 || rightHeldItem == 2)) {
                activeBarId = 4;
                barQueued[1] = false;
                barPending[1] = false;
                barShown[1] = true;
                if (leftHeldItem == 2) {
                    leftHeldItem = 0;
                } else {
                    rightHeldItem = 0;
                }
            }
        } else if (barShown[1]) {
            playerAnimation = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(screenWidth / 24, 3 * screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(screenWidth / 24 + 1, 3 * screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(screenWidth / 24 + 2, 3 * screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[1] = false;
                leftMidTaken = false; slotUsed[7] = false;
                if (leftMidTotal > 90) {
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
            if (player.getX() == ScreenPoint.positions[6].x && player.getY() == ScreenPoint.positions[6].y && (leftHeldItem == 2 || rightHeldItem == 2)) {
                activeBarId = 6;
                barQueued[2] = false;
                barPending[2] = false;
                barShown[2] = true;
                if (leftHeldItem == 2) {
                    leftHeldItem = 0;
                } else {
                    rightHeldItem = 0;
                }
            }
        } else if (barShown[2]) {
            playerAnimation = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(3 * screenWidth / 4, 3 * screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(3 * screenWidth / 4 + 1, 3 * screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(3 * screenWidth / 4 + 2, 3 * screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[2] = false;
                if (leftMidTotal > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                rightMidTaken = false; slotUsed[8] = false;
                activeBarId = -1;
            }
        }

        // The spot 7 bar follows the same steps, drawn at the left-lower position.
        if (barPending[3]) {
            if (player.getX() == ScreenPoint.positions[7].x && player.getY() == ScreenPoint.positions[7].y && (leftHeldItem == 2 || rightHeldItem == 2)) {
                activeBarId = 7;
                barQueued[3] = false;
                barPending[3] = false;
                barShown[3] = true;
                if (leftHeldItem == 2) {
                    leftHeldItem = 0;
                } else {
                    rightHeldItem = 0;
                }
            }
        } else if (barShown[3]) {
            playerAnimation = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(screenWidth / 24, 19 * screenHeight / 32, barWidth, 10, 10, 10);
            graphics.drawRoundRect(screenWidth / 24 + 1, 19 * screenHeight / 32 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(screenWidth / 24 + 2, 19 * screenHeight / 32 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[3] = false;
                if (leftMidTotal > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                leftLowTaken = false; slotUsed[9] = false;
                activeBarId = -1;
            }
        }

        // The spot 9 bar follows the same steps, drawn at the right-lower position. Its expiry
        // does not reset activeBarId.
        if (barPending[4]) {
            if (player.getX() == ScreenPoint.positions[9].x && player.getY() == ScreenPoint.positions[9].y && (leftHeldItem == 2 || rightHeldItem == 2)) {
                activeBarId = 9;
                barQueued[4] = false;
                barPending[4] = false;
                barShown[4] = true;
                if (leftHeldItem == 2) {
                    leftHeldItem = 0;
                } else {
                    rightHeldItem = 0;
                }
            }
        } else if (barShown[4]) {
            playerAnimation = 4;
            graphics.setColor(0xFFFFFF);
            graphics.drawRoundRect(3 * screenWidth / 4, 5 * screenHeight / 8, barWidth, 10, 10, 10);
            graphics.drawRoundRect(3 * screenWidth / 4 + 1, 5 * screenHeight / 8 + 1, barWidth - 2, 8, 8, 8);
            graphics.setColor(0x0000FF);
            graphics.fillRoundRect(3 * screenWidth / 4 + 2, 5 * screenHeight / 8 + 2, barTimer-- / 2, 7, 7, 7);
            if (barTimer == 0) {
                barShown[4] = false;
                if (leftMidTotal > 90) {
                    barTimer = 80;
                    barWidth = 42;
                } else {
                    barTimer = 40;
                    barWidth = 22;
                }
                rightLowTaken = false; slotUsed[10] = false;
            }
        }
        // Runs after all the state changes above, so the player animation reflects this frame's
        // bar and hand-over state.
        switch (playerAnimation) {
            case 0:
                player.animateIdle(playerX, playerY);
                break;
            case 1:
                player.animateWalk(playerX, playerY);
                break;
            case 2:
                player.animateWalkUp(playerX, playerY);
                break;
            case 3:
                player.animateAtLeftMid();
                break;
            case 4:
                player.animateAt(activeBarId);
                break;
            default:
                break;
        }


        // Now and then a new customer comes to a free spot
        if (tick % spawnPeriod == 40 && level > 0) {
            ScreenPoint spawnSpot = pickSpot();
            if (spawnSpot.x != -1) {
                spawnCount++;
                spawnGirl(spawnSpot);
            }
        }


        drawHeldItems();


        // The tool strip and the three stock counts. Size 1 draws each count separately at fixed
        // points. The smaller sizes draw all three as one spaced text line above the strip.
        if (screenSize == 1) {
            graphics.drawImage(toolImage, 7 * screenWidth / 24, 3 * screenHeight / 4, 0);
            TextRenderer.drawText(graphics, "" + drinkCount, 10, 95, 232);
            TextRenderer.drawText(graphics, "" + cleanerCount, 10, 118, 226);
            TextRenderer.drawText(graphics, "" + cakeCount, 10, 143, 244);
        } else if(screenSize == 2){
            graphics.drawImage(toolImage, 7 * screenWidth / 24, getHeight() - 50, 0);
            TextRenderer.drawText(graphics, (drinkCount + "   " + cleanerCount + "   " + cakeCount), 10, 65, getHeight() - 60);
        } else if(screenSize == 3){
            graphics.drawImage(toolImage, 7 * screenWidth / 24, getHeight() - 32, 0);
            TextRenderer.drawText(graphics, (drinkCount + "  " + cleanerCount + "  " + cakeCount), 10, 47, getHeight() - 45);
        }

        // Key hint for the tool bar
        if (screenSize == 2) {
            TextRenderer.drawText(graphics, "*   0   #", 0, 65, getHeight() - 30);
        } else if (screenSize == 3) {
            TextRenderer.drawText(graphics, "*  0  #", 0, 47, getHeight() - 18);
        }

        drawSelector();


        // The done flags are re-read from the slots here, so every release made this frame is
        // reflected. Note the crossed order: rightMidTaken follows slot 8 and leftLowTaken follows slot 9.
        centerTaken = slotUsed[6]; leftMidTaken = slotUsed[7]; rightMidTaken = slotUsed[8]; leftLowTaken = slotUsed[9]; rightLowTaken = slotUsed[10];
        if (!rightMidTaken) {
            rightMidLit = false;
        }
        if (!rightLowTaken) {
            rightLowLit = false;
        }
        // The two highlights persist only while their spots are occupied, because the flags were
        // just cleared for free slots.
        if (rightMidLit) {
            graphics.drawImage(lightImage, 3 * screenWidth / 4, 7 * screenHeight / 16, 0);
        }
        if (rightLowLit) {
            graphics.drawImage(maskImage, (3 * screenWidth / 4 + 12 * screenWidth / 240), (2 * screenHeight / 3 + 13 * screenHeight / 320), 0);
        }
        graphics.drawImage(secondLampImage, 7 * screenWidth / 8, 13 * screenHeight / 32, 0);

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
                    TextRenderer.encodeText("0" + level, _dec1);
                } else {
                    TextRenderer.encodeText("" + level, _dec1);
                }
                if (screenSize == 1) {
                    TextRenderer.drawText(graphics, _dec1, 0, _dec1.length, (byte) 0, 2, 44, getHeight() - 19);
                } else if (screenSize == 2) {
                    TextRenderer.drawText(graphics, _dec1, 0, _dec1.length, (byte) 0, 2, 28, getHeight() - 16);
                } else if (screenSize == 3) {
                    TextRenderer.drawText(graphics, _dec1, 0, _dec1.length, (byte) 0, 2, 18, getHeight() - 15);
                }
            }

            // Score, four digits on the small screen and five on the others
            {
                // The score is zero-padded to four digits on size 3 and five on the others. For
                // example, 345 becomes "0345" or "00345", and only that many bytes are drawn.
                byte[] scoreBuf = new byte[5];
                if (screenSize == 3) {
                    if (score < 10) {
                        TextRenderer.encodeText("000" + Math.max(score, 0), scoreBuf);
                    } else if (score < 100) {
                        TextRenderer.encodeText("00" + score, scoreBuf);
                    } else if (score < 1000) {
                        TextRenderer.encodeText("0" + score, scoreBuf);
                    } else if (score < 10000) {
                        TextRenderer.encodeText("" + score, scoreBuf);
                    }
                    TextRenderer.drawText(graphics, scoreBuf, 0, 4, (byte) 0, 2, 47, getHeight() - 15);
                } else {
                    if (score < 10) {
                        TextRenderer.encodeText("0000" + Math.max(score, 0), scoreBuf);
                    } else if (score < 100) {
                        TextRenderer.encodeText("000" + score, scoreBuf);
                    } else if (score < 1000) {
                        TextRenderer.encodeText("00" + score, scoreBuf);
                    } else if (score < 10000) {
                        TextRenderer.encodeText("0" + score, scoreBuf);
                    } else {
                        TextRenderer.encodeText("" + score, scoreBuf);
                    }
                    if (screenSize == 1) {
                        TextRenderer.drawText(graphics, scoreBuf, 0, 5, (byte) 0, 2, 95, getHeight() - 19);
                    } else if (screenSize == 2) {
                        TextRenderer.drawText(graphics, scoreBuf, 0, 5, (byte) 0, 2, 67, getHeight() - 16);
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
                    TextRenderer.encodeText("0 % ", pctBuf);     // display negative as "0"
                } else if (pct < 10) {
                    TextRenderer.encodeText("0" + pct + " %", pctBuf);
                } else if (pct < 100) {
                    TextRenderer.encodeText("" + pct + " %", pctBuf);
                } else {
                    TextRenderer.encodeText("100%", pctBuf);
                    canAdvance = true;
                }
                if (screenSize == 1) {
                    TextRenderer.drawText(graphics, pctBuf, 0, 4, (byte) 0, 0, 185, getHeight() - 19);
                } else if (screenSize == 2) {
                    TextRenderer.drawText(graphics, pctBuf, 0, 4, (byte) 0, 0, 140, getHeight() - 16);
                } else if (screenSize == 3) {
                    TextRenderer.drawText(graphics, pctBuf, 0, 4, (byte) 0, 0, 138, getHeight() - 15);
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
                // phaseStartTick and chooses the result path from income against the target.
                if (tick == goals[level]) {
                    timeUp = true;
                    phaseStartTick = tick;
                    if (income < levelTargets[level]) {
                        gameOver = true;

                    } else {
                        gameOver = false;
                    }
                }
                break;
        }

        // Once the level time is over, show the result screens
        if (timeUp) {
            if (!finished) {
                if (gameOver) {
                    if (tick < phaseStartTick + 40) {
                        drawGameOverScreen();
                    } else if (tick < (phaseStartTick + 80)) {
                        slideOutGameOverScreen();
                    } else if (tick == (phaseStartTick + 80)) {
                        backgroundImage = null;
                        finishImage = null;
                        Runtime.getRuntime().gc();
                    } else {
                        if (SunnetMIDlet.checkScore(score)) {
                            drawNameEntry();
                        } else {
                            finished = true;
                        }
                    }
                } else {
                    if (tick < phaseStartTick + 40) {
                        drawLevelUpScreen();
                    } else if (tick < (phaseStartTick + 80)) {
                        slideOutLevelUpScreen();
                    } else {
                        finished = true;
                    }

                    // The stock bonus is added once, at +50. Above 120 percent of the target each
                    // stock gets 3, otherwise 2. For example, income 650 against 500 is 130
                    // percent, so each gets 3.
                    if (tick == (phaseStartTick + 50)) {
                        // Bonus stock, larger above 120 % of the target
                        if (income * 100 / levelTargets[level] > 120) {
                            bonus = 3;
                            drinkCount += 3;
                            cleanerCount += 3;
                            cakeCount += 3;
                        } else {
                            bonus = 2;
                            drinkCount += 2;
                            cleanerCount += 2;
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

        // tick is at least 1 here, so the first screen runs on ticks 3 to 29, and slideOutStartScreen
        // runs on ticks 1, 2 and 30 to 39 of each level.
        if (tick > 2 && tick < 30 && level > 0) {
            drawStartScreen();
        } else if (tick < 40 && level > 0) {
            slideOutStartScreen();
        }
        if (tick == 40 && level > 0) {
            // startX must be computed before startImage is cleared. The four images are then freed
            // and gc is requested once the opening has finished.
            backgroundX = 0;
            startX = getWidth() - startImage.getWidth();
            startImage = null;
            backgroundImage = null;
            panelImage = null;
            finishImage = null;
            Runtime.getRuntime().gc();
        }
        if (leftMidTotal < 90) {
            spawnPeriod = 90;
        }

        // Remaining level time in seconds
        if (level > 0 && !finished) {
            // The remaining time is shown in whole seconds at 30 ticks each, so 900 ticks left
            // reads 30. It reads 0 once tick reaches goals[level].
            graphics.drawImage(hudImage, 0, 0, 0);
{
    if(goals[level] > tick){
        TextRenderer.drawText(graphics, (goals[level] - tick)/30 + "", 0, 30, 2);} else {
        TextRenderer.drawText(graphics, "0", 0, 30, 2);}
}
        }
        // While flipped, a wood piece is drawn at a fixed position for each screen size, and
        // speaker paints over it.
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
            speaker.paint(graphics);
        }
        if (canAdvance && state == 0) {
            // The indicator images are loaded on first need. The resource used depends on the
            // screen size.
            if (nextImage == null) {
                switch(screenSize) {
                    case 1:
                        nextImage = Image.createImage("/next.png");
                        nextBlinkImage = Image.createImage("/next1.png");
                        break;
                    case 2:
                        nextImage = Image.createImage("/next-172.png");
                        nextBlinkImage = Image.createImage("/next1-172.png");
                        break;
                    case 3:
                        nextImage = Image.createImage("/next-128.png");
                        nextBlinkImage = Image.createImage("/next1-128.png");
                        break;
                    default:
                        break;
                }
            }
            switch(screenSize) {
                case 1:                    graphics.drawImage(nextImage, 133, getHeight() - 19, 0);
                    break;
                case 2:                    graphics.drawImage(nextImage, 99, getHeight() - 14, 0);
                    break;
                case 3:                    graphics.drawImage(nextImage, 71, getHeight() - 12, 0);
                    break;
                default:
                    break;
            }
            // The blink image is drawn on top for the first 5 of every 10 ticks, so the indicator
            // blinks with a 10-tick cycle.
            if (tick % 10 < 5) {
                switch(screenSize) {
                    case 1:
                        graphics.drawImage(nextBlinkImage, 133, getHeight() - 19, 0);
                        break;
                    case 2:
                        graphics.drawImage(nextBlinkImage, 99, getHeight() - 14, 0);
                        break;
                    case 3:
                        graphics.drawImage(nextBlinkImage, 71, getHeight() - 12, 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Sets up and draws the play screen of a spa-shop game on a MIDP GameCanvas. resetLevel clears the
     * per-level state and picks the money target, goal, intro text, spawn period and which customer
     * slots are open. drawTutorial runs a scripted intro timed by the shared static tick, spawning
     * customer sprites into the slots one at a time and showing key hints through drawBanner and
     * drawSpeechBubble. drawDirt draws a marker at one of five fixed spots. Images are loaded on first
     * use and kept in fields, and drawTutorial depends on the layer manager and sprite vector that
     * resetLevel recreates.
     */
    /**
     * Puts every per-level field back to its starting value for the current level. It requires
     * bubble, messageHeads, messageTails, sprites and the slot and flag arrays to be created
     * already.
     */
    private void resetLevel() {
        if (this.nextImage != null) {
            this.nextImage = null;
        }
        this.playerX = (super.getWidth() - this.player.getWidth()) / 2;
        this.playerY = (super.getHeight() - this.player.getHeight()) / 2;
        // Only levels 0 and 1 set the chair count; later levels keep the last value, so they stay
        // at 3 unless something else changes it.
        if (this.level == 0) {
            this.chairCount = 6;
        }
        else if (this.level == 1) {
            this.chairCount = 3;
        }
        // Keeps the score held at the start of the level, so the level's own earnings can be
        // measured against it.
        this.savedScore = this.score;
        this.canAdvance = false;
        this.spawnCount = 0;
        this.gameOver = false;
        this.paused = false;
        this.barShown[0] = false;
        this.barShown[1] = false;
        this.barShown[2] = false;
        this.barShown[3] = false;
        this.barShown[4] = false;
        this.barQueued[0] = false;
        this.barQueued[1] = false;
        this.barQueued[2] = false;
        this.barQueued[3] = false;
        this.barQueued[4] = false;
        this.pendingLoad = 0;
        this.income = 0;
        this.losses = 0;
        this.activeSlot = 0;
        this.walkStep = 4;
        this.playerAnimation = 0;
        this.finished = false;
        this.centerServes = 0;
        this.leftMidServes = 0;
        this.rightMidServes = 0;
        this.leftLowServes = 0;
        this.rightLowServes = 0;
        this.centerEarnings = 0;
        this.leftMidEarnings = 0;
        this.rightMidEarnings = 0;
        this.leftLowEarnings = 0;
        this.rightLowEarnings = 0;
        // These totals start at -1 rather than 0.
        this.centerServesShown = -1;
        this.leftMidServesShown = -1;
        this.rightMidServesShown = -1;
        this.leftLowServesShown = -1;
        this.rightLowServesShown = -1;
        this.barWidth = 42;
        this.barTimer = 80;
        // Language 1 selects the alternate-language soft-key labels; any other value gives the
        // English labels.
        if (MenuCanvas.language == 1) {
            this.labels = new String[] { "Menu", "C\u1eeda h\u00e0ng", "T\u1ee7 \u0111\u1ed3", "Tr\u1edf l\u1ea1i" };
        }
        else {
            this.labels = new String[] { "Menu", "Shop", "Cabinet", "Back" };
        }
        // One random index picks a matching head and tail message, so messageTails must be at
        // least as long as messageHeads, and messageHeads must not be empty or Random.nextInt
        // throws.
        final int messageIndex = new Random().nextInt(this.messageHeads.length);
        // Sets the money target, the goal and the intro text for the level; levels 0 to 3 use
        // fixed text, and later levels put the target into a randomly picked message.
        switch (this.level) {
            case 0: {
                this.levelTargets[0] = 100;
                this.goals[0] = 100;
                this.label = "Level 1: Khai tr\u01b0\u01a1ng c\u1eeda h\u00e0ng." + "H\u00e3y ph\u1ee5c v\u1ee5 kh\u00e1ch h\u00e0ng th\u1eadt t\u1ed1t nh\u00e9. M\u1ee5c ti\u00eau : 100$";
                break;
            }
            case 1: {
                this.levelTargets[1] = 100;
                this.goals[1] = 1000;
                this.label = "Level 1: Khai tr\u01b0\u01a1ng c\u1eeda h\u00e0ng. " + "H\u00e3y ph\u1ee5c v\u1ee5 kh\u00e1ch h\u00e0ng th\u1eadt t\u1ed1t nh\u00e9. M\u1ee5c ti\u00eau : 100$";
                break;
            }
            case 2: {
                this.levelTargets[2] = 400;
                this.goals[2] = 1700;
                this.label = "Kh\u00e1ch h\u00e0ng c\u1ee7a b\u1ea1n r\u1ea5t th\u00edch u\u1ed1ng n\u01b0\u1edbc ng\u1ecdt " + "trong l\u00fac matxa \u0111\u1ea5y nh\u00e9. M\u1ee5c ti\u00eau 400$";
                break;
            }
            case 3: {
                this.levelTargets[3] = 650;
                this.goals[3] = 3000;
                this.label = "M\u1edf th\u00eam d\u1ecbch v\u1ee5 ng\u00e2m ch\u00e2n. " + "Nh\u1edb ph\u1ee5c v\u1ee5 th\u00eam b\u00e1nh ng\u1ecdt cho kh\u00e1ch " + "\u0111\u1ebfn c\u1eeda h\u00e0ng c\u1ee7a b\u1ea1n ng\u00e2m ch\u00e2n nha." + "M\u1ee5c ti\u00eau 650$";
                break;
            }
            case 4: {
                this.levelTargets[4] = 721;
                this.goals[4] = 3500;
                // The label is built as head message, then target, then "$", then tail message, so
                // for level 4 the middle part reads "721$".
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            case 5: {
                this.levelTargets[5] = 712;
                this.goals[5] = 3500;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            case 6: {
                this.levelTargets[6] = 843;
                this.goals[6] = 3800;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            case 7: {
                this.levelTargets[7] = 1023;
                this.goals[7] = 4500;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            case 8: {
                this.levelTargets[8] = 1255;
                this.goals[8] = 4800;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            case 9: {
                this.levelTargets[9] = 1598;
                this.goals[9] = 5400;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            case 10: {
                this.levelTargets[10] = 2000;
                this.goals[10] = 6000;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
            default: {
                // Past level 10, odd levels get a larger step than even ones: level 11 gives 2000
                // + 2*357 = 2714 and a goal of 6000 + 2*1100 = 8200, while level 12 gives 2357 and
                // 7100.
                this.levelTargets[this.level] = 2000 + (1 + this.level % 2) * 357;
                this.goals[this.level] = 6000 + (1 + this.level % 2) * 1100;
                this.label = this.messageHeads[messageIndex] + this.levelTargets[this.level] + "$" + this.messageTails[messageIndex];
                break;
            }
        }
        // Only the current level's goal is copied into currentGoal.
        this.currentGoal = this.goals[this.level];
        // The spawn period grows with the level, from 130 on the first four levels to 160 from level 11
        // on.
        switch (this.level) {
            case 0:
            case 1:
            case 2:
            case 3: {
                this.spawnPeriod = 130;
                break;
            }
            case 4: {
                this.spawnPeriod = 140;
                break;
            }
            case 5:
            case 6: {
                this.spawnPeriod = 150;
                break;
            }
            case 7:
            case 8:
            case 9: {
                this.spawnPeriod = 150;
                break;
            }
            case 10: {
                this.spawnPeriod = 155;
                break;
            }
            default: {
                this.spawnPeriod = 160;
                break;
            }
        }
        this.timeUp = false;
        this.barPending[0] = false;
        this.barPending[1] = false;
        this.barPending[2] = false;
        this.barPending[3] = false;
        this.barPending[4] = false;
        // A new ten-entry array drops any key state left from the last level.
        this.keyFlags = new boolean[10];
        this.leftMidApproaching = false;
        this.leftHeldItem = 0;
        this.rightHeldItem = 0;
        // The old sprites are removed and a new vector and layer manager are made, so no customer
        // from the last level carries over.
        this.sprites.removeAllElements();
        this.sprites = new Vector<AnimatedSprite>();
        this.layers = null;
        this.layers = new LayerManager();
        this.selectedSlot = -1;
        this.pickPending = false;
        // Positions are reset only for images that are loaded, because an unloaded image has no
        // width to use.
        if (this.gameOverImage != null) {
            this.gameOverX = super.getWidth();
        }
        if (this.startImage != null) {
            this.startX = super.getWidth();
        }
        if (this.backgroundImage != null) {
            this.backgroundX = 0 - this.backgroundImage.getWidth() - 20;
        }
        // Every AnimatedSprite that drawTutorial creates receives these five values, so they start
        // at 100 on each level.
        this.leftMidTotal = 100;
        this.leftLowTotal = 100;
        this.rightMidTotal = 100;
        this.rightLowTotal = 100;
        this.centerTotal = 100;
        // For a 176x208 screen this gives playerX = 352/5 = 70 and playerY = 3120/32 = 97, before
        // the rounding below.
        this.playerX = 2 * PlayCanvas.screenWidth / 5;
        this.playerY = 15 * PlayCanvas.screenHeight / 32;
        // Align the origin to a multiple of 4
        if (this.playerX % 4 == 1) {
            --this.playerX;
        }
        else if (this.playerX % 4 == 2) {
            this.playerX -= 2;
        }
        else if (this.playerX % 4 == 3) {
            ++this.playerX;
        }
        if (this.playerY % 4 == 1) {
            --this.playerY;
        }
        else if (this.playerY % 4 == 2) {
            this.playerY -= 2;
        }
        else if (this.playerY % 4 == 3) {
            ++this.playerY;
        }
        // All slots are cleared first, so only the blocking below decides which slots start
        // closed.
        for (int i = 0; i < this.slotUsed.length; ++i) {
            this.slotUsed[i] = false;
        }
        // With fewer chairs the upper slots stay blocked
        if (this.chairCount == 3) {
            this.slotUsed[3] = true;
            this.slotUsed[4] = true;
            this.slotUsed[5] = true;
        }
        else if (this.chairCount == 4) {
            this.slotUsed[4] = true;
            this.slotUsed[5] = true;
        }
        else if (this.chairCount == 5) {
            this.slotUsed[5] = true;
        }
        // Level 0 leaves state unchanged; every later level moves to state 7.
        if (this.level > 0) {
            this.state = 7;
        }
    }
    
    /**
     * Plays the first-level tutorial once per frame. The first 250 ticks show captions and outline
     * areas, tick 250 brings in the first customer, and each time the sprite list empties the next
     * customer is added until the third is gone and state becomes 6.
     */
    private void drawTutorial() {
        // The highlight colour flips on every third tick, and only before tick 250, so from then
        // on the colour stays as it was.
        if (PlayCanvas.tick % 3 == 1 && PlayCanvas.tick < 250) {
            this.tutorialBlinkOn = !this.tutorialBlinkOn;
        }
        // This colour only affects the outline rectangles, because drawBanner sets its own
        // colours.
        if (this.tutorialBlinkOn) {
            this.graphics.setColor(0, 0, 255);
        }
        else {
            this.graphics.setColor(255, 255, 255);
        }
        this.graphics.setFont(this.font2);
        // Each caption lasts 50 ticks: greeting, sauna, chair, warming, then a request for help.
        // Tick 0 itself shows nothing because of the tick > 0 test.
        if (PlayCanvas.tick > 0 && PlayCanvas.tick < 50) {
            if (MenuCanvas.language == 1) {
                this.drawBanner("Hi! \u0110\u00e2y l\u00e0 c\u1eeda h\u00e0ng c\u1ee7a Sami");
            }
            else {
                this.drawBanner("Hi! This is Sami's Spa Shop");
            }
        }
        else if (PlayCanvas.tick >= 50 && PlayCanvas.tick < 100) {
            // Outlines a box that starts at a tenth of the width and a sixteenth of the height,
            // and is a third of the width by a quarter of the height; on 176x208 that is 17,13
            // with size 58x52.
            this.graphics.drawRect(PlayCanvas.screenWidth / 10, PlayCanvas.screenHeight / 16, PlayCanvas.screenWidth / 3, PlayCanvas.screenHeight / 4);
            if (MenuCanvas.language == 1) {
                this.drawBanner("Ph\u00f2ng x\u00f4ng h\u01a1i");
            }
            else {
                this.drawBanner("Sauna room");
            }
        }
        else if (PlayCanvas.tick >= 100 && PlayCanvas.tick < 150) {
            this.graphics.drawRect(PlayCanvas.screenWidth / 16, 29 * PlayCanvas.screenHeight / 80, 7 * PlayCanvas.screenWidth / 40, 7 * PlayCanvas.screenHeight / 32);
            if (MenuCanvas.language == 1) {
                this.drawBanner("Gh\u1ebf m\u00e1t xa");
            }
            else {
                this.drawBanner("Massage chair");
            }
        }
        else if (PlayCanvas.tick >= 150 && PlayCanvas.tick < 200) {
            this.graphics.drawRect(3 * PlayCanvas.screenWidth / 4, 2 * PlayCanvas.screenHeight / 5, 7 * PlayCanvas.screenWidth / 30, 9 * PlayCanvas.screenHeight / 40);
            if (MenuCanvas.language == 1) {
                this.drawBanner("S\u01b0\u1edfi \u1ea5m");
            }
            else {
                this.drawBanner("Warming");
            }
        }
        else if (PlayCanvas.tick >= 200 && PlayCanvas.tick < 250) {
            if (MenuCanvas.language == 1) {
                this.drawBanner("Gi\u00fap Sami ph\u1ee5c v\u1ee5 nh\u00e9!");
            }
            else {
                this.drawBanner("Help me, please!");
            }
        }
        // The set of taken slots shows which customer is on screen and sets tutorialStage. Slots 0
        // and 1 mean the first customer, slots 0, 1, 2 and 5 the second, and slots 0, 2, 4 and 5
        // the third.
        if (this.slotUsed[0] && this.slotUsed[1] && !this.slotUsed[3] && !this.slotUsed[4] && !this.slotUsed[5]) {
            this.tutorialStage = 1;
            switch (this.saunaStep) {
                case 0: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("D\u00f9ng ph\u00edm OK \u0111\u1ec3 ch\u1ecdn kh\u00e1ch");
                        break;
                    }
                    this.drawBanner("Use OK key to choose customer");
                    break;
                }
                case 1: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm 1 \u0111\u1ec3 ph\u1ee5c v\u1ee5 x\u00f4ng h\u01a1i");
                        break;
                    }
                    this.drawBanner("Key 1 for service sauna");
                    break;
                }
                case 2: {
                    // The money hint appears only once tick is past moneyDueTick and lastHintDone is
                    // false.
                    if (this.moneyDueTick >= PlayCanvas.tick || this.lastHintDone) {
                        break;
                    }
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm 1 \u0111\u1ec3 l\u1ea5y ti\u1ec1n");
                        break;
                    }
                    this.drawBanner("Key 1 for get money");
                    break;
                }
            }
        }
        else if (this.slotUsed[0] && this.slotUsed[1] && this.slotUsed[2] && !this.slotUsed[4] && this.slotUsed[5]) {
            this.tutorialStage = 2;
            switch (this.warmingStep) {
                case 0: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("D\u00f9ng ph\u00edm OK \u0111\u1ec3 ch\u1ecdn kh\u00e1ch");
                        break;
                    }
                    this.drawBanner("Use OK key to choose customer");
                    break;
                }
                case 1: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm 6 \u0111\u1ec3 ph\u1ee5c v\u1ee5 s\u01b0\u1edfi \u1ea5m");
                        break;
                    }
                    this.drawBanner("Key 6 for service warming");
                    break;
                }
                case 2: {
                    if (this.moneyDueTick >= PlayCanvas.tick || this.lastHintDone) {
                        break;
                    }
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm 6 \u0111\u1ec3 l\u1ea5y ti\u1ec1n");
                        break;
                    }
                    this.drawBanner("Key 6 for get money");
                    break;
                }
            }
        }
        else if (this.slotUsed[0] && this.slotUsed[2] && !this.slotUsed[3] && this.slotUsed[4] && this.slotUsed[5]) {
            this.tutorialStage = 3;
            switch (this.hairStep) {
                case 0: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("D\u00f9ng ph\u00edm OK \u0111\u1ec3 ch\u1ecdn kh\u00e1ch");
                        break;
                    }
                    this.drawBanner("Use OK key to choose customer");
                    break;
                }
                case 1: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm 4 \u0111\u1ec3 ph\u1ee5c v\u1ee5 l\u00e0m t\u00f3c");
                        break;
                    }
                    this.drawBanner("Key 4 for carring hair");
                    break;
                }
                case 2: {
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm * \u0111\u1ec3 l\u1ea5y \u0111\u1ed3 u\u1ed1ng ph\u1ee5c v\u1ee5");
                        break;
                    }
                    this.drawBanner("Key * for service water");
                    break;
                }
                case 3: {
                    // The final hair hint appears when either leftHeldItem or rightHeldItem equals 1 and
                    // lastHintDone is false.
                    if ((this.leftHeldItem != 1 && this.rightHeldItem != 1) || this.lastHintDone) {
                        break;
                    }
                    if (MenuCanvas.language == 1) {
                        this.drawBanner("Ph\u00edm 4");
                        break;
                    }
                    this.drawBanner("Key 4");
                    break;
                }
            }
        }
        // The first customer is added on exactly tick 250. Slots 0 and 1 are marked before
        // pickSpot is called, and the pattern check above only picks up the change on the next
        // frame.
        if (PlayCanvas.tick == 250) {
            if (this.girl1Image == null) {
                try {
                    this.girl1Image = Image.createImage("/girl1.png");
                    // The full-size image is loaded first and then swapped for a smaller one on
                    // canvases narrower than 140 or 190 pixels, so the full-size file must exist
                    // even on small screens.
                    if (this.getWidth() < 140) {
                        this.girl1Image = Image.createImage("/girl1-128.png");
                    }
                    else if (this.getWidth() < 190) {
                        this.girl1Image = Image.createImage("/girl1-172.png");
                    }
                }
                catch (IOException ex) {
                    throw new RuntimeException(ex.getMessage());
                }
            }
            // Each customer gets the shared bar lengths, the flipped flag and its own kind and slot,
            // which are 1 and 2 here.
            final AnimatedSprite animatedSprite = new AnimatedSprite(this.girl1Image, this, 1, 2, false, this.leftMidTotal, this.leftLowTotal, this.rightMidTotal, this.rightLowTotal, this.centerTotal, this.flipped);
            this.layers.insert(animatedSprite, 0);
            this.sprites.addElement(animatedSprite);
            this.slotUsed[0] = true;
            this.slotUsed[1] = true;
            final ScreenPoint pickSpot = this.pickSpot();
            animatedSprite.setPosition(pickSpot.x, pickSpot.y);
            animatedSprite.setVisible(true);
        }
        // These steps run in order in the same frame, but each one adds a sprite, so the next
        // size() == 0 test fails and at most one customer is added per call.
        if (this.sprites.size() == 0 && PlayCanvas.tick > 250 && this.tutorialStage == 1) {
            if (this.girl2Image == null) {
                try {
                    this.girl2Image = Image.createImage("/girl2.png");
                    if (this.getWidth() < 140) {
                        this.girl2Image = Image.createImage("/girl2-128.png");
                    }
                    else if (this.getWidth() < 190) {
                        this.girl2Image = Image.createImage("/girl2-172.png");
                    }
                }
                catch (IOException ex) {
                    throw new RuntimeException(ex.getMessage());
                }
            }
            final AnimatedSprite animatedSprite2 = new AnimatedSprite(this.girl2Image, this, 2, 3, false, this.leftMidTotal, this.leftLowTotal, this.rightMidTotal, this.rightLowTotal, this.centerTotal, this.flipped);
            this.layers.insert(animatedSprite2, 0);
            this.sprites.addElement(animatedSprite2);
            this.slotUsed[2] = true;
            this.slotUsed[5] = true;
            final ScreenPoint pickSpot2 = this.pickSpot();
            animatedSprite2.setPosition(pickSpot2.x, pickSpot2.y);
            animatedSprite2.setVisible(true);
            this.tutorialStage = 2;
        }
        // This step reuses girl2Image, which the step above has always loaded, and moves the
        // customer from slot 1 to slot 4.
        if (this.sprites.size() == 0 && PlayCanvas.tick > 250 && this.tutorialStage == 2) {
            final AnimatedSprite animatedSprite3 = new AnimatedSprite(this.girl2Image, this, 0, 1, false, this.leftMidTotal, this.leftLowTotal, this.rightMidTotal, this.rightLowTotal, this.centerTotal, this.flipped);
            this.layers.insert(animatedSprite3, 0);
            this.sprites.addElement(animatedSprite3);
            this.slotUsed[1] = false;
            this.slotUsed[4] = true;
            final ScreenPoint pickSpot3 = this.pickSpot();
            animatedSprite3.setPosition(pickSpot3.x, pickSpot3.y);
            animatedSprite3.setVisible(true);
            this.tutorialStage = 3;
        }
        // Once the third customer is gone the tutorial ends by setting state 15, which moves on
        // to level 1; the stage can only be 3 after tick 250 has passed.
        if (this.sprites.size() == 0 && this.tutorialStage == 3) {
            this.state = 15;
        }
        // The "MENU >>" bubble is drawn last in every frame, so it appears on top of the captions.
        this.drawSpeechBubble("MENU >>");
    }
    
    /**
     * Draws text in a white, rounded, horizontally centred box at a fixed height of 127, with
     * black text one pixel lower.
     */
    private void drawBanner(final String text) {
        this.graphics.setColor(255, 255, 255);
        // A space is added on each side of the text to give padding. If the padded text is 100
        // pixels wide on a 176-pixel screen, the box starts at x = 38. An arc equal to the box
        // height gives fully rounded ends.
        this.graphics.fillRoundRect((PlayCanvas.screenWidth - this.font2.stringWidth(" " + text + " ")) / 2, 127, this.font2.stringWidth(" " + text + " "), this.font2.getHeight() + 2, this.font2.getHeight() + 2, this.font2.getHeight() + 2);
        this.graphics.setColor(0, 0, 0);
        this.graphics.drawString(" " + text + " ", (PlayCanvas.screenWidth - this.font2.stringWidth(" " + text + " ")) / 2, 128, 0);
    }
    
    /**
     * Draws three bubble images stacked in the bottom-right corner, with text right-aligned over
     * them, and swaps between two layouts to animate them.
     */
    private void drawSpeechBubble(final String text) {
        // Both images are loaded the first time only, since only bubbleImageA is checked. On narrow
        // screens they are scaled once and the scaled versions are kept.
        if (this.bubbleImageA == null) {
            try {
                this.bubbleImageA = Image.createImage("/bubble1.png");
                this.bubbleImageB = Image.createImage("/bubble2.png");
            }
            catch (IOException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            if (this.getWidth() < 200) {
                this.bubbleImageA = ImageScaler.scaleImage(this.bubbleImageA, this.scale, 1);
                this.bubbleImageB = ImageScaler.scaleImage(this.bubbleImageB, this.scale, 1);
            }
        }
        // The bubble layout changes every 10 ticks, and the image order is always left, right,
        // left.
        if (PlayCanvas.tick % 20 < 10) {
            this.graphics.drawImage(this.bubbleImageA, PlayCanvas.screenWidth - this.bubbleImageA.getWidth(), this.getHeight() - this.bubbleImageA.getHeight(), 0);
            this.graphics.drawImage(this.bubbleImageB, PlayCanvas.screenWidth - this.bubbleImageB.getWidth() - 10, this.getHeight() - this.bubbleImageB.getHeight() - 5, 0);
            this.graphics.drawImage(this.bubbleImageA, PlayCanvas.screenWidth - this.bubbleImageA.getWidth() - 20, this.getHeight() - this.bubbleImageA.getHeight() + 5, 0);
        }
        else {
            this.graphics.drawImage(this.bubbleImageA, PlayCanvas.screenWidth - this.bubbleImageA.getWidth() - 15, this.getHeight() - this.bubbleImageA.getHeight() - 5, 0);
            this.graphics.drawImage(this.bubbleImageB, PlayCanvas.screenWidth - this.bubbleImageB.getWidth() - 5, this.getHeight() - this.bubbleImageB.getHeight(), 0);
            this.graphics.drawImage(this.bubbleImageA, PlayCanvas.screenWidth - this.bubbleImageA.getWidth() - 4, this.getHeight() - this.bubbleImageA.getHeight() + 3, 0);
        }
        // The byte array has one entry per character because TextRenderer works on bytes. The text
        // sits 5 pixels from the right edge and 18 pixels above the bottom.
        final byte[] array = new byte[text.length()];
        TextRenderer.encodeText(text, array);
        // Every 5 ticks the sixth argument to TextRenderer.drawText alternates between 0 and 10;
        // the position stays the same.
        if (PlayCanvas.tick % 10 < 5) {
            TextRenderer.drawText(this.graphics, array, 0, text.length(), (byte)0, 0, PlayCanvas.screenWidth - TextRenderer.textWidth(array, 0, text.length(), (byte)0) - 5, this.getHeight() - 18);
        }
        else {
            TextRenderer.drawText(this.graphics, array, 0, text.length(), (byte)0, 10, PlayCanvas.screenWidth - TextRenderer.textWidth(array, 0, text.length(), (byte)0) - 5, this.getHeight() - 18);
        }
    }
    
    /**
     * Draws the dirt image at the fixed position of the given spot. The image is loaded and, on screens
     * narrower than 200 pixels, scaled once.
     */
    private void drawDirt(final int spot) {
        if (this.dirtImage == null) {
            try {
                this.dirtImage = Image.createImage("/dirty.png");
            }
            catch (IOException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            if (this.getWidth() < 200) {
                this.dirtImage = ImageScaler.scaleImage(this.dirtImage, this.scale, 1);
            }
        }
        // Only spots 1, 4, 6, 7 and 9 have a position, and any other value draws nothing. For spot 6 on 176x208
        // the image goes at 2816/20 = 140 and 2080/20 = 104.
        switch (spot) {
            case 1: {
                this.graphics.drawImage(this.dirtImage, PlayCanvas.screenWidth / 5, PlayCanvas.screenHeight / 5, 0);
                break;
            }
            case 4: {
                this.graphics.drawImage(this.dirtImage, PlayCanvas.screenWidth / 10, 7 * PlayCanvas.screenHeight / 16, 0);
                break;
            }
            case 6: {
                this.graphics.drawImage(this.dirtImage, 16 * PlayCanvas.screenWidth / 20, 10 * PlayCanvas.screenHeight / 20, 0);
                break;
            }
            case 7: {
                this.graphics.drawImage(this.dirtImage, PlayCanvas.screenWidth / 10, 11 * PlayCanvas.screenHeight / 16, 0);
                break;
            }
            case 9: {
                this.graphics.drawImage(this.dirtImage, 16 * PlayCanvas.screenWidth / 20, 14 * PlayCanvas.screenHeight / 20, 0);
                break;
            }
        }
    }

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
            backgroundX = 0 - backgroundImage.getWidth() - 20;
        }

        // It steps only while more than 15 px short of centre and then snaps, so the last step
        // never overshoots.
        if (backgroundX < (getWidth() - backgroundImage.getWidth()) / 2 - 15)
            backgroundX += 15;
        else
            backgroundX = (getWidth() - backgroundImage.getWidth()) / 2;

        graphics.drawImage(backgroundImage, backgroundX, (getHeight() - backgroundImage.getHeight()) / 2, 0);

        if (startImage == null) {
            startImage = Image.createImage("/start.png");
            // The box starts at the right edge so that it enters from the right; this field is
            // used as an x coordinate.
            startX = getWidth();
        }

        if (startX > (getWidth() - startImage.getWidth()) / 2 + 15)
            startX -= 15;
        else
            startX = (getWidth() - startImage.getWidth()) / 2;

        // Both images are centred vertically on getHeight(), and only their x positions change.
        graphics.drawImage(startImage, startX, (getHeight() - startImage.getHeight()) / 2, 0);
    }

    /**
     * Each call moves both images 15 px further apart, with no stopping point here. It needs
     * drawStartScreen to have loaded backgroundImage and startImage.
     */
    private void slideOutStartScreen() {
        backgroundX += 15;
        startX -= 15;

        graphics.drawImage(backgroundImage, backgroundX, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        graphics.drawImage(startImage, startX, (getHeight() - startImage.getHeight()) / 2, 0);
    }

    /**
     * Works like drawStartScreen, but the game-over image takes the place of the start box and its
     * position is kept in gameOverX.
     */
    private void drawGameOverScreen() throws IOException {
        if (gameOverImage == null) {
            gameOverImage = Image.createImage("/game-over.png");
            gameOverX = getWidth();
        }

        // If backgroundImage is already loaded, backgroundX is not reset here and keeps its earlier
        // value; any value at or to the right of centre minus 15 snaps straight to centre on this
        // call.
        if (backgroundImage == null) {
            backgroundImage = Image.createImage("/bg.png");
            backgroundX = 0 - backgroundImage.getWidth() - 20;
        }

        if (backgroundX < (getWidth() - backgroundImage.getWidth()) / 2 - 15)
            backgroundX += 15;
        else
            backgroundX = (getWidth() - backgroundImage.getWidth()) / 2;

        graphics.drawImage(backgroundImage, backgroundX, (getHeight() - backgroundImage.getHeight()) / 2, 0);

        if (gameOverX > (getWidth() - gameOverImage.getWidth()) / 2 + 15)
            gameOverX -= 15;
        else
            gameOverX = (getWidth() - gameOverImage.getWidth()) / 2;

        graphics.drawImage(gameOverImage, gameOverX, (getHeight() - gameOverImage.getHeight()) / 2, 0);
    }

    /**
     * Needs drawGameOverScreen to have loaded both images.
     */
    private void slideOutGameOverScreen() {
        backgroundX += 15;
        gameOverX -= 15;

        graphics.drawImage(backgroundImage, backgroundX, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        graphics.drawImage(gameOverImage, gameOverX, (getHeight() - gameOverImage.getHeight()) / 2, 0);

        // Only the background ends the slide: finished is set once its left edge is more than 80
        // px past the right edge, while the game-over image keeps moving left on each call.
        if (backgroundX > getWidth() + 80)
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
        graphics.drawImage(miniMenuImage, (getWidth() - miniMenuImage.getWidth()) / 2, getHeight() - 30, 0);
        TextRenderer.drawCenteredText(graphics, "LƯU ĐIỂM", 1, getWidth() / 2, getHeight() - 28);
        TextRenderer.drawCenteredText(graphics, "TÊN BẠN", 10, getWidth() / 2, getHeight() / 3);
        displayText = "";
        copyIndex = 0;

        // Exactly six characters are always appended, whatever they are.
        while (copyIndex < 6) {
            displayText = new StringBuffer().append(displayText).append(nameChars[copyIndex]).toString();
            copyIndex++;
        }

        graphics.setColor(255, 0, 0);
        // Drawn in red with anchor 0, which MIDP treats as top-left, at x/3 and y/2.
        graphics.drawString(new StringBuffer().append("").append(displayText).toString(), screenWidth / 3, screenHeight / 2, 0);
    }

    /**
     * Sizes a rounded box from the text length alone. On screens wider than 140 px the box is 140
     * wide with one 25 px row per 25 characters, plus one. Text of 60 characters gives 60 / 25 + 1
     * = 3 rows, so a box 75 px high, with the text wrapped to 130 px starting 5 px in.
     */
    private void drawTextBox(String text, int left, int top) {
        if (getWidth() > 140) {
            int rows = text.length() / 25 + 1;
            graphics.setColor(128, 128, 255);
            graphics.fillRoundRect(left, top, 140, rows * 25, 15, 15);
            graphics.setColor(0, 0, 0);
            graphics.drawRoundRect(left, top, 140, rows * 25, 15, 15);
            TextRenderer.drawWrapped(graphics, text, 0, left + 5, top, 130, rows * 25);
        } else {
            // Narrow screens use a box 105 wide, one 20 px row per 18 characters, and wrap to 100
            // px.
            int rows = text.length() / 18 + 1;
            graphics.setColor(128, 128, 255);
            graphics.fillRoundRect(left, top, 105, rows * 20, 15, 15);
            graphics.setColor(0, 0, 0);
            graphics.drawRoundRect(left, top, 105, rows * 20, 15, 15);
            TextRenderer.drawWrapped(graphics, text, 0, left + 5, top, 100, rows * 20);
        }
    }

    /**
     * Loads the images that the first frame of the level result draws without loading them:
     * heartImage, and pailImage for the levels above 5.
     */
    private void beginResultScreen() throws IOException {
        if (heartImage == null) {
            heartImage = Image.createImage("/thinking.png");
            if (screenSize != 1) {
                heartImage = ImageScaler.scaleImage(heartImage, scale, 1);
            }
        }
        if (pailImage == null) {
            pailImage = Image.createImage("/pail.png");
            if (screenSize != 1) {
                pailImage = ImageScaler.scaleImage(pailImage, scale, 1);
            }
        }
    }

    /**
     * Draws one frame of the level result. Play-screen resources are released first, then the
     * background, hearts and icons are drawn for the level's tier, and then the rows count up
     * before the totals and the prompt appear.
     */
    private void drawLevelResult() throws IOException {
        tick++;

        // beginResultScreen runs only on the first frame, when pendingLoad is still 0. The
        // sequence then takes 14 frames: frame 1 releases lightImage, and frame 14 runs the
        // collector and sets -1.
        if (pendingLoad >= 0) {
            if (pendingLoad == 0) beginResultScreen();

            pendingLoad++;
            paused = true;
        }

        // Releases one play-screen resource per frame, then runs the garbage collector.
        if (pendingLoad == 1) lightImage = null;
        else if (pendingLoad == 2) toolImage = null;
        else if (pendingLoad == 3) yellowBrickImage = null;
        else if (pendingLoad == 4) pinkBrickImage = null;
        else if (pendingLoad == 5) matsImage = null;
        else if (pendingLoad == 6) secondLampImage = null;
        else if (pendingLoad == 7) bedImage = null;
        else if (pendingLoad == 8) chairImage = null;
        else if (pendingLoad == 9) woodImage = null;
        else if (pendingLoad == 10) saunaImage = null;
        else if (pendingLoad == 11) careSprite = null;
        else if (pendingLoad == 12) player = null;
        else if (pendingLoad == 13) missionImage = null;
        else if (pendingLoad == 14) {
            Runtime.getRuntime().gc();
            pendingLoad = -1;
        }

        if (finishImage == null) {
            finishImage = Image.createImage("/bg-finish.png");
            // The finish background is scaled when the width is under 220, while the icons below
            // are scaled when screenSize is not 1; these two tests are separate.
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
                graphics.drawImage(heartImage, screenWidth / 4, screenHeight / 10 * (l + 2) - 5, 0);

                if (screenSize == 1) graphics.drawImage(heartImage, 5 * screenWidth / 8, screenHeight / 10 * (l + 2) - 5, 0);
            }

            // pailImage is loaded only in the level 3 to 5 branch below, so this draw needs it to
            // be loaded already.
            graphics.drawImage(pailImage, screenWidth / 4 + 5, screenHeight / 2, 0);

            if (secondMaskImage == null) {
                secondMaskImage = Image.createImage("/mask_.png");
                if (screenSize != 1) {
                    secondMaskImage = ImageScaler.scaleImage(secondMaskImage, scale, 1);
                }
            }

            graphics.drawImage(secondMaskImage, screenWidth / 4 + 5, screenHeight / 5 * 3, 0);
        } else if (level > 2) {
            for (l = 0; l < 4; ++l) {
                graphics.drawImage(heartImage, screenWidth / 4, screenHeight / 10 * (l + 2) - 5, 0);

                if (screenSize == 1) graphics.drawImage(heartImage, 5 * screenWidth / 8, screenHeight / 10 * (l + 2) - 5, 0);
            }

            if (pailImage == null) {
                pailImage = Image.createImage("/pail.png");
                if (screenSize != 1) {
                    pailImage = ImageScaler.scaleImage(pailImage, scale, 1);
                }
            }

            graphics.drawImage(pailImage, screenWidth / 4 + 5, screenHeight / 2, 0);
        } else {
            for (l = 0; l < 3; ++l) {
                graphics.drawImage(heartImage, screenWidth / 4, screenHeight / 10 * (l + 2) - 5, 0);

                if (screenSize == 1) graphics.drawImage(heartImage, 5 * screenWidth / 8, screenHeight / 10 * (l + 2) - 5, 0);
            }
        }

        if (fireImage == null) {
            fireImage = Image.createImage("/fire.png");
            if (screenSize != 1) {
                fireImage = ImageScaler.scaleImage(fireImage, scale, 1);
            }
        }

        // The icons sit at y/5, 3y/10, 2y/5, y/2 and 3y/5, the same heights as the five text rows.
        graphics.drawImage(fireImage, screenWidth / 4 + 5, screenHeight / 5, 0);

        if (careImage == null) {
            careImage = Image.createImage("/care.png");
            if (screenSize != 1) {
                careImage = ImageScaler.scaleImage(careImage, scale, 1);
            }
        }

        graphics.drawImage(careImage, screenWidth / 4 + 5, screenHeight / 10 * 3, 0);

        if (lampImage == null) {
            lampImage = Image.createImage("/lamp.png");
            if (screenSize != 1) {
                lampImage = ImageScaler.scaleImage(lampImage, scale, 1);
            }
        }

        // Division binds tighter than the shift, so this is (y / 5) * 2, the height of row three.
        graphics.drawImage(lampImage, screenWidth / 4 + 5, screenHeight / 5 << 1, 0);
        graphics.setFont(font);
        graphics.setColor(0, 0, 0);
        String spacing = null;

        // Screen classes 1, 2 and 3 put 9, 6 and 3 spaces between a row's counter and its second
        // value.
        if (screenSize == 1) spacing = "         ";
        else if (screenSize == 2) spacing = "      ";
        else if (screenSize == 3) spacing = "   ";

        // Each row counts up in turn; rows already finished are drawn in full.
        if (centerServesShown < centerServes) {
            // On the row's first frame the current frame is recorded and the counter moves from -1
            // to 0. The row then waits before it is drawn.
            if (centerServesShown == -1) {
                phaseStartTick = tick;
                centerServesShown++;
            }

            // Row one waits 20 frames and later rows 10. If a row starts at frame F, its first
            // draw is at frame F + 21.
            if (tick > phaseStartTick + 20) {
                // The counter is drawn left of x/2 by the width TextRenderer.charsWidth computes
                // from its characters, and the second value follows after the gap.
                TextRenderer.drawText(graphics, new StringBuffer().append(centerServesShown).append(spacing).append(centerEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(centerServesShown).toString()), 0, centerServesShown / 10 + 1, (byte) 0), screenHeight / 5);

                // The counter rises by one every third frame, so a target of 12 is reached about
                // 36 frames after the delay ends.
                if (tick % 3 == 1) centerServesShown++;
            }
        } else if (leftMidServesShown < leftMidServes) {
            if (leftMidServesShown == -1) {
                phaseStartTick = tick;
                leftMidServesShown++;
            }

            // Rows that have finished are drawn again each frame at their final values, while the
            // current row is drawn below them.
            TextRenderer.drawText(graphics, new StringBuffer().append(centerServesShown).append(spacing).append(centerEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(centerServesShown).toString()), 0, centerServesShown / 10 + 1, (byte) 0), screenHeight / 5);

            if (tick > phaseStartTick + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(leftMidServesShown).append(spacing).append(leftMidEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftMidServesShown).toString()), 0, leftMidServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 10);

                if (tick % 3 == 1) leftMidServesShown++;
            }
        } else if (rightMidServesShown < rightMidServes) {
            if (rightMidServesShown == -1) {
                phaseStartTick = tick;
                rightMidServesShown++;
            }

            TextRenderer.drawText(graphics, new StringBuffer().append(centerServesShown).append(spacing).append(centerEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(centerServesShown).toString()), 0, centerServesShown / 10 + 1, (byte) 0), screenHeight / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(leftMidServesShown).append(spacing).append(leftMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftMidServesShown).toString()), 0, leftMidServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 10);

            if (tick > phaseStartTick + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(rightMidServesShown).append(spacing).append(rightMidEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(rightMidServesShown).toString()), 0, rightMidServesShown / 10 + 1, (byte) 0), 2 * screenHeight / 5);

                if (tick % 3 == 1) rightMidServesShown++;
            }
        } else if (leftLowServesShown < leftLowServes && level > 2) {
            if (leftLowServesShown == -1) {
                phaseStartTick = tick;
                leftLowServesShown++;
            }

            TextRenderer.drawText(graphics, new StringBuffer().append(centerServesShown).append(spacing).append(centerEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(centerServesShown).toString()), 0, centerServesShown / 10 + 1, (byte) 0), screenHeight / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(leftMidServesShown).append(spacing).append(leftMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftMidServesShown).toString()), 0, leftMidServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 10);

            TextRenderer.drawText(graphics, new StringBuffer().append(rightMidServesShown).append(spacing).append(rightMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(rightMidServesShown).toString()), 0, rightMidServesShown / 10 + 1, (byte) 0), 2 * screenHeight / 5);

            if (tick > phaseStartTick + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(leftLowServesShown).append(spacing).append(leftLowEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftLowServesShown).toString()), 0, leftLowServesShown / 10 + 1, (byte) 0), screenHeight / 2);

                if (tick % 3 == 1) leftLowServesShown++;
            }
        } else if (rightLowServesShown < rightLowServes && level > 5) {
            if (rightLowServesShown == -1) {
                phaseStartTick = tick;
                rightLowServesShown++;
            }

            TextRenderer.drawText(graphics, new StringBuffer().append(centerServesShown).append(spacing).append(centerEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(centerServesShown).toString()), 0, centerServesShown / 10 + 1, (byte) 0), screenHeight / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(leftMidServesShown).append(spacing).append(leftMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftMidServesShown).toString()), 0, leftMidServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 10);

            TextRenderer.drawText(graphics, new StringBuffer().append(rightMidServesShown).append(spacing).append(rightMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(rightMidServesShown).toString()), 0, rightMidServesShown / 10 + 1, (byte) 0), 2 * screenHeight / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(leftLowServesShown).append(spacing).append(leftLowEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftLowServesShown).toString()), 0, leftLowServesShown / 10 + 1, (byte) 0), screenHeight / 2);

            if (tick > phaseStartTick + 10) {
                TextRenderer.drawText(graphics, new StringBuffer().append(rightLowServesShown).append(spacing).append(rightLowEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(rightLowServesShown).toString()), 0, rightLowServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 5);

                if (tick % 3 == 1) rightLowServesShown++;
            }
        } else {
            // Every row has finished, so all the rows for this tier are drawn, followed by the
            // totals.
            TextRenderer.drawText(graphics, new StringBuffer().append(centerServesShown).append(spacing).append(centerEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(centerServesShown).toString()), 0, centerServesShown / 10 + 1, (byte) 0), screenHeight / 5);

            TextRenderer.drawText(graphics, new StringBuffer().append(leftMidServesShown).append(spacing).append(leftMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftMidServesShown).toString()), 0, leftMidServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 10);

            TextRenderer.drawText(graphics, new StringBuffer().append(rightMidServesShown).append(spacing).append(rightMidEarnings).toString(), 0,
                    screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(rightMidServesShown).toString()), 0, rightMidServesShown / 10 + 1, (byte) 0), 2 * screenHeight / 5);

            if (level > 2)
                TextRenderer.drawText(graphics, new StringBuffer().append(leftLowServesShown).append(spacing).append(leftLowEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(leftLowServesShown).toString()), 0, leftLowServesShown / 10 + 1, (byte) 0), screenHeight / 2);

            if (level > 5)
                TextRenderer.drawText(graphics, new StringBuffer().append(rightLowServesShown).append(spacing).append(rightLowEarnings).toString(), 0,
                        screenWidth / 2 - TextRenderer.charsWidth(TextRenderer.toChars(new StringBuffer().append("").append(rightLowServesShown).toString()), 0, rightLowServesShown / 10 + 1, (byte) 0), 3 * screenHeight / 5);

            // Language 1 shows Vietnamese labels and the bonus line; other languages show English
            // labels with no bonus line.
            if (MenuCanvas.language == 1) {
                if (level > 5) {
                    // The totals go just below the last row of each tier. With y = 320 above level
                    // 5 the lines fall at 211, 224 and 237, that is 13 px apart.
                    TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Kinh doanh lỗ : ").append(losses).append(" $").toString(), 0, getWidth() / 2,
                            7 * screenHeight / 10 - 13);

                    TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Doanh thu : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                            7 * screenHeight / 10);

                    if (!gameOver)
                        TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Được tặng mỗi loại ").append(bonus).append(" item ^^").toString(), 0, getWidth() / 2,
                                7 * screenHeight / 10 + 13);
                } else if (level > 2) {
                    TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Kinh doanh lỗ : ").append(losses).append(" $").toString(), 0, getWidth() / 2,
                            13 * screenHeight / 20 - 13);

                    TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Doanh thu : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                            13 * screenHeight / 20);

                    if (!gameOver)
                        TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Được tặng mỗi loại ").append(bonus).append(" item ^^").toString(), 0, getWidth() / 2,
                                13 * screenHeight / 20 + 13);
                } else {
                    TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Kinh doanh lỗ : ").append(losses).append(" $").toString(), 0, getWidth() / 2,
                            3 * screenHeight / 5 - 13);

                    TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Doanh thu : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                            3 * screenHeight / 5);

                    if (!gameOver)
                        TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Được tặng mỗi loại ").append(bonus).append(" item ^^").toString(), 0, getWidth() / 2,
                                3 * screenHeight / 5 + 13);
                }
            } else if (level > 5) {
                TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Losses : ").append(losses).append(" $").toString(), 0, getWidth() / 2,
                        7 * screenHeight / 10 - 13);

                TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Revenue : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                        7 * screenHeight / 10);
            } else if (level > 2) {
                TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Losses : ").append(losses).append(" $").toString(), 0, getWidth() / 2,
                        13 * screenHeight / 20 - 13);

                TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Revenue : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                        13 * screenHeight / 20);
            } else {
                TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Losses : ").append(losses).append(" $").toString(), 0, getWidth() / 2,
                        3 * screenHeight / 5 - 13);

                TextRenderer.drawCenteredText(graphics, new StringBuffer().append("Revenue : ").append(income).append(" $").toString(), 0, getWidth() / 2,
                        3 * screenHeight / 5);
            }
        }

        // The prompt returns to the menu once gameOver is set, and otherwise offers the next
        // level.
        if (gameOver)
            drawSpeechBubble("<< MENU >>");
        else
            drawSpeechBubble("NEXT LEVEL >>");
    }

    /*
     * Draws and drives a game screen: a sliding level-up intro and outro, the items held by the
     * player's sprite, girl sprites placed on free spots, the player's step-by-step walk to a numbered
     * spot where stock is handed out, and a blinking selection frame. The methods share state through
     * fields: backgroundX and bannerX for the slide, slotUsed and waitingSpots for which spots are taken,
     * playerX, playerY, stepY and stepX for movement, leftHeldItem and rightHeldItem for the two held slots, and the stock
     * counters. Images load on first use and are kept in fields, so drawing methods can throw
     * IOException on their first call. Everything paints on the public graphics field, which must be
     * set before any draw method runs, and drawLevelUpScreen must run before slideOutLevelUpScreen.
     */
    /**
     * Each call moves the background 15 pixels right and the banner 15 pixels left until each is
     * within 15 of centre, then snaps it to centre. Example with width 240 and a 200-wide
     * background: start at -220, target 20, threshold 5; after fourteen steps it reaches -10, the
     * next step gives 5, and since 5 is not below 5 the following call snaps it to 20.
     */
    private void drawLevelUpScreen() throws IOException {
        if (levelUpImage == null) {
            levelUpImage = Image.createImage("/level-up.png");	 	// LEVEL UP image
            // Banner starts at the right edge, fully off screen.
            bannerX = getWidth();
        }

        if (backgroundImage == null) {
            backgroundImage = Image.createImage("/bg.png");		// Background image

            // Background starts fully off the left edge with 20 pixels to spare.
            backgroundX = 0 - backgroundImage.getWidth() - 20;
        }

        if (backgroundX < (getWidth() - backgroundImage.getWidth()) / 2 - 15) {
            backgroundX += 15;
        } else {
            backgroundX = (getWidth() - backgroundImage.getWidth()) / 2;
        }
        // vẽ màn nhìn lướt qua    <--->
        graphics.drawImage(backgroundImage, backgroundX, (getHeight() - backgroundImage.getHeight()) / 2, 0);

        if (bannerX > (getWidth() - levelUpImage.getWidth()) / 2 + 15) {
            bannerX -= 15;
        } else {
            bannerX = (getWidth() - levelUpImage.getWidth()) / 2;
        }


        // vẽ dòng <Level Up>
        graphics.drawImage(levelUpImage, bannerX, (getHeight() - levelUpImage.getHeight()) / 2, 0);

    }

    /**
     * Slides the background and the level-up banner off screen.
     */
    private void slideOutLevelUpScreen() {
        // Continues from the positions drawLevelUpScreen left and uses the images it loaded, so drawLevelUpScreen
        // must have run at least once.
        backgroundX += 15;
        bannerX -= 15;
        graphics.drawImage(backgroundImage, backgroundX, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        graphics.drawImage(levelUpImage, bannerX, (getHeight() - levelUpImage.getHeight()) / 2, 0);
        // The extra 80 pixels keep drawing until the background is well past the edge before
        // signalling the end.
        if (backgroundX > getWidth() + 80) {
            finished = true;
        }
    }

    /**
     * Draws the leftHeldItem item at a left offset and the rightHeldItem item at a right offset from the
     * player, both tuned per width; for width 1 these are (+5, +30) and (+31, +30). Both switches
     * share the cached images, so each image is loaded and scaled once whichever slot asks first.
     */
    private void drawHeldItems() throws IOException {
        // draw the items held by the player
        if (leftHeldItem > 0) {
            switch (leftHeldItem) {
                case 1:
                    if (waterImage == null) {
                        waterImage = Image.createImage("/water.png");
                        // Only screens narrower than 200 pixels get the scaled copy; wider ones
                        // keep the file's size.
                        if (getWidth() < 200) {

                            waterImage = ImageScaler.scaleImage(waterImage, scale, 1);
                        }
                    }
                    if (screenSize == 1) {
                        graphics.drawImage(waterImage, player.getX() + 5, player.getY() + 30, 0);
                    } else if (screenSize == 2) {
                        graphics.drawImage(waterImage, player.getX() + 2, player.getY() + 18, 0);
                    } else if (screenSize == 3) {
                        graphics.drawImage(waterImage, player.getX(), player.getY() + 13, 0);
                    }
                    break;
                case 2:
                    if (cleanImage == null) {
                        cleanImage = Image.createImage("/clean.png");
                        if (getWidth() < 200) {
                            cleanImage = ImageScaler.scaleImage(cleanImage, scale, 1);
                        }
                    }
                    if (screenSize == 1) {
                        graphics.drawImage(cleanImage, player.getX() + 5, player.getY() + 30, 0);
                    } else if (screenSize == 2) {
                        graphics.drawImage(cleanImage, player.getX() + 2, player.getY() + 18, 0);
                    } else if (screenSize == 3) {
                        graphics.drawImage(cleanImage, player.getX(), player.getY() + 13, 0);
                    }
                    break;
                case 3:
                    if (cakeImage == null) {
                        cakeImage = Image.createImage("/cake.png");
                        if (getWidth() < 200) {
                            cakeImage = ImageScaler.scaleImage(cakeImage, scale, 1);
                        }
                    }
                    if (screenSize == 1) {
                        graphics.drawImage(cakeImage, player.getX() + 5, player.getY() + 30, 0);
                    } else if (screenSize == 2) {
                        graphics.drawImage(cakeImage, player.getX() + 2, player.getY() + 18, 0);
                    } else if (screenSize == 3) {
                        graphics.drawImage(cakeImage, player.getX(), player.getY() + 13, 0);
                    }
                    break;
            }
        }

        if (rightHeldItem > 0) {
            switch (rightHeldItem) {
                case 1:
                    if (waterImage == null) {
                        waterImage = Image.createImage("/water.png");
                        if (getWidth() < 200) {
                            waterImage = ImageScaler.scaleImage(waterImage, scale, 1);
                        }
                    }
                    if (screenSize == 1) {
                        graphics.drawImage(waterImage, player.getX() + 31, player.getY() + 30, 0);
                    } else if (screenSize == 2) {
                        graphics.drawImage(waterImage, player.getX() + 21, player.getY() + 18, 0);
                    } else if (screenSize == 3) {
                        graphics.drawImage(waterImage, player.getX() + 13, player.getY() + 13, 0);
                    }
                    break;
                case 2:
                    if (cleanImage == null) {
                        cleanImage = Image.createImage("/clean.png");
                        if (getWidth() < 200) {
                            cleanImage = ImageScaler.scaleImage(cleanImage, scale, 1);
                        }
                    }
                    if (screenSize == 1) {
                        graphics.drawImage(cleanImage, player.getX() + 31, player.getY() + 30, 0);
                    } else if (screenSize == 2) {
                        graphics.drawImage(cleanImage, player.getX() + 21, player.getY() + 18, 0);
                    } else if (screenSize == 3) {
                        graphics.drawImage(cleanImage, player.getX() + 13, player.getY() + 13, 0);
                    }

                    break;
                case 3:
                    if (cakeImage == null) {
                        cakeImage = Image.createImage("/cake.png");
                        if (getWidth() < 200) {
                            cakeImage = ImageScaler.scaleImage(cakeImage, scale, 1);
                        }
                    }
                    if (screenSize == 1) {
                        graphics.drawImage(cakeImage, player.getX() + 31, player.getY() + 30, 0);
                    } else if (screenSize == 2) {
                        graphics.drawImage(cakeImage, player.getX() + 21, player.getY() + 18, 0);
                    } else if (screenSize == 3) {
                        graphics.drawImage(cakeImage, player.getX() + 13, player.getY() + 13, 0);
                    }

                    break;
            }

        }
    }

    /** Picks the first free spot, or spot 6 when all six are taken */
    private ScreenPoint pickSpot() {
        // The downward loop overwrites slot with each free index, so the lowest free index wins;
        // with flags T,F,T,F,T,T it sets 3 then 1 and returns waitingSpots[1]. The chosen spot is then
        // marked taken; the fallback waitingSpots[6] never is, so it can be handed out again and again.
        ScreenPoint spot = null;
        int slot = 5;
        for (int k = 5; k >= 0; k--) {
            if (!slotUsed[k]) {
                slot = k;
            }
        }
        if (slotUsed[0] && slotUsed[1] && slotUsed[2] &&
                slotUsed[3] && slotUsed[4] && slotUsed[5]) {
            slot = -1;
        }
        switch (slot) {
            case -1:
                spot = waitingSpots[6];
                break;
            default:
                spot = waitingSpots[slot];
                break;
        }
        if (slot != -1) {
            slotUsed[slot] = true;
        }
        return spot;
    }

    /** Spawns a girl sprite at the given spot */
    private void spawnGirl(ScreenPoint spawnPoint) throws IOException {
        // nextInt() may be negative, so type is -1, 0 or 1, and only 1 takes the first image;
        // both other values take the second.
        int type = new Random().nextInt() % 2; // picks one of the two girl images

        int kind = 0;

        // The range of requested kinds grows with level: levels 1 and 2 pick kinds 0 to 2, levels 3 to 5 pick 0 to
        // 3, and higher levels pick 0 to 4. Levels 5, 7, 8 and 12 alternate elite and normal customers, and other
        // levels above 6 always spawn elite ones.
        switch (level) {
            case 1:
            case 2:
                kind = new Random().nextInt(3);
                nextElite = false;
                break;
            case 3:
            case 4:
                kind = new Random().nextInt(4);
                nextElite = false;
                break;
            case 5:
                kind = new Random().nextInt(4);
                nextElite = !nextElite;
                break;
            case 6:
                kind = new Random().nextInt(5);
                nextElite = false;
                break;
            case 7:
            case 8:
            case 12:
                kind = new Random().nextInt(5);
                nextElite = !nextElite;
                break;

            default:
                kind = new Random().nextInt(5);
                nextElite = true;
                break;
        }
        // Recovers the spot index by matching coordinates against waitingSpots[0] to waitingSpots[5]; a point matching
        // none of them, such as the fallback, leaves spot at 0.
        int spot = 0;
        for (int i = 0; i < 6; i++) {
            if ((spawnPoint.x == waitingSpots[i].x) && (spawnPoint.y == waitingSpots[i].y)) {
                spot = i;
            }
        }
        AnimatedSprite girl = null;
        if (type == 1) {
            if (girl1Image == null) {
                // The full-size image is loaded first and then replaced by the 128 version below
                // 140 pixels or the 172 version below 190.
                girl1Image = Image.createImage("/girl1.png");
                if (getWidth() < 140) {
                    girl1Image = Image.createImage("/girl1-128.png");
                } else if (getWidth() < 190) {
                    girl1Image = Image.createImage("/girl1-172.png");
                }
            }
            girl = new AnimatedSprite(girl1Image, this, kind, spot, nextElite, leftMidTotal, leftLowTotal, rightMidTotal, rightLowTotal, centerTotal, flipped);
        } else {
            if (girl2Image == null) {
                girl2Image = Image.createImage("/girl2.png");
                if (getWidth() < 140) {
                    girl2Image = Image.createImage("/girl2-128.png");
                } else if (getWidth() < 190) {
                    girl2Image = Image.createImage("/girl2-172.png");
                }
            }
            girl = new AnimatedSprite(girl2Image, this, kind, spot, nextElite, leftMidTotal, leftLowTotal, rightMidTotal, rightLowTotal, centerTotal, flipped);
        }
        sprites.addElement(girl);
        girl.setPosition(spawnPoint.x, spawnPoint.y);
        girl.setVisible(true);
        // Index 0 in a LayerManager is the layer closest to the viewer, so each new girl is drawn
        // over earlier ones.
        layers.insert(girl, 0);
    }

    /**
     * Called once per step: it first brings playerX to the spot, then playerY, and only once both
     * match does it act on the spot. Example with walkStep 4, playerX 10 and target 20: 10 goes to 14,
     * then 18, which is within 4, so the next call snaps it to 20 and later calls move y.
     */
    private void moveToSpot(int spot) {
        if (playerX > ScreenPoint.positions[spot].x) {
            playerAnimation = 1;
            stepX = -walkStep;
        } else if (playerX < ScreenPoint.positions[spot].x) {
            playerAnimation = 1;
            stepX = walkStep;
        } else if (playerY > ScreenPoint.positions[spot].y) {
            playerAnimation = 2;
            stepY = -walkStep;
        } else if (playerY < ScreenPoint.positions[spot].y) {
            playerAnimation = 1;
            stepY = walkStep;
        } else {
            playerAnimation = 0;
        }
        // A snap uses a whole call and returns, so the y phase starts on the next call.
        if (playerX <= ScreenPoint.positions[spot].x + walkStep &&
                playerX >= ScreenPoint.positions[spot].x - walkStep) {
            if (playerX <= ScreenPoint.positions[spot].x + walkStep &&
                    playerX >= ScreenPoint.positions[spot].x - walkStep &&
                    playerX != ScreenPoint.positions[spot].x) {
                playerX = ScreenPoint.positions[spot].x;
                return;
            } else if (playerY <= ScreenPoint.positions[spot].y + walkStep &&
                    playerY >= ScreenPoint.positions[spot].y - walkStep) {
                if (playerY <= ScreenPoint.positions[spot].y + walkStep &&
                        playerY >= ScreenPoint.positions[spot].y - walkStep &&
                        playerY != ScreenPoint.positions[spot].y) {
                    playerY = ScreenPoint.positions[spot].y;
                    return;
                } else {
                    // Arrival runs on every call while standing on the spot; the slot checks keep
                    // a repeated call from taking a second unit of an item kind already held. Only
                    // spots 0, 5 and 8 hand anything out.
                    switch (spot) {
                        // spot 0 hands out the "clean" item
                        case 0:
                            // An empty left slot is filled first; otherwise the right slot gets
                            // the item if it does not already hold it and stock remains.
                            if (leftHeldItem == 0 && cleanerCount > 0) {
                                if (rightHeldItem != 2) {
                                    leftHeldItem = 2;
                                    cleanerCount--;
                                }
                            } else if (leftHeldItem == 2) {
                                return;
                            } else if (rightHeldItem != 2) {
                                if (cleanerCount > 0) {
                                    rightHeldItem = 2;
                                    cleanerCount--;
                                }
                            }
                            break;

                        case 5: // plain water; when none is left, a message suggests buying more
                            if (leftHeldItem == 0 && drinkCount > 0) {
                                if (rightHeldItem != 1) {
                                    leftHeldItem = 1;
                                    drinkCount--;
                                }
                            } else if (leftHeldItem != 1 && rightHeldItem != 1 && drinkCount > 0) {
                                rightHeldItem = 1;
                                drinkCount--;
                            } else if (drinkCount == 0) {
                                hintText = "Mua thêm đồ uống";
                                if (screenSize == 3) {
                                    hintX = 10;
                                    hintY = 50;
                                }
                            }

                            break;

                        // spot 8 hands out the cake
                        case 8:
                            if (leftHeldItem == 0 && cakeCount > 0) {
                                if (rightHeldItem != 3) {
                                    leftHeldItem = 3;
                                    cakeCount--;
                                }
                            } else if (leftHeldItem == 3) {
                                return;
                            } else if (rightHeldItem != 3) {
                                if (cakeCount > 0) {
                                    rightHeldItem = 3;
                                    cakeCount--;
                                }
                            }
                            break;
                    }
                    return;
                }
            } else {
                playerY = playerY + stepY;
            }
        } else {
            playerX = playerX + stepX;
        }
    }
    /**
     * Draws the selection frame at the current position.
     */
    private void drawSelector() {
        // Positions 0 to 5 form two rows of three: x at 8/15, 11/16 and 5/6 of the width, y at
        // 3/32 or 7/32 of the height. Positions 6 to 10 scale fixed points from a 240 by 320
        // layout. Example: position 1 on a 240 by 320 screen gives cursorX 165 and cursorY 30.
        switch (activeSlot) {
            case 0:
                cursorX = 8 * screenWidth / 15;
                cursorY = 3 * screenHeight / 32;
                break;
            case 1:
                cursorX = 11 * screenWidth / 16;
                cursorY = 3 * screenHeight / 32;
                break;
            case 2:
                cursorX = 5 * screenWidth / 6;
                cursorY = 3 * screenHeight / 32;
                break;
            case 3:
                cursorX = 8 * screenWidth / 15;
                cursorY = 7 * screenHeight / 32;
                break;
            case 4:
                cursorX = 11 * screenWidth / 16;
                cursorY = 7 * screenHeight / 32;
                break;
            case 5:
                cursorX = 5 * screenWidth / 6;
                cursorY = 7 * screenHeight / 32;
                break;
            case 6:
                cursorX = 56 * screenWidth / 240;
                cursorY = 74 * screenHeight / 320;
                break;
            case 7:
                cursorX = 18 * screenWidth / 240;
                cursorY = 140 * screenHeight / 320;
                break;
            case 8:
                cursorX = 188 * screenWidth / 240;
                cursorY = 160 * screenHeight / 320;
                break;
            case 9:
                cursorX = 18 * screenWidth / 240;
                cursorY = 210 * screenHeight / 320;
                break;
            case 10:
                cursorX = 188 * screenWidth / 240;
                cursorY = 223 * screenHeight / 320;
                break;
        }

        if (pickPending) {
            // blink between blue and white
            if (tick % 3 == 1) {
                selectorBlinkOn = !selectorBlinkOn;
            }
            if (selectorBlinkOn) {
                graphics.setColor(0, 0, 255);
            } else {
                graphics.setColor(255, 255, 255);
            }
        } else {
            graphics.setColor(0, 255, 0);
        }
        // Width 1 draws a 30-pixel frame with a second inner outline for double thickness; the
        // other layouts draw one outline of 24 or 15.
        if (screenSize == 1) {
            graphics.drawRect(cursorX, cursorY, 30, 30);
            graphics.drawRect(cursorX + 1, cursorY + 1, 28, 28);
        } else if (screenSize == 2) {
            graphics.drawRect(cursorX, cursorY, 24, 24);
        } else if (screenSize == 3) {
            graphics.drawRect(cursorX, cursorY, 15, 15);
        }
    }

    /*
     * Turns each key press on the play screen into changes of shared fields that other code of the
     * class acts on. PlatformKeys first maps the raw key code to a logical code. The outer switch
     * picks the key, and most keys then branch on state: 0 is play, 1 level choice, 2 shop, 5 purchase
     * confirmation, 8 and 9 menus, and 11 name entry. During play the keys edit activeSlot,
     * selectedSlot, pickPending, slotUsed, keyFlags and the sprites held in the sprites vector. Keys 203 and
     * 204 break out of the outer switch and reach the shared handling at its end.
     */
	/**
	 * Every branch either returns or, for keys 203 and 204, breaks to the closing switch; codes
	 * not listed are ignored.
	 */
	protected final void keyPressed(int key) {
		switch (PlatformKeys.getInstance().translateKeyCode(key)) {
		// -202 is passed to updateState in every state.
		case -202:
			updateState();
			return;

		// -201 opens the state 8 menu from play once level > 0 and tick > 50, closes that menu
		// again, and in state 10 restarts with tick 0 and score taken from savedScore.
		case -201:
			switch (state) {
			case 0:
				if (level > 0 && tick > 50) {
					animTick = 0;
					state = 8;
					return;
				}
				break;
			case 8:
				paused = false;
				state = 0;
				return;
			case 10:
				tick = 0;
				state = 0;
				score = savedScore;
				break;
			default:
				break;
			}
			return;

		// Accepted only when timeUp is false, playerAnimation is neither 3 nor 4, and either
		// level > 0 or level 0 has passed 250 ticks; flag 0 then becomes the only one set.
		case 200:
			if (!timeUp && playerAnimation != 3 && playerAnimation != 4 && (level > 0 || tick > 250)) {
				for (int k = 0; k < 10; k++) {
					keyFlags[k] = false;
				}
				keyFlags[0] = true;
			}
			return;

		// Key 201 has no state check. It sets flag 1, drives the level 0 steps of saunaStep, and
		// sends a picked kind 1 sprite to slot 6.
		case 201:
			if (!timeUp) {
				// On level 0 the flag is withheld while saunaStep is 1, so that press only
				// advances the step below.
				if (playerAnimation != 3 && playerAnimation != 4 && (level != 0 || saunaStep != 1) && (level > 0 || tick > 250)) {
					for (int k = 0; k < 10; k++) {
						keyFlags[k] = false;
					}
					keyFlags[1] = true;
				}
				// saunaStep 1 moves to 2 and sets moneyDueTick 100 ticks ahead; a later press
				// with saunaStep 2 sets lastHintDone.
				if (level == 0) {
					if (saunaStep == 1) {
						saunaStep = 2;
						moneyDueTick = tick + 100;
					} else if (saunaStep == 2) {
						lastHintDone = true;
					}
				}
				// With a pick pending and centerTaken clear, a kind 1 sprite in the picked slot frees
				// that slot, takes station 1 and moves to slot 6, which is marked used;
				// hasFullBars decides whether elite stays set.
				if (pickPending && !centerTaken) {
					for (int j = 0; j < sprites.size(); j++) {
						AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
						if (sprite1.slot == selectedSlot && sprite1.kind == 1) {
							slotUsed[selectedSlot] = false;
							if (!hasFullBars(sprite1)) {
								sprite1.elite = false;
							}
							sprite1.station = 1;
							sprite1.slot = 6;
							slotUsed[6] = true;
							centerRunning = true;
							pickPending = false;
						}
					}
				}
				// The test returns for every level except 5 and those above 6, so only those run
				// the loop below.
				if (level != 5 && level <= 6) {
					return;
				}
				for (int k = 0; k < sprites.size(); k++) {
					AnimatedSprite sprite2 = (AnimatedSprite) sprites.elementAt(k);
					// A sprite at station 1 whose centerRemaining is below 2 makes slot 6 the pick; a
					// later press takes the branch below and moves that sprite to a free spot.
					if (sprite2.station == 1 && sprite2.kind != 7 && sprite2.centerRemaining < 2 && (activeSlot != 6 || !pickPending)) {
						selectedSlot = 6;
						activeSlot = 6;
						pickPending = true;
					} else if (sprite2.slot == 6 && selectedSlot == 6 && pickPending && sprite2.kind != 7 && sprite2.kind != -1) {
						// pickSpot reports no free spot with x == -1; the sprite then stays where
						// it is and the pick stays pending.
						ScreenPoint spot = pickSpot();
						if (spot.x != -1) {
							sprite2.setPosition(spot.x, spot.y);
							int spotIdx = 0;
							// Finds which of the six waiting spots the spot is; if none matches, the
							// index stays 0.
							for (int i2 = 0; i2 < 6; i2++) {
								if (spot.x == waitingSpots[i2].x && spot.y == waitingSpots[i2].y) {
									spotIdx = i2;
								}
							}
							sprite2.station = 0;
							sprite2.slot = spotIdx;
							pickPending = false;
							slotUsed[activeSlot] = false;
						}
					}
				}
				return;
			}
			return;

		case 202:
			switch (state) {
			case 11:
				// Multi-tap entry: with charStep 0 this key writes 'A', the next press 'B', then
				// 'C', then '2', after which charStep wraps to 0.
				if (charStep == 0 && charReady) {
					nameChars[cursorPos] = 'A';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					nameChars[cursorPos] = 'B';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					nameChars[cursorPos] = 'C';
					charStep++;
					charReady = false;
				}
				if (charStep == 3 && charReady) {
					nameChars[cursorPos] = '2';
					charStep = 0;
					charReady = false;
				}
				break;
			default:
				break;
			}
			return;

		// In state 11, key 203 cycles D, E, F, 3. Because charReady is cleared by the write, the
		// shared handling reached afterwards writes nothing more.
		case 203:
			switch (state) {
			case 11:
				if (charStep == 0 && charReady) {
					nameChars[cursorPos] = 'D';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					nameChars[cursorPos] = 'E';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					nameChars[cursorPos] = 'F';
					charStep++;
					charReady = false;
				}
				if (charStep >= 3 && charReady) {
					nameChars[cursorPos] = '3';
					charStep = 0;
					charReady = false;
				}
				break;
			default:
				break;
			}
			// continues with the handling below the switch
			break;

		// Key 204 has no branch of its own; its play and name-entry handling is the switch that
		// follows the outer one.
		case 204:
			break;

		// Key 205 writes J, K, L, 5 at cursorPos without checking state.
		case 205:
			if (charStep == 0 && charReady) {
				nameChars[cursorPos] = 'J';
				charStep++;
				charReady = false;
			}
			if (charStep == 1 && charReady) {
				nameChars[cursorPos] = 'K';
				charStep++;
				charReady = false;
			}
			if (charStep == 2 && charReady) {
				nameChars[cursorPos] = 'L';
				charStep++;
				charReady = false;
			}
			if (charStep >= 3 && charReady) {
				nameChars[cursorPos] = '5';
				charStep = 0;
				charReady = false;
			}
			return;

		// Key 206 mirrors key 201 for kind 2 sprites, using station 6 and slot 8, with warmingStep
		// as its level 0 step.
		case 206:
			switch (state) {
			case 0:
				if (!timeUp) {
					if (playerAnimation != 3 && playerAnimation != 4 && (level != 0 || warmingStep != 1) && (level > 0 || tick > 250)) {
						for (int i1 = 0; i1 < 10; i1++) {
							keyFlags[i1] = false;
						}
						keyFlags[6] = true;
					}
					if (level == 0) {
						// warmingStep 1 moves to 2, sets moneyDueTick 100 ticks ahead and clears
						// lastHintDone; a later press with warmingStep 2 sets lastHintDone.
						if (warmingStep == 1) {
							warmingStep = 2;
							moneyDueTick = tick + 100;
							lastHintDone = false;
						} else if (warmingStep == 2) {
							lastHintDone = true;
						}
					}
					if (pickPending && !rightMidTaken) {
						for (int j = 0; j < sprites.size(); j++) {
							AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
							if (sprite1.slot == selectedSlot && sprite1.kind == 2) {
								slotUsed[selectedSlot] = false;
								if (!hasFullBars(sprite1)) {
									sprite1.elite = false;
								}
								sprite1.station = 6;
								sprite1.slot = 8;
								slotUsed[8] = true;
								rightMidRunning = true;
								rightMidLit = true;
								pickPending = false;
							}
						}
					}
					// This break leaves only the final return, so every level except 5 and those
					// above 6 skips the loop.
					if (level != 5 && level <= 6) {
						break;
					}
					for (int k = 0; k < sprites.size(); k++) {
						AnimatedSprite sprite2 = (AnimatedSprite) sprites.elementAt(k);
						if (sprite2.station == 6 && sprite2.kind != 7 && sprite2.rightMidRemaining < 2 && (activeSlot != 8 || !pickPending)) {
							selectedSlot = 8;
							activeSlot = 8;
							pickPending = true;
						} else if (sprite2.station == 6 && selectedSlot == 8 && pickPending && sprite2.kind != 7 && sprite2.kind != -1) {
							ScreenPoint spot = pickSpot();
							if (spot.x != -1) {
								sprite2.setPosition(spot.x, spot.y);
								int spotIdx = 0;
								for (int k1 = 0; k1 < 6; k1++) {
									if (spot.x == waitingSpots[k1].x && spot.y == waitingSpots[k1].y) {
										spotIdx = k1;
									}
								}
								sprite2.station = 0;
								sprite2.slot = spotIdx;
								pickPending = false;
								slotUsed[activeSlot] = false;
							}
						}
					}
					return;
				}
				break;

			case 11:
				if (charStep == 0 && charReady) {
					nameChars[cursorPos] = 'M';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					nameChars[cursorPos] = 'N';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					nameChars[cursorPos] = 'O';
					charStep++;
					charReady = false;
				}
				if (charStep >= 3 && charReady) {
					nameChars[cursorPos] = '6';
					charStep = 0;
					charReady = false;
				}
				break;

			default:
				break;
			}
			return;

		// Key 207 mirrors key 201 for kind 3 sprites, using station 7 and slot 9, and also sets
		// leftLowVisible. It has no level 0 step, and its loop skips kind 6 sprites as well as kind 7.
		case 207:
			switch (state) {
			case 0:
				if (!timeUp) {
					if (playerAnimation != 3 && playerAnimation != 4 && (level > 0 || tick > 250)) {
						for (int i1 = 0; i1 < 10; i1++) {
							keyFlags[i1] = false;
						}
						keyFlags[7] = true;
					}
					if (pickPending && !leftLowTaken) {
						for (int j = 0; j < sprites.size(); j++) {
							AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
							if (sprite1.slot == selectedSlot && sprite1.kind == 3) {
								slotUsed[selectedSlot] = false;
								if (!hasFullBars(sprite1)) {
									sprite1.elite = false;
								}
								sprite1.station = 7;
								sprite1.slot = 9;
								slotUsed[9] = true;
								leftLowVisible = true;
								leftLowApproaching = true;
								pickPending = false;
							}
						}
					}
					if (level != 5 && level <= 6) {
						break;
					}
					for (int k = 0; k < sprites.size(); k++) {
						AnimatedSprite sprite2 = (AnimatedSprite) sprites.elementAt(k);
						if (sprite2.station == 7 && sprite2.kind != 6 && sprite2.kind != 7 && sprite2.leftLowRemaining < 2
								&& (activeSlot != 9 || !pickPending)) {
							selectedSlot = 9;
							activeSlot = 9;
							pickPending = true;
						} else if (sprite2.station == 7 && selectedSlot == 9 && pickPending && sprite2.kind != 7 && sprite2.kind != -1) {
							ScreenPoint spot = pickSpot();
							if (spot.x != -1) {
								sprite2.setPosition(spot.x, spot.y);
								int spotIdx = 0;
								for (int k1 = 0; k1 < 6; k1++) {
									if (spot.x == waitingSpots[k1].x && spot.y == waitingSpots[k1].y) {
										spotIdx = k1;
									}
								}
								sprite2.station = 0;
								sprite2.slot = spotIdx;
								pickPending = false;
								slotUsed[activeSlot] = false;
							}
						}
					}
					return;
				}
				break;

			// This cycle has five entries, P, Q, R, S, then 7, so charStep reaches 4 before it
			// wraps.
			case 11:
				if (charStep == 0 && charReady) {
					nameChars[cursorPos] = 'P';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					nameChars[cursorPos] = 'Q';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					nameChars[cursorPos] = 'R';
					charStep++;
					charReady = false;
				}
				if (charStep == 3 && charReady) {
					nameChars[cursorPos] = 'S';
					charStep++;
					charReady = false;
				}
				if (charStep == 4 && charReady) {
					nameChars[cursorPos] = '7';
					charStep = 0;
					charReady = false;
				}
				break;

			default:
				break;
			}
			return;

		// Key 208 writes T, U, V, 8 at cursorPos in any state.
		case 208:
			if (charStep == 0 && charReady) {
				nameChars[cursorPos] = 'T';
				charStep++;
				charReady = false;
			}
			if (charStep == 1 && charReady) {
				nameChars[cursorPos] = 'U';
				charStep++;
				charReady = false;
			}
			if (charStep == 2 && charReady) {
				nameChars[cursorPos] = 'V';
				charStep++;
				charReady = false;
			}
			if (charStep >= 3 && charReady) {
				nameChars[cursorPos] = '8';
				charStep = 0;
				charReady = false;
			}
			return;

		// Key 209 mirrors key 201 for kind 4 sprites, using station 9 and slot 10 and checking
		// rightLowRemaining.
		case 209:
			switch (state) {
			case 0:
				if (!timeUp) {
					if (playerAnimation != 3 && playerAnimation != 4 && (level > 0 || tick > 250)) {
						for (int i1 = 0; i1 < 10; i1++) {
							keyFlags[i1] = false;
						}
						keyFlags[9] = true;
					}
					if (pickPending && !rightLowTaken) {
						for (int j = 0; j < sprites.size(); j++) {
							AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
							if (sprite1.slot == selectedSlot && sprite1.kind == 4) {
								slotUsed[selectedSlot] = false;
								if (!hasFullBars(sprite1)) {
									sprite1.elite = false;
								}
								sprite1.station = 9;
								sprite1.slot = 10;
								slotUsed[10] = true;
								rightLowRunning = true;
								rightLowLit = true;
								pickPending = false;
							}
						}
					}
					if (level != 5 && level <= 6) {
						break;
					}
					for (int k = 0; k < sprites.size(); k++) {
						AnimatedSprite sprite2 = (AnimatedSprite) sprites.elementAt(k);
						if (sprite2.station == 9 && sprite2.kind != 7 && sprite2.rightLowRemaining < 2
								&& (activeSlot != 10 || !pickPending)) {
							selectedSlot = 10;
							activeSlot = 10;
							pickPending = true;
						} else if (sprite2.station == 9 && selectedSlot == 10 && pickPending && sprite2.kind != 7 && sprite2.kind != -1) {
							ScreenPoint spot = pickSpot();
							if (spot.x != -1) {
								sprite2.setPosition(spot.x, spot.y);
								int spotIdx = 0;
								for (int k1 = 0; k1 < 6; k1++) {
									if (spot.x == waitingSpots[k1].x && spot.y == waitingSpots[k1].y) {
										spotIdx = k1;
									}
								}
								sprite2.station = 0;
								sprite2.slot = spotIdx;
								pickPending = false;
								slotUsed[activeSlot] = false;
							}
						}
					}
					return;
				}
				break;

			case 11:
				if (charStep == 0 && charReady) {
					nameChars[cursorPos] = 'W';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					nameChars[cursorPos] = 'X';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					nameChars[cursorPos] = 'Y';
					charStep++;
					charReady = false;
				}
				if (charStep == 3 && charReady) {
					nameChars[cursorPos] = 'Z';
					charStep++;
					charReady = false;
				}
				if (charStep == 4 && charReady) {
					nameChars[cursorPos] = '9';
					charStep = 0;
					charReady = false;
				}
				break;

			default:
				break;
			}
			return;

		// Key 211 only sets flag 8, under the same gate as the other play keys.
		case 211:
			if (!timeUp && playerAnimation != 3 && playerAnimation != 4 && (level > 0 || tick > 250)) {
				for (int i1 = 0; i1 < 10; i1++) {
					keyFlags[i1] = false;
				}
				keyFlags[8] = true;
			}
			return;

		// Key 212 sets flag 5, and on level 0 it forces hairStep to 3 whether or not the flag
		// was set.
		case 212:
			if (!timeUp) {
				if (playerAnimation != 3 && playerAnimation != 4 && (level > 0 || tick > 250)) {
					for (int i1 = 0; i1 < 10; i1++) {
						keyFlags[i1] = false;
					}
					keyFlags[5] = true;
				}
				if (level == 0) {
					hairStep = 3;
					return;
				}
			}
			return;

		// Key 221 moves between rows of three. With 6 slots it adds or subtracts 3, so 1 goes to 4
		// and 4 goes to 1. With 5 slots, slot 2 maps to 4. With 4 slots, slot 3 is the only one on
		// the second row. A cursor on slot 6 or above goes back to 0.
		case 221:
			if (!timeUp) {
				switch (state) {
				case 0:
					if (chairCount == 3) {
						if (activeSlot > 5) {
							activeSlot = 0;
						}
					} else if (chairCount == 4) {
						if (activeSlot <= 5 && activeSlot != 3) {
							activeSlot = 3;
						} else {
							activeSlot = 0;
						}
					} else if (chairCount == 5) {
						if (activeSlot > 5) {
							activeSlot = 0;
						} else if (activeSlot > 2) {
							activeSlot -= 3;
						} else if (activeSlot != 0 && activeSlot != 1) {
							activeSlot = 4;
						} else {
							activeSlot += 3;
						}
					} else if (chairCount == 6) {
						if (activeSlot > 5) {
							activeSlot = 0;
						} else if (activeSlot > 2) {
							activeSlot -= 3;
						} else {
							activeSlot += 3;
						}
					}
					// Any cursor move cancels a pending pick.
					pickPending = false;
					return;
				// State 1 toggles currentLevel between -1 and 0.
				case 1:
					if (currentLevel == -1) {
						currentLevel = 0;
						return;
					}
					currentLevel = -1;
					return;
				// Shop items 0 to 4 and 5 to 7 each wrap within their own group, so 0 goes to 4
				// and 5 goes to 7.
				case 2:
					if (actionType == 0) {
						actionType = 4;
					} else if (actionType == 5) {
						actionType = 7;
					} else {
						actionType--;
					}
					deadline = animTick + 80;
					return;
				// The state 8 menu has four entries, 0 to 3, and wraps at both ends.
				case 8:
					if (menuIndex == 0) {
						menuIndex = 3;
						return;
					}
					menuIndex--;
					return;
				// State 9 swaps entries 0 and 1; this key leaves entry 2 unchanged.
				case 9:
					if (selectedItem == 0) {
						selectedItem = 1;
					} else if (selectedItem == 1) {
						selectedItem = 0;
					}
					deadline = animTick + 80;
					break;
				default:
					break;
				}
				return;
			}
			return;

		// Key 222 lays out slots as key 221 does. In the shop it steps forward instead, with 4
		// wrapping to 0 and 7 wrapping to 5.
		case 222:
			if (!timeUp) {
				switch (state) {
				case 0:
					if (chairCount == 3) {
						if (activeSlot > 5) {
							activeSlot = 0;
						}
					} else if (chairCount == 4) {
						if (activeSlot > 5) {
							activeSlot = 0;
						} else if (activeSlot == 3) {
							activeSlot = 0;
						} else {
							activeSlot = 3;
						}
					} else if (chairCount == 5) {
						if (activeSlot > 5) {
							activeSlot = 0;
						} else if (activeSlot > 2) {
							activeSlot -= 3;
						} else if (activeSlot == 2) {
							activeSlot = 4;
						} else {
							activeSlot += 3;
						}
					} else if (chairCount == 6) {
						if (activeSlot > 5) {
							activeSlot = 0;
						} else if (activeSlot > 2) {
							activeSlot -= 3;
						} else {
							activeSlot += 3;
						}
					}
					pickPending = false;
					return;
				case 1:
					if (currentLevel == -1) {
						currentLevel = 0;
						return;
					}
					currentLevel = -1;
					return;
				case 2:
					if (actionType == 4) {
						actionType = 0;
					} else if (actionType == 7) {
						actionType = 5;
					} else {
						actionType++;
					}
					deadline = animTick + 80;
					return;
				case 8:
					if (menuIndex == 3) {
						menuIndex = 0;
						return;
					}
					menuIndex++;
					return;
				// From entry 0 or 2 it goes to 1, and from 1 it goes back to 0.
				case 9:
					if (selectedItem != 0 && selectedItem != 2) {
						if (selectedItem == 1) {
							selectedItem = 0;
						}
					} else {
						selectedItem = 1;
					}
					deadline = animTick + 80;
					break;
				default:
					break;
				}
				return;
			}
			return;

		// Key 223 moves the name cursor left, or steps one entry back in other states. Every path
		// returns, so control never falls into the key 224 branch.
		case 223:
			switch (state) {
			case 11:
				if (cursorPos > 0) {
					cursorPos--;
					// The cursor mark moves with the cursor: an empty '-' cell under it becomes
					// '_', and the '_' it leaves becomes '-' again; cells holding characters are
					// not touched.
					if (nameChars[cursorPos] == '-') {
						nameChars[cursorPos] = '_';
					}
					if (nameChars[cursorPos + 1] == '_') {
						nameChars[cursorPos + 1] = '-';
					}
					charStep = 0;
					return;
				}
				return;
			default:
				if (!timeUp) {
					switch (state) {
					case 0:
						// Slots wrap: from 0 the cursor goes to chairCount - 1, and from any slot
						// above 5 it goes back to 0.
						if (activeSlot > 5) {
							activeSlot = 0;
						} else if (activeSlot == 0) {
							activeSlot = chairCount - 1;
						} else {
							activeSlot--;
						}
						pickPending = false;
						return;
					case 1:
						// On this side, level choice stops at 0.
						if (currentLevel > 0) {
							currentLevel--;
							return;
						}
						break;
					case 2:
						// Horizontal shop moves jump between the two groups: 0, 1 and 2 go to 5, 6
						// and 7; those go back down by 5; and 3 or 4 go to 7.
						if (actionType < 3) {
							actionType += 5;
						} else if (actionType != 3 && actionType != 4) {
							if (actionType > 4) {
								actionType -= 5;
							}
						} else {
							actionType = 7;
						}
						deadline = animTick + 80;
						return;
					// In the confirmation state, both horizontal keys toggle isRunning.
					case 5:
						isRunning = !isRunning;
						return;
					case 9:
						// State 9 swaps entries 0 and 2.
						if (selectedItem == 0) {
							selectedItem = 2;
						} else if (selectedItem == 2) {
							selectedItem = 0;
						}
						deadline = animTick + 80;
						break;
					default:
						break;
					}
					return;
				}
				return;
			}

		// Key 224 moves the name cursor right up to index 5, or steps one entry forward in other
		// states; as with key 223, every path returns.
		case 224:
			switch (state) {
			case 11:
				if (cursorPos < 5) {
					cursorPos++;
					if (nameChars[cursorPos] == '-') {
						nameChars[cursorPos] = '_';
					}
					if (nameChars[cursorPos - 1] == '_') {
						nameChars[cursorPos - 1] = '-';
					}
					charStep = 0;
					return;
				}
				return;
			default:
				if (!timeUp) {
					switch (state) {
					case 0:
						// From chairCount - 1 or from slot 6 it wraps to 0, and from any slot
						// above 6 it also goes back to 0.
						if (activeSlot > 6) {
							activeSlot = 0;
						} else if (activeSlot != chairCount - 1 && activeSlot != 6) {
							activeSlot++;
						} else {
							activeSlot = 0;
						}
						pickPending = false;
						return;
					case 1:
						// Only a currentLevel of 0 or more is increased; at -1 this key does
						// nothing.
						if (currentLevel > -1) {
							currentLevel++;
							return;
						}
						break;
					case 2:
						if (actionType < 3) {
							actionType += 5;
						} else if (actionType != 3 && actionType != 4) {
							if (actionType > 4) {
								actionType -= 5;
							}
						} else {
							actionType = 7;
						}
						deadline = animTick + 80;
						return;
					case 5:
						isRunning = !isRunning;
						return;
					case 9:
						if (selectedItem != 0 && selectedItem != 1) {
							if (selectedItem == 2) {
								selectedItem = 0;
							}
						} else {
							selectedItem = 2;
						}
						deadline = animTick + 80;
						break;
					default:
						break;
					}
					return;
				}
				return;
			}

		// Key 225 confirms the current choice.
		case 225:
				switch (state) {
				case 0:
					// In play, the first press on an occupied slot starts a pick. A second press
					// moves that slot's sprite to a free spot once the stat matching its station
					// is below 2, for example station 6 with rightMidRemaining at 1.
					for (int i1 = 0; i1 < sprites.size(); i1++) {
						AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i1);
						if (sprite.slot == activeSlot) {
							selectedSlot = activeSlot;
							if (!pickPending) {
								pickPending = true;
							} else if (sprite.station == 1 && sprite.centerRemaining < 2 || sprite.station == 4 && sprite.leftMidRemaining < 2
									|| sprite.station == 6 && sprite.rightMidRemaining < 2
									|| sprite.station == 7 && sprite.leftLowRemaining < 2
									|| sprite.station == 9 && sprite.rightLowRemaining < 2) {
								ScreenPoint spot = pickSpot();
								if (spot.x != -1) {
									sprite.setPosition(spot.x, spot.y);
									int spotIdx = 0;
									for (int k = 0; k < 6; k++) {
										if (spot.x == waitingSpots[k].x && spot.y == waitingSpots[k].y) {
											spotIdx = k;
										}
									}
									sprite.station = 0;
									sprite.slot = spotIdx;
									pickPending = false;
									slotUsed[activeSlot] = false;
								}
							}
						}
					}
					// Level 0 ends when no sprites remain and tutorialStage has reached 3; level then
					// becomes 1 and tick restarts.
					if (sprites.size() == 0 && tutorialStage == 3 && level == 0) {
						tick = 0;
						level = 1;
					}
					if (level == 0) {
						// Each level 0 step starts only when the cursor sits exactly on a fixed
						// fraction of the screen, computed with integer division. On a 240 by 320
						// screen the three spots are (200, 30), (128, 70) and (165, 30).
						if (saunaStep == 0 && cursorX == (5 * screenWidth) / 6 && cursorY == (3 * screenHeight) / 32) {
							saunaStep = 1;
							return;
						}
						if (warmingStep == 0 && cursorX == (8 * screenWidth) / 15 && cursorY == (7 * screenHeight) / 32) {
							warmingStep = 1;
							return;
						}
						if (hairStep == 0 && cursorX == (11 * screenWidth) / 16 && cursorY == (3 * screenHeight) / 32) {
							hairStep = 1;
							return;
						}
					}
					break;

				case 1:
					// A value of -1 returns to play with the level unchanged; any other value
					// becomes the level and restarts tick.
					if (currentLevel == -1) {
						state = 0;
						return;
					}
					level = currentLevel;
					tick = 0;
					state = 0;
					return;

				case 2:
					// Entry 8 leaves the shop.
					if (actionType == 8) {
						state = 0;
						return;
					}
					// Items that cannot be bought push deadline 80 ahead and stay in the shop. The
					// test groups as (chairCount > 5 and item 0) or (item 1 and flipped).
					deadline = animTick - 1;
					if (chairCount > 5 && actionType == 0 || actionType == 1 && flipped) {
						deadline = animTick + 80;
						return;
					}
					// Any other item moves to state 5 with its confirmation text.
					state = 5;
					dialogText = "B\u1ea1n ch\u1eafc ch\u1eafn mua v\u1eadt ph\u1ea9m n\u00e0y ch\u1ee9?          ";
					return;

				case 3:
					level = 1;
					state = 0;
					return;

				case 4:
					return;

				case 5:
					// Confirming returns to the shop; with CÓ (isRunning) it also sends the message
					// "QQSPA" plus the item number, for example QQSPA3. The send runs on a new
					// thread, so this handler does not wait for it.
					state = 2;
					if (!isRunning)
						return;
					SmsSender registerSender = new SmsSender("QQSPA" + actionType, "6511", this);
					Thread registerThread = new Thread(registerSender);
					registerThread.start();
					return;

				case 6:
					// The menu canvas is created only if none exists; the running flag is then
					// cleared and the garbage collector is requested.
					if (SunnetMIDlet.sunnetCanvas == null) {
						SunnetMIDlet.sunnetCanvas = new MenuCanvas(midlet);
					}
					SunnetMIDlet.sunnetCanvas.screenState = 0;
					midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
					running = false;
					Runtime.getRuntime().gc();
					return;

				case 7:
					// Drops both image references before returning to play, so that they can be
					// collected.
					if (finishImage != null) {
						finishImage = null;
					}
					if (panelImage != null) {
						panelImage = null;
					}
					state = 0;
					pendingLoad = 0;
					Runtime.getRuntime().gc();
					return;

				case 8:
					// Pause menu entries: 0 goes to state 13, 1 opens the shop paused, 2 opens
					// state 9 paused, and 3 resumes play.
					switch (menuIndex) {
					case 0:
						state = 13;
						break;
					case 1:
						paused = true;
						animTick = 0;
						state = 2;
						break;
					case 2:
						paused = true;
						animTick = 0;
						state = 9;
						break;
					case 3:
						paused = false;
						state = 0;
						return;
					default:
						return;
					}
					break;

				case 9:
					switch (selectedItem) {
					case 0:
						// Entry 0 raises walkStep from 4 to 7 once and uses up one tonicCount.
						if (walkStep == 4 && tonicCount > 0) {
							walkStep = 7;
							tonicCount--;
							break;
						}
						return;
					case 1:
						// With no resets left, entry 1 only refreshes deadline. Otherwise it acts
						// only while leftMidTotal is above 60: it sets the five stats and every
						// sprite's counters to 50 and uses up one upgradeToolCount.
						if (upgradeToolCount < 1) {
							deadline = animTick + 80;
							break;
						}
						if (leftMidTotal > 60) {
							leftMidTotal = 50;
							leftLowTotal = 50;
							rightMidTotal = 50;
							rightLowTotal = 50;
							centerTotal = 50;
							for (int i1 = 0; i1 < sprites.size(); i1++) {
								AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i1);
								sprite.leftMidRemaining = 50;
								sprite.leftLowRemaining = 50;
								sprite.rightMidRemaining = 50;
								sprite.rightLowRemaining = 50;
								sprite.centerRemaining = 50;
								sprite.leftMidTotal = 50;
								sprite.leftLowTotal = 50;
								sprite.rightMidTotal = 50;
								sprite.rightLowTotal = 50;
								sprite.centerTotal = 50;
							}
							upgradeToolCount--;
							break;
						}
						return;
					case 2:
						// Entry 2 adds 400 to the current level's goal and uses up one
						// clockCount.
						if (clockCount < 1) {
							deadline = animTick + 80;
							break;
						}
						goals[level] += 400;
						clockCount--;
						deadline = animTick + 80;
						return;
					default:
						return;
					}
					break;

				case 11: {
					// trailing blanks of the entered name are dropped
					int lastIdx;
					// The scan stops at index 0, so at least one cell is always kept. For A, B,
					// '_', '-', '-', '-' it stops at 1 and the saved name is "AB".
					for (lastIdx = 5; (nameChars[lastIdx] == '-' || nameChars[lastIdx] == '_') && lastIdx > 0; lastIdx--) {
					}
					displayText = "";
					copyIndex = 0;
					while (copyIndex <= lastIdx) {
						displayText = new StringBuffer().append(displayText)
								.append(nameChars[copyIndex]).toString();
						copyIndex++;
					}
					// The trimmed name is stored with score, the stored table is sorted, the menu
					// canvas is shown and the play loop is stopped.
					SunnetMIDlet.saveData(displayText, score);
					SunnetMIDlet.sortStore();
					midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
					SunnetMIDlet.sunnetCanvas.screenState = 0;
					running = false;
					break;
				}

				default:
					break;
				}
				return;

		default:
			return;
		}

		// Shared handling for keys 203 and 204. In play it sets flag 4, advances hairStep on
		// level 0 and sends kind 0 sprites to slot 7; in state 11 it cycles G, H, I, 4.
		switch (state) {
		case 0:
			if (!timeUp) {
				// On level 0 the flag is withheld while hairStep is 1.
				if (playerAnimation != 3 && playerAnimation != 4 && (level != 0 || hairStep != 1) && (level > 0 || tick > 250)) {
					for (int l = 0; l < 10; l++) {
						keyFlags[l] = false;
					}
					keyFlags[4] = true;
				}
				if (level == 0) {
					// hairStep 1 and 2 each advance by one and clear lastHintDone; a press at step 3
					// sets lastHintDone.
					if (hairStep == 1 || hairStep == 2) {
						hairStep++;
						lastHintDone = false;
					} else if (hairStep == 3) {
						lastHintDone = true;
					}
				}
				// A picked kind 0 sprite takes station 4 and slot 7, and sets leftMidVisible and
				// leftMidApproaching.
				if (pickPending && !leftMidTaken) {
					for (int i1 = 0; i1 < sprites.size(); i1++) {
						AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(i1);
						if (sprite1.slot == selectedSlot && sprite1.kind == 0) {
							slotUsed[selectedSlot] = false;
							if (!hasFullBars(sprite1)) {
								sprite1.elite = false;
							}
							sprite1.station = 4;
							sprite1.slot = 7;
							slotUsed[7] = true;
							leftMidVisible = true;
							leftMidApproaching = true;
							pickPending = false;
						}
					}
				}
				if (level != 5 && level <= 6) {
					break;
				}
				for (int i1 = 0; i1 < sprites.size(); i1++) {
					AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(i1);
					// A sprite at station 4 whose leftMidRemaining is below 2 is picked, skipping kinds
					// 5 and 7; the next press moves it to a free spot.
					if (sprite1.station == 4 && sprite1.kind != 5 && sprite1.kind != 7 && sprite1.leftMidRemaining < 2
							&& (activeSlot != 7 || !pickPending)) {
						selectedSlot = 7;
						activeSlot = 7;
						pickPending = true;
					} else if (sprite1.slot == 7 && selectedSlot == 7 && pickPending && sprite1.kind != 7 && sprite1.kind != -1) {
						ScreenPoint spot = pickSpot();
						if (spot.x != -1) {
							sprite1.setPosition(spot.x, spot.y);
							int spotIdx = 0;
							for (int j1 = 0; j1 < 6; j1++) {
								if (spot.x == waitingSpots[j1].x && spot.y == waitingSpots[j1].y) {
									spotIdx = j1;
								}
							}
							sprite1.station = 0;
							sprite1.slot = spotIdx;
							pickPending = false;
							slotUsed[activeSlot] = false;
						}
					}
				}
				return;
			}
			break;

		// After key 203 has written a character, charReady is false here, so this block writes
		// nothing further.
		case 11:
			if (charStep == 0 && charReady) {
				nameChars[cursorPos] = 'G';
				charStep++;
				charReady = false;
			}
			if (charStep == 1 && charReady) {
				nameChars[cursorPos] = 'H';
				charStep++;
				charReady = false;
			}
			if (charStep == 2 && charReady) {
				nameChars[cursorPos] = 'I';
				charStep++;
				charReady = false;
			}
			if (charStep >= 3 && charReady) {
				nameChars[cursorPos] = '4';
				charStep = 0;
				charReady = false;
			}
			break;

		default:
			break;
		}
	}

    /*
     * A MIDP game canvas that draws a shop screen and a small menu, moves an integer screen state
     * forward, and can run on its own thread. updateState reads state, level, income and levelTargets
     * to pick the next state, and adds bonus stock to drinkCount, cleanerCount and cakeCount.
     * drawShopScreen and drawMenu are frame-by-frame painters. Both draw through the shared
     * graphics field, lay out by screenSize, and use animTick as a frame counter to release images
     * over several frames. The shop screen also draws its back button with miniMenuImage, which only
     * drawMenu loads.
     */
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
					cleanerCount += bonus;
					cakeCount += bonus;
				} else {
					bonus = 2 + level / 4;
					drinkCount += bonus;
					cleanerCount += bonus;
					cakeCount += bonus;
				}
				// After the bonus the next call moves state 4 on to 15 and clears loadingFrame;
				// pausing here stops the bonus from being granted again while canAdvance stays
				// true.
				state = 4;
				gameOver = false;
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
			midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
			SunnetMIDlet.sunnetCanvas.screenState = 0;
			running = false;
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
			loadingFrame = 0;
			return;
		}
		case 6: {
			// The menu canvas is created on demand, so this path works even if none was made
			// before; running is cleared after the switch.
			if (SunnetMIDlet.sunnetCanvas == null) {
				SunnetMIDlet.sunnetCanvas = new MenuCanvas(midlet);
			}
			SunnetMIDlet.sunnetCanvas.screenState = 0;
			midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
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
	private void drawShopScreen() throws IOException {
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
				levelUpImage = null;
			} else if (animTick == 9) {
				startImage = null;
			} else if (animTick == 10) {
				gameOverImage = null;
			} else if (animTick == 11) {
				panelImage = null;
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

		// shopWoodImage is a 0.9 copy of wood.png for layouts 1 and 2, and the same object as
		// woodImage for layout 3.
		if (shopWoodImage == null) {
			if (woodImage == null)
				woodImage = Image.createImage("/wood.png");
			if (screenSize < 3)
				shopWoodImage = ImageScaler.scaleImage(woodImage, 0.9f, 1);
			else
				shopWoodImage = woodImage;
		}
		// Left column at x = screenWidth/4 + 5. Rows go in tenths/fifths for size 1, eighths for
		// size 2 and sevenths minus 10 for size 3. With height 320 and size 1 the five icons land
		// at y = 96, 128, 160, 192 and 224.
		switch (screenSize) {
		case 1:
			graphics.drawImage(shopWoodImage, screenWidth / 4 + 5,
					screenHeight / 10 * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(shopWoodImage, screenWidth / 4 + 5,
					(screenHeight / 8) << 1, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(shopWoodImage, screenWidth / 4 + 5,
					(screenHeight / 7 << 1) - 10, Graphics.TOP | Graphics.LEFT);
			break;
		}

		if (radioImage == null) {
			radioImage = Image.createImage("/radio.png");
			if (screenSize == 3)
				radioImage = ImageScaler.scaleImage(radioImage, 0.8f, 1);
		}
		switch (screenSize) {
		case 1:
			graphics.drawImage(radioImage, screenWidth / 4 + 5,
					(screenHeight / 5) << 1, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(radioImage, screenWidth / 4 + 5,
					(screenHeight / 8) * 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(radioImage, screenWidth / 4 + 5,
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
						+ cleanerCount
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
			drawTextBox(hintText, hintX, hintY);
		}
		// miniMenuImage is loaded only in drawMenu, so that method must have run at least once
		// before this screen is painted. Layout 3 places the back button 45 pixels from the right
		// edge instead of using the image width.
		if (screenSize == 3) {
			graphics.drawImage(miniMenuImage, getWidth() - 45, getHeight()
					- miniMenuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawText(graphics, "TRỞ LẠI", 0,
					getWidth() - 42, getHeight() - 18);
		} else {
			graphics.drawImage(miniMenuImage, getWidth()
					- miniMenuImage.getWidth(), getHeight()
					- miniMenuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawCenteredText(graphics, "TRỞ LẠI", 0,
					getWidth() - miniMenuImage.getWidth() / 2, getHeight() - 18);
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
			levelUpImage = null;
			startImage = null;
			gameOverImage = null;
			panelImage = null;
			Runtime.getRuntime().gc();
		}
		if (miniMenuImage == null) {
			miniMenuImage = Image.createImage("/mini-menu.png");
		}
		// Four copies of the button image are stacked 20 pixels apart up from the bottom edge.
		graphics
				.drawImage(miniMenuImage, 0, getHeight() - 20,
						Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(miniMenuImage, 0, getHeight() - 40,
						Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(miniMenuImage, 0, getHeight() - 60,
						Graphics.TOP | Graphics.LEFT);
		graphics
				.drawImage(miniMenuImage, 0, getHeight() - 80,
						Graphics.TOP | Graphics.LEFT);

		// Label n is drawn at getHeight() - (4 - n) * imageHeight + 3. With a 20-pixel image on a
		// 320 canvas, label 0 is at y = 243 and label 3 at y = 303, matching the four buttons
		// above.
		for (int n = 0; n < labels.length; n++) {
			if (n == menuIndex)
				TextRenderer.drawCenteredText(graphics, labels[n], 10,
						miniMenuImage.getWidth()/2, getHeight() - (4 - n)
								* miniMenuImage.getHeight() + 3);
			else
				TextRenderer.drawCenteredText(graphics, labels[n], 0,
						miniMenuImage.getWidth()/2, getHeight() - (4 - n)
								* miniMenuImage.getHeight() + 3);
		}

	}

	// True when the five parts add up to 500 or 250
	private static boolean hasFullBars(AnimatedSprite sprite) {
		boolean ok = true;
		// Only the sum is tested, so any split of the five parts, and any total other than the two
		// accepted ones including 0, is handled the same way.
		int total = sprite.leftMidRemaining + sprite.leftLowRemaining + sprite.rightMidRemaining
				+ sprite.rightLowRemaining + sprite.centerRemaining;

		if (total == 500 || total == 250)
			ok = true;
		else
			ok = false;

		return ok;
	}

	public final void startGameLoop() {
		// running is set before the thread starts so the new thread sees it true. Each call starts
		// another thread on this same canvas.
		running = true;
		new Thread(this).start();
	}

    /*
     * Draws every screen of a game on a GameCanvas from its own thread. run() loops while running is
     * true: each pass draws the screen chosen by state into graphics, sleeps frameDelay ms, flushes the
     * buffer to the display and sometimes runs the garbage collector. Several states use loadingFrame or
     * animTick as a frame counter, so they can load or release one image per frame; the loading states
     * (12, 15) fill the image fields that the play state draws from, and the release states (9, 13,
     * 14) set them back to null. updateStats applies the action chosen in actionType to the item
     * counters, the chair count and the stats of the sprites in sprites.
     */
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
                        this.graphics.setColor(0, 0, 0);
                        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                        // currentLevel -1 highlights the first line; any other value highlights
                        // the level line with its number, so 3 gives "Level  3".
                        if (this.currentLevel == -1) {
                            this.graphics.setColor(255, 255, 0);
                            this.graphics.setFont(this.font);
                            this.graphics.drawString("Tr\u1edf l\u1ea1i", 50, 50, 0);
                            this.graphics.setColor(255, 255, 255);
                            this.graphics.setFont(this.font2);
                            this.graphics.drawString("Level  ", 50, 80, 0);
                        } else {
                            this.graphics.setColor(255, 255, 255);
                            this.graphics.setFont(this.font2);
                            this.graphics.drawString("Tr\u1edf l\u1ea1i", 50, 50, 0);
                            this.graphics.setColor(255, 255, 0);
                            this.graphics.setFont(this.font);
                            this.graphics.drawString(new StringBuffer().append("Level  ").append(this.currentLevel).toString(), 50, 80, 0);
                        }
                        // The two lines of the key hint are drawn in magenta below the choices at
                        // fixed pixel positions.
                        this.graphics.setColor(255, 0, 255);
                        this.graphics.setFont(this.font2);
                        this.graphics.drawString("D\u00f9ng ph\u00edm tr\u00e1i ph\u1ea3i ", 20, 110, 0);
                        this.graphics.drawString("\u0111\u1ec3 ch\u1ecdn level", 20, 130, 0);
                        break;
                    }
                    // State 2 draws the shop screen; its checked exceptions are printed
                    // and the frame still sleeps and flushes.
                    case 2: {
                        try {
                            this.drawShopScreen();
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    // State 3 fills the canvas with grey, centres a line of text and adds a speech
                    // bubble with a skip label.
                    case 3: {
                            this.graphics.setColor(128, 128, 128);
                            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                            TextRenderer.drawCenteredText(this.graphics, "Sunnet t\u00e0i tr\u1ee3 100 $", 1, this.getWidth() / 2, this.getHeight() / 2);
                            this.drawSpeechBubble("SKIP >>");
                            break;
                    }
                    // State 4 draws the first finish screen; an IOException is printed and the
                    // frame continues.
                    case 4: {
                        try {
                            this.drawLevelResult();
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    // State 5 draws the shop screen and then a message box with
                    // dialogText over it.
                    case 5: {
                        this.drawShopScreen();
                        String string = this.dialogText;
                        // Layouts 1 and 2 place the box relative to the centre, so a 240x320
                        // canvas gives (49, 120); layout 3 uses the fixed point (10, 28).
                        switch (this.screenSize) {
                            case 1: {
                                this.drawTextBox(string, this.getWidth() / 2 - 71, this.getHeight() / 2 - 40);
                                break;
                            }
                            case 2: {
                                this.drawTextBox(string, this.getWidth() / 2 - 71, this.getHeight() / 2 - 40);
                                break;
                            }
                            case 3: {
                                this.drawTextBox(string, 10, 28);
                            }
                        }
                        // highlight the "yes" or the "no" choice
                        if (this.isRunning) {
                            // With isRunning true, a 22-pixel rounded box is drawn under the left
                            // label at screenWidth/2 - 35; the style argument 10 is given to the
                            // highlighted label and 1 to the other.
                            this.graphics.setColor(128, 255, 255);
                            this.graphics.fillRoundRect(PlayCanvas.screenWidth / 2 - 35, PlayCanvas.screenHeight / 2 - 9, 22, 17, 10, 10);
                            this.graphics.setColor(0, 0, 0);
                            this.graphics.drawRoundRect(PlayCanvas.screenWidth / 2 - 35, PlayCanvas.screenHeight / 2 - 9, 22, 17, 10, 10);
                            TextRenderer.drawText(this.graphics, "C\u00d3", 10, PlayCanvas.screenWidth / 2 - 30, PlayCanvas.screenHeight / 2 - 7);
                            TextRenderer.drawText(this.graphics, "KH\u00d4NG", 1, PlayCanvas.screenWidth / 2 + 10, PlayCanvas.screenHeight / 2 - 7);
                            break;
                        }
                        // Otherwise a 41-pixel box is drawn under the wider right label at
                        // screenWidth/2 + 5, and the two style arguments change places.
                        this.graphics.setColor(128, 255, 255);
                        this.graphics.fillRoundRect(PlayCanvas.screenWidth / 2 + 5, PlayCanvas.screenHeight / 2 - 9, 41, 17, 10, 10);
                        this.graphics.setColor(0, 0, 0);
                        this.graphics.drawRoundRect(PlayCanvas.screenWidth / 2 + 5, PlayCanvas.screenHeight / 2 - 9, 41, 17, 10, 10);
                        TextRenderer.drawText(this.graphics, "C\u00d3", 1, PlayCanvas.screenWidth / 2 - 30, PlayCanvas.screenHeight / 2 - 7);
                        TextRenderer.drawText(this.graphics, "KH\u00d4NG", 10, PlayCanvas.screenWidth / 2 + 10, PlayCanvas.screenHeight / 2 - 7);
                        break;
                    }
                    // State 6 draws a fixed message box, at (50, 100) on layout 1 and (10, 10) on
                    // the other layouts.
                    case 6: {
                        switch (this.screenSize) {
                            case 1: {
                                this.drawTextBox("Kh\u00f3a luy\u1ec7n t\u1eadp \u0111\u00e3 k\u1ebft th\u00fac r\u1ed3i. H\u00e3y tham gia ch\u01a1i chi\u1ebfn d\u1ecbch \u0111\u1ec3 kinh doanh m\u1ed9t ti\u1ec7m Spa hi\u1ec7n \u0111\u1ea1i h\u00e0ng \u0111\u1ea7u nh\u00e9 ^^.", 50, 100);
                                break;
                            }
                            case 2: {
                                this.drawTextBox("Kh\u00f3a luy\u1ec7n t\u1eadp \u0111\u00e3 k\u1ebft th\u00fac r\u1ed3i. H\u00e3y tham gia ch\u01a1i chi\u1ebfn d\u1ecbch \u0111\u1ec3 kinh doanh m\u1ed9t ti\u1ec7m Spa hi\u1ec7n \u0111\u1ea1i h\u00e0ng \u0111\u1ea7u nh\u00e9 ^^.", 10, 10);
                                break;
                            }
                            case 3: {
                                this.drawTextBox("Kh\u00f3a luy\u1ec7n t\u1eadp \u0111\u00e3 k\u1ebft th\u00fac r\u1ed3i. H\u00e3y tham gia ch\u01a1i chi\u1ebfn d\u1ecbch \u0111\u1ec3 kinh doanh m\u1ed9t ti\u1ec7m Spa hi\u1ec7n \u0111\u1ea1i h\u00e0ng \u0111\u1ea7u nh\u00e9 ^^.", 10, 10);
                                break;
                            }
                        }
                        // Setting gameOver makes later passes through the state 15 routing go to
                        // state 10 instead of the next level.
                        if (!this.gameOver) {
                            this.gameOver = true;
                        }
                        break;
                    }
                    // State 7 shows label in a text box over the centred panel image.
                    case 7: {
                        try {
                            // The panel is loaded only when the field is null: /plan.png for
                            // layouts 1 and 2 (scaled on 2) and /bg-finish.png scaled for layout
                            // 3.
                            if (this.panelImage == null) {
                                if (this.screenSize < 3) {
                                    this.panelImage = Image.createImage("/plan.png");
                                    if (this.screenSize == 2) {
                                        this.panelImage = ImageScaler.scaleImage(this.panelImage, this.scale, 1);
                                    }
                                } else {
                                    this.panelImage = Image.createImage("/bg-finish.png");
                                    this.panelImage = ImageScaler.scaleImage(this.panelImage, this.scale, 1);
                                }
                            }
                            // Centred: a 200-pixel-wide panel on a 240-pixel canvas is drawn at x
                            // = 20.
                            this.graphics.drawImage(this.panelImage, (this.getWidth() - this.panelImage.getWidth()) / 2, (this.getHeight() - this.panelImage.getHeight()) / 2, 0);
                            try {
                                switch (this.screenSize) {
                                    case 1: {
                                        // The text box sits inside the panel, 15 pixels from the
                                        // left on layouts 1 and 2 with a top margin of 30 or 20,
                                        // and its width is 30 less than the panel width; layout 3
                                        // uses margins of 8 and 12, and a fixed height of 160.
                                        TextRenderer.drawTextBox(this.graphics, this.label, this.pendingLoad, 0, (this.getWidth() - this.panelImage.getWidth()) / 2 + 15, (this.getHeight() - this.panelImage.getHeight()) / 2 + 30, this.panelImage.getWidth() - 30, this.panelImage.getHeight() - 30);
                                        break;
                                    }
                                    case 2: {
                                        TextRenderer.drawTextBox(this.graphics, this.label, this.pendingLoad, 0, (this.getWidth() - this.panelImage.getWidth()) / 2 + 15, (this.getHeight() - this.panelImage.getHeight()) / 2 + 20, this.panelImage.getWidth() - 30, this.panelImage.getHeight() - 30);
                                        break;
                                    }
                                    case 3: {
                                        TextRenderer.drawTextBox(this.graphics, this.label, this.pendingLoad, 0, (this.getWidth() - this.panelImage.getWidth()) / 2 + 8, (this.getHeight() - this.panelImage.getHeight()) / 2 + 12, this.panelImage.getWidth() - 10, 160);
                                        break;
                                    }
                                }
                            }
                            catch (Exception exception) {
                                // When drawTextBox throws, pendingLoad goes up here and again
                                // below, so that frame adds two.
                                ++this.pendingLoad;
                            }
                            ++this.pendingLoad;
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
                    }
                    // State 9 is the item screen: it draws the tonic, tool upgrade and clock icons
                    // with a frame on the selected one, a timed hint and a back button.
                    case 9: {
                        try {
                            ++this.animTick;
                            // For the first two frames on layouts 1 and 2, the play frame is drawn
                            // first, under the panel.
                            if (this.animTick < 3 && this.screenSize < 3) {
                                this.drawFrame();
                            }
                            // free the game images one per frame
                            if (this.animTick < 13) {
                                // From frame 3 to frame 11 one play image is released per frame,
                                // and frame 12 runs the collector; later frames do none of this.
                                if (this.animTick == 3) {
                                    this.matsImage = null;
                                } else if (this.animTick == 4) {
                                    this.bedImage = null;
                                } else if (this.animTick == 5) {
                                    this.chairImage = null;
                                } else if (this.animTick == 6) {
                                    this.saunaImage = null;
                                } else if (this.animTick == 7) {
                                    this.backgroundImage = null;
                                } else if (this.animTick == 8) {
                                    this.levelUpImage = null;
                                } else if (this.animTick == 9) {
                                    this.startImage = null;
                                } else if (this.animTick == 10) {
                                    this.gameOverImage = null;
                                } else if (this.animTick == 11) {
                                    this.panelImage = null;
                                } else if (this.animTick == 12) {
                                    Runtime.getRuntime().gc();
                                }
                            }
                            // Layout 3 uses finishImage scaled to the canvas height: a 208-pixel
                            // image on a 160-pixel canvas is scaled by about 0.77 and then
                            // centred.
                            if (this.screenSize == 3) {
                                if (this.finishImage == null) {
                                    this.finishImage = Image.createImage("/bg-finish.png");
                                    if (this.screenSize == 2) {
                                        this.finishImage = ImageScaler.scaleImage(this.finishImage, this.scale, 1);
                                    } else if (this.screenSize == 3) {
                                        this.finishImage = ImageScaler.scaleImage(this.finishImage, (float)this.getHeight() / (float)this.finishImage.getHeight(), 1);
                                    }
                                }
                                this.graphics.drawImage(this.finishImage, (this.getWidth() - this.finishImage.getWidth()) / 2, (this.getHeight() - this.finishImage.getHeight()) / 2, 0);
                                // The title is placed at a sixth of the height on layout 3, and at
                                // screenHeight / 20 * 7 on the other layouts (112 for a height of
                                // 320).
                                TextRenderer.drawCenteredText(this.graphics, "T\u1ee6 \u0110\u1ed2", 0, this.getWidth() / 2, PlayCanvas.screenHeight / 6);
                            } else {
                                // The other layouts centre the shared panel, loading /plan.png
                                // again if a release step has set it to null.
                                if (this.panelImage == null) {
                                    this.panelImage = Image.createImage("/plan.png");
                                    if (this.screenSize == 2) {
                                        this.panelImage = ImageScaler.scaleImage(this.panelImage, this.scale, 1);
                                    } else if (this.screenSize == 3) {
                                        this.panelImage = ImageScaler.scaleImage(this.panelImage, (float)this.getHeight() / (float)this.panelImage.getHeight(), 1);
                                    }
                                }
                                this.graphics.drawImage(this.panelImage, (this.getWidth() - this.panelImage.getWidth()) / 2, (this.getHeight() - this.panelImage.getHeight()) / 2, 0);
                                TextRenderer.drawCenteredText(this.graphics, "T\u1ee6 \u0110\u1ed2", 0, this.getWidth() / 2, PlayCanvas.screenHeight / 20 * 7);
                            }
                            // Each icon is loaded once and kept; on layout 3 it is scaled to 0.8.
                            if (this.tonicImage == null) {
                                this.tonicImage = Image.createImage("/tonic.png");
                                if (this.screenSize == 3) {
                                    this.tonicImage = ImageScaler.scaleImage(this.tonicImage, 0.8f, 1);
                                }
                            }
                            if (this.screenSize == 3) {
                                this.graphics.drawImage(this.tonicImage, PlayCanvas.screenWidth / 4 + 5, PlayCanvas.screenHeight / 3, 0);
                            } else {
                                // Row positions divide before they multiply, so with a height of
                                // 320, screenHeight / 20 * 9 is 16 * 9 = 144, and with a height of
                                // 330 it is also 144.
                                this.graphics.drawImage(this.tonicImage, PlayCanvas.screenWidth / 4 + 5, PlayCanvas.screenHeight / 20 * 9, 0);
                            }
                            if (this.toolUpgradeImage == null) {
                                this.toolUpgradeImage = Image.createImage("/tool-upgrade.png");
                                if (this.screenSize == 3) {
                                    this.toolUpgradeImage = ImageScaler.scaleImage(this.toolUpgradeImage, 0.8f, 1);
                                }
                            }
                            // The tool upgrade icon uses the same column as the tonic at row
                            // screenHeight / 20 * 12; on layout 3 that row is not moved, as the
                            // other two rows are.
                            this.graphics.drawImage(this.toolUpgradeImage, PlayCanvas.screenWidth / 4 + 5, PlayCanvas.screenHeight / 20 * 12, 0);
                            if (this.clockImage == null) {
                                this.clockImage = Image.createImage("/clock.png");
                                if (this.screenSize == 3) {
                                    this.clockImage = ImageScaler.scaleImage(this.clockImage, 0.8f, 1);
                                }
                            }
                            if (this.screenSize == 3) {
                                // The clock icon sits at three fifths of the width, so 144 on a
                                // 240-pixel screen.
                                this.graphics.drawImage(this.clockImage, 3 * PlayCanvas.screenWidth / 5, PlayCanvas.screenHeight / 3, 0);
                            } else {
                                this.graphics.drawImage(this.clockImage, 3 * PlayCanvas.screenWidth / 5, PlayCanvas.screenHeight / 20 * 9, 0);
                            }
                            // frame around the selected item
                            // The box size and position for each item are fixed per layout and
                            // were set to match the icon rows above.
                            int boxX = 0;
                            int boxY = 0;
                            int boxSize = 0;
                            if (this.screenSize == 1) {
                                boxSize = 25;
                                switch (this.selectedItem) {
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
                            } else if (this.screenSize == 2) {
                                boxSize = 24;
                                switch (this.selectedItem) {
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
                            } else if (this.screenSize == 3) {
                                boxSize = 19;
                                switch (this.selectedItem) {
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
                            if (this.deadline > this.animTick) {
                                switch (this.selectedItem) {
                                    case 0: {
                                        // The fixed message is chosen when walkStep is 7, which the
                                        // first tonic action in updateStats sets; after that the
                                        // count-based messages follow.
                                        if (this.walkStep == 7) {
                                            this.hintText = "Ch\u1ec9 s\u1eed d\u1ee5ng n\u01b0\u1edbc t\u0103ng l\u1ef1c 1 l\u1ea7n trong 1 level";
                                        } else if (this.tonicCount < 1) {
                                            this.hintText = "H\u1ebft n\u01b0\u1edbc t\u0103ng l\u1ef1c. H\u00e3y v\u00e0o shop \u0111\u1ec3 mua th\u00eam";
                                        } else {
                                            this.hintText = new StringBuffer().append("\u0110ang c\u00f3 ").append(this.tonicCount).append(" l\u1ecd n\u01b0\u1edbc t\u0103ng l\u1ef1c. D\u00f9ng ngay?").toString();
                                        }
                                        // The hint position depends only on the layout; layout 2
                                        // puts every hint at the top, at (16, 5).
                                        if (this.screenSize == 1) {
                                            this.hintX = 60;
                                            this.hintY = 170;
                                            break;
                                        }
                                        if (this.screenSize == 2) {
                                            this.hintX = 16;
                                            this.hintY = 5;
                                            break;
                                        }
                                        if (this.screenSize != 3) break;
                                        this.hintX = 10;
                                        this.hintY = 80;
                                        break;
                                    }
                                    case 1: {
                                        // A leftMidTotal below 60 selects the fixed message first;
                                        // action 3 of updateStats sets that stat to 50, so after a
                                        // reset this is the message shown.
                                        if (this.leftMidTotal < 60) {
                                            this.hintText = "Ch\u1ec9 n\u00e2ng c\u1ea5p d\u1ecbch v\u1ee5 1 l\u1ea7n trong 1 level";
                                        } else if (this.upgradeToolCount < 1) {
                                            this.hintText = "H\u1ebft m\u00e1y n\u00e2ng c\u1ea5p. H\u00e3y v\u00e0o shop \u0111\u1ec3 mua th\u00eam";
                                        } else {
                                            this.hintText = new StringBuffer().append("\u0110ang c\u00f3 ").append(this.upgradeToolCount).append(" m\u00e1y n\u00e2ng c\u1ea5p d\u1ecbch v\u1ee5. D\u00f9ng ngay?").toString();
                                        }
                                        if (this.screenSize == 1) {
                                            this.hintX = 60;
                                            this.hintY = 130;
                                            break;
                                        }
                                        if (this.screenSize == 2) {
                                            this.hintX = 16;
                                            this.hintY = 5;
                                            break;
                                        }
                                        if (this.screenSize != 3) break;
                                        this.hintX = 10;
                                        this.hintY = 30;
                                        break;
                                    }
                                    case 2: {
                                        // Without a clock the message does not depend on count;
                                        // otherwise the count is built into the text.
                                        if (this.clockCount < 1) {
                                            this.hintText = "H\u1ebft \u0111\u1ed3ng h\u1ed3. H\u00e3y v\u00e0o shop \u0111\u1ec3 mua th\u00eam";
                                        } else {
                                            this.hintText = new StringBuffer().append("\u0110ang c\u00f3 ").append(this.clockCount).append(" \u0111\u1ed3ng h\u1ed3. D\u00f9ng ngay?     ").toString();
                                        }
                                        if (this.screenSize == 1) {
                                            this.hintX = 60;
                                            this.hintY = 170;
                                            break;
                                        }
                                        if (this.screenSize == 2) {
                                            this.hintX = 16;
                                            this.hintY = 5;
                                            break;
                                        }
                                        if (this.screenSize != 3) break;
                                        this.hintX = 10;
                                        this.hintY = 80;
                                    }
                                }
                                // Drawn after the icons and the frame, so the box covers them.
                                this.drawTextBox(this.hintText, this.hintX, this.hintY);
                            }
                            // Layout 3 places the back button image 45 pixels from the right edge
                            // with its label at 42; the other layouts put it flush in the bottom
                            // right corner with the label centred on it, 18 pixels above the
                            // bottom.
                            if (this.screenSize == 3) {
                                this.graphics.drawImage(this.miniMenuImage, this.getWidth() - 45, this.getHeight() - this.miniMenuImage.getHeight(), 0);
                                TextRenderer.drawText(this.graphics, "TR\u1ede L\u1ea0I", 0, this.getWidth() - 42, this.getHeight() - 18);
                                break;
                            }
                            this.graphics.drawImage(this.miniMenuImage, this.getWidth() - this.miniMenuImage.getWidth(), this.getHeight() - this.miniMenuImage.getHeight(), 0);
                            TextRenderer.drawCenteredText(this.graphics, "TR\u1ede L\u1ea0I", 0, this.getWidth() - this.miniMenuImage.getWidth() / 2, this.getHeight() - 18);
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    // State 10 clears to black, shows a fixed text in the panel and draws two
                    // choice buttons along the bottom.
                    case 10: {
                        try {
                            this.graphics.setColor(0, 0, 0);
                            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                            // Loaded once; unlike state 7, every layout other than 1 loads
                            // /plan.png scaled by scale.
                            if (this.panelImage == null) {
                                this.panelImage = Image.createImage("/plan.png");
                                if (this.screenSize != 1) {
                                    this.panelImage = ImageScaler.scaleImage(this.panelImage, this.scale, 1);
                                }
                            }
                            // The background and bag images are dropped to free memory while this
                            // screen is shown.
                            if (this.backgroundImage != null) {
                                this.backgroundImage = null;
                            }
                            if (this.gameOverImage != null) {
                                this.gameOverImage = null;
                            }
                            this.graphics.drawImage(this.panelImage, (this.getWidth() - this.panelImage.getWidth()) / 2, (this.getHeight() - this.panelImage.getHeight()) / 2, 0);
                            try {
                                // Layout 3 uses a 13-pixel top margin and the others 30; the box
                                // height is the full panel height.
                                if (this.screenSize == 3) {
                                    TextRenderer.drawTextBox(this.graphics, "Kinh doanh th\u1ea5t b\u1ea1i. B\u1ea1n c\u00f3 mu\u1ed1n th\u1eed l\u1ea1i kh\u00f4ng?", this.pendingLoad, 0, (this.getWidth() - this.panelImage.getWidth()) / 2 + 15, (this.getHeight() - this.panelImage.getHeight()) / 2 + 13, this.panelImage.getWidth() - 30, this.panelImage.getHeight());
                                } else {
                                    TextRenderer.drawTextBox(this.graphics, "Kinh doanh th\u1ea5t b\u1ea1i. B\u1ea1n c\u00f3 mu\u1ed1n th\u1eed l\u1ea1i kh\u00f4ng?", this.pendingLoad, 0, (this.getWidth() - this.panelImage.getWidth()) / 2 + 15, (this.getHeight() - this.panelImage.getHeight()) / 2 + 30, this.panelImage.getWidth() - 30, this.panelImage.getHeight());
                                }
                            }
                            catch (Exception exception) {
                                ++this.pendingLoad;
                            }
                            // Drives drawTextBox on the next frame.
                            ++this.pendingLoad;
                            // This load is also what makes miniMenuImage available to state 9.
                            if (this.miniMenuImage == null) {
                                this.miniMenuImage = Image.createImage("/mini-menu.png");
                            }
                            if (this.screenSize == 3) {
                                // Layout 3 uses fixed x positions -22 and 80 with labels centred
                                // at 20 and 108; the other layouts put the buttons in the two
                                // corners with the labels centred on them.
                                this.graphics.drawImage(this.miniMenuImage, -22, this.getHeight() - this.miniMenuImage.getHeight(), 0);
                                this.graphics.drawImage(this.miniMenuImage, 80, this.getHeight() - this.miniMenuImage.getHeight(), 0);
                                TextRenderer.drawCenteredText(this.graphics, "C\u00d3", 0, 20, this.getHeight() - 18);
                                TextRenderer.drawCenteredText(this.graphics, "KH\u00d4NG", 0, 108, this.getHeight() - 18);
                                break;
                            }
                            this.graphics.drawImage(this.miniMenuImage, 0, this.getHeight() - this.miniMenuImage.getHeight(), 0);
                            this.graphics.drawImage(this.miniMenuImage, this.getWidth() - this.miniMenuImage.getWidth(), this.getHeight() - this.miniMenuImage.getHeight(), 0);
                            TextRenderer.drawCenteredText(this.graphics, "C\u00d3", 0, this.miniMenuImage.getWidth() / 2, this.getHeight() - 18);
                            TextRenderer.drawCenteredText(this.graphics, "KH\u00d4NG", 0, this.getWidth() - this.miniMenuImage.getWidth() / 2, this.getHeight() - 18);
                            break;
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            break;
                        }
                    }
                    case 11: {
                        this.drawNameEntry();
                        break;
                    }
                    case 12: {
                        // loading screen: one resource is loaded every other frame
                        // loadingFrame goes up once per frame and decides both the dot animation and
                        // which image is loaded.
                        this.graphics.setColor(0, 0, 0);
                        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                        ++this.loadingFrame;
                        String string = "";
                        // With loadingFrame % 20 at 0 to 4 one dot is shown, 5 to 9 two, 10 to 14
                        // three, 15 to 19 none, so the pattern repeats every 20 frames.
                        if (this.loadingFrame % 20 < 5) {
                            string = " .";
                        } else if (this.loadingFrame % 20 < 10) {
                            string = " . .";
                        } else if (this.loadingFrame % 20 < 15) {
                            string = " . . .";
                        }
                        TextRenderer.drawText(this.graphics, new StringBuffer().append("\u0110ang n\u1ea1p d\u1eef li\u1ec7u").append(string).toString(), 10, this.getWidth() / 2 - 50, this.getHeight() / 2);
                        // Images are loaded at even counts from 2 to 26, and each only if its
                        // field is still null, so images kept from before are not loaded again.
                        if (this.lightImage == null && this.loadingFrame == 2) {
                            if (this.screenSize == 1) {
                                this.lightImage = Image.createImage("/light.png");
                                break;
                            }
                            this.lightImage = ImageScaler.scaleImage(Image.createImage("/light.png"), this.scale, 1);
                            break;
                        }
                        if (this.toolImage == null && this.loadingFrame == 4) {
                            if (this.screenSize == 1) {
                                this.toolImage = Image.createImage("/tool.png");
                                break;
                            }
                            this.toolImage = ImageScaler.scaleImage(Image.createImage("/tool.png"), this.scale, 1);
                            break;
                        }
                        if (this.yellowBrickImage == null && this.loadingFrame == 6) {
                            if (this.screenSize == 1) {
                                this.yellowBrickImage = Image.createImage("/yellow-brick.png");
                            } else {
                                this.yellowBrickImage = ImageScaler.scaleImage(Image.createImage("/yellow-brick.png"), this.scale, 1);
                            }
                            // brickSize follows the width of the brick just loaded; on layout 2
                            // that is the scaled width.
                            this.brickSize = this.yellowBrickImage.getWidth();
                            break;
                        }
                        if (this.pinkBrickImage == null && this.loadingFrame == 8) {
                            if (this.screenSize == 1) {
                                this.pinkBrickImage = Image.createImage("/pink-brick.png");
                            } else {
                                this.pinkBrickImage = ImageScaler.scaleImage(Image.createImage("/pink-brick.png"), this.scale, 1);
                            }
                            this.brickSize = this.pinkBrickImage.getWidth();
                            break;
                        }
                        if (this.matsImage == null && this.loadingFrame == 10) {
                            if (this.screenSize == 1) {
                                this.matsImage = Image.createImage("/mats.png");
                                break;
                            }
                            this.matsImage = ImageScaler.scaleImage(Image.createImage("/mats.png"), this.scale, 1);
                            break;
                        }
                        if (this.secondLampImage == null && this.loadingFrame == 12) {
                            if (this.screenSize == 1) {
                                this.secondLampImage = Image.createImage("/lamp_.png");
                                break;
                            }
                            this.secondLampImage = ImageScaler.scaleImage(Image.createImage("/lamp_.png"), this.scale, 1);
                            break;
                        }
                        if (this.bedImage == null && this.loadingFrame == 14) {
                            if (this.screenSize == 1) {
                                this.bedImage = Image.createImage("/bed.png");
                                break;
                            }
                            this.bedImage = ImageScaler.scaleImage(Image.createImage("/bed.png"), this.scale, 1);
                            break;
                        }
                        if (this.chairImage == null && this.loadingFrame == 16) {
                            if (this.screenSize == 1) {
                                this.chairImage = Image.createImage("/chair.png");
                                break;
                            }
                            this.chairImage = ImageScaler.scaleImage(Image.createImage("/chair.png"), this.scale, 1);
                            break;
                        }
                        if (this.woodImage == null && this.loadingFrame == 18) {
                            if (this.screenSize == 1) {
                                this.woodImage = Image.createImage("/wood.png");
                                break;
                            }
                            this.woodImage = ImageScaler.scaleImage(Image.createImage("/wood.png"), this.scale, 1);
                            break;
                        }
                        if (this.saunaImage == null && this.loadingFrame == 20) {
                            if (this.screenSize == 1) {
                                this.saunaImage = Image.createImage("/sauna.png");
                                break;
                            }
                            this.saunaImage = ImageScaler.scaleImage(Image.createImage("/sauna.png"), this.scale, 1);
                            break;
                        }
                        if (this.careSprite == null && this.loadingFrame == 22) {
                            if (this.screenSize == 1) {
                                // Layout 1 slices 18x18 frames; the other layouts scale the strip
                                // with 4 as the last argument and take a quarter of its width, so
                                // a 96-pixel strip gives 24-pixel frames.
                                this.careSprite = new Sprite(Image.createImage("/care2.png"), 18, 18);
                                break;
                            }
                            Image image = ImageScaler.scaleImage(Image.createImage("/care2.png"), this.scale, 4);
                            this.careSprite = new Sprite(image, image.getWidth() / 4, image.getHeight());
                            break;
                        }
                        if (this.player == null && this.loadingFrame == 24) {
                            if (this.screenSize == 1) {
                                // Each layout takes its own player sheet: sami for 1, sami-172 for
                                // 2, sami-128 for the others.
                                this.player = new BubbleSprite(Image.createImage("/sami.png"), this);
                                break;
                            }
                            if (this.screenSize == 2) {
                                this.player = new BubbleSprite(Image.createImage("/sami-172.png"), this);
                                break;
                            }
                            this.player = new BubbleSprite(Image.createImage("/sami-128.png"), this);
                            break;
                        }
                        // The mission image is not scaled; each layout has its own file.
                        if (this.missionImage == null && this.loadingFrame == 26) {
                            if (this.screenSize == 1) {
                                this.missionImage = Image.createImage("/mission.png");
                                break;
                            }
                            if (this.screenSize == 2) {
                                this.missionImage = Image.createImage("/mission-172.png");
                                break;
                            }
                            this.missionImage = Image.createImage("/mission-128.png");
                            break;
                        }
                        // At 30 all images are in place, so play starts in state 0 and the counter
                        // is set back for the next state that uses it.
                        if (this.loadingFrame == 30) {
                            this.state = 0;
                            this.loadingFrame = 0;
                        }
                        break;
                    }
                    case 13: {
                        // release the game resources one per frame, then go back to the menu
                        // Only the first frame (loadingFrame 0) draws the play scene, and that image
                        // stays on screen while the resources are released.
                        if (loadingFrame == 0) {
                            this.drawFrame();
                        }
                        ++this.loadingFrame;
                        // Counts 1 to 12 each drop one image or sprite, in the order in which
                        // state 12 loaded them.
                        if (this.loadingFrame == 1) {
                            this.lightImage = null;
                            break;
                        }
                        if (this.loadingFrame == 2) {
                            this.toolImage = null;
                            break;
                        }
                        if (this.loadingFrame == 3) {
                            this.yellowBrickImage = null;
                            break;
                        }
                        if (this.loadingFrame == 4) {
                            this.pinkBrickImage = null;
                            break;
                        }
                        if (this.loadingFrame == 5) {
                            this.matsImage = null;
                            break;
                        }
                        if (this.loadingFrame == 6) {
                            this.secondLampImage = null;
                            break;
                        }
                        if (this.loadingFrame == 7) {
                            this.bedImage = null;
                            break;
                        }
                        if (this.loadingFrame == 8) {
                            this.chairImage = null;
                            break;
                        }
                        if (this.loadingFrame == 9) {
                            this.woodImage = null;
                            break;
                        }
                        if (this.loadingFrame == 10) {
                            this.saunaImage = null;
                            break;
                        }
                        if (this.loadingFrame == 11) {
                            this.careSprite = null;
                            break;
                        }
                        if (this.loadingFrame == 12) {
                            this.player = null;
                            break;
                        }
                        // The last release also runs the collector, so the memory is given back
                        // before the menu is shown.
                        if (this.loadingFrame == 13) {
                            this.missionImage = null;
                            Runtime.getRuntime().gc();
                            break;
                        }
                        // At count 14 the menu canvas is created if needed, set to screen 0 and
                        // made current; running is set to false so the loop ends, and both
                        // counters are reset for the next game.
                        if (this.loadingFrame == 14) {
                            if (SunnetMIDlet.sunnetCanvas == null) {
                                SunnetMIDlet.sunnetCanvas = new MenuCanvas(this.midlet);
                            }
                            SunnetMIDlet.sunnetCanvas.screenState = 0;
                            this.midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
                            this.running = false;
                            this.animTick = 0;
                            this.loadingFrame = 0;
                        }
                        break;
                    }
                    // State 14 releases the item screen images one per frame and then goes back to
                    // play.
                    case 14: {
                        ++this.loadingFrame;
                        // Count 1 does nothing; the releases start at 2.
                        if (this.loadingFrame == 2) {
                            this.radioImage = null;
                            break;
                        }
                        if (this.loadingFrame == 3) {
                            this.tonicImage = null;
                            break;
                        }
                        if (this.loadingFrame == 4) {
                            this.toolUpgradeImage = null;
                            break;
                        }
                        if (this.loadingFrame == 5) {
                            this.clockImage = null;
                            break;
                        }
                        if (this.loadingFrame == 6) {
                            this.panelImage = null;
                            break;
                        }
                        if (this.loadingFrame == 7) {
                            this.finishImage = null;
                            break;
                        }
                        // At count 8 the collector runs, the counter is reset, paused is cleared
                        // and play resumes in state 0.
                        if (this.loadingFrame == 8) {
                            Runtime.getRuntime().gc();
                            this.loadingFrame = 0;
                            this.paused = false;
                            this.state = 0;
                        }
                        break;
                    }
                    // State 15 is the loading screen between levels: it releases the finish images
                    // and then loads the play images again on the same schedule as state 12.
                    case 15: {
                        this.graphics.setColor(0, 0, 0);
                        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                        // A count of -1 stops the counting; in Java -1 % 20 is -1, which is below
                        // 5, so one dot is still drawn.
                        if (this.loadingFrame > -1) {
                            ++this.loadingFrame;
                        }
                        String string = "";
                        if (this.loadingFrame % 20 < 5) {
                            string = " .";
                        } else if (this.loadingFrame % 20 < 10) {
                            string = " . .";
                        } else if (this.loadingFrame % 20 < 15) {
                            string = " . . .";
                        }
                        TextRenderer.drawText(this.graphics, new StringBuffer().append("\u0110ang n\u1ea1p d\u1eef li\u1ec7u").append(string).toString(), 10, this.getWidth() / 2 - 50, this.getHeight() / 2);
                        // Count 1 drops finishImage and the large background images before
                        // anything new is loaded.
                        if (this.loadingFrame == 1) {
                            this.finishImage = null;
                            if (this.backgroundImage != null) {
                                this.backgroundImage = null;
                            }
                            if (this.levelUpImage != null) {
                                this.levelUpImage = null;
                            }
                            if (this.gameOverImage != null) {
                                this.gameOverImage = null;
                            }
                            break;
                        }
                        // From here to count 26 the loading steps match state 12 and skip any
                        // image that is still loaded.
                        if (this.lightImage == null && this.loadingFrame == 2) {
                            if (this.screenSize == 1) {
                                this.lightImage = Image.createImage("/light.png");
                                break;
                            }
                            this.lightImage = ImageScaler.scaleImage(Image.createImage("/light.png"), this.scale, 1);
                            break;
                        }
                        if (this.toolImage == null && this.loadingFrame == 4) {
                            if (this.screenSize == 1) {
                                this.toolImage = Image.createImage("/tool.png");
                                break;
                            }
                            this.toolImage = ImageScaler.scaleImage(Image.createImage("/tool.png"), this.scale, 1);
                            break;
                        }
                        if (this.yellowBrickImage == null && this.loadingFrame == 6) {
                            if (this.screenSize == 1) {
                                this.yellowBrickImage = Image.createImage("/yellow-brick.png");
                            } else {
                                this.yellowBrickImage = ImageScaler.scaleImage(Image.createImage("/yellow-brick.png"), this.scale, 1);
                            }
                            this.brickSize = this.yellowBrickImage.getWidth();
                            break;
                        }
                        if (this.pinkBrickImage == null && this.loadingFrame == 8) {
                            if (this.screenSize == 1) {
                                this.pinkBrickImage = Image.createImage("/pink-brick.png");
                            } else {
                                this.pinkBrickImage = ImageScaler.scaleImage(Image.createImage("/pink-brick.png"), this.scale, 1);
                            }
                            this.brickSize = this.pinkBrickImage.getWidth();
                            break;
                        }
                        if (this.matsImage == null && this.loadingFrame == 10) {
                            if (this.screenSize == 1) {
                                this.matsImage = Image.createImage("/mats.png");
                                break;
                            }
                            this.matsImage = ImageScaler.scaleImage(Image.createImage("/mats.png"), this.scale, 1);
                            break;
                        }
                        if (this.secondLampImage == null && this.loadingFrame == 12) {
                            if (this.screenSize == 1) {
                                this.secondLampImage = Image.createImage("/lamp_.png");
                                break;
                            }
                            this.secondLampImage = ImageScaler.scaleImage(Image.createImage("/lamp_.png"), this.scale, 1);
                            break;
                        }
                        if (this.bedImage == null && this.loadingFrame == 14) {
                            if (this.screenSize == 1) {
                                this.bedImage = Image.createImage("/bed.png");
                                break;
                            }
                            this.bedImage = ImageScaler.scaleImage(Image.createImage("/bed.png"), this.scale, 1);
                            break;
                        }
                        if (this.chairImage == null && this.loadingFrame == 16) {
                            if (this.screenSize == 1) {
                                this.chairImage = Image.createImage("/chair.png");
                                break;
                            }
                            this.chairImage = ImageScaler.scaleImage(Image.createImage("/chair.png"), this.scale, 1);
                            break;
                        }
                        if (this.woodImage == null && this.loadingFrame == 18) {
                            if (this.screenSize == 1) {
                                this.woodImage = Image.createImage("/wood.png");
                                break;
                            }
                            this.woodImage = ImageScaler.scaleImage(Image.createImage("/wood.png"), this.scale, 1);
                            break;
                        }
                        if (this.saunaImage == null && this.loadingFrame == 20) {
                            if (this.screenSize == 1) {
                                this.saunaImage = Image.createImage("/sauna.png");
                                break;
                            }
                            this.saunaImage = ImageScaler.scaleImage(Image.createImage("/sauna.png"), this.scale, 1);
                            break;
                        }
                        if (this.careSprite == null && this.loadingFrame == 22) {
                            if (this.screenSize == 1) {
                                this.careSprite = new Sprite(Image.createImage("/care2.png"), 18, 18);
                                break;
                            }
                            Image image = ImageScaler.scaleImage(Image.createImage("/care2.png"), this.scale, 4);
                            this.careSprite = new Sprite(image, image.getWidth() / 4, image.getHeight());
                            break;
                        }
                        if (this.player == null && this.loadingFrame == 24) {
                            if (this.screenSize == 1) {
                                this.player = new BubbleSprite(Image.createImage("/sami.png"), this);
                                break;
                            }
                            if (this.screenSize == 2) {
                                this.player = new BubbleSprite(Image.createImage("/sami-172.png"), this);
                                break;
                            }
                            this.player = new BubbleSprite(Image.createImage("/sami-128.png"), this);
                            break;
                        }
                        if (this.missionImage == null && this.loadingFrame == 26) {
                            if (this.screenSize == 1) {
                                this.missionImage = Image.createImage("/mission.png");
                                break;
                            }
                            if (this.screenSize == 2) {
                                this.missionImage = Image.createImage("/mission-172.png");
                                break;
                            }
                            this.missionImage = Image.createImage("/mission-128.png");
                            break;
                        }
                        // After count 26 the next state is chosen: level 0 moves to level 1 and
                        // state 0; level 2 without campaignMode goes to state 6; otherwise, if
                        // gameOver is true, state 10; otherwise the next level begins in state
                        // 0. For example, level 1 with gameOver false becomes level 2 in state
                        // 0.
                        if (this.loadingFrame > 26) {
                            if (this.level == 0) {
                                this.level = 1;
                                PlayCanvas.tick = 0;
                                this.state = 0;
                            } else if (this.level == 2 && !this.campaignMode) {
                                this.state = 6;
                            } else if (this.gameOver) {
                                this.state = 10;
                            } else {
                                PlayCanvas.tick = 0;
                                ++this.level;
                                this.state = 0;
                            }
                            // The counter is left at -1, which stops the counting above, so the
                            // code that enters state 15 again must reset it.
                            this.loadingFrame = -1;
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
                    // printed and the code continues to place whatever speaker holds.
                    this.speaker = new SpeakerAnimation(this.screenSize, this.scale);
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                switch (this.screenSize) {
                    case 1: {
                        // The offset depends on the layout: (10, 66) on 1, (10, 50) on 2, (8, 35)
                        // on 3.
                        this.speaker.setPosition(10, 66);
                        break;
                    }
                    case 2: {
                        this.speaker.setPosition(10, 50);
                        break;
                    }
                    case 3: {
                        this.speaker.setPosition(8, 35);
                        break;
                    }
                }
                // flipped is set to true after the grid is placed.
                this.flipped = true;
                break;
            }
            case 2: {
                // The first tonic action sets walkStep from 4 to 7 and adds one tonic; every later one
                // adds two.
                if (this.walkStep == 4) {
                    this.walkStep = 7;
                    ++this.tonicCount;
                    break;
                }
                this.tonicCount += 2;
                break;
            }
            case 3: {
                // With leftMidTotal above 60 the five stats are set to 50 and every sprite is capped;
                // otherwise one upgrade tool is added. A value of exactly 60 takes the second
                // branch.
                if (this.leftMidTotal > 60) {
                    this.leftMidTotal = 50;
                    this.leftLowTotal = 50;
                    this.rightMidTotal = 50;
                    this.rightLowTotal = 50;
                    this.centerTotal = 50;
                    for (int i = 0; i < this.sprites.size(); ++i) {
                        AnimatedSprite animatedSprite;
                        // Only the remaining fields above 60 are lowered to 50, so a
                        // value of 40 stays 40; the total fields are set to 50 in every case.
                        if ((animatedSprite = (AnimatedSprite)this.sprites.elementAt(i)).leftMidRemaining > 60) {
                            animatedSprite.leftMidRemaining = 50;
                        }
                        if (animatedSprite.leftLowRemaining > 60) {
                            animatedSprite.leftLowRemaining = 50;
                        }
                        if (animatedSprite.rightMidRemaining > 60) {
                            animatedSprite.rightMidRemaining = 50;
                        }
                        if (animatedSprite.rightLowRemaining > 60) {
                            animatedSprite.rightLowRemaining = 50;
                        }
                        if (animatedSprite.centerRemaining > 60) {
                            animatedSprite.centerRemaining = 50;
                        }
                        animatedSprite.leftMidTotal = 50;
                        animatedSprite.leftLowTotal = 50;
                        animatedSprite.rightMidTotal = 50;
                        animatedSprite.rightLowTotal = 50;
                        animatedSprite.centerTotal = 50;
                    }
                    break;
                }
                ++this.upgradeToolCount;
                break;
            }
            case 4: {
                // When currentGoal equals the goal exactly, the goal goes up by 400 and two clocks
                // are added, so a goal of 1000 becomes 1400; any other amount adds three clocks
                // and leaves the goal as it is.
                if (this.currentGoal == this.goals[this.level]) {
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
                this.cleanerCount += 5;
                break;
            }
            case 7: {
                this.cakeCount += 5;
            }
        }
    }
}
