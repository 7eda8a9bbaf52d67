/*
 * Sets up and draws the play screen of a spa-shop game on a MIDP GameCanvas. resetLevel clears the
 * per-level state and picks the money target, goal, intro text, panel height and which customer
 * slots are open. drawTutorial runs a scripted intro timed by the shared static tick, spawning
 * customer sprites into the slots one at a time and showing key hints through drawBanner and
 * drawSpeechBubble. drawDirt draws a marker at one of five fixed spots. Images are loaded on first
 * use and kept in fields, and drawTutorial depends on the layer manager and sprite vector that
 * resetLevel recreates.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

/**
 * The static tick, screenWidth and screenHeight fields are shared by every instance, and the
 * drawing code uses them for timing and placement.
 */
public final class PlayCanvas extends GameCanvas implements Runnable
{
    private SunnetMIDlet midlet;
    private String label;
    private boolean paused;
    private String[] labels;
    private int focusedMenuItem;
    private int savedScore;
    private int currentGoal;
    private boolean canAdvance;
    private String[] messageHeads;
    private String[] messageTails;
    private int barWidth;
    private boolean isBusy;
    private int serveCount;
    /**
     * Number of open customer slots. resetLevel sets it to 6 on level 0 and 3 on level 1; any
     * other level keeps the value it already had.
     */
    private int chairCount = 3;
    private boolean flipped;
    /**
     * Starts at 4, and resetLevel sets it back to 4 for each level.
     */
    private int fps = 4;
    /**
     * Every drawing method draws through this field, so it must be assigned before any of them is
     * called.
     */
    public Graphics graphics;
    public int state;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Drives the tutorial timeline, the blinking and the speech-bubble animation; drawTutorial
     * reads it but never advances it.
     */
    public static int tick;
    private int panelHeight;
    public int level;
    public int score;
    private int income;
    private int lastScore;
    /**
     * Both arrays are indexed by level, so each must be longer than the highest level reached or
     * resetLevel throws.
     */
    private int[] levelTargets;
    private int[] goals;
    private int barTimer;
    /**
     * Scale factor passed to ImageScaler.scaleImage when the canvas is narrower than 200 pixels.
     */
    public float scale;
    private boolean customerActive;
    public boolean introShown = false;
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
    private Font font2;
    private Image bgImage;
    private Image girl1Image;
    private Image girl2Image;
    public Image bubbleLeft;
    public Image bubbleRight;
    private Image backgroundImage;
    private Image boxImage;
    private Image bagImage;
    private Image dirtImage;
    private Image flagImage;
    /**
     * resetLevel starts the bag and box at the right screen edge and the background fully off the
     * left edge with 20 pixels of gap.
     */
    private int backgroundX;
    private int boxX;
    private int bagX;
    private BubbleSprite bubble;
    /**
     * resetLevel rounds both coordinates to a multiple of 4.
     */
    private int originX;
    private int originY;
    private int hairDone;
    private int drinkDone;
    private int blinkTimer;
    private boolean[] keyFlags;
    private LayerManager layers;
    private Vector sprites;
    /**
     * One flag per customer slot, and at least six entries are needed because indexes 0 to 5 are
     * used; true means the slot is taken or blocked.
     */
    private boolean[] slotUsed;
    private int activeSlot;
    private int selectedSlot;
    private boolean blinkOn;
    private boolean blink;
    private boolean waterShown;
    private boolean[] barShown;
    private int pauseTicks;
    private boolean[] barPending;
    private boolean finished;
    private int girlStat1;
    private int girlStat2;
    private int attack;
    private int contrast;
    private int girlStat5;
    private int cooldown1;
    private int cooldown2;
    private int cooldown3;
    private int cooldown4;
    private int cooldown5;
    private int cooldown6;
    private int cooldown7;
    private int cooldown8;
    private int cooldown9;
    private int cooldown10;
    private int highScore;
    private int coinsSpent;
    private int coinsEarned;
    private int itemsBought;
    private int itemsSold;
    /**
     * keyDown, barShown and barPending each need at least five entries, because resetLevel clears
     * indexes 0 to 4 of each.
     */
    private boolean[] keyDown;
    
