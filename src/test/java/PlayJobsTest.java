/*
 * Plays whole games through GameDriver: it starts practice or the campaign, presses keys as a
 * player would, and skips slow waits by writing private fields or the static PlayCanvas.tick. The
 * states these tests wait on, as they use them, are 0 play, 7 a level's briefing, 4 the result
 * tally, 8 the pause menu, 2 the shop, 9 the cabinet, 10 the retry question and 11 the name entry.
 * Each test starts with the "score" store deleted, and stop clears the emulator's static paid
 * flag, so a purchase made paid in one test is unpaid again in the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of a game, played from the main menu as the MIDlet joins it. */
public class PlayJobsTest {
    private GameDriver game;

    @Before
    public void start() {
        GameDriver.clearScores();
        game = new GameDriver();
    }

    @After
    public void stop() {
        org.microemu.cldc.sms.Connection.paid = false;
        game.close();
    }

    private static Vector customers(PlayCanvas play) {
        // The customers on screen are kept in the game's sprites vector, so its size is the number
        // of customers waiting.
        return (Vector) GameDriver.get(play, "sprites");
    }

    private static void awaitState(PlayCanvas play, int state) {
        GameDriver.await("state " + state, 15000, () -> play.state == state);
    }

    /** Earns the level's target and lets its time run out: the result tally follows. */
    private static void passLevel(PlayCanvas play) {
        // Sets income to exactly the level's target from levelTargets, then moves the clock to
        // just before the level's goal tick, so time runs out with the target met and the tally
        // opens.
        GameDriver.set(play, "income", ((int[]) GameDriver.get(play, "levelTargets"))[play.level]);
        GameDriver.nearTimeUp(play);
        awaitState(play, 4);
    }

    @Test
    public void practiceRunsTheTutorialThenLevelsOneAndTwoThenEnds() {
        PlayCanvas play = game.newGame(0);
        GameDriver.await("the tutorial", 10000, () -> play.state == 0 && PlayCanvas.tick > 1);
        // Moves the clock straight to 245 so the tutorial's first customer comes without a long
        // wait.
        PlayCanvas.tick = 245;
        GameDriver.await("the first customer", 5000, () -> customers(play).size() == 1);
        // seat 2: the sauna at 1, then take the money at 1
        game.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.FIRE, '1');
        // The money can only be taken once the clock passes moneyDueTick, so the same key '1' is
        // pressed again only after that.
        GameDriver.await("the sauna", 15000, () -> PlayCanvas.tick > GameDriver.getInt(play, "moneyDueTick"));
        game.press('1');
        GameDriver.await("the second customer", 10000, () -> GameDriver.getInt(play, "tutorialStage") == 2);
        // One paid service earns 41 here, so after the second service the score is 82.
        assertEquals(41, play.score);
        // seat 3: warming at 6
        game.press(GameDriver.LEFT, GameDriver.LEFT, GameDriver.DOWN, GameDriver.FIRE, '6');
        GameDriver.await("the warming", 15000, () -> PlayCanvas.tick > GameDriver.getInt(play, "moneyDueTick") + 5);
        game.press('6');
        GameDriver.await("the third customer", 10000, () -> GameDriver.getInt(play, "tutorialStage") == 3);
        assertEquals(82, play.score);
        // the third customer wants water, which a new game has none of: she leaves
        ((AnimatedSprite) customers(play).elementAt(0)).timeLeft = 1;

