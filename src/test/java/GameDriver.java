import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SunnetMIDlet the way MicroEmulator does, without a window and with the record stores in
 * memory, and plays it as a player does: key presses through the emulator's display, then reading
 * what the game shows and stores.
 */
final class GameDriver {
    /** MicroEmulator's key codes for the phone's keys. */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            FIRE = -5, STAR = '*', POUND = '#';

    final SunnetMIDlet midlet;

    /** Starts the default phone (176x220), or a resizable one of the given width and height. */
    GameDriver(int... size) {
        String[] args = size.length == 0
                ? new String[] {"--appclassloader", "system", "SunnetMIDlet"}
                : new String[] {"--appclassloader", "system", "--resizableDevice", "" + size[0], "" + size[1], "SunnetMIDlet"};
        Headless.main(args);
        midlet = (SunnetMIDlet) MIDletBridge.getCurrentMIDlet();
        await("the main menu after the splash", 15000, () -> current() == SunnetMIDlet.sunnetCanvas);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    MenuCanvas menu() {
        return SunnetMIDlet.sunnetCanvas;
    }

    PlayCanvas play() {
        return midlet.spaCanvas;
    }

    /** Presses and releases each key in turn, as a player does, and waits until the game has taken it. */
    void press(int... keys) {
        for (int key : keys) {
            // one access for both: EXIT ends the MIDlet on the press
            DisplayAccess access = display();
            access.keyPressed(key);
            access.keyReleased(key);
            final boolean[] taken = new boolean[1];
            access.getDisplay().callSerially(() -> taken[0] = true);
            await("key " + key + " to be taken", 5000, () -> taken[0] || MIDletBridge.getCurrentMIDlet() != midlet);
            pause(20);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field of the game that it keeps to itself. */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of the game that it keeps to itself. */
    static Object call(Object owner, String name) {
        try {
            Method m = owner.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    static void clearScores() {
        try {
            RecordStore.deleteRecordStore("score");
        } catch (Exception e) {
            // no scores yet
        }
    }

    /** VÁN MỚI, then the sub-menu's entry (0 practice, 1 campaign): returns the new game. */
    PlayCanvas newGame(int entry) {
        press(FIRE);
        for (int i = 0; i < entry; i++)
            press(DOWN);
        press(FIRE);
        await("the game", 5000, () -> play() != null && current() == play());
        return play();
    }

    /** Starts the campaign and plays from its first briefing. */
    PlayCanvas playCampaign() {
        PlayCanvas game = newGame(1);
        await("the level 1 briefing", 10000, () -> game.state == 7);
        press(FIRE);
        await("play", 5000, () -> game.state == 0);
        return game;
    }

    /** Moves the level's clock on to a few ticks before its time is up. */
    static void nearTimeUp(PlayCanvas game) {
        int goal = ((int[]) get(game, "goals"))[game.level];
        await("the clock moved on", 5000, () -> {
            if (PlayCanvas.tick < goal - 30)
                PlayCanvas.tick = goal - 10;
            return PlayCanvas.tick >= goal - 30;
        });
    }

    /** Stops the play thread and closes the MIDlet. */
    void close() {
        if (play() != null)
            play().running = false;
        try {
            // frees the port the menu listens on, as the phone does when a MIDlet ends
            midlet.serverConn.close();
        } catch (Exception e) {
            // not open
        }
        midlet.destroyApp(true);
        pause(100);
    }
}
