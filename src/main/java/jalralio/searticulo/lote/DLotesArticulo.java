/*
 * Lets the user review one article's lots as pending actions, add new lots, mark saved lots for
 * deletion and edit each lot's existence in a table. It returns the resulting actions only when
 * the visible lots add up to the article's existence. abrir loads every LoteAction into renglones
 * and, for a modal dialog, blocks while the dialog is shown. agregar, eliminar and the table model
 * change only those rows, and refrescar rebuilds visibles, the rows not marked 2, which the table
 * displays. aceptar checks the sum and builds listaLoteAction, which getListaLoteAction hands back
 * after abrir returns.
 */
package jalralio.searticulo.lote;

import jalralio.smodulos.LoteAction;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;
import jalralio.sutil.Dialogo;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManagerFactory;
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
 * Edición de los lotes de un artículo como acciones pendientes (0 agregar, 1 editar, 2 eliminar,
 * -1 sin cambios). Los cambios se aplican a los lotes sólo al aceptar.
 */
public class DLotesArticulo extends javax.swing.JDialog {

    /** Un lote en edición: su acción original (null si es nuevo), la acción y existencia actuales. */
    private static class Renglon {

        /**
         * Null for rows typed in with agregar; aceptar uses it to decide whether the incoming
         * LoteAction can be passed back as it came.
         */
        LoteAction original;
        Lote lote;
        /**
         * Action code as in LoteAction: 0 add, 1 edit, 2 delete, -1 unchanged. Table edits only
         * move -1 to 1, so a newly added lot stays 0.
         */
        int accion;
        /**
         * Edited existence, kept apart from the lot so the lot itself is not written until
         * aceptar.
         */
        BigDecimal exis;
    }

    /**
     * Every row, including those marked 2, because deletions must still be returned as actions.
     */
    private final List<Renglon> renglones = new ArrayList<>();
    /**
     * Rows the table shows, in renglones order; table row indices index this list, not renglones.
     */
    private final List<Renglon> visibles = new ArrayList<>();
    /**
     * Reset to an empty list on each abrir, so it stays empty when the dialog closes without
     * accepting.
     */
    private List<LoteAction> listaLoteAction = new ArrayList<>();
    private Articulo articulo;
    private BigDecimal existencia;

    private JLabel lArticulo;
    private JLabel lExistencia;
    private JTextField tfNumLote;
    private JTextField tfCantidad;
    private JTable tLotes;
    private LotesModel modelo;

