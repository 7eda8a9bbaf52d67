/*
 * Sets up the state of a full-screen MIDP GameCanvas that is also declared Runnable. The
 * constructor chooses one of three layout sizes from the device width, works out a scale factor
 * and loads the HUD image. It also builds a fixed 15 by 10 tile grid, six button positions, a
 * LayerManager with a sprite Vector, two text tables and a six-character bar. Most state lives in
 * instance fields, but screenWidth, screenHeight and tick are static, so every instance shares
 * them and each new construction resets them. Construction itself starts no thread.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class PlayCanvas extends GameCanvas implements Runnable {
    private SunnetMIDlet midlet;
    private String label;
    private boolean paused;
    private int counter;
    private String[] labels;
    private int labelIndex;
    private int labelCount;
    private int labelX;
    private int labelY;
    private int countType0;
    private int countType2;
    private int coins;
    private int countType4;
    private int bonus;
    private int selectedItem;
    private int savedLevel;
    private int moneyEarned;
    private int copyIndex;
    private String displayText;
    private char[] bar;
    private int cursorPos;
    private int charStep;
    private int currentLevel;
    private boolean canAdvance;
    private String[] customerNames;
    private String[] messages;
    /**
     * Starts true while most other flags start false, so code that tests it sees a ready state
     * before anything has set it.
     */
    private boolean charReady = true;
    private int barWidth;
    private int comboCount;
    private boolean isBusy;
    /**
     * Zero until set elsewhere; no countdown is armed at construction.
     */
    private int deadline = 0;
    private int animTick;
    private int pendingLoad;
    private String dialogText;
    private int dialogX;
    private int dialogY;
    private String hintText;
    private boolean isRunning = true;
    private int chairCount = 3;
    private SpeakerAnimation speaker;
    private boolean flipped;
    /**
     * Starts at 4 here, while frameDelay is set to 20 in the constructor; the two are kept in
     * separate fields.
     */
    private int fps = 4;
    public Graphics graphics;
    public boolean running;
    private int frameDelay;
    public int screenSize;
    public int state;
    public boolean levelPending;
    /**
     * Holds the bucketed layout size (240x320, 172x220 or 128x160), not necessarily the real
     * display size.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int tick;
    private int panelHeight;
    public int level;
    public int score;
    private int income;
    private int lastScore;
    private int brickSize;
    private int actionType;
    private int[] levelTargets;
    private int[] goals;
    private int barTimer;
    /**
     * Real display width divided by 240, so a 176-pixel-wide screen gives about 0.733 and a
     * 240-pixel screen gives 1.0.
     */
    public float scale;
    private boolean customerActive;
    public boolean introShown = false;
    private int spare;
    private int phaseD = 0;
    private int bonusTotal = 0;
    private int massageStep = 0;
    private int missCount = 0;
    private int moneyDueTick = 0;
    private Font font;
    private Font font2;
    private Image toolImage;
    private Image heartImage;
    private Image careImage;
    private Image fireImage;
    private Image lampImage;
    private Image lightImage;
    private Image bgImage;
    private Image buttonImage;
    private Image waterImage;
    private Image cleanImage;
    private Image cakeImage;
    private Image girl1Image;
    private Image arrowImage;
    private Image yellowBrickImage;
    private Image pinkBrickImage;
    private Image matsImage;
    private Image cupImage;
    private Image bottleImage;
    private Image bedImage;
    private Image chairImage;
    private Image woodImage;
    private Image saunaImage;
    public Image bubbleLeft;
    public Image bubbleRight;
    private Image backgroundImage;
    private Image extraImage2;
    private Image boxImage;
    private Image bagImage;
    private Image missionImage;
    private Image chairPailImage;
    private Image pailImage;
    private Image dirtImage;
    private Image flagImage;
    private Image frameImage;
    private Image hudImage;
    private Image bgImage1;
    private Image tonicImage;
    private Image smokeImage;
    private Image toolUpgradeImage;
    private Image clockImage;
    private Image bufferImageC;
    private Image creditsImage;
    private int actorX;
    private int actorY;
    private int actorSpeed;
    private int actorState;
    private int actorTimer;
    public int drinkCount;
    public int bottleCount;
    public int cakeCount;
    public Sprite careSprite;
    private BubbleSprite player;
    private int originX;
    private int originY;
    private int angle;
    private int frameIndex;
    private int animTick2;
    private int drinkDone;
    private int blinkTimer;
    private boolean[] keyFlags;
    private LayerManager layers;
    private Vector sprites;
    private boolean[] slotUsed;
    private ScreenPoint[] buttons;
    private int activeSlot;
    private int cursorX;
    private int cursorY;
    private int selectedSlot;
    private boolean blinkOn;
    private boolean blinkOn2;
    private boolean blink;
    private boolean hold;
    public boolean awaitingType4;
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
    private boolean[] barShown;
    public boolean isBuyAvailable;
    public boolean doneType4;
    public boolean doneType7;
    private int pauseTicks;
    private boolean flip;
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
    private int comboBonus;
    private int cooldown7;
    private int cooldown8;
    private int cooldown9;
    private int cooldown10;
    private int highScore;
    private int coinsSpent;
    private int coinsEarned;
    private int itemsBought;
    private int itemsSold;
    private Image finishImage;
    private boolean doneA;
    private boolean doneB;
    private boolean doneC;
    private boolean doneD;
    private boolean doneE;
    private boolean[] keyDown;
    private int[][] tileMap;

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
        girlStat1 = 100;
        girlStat2 = 100;
        attack = 100;
        contrast = 100;
        girlStat5 = 100;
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
        customerNames = new String[]{
                "Nhanh lên nào! Mục tiêu là ",
                "Mục tiêu là ",
                "Mua thêm nước tăng lực để giúp Sami phục vụ nhanh hơn nhé. Mục tiêu ",
                "Radio vui vẻ giúp khách hàng kiên nhẫn chờ đợi lâu hơn đấy. Mục tiêu ",
                "Mục tiêu ",
                "Nâng cấp để rút ngắn thời gian sử dụng tất cả các dịch vụ nào. Mục tiêu "};
        // Six trailing texts, the same count as the lead-ins; some entries are empty.
        messages = new String[]{" đấy nhé!", ". Sami hãy cố gắng vượt qua nhé",
                "", "", ". Mua đồng hồ để bạn có nhiều thời gian phục vụ hơn nào", ""};
        // hudImage has no initializer, so this check always passes during construction.
        // Image.createImage throws IOException if the resource is absent, and that escapes through
        // the constructor's throws clause.
        if (hudImage == null) {
            hudImage = Image.createImage("/time.png");

        }
        keyDown = new boolean[5];

        new ScreenPoint();
        // Eleven slot flags, all false initially.
        slotUsed = new boolean[11];
        buttons = new ScreenPoint[7];
        // Six buttons form a 2 by 3 grid at x = 1/2, 13/20 and 4/5 of screenWidth and y = 1/16 and
        // 3/16 of screenHeight. On the 240x320 layout this gives x = 120, 156 and 192 and y = 20
        // and 60, because the multiplication happens before the integer division.
        buttons[0] = new ScreenPoint(screenWidth / 2, screenHeight / 16);
        buttons[1] = new ScreenPoint(13 * screenWidth / 20, screenHeight / 16);
        buttons[2] = new ScreenPoint(4 * screenWidth / 5, screenHeight / 16);
        buttons[3] = new ScreenPoint(screenWidth / 2, 3 * screenHeight / 16);
        buttons[4] = new ScreenPoint(13 * screenWidth / 20, 3 * screenHeight / 16);
        buttons[5] = new ScreenPoint(4 * screenWidth / 5, 3 * screenHeight / 16);
        // The seventh entry sits at (-1, -1), outside the drawable area.
        buttons[6] = new ScreenPoint(-1, -1);

        layers = new LayerManager();
        sprites = new Vector();
        // Starts at -1, which is outside the valid index range of both slotUsed and buttons.
        selectedSlot = -1;


        // Fills the bar to read "_-----", an underscore followed by five dashes.
        bar = new char[6];
        bar[0] = '_';

        // The field copyIndex doubles as the loop counter and is left at 6 once the loop ends.
        copyIndex = 1;
        while (copyIndex < 6) {
            bar[copyIndex] = '-';
            copyIndex++;
        }
        // Starts as an empty string rather than null, so it can be concatenated or measured
        // without a null check.
        displayText = "";

    }

}
