/*
 * Draws and measures all of the game's text with one small system font. Text comes either as a
 * String, drawn as it is, or as a byte array filled by encodeText with one byte per character:
 * printable ASCII as itself, and each Vietnamese letter the game uses as 0x80 plus its index in
 * LETTERS. The byte forms decode exactly those bytes back before drawing or measuring, so the
 * widths they return match what they draw. A zero byte, as left in a fresh buffer, is drawn as a
 * space, and a character outside the table is encoded as '?'. The colour argument picks one of
 * four colours: 0 the default, 1 a second plain colour, 2 the HUD numbers and the guide title,
 * 10 the highlight for selected entries, headings and prompts; any other value gives the
 * default. x is the left edge, or the centre for the centred forms, and y is the top. The byte
 * style argument is accepted and ignored, since every caller passes 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The precomposed Vietnamese letters found in the game's strings, in code point order. The
     * letter at index i is stored as the byte 0x80 + i, so bytes 0x80..0xC8 are used.
     */
    private static final String LETTERS = ""
            + "\u00c0\u00c1\u00c2\u00ca\u00d3\u00d4\u00e0\u00e1\u00e2\u00e3\u00e9\u00ea"
            + "\u00ec\u00ed\u00f2\u00f3\u00f4\u00f9\u00fa\u0103\u0110\u0111\u01a0\u01a1"
            + "\u01af\u01b0\u1ea0\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eaa\u1eab\u1eac\u1ead"
            + "\u1eae\u1eaf\u1eb7\u1eb9\u1ebb\u1ebd\u1ebe\u1ebf\u1ec1\u1ec2\u1ec3\u1ec6"
            + "\u1ec7\u1ec9\u1eca\u1ecb\u1ecd\u1ed1\u1ed2\u1ed3\u1ed7\u1ed9\u1eda\u1edb"
            + "\u1edd\u1ede\u1edf\u1ee1\u1ee3\u1ee5\u1ee6\u1ee7\u1ee9\u1eec\u1eed\u1eef"
            + "\u1ef1";

    /**
     * Writes one byte per character of s into b, stopping silently at the end of b. Bytes of b
     * past the length of s are left as they are.
     */
    public static void encodeText(String s, byte[] b) {
        int n = s.length() < b.length ? s.length() : b.length;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            int code;
            if (c >= ' ' && c < 0x7f) {
                code = c;
            } else {
                code = LETTERS.indexOf(c);
                code = code < 0 ? '?' : 0x80 + code;
            }
            b[i] = (byte) code;
        }
    }

    public static char[] toChars(String s) {
        return s.toCharArray();
    }

    /**
     * len is cut down to the characters that chars holds after off.
     */
    public static int charsWidth(char[] chars, int off, int len, byte style) {
        if (len > chars.length - off)
            len = chars.length - off;
        if (len <= 0)
            return 0;
        return FONT.charsWidth(chars, off, len);
    }

    /**
     * The width of the len encoded characters at off, or of as many as b holds.
     */
    public static int textWidth(byte[] b, int off, int len, byte style) {
        char[] chars = decode(b, off, len);
        return FONT.charsWidth(chars, 0, chars.length);
    }

    public static void drawText(Graphics g, byte[] b, int off, int len, byte style, int colour, int x, int y) {
        char[] chars = decode(b, off, len);
        setUp(g, colour);
        g.drawChars(chars, 0, chars.length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Like drawText, with x the centre of the text.
     */
    public static void drawTextCentered(Graphics g, byte[] b, int off, int len, byte style, int colour, int x, int y) {
        char[] chars = decode(b, off, len);
        setUp(g, colour);
        g.drawChars(chars, 0, chars.length, x - FONT.charsWidth(chars, 0, chars.length) / 2, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(Graphics g, String s, int colour, int x, int y) {
        setUp(g, colour);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Like drawText, with x the centre of the text.
     */
    public static void drawCenteredText(Graphics g, String s, int colour, int x, int y) {
        setUp(g, colour);
        g.drawString(s, x - FONT.stringWidth(s) / 2, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the whole text wrapped within w, in lines one font height apart, leaving out lines
     * that would end below y + h.
     */
    public static void drawWrapped(Graphics g, String text, int colour, int x, int y, int w, int h) {
        drawTextBox(g, text, text.length(), colour, x, y, w, h);
    }

    /**
     * Draws the first shown characters of text, wrapped within w at spaces, or between
     * characters for a word wider than w. The lines are laid out for the whole text, so a word
     * that is still appearing is already on the line where it will end up. Lines that would end
     * below y + h are not drawn.
     */
    public static void drawTextBox(Graphics g, String text, int shown, int colour, int x, int y, int w, int h) {
        int n = text.length();
        if (shown > n)
            shown = n;
        int lineHeight = FONT.getHeight();
        int bottom = y + h;
        setUp(g, colour);

        int start = 0;
        while (start < shown && y + lineHeight <= bottom) {
            // The line ends at the last space that fits in w. With no such space it ends after
            // the last character that fits, and it holds at least one character.
            int end = start;
            int lastSpace = -1;
            int width = 0;
            while (end < n) {
                char c = text.charAt(end);
                width += FONT.charWidth(c);
                if (width > w)
                    break;
                if (c == ' ')
                    lastSpace = end;
                end++;
            }
            if (end < n && text.charAt(end) != ' ') {
                if (lastSpace > start)
                    end = lastSpace;
                else if (end == start)
                    end = start + 1;
            }

            int last = end < shown ? end : shown;
            g.drawSubstring(text, start, last - start, x, y, Graphics.TOP | Graphics.LEFT);

            // the spaces where a line breaks are not drawn on the next line
            start = end;
            while (start < n && text.charAt(start) == ' ')
                start++;
            y += lineHeight;
        }
    }

    /**
     * Decodes the len bytes at off, or as many as b holds, back into characters.
     */
    private static char[] decode(byte[] b, int off, int len) {
        if (len > b.length - off)
            len = b.length - off;
        if (len < 0)
            len = 0;
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            int code = b[off + i] & 0xff;
            if (code == 0)
                chars[i] = ' ';
            else if (code < 0x80)
                chars[i] = (char) code;
            else if (code - 0x80 < LETTERS.length())
                chars[i] = LETTERS.charAt(code - 0x80);
            else
                chars[i] = '?';
        }
        return chars;
    }

    private static void setUp(Graphics g, int colour) {
        g.setFont(FONT);
        switch (colour) {
        case 1:
            g.setColor(0x000080); // navy
            break;
        case 2:
            g.setColor(0x006400); // dark green
            break;
        case 10:
            g.setColor(0xe00000); // red
            break;
        default:
            g.setColor(0x000000);
        }
    }
}
