/*
 * Turns each key press on the play screen into changes of shared fields that other code of the
 * class acts on. PlatformKeys first maps the raw key code to a logical code. The outer switch
 * picks the key, and most keys then branch on state: 0 is play, 1 level choice, 2 shop, 5 purchase
 * confirmation, 8 and 9 menus, and 11 name entry. During play the keys edit activeSlot,
 * selectedSlot, blink, slotUsed, keyFlags and the sprites held in the sprites vector. Keys 203 and
 * 204 break out of the outer switch and reach the shared handling at its end.
 */
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

public final class PlayCanvas extends GameCanvas implements Runnable {
	private SunnetMIDlet midlet;
	private String infoText;
	private boolean paused;
	private int counter;
	private String[] labels;
	private int upgradeCount;
	private int resetCount;
	private int timeBonusCount;
	private int spareCount;
	private int extraCount;
	private int selectedItem;
	private int savedLevel;
	private int copyIndex;
	private String displayText;
	/**
	 * Six-character name buffer edited in state 11, indexed by cursorPos from 0 to 5; '-' marks an
	 * empty cell and '_' marks the empty cell under the cursor.
	 */
	private char[] bar;
	private int cursorPos;
	/**
	 * Position in the multi-tap cycle of the current key: each press writes the next character of
	 * that key's group at cursorPos, wraps to 0 after the key's digit, and is reset to 0 by cursor
	 * moves.
	 */
	private int charStep;
	private int currentLevel;
	/**
	 * Every write clears this flag, so only one of a key's chained if-blocks can fire for a single
	 * press.
	 */
	private boolean charReady = true;
	private boolean isBusy;
	/**
	 * Menu moves in states 2 and 9 reset this to animTick + 80; choosing a shop item first sets it
	 * just behind animTick.
	 */
	private int deadline = 0;
	private int animTick;
	private int pendingLoad;
	private String dialogText;
	private boolean isRunning = true;
	/**
	 * Slots 0 to chairCount - 1 are in use; the vertical keys lay them out in rows of three and
	 * handle the values 3 to 6.
	 */
	private int chairCount = 3;
	private boolean flipped;
	/**
	 * Starts at 4 and becomes 7 once, when the first entry of state 9 is bought.
	 */
	private int fps = 4;
	public boolean running;
	public int state;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Reset to 0 on level changes. The input gates read it: play keys need tick > 250 on level 0,
	 * and the pause menu needs tick > 50.
	 */
	public static int tick;
	public int level;
	public int score;
	private int actionType;
	private int[] goals;
	private boolean customerActive;
	private int phaseD = 0;
	private int bonusTotal = 0;
	private int massageStep = 0;
	private int missCount = 0;
	private int moneyDueTick = 0;
	private Image bgImage;
	private Image bufferImageC;
	private int blinkTimer;
	/**
	 * Ten flags of which the play keys leave at most one true: each accepted key clears all ten
	 * and then sets its own index.
	 */
	private boolean[] keyFlags;
	private Vector sprites;
	/**
	 * Indexed by slot: 0 to 5 are the positions held in buttons, and 6 to 10 are where keys 201,
	 * 204, 206, 207 and 209 send a picked sprite.
	 */
	private boolean[] slotUsed;
	/**
	 * Six screen positions; a spot returned by pickSpot is matched against them to recover its
	 * slot index, 0 to 5.
	 */
	private ScreenPoint[] buttons;
	/**
	 * Slot under the cursor. selectedSlot records it when the select key picks a sprite there, and
	 * blink stays true while that pick is pending.
	 */
	private int activeSlot;
	private int cursorX;
	private int cursorY;
	private int selectedSlot;
	private boolean blink;
	private boolean interruptType4;
	private boolean interruptType7;
	public boolean interruptType6;
	public boolean interruptType9;
	private boolean blinkType9;
	public boolean interruptType1;
	private boolean blinkType6;
	public boolean doneType4;
	public boolean doneType7;
	private int girlStat1;
	private int girlStat2;
	private int attack;
	private int contrast;
	private int girlStat5;
	private Image finishImage;
	private boolean doneD;
	private boolean doneA;
	private boolean doneC;
	private boolean doneB;
	private boolean doneE;