    /**
     * Puts every per-level field back to its starting value for the current level. It requires
     * bubble, messageHeads, messageTails, sprites and the slot and flag arrays to be created
     * already.
     */
    private void resetLevel() {
        if (this.flagImage != null) {
            this.flagImage = null;
        }
        this.originX = (super.getWidth() - this.bubble.getWidth()) / 2;
        this.originY = (super.getHeight() - this.bubble.getHeight()) / 2;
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
        this.pauseTicks = 0;
        this.introShown = false;
        this.paused = false;
        this.barShown[0] = false;
        this.barShown[1] = false;
        this.barShown[2] = false;
        this.barShown[3] = false;
        this.barShown[4] = false;
        this.keyDown[0] = false;
        this.keyDown[1] = false;
        this.keyDown[2] = false;
        this.keyDown[3] = false;
        this.keyDown[4] = false;
        this.serveCount = 0;
        this.income = 0;
        this.lastScore = 0;
        this.activeSlot = 0;
        this.fps = 4;
        this.blinkTimer = 0;
        this.finished = false;
        this.cooldown1 = 0;
        this.cooldown2 = 0;
        this.cooldown3 = 0;
        this.cooldown4 = 0;
        this.cooldown5 = 0;
        this.cooldown6 = 0;
        this.cooldown7 = 0;
        this.cooldown8 = 0;
        this.cooldown9 = 0;
        this.cooldown10 = 0;
        // These totals start at -1 rather than 0.
        this.highScore = -1;
        this.coinsSpent = -1;
        this.coinsEarned = -1;
        this.itemsBought = -1;
        this.itemsSold = -1;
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
        final int nextInt = new Random().nextInt(this.messageHeads.length);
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
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            case 5: {
                this.levelTargets[5] = 712;
                this.goals[5] = 3500;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            case 6: {
                this.levelTargets[6] = 843;
                this.goals[6] = 3800;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            case 7: {
                this.levelTargets[7] = 1023;
                this.goals[7] = 4500;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            case 8: {
                this.levelTargets[8] = 1255;
                this.goals[8] = 4800;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            case 9: {
                this.levelTargets[9] = 1598;
                this.goals[9] = 5400;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            case 10: {
                this.levelTargets[10] = 2000;
                this.goals[10] = 6000;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
            default: {
                // Past level 10, odd levels get a larger step than even ones: level 11 gives 2000
                // + 2*357 = 2714 and a goal of 6000 + 2*1100 = 8200, while level 12 gives 2357 and
                // 7100.
                this.levelTargets[this.level] = 2000 + (1 + this.level % 2) * 357;
                this.goals[this.level] = 6000 + (1 + this.level % 2) * 1100;
                this.label = this.messageHeads[nextInt] + this.levelTargets[this.level] + "$" + this.messageTails[nextInt];
                break;
            }
        }
        // Only the current level's goal is copied into currentGoal.
        this.currentGoal = this.goals[this.level];
        // The panel grows with the level, from 130 on the first four levels to 160 from level 11
        // on.
        switch (this.level) {
            case 0:
            case 1:
            case 2:
            case 3: {
                this.panelHeight = 130;
                break;
            }
            case 4: {
                this.panelHeight = 140;
                break;
            }
            case 5:
            case 6: {
                this.panelHeight = 150;
                break;
            }
            case 7:
            case 8:
            case 9: {
                this.panelHeight = 150;
                break;
            }
            case 10: {
                this.panelHeight = 155;
                break;
            }
            default: {
                this.panelHeight = 160;
                break;
            }
        }
        this.customerActive = false;
        this.barPending[0] = false;
        this.barPending[1] = false;
        this.barPending[2] = false;
        this.barPending[3] = false;
        this.barPending[4] = false;
        // A new ten-entry array drops any key state left from the last level.
        this.keyFlags = new boolean[10];
        this.waterShown = false;
        this.hairDone = 0;
        this.drinkDone = 0;
        // The old sprites are removed and a new vector and layer manager are made, so no customer
        // from the last level carries over.
        this.sprites.removeAllElements();
        this.sprites = new Vector<AnimatedSprite>();
        this.layers = null;
        this.layers = new LayerManager();
        this.selectedSlot = -1;
        this.blink = false;
        // Positions are reset only for images that are loaded, because an unloaded image has no
        // width to use.
        if (this.bagImage != null) {
            this.bagX = super.getWidth();
        }
        if (this.boxImage != null) {
            this.boxX = super.getWidth();
        }
        if (this.backgroundImage != null) {
            this.backgroundX = 0 - this.backgroundImage.getWidth() - 20;
        }
        // Every AnimatedSprite that drawTutorial creates receives these five values, so they start
        // at 100 on each level.
        this.girlStat1 = 100;
        this.girlStat2 = 100;
        this.attack = 100;
        this.contrast = 100;
        this.girlStat5 = 100;
        // For a 176x208 screen this gives originX = 352/5 = 70 and originY = 3120/32 = 97, before
        // the rounding below.
        this.originX = 2 * PlayCanvas.screenWidth / 5;
        this.originY = 15 * PlayCanvas.screenHeight / 32;
        // Align the origin to a multiple of 4
        if (this.originX % 4 == 1) {
            --this.originX;
        }
        else if (this.originX % 4 == 2) {
            this.originX -= 2;
        }
        else if (this.originX % 4 == 3) {
            ++this.originX;
        }
        if (this.originY % 4 == 1) {
            --this.originY;
        }
        else if (this.originY % 4 == 2) {
            this.originY -= 2;
        }
        else if (this.originY % 4 == 3) {
            ++this.originY;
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
            this.blinkOn = !this.blinkOn;
        }
        // This colour only affects the outline rectangles, because drawBanner sets its own
        // colours.
        if (this.blinkOn) {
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
                    // The money hint appears only once tick is past moneyDueTick and isBusy is
                    // false.
                    if (this.moneyDueTick >= PlayCanvas.tick || this.isBusy) {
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
                    if (this.moneyDueTick >= PlayCanvas.tick || this.isBusy) {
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
                    // The final hair hint appears when either hairDone or drinkDone equals 1 and
                    // isBusy is false.
                    if ((this.hairDone != 1 && this.drinkDone != 1) || this.isBusy) {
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
            // Each customer gets the shared stat values, the flipped flag and its own pair of slot
            // numbers, which are 1 and 2 here.
            final AnimatedSprite animatedSprite = new AnimatedSprite(this.girl1Image, this, 1, 2, false, this.girlStat1, this.girlStat2, this.attack, this.contrast, this.girlStat5, this.flipped);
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
            final AnimatedSprite animatedSprite2 = new AnimatedSprite(this.girl2Image, this, 2, 3, false, this.girlStat1, this.girlStat2, this.attack, this.contrast, this.girlStat5, this.flipped);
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
            final AnimatedSprite animatedSprite3 = new AnimatedSprite(this.girl2Image, this, 0, 1, false, this.girlStat1, this.girlStat2, this.attack, this.contrast, this.girlStat5, this.flipped);
            this.layers.insert(animatedSprite3, 0);
            this.sprites.addElement(animatedSprite3);
            this.slotUsed[1] = false;
            this.slotUsed[4] = true;
            final ScreenPoint pickSpot3 = this.pickSpot();
            animatedSprite3.setPosition(pickSpot3.x, pickSpot3.y);
            animatedSprite3.setVisible(true);
            this.tutorialStage = 3;
        }
        // Once the third customer is gone the tutorial ends by setting state 6; the stage can only
        // be 3 after tick 250 has passed.
        if (this.sprites.size() == 0 && this.tutorialStage == 3) {
            this.state = 6;
        }
        // The "MENU >>" bubble is drawn last in every frame, so it appears on top of the captions.
        this.drawSpeechBubble("MENU >>");
    }
    
    /**
     * Draws text in a white, rounded, horizontally centred box at a fixed height of 127, with
     * black text one pixel lower.
     */
    private void drawBanner(final String s) {
        this.graphics.setColor(255, 255, 255);
        // A space is added on each side of the text to give padding. If the padded text is 100
        // pixels wide on a 176-pixel screen, the box starts at x = 38. An arc equal to the box
        // height gives fully rounded ends.
        this.graphics.fillRoundRect((PlayCanvas.screenWidth - this.font2.stringWidth(" " + s + " ")) / 2, 127, this.font2.stringWidth(" " + s + " "), this.font2.getHeight() + 2, this.font2.getHeight() + 2, this.font2.getHeight() + 2);
        this.graphics.setColor(0, 0, 0);
        this.graphics.drawString(" " + s + " ", (PlayCanvas.screenWidth - this.font2.stringWidth(" " + s + " ")) / 2, 128, 0);
    }
    
    /**
     * Draws three bubble images stacked in the bottom-right corner, with text right-aligned over
     * them, and swaps between two layouts to animate them.
     */
    private void drawSpeechBubble(final String s) {
        // Both images are loaded the first time only, since only bubbleLeft is checked. On narrow
        // screens they are scaled once and the scaled versions are kept.
        if (this.bubbleLeft == null) {
            try {
                this.bubbleLeft = Image.createImage("/bubble1.png");
                this.bubbleRight = Image.createImage("/bubble2.png");
            }
            catch (IOException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            if (this.getWidth() < 200) {
                this.bubbleLeft = ImageScaler.scaleImage(this.bubbleLeft, this.scale, 1);
                this.bubbleRight = ImageScaler.scaleImage(this.bubbleRight, this.scale, 1);
            }
        }
        // The bubble layout changes every 10 ticks, and the image order is always left, right,
        // left.
        if (PlayCanvas.tick % 20 < 10) {
            this.graphics.drawImage(this.bubbleLeft, PlayCanvas.screenWidth - this.bubbleLeft.getWidth(), this.getHeight() - this.bubbleLeft.getHeight(), 0);
            this.graphics.drawImage(this.bubbleRight, PlayCanvas.screenWidth - this.bubbleRight.getWidth() - 10, this.getHeight() - this.bubbleRight.getHeight() - 5, 0);
            this.graphics.drawImage(this.bubbleLeft, PlayCanvas.screenWidth - this.bubbleLeft.getWidth() - 20, this.getHeight() - this.bubbleLeft.getHeight() + 5, 0);
        }
        else {
            this.graphics.drawImage(this.bubbleLeft, PlayCanvas.screenWidth - this.bubbleLeft.getWidth() - 15, this.getHeight() - this.bubbleLeft.getHeight() - 5, 0);
            this.graphics.drawImage(this.bubbleRight, PlayCanvas.screenWidth - this.bubbleRight.getWidth() - 5, this.getHeight() - this.bubbleRight.getHeight(), 0);
            this.graphics.drawImage(this.bubbleLeft, PlayCanvas.screenWidth - this.bubbleLeft.getWidth() - 4, this.getHeight() - this.bubbleLeft.getHeight() + 3, 0);
        }
        // The byte array has one entry per character because TextRenderer works on bytes. The text
        // sits 5 pixels from the right edge and 18 pixels above the bottom.
        final byte[] array = new byte[s.length()];
        TextRenderer.toBytes(s, array);
        // Every 5 ticks the sixth argument to TextRenderer.drawBytes alternates between 0 and 10;
        // the position stays the same.
        if (PlayCanvas.tick % 10 < 5) {
            TextRenderer.drawBytes(this.graphics, array, 0, s.length(), (byte)0, 0, PlayCanvas.screenWidth - TextRenderer.bytesWidth(array, 0, s.length(), (byte)0) - 5, this.getHeight() - 18);
        }
        else {
            TextRenderer.drawBytes(this.graphics, array, 0, s.length(), (byte)0, 10, PlayCanvas.screenWidth - TextRenderer.bytesWidth(array, 0, s.length(), (byte)0) - 5, this.getHeight() - 18);
        }
    }
    
    /**
     * Draws the dirt image at a fixed spot chosen by n. The image is loaded and, on screens
     * narrower than 200 pixels, scaled once.
     */
    private void drawDirt(final int n) {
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
        // Only 1, 4, 6, 7 and 9 have a spot, and any other n draws nothing. For n = 6 on 176x208
        // the image goes at 2816/20 = 140 and 2080/20 = 104.
        switch (n) {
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
}
