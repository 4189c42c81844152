package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Tarea que corre doInBackground fuera del hilo de eventos mientras una cortina translúcida con
 * un mensaje cubre la ventana. execute regresa cuando la tarea termina; mientras tanto la interfaz
 * sigue atendiendo eventos (por ejemplo los diálogos que abra la tarea).
 */
public abstract class GlassPaneWorker extends SwingWorker<Object, Object> {

    private SecondaryLoop espera;

    /**
     * alTerminar, si no es null, corre al final en el hilo que llamó.
     */
    public void execute(Color color, Component componente, String mensaje, Runnable alTerminar) {
        JRootPane root = componente == null ? null : SwingUtilities.getRootPane(componente);
        Component anterior = null;
        if (SwingUtilities.isEventDispatchThread()) {
            if (root != null) {
                anterior = root.getGlassPane();
                root.setGlassPane(new Cortina(color, mensaje));
                root.getGlassPane().setVisible(true);
            }
            espera = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            execute();
            // done() se atiende dentro de este ciclo, así que exit llega después de enter.
            espera.enter();
        } else {
            execute();
        }
        try {
            get();
        } catch (InterruptedException | ExecutionException ex) {
            Logger.getLogger(GlassPaneWorker.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (anterior != null) {
            root.getGlassPane().setVisible(false);
            root.setGlassPane(anterior);
        }
        if (alTerminar != null) {
            alTerminar.run();
        }
    }

    @Override
    protected void done() {
        if (espera != null) {
            espera.exit();
        }
    }

    private static class Cortina extends JLabel {

        private final Color color;

        Cortina(Color color, String mensaje) {
            super(mensaje, SwingConstants.CENTER);
            this.color = color;
            addMouseListener(new MouseAdapter() {
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paintComponent(g);
        }
    }
}
