/*
 * Checks the lower-level rules the game relies on: the high-score record store, key code
 * translation, image scaling, screen point layout and text drawing. A single GameDriver keeps the
 * MIDlet running for the whole class; it is opened in start and closed in stop. noScores clears
 * the stored scores before each test, so record counts start from zero. The text tests draw onto
 * 200 by 60 images and compare pixel arrays read back with getRGB, so two drawings pass only when
 * they match pixel for pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, with the MIDlet running in the emulator so that images, fonts,
 * keys and record stores behave as on the phone.
 */
public class RulesTest {
    private static GameDriver game;

    @BeforeClass
    public static void start() {
        game = new GameDriver();
    }

    @AfterClass
    public static void stop() {
        game.close();
    }

    @Before
    public void noScores() {
        GameDriver.clearScores();
    }

    /**
     * Opens the "score" store, creating it if absent, and returns its record count. The store is
     * closed in finally, so it is never left open even if the count throws.
     */
    private static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("score", true);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void highScoreTableKeepsTheFiveHighestSortedAndRejectsATieWithTheLowest() throws Exception {
        // Five scores fill the table in unsorted order. While fewer than five are stored,
        // checkScore accepts any score.
        int[] scores = {30, 50, 10, 40, 20};
        for (int i = 0; i < scores.length; i++) {
            assertTrue("a free slot takes any score", SunnetMIDlet.checkScore(scores[i]));
            SunnetMIDlet.saveData("P" + i, scores[i]);
        }
        assertEquals(5, records());
        // With the table full, a score equal to the lowest, 10, is refused, while 11 would beat
        // it.
        assertFalse("equal to the lowest", SunnetMIDlet.checkScore(10));
        assertTrue(SunnetMIDlet.checkScore(11));

        // Saving 35 into a full table drops the lowest score, 10, and keeps five records. loadData
        // then returns them highest first, with the new name at index 2, the slot that 35 takes.
        SunnetMIDlet.saveData("NEW", 35);
        assertEquals("five records at most", 5, records());
        SunnetMIDlet.loadData();
        assertArrayEquals(new long[] {50, 40, 35, 30, 20}, SunnetMIDlet.scores);
        assertEquals("NEW", SunnetMIDlet.sName[2]);
    }

    @Test
    public void platformKeysTranslateDigitsSoftKeysAndGameActions() {
        // Digits map to 200 plus the digit, so '7' becomes 207. Hash and star take 211 and 212,
        // the two soft keys become -201 and -202, the five game actions take 221 to 225, and a
        // code with no game action gives 254.
        PlatformKeys keys = PlatformKeys.getInstance();
        for (int digit = 0; digit <= 9; digit++)
            assertEquals(200 + digit, keys.translateKeyCode('0' + digit));
        assertEquals(211, keys.translateKeyCode('#'));
        assertEquals(212, keys.translateKeyCode('*'));
        assertEquals(-201, keys.translateKeyCode(GameDriver.LEFT_SOFT));
        assertEquals(-202, keys.translateKeyCode(GameDriver.RIGHT_SOFT));
        assertEquals(221, keys.translateKeyCode(GameDriver.UP));
        assertEquals(222, keys.translateKeyCode(GameDriver.DOWN));
        assertEquals(223, keys.translateKeyCode(GameDriver.LEFT));
        assertEquals(224, keys.translateKeyCode(GameDriver.RIGHT));
        assertEquals(225, keys.translateKeyCode(GameDriver.FIRE));
        assertEquals("no game action", 254, keys.translateKeyCode(-99));
    }

