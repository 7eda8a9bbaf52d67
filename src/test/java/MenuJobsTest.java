/*
 * Drives the main menu through GameDriver once the splash has handed over to it, pressing keys and
 * then reading the menu's private fields and the MIDlet's statics to check what each entry does.
 * Every test gets a fresh MIDlet, started after the "score" record store is deleted, so the stored
 * table holds only what the test itself saves. stop puts the static MenuCanvas.language back to 1
 * before closing, because a static keeps its value from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main menu's jobs, played from the splash on. */
public class MenuJobsTest {
    private GameDriver game;
    private MenuCanvas menu;

    @Before
    public void start() {
        GameDriver.clearScores();
        game = new GameDriver();
        menu = game.menu();
    }

    @After
    public void stop() {
        MenuCanvas.language = 1;
        game.close();
    }

    /**
     * Presses DOWN entry times and then FIRE, so it relies on the selection being at entry 0, as
     * it is in a newly shown menu.
     */
    private void select(int entry) {
        for (int i = 0; i < entry; i++)
            game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
    }

    @Test
    public void splashFadesOutIntoTheMainMenu() {
        // GameDriver's constructor only returns once the menu is current, and paint shows the menu
        // only after both counters reach 0, so by now running has been cleared and the timer
        // cancelled.
        FlashCanvas splash = SunnetMIDlet.sunnetFlash;
        assertEquals(0, splash.stage1);
        assertEquals(0, splash.stage2);
        assertFalse(splash.running);
        assertSame(menu, game.current());
        assertEquals(0, menu.screenState);
    }

    @Test
    public void menuMovesWrapAndScroll() {
        // Seven entries, 0 to 6: five DOWNs reach 5, two more pass 6 and wrap to 0, and one UP
        // from 0 wraps to 6, with the offsets asserted at each of these.
        game.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(5, GameDriver.getInt(menu, "selectedIndex"));
        assertEquals("scrolled by one", 1, GameDriver.getInt(menu, "scrollOffset"));
        game.press(GameDriver.DOWN, GameDriver.DOWN);
        assertEquals("wrapped to the top", 0, GameDriver.getInt(menu, "selectedIndex"));
        assertEquals(0, GameDriver.getInt(menu, "scrollOffset"));
        game.press(GameDriver.UP);
        assertEquals("wrapped to the bottom", 6, GameDriver.getInt(menu, "selectedIndex"));
        assertEquals(2, GameDriver.getInt(menu, "scrollOffset"));
    }

    @Test
    public void soundTurnsTheLoopingMusicOnAndOff() {
        select(2);
        // The music starts on another thread, so the test waits for a player instead of checking
        // right away; a loop count of -1 makes the player loop with no end.
        GameDriver.await("music", 5000, () -> game.midlet.musicPlayer != null);
        assertTrue((Boolean) GameDriver.get(menu, "soundOn"));
        assertEquals("loops", -1, GameDriver.getInt(game.midlet.musicPlayer, "iLoopCount"));
        GameDriver.await("the label", 2000, () -> "T\u1eaeT \u00c2M THANH".equals(((String[]) GameDriver.get(menu, "viMenuItems"))[2]));
        game.press(GameDriver.FIRE);
        GameDriver.await("silence", 2000, () -> game.midlet.musicPlayer == null);
        assertFalse((Boolean) GameDriver.get(menu, "soundOn"));
    }

    @Test
    public void languageSwitchesTheMenuToEnglishAndBack() {
        // Entry 3 switches the language: the first FIRE gives language 0 with English labels, and
        // the second gives 1 with the other labels again.
        select(3);
        assertEquals(0, MenuCanvas.language);
        GameDriver.await("English", 2000, () -> "NEW GAME".equals(((String[]) GameDriver.get(menu, "currentMenu"))[0]));
        game.press(GameDriver.FIRE);
        assertEquals(1, MenuCanvas.language);
        assertEquals("V\u00c1N M\u1edaI", ((String[]) GameDriver.get(menu, "currentMenu"))[0]);
    }

    @Test
    public void guideScrollsWithinItsTextAndGoesBack() {
        select(4);
        assertEquals(2, menu.screenState);
        GameDriver.await("the wrapped guide", 2000, () -> GameDriver.getInt(menu, "totalLines") > 0);
        // last is the highest scroll the guide should reach; for example, 30 lines with 10 per
        // page give 21, and the three extra DOWNs check that scrolling stops there.
        int last = GameDriver.getInt(menu, "totalLines") - GameDriver.getInt(menu, "linesPerPage") + 1;
        assertTrue("176x220 shows the guide over several pages", last > 0);
        for (int i = 0; i < last + 3; i++)
            game.press(GameDriver.DOWN);
        assertEquals("stops at the last page", last, GameDriver.getInt(menu, "guideScroll"));
        game.press(GameDriver.UP);
        assertEquals(last - 1, GameDriver.getInt(menu, "guideScroll"));
        // FIRE leaves the guide and also puts its scroll back to 0, so the next visit starts from
        // the top.
        game.press(GameDriver.FIRE);
        assertEquals(0, menu.screenState);
        assertEquals(0, GameDriver.getInt(menu, "guideScroll"));
    }

    @Test
    public void highScoreTableShowsTheStoredScoresHighestFirst() {
        SunnetMIDlet.saveData("LAN", 120);
        SunnetMIDlet.saveData("MAI", 300);
        // sName is emptied after saving, so the names and scores checked below can only come from
        // opening the table, which reads the record store and sorts it with the highest score
        // first.
        SunnetMIDlet.sName = new String[5];
        select(5);
        assertEquals(3, menu.screenState);
        assertEquals("MAI", SunnetMIDlet.sName[0]);
        assertEquals(300, SunnetMIDlet.scores[0]);
        assertEquals("LAN", SunnetMIDlet.sName[1]);
        assertNull(SunnetMIDlet.sName[2]);
        game.press(GameDriver.FIRE);
        GameDriver.await("the main menu", 2000, () -> menu.screenState == 0);
    }

    @Test
    public void incomingSmsReachesTheMenusListener() throws Exception {
        // Sends a text through the emulator's SMS to port 6511, where the menu listens; it arrives
        // on another thread, hence the wait.
        MessageConnection sender = (MessageConnection) Connector.open("sms://+84912345678:6511");
        TextMessage text = (TextMessage) sender.newMessage(MessageConnection.TEXT_MESSAGE);
        text.setPayloadText("Ch\u00e0o Sami");
        sender.send(text);
        sender.close();
        GameDriver.await("the message", 3000, () -> "Ch\u00e0o Sami".equals(GameDriver.get(menu, "message")));
    }

    @Test
    public void exitClosesTheGame() {
        select(6);
        // The exit entry ends the MIDlet, which clears the static menu canvas and the display, and
        // the emulator shows its launcher again.
        GameDriver.await("the MIDlet to end", 3000, () -> SunnetMIDlet.sunnetCanvas == null);
        assertNull(game.midlet.display);
        assertFalse("the launcher is shown", game.current() instanceof MenuCanvas);
    }
}
