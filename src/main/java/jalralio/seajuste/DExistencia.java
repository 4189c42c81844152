/*
 * Asks for a new stock quantity for one row as a BigDecimal and returns it through a callback
 * chosen by the constructor. The two public constructors adapt the editarExistencia method of
 * either caller to a BiConsumer, so everything after construction is the same for both. abrir
 * stores the row, fills the field and blocks while the dialog is modal. aceptar runs on Enter or
 * on the button.
 */
package jalralio.seajuste;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.function.BiConsumer;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;

/**
 * Pide la nueva existencia de un renglón y se la entrega a quien abrió el diálogo (PAjuste o
 * DAjuste) con editarExistencia(fila, existencia).
 */
public class DExistencia extends JDialog {

    /**
     * Receives (row, new quantity) once per accepted entry and is not called when the user
     * cancels.
     */
    private final BiConsumer<Integer, BigDecimal> destino;
    /**
     * Set by abrir and returned unchanged, so the caller knows which row to update.
     */
    private int fila;
    private JLabel lDescripcion;
    private JTextField tfExistencia;
    private JButton bAceptar;
    private JButton bCancelar;

    public DExistencia(java.awt.Frame parent, boolean modal, PAjuste pAjuste) {
        // The cast makes the target type explicit so the call binds to the private constructor.
        this(parent, modal, (BiConsumer<Integer, BigDecimal>) pAjuste::editarExistencia);
    }

    public DExistencia(java.awt.Frame parent, boolean modal, DAjuste dAjuste) {
        this(parent, modal, (BiConsumer<Integer, BigDecimal>) dAjuste::editarExistencia);
    }

    private DExistencia(java.awt.Frame parent, boolean modal, BiConsumer<Integer, BigDecimal> destino) {
        super(parent, modal);
        this.destino = destino;
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    private void initComponents() {
        Font fuente = new Font("Lucida Sans", 1, 12);
        lDescripcion = new JLabel(" ");
        lDescripcion.setFont(fuente);
        JLabel lExistencia = new JLabel("Existencia:");
        lExistencia.setFont(fuente);
        tfExistencia = new JTextField(12);
        tfExistencia.setFont(fuente);
        tfExistencia.setHorizontalAlignment(JTextField.RIGHT);
        // Pressing Enter in the field accepts, the same as the Aceptar button.
        tfExistencia.addActionListener(evt -> aceptar());
        tfExistencia.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                Focus.gainFocus(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                Focus.looseFocus(evt);
            }
        });
        bAceptar = new JButton("Aceptar");
        bAceptar.addActionListener(evt -> aceptar());
        bCancelar = new JButton("Cancelar");
        // Cancel only hides the dialog; with HIDE_ON_CLOSE the same instance can be reopened with
        // abrir.
        bCancelar.addActionListener(evt -> setVisible(false));

        JPanel pCampo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pCampo.add(lExistencia);
        pCampo.add(tfExistencia);
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBotones.add(bAceptar);
        pBotones.add(bCancelar);
        JPanel pCont = new JPanel(new BorderLayout(5, 5));
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pCont.add(lDescripcion, BorderLayout.NORTH);
        pCont.add(pCampo, BorderLayout.CENTER);
        pCont.add(pBotones, BorderLayout.SOUTH);

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Existencia");
        setResizable(false);
        getContentPane().add(pCont);
    }

    /**
     * Muestra la existencia del renglón fila para editarla; bloquea hasta cerrar el diálogo.
     */
    public void abrir(int fila, BigDecimal existencia, String descripcion) {
        this.fila = fila;
        lDescripcion.setText(descripcion);
        // toPlainString avoids exponent notation, so 1E+3 shows as 1000; a null quantity leaves
        // the field empty, and aceptar rejects that until a number is typed.
        tfExistencia.setText(existencia == null ? "" : existencia.toPlainString());
        tfExistencia.selectAll();
        pack();
        setLocationRelativeTo(getParent());
        // Focus is requested before setVisible because a modal setVisible does not return until
        // the dialog closes.
        tfExistencia.requestFocus();
        setVisible(true);
    }

    private void aceptar() {
        BigDecimal valor;
        try {
            // The text is trimmed before parsing, so " 12.5 " is accepted; "12,5" or an empty
            // field shows the warning, and the dialog stays open with the text selected.
            valor = new BigDecimal(tfExistencia.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Cantidad no válida", "Mensaje", JOptionPane.WARNING_MESSAGE);
            tfExistencia.requestFocus();
            tfExistencia.selectAll();
            return;
        }
        // The dialog is hidden before the callback, so it is already closed when the caller
        // updates its data.
        setVisible(false);
        destino.accept(fila, valor);
    }
}
