/*
 * Edits the lots of one article through two parallel lists, lotes and existencias, which the table
 * shows side by side. agregar appends a new lot, eliminar drops the selected one, and typed
 * existences stay in existencias. showDialog builds the dialog, waits while it shows and returns
 * the result. aceptar checks, when asked to, that the existences add up to the article's
 * existence, and only then writes each value into its lot. Cancelling leaves resultado null and
 * the lots untouched.
 */
package jalralio.selote;

import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;
import jalralio.sutil.Dialogo;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Captura de los lotes de un artículo: edita la existencia de los actuales, agrega nuevos y quita
 * los que ya no están. Los cambios se aplican a los lotes sólo al aceptar.
 */
public class DLoteCompra extends javax.swing.JDialog {

    private final Articulo articulo;
    private final BigDecimal existencia;
    /**
     * When false, aceptar takes any total.
     */
    private final boolean validarExistencia;
    /**
     * lotes and existencias share indices; every add and remove changes both lists at the same
     * position.
     */
    private final List<Lote> lotes = new ArrayList<>();
    /**
     * Pending existences, copied from each lot at construction and written back only in aceptar.
     */
    private final List<BigDecimal> existencias = new ArrayList<>();
    /**
     * Stays null unless aceptar completes.
     */
    private List<Lote> resultado;

    private JTextField tfNumLote;
    private JTextField tfCantidad;
    private JTable tLotes;
    private LotesModel modelo;

    private DLoteCompra(java.awt.Frame parent, boolean modal, Articulo articulo, List<Lote> actuales, BigDecimal existencia, boolean validarExistencia) {
        super(parent, modal);
        this.articulo = articulo;
        this.existencia = existencia;
        this.validarExistencia = validarExistencia;
        for (Lote l : actuales) {
            lotes.add(l);
            existencias.add(l.getExisActual());
        }
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    /**
     * Abre el diálogo y bloquea hasta que se cierra. Regresa los lotes que quedan (los actuales con
     * su existencia editada y los nuevos al final), o null si se canceló.
     */
    public static List<Lote> showDialog(java.awt.Frame parent, boolean modal, Articulo articulo, List<Lote> actuales, BigDecimal existencia, boolean validarExistencia) {
        DLoteCompra d = new DLoteCompra(parent, modal, articulo, actuales, existencia, validarExistencia);
        d.setLocationRelativeTo(d.getParent());
        // Blocks only when modal is true; otherwise resultado is read before the user acts and is
        // null.
        d.setVisible(true);
        d.dispose();
        return d.resultado;
    }

    private void initComponents() {
        setTitle("Lotes de Compra");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        tfNumLote = new JTextField(12);
        tfCantidad = new JTextField(8);
        JButton bAgregar = new JButton("Agregar");
        bAgregar.addActionListener(e -> agregar());
        JPanel pNorte = new JPanel(new GridLayout(0, 1));
        pNorte.add(new JLabel("Artículo: " + articulo.getDescripcion()));
        pNorte.add(new JLabel("Existencia: " + existencia.toPlainString()));
        JPanel pAgregar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pAgregar.add(new JLabel("No. Lote:"));
        pAgregar.add(tfNumLote);
        pAgregar.add(new JLabel("Cantidad:"));
        pAgregar.add(tfCantidad);
        pAgregar.add(bAgregar);
        pNorte.add(pAgregar);

        modelo = new LotesModel();
        tLotes = new JTable(modelo);
        tLotes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Ends a cell edit when the table loses focus, so button clicks see the typed value.
        tLotes.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JButton bEliminar = new JButton("Eliminar");
        bEliminar.addActionListener(e -> eliminar());
        JButton bAceptar = new JButton("Aceptar");
        bAceptar.addActionListener(e -> aceptar());
        JButton bCancelar = new JButton("Cancelar");
        bCancelar.addActionListener(e -> setVisible(false));
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBotones.add(bEliminar);
        pBotones.add(bAceptar);
        pBotones.add(bCancelar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pNorte, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tLotes), BorderLayout.CENTER);
        getContentPane().add(pBotones, BorderLayout.SOUTH);
        setSize(500, 400);
    }

    public void agregar() {
        String numLote = tfNumLote.getText().trim();
        if (numLote.isEmpty()) {
            mensaje("El número de lote es obligatorio");
            return;
        }
        // Checks every lot in the list, both the ones passed in and the new ones.
        for (Lote l : lotes) {
            if (numLote.equals(l.getNumLote())) {
                mensaje("Ya existe un lote con ese número");
                return;
            }
        }
        BigDecimal cantidad;
        try {
            // Empty or non-numeric text shows the message; zero and negatives are accepted.
            cantidad = new BigDecimal(tfCantidad.getText().trim());
        } catch (NumberFormatException ex) {
            mensaje("Cantidad no válida");
            return;
        }
        // The new lot's existence is given both to its constructor and as its entry in
        // existencias.
        lotes.add(new Lote(numLote, articulo, cantidad));
        existencias.add(cantidad);
        modelo.fireTableDataChanged();
        tfNumLote.setText("");
        tfCantidad.setText("");
        tfNumLote.requestFocusInWindow();
    }

    public void eliminar() {
        // Commits a pending edit before the indices shift.
        detenerEdicion();
        int fila = tLotes.getSelectedRow();
        if (fila == -1) {
            mensaje("Debes seleccionar un lote de la lista");
            return;
        }
        // With no sorter set, the table row equals the list index, and removing from both lists
        // keeps them aligned. A removed lot is simply left out of the result.
        lotes.remove(fila);
        existencias.remove(fila);
        modelo.fireTableDataChanged();
    }

    public void aceptar() {
        detenerEdicion();
        // Example: existences 4 and 6 against existence 10 pass; against 9 with validarExistencia
        // true, the message shows 10 and 9 and the dialog stays open. compareTo ignores scale.
        BigDecimal suma = BigDecimal.ZERO;
        for (BigDecimal e : existencias) {
            suma = suma.add(e);
        }
        if (validarExistencia && suma.compareTo(existencia) != 0) {
            mensaje("La suma de los lotes (" + suma.toPlainString() + ") no coincide con la existencia (" + existencia.toPlainString() + ")");
            return;
        }
        // Written only after the check, so a rejected accept leaves every lot unchanged.
        for (int i = 0; i < lotes.size(); i++) {
            lotes.get(i).setExisActual(existencias.get(i));
        }
        // Returned as a copy, so later changes to lotes do not alter the returned list.
        resultado = new ArrayList<>(lotes);
        setVisible(false);
    }

    private void detenerEdicion() {
        if (tLotes.isEditing()) {
            tLotes.getCellEditor().stopCellEditing();
        }
    }

    private void mensaje(String texto) {
        JOptionPane.showMessageDialog(this, texto, "Mensaje", JOptionPane.INFORMATION_MESSAGE);
    }

    private class LotesModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return lotes.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int c) {
            return c == 0 ? "No. Lote" : "Existencia";
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            return c == 1;
        }

        @Override
        public Object getValueAt(int r, int c) {
            return c == 0 ? lotes.get(r).getNumLote() : existencias.get(r).toPlainString();
        }

        @Override
        public void setValueAt(Object valor, int r, int c) {
            try {
                // Non-numeric text is ignored and the previous value is kept.
                existencias.set(r, new BigDecimal(String.valueOf(valor).trim()));
            } catch (NumberFormatException ex) {
                return;
            }
            fireTableCellUpdated(r, c);
        }
    }
}