        awaitState(play, 7);
        assertEquals(1, play.level);
        game.press(GameDriver.FIRE);
        passLevel(play);
        // From the tally, RIGHT_SOFT goes on; after level 2, practice goes to state 6 instead of
        // another briefing, and FIRE there returns to the menu and stops the play thread.
        game.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("level 2", 10000, () -> play.level == 2 && play.state == 7);
        game.press(GameDriver.FIRE);
        passLevel(play);
        game.press(GameDriver.RIGHT_SOFT);
        awaitState(play, 6);
        game.press(GameDriver.FIRE);
        assertSame(game.menu(), game.current());
        assertFalse(play.running);
    }

    @Test
    public void campaignCustomerIsChosenServedAndPays() {
        PlayCanvas play = game.playCampaign();
        assertEquals(1, play.level);
        GameDriver.await("a customer", 10000, () -> customers(play).size() == 1);
        AnimatedSprite customer = (AnimatedSprite) customers(play).elementAt(0);
        // Picks the service key by customer kind: kind 0 gets '4', kind 1 gets '1' and kind 2 gets
        // '6'.
        char service = "416".charAt(customer.kind);
        if (customer.kind == 0) {
            // the hair service takes a bottle of water first
            play.drinkCount = 1;
            game.press(GameDriver.STAR);
            GameDriver.await("water in hand", 5000, () -> play.drinkCount == 0);
        }
        game.press(GameDriver.FIRE, service);
        GameDriver.await("the service to be paid", 20000, () -> play.score > 0);
        // Which customer came decides the price, 41 or 61, and all of it is added to income as
        // well as to the score.
        assertTrue(play.score == 41 || play.score == 61);
        assertEquals(play.score, GameDriver.getInt(play, "income"));
        GameDriver.await("the customer to leave", 5000, () -> !customers(play).contains(customer));
        // Exactly one of the three seats' use counters goes up, whichever seat served the
        // customer.
        assertEquals(1, GameDriver.getInt(play, "centerUseCount") + GameDriver.getInt(play, "leftMidUseCount")
                + GameDriver.getInt(play, "rightMidUseCount"));
    }

    @Test
    public void takingWaterAndCleanerFillsBothHandsFromTheStock() {
        PlayCanvas play = game.playCampaign();
        play.drinkCount = 2;
        play.cleanerCount = 1;
        // STAR puts a bottle of water in the left hand (1) and '0' puts the cleaner in the right
        // hand (2); the second STAR walks to position 5 but takes no water, since a hand never
        // holds two of one kind.
        game.press(GameDriver.STAR);
        GameDriver.await("water", 5000, () -> GameDriver.getInt(play, "leftHeldItem") == 1);
        game.press('0');
        GameDriver.await("cleaner", 5000, () -> GameDriver.getInt(play, "rightHeldItem") == 2);
        game.press(GameDriver.STAR);
        GameDriver.await("Sami at the water", 5000, () -> GameDriver.getInt(play, "playerX") == ScreenPoint.positions[5].x
                && GameDriver.getInt(play, "playerY") == ScreenPoint.positions[5].y);
        GameDriver.pause(300);
        assertEquals("never two of one kind", 1, play.drinkCount);
        // With no cake in stock, POUND leaves the right hand holding the cleaner.
        game.press(GameDriver.POUND);
        GameDriver.pause(1500);
        assertEquals(0, play.cleanerCount);
        assertEquals("no cake in stock", 2, GameDriver.getInt(play, "rightHeldItem"));
        assertEquals(1, GameDriver.getInt(play, "leftHeldItem"));
    }

    @Test
    public void levelPassedGivesStockShowsTheTallyAndBriefsTheNextLevel() {
        PlayCanvas play = game.playCampaign();
        passLevel(play);
        assertFalse(play.gameOver);
        // Passing at 100 % of the target gives a bonus of 2 drinks; the test also expects level
        // 2's target to be 400.
        assertEquals("bonus stock at 100 %", 2, play.drinkCount);
        assertEquals(2, GameDriver.getInt(play, "bonus"));
        game.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("level 2's briefing", 10000, () -> play.level == 2 && play.state == 7);
        assertEquals(400, ((int[]) GameDriver.get(play, "levelTargets"))[2]);
    }

    @Test
    public void targetReachedEarlyFinishesTheLevelWithTheRightSoftKey() {
        PlayCanvas play = game.playCampaign();
        // An income of 100 meets level 1's target before the time is up, which raises canAdvance
        // and lets RIGHT_SOFT end the level early.
        GameDriver.set(play, "income", 100);
        GameDriver.await("the next icon", 5000, () -> (Boolean) GameDriver.get(play, "canAdvance"));
        game.press(GameDriver.RIGHT_SOFT);
        awaitState(play, 4);
        assertEquals(2, play.cakeCount);
        game.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("level 2's briefing", 10000, () -> play.level == 2 && play.state == 7);
    }

    /** Lets the level's time run out with nothing earned, to the retry question. */
    private PlayCanvas failLevel() {
        PlayCanvas play = game.playCampaign();
        // A score of 30 with no income means the target is missed, so the tally marks the game
        // over and RIGHT_SOFT moves on to the retry question; the pause lets the new screen
        // settle.
        play.score = 30;
        GameDriver.nearTimeUp(play);
        awaitState(play, 4);
        assertTrue(play.gameOver);
        game.press(GameDriver.RIGHT_SOFT);
        awaitState(play, 10);
        GameDriver.pause(300);
        return play;
    }

    @Test
    public void levelFailedRetriesTheSameLevelWithItsStartingScore() {
        PlayCanvas play = failLevel();
        // LEFT_SOFT retries: the same level's briefing comes back and the score returns to 0, the
        // score the level started with.
        game.press(GameDriver.LEFT_SOFT);
        awaitState(play, 7);
        assertEquals(1, play.level);
        assertEquals(0, play.score);
        game.press(GameDriver.FIRE);
        awaitState(play, 0);
    }

    @Test
    public void levelFailedAndDeclinedSavesTheNameTypedByMultiTap() throws Exception {
        PlayCanvas play = failLevel();
        game.press(GameDriver.RIGHT_SOFT);
        awaitState(play, 11);
        // Multi-tap: two presses of 6 give N, RIGHT ends that letter, one press of 2 gives A, and
        // FIRE saves "NA" with the score of 30 as the only record.
        game.press('6', '6', GameDriver.RIGHT, '2', GameDriver.FIRE);
        assertSame(game.menu(), game.current());
        assertFalse(play.running);
        RecordStore store = RecordStore.openRecordStore("score", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        SunnetMIDlet.loadData();
        assertEquals("NA", SunnetMIDlet.sName[0]);
        assertEquals(30, SunnetMIDlet.scores[0]);
        // The menu's second entry does not bring back a game that has ended, so the menu stays
        // current.
        game.press(GameDriver.DOWN, GameDriver.FIRE);
        assertSame("an ended game does not resume", game.menu(), game.current());
    }

    @Test
    public void pauseMenuLeadsToTheMainMenuAndTheGameResumes() {
        PlayCanvas play = game.playCampaign();
        GameDriver.await("tick 51", 10000, () -> PlayCanvas.tick > 51);
        game.press(GameDriver.LEFT_SOFT);
        assertEquals(8, play.state);
        // The pause menu's fourth entry returns to play; the second visit goes to the main menu,
        // which stops the play thread, and the main menu's second entry then resumes the same
        // canvas with its clock running on.
        game.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
        awaitState(play, 0);
        game.press(GameDriver.LEFT_SOFT, GameDriver.UP, GameDriver.UP, GameDriver.UP, GameDriver.FIRE);
        GameDriver.await("the main menu", 5000, () -> game.current() == game.menu());
        assertFalse(play.running);
        int paused = PlayCanvas.tick;
        game.press(GameDriver.DOWN, GameDriver.FIRE);
        assertSame(play, game.current());
        GameDriver.await("the level going on", 5000, () -> PlayCanvas.tick > paused + 10);
        assertEquals(0, play.state);
        assertEquals(1, play.level);
    }

    private void openPauseEntry(PlayCanvas play, int entry) {
        GameDriver.await("tick 51", 10000, () -> PlayCanvas.tick > 51);
        game.press(GameDriver.LEFT_SOFT);
        for (int i = 0; i < entry; i++)
            game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
    }

    @Test
    public void shopPurchaseIsUnpaidByDefaultAndGrantsOnlyWhenPaid() {
        PlayCanvas play = game.playCampaign();
        openPauseEntry(play, 1);
        awaitState(play, 2);
        // RIGHT selects the drinks (action type 5) and FIRE opens the purchase question (state 5);
        // while the emulator's SMS reports unpaid, confirming grants nothing.
        game.press(GameDriver.RIGHT);
        assertEquals("drinks", 5, GameDriver.getInt(play, "actionType"));
        game.press(GameDriver.FIRE);
        assertEquals(5, play.state);
        game.press(GameDriver.FIRE);
        awaitState(play, 2);
        GameDriver.pause(500);
        assertEquals("unpaid: nothing granted", 0, play.drinkCount);

        org.microemu.cldc.sms.Connection.paid = true;
        // Once paid, the option after RIGHT still buys nothing, and only the option after LEFT
        // adds 5 drinks.
        game.press(GameDriver.FIRE, GameDriver.RIGHT, GameDriver.FIRE);
        awaitState(play, 2);
        GameDriver.pause(500);
        assertEquals("KHÔNG buys nothing", 0, play.drinkCount);
        game.press(GameDriver.FIRE, GameDriver.LEFT, GameDriver.FIRE);
        GameDriver.await("the drinks", 3000, () -> play.drinkCount == 5);

        game.press(GameDriver.RIGHT_SOFT);
        awaitState(play, 0);
    }

    @Test
    public void cabinetUsesTonicToolAndClockAndSaysWhenNoneIsLeft() {
        PlayCanvas play = game.playCampaign();
        // One of each cabinet item: the tonic sets walkStep to 7, the tool sets leftMidTotal to 50
        // and the clock adds 400 ticks to level 1's goal; a second clock use with none left keeps
        // the goal as it is and sets a hint instead.
        GameDriver.set(play, "tonicCount", 1);
        GameDriver.set(play, "upgradeToolCount", 1);
        GameDriver.set(play, "clockCount", 1);
        int goal = ((int[]) GameDriver.get(play, "goals"))[1];
        openPauseEntry(play, 2);
        awaitState(play, 9);
        game.press(GameDriver.FIRE);
        assertEquals("tonic", 7, GameDriver.getInt(play, "walkStep"));
        game.press(GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("tool", 50, GameDriver.getInt(play, "leftMidTotal"));
        game.press(GameDriver.RIGHT, GameDriver.FIRE);
        assertEquals("clock", goal + 400, ((int[]) GameDriver.get(play, "goals"))[1]);
        game.press(GameDriver.FIRE);
        assertEquals(goal + 400, ((int[]) GameDriver.get(play, "goals"))[1]);
        assertTrue((String) GameDriver.get(play, "hintText"), ((String) GameDriver.get(play, "hintText")).startsWith("H\u1ebft \u0111\u1ed3ng h\u1ed3"));
        game.press(GameDriver.RIGHT_SOFT);
        awaitState(play, 0);
    }
}