    public DLotesArticulo(java.awt.Frame parent, boolean modal, EntityManagerFactory emf) {
        super(parent, modal);
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    private void initComponents() {
        setTitle("Lotes del Artículo");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        lArticulo = new JLabel();
        lExistencia = new JLabel();
        tfNumLote = new JTextField(12);
        tfCantidad = new JTextField(8);
        JButton bAgregar = new JButton("Agregar");
        bAgregar.addActionListener(e -> agregar());
        JPanel pNorte = new JPanel(new GridLayout(0, 1));
        pNorte.add(lArticulo);
        pNorte.add(lExistencia);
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
        // Ends a cell edit when the table loses focus, so clicking a button keeps the typed
        // existence.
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

    /**
     * Muestra los lotes no marcados para eliminar del artículo con su nueva existencia; bloquea
     * hasta que el diálogo se cierra.
     */
    public void abrir(List<LoteAction> lotes, Articulo articulo, BigDecimal existencia) {
        this.articulo = articulo;
        this.existencia = existencia;
        listaLoteAction = new ArrayList<>();
        renglones.clear();
        for (LoteAction la : lotes) {
            Renglon r = new Renglon();
            r.original = la;
            r.lote = la.getLote();
            r.accion = la.getAction();
            // Each row starts from the lot's current existence; later edits change only r.exis.
            r.exis = la.getLote().getExisActual();
            renglones.add(r);
        }
        // Runs before the dialog shows so the table holds these rows and not the previous call's.
        refrescar();
        lArticulo.setText("Artículo: " + articulo.getDescripcion());
        lExistencia.setText("Existencia: " + existencia.toPlainString());
        tfNumLote.setText("");
        tfCantidad.setText("");
        tfNumLote.requestFocusInWindow();
        setLocationRelativeTo(getParent());
        // For a modal dialog this returns only after aceptar or Cancelar hides the dialog.
        setVisible(true);
    }

    /**
     * Las acciones resultantes tras Aceptar; vacía si se canceló.
     */
    public List<LoteAction> getListaLoteAction() {
        return listaLoteAction;
    }

    public void agregar() {
        String numLote = tfNumLote.getText().trim();
        if (numLote.isEmpty()) {
            mensaje("El número de lote es obligatorio");
            return;
        }
        // Only visible rows are checked, so the number of a lot marked for deletion can be used
        // again.
        for (Renglon r : visibles) {
            if (numLote.equals(r.lote.getNumLote())) {
                mensaje("Ya existe un lote con ese número");
                return;
            }
        }
        BigDecimal cantidad;
        try {
            // Any text BigDecimal parses passes, zero and negatives included; empty or non-numeric
            // text shows the message instead.
            cantidad = new BigDecimal(tfCantidad.getText().trim());
        } catch (NumberFormatException ex) {
            mensaje("Cantidad no válida");
            return;
        }
        Renglon r = new Renglon();
        r.lote = new Lote(numLote, articulo, cantidad);
        // A new lot has no original action and is returned as an add action.
        r.accion = 0;
        r.exis = cantidad;
        renglones.add(r);
        refrescar();
        tfNumLote.setText("");
        tfCantidad.setText("");
        tfNumLote.requestFocusInWindow();
    }

    public void eliminar() {
        // Commits a pending cell edit first so its value reaches its row before the rows change.
        detenerEdicion();
        int fila = tLotes.getSelectedRow();
        if (fila == -1) {
            mensaje("Debes seleccionar un lote de la lista");
            return;
        }
        // The selected index points into visibles, because that is the list the model displays.
        Renglon r = visibles.get(fila);
        // A lot with an id is already saved and must be returned as a delete action; an unsaved
        // one is simply dropped. Either way refrescar hides it.
        if (r.lote.getLotId() != null) {
            r.accion = 2;
        } else {
            renglones.remove(r);
        }
        refrescar();
    }

    public void aceptar() {
        detenerEdicion();
        // Only visible rows count. For example, lots of 5 and 3 against existence 8 pass, while
        // against 7 the message shows 8 and 7 and the dialog stays open. compareTo ignores scale,
        // so 8.0 matches 8.000.
        BigDecimal suma = BigDecimal.ZERO;
        for (Renglon r : visibles) {
            suma = suma.add(r.exis);
        }
        if (suma.compareTo(existencia) != 0) {
            mensaje("La suma de los lotes (" + suma.toPlainString() + ") no coincide con la existencia (" + existencia.toPlainString() + ")");
            return;
        }
        List<LoteAction> resultado = new ArrayList<>();
        // All rows are returned, including those marked 2.
        for (Renglon r : renglones) {
            // A row that came with an action, still has that action and still holds the lot's own
            // existence value passes back its original LoteAction. Any other row writes its
            // existence into the lot and gets a new LoteAction.
            if (r.original != null && r.accion == r.original.getAction() && r.exis == r.lote.getExisActual()) {
                resultado.add(r.original);
            } else {
                r.lote.setExisActual(r.exis);
                resultado.add(new LoteAction(r.accion, r.lote));
            }
        }
        listaLoteAction = resultado;
        setVisible(false);
    }

    private void detenerEdicion() {
        if (tLotes.isEditing()) {
            tLotes.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Called after every change to the rows; it rebuilds visibles from renglones and tells the
     * table to redraw.
     */
    private void refrescar() {
        visibles.clear();
        for (Renglon r : renglones) {
            if (r.accion != 2) {
                visibles.add(r);
            }
        }
        modelo.fireTableDataChanged();
    }

    private void mensaje(String texto) {
        JOptionPane.showMessageDialog(this, texto, "Mensaje", JOptionPane.INFORMATION_MESSAGE);
    }

    private class LotesModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return visibles.size();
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
            // Only the existence column is editable; a lot's number is fixed once it is added.
            return c == 1;
        }

        @Override
        public Object getValueAt(int r, int c) {
            Renglon ren = visibles.get(r);
            return c == 0 ? ren.lote.getNumLote() : ren.exis.toPlainString();
        }

        @Override
        public void setValueAt(Object valor, int r, int c) {
            Renglon ren = visibles.get(r);
            try {
                // Text that is not a number is ignored and the previous value stays.
                ren.exis = new BigDecimal(String.valueOf(valor).trim());
            } catch (NumberFormatException ex) {
                return;
            }
            // Marks an untouched lot as edited; the add (0) and edit (1) codes are kept.
            if (ren.accion == -1) {
                ren.accion = 1;
            }
            fireTableCellUpdated(r, c);
        }
    }
}
