/*
 * Timer task that, while the menu canvas is shown, steps its two animation counters through 0 to
 * 10 and requests a full-canvas repaint. While the canvas is hidden each run does nothing.
 */
import java.util.TimerTask;

final class RepaintTask
        extends TimerTask {

    private final MenuCanvas canvas;

    RepaintTask(MenuCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (this.canvas.isShown()) {
            if (this.canvas.blinkPhase < 10) {
                this.canvas.blinkPhase++;
            } else {
                this.canvas.blinkPhase = 0;
            }

            if (this.canvas.pulsePhase < 10) {
                this.canvas.pulsePhase++;
            } else {
                this.canvas.pulsePhase = 0;
            }
            this.canvas.repaint(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        }
    }
}