    @Test
    public void imageScalerSizesAndSnapsToTiles() {
        // A strip of 72 one-pixel columns, each its own colour.
        int[] rgb = new int[72 * 18];
        // Each pixel's colour is its column index, i % 72, with full alpha, so a pixel read back
        // after scaling tells which source column it came from.
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = 0xff000000 | (i % 72);
        Image strip = Image.createRGBImage(rgb, 72, 18, false);

        // A factor of 1 with one frame keeps the size at 72 by 18.
        Image same = ImageScaler.scaleImage(strip, 1.0f, 1);
        assertEquals(72, same.getWidth());
        assertEquals(18, same.getHeight());

        Image half = ImageScaler.scaleImage(strip, 0.5f, 0);
        assertEquals(36, half.getWidth());
        assertEquals(9, half.getHeight());
        int[] row = new int[36];
        half.getRGB(row, 0, 36, 0, 0, 36, 1);
        // Masking off alpha leaves only the source column index to compare.
        assertEquals(0, row[0] & 0xffffff);
        assertEquals("every other column", 69, row[35] & 0xffffff);

        // Four frames at 0.733: the width is cut to a multiple of 4 and the height to a multiple
        // of the frame width.
        Image care = ImageScaler.scaleImage(strip, 0.733f, 4);
        // 0.733 times 72 is about 52.8, cut to 52, a multiple of 4, so each frame is 13 wide.
        // 0.733 times 18 is about 13.2, which is cut to 13.
        assertEquals(52, care.getWidth());
        assertEquals(13, care.getHeight());
        // 100 by 50 halves to 50 by 25. The width is cut to 48, giving frames 12 wide, and 25 is
        // cut to 24, a multiple of 12.
        Image snapped = ImageScaler.scaleImage(Image.createImage(100, 50), 0.5f, 4);
        assertEquals(48, snapped.getWidth());
        assertEquals(24, snapped.getHeight());
        // 53x27: the width is cut to 52, and the height to 26, a multiple of the frame width 13
        // (not to 24, a multiple of 4).
        Image frames = ImageScaler.scaleImage(Image.createImage(106, 54), 0.5f, 4);
        assertEquals(52, frames.getWidth());
        assertEquals(26, frames.getHeight());

        // Doubled: each column fills two, up to the last one.
        Image doubled = ImageScaler.scaleImage(strip, 2.0f, 0);
        int[] wide = new int[144];
        doubled.getRGB(wide, 0, 144, 0, 0, 144, 1);
        // wide[3] reads source column 1, so destination columns 2 and 3 both repeat it. The last
        // column, 143, reads source column 71.
        assertEquals(1, wide[3] & 0xffffff);
        assertEquals(71, wide[143] & 0xffffff);
        // Narrower than one tile: nothing to snap to.
        Image narrow = ImageScaler.scaleImage(Image.createImage(10, 40), 0.25f, 4);
        // 0.25 gives 2 by 10. A width of 2 is below one multiple of 4, so both sizes stay as
        // scaled.
        assertEquals(2, narrow.getWidth());
        assertEquals(10, narrow.getHeight());
    }

    @Test
    public void screenPointsAreRoundedToMultiplesOfFour() {
        // screenWidth and screenHeight are static, so they are saved here and restored in finally.
        // This leaves later tests with the driver's own screen size.
        int width = PlayCanvas.screenWidth, height = PlayCanvas.screenHeight;
        try {
            PlayCanvas.screenWidth = 128;
            PlayCanvas.screenHeight = 160;
            // Constructing ScreenPoint fills the static positions array from the 128 by 160 screen
            // set above.
            new ScreenPoint();
            for (int i = 0; i < 10; i++) {
                if (i == 2 || i == 3)
                    continue;
                assertEquals(0, ScreenPoint.positions[i].x % 4);
                assertEquals(0, ScreenPoint.positions[i].y % 4);
            }
            // A value exactly between two multiples, such as 42 between 40 and 44, goes down.
            assertEquals("42 rounds down", 40, ScreenPoint.positions[1].x);
            assertEquals("35 rounds up", 36, ScreenPoint.positions[1].y);
            assertEquals("41 rounds down", 40, ScreenPoint.positions[5].x);
            assertEquals(60, ScreenPoint.positions[8].x);
        } finally {
            PlayCanvas.screenWidth = width;
            PlayCanvas.screenHeight = height;
        }
    }

