package jalralio.sreporteslib;

import java.awt.BorderLayout;
import javax.swing.JDialog;
import javax.swing.WindowConstants;
import net.sf.jasperreports.swing.JRViewer;

import jalralio.sutil.Dialogo;

/**
 * Muestra un reporte de JasperReports en un JRViewer.
 */
public class DReporte extends JDialog {

    private JRViewer visor;

    public DReporte(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Reporte");
        getContentPane().setLayout(new BorderLayout());
        Dialogo.addEscapeListener(this);
    }

    /**
     * Cambia el visor que se muestra por visor.
     */
    public void setVisor(JRViewer visor) {
        if (this.visor != null) {
            getContentPane().remove(this.visor);
        }
        this.visor = visor;
        if (visor != null) {
            getContentPane().add(visor, BorderLayout.CENTER);
        }
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    /**
     * Muestra el reporte; bloquea hasta cerrar el diálogo si es modal.
     */
    public void abrir() {
        setSize(900, 650);
        setLocationRelativeTo(getParent());
        setVisible(true);
    }
}
