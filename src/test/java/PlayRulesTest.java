/*
 * Checks the gameplay rules of PlayCanvas on a campaign game that GameDriver starts from the menu,
 * reading and writing the canvas's fields by name through GameDriver. Each test gets a fresh
 * driver and canvas in start and closes it in stop, so no state carries from one test to the next.
 * Purchases go through buy, which sets actionType and then lets updateStats apply it. Tests that
 * press keys first set running to false and wait 200 ms before changing state by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of play that the jobs rest on, on a campaign game started from the menu. */
public class PlayRulesTest {
    private GameDriver game;
    private PlayCanvas play;

    @Before
    public void start() {
        game = new GameDriver();
        play = game.playCampaign();
    }

    @After
    public void stop() {
        game.close();
    }

    /**
     * Per-level time array; entry n belongs to level n, as eachLevelGetsItsTargetAndTime reads it.
     */
    private int[] goals() {
        return (int[]) GameDriver.get(play, "goals");
    }

    /**
     * Buys shop item number item. updateStats reads actionType to choose the purchase, so the
     * field must be set before the call.
     */
    private void buy(int item) {
        GameDriver.set(play, "actionType", item);
        play.updateStats();
    }

    @Test
    public void eachShopItemGrantsItsStock() {
        // One buy raises the chair count to 4, and three more stop at 6, so extra buys past the
        // cap add nothing.
        buy(0);
        assertEquals("a chair", 4, GameDriver.getInt(play, "chairCount"));
        buy(0);
        buy(0);
        buy(0);
        assertEquals("six chairs at most", 6, GameDriver.getInt(play, "chairCount"));

        buy(1);
        assertNotNull("the radio", GameDriver.get(play, "speaker"));
        assertTrue((Boolean) GameDriver.get(play, "flipped"));

        // The first tonic is used at once, setting walkStep to 7 and leaving a count of 1; the
        // second buy goes into stock, adding 2 to give 3.
        buy(2);
        assertEquals("the first tonic is taken at once", 7, GameDriver.getInt(play, "walkStep"));
        assertEquals(1, GameDriver.getInt(play, "tonicCount"));
        buy(2);
        assertEquals(3, GameDriver.getInt(play, "tonicCount"));

        // The first tool is used at once, so leftMidTotal becomes 50 and none is stocked; the
        // second buy is kept, giving a count of 1.
        buy(3);
        assertEquals("the first tool is used at once", 50, GameDriver.getInt(play, "leftMidTotal"));
        assertEquals(0, GameDriver.getInt(play, "upgradeToolCount"));
        buy(3);
        assertEquals(1, GameDriver.getInt(play, "upgradeToolCount"));

        // Level 1's time. The first clock adds 400 to it and leaves 2 in stock; the second only
        // adds stock, from 2 to 5, and leaves the time alone.
        int goal = goals()[1];
        buy(4);
        assertEquals("the first clock adds time at once", goal + 400, goals()[1]);
        assertEquals(2, GameDriver.getInt(play, "clockCount"));
        buy(4);
        assertEquals(goal + 400, goals()[1]);
        assertEquals(5, GameDriver.getInt(play, "clockCount"));

        // Items 5, 6 and 7 each bring their own count to 5.
        buy(5);
        buy(6);
        buy(7);
        assertEquals(5, play.drinkCount);
        assertEquals(5, play.cleanerCount);
        assertEquals(5, play.cakeCount);
    }

    @Test
    public void eachLevelGetsItsTargetAndTime() {
        // Each row is level, target, time: after resetLevel with level 4, levelTargets[4] must be
        // 721 and goals[4] 3500.
        int[][] expected = {{1, 100, 1000}, {2, 400, 1700}, {3, 650, 3000}, {4, 721, 3500}, {5, 712, 3500},
                {6, 843, 3800}, {7, 1023, 4500}, {8, 1255, 4800}, {9, 1598, 5400}, {10, 2000, 6000},
                {11, 2714, 8200}, {12, 2357, 7100}};
        int[] targets = (int[]) GameDriver.get(play, "levelTargets");
        for (int[] row : expected) {
            play.level = row[0];
            GameDriver.call(play, "resetLevel");
            assertArrayEquals("level " + row[0], new int[] {row[1], row[2]}, new int[] {targets[row[0]], goals()[row[0]]});
            assertEquals("level " + row[0] + " is briefed", 7, play.state);
        }
    }

    @Test
    public void customerDoneAtAStationIsSentBackToWaitByFire() {
        // Stops the game loop and waits so that the key presses below are the only thing acting on
        // the customer.
        play.running = false;
        GameDriver.pause(200);
        play.level = 5;
        // an elite warming customer whose warming at 6 (slot 8) is done
        AnimatedSprite customer = new AnimatedSprite(Image.createImage(26, 2), play, 2, 8, true, 9, 9, 0, 9, 9, false);
        customer.station = 6;
        ((Vector) GameDriver.get(play, "sprites")).addElement(customer);
        // Pressing 6 and then FIRE acts on station 6. A customer whose work there is done must
        // leave it, ending with station 0 and a slot below 6.
        game.press('6', GameDriver.FIRE);
        assertTrue("at a waiting spot", customer.slot < 6);
        assertEquals("no longer at the station", 0, customer.station);
    }

    @Test
    public void nameEntryIsMultiTapWithinSixCells() {
        play.running = false;
        GameDriver.pause(200);
        // Puts the canvas straight into state 11, the name entry that these keys edit.
        play.state = 11;
        // Four presses of 2 cycle through that key's letters and end on the digit itself. A fifth
        // press wraps back to A.
        game.press('2', '2', '2', '2');
        assertEquals('2', ((char[]) GameDriver.get(play, "nameChars"))[0]);
        game.press('2');
        assertEquals("wraps to A", 'A', ((char[]) GameDriver.get(play, "nameChars"))[0]);
        // RIGHT moves to the next cell, and a 3 pressed there starts at D. Untouched cells stay as
        // dashes.
        game.press(GameDriver.RIGHT, '3');
        assertEquals("a new cell starts at the key's first letter", "AD----", new String((char[]) GameDriver.get(play, "nameChars")));
        // Eight RIGHT presses stop at the last cell, index 5, so the cursor never leaves the six
        // cells.
        for (int i = 0; i < 8; i++)
            game.press(GameDriver.RIGHT);
        assertEquals(5, GameDriver.getInt(play, "cursorPos"));
        // Four presses of 7 land on its fourth letter, S, in the last cell.
        game.press('7', '7', '7', '7');
        assertEquals("AD---S", new String((char[]) GameDriver.get(play, "nameChars")));
        // Eight LEFT presses stop at cell 0.
        for (int i = 0; i < 8; i++)
            game.press(GameDriver.LEFT);
        assertEquals(0, GameDriver.getInt(play, "cursorPos"));
    }
}
