package jalralio.seajuste;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JProgressBar;
import javax.swing.Painter;

/**
 * {@link Painter} that fills a progress bar with a single colour.
 */
class MyPainter implements Painter<JProgressBar> {

    private final Color color;

    public MyPainter(Color color) {
        this.color = color;
    }

    public void paint(Graphics2D gd, JProgressBar object, int width, int height) {
        gd.setColor(color);
        // Leaves a 2-pixel gap above and below the fill. With a height of 20, rows 2 to 17 are
        // filled, 16 pixels in all.
        gd.fillRect(0, 2, width, height - 4);
    }
}
