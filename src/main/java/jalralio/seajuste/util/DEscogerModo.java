package jalralio.seajuste.util;

import java.awt.FlowLayout;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import jalralio.seajuste.PAjuste;
import jalralio.sutil.Dialogo;

/**
 * Pregunta cómo se cargan las lecturas de la terminal TPC7030: acumulando las cantidades leídas o
 * agregándolas a la existencia actual. Cerrar sin escoger deja la opción como estaba.
 */
public class DEscogerModo extends JDialog {

    private final PAjuste padre;
    private JButton bAcumular;
    private JButton bAgregar;

    public DEscogerModo(java.awt.Frame parent, boolean modal, PAjuste padre) {
        super(parent, modal);
        this.padre = padre;
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    private void initComponents() {
        bAcumular = new JButton("Acumular");
        bAcumular.addActionListener(evt -> escoger(AjusteInventarioAuxiliar.ACUMULAR));
        bAgregar = new JButton("Agregar existencia");
        bAgregar.addActionListener(evt -> escoger(AjusteInventarioAuxiliar.AGREGAREXISTENCIA));
        JPanel pCont = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pCont.add(bAcumular);
        pCont.add(bAgregar);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Modo de Carga");
        setResizable(false);
        getContentPane().add(pCont);
        pack();
    }

    private void escoger(int modo) {
        padre.setOpcionAjustes(modo);
        setVisible(false);
    }

    /**
     * Muestra el diálogo; bloquea hasta escoger un modo o cerrarlo.
     */
    public void abrir() {
        setLocationRelativeTo(getParent());
        setVisible(true);
    }
}
