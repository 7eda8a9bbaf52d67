import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Splash screen shown first when the MIDlet starts. A {@link FlashAnimTask} on a timer runs two
 * stages: an orange rounded bar fades up, holds and fades down, then a red disc does the same.
 * When both stages have run out, the splash stops and the {@link MenuCanvas} is shown.
 */
public final class FlashCanvas extends Canvas
{
    /** Reference to the MIDlet, used to reach its display */
    private SunnetMIDlet midlet;

    /** Timer that drives the animation */
    private Timer        timer;

    /** The animation task */
    private TimerTask    task;

    /** The animation runs while this is true; cleared at the end and by destroyApp */
    boolean              running = true;

    /** Stage 1 level: counts up to 11, holds, then down to 0 */
    int                  stage1 = 1;

    /** Direction of stage 1: up while positive, down while negative */
    int                  stage1Dir = 1;

    /** Ticks spent holding stage 1 at its top level */
    int                  holdTicks = 0;

    /** Stage 2 level: counts up to 10, then down to 0, once stage 1 is 0 */
    int                  stage2 = 1;

    /** Direction of stage 2: up while positive, down while negative */
    int                  stage2Dir = 1;

    /** Fill colour {r, g, b} set by the animation task; black until the first tick */
    int[]                fillColors = new int[] { 0, 0, 0 };

    /** Outline colour {r, g, b} set by the animation task */
    int[]                strokeColors = new int[] { 0, 0, 0 };

    /** Constructor that sets full screen mode and starts the animation timer
     *
     * @param midlet the MIDlet that owns this screen
     */
    public FlashCanvas(SunnetMIDlet midlet)
    {
        this.setFullScreenMode(true);

        this.midlet = midlet;
        timer = new Timer();
        task  = new FlashAnimTask(this);
        // About 50 ticks of 70 ms, so the splash lasts about 3.5 seconds.
        timer.schedule(task, 0, 70);
    }

    /** Draws the current frame. Stage 1 draws a rounded bar and stage 2 a disc, both centred,
     *  filled with fillColors and outlined with strokeColors. Once both stages are at 0 the
     *  animation is stopped and the menu is shown.
     */
    protected void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        // The task replaces the arrays on each tick, so take one reference to each.
        int[] fill   = fillColors;
        int[] stroke = strokeColors;

        if (stage1 > 0)
        {
            int bw = w * 2 / 3;
            int bh = h / 4;
            g.setColor(fill[0], fill[1], fill[2]);
            g.fillRoundRect((w - bw) / 2, (h - bh) / 2, bw, bh, 20, 20);
            g.setColor(stroke[0], stroke[1], stroke[2]);
            g.drawRoundRect((w - bw) / 2, (h - bh) / 2, bw, bh, 20, 20);
        }
        else
        {
            int d = Math.min(w, h) / 2;
            g.setColor(fill[0], fill[1], fill[2]);
            g.fillArc((w - d) / 2, (h - d) / 2, d, d, 0, 360);
            g.setColor(stroke[0], stroke[1], stroke[2]);
            g.drawArc((w - d) / 2, (h - d) / 2, d, d, 0, 360);
        }

        // Both counters are 0 only after the stage 2 fade down, the last tick of the animation.
        // sunnetCanvas is read here because it is created after this canvas.
        if (running && stage1 == 0 && stage2 == 0 && midlet.display != null)
        {
            running = false;
            timer.cancel();
            midlet.display.setCurrent(SunnetMIDlet.sunnetCanvas);
        }
    }
}
