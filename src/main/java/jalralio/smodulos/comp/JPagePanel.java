/*
 * Shows page navigation for a Paginado and keeps its label and buttons in step with it. Button
 * clicks change the page through mover, which refreshes the panel and moves focus. Changes made
 * elsewhere arrive as PROP_PAGINA or PROP_TOTALPAGINAS events and are redrawn on the Swing event
 * thread.
 */
package jalralio.smodulos.comp;

import java.awt.FlowLayout;
import java.awt.Font;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jalralio.smodulos.util.Paginado;

/**
 * Botones para recorrer las páginas de un Paginado y la etiqueta "Página x de y". Después de
 * cambiar de página le da el foco al primero de los componentes indicados.
 */
@SuppressWarnings("rawtypes")
public class JPagePanel extends JPanel {

    private final Paginado paginado;
    private final JComponent[] componentes;
    private final JButton bPrimera = new JButton("<<");
    private final JButton bAnterior = new JButton("<");
    private final JButton bSiguiente = new JButton(">");
    private final JButton bUltima = new JButton(">>");
    private final JLabel lPagina = new JLabel();

    public JPagePanel(Paginado paginado) {
        // Without components, no focus is moved after a page change.
        this(paginado, null);
    }

    public JPagePanel(Paginado paginado, JComponent[] componentes) {
        super(new FlowLayout(FlowLayout.CENTER, 5, 2));
        this.paginado = paginado;
        this.componentes = componentes;
        setOpaque(false);
        // Style 1 is Font.BOLD.
        lPagina.setFont(new Font("Lucida Sans", 1, 12));
        bPrimera.addActionListener(evt -> mover(() -> paginado.setPagina(1)));
        bAnterior.addActionListener(evt -> mover(paginado::anterior));
        bSiguiente.addActionListener(evt -> mover(paginado::siguiente));
        bUltima.addActionListener(evt -> mover(() -> paginado.setPagina(paginado.getTotalPaginas())));
        add(bPrimera);
        add(bAnterior);
        add(lPagina);
        add(bSiguiente);
        add(bUltima);
        // These listeners catch page changes that are not made through the panel's buttons.
        paginado.addPropertyChangeListener(Paginado.PROP_PAGINA, evt -> actualizarEnEDT());
        paginado.addPropertyChangeListener(Paginado.PROP_TOTALPAGINAS, evt -> actualizarEnEDT());
        actualizar();
    }

    private void mover(Runnable accion) {
        accion.run();
        // Refreshes immediately as well, without waiting for an event.
        actualizar();
        // Only the first component receives focus, and only when it exists.
        if (componentes != null && componentes.length > 0 && componentes[0] != null) {
            componentes[0].requestFocus();
        }
    }

    private void actualizarEnEDT() {
        if (SwingUtilities.isEventDispatchThread()) {
            actualizar();
        } else {
            // Swing components must be changed on the event thread, so calls from other threads
            // are queued.
            SwingUtilities.invokeLater(this::actualizar);
        }
    }

    private void actualizar() {
        int pagina = paginado.getPagina();
        int total = paginado.getTotalPaginas();
        lPagina.setText("Página " + pagina + " de " + total);
        // Example: on page 1 of 3 the first two buttons are disabled and the last two enabled; on
        // page 3 of 3 it is the reverse.
        bPrimera.setEnabled(pagina > 1);
        bAnterior.setEnabled(pagina > 1);
        bSiguiente.setEnabled(pagina < total);
        bUltima.setEnabled(pagina < total);
    }
}
