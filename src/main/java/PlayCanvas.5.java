/*
 * Draws and drives a game screen: a sliding level-up intro and outro, the items held by the
 * player's sprite, girl sprites placed on free spots, the player's step-by-step walk to a numbered
 * spot where stock is handed out, and a blinking selection frame. The methods share state through
 * fields: actorX and actorState for the slide, displayMonster and xy for which spots are taken,
 * lastX, lastY, dX and dY for movement, iClick and isDrink for the two held slots, and the stock
 * counters. Images load on first use and are kept in fields, so drawing methods can throw
 * IOException on their first call. Everything paints on the public graphics field, which must be
 * set before any draw method runs, and drawIntro must run before drawOutro.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

public final class PlayCanvas extends GameCanvas implements Runnable {
    private SunnetMIDlet midlet;

    private int keyState;
    private int prevKeyState;
    private int frameCount;
    private int waitCount;

    /** position and text of the info message */
    private int infoX;
    private int infoY;
    private String infoText;

    /**
     * Not read here except to pass it unchanged into every AnimatedSprite.
     */
    private boolean bik;
    /**
     * Pixels moved per moveToSpot call, and also the distance within which a coordinate snaps to
     * its target.
     */
    private int fps = 4;

    /**
     * define screen
     */
    public Graphics graphics;
    /**
     * Layout variant 1, 2 or 3; it picks item offsets in drawHedgehog, frame size in drawSelector
     * and the message position. Any other value draws none of those.
     */
    public int width;
    public static int screenWidth;
    public static int screenHeight;
    public static int tick;
    public int level; // level of game

    /**
     * Factor handed to ImageScaler for item images when the canvas is narrower than 200 pixels.
     */
    public float scale;

   /** Images define */
    private Image waterImage, cleanImage, cakeImage;
    private Image girl1Image;  // first image girl
    private Image arrowImage;  // second image girl
    private Image backgroundImage;
    private Image extraImage2; //LEVEL UP!

   /** Sprite */
    private int actorX;
    /**
     * X of the level-up banner, despite its name; it starts at the right edge and moves left.
     */
    private int actorState;

    /**
     * Stock counters that moveToSpot decrements: gallonWater at spot 8 (cake), numberBottles at
     * spot 5, numberCan at spot 0 (clean item).
     */
    public int gallonWater;
    public int numberBottles; // số lượng nước đóng chai
    public int numberCan;

    private BubbleSprite player1; // player's sprite

    /**
     * Player position that moveToSpot changes by one step per call.
     */
    private int lastX, lastY;
    /**
     * Note the crossing: dY is added to lastX and dX to lastY.
     */
    private int dY, dX;

    /**
     * The two held slots, 0 meaning empty and 1, 2, 3 meaning water, clean and cake; drawHedgehog
     * draws iClick on the left of the player and isDrink on the right.
     */
    private int iClick, isDrink;

    private int duration;

    private LayerManager layerManager;
    private Vector imgMonsters;
    /**
     * Taken flags for spots 0 to 5, set by pickSpot; spot 6 has no flag.
     */
    private boolean[] displayMonster;
    /**
     * Spot coordinates: indices 0 to 5 are the regular spots and index 6 is the fallback when all
     * six are taken.
     */
    private ScreenPoint[] xy;
    /**
     * Selector index 0 to 10 read by drawSelector; other values leave the frame where it last was.
     */
    private int position;
    private int bord, bp;
    /**
     * Blink phase of the selector, flipped by drawSelector.
     */
    private boolean kc;
    private boolean kure;
    /**
     * Kept between spawns so levels that negate it make successive girls alternate facing.
     */
    private boolean mirror;
    /**
     * Becomes true once drawOutro has moved the background past the right edge; nothing here
     * clears it.
     */
    private boolean bstate;
    /**
     * Passed through unchanged to each AnimatedSprite.
     */
    private int ms, mi, mu, mlv, ma;

    /**
     * Each call moves the background 15 pixels right and the banner 15 pixels left until each is
     * within 15 of centre, then snaps it to centre. Example with width 240 and a 200-wide
     * background: start at -220, target 20, threshold 5; after fourteen steps it reaches -10, the
     * next step gives 5, and since 5 is not below 5 the following call snaps it to 20.
     */
    private void drawIntro() throws IOException {
        if (extraImage2 == null) {
            extraImage2 = Image.createImage("/level-up.png");	 	// LEVEL UP image
            // Banner starts at the right edge, fully off screen.
            actorState = getWidth();
        }

        if (backgroundImage == null) {
            backgroundImage = Image.createImage("/bg.png");		// Background image

            // Background starts fully off the left edge with 20 pixels to spare.
            actorX = 0 - backgroundImage.getWidth() - 20;
        }

        if (actorX < (getWidth() - backgroundImage.getWidth()) / 2 - 15) {
            actorX += 15;
        } else {
            actorX = (getWidth() - backgroundImage.getWidth()) / 2;
        }
        // vẽ màn nhìn lướt qua    <--->
        graphics.drawImage(backgroundImage, actorX, (getHeight() - backgroundImage.getHeight()) / 2, 0);

        if (actorState > (getWidth() - extraImage2.getWidth()) / 2 + 15) {
            actorState -= 15;
        } else {
            actorState = (getWidth() - extraImage2.getWidth()) / 2;
        }


        // vẽ dòng <Level Up>
        graphics.drawImage(extraImage2, actorState, (getHeight() - extraImage2.getHeight()) / 2, 0);

    }

    /**
     * Slides the background and the level-up banner off screen.
     */
    private void drawOutro() {
        // Continues from the positions drawIntro left and uses the images it loaded, so drawIntro
        // must have run at least once.
        actorX += 15;
        actorState -= 15;
        graphics.drawImage(backgroundImage, actorX, (getHeight() - backgroundImage.getHeight()) / 2, 0);
        graphics.drawImage(extraImage2, actorState, (getHeight() - extraImage2.getHeight()) / 2, 0);
        // The extra 80 pixels keep drawing until the background is well past the edge before
        // signalling the end.
        if (actorX > getWidth() + 80) {
            bstate = true;
        }
    }

    /**
     * Draws the iClick item at a left offset and the isDrink item at a right offset from the
     * player, both tuned per width; for width 1 these are (+5, +30) and (+31, +30). Both switches
     * share the cached images, so each image is loaded and scaled once whichever slot asks first.
     */
    private void drawHedgehog() throws IOException {
        // draw the items held by the player
        if (iClick > 0) {
            switch (iClick) {
                case 1:
                    if (waterImage == null) {
                        waterImage = Image.createImage("/water.png");
                        // Only screens narrower than 200 pixels get the scaled copy; wider ones
                        // keep the file's size.
                        if (getWidth() < 200) {

                            waterImage = ImageScaler.scaleImage(waterImage, scale, 1);
                        }
                    }
                    if (width == 1) {
                        graphics.drawImage(waterImage, player1.getX() + 5, player1.getY() + 30, 0);
                    } else if (width == 2) {
                        graphics.drawImage(waterImage, player1.getX() + 2, player1.getY() + 18, 0);
                    } else if (width == 3) {
                        graphics.drawImage(waterImage, player1.getX(), player1.getY() + 13, 0);
                    }
                    break;
                case 2:
                    if (cleanImage == null) {
                        cleanImage = Image.createImage("/clean.png");
                        if (getWidth() < 200) {
                            cleanImage = ImageScaler.scaleImage(cleanImage, scale, 1);
                        }
                    }
                    if (width == 1) {
                        graphics.drawImage(cleanImage, player1.getX() + 5, player1.getY() + 30, 0);
                    } else if (width == 2) {
                        graphics.drawImage(cleanImage, player1.getX() + 2, player1.getY() + 18, 0);
                    } else if (width == 3) {
                        graphics.drawImage(cleanImage, player1.getX(), player1.getY() + 13, 0);
                    }
                    break;
                case 3:
                    if (cakeImage == null) {
                        cakeImage = Image.createImage("/cake.png");
                        if (getWidth() < 200) {
                            cakeImage = ImageScaler.scaleImage(cakeImage, scale, 1);
                        }
                    }
                    if (width == 1) {
                        graphics.drawImage(cakeImage, player1.getX() + 5, player1.getY() + 30, 0);
                    } else if (width == 2) {
                        graphics.drawImage(cakeImage, player1.getX() + 2, player1.getY() + 18, 0);
                    } else if (width == 3) {
                        graphics.drawImage(cakeImage, player1.getX(), player1.getY() + 13, 0);
                    }
                    break;
            }
        }

        if (isDrink > 0) {
            switch (isDrink) {
                case 1:
                    if (waterImage == null) {
                        waterImage = Image.createImage("/water.png");
                        if (getWidth() < 200) {
                            waterImage = ImageScaler.scaleImage(waterImage, scale, 1);
                        }
                    }
                    if (width == 1) {
                        graphics.drawImage(waterImage, player1.getX() + 31, player1.getY() + 30, 0);
                    } else if (width == 2) {
                        graphics.drawImage(waterImage, player1.getX() + 21, player1.getY() + 18, 0);
                    } else if (width == 3) {
                        graphics.drawImage(waterImage, player1.getX() + 13, player1.getY() + 13, 0);
                    }
                    break;
                case 2:
                    if (cleanImage == null) {
                        cleanImage = Image.createImage("/clean.png");
                        if (getWidth() < 200) {
                            cleanImage = ImageScaler.scaleImage(cleanImage, scale, 1);
                        }
                    }
                    if (width == 1) {
                        graphics.drawImage(cleanImage, player1.getX() + 31, player1.getY() + 30, 0);
                    } else if (width == 2) {
                        graphics.drawImage(cleanImage, player1.getX() + 21, player1.getY() + 18, 0);
                    } else if (width == 3) {
                        graphics.drawImage(cleanImage, player1.getX() + 13, player1.getY() + 13, 0);
                    }

                    break;
                case 3:
                    if (cakeImage == null) {
                        cakeImage = Image.createImage("/cake.png");
                        if (getWidth() < 200) {
                            cakeImage = ImageScaler.scaleImage(cakeImage, scale, 1);
                        }
                    }
                    if (width == 1) {
                        graphics.drawImage(cakeImage, player1.getX() + 31, player1.getY() + 30, 0);
                    } else if (width == 2) {
                        graphics.drawImage(cakeImage, player1.getX() + 21, player1.getY() + 18, 0);
                    } else if (width == 3) {
                        graphics.drawImage(cakeImage, player1.getX() + 13, player1.getY() + 13, 0);
                    }

                    break;
            }

        }
    }

    /** Picks the first free spot, or spot 6 when all six are taken */
    private ScreenPoint pickSpot() {
        // The downward loop overwrites random with each free index, so the lowest free index wins;
        // with flags T,F,T,F,T,T it sets 3 then 1 and returns xy[1]. The chosen spot is then
        // marked taken; the fallback xy[6] never is, so it can be handed out again and again.
        ScreenPoint xyz = null;
        int random = 5;
        for (int k = 5; k >= 0; k--) {
            if (!displayMonster[k]) {
                random = k;
            }
        }
        if (displayMonster[0] && displayMonster[1] && displayMonster[2] &&
                displayMonster[3] && displayMonster[4] && displayMonster[5]) {
            random = -1;
        }
        switch (random) {
            case -1:
                xyz = xy[6];
                break;
            default:
                xyz = xy[random];
                break;
        }
        if (random != -1) {
            displayMonster[random] = true;
        }
        return xyz;
    }

    /** Spawns a girl sprite at the given spot */
    private void spawnGirl(ScreenPoint xyz) throws IOException {
        // nextInt() may be negative, so rand % 2 is -1, 0 or 1, and only 1 takes the first image;
        // both other values take the second.
        int rand = new Random().nextInt();
        int type = rand % 2; // picks one of the two girl images

        int frm = 0;

        // Frame count grows with level: levels 1 and 2 pick frames 0 to 2, levels 3 to 5 pick 0 to
        // 3, and higher levels pick 0 to 4. Levels 5, 7, 8 and 12 alternate mirroring and other
        // levels above 6 are always mirrored.
        switch (level) {
            case 1:
            case 2:
                frm = new Random().nextInt(3);
                mirror = false;
                break;
            case 3:
            case 4:
                frm = new Random().nextInt(4);
                mirror = false;
                break;
            case 5:
                frm = new Random().nextInt(4);
                mirror = !mirror;
                break;
            case 6:
                frm = new Random().nextInt(5);
                mirror = false;
                break;
            case 7:
            case 8:
            case 12:
                frm = new Random().nextInt(5);
                mirror = !mirror;
                break;

            default:
                frm = new Random().nextInt(5);
                mirror = true;
                break;
        }
        // Recovers the spot index by matching coordinates against xy[0] to xy[5]; a point matching
        // none of them, such as the fallback, leaves spot at 0.
        int spot = 0;
        for (int i = 0; i < 6; i++) {
            if ((xyz.x == xy[i].x) && (xyz.y == xy[i].y)) {
                spot = i;
            }
        }
        AnimatedSprite missile = null;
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
            missile = new AnimatedSprite(girl1Image, this, frm, spot, mirror, ms, mi, mu, mlv, ma, bik);
        } else {
            if (arrowImage == null) {
                arrowImage = Image.createImage("/girl2.png");
                if (getWidth() < 140) {
                    arrowImage = Image.createImage("/girl2-128.png");
                } else if (getWidth() < 190) {
                    arrowImage = Image.createImage("/girl2-172.png");
                }
            }
            missile = new AnimatedSprite(arrowImage, this, frm, spot, mirror, ms, mi, mu, mlv, ma, bik);
        }
        imgMonsters.addElement(missile);
        missile.setPosition(xyz.x, xyz.y);
        missile.setVisible(true);
        // Index 0 in a LayerManager is the layer closest to the viewer, so each new girl is drawn
        // over earlier ones.
        layerManager.insert(missile, 0);
    }

    /**
     * Called once per step: it first brings lastX to the spot, then lastY, and only once both
     * match does it act on the spot. Example with fps 4, lastX 10 and target 20: 10 goes to 14,
     * then 18, which is within 4, so the next call snaps it to 20 and later calls move y.
     */
    private void moveToSpot(int p) {
        if (lastX > ScreenPoint.positions[p].x) {
            duration = 1;
            dY = -fps;
        } else if (lastX < ScreenPoint.positions[p].x) {
            duration = 1;
            dY = fps;
        } else if (lastY > ScreenPoint.positions[p].y) {
            duration = 2;
            dX = -fps;
        } else if (lastY < ScreenPoint.positions[p].y) {
            duration = 1;
            dX = fps;
        } else {
            duration = 0;
        }
        // A snap uses a whole call and returns, so the y phase starts on the next call.
        if (lastX <= ScreenPoint.positions[p].x + fps &&
                lastX >= ScreenPoint.positions[p].x - fps) {
            if (lastX <= ScreenPoint.positions[p].x + fps &&
                    lastX >= ScreenPoint.positions[p].x - fps &&
                    lastX != ScreenPoint.positions[p].x) {
                lastX = ScreenPoint.positions[p].x;
                return;
            } else if (lastY <= ScreenPoint.positions[p].y + fps &&
                    lastY >= ScreenPoint.positions[p].y - fps) {
                if (lastY <= ScreenPoint.positions[p].y + fps &&
                        lastY >= ScreenPoint.positions[p].y - fps &&
                        lastY != ScreenPoint.positions[p].y) {
                    lastY = ScreenPoint.positions[p].y;
                    return;
                } else {
                    // Arrival runs on every call while standing on the spot; the slot checks keep
                    // a repeated call from taking a second unit of an item kind already held. Only
                    // spots 0, 5 and 8 hand anything out.
                    switch (p) {
                        // spot 0 hands out the "clean" item
                        case 0:
                            // An empty left slot is filled first; otherwise the right slot gets
                            // the item if it does not already hold it and stock remains.
                            if (iClick == 0 && numberCan > 0) {
                                if (isDrink != 2) {
                                    iClick = 2;
                                    numberCan--;
                                }
                            } else if (iClick == 2) {
                                return;
                            } else if (isDrink != 2) {
                                if (numberCan > 0) {
                                    isDrink = 2;
                                    numberCan--;
                                }
                            }
                            break;

                        case 5: // plain water; when none is left, a message suggests buying more
                            if (iClick == 0 && numberBottles > 0) {
                                if (isDrink != 1) {
                                    iClick = 1;
                                    numberBottles--;
                                }
                            } else if (iClick != 1 && isDrink != 1 && numberBottles > 0) {
                                isDrink = 1;
                                numberBottles--;
                            } else if (numberBottles == 0) {
                                infoText = "Mua thêm đồ uống";
                                if (width == 3) {
                                    infoX = 10;
                                    infoY = 50;
                                }
                            }

                            break;

                        // spot 8 hands out the cake
                        case 8:
                            if (iClick == 0 && gallonWater > 0) {
                                if (isDrink != 3) {
                                    iClick = 3;
                                    gallonWater--;
                                }
                            } else if (iClick == 3) {
                                return;
                            } else if (isDrink != 3) {
                                if (gallonWater > 0) {
                                    isDrink = 3;
                                    gallonWater--;
                                }
                            }
                            break;
                    }
                    return;
                }
            } else {
                lastY = lastY + dX;
            }
        } else {
            lastX = lastX + dY;
        }
    }
    /**
     * Draws the selection frame at the current position.
     */
    private void drawSelector() {
        // Positions 0 to 5 form two rows of three: x at 8/15, 11/16 and 5/6 of the width, y at
        // 3/32 or 7/32 of the height. Positions 6 to 10 scale fixed points from a 240 by 320
        // layout. Example: position 1 on a 240 by 320 screen gives bord 165 and bp 30.
        switch (position) {
            case 0:
                bord = 8 * screenWidth / 15;
                bp = 3 * screenHeight / 32;
                break;
            case 1:
                bord = 11 * screenWidth / 16;
                bp = 3 * screenHeight / 32;
                break;
            case 2:
                bord = 5 * screenWidth / 6;
                bp = 3 * screenHeight / 32;
                break;
            case 3:
                bord = 8 * screenWidth / 15;
                bp = 7 * screenHeight / 32;
                break;
            case 4:
                bord = 11 * screenWidth / 16;
                bp = 7 * screenHeight / 32;
                break;
            case 5:
                bord = 5 * screenWidth / 6;
                bp = 7 * screenHeight / 32;
                break;
            case 6:
                bord = 56 * screenWidth / 240;
                bp = 74 * screenHeight / 320;
                break;
            case 7:
                bord = 18 * screenWidth / 240;
                bp = 140 * screenHeight / 320;
                break;
            case 8:
                bord = 188 * screenWidth / 240;
                bp = 160 * screenHeight / 320;
                break;
            case 9:
                bord = 18 * screenWidth / 240;
                bp = 210 * screenHeight / 320;
                break;
            case 10:
                bord = 188 * screenWidth / 240;
                bp = 223 * screenHeight / 320;
                break;
        }

        if (kure) {
            // blink between blue and white
            if (tick % 3 == 1) {
                kc = !kc;
            }
            if (kc) {
                graphics.setColor(0, 0, 255);
            } else {
                graphics.setColor(255, 255, 255);
            }
        } else {
            graphics.setColor(0, 255, 0);
        }
        // Width 1 draws a 30-pixel frame with a second inner outline for double thickness; the
        // other layouts draw one outline of 24 or 15.
        if (width == 1) {
            graphics.drawRect(bord, bp, 30, 30);
            graphics.drawRect(bord + 1, bp + 1, 28, 28);
        } else if (width == 2) {
            graphics.drawRect(bord, bp, 24, 24);
        } else if (width == 3) {
            graphics.drawRect(bord, bp, 15, 15);
        }
    }


    }