    /**
     * Reads every pixel row by row, with the scan length equal to the width, so two images can be
     * compared with assertArrayEquals.
     */
    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /**
     * A fresh 200 by 60 image; compared untouched, it stands for nothing having been drawn.
     */
    private static Image blank() {
        return Image.createImage(200, 60);
    }

    @Test
    public void textRendererEncodesOneBytePerLetterClipsAndDrawsWhatItEncoded() {
        String title = "H\u01af\u1edaNG D\u1eaaN CH\u01a0I";
        // encodeText writes one byte per character, so the buffer is sized to the string's length.
        byte[] bytes = new byte[title.length()];
        TextRenderer.encodeText(title, bytes);

        // Drawing the encoded bytes and drawing the string with the same trailing arguments 10, 5,
        // 5 must give the same pixels.
        Image fromBytes = blank();
        TextRenderer.drawText(fromBytes.getGraphics(), bytes, 0, bytes.length, (byte) Font.STYLE_PLAIN, 10, 5, 5);
        Image fromString = blank();
        TextRenderer.drawText(fromString.getGraphics(), title, 10, 5, 5);
        assertArrayEquals("the encoded letters draw as the text", pixels(fromString), pixels(fromBytes));
        // A count of 99, past the end of the title, still measures the whole title, matching the
        // width of all the encoded bytes.
        assertEquals(TextRenderer.charsWidth(title.toCharArray(), 0, 99, (byte) 0),
                TextRenderer.textWidth(bytes, 0, bytes.length, (byte) 0));

        // A four-byte buffer takes the first four letters and silently drops the rest. Measuring
        // it with a count of 20 still gives only the width of those four.
        byte[] short4 = new byte[4];
        TextRenderer.encodeText(title, short4);
        assertEquals("clipped silently", TextRenderer.textWidth(bytes, 0, 4, (byte) 0),
                TextRenderer.textWidth(short4, 0, 20, (byte) 0));

        Image typed = blank();
        // With 3 as its count argument, drawTextBox draws only the first three characters, so the
        // result matches "Xin" drawn alone.
        TextRenderer.drawTextBox(typed.getGraphics(), "Xin ch\u00e0o Sami", 3, 0, 5, 5, 190, 50);
        Image first3 = blank();
        TextRenderer.drawText(first3.getGraphics(), "Xin", 0, 5, 5);
        assertArrayEquals("shows the first characters only", pixels(first3), pixels(typed));

        Image clipped = blank();
        // A box 3 pixels high has no room for a line of text, so nothing is drawn and the image
        // must equal a blank one.
        TextRenderer.drawTextBox(clipped.getGraphics(), "Xin ch\u00e0o", 9, 0, 5, 5, 190, 3);
        assertArrayEquals("nothing below the box", pixels(blank()), pixels(clipped));
    }

    @Test
    public void textRendererWrapsWithinTheWidth() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String text = "Mua th\u00eam \u0111\u1ed3 u\u1ed1ng";
        // The wrap width is the width of the first two words with their trailing space, so the
        // break falls right after them.
        int w = font.stringWidth("Mua th\u00eam ");
        Image wrapped = blank();
        // The wrapped text must match drawing the two parts as separate lines, the second one a
        // font height lower.
        TextRenderer.drawWrapped(wrapped.getGraphics(), text, 0, 0, 0, w, 60);
        Image lines = blank();
        Graphics g = lines.getGraphics();
        TextRenderer.drawText(g, "Mua th\u00eam", 0, 0, 0);
        TextRenderer.drawText(g, "\u0111\u1ed3 u\u1ed1ng", 0, 0, font.getHeight());
        assertArrayEquals(pixels(lines), pixels(wrapped));
    }
}
