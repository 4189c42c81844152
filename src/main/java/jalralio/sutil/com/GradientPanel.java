package jalralio.sutil.com;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JPanel;

/**
 * Panel pintado con un degradado del color de fondo al de primer plano; orientacion 1 es vertical,
 * cualquier otra horizontal.
 */
public class GradientPanel extends JPanel {

    private final int orientacion;

    public GradientPanel(int orientacion) {
        this.orientacion = orientacion;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        int x2 = orientacion == 1 ? 0 : getWidth();
        int y2 = orientacion == 1 ? getHeight() : 0;
        g2.setPaint(new GradientPaint(0, 0, getBackground(), x2, y2, getForeground()));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