	/**
	 * Every branch either returns or, for keys 203 and 204, breaks to the closing switch; codes
	 * not listed are ignored.
	 */
	protected final void keyPressed(int i) {
		switch (PlatformKeys.getInstance().translateKeyCode(i)) {
		// -202 is passed to handleSoftKey in every state.
		case -202:
			handleSoftKey();
			return;

		// -201 opens the state 8 menu from play once level > 0 and tick > 50, closes that menu
		// again, and in state 10 restarts with tick 0 and score taken from savedLevel.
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
				score = savedLevel;
				break;
			default:
				break;
			}
			return;

		// Accepted only when customerActive is false, blinkTimer is neither 3 nor 4, and either
		// level > 0 or level 0 has passed 250 ticks; flag 0 then becomes the only one set.
		case 200:
			if (!customerActive && blinkTimer != 3 && blinkTimer != 4 && (level > 0 || tick > 250)) {
				for (int k = 0; k < 10; k++) {
					keyFlags[k] = false;
				}
				keyFlags[0] = true;
			}
			return;

		// Key 201 has no state check. It sets flag 1, drives the level 0 steps of bonusTotal, and
		// sends a picked kind 1 sprite to slot 6.
		case 201:
			if (!customerActive) {
				// On level 0 the flag is withheld while bonusTotal is 1, so that press only
				// advances the step below.
				if (blinkTimer != 3 && blinkTimer != 4 && (level != 0 || bonusTotal != 1) && (level > 0 || tick > 250)) {
					for (int k = 0; k < 10; k++) {
						keyFlags[k] = false;
					}
					keyFlags[1] = true;
				}
				// bonusTotal 1 moves to 2 and sets moneyDueTick 100 ticks ahead; a later press
				// with bonusTotal 2 sets isBusy.
				if (level == 0) {
					if (bonusTotal == 1) {
						bonusTotal = 2;
						moneyDueTick = tick + 100;
					} else if (bonusTotal == 2) {
						isBusy = true;
					}
				}
				// With a pick pending and doneD clear, a kind 1 sprite in the picked slot frees
				// that slot, takes counter 1 and moves to slot 6, which is marked used;
				// checkScoreTotal decides whether elite stays set.
				if (blink && !doneD) {
					for (int j = 0; j < sprites.size(); j++) {
						AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
						if (sprite1.baseDuration == selectedSlot && sprite1.kind == 1) {
							slotUsed[selectedSlot] = false;
							if (!checkScoreTotal(sprite1)) {
								sprite1.elite = false;
							}
							sprite1.counter = 1;
							sprite1.baseDuration = 6;
							slotUsed[6] = true;
							interruptType1 = true;
							blink = false;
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
					// A sprite at counter 1 whose remainingE is below 2 makes slot 6 the pick; a
					// later press takes the branch below and moves that sprite to a free spot.
					if (sprite2.counter == 1 && sprite2.kind != 7 && sprite2.remainingE < 2 && (activeSlot != 6 || !blink)) {
						selectedSlot = 6;
						activeSlot = 6;
						blink = true;
					} else if (sprite2.baseDuration == 6 && selectedSlot == 6 && blink && sprite2.kind != 7 && sprite2.kind != -1) {
						// pickSpot reports no free spot with x == -1; the sprite then stays where
						// it is and the pick stays pending.
						ScreenPoint spot = pickSpot();
						if (spot.x != -1) {
							sprite2.setPosition(spot.x, spot.y);
							int l1 = 0;
							// Finds which of the six buttons the spot is; if none matches, the
							// index stays 0.
							for (int i2 = 0; i2 < 6; i2++) {
								if (spot.x == buttons[i2].x && spot.y == buttons[i2].y) {
									l1 = i2;
								}
							}
							sprite2.counter = 0;
							sprite2.baseDuration = l1;
							blink = false;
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
					bar[cursorPos] = 'A';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					bar[cursorPos] = 'B';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					bar[cursorPos] = 'C';
					charStep++;
					charReady = false;
				}
				if (charStep == 3 && charReady) {
					bar[cursorPos] = '2';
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
					bar[cursorPos] = 'D';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					bar[cursorPos] = 'E';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					bar[cursorPos] = 'F';
					charStep++;
					charReady = false;
				}
				if (charStep >= 3 && charReady) {
					bar[cursorPos] = '3';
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
				bar[cursorPos] = 'J';
				charStep++;
				charReady = false;
			}
			if (charStep == 1 && charReady) {
				bar[cursorPos] = 'K';
				charStep++;
				charReady = false;
			}
			if (charStep == 2 && charReady) {
				bar[cursorPos] = 'L';
				charStep++;
				charReady = false;
			}
			if (charStep >= 3 && charReady) {
				bar[cursorPos] = '5';
				charStep = 0;
				charReady = false;
			}
			return;

		// Key 206 mirrors key 201 for kind 2 sprites, using counter 6 and slot 8, with missCount
		// as its level 0 step.
		case 206:
			switch (state) {
			case 0:
				if (!customerActive) {
					if (blinkTimer != 3 && blinkTimer != 4 && (level != 0 || missCount != 1) && (level > 0 || tick > 250)) {
						for (int i1 = 0; i1 < 10; i1++) {
							keyFlags[i1] = false;
						}
						keyFlags[6] = true;
					}
					if (level == 0) {
						// missCount 1 moves to 2, sets moneyDueTick 100 ticks ahead and clears
						// isBusy; a later press with missCount 2 sets isBusy.
						if (missCount == 1) {
							missCount = 2;
							moneyDueTick = tick + 100;
							isBusy = false;
						} else if (missCount == 2) {
							isBusy = true;
						}
					}
					if (blink && !doneB) {
						for (int j = 0; j < sprites.size(); j++) {
							AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
							if (sprite1.baseDuration == selectedSlot && sprite1.kind == 2) {
								slotUsed[selectedSlot] = false;
								if (!checkScoreTotal(sprite1)) {
									sprite1.elite = false;
								}
								sprite1.counter = 6;
								sprite1.baseDuration = 8;
								slotUsed[8] = true;
								interruptType6 = true;
								blinkType6 = true;
								blink = false;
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
						if (sprite2.counter == 6 && sprite2.kind != 7 && sprite2.remainingC < 2 && (activeSlot != 8 || !blink)) {
							selectedSlot = 8;
							activeSlot = 8;
							blink = true;
						} else if (sprite2.counter == 6 && selectedSlot == 8 && blink && sprite2.kind != 7 && sprite2.kind != -1) {
							ScreenPoint spot = pickSpot();
							if (spot.x != -1) {
								sprite2.setPosition(spot.x, spot.y);
								int j1 = 0;
								for (int k1 = 0; k1 < 6; k1++) {
									if (spot.x == buttons[k1].x && spot.y == buttons[k1].y) {
										j1 = k1;
									}
								}
								sprite2.counter = 0;
								sprite2.baseDuration = j1;
								blink = false;
								slotUsed[activeSlot] = false;
							}
						}
					}
					return;
				}
				break;

			case 11:
				if (charStep == 0 && charReady) {
					bar[cursorPos] = 'M';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					bar[cursorPos] = 'N';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					bar[cursorPos] = 'O';
					charStep++;
					charReady = false;
				}
				if (charStep >= 3 && charReady) {
					bar[cursorPos] = '6';
					charStep = 0;
					charReady = false;
				}
				break;

			default:
				break;
			}
			return;

		// Key 207 mirrors key 201 for kind 3 sprites, using counter 7 and slot 9, and also sets
		// doneType7. It has no level 0 step, and its loop skips kind 6 sprites as well as kind 7.
		case 207:
			switch (state) {
			case 0:
				if (!customerActive) {
					if (blinkTimer != 3 && blinkTimer != 4 && (level > 0 || tick > 250)) {
						for (int i1 = 0; i1 < 10; i1++) {
							keyFlags[i1] = false;
						}
						keyFlags[7] = true;
					}
					if (blink && !doneC) {
						for (int j = 0; j < sprites.size(); j++) {
							AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
							if (sprite1.baseDuration == selectedSlot && sprite1.kind == 3) {
								slotUsed[selectedSlot] = false;
								if (!checkScoreTotal(sprite1)) {
									sprite1.elite = false;
								}
								sprite1.counter = 7;
								sprite1.baseDuration = 9;
								slotUsed[9] = true;
								doneType7 = true;
								interruptType7 = true;
								blink = false;
							}
						}
					}
					if (level != 5 && level <= 6) {
						break;
					}
					for (int k = 0; k < sprites.size(); k++) {
						AnimatedSprite sprite2 = (AnimatedSprite) sprites.elementAt(k);
						if (sprite2.counter == 7 && sprite2.kind != 6 && sprite2.kind != 7 && sprite2.remainingB < 2
								&& (activeSlot != 9 || !blink)) {
							selectedSlot = 9;
							activeSlot = 9;
							blink = true;
						} else if (sprite2.counter == 7 && selectedSlot == 9 && blink && sprite2.kind != 7 && sprite2.kind != -1) {
							ScreenPoint spot = pickSpot();
							if (spot.x != -1) {
								sprite2.setPosition(spot.x, spot.y);
								int j1 = 0;
								for (int k1 = 0; k1 < 6; k1++) {
									if (spot.x == buttons[k1].x && spot.y == buttons[k1].y) {
										j1 = k1;
									}
								}
								sprite2.counter = 0;
								sprite2.baseDuration = j1;
								blink = false;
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
					bar[cursorPos] = 'P';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					bar[cursorPos] = 'Q';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					bar[cursorPos] = 'R';
					charStep++;
					charReady = false;
				}
				if (charStep == 3 && charReady) {
					bar[cursorPos] = 'S';
					charStep++;
					charReady = false;
				}
				if (charStep == 4 && charReady) {
					bar[cursorPos] = '7';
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
				bar[cursorPos] = 'T';
				charStep++;
				charReady = false;
			}
			if (charStep == 1 && charReady) {
				bar[cursorPos] = 'U';
				charStep++;
				charReady = false;
			}
			if (charStep == 2 && charReady) {
				bar[cursorPos] = 'V';
				charStep++;
				charReady = false;
			}
			if (charStep >= 3 && charReady) {
				bar[cursorPos] = '8';
				charStep = 0;
				charReady = false;
			}
			return;

		// Key 209 mirrors key 201 for kind 4 sprites, using counter 9 and slot 10 and checking
		// remainingD.
		case 209:
			switch (state) {
			case 0:
				if (!customerActive) {
					if (blinkTimer != 3 && blinkTimer != 4 && (level > 0 || tick > 250)) {
						for (int i1 = 0; i1 < 10; i1++) {
							keyFlags[i1] = false;
						}
						keyFlags[9] = true;
					}
					if (blink && !doneE) {
						for (int j = 0; j < sprites.size(); j++) {
							AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(j);
							if (sprite1.baseDuration == selectedSlot && sprite1.kind == 4) {
								slotUsed[selectedSlot] = false;
								if (!checkScoreTotal(sprite1)) {
									sprite1.elite = false;
								}
								sprite1.counter = 9;
								sprite1.baseDuration = 10;
								slotUsed[10] = true;
								interruptType9 = true;
								blinkType9 = true;
								blink = false;
							}
						}
					}
					if (level != 5 && level <= 6) {
						break;
					}
					for (int k = 0; k < sprites.size(); k++) {
						AnimatedSprite sprite2 = (AnimatedSprite) sprites.elementAt(k);
						if (sprite2.counter == 9 && sprite2.kind != 7 && sprite2.remainingD < 2
								&& (activeSlot != 10 || !blink)) {
							selectedSlot = 10;
							activeSlot = 10;
							blink = true;
						} else if (sprite2.counter == 9 && selectedSlot == 10 && blink && sprite2.kind != 7 && sprite2.kind != -1) {
							ScreenPoint spot = pickSpot();
							if (spot.x != -1) {
								sprite2.setPosition(spot.x, spot.y);
								int j1 = 0;
								for (int k1 = 0; k1 < 6; k1++) {
									if (spot.x == buttons[k1].x && spot.y == buttons[k1].y) {
										j1 = k1;
									}
								}
								sprite2.counter = 0;
								sprite2.baseDuration = j1;
								blink = false;
								slotUsed[activeSlot] = false;
							}
						}
					}
					return;
				}
				break;

			case 11:
				if (charStep == 0 && charReady) {
					bar[cursorPos] = 'W';
					charStep++;
					charReady = false;
				}
				if (charStep == 1 && charReady) {
					bar[cursorPos] = 'X';
					charStep++;
					charReady = false;
				}
				if (charStep == 2 && charReady) {
					bar[cursorPos] = 'Y';
					charStep++;
					charReady = false;
				}
				if (charStep == 3 && charReady) {
					bar[cursorPos] = 'Z';
					charStep++;
					charReady = false;
				}
				if (charStep == 4 && charReady) {
					bar[cursorPos] = '9';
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
			if (!customerActive && blinkTimer != 3 && blinkTimer != 4 && (level > 0 || tick > 250)) {
				for (int i1 = 0; i1 < 10; i1++) {
					keyFlags[i1] = false;
				}
				keyFlags[8] = true;
			}
			return;

		// Key 212 sets flag 5, and on level 0 it forces massageStep to 3 whether or not the flag
		// was set.
		case 212:
			if (!customerActive) {
				if (blinkTimer != 3 && blinkTimer != 4 && (level > 0 || tick > 250)) {
					for (int i1 = 0; i1 < 10; i1++) {
						keyFlags[i1] = false;
					}
					keyFlags[5] = true;
				}
				if (level == 0) {
					massageStep = 3;
					return;
				}
			}
			return;

		// Key 221 moves between rows of three. With 6 slots it adds or subtracts 3, so 1 goes to 4
		// and 4 goes to 1. With 5 slots, slot 2 maps to 4. With 4 slots, slot 3 is the only one on
		// the second row. A cursor on slot 6 or above goes back to 0.
		case 221:
			if (!customerActive) {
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
					blink = false;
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
					if (counter == 0) {
						counter = 3;
						return;
					}
					counter--;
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
			if (!customerActive) {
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
					blink = false;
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
					if (counter == 3) {
						counter = 0;
						return;
					}
					counter++;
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
					if (bar[cursorPos] == '-') {
						bar[cursorPos] = '_';
					}
					if (bar[cursorPos + 1] == '_') {
						bar[cursorPos + 1] = '-';
					}
					charStep = 0;
					return;
				}
				return;
			default:
				if (!customerActive) {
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
						blink = false;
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
					if (bar[cursorPos] == '-') {
						bar[cursorPos] = '_';
					}
					if (bar[cursorPos - 1] == '_') {
						bar[cursorPos - 1] = '-';
					}
					charStep = 0;
					return;
				}
				return;
			default:
				if (!customerActive) {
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
						blink = false;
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

		// Key 225 confirms the current choice; the checked exceptions from the calls below are
		// printed and the press is dropped.
		case 225:
			try {
				switch (state) {
				case 0:
					// In play, the first press on an occupied slot starts a pick. A second press
					// moves that slot's sprite to a free spot once the stat matching its counter
					// is below 2, for example counter 6 with remainingC at 1.
					for (int i1 = 0; i1 < sprites.size(); i1++) {
						AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i1);
						if (sprite.baseDuration == activeSlot) {
							selectedSlot = activeSlot;
							if (!blink) {
								blink = true;
							} else if (sprite.counter == 1 && sprite.remainingE < 2 || sprite.counter == 4 && sprite.remainingA < 2
									|| sprite.counter == 6 && sprite.remainingC < 2
									|| sprite.counter == 7 && sprite.remainingB < 2
									|| sprite.counter == 9 && sprite.remainingD < 2) {
								ScreenPoint spot = pickSpot();
								if (spot.x != -1) {
									sprite.setPosition(spot.x, spot.y);
									int spotIdx = 0;
									for (int k = 0; k < 6; k++) {
										if (spot.x == buttons[k].x && spot.y == buttons[k].y) {
											spotIdx = k;
										}
									}
									sprite.baseDuration = spotIdx;
									blink = false;
									slotUsed[activeSlot] = false;
								}
							}
						}
					}
					// Level 0 ends when no sprites remain and phaseD has reached 3; level then
					// becomes 1 and tick restarts.
					if (sprites.size() == 0 && phaseD == 3 && level == 0) {
						tick = 0;
						level = 1;
					}
					if (level == 0) {
						// Each level 0 step starts only when the cursor sits exactly on a fixed
						// fraction of the screen, computed with integer division. On a 240 by 320
						// screen the three spots are (200, 30), (128, 70) and (165, 30).
						if (bonusTotal == 0 && cursorX == (5 * screenWidth) / 6 && cursorY == (3 * screenHeight) / 32) {
							bonusTotal = 1;
							return;
						}
						if (missCount == 0 && cursorX == (8 * screenWidth) / 15 && cursorY == (7 * screenHeight) / 32) {
							missCount = 1;
							return;
						}
						if (massageStep == 0 && cursorX == (11 * screenWidth) / 16 && cursorY == (3 * screenHeight) / 32) {
							massageStep = 1;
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
					// Confirming returns to the shop and sends the message "QQSPA" plus the item
					// number, for example QQSPA3. The send runs on a new thread, so this handler
					// does not wait for it.
					state = 2;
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
					if (bufferImageC != null) {
						bufferImageC = null;
					}
					state = 0;
					pendingLoad = 0;
					Runtime.getRuntime().gc();
					return;

				case 8:
					// Pause menu entries: 0 goes to state 13, 1 opens the shop paused, 2 opens
					// state 9 paused, and 3 resumes play.
					switch (counter) {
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
						// Entry 0 raises fps from 4 to 7 once and uses up one upgradeCount.
						if (fps == 4 && upgradeCount > 0) {
							fps = 7;
							upgradeCount--;
							break;
						}
						return;
					case 1:
						// With no resets left, entry 1 only refreshes deadline. Otherwise it acts
						// only while girlStat1 is above 60: it sets the five stats and every
						// sprite's counters to 50 and uses up one resetCount.
						if (resetCount < 1) {
							deadline = animTick + 80;
							break;
						}
						if (girlStat1 > 60) {
							girlStat1 = 50;
							girlStat2 = 50;
							attack = 50;
							contrast = 50;
							girlStat5 = 50;
							for (int i1 = 0; i1 < sprites.size(); i1++) {
								AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i1);
								sprite.remainingA = 50;
								sprite.remainingB = 50;
								sprite.remainingC = 50;
								sprite.remainingD = 50;
								sprite.remainingE = 50;
								sprite.timeLeft = 50;
								sprite.totalB = 50;
								sprite.totalC = 50;
								sprite.totalD = 50;
								sprite.totalE = 50;
							}
							resetCount--;
							break;
						}
						return;
					case 2:
						// Entry 2 adds 400 to the current level's goal and uses up one
						// timeBonusCount.
						if (timeBonusCount < 1) {
							deadline = animTick + 80;
							break;
						}
						goals[level] += 400;
						timeBonusCount--;
						deadline = animTick + 80;
						return;
					default:
						return;
					}
					break;

				case 11: {
					// trailing blanks of the entered name are dropped
					int o1;
					// The scan stops at index 0, so at least one cell is always kept. For A, B,
					// '_', '-', '-', '-' it stops at 1 and the saved name is "AB".
					for (o1 = 5; (bar[o1] == '-' || bar[o1] == '_') && o1 > 0; o1--) {
					}
					displayText = "";
					copyIndex = 0;
					while (copyIndex <= o1) {
						displayText = new StringBuffer().append(displayText)
								.append(bar[copyIndex]).toString();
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
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			} catch (MediaException e) {
				e.printStackTrace();
				return;
			}

		default:
			return;
		}

		// Shared handling for keys 203 and 204. In play it sets flag 4, advances massageStep on
		// level 0 and sends kind 0 sprites to slot 7; in state 11 it cycles G, H, I, 4.
		switch (state) {
		case 0:
			if (!customerActive) {
				// On level 0 the flag is withheld while massageStep is 1.
				if (blinkTimer != 3 && blinkTimer != 4 && (level != 0 || massageStep != 1) && (level > 0 || tick > 250)) {
					for (int l = 0; l < 10; l++) {
						keyFlags[l] = false;
					}
					keyFlags[4] = true;
				}
				if (level == 0) {
					// massageStep 1 and 2 each advance by one and clear isBusy; a press at step 3
					// sets isBusy.
					if (massageStep == 1 || massageStep == 2) {
						massageStep++;
						isBusy = false;
					} else if (massageStep == 3) {
						isBusy = true;
					}
				}
				// A picked kind 0 sprite takes counter 4 and slot 7, and sets doneType4 and
				// interruptType4.
				if (blink && !doneA) {
					for (int i1 = 0; i1 < sprites.size(); i1++) {
						AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(i1);
						if (sprite1.baseDuration == selectedSlot && sprite1.kind == 0) {
							slotUsed[selectedSlot] = false;
							if (!checkScoreTotal(sprite1)) {
								sprite1.elite = false;
							}
							sprite1.counter = 4;
							sprite1.baseDuration = 7;
							slotUsed[7] = true;
							doneType4 = true;
							interruptType4 = true;
							blink = false;
						}
					}
				}
				if (level != 5 && level <= 6) {
					break;
				}
				for (int i1 = 0; i1 < sprites.size(); i1++) {
					AnimatedSprite sprite1 = (AnimatedSprite) sprites.elementAt(i1);
					// A sprite at counter 4 whose remainingA is below 2 is picked, skipping kinds
					// 5 and 7; the next press moves it to a free spot.
					if (sprite1.counter == 4 && sprite1.kind != 5 && sprite1.kind != 7 && sprite1.remainingA < 2
							&& (activeSlot != 7 || !blink)) {
						selectedSlot = 7;
						activeSlot = 7;
						blink = true;
					} else if (sprite1.baseDuration == 7 && selectedSlot == 7 && blink && sprite1.kind != 7 && sprite1.kind != -1) {
						ScreenPoint currentPoint1 = pickSpot();
						if (currentPoint1.x != -1) {
							sprite1.setPosition(currentPoint1.x, currentPoint1.y);
							int spotIdx = 0;
							for (int j1 = 0; j1 < 6; j1++) {
								if (currentPoint1.x == buttons[j1].x && currentPoint1.y == buttons[j1].y) {
									spotIdx = j1;
								}
							}
							sprite1.counter = 0;
							sprite1.baseDuration = spotIdx;
							blink = false;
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
				bar[cursorPos] = 'G';
				charStep++;
				charReady = false;
			}
			if (charStep == 1 && charReady) {
				bar[cursorPos] = 'H';
				charStep++;
				charReady = false;
			}
			if (charStep == 2 && charReady) {
				bar[cursorPos] = 'I';
				charStep++;
				charReady = false;
			}
			if (charStep >= 3 && charReady) {
				bar[cursorPos] = '4';
				charStep = 0;
				charReady = false;
			}
			break;

		default:
			break;
		}
	}
}
