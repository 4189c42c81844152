/*
 * Read-only dialog that shows a HistorialArticuloAjuste: article key, description, period and
 * counted quantity in labels, and the stock movements in a table. abrir rewrites the labels and
 * replaces every row on each call, so one instance can be reused for different articles.
 */
package jalralio.seajuste;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import jalralio.seajuste.util.HistorialArticuloAjuste;
import jalralio.sutil.Dialogo;

/**
 * Muestra los cambios de existencia de un artículo hechos por ajustes de inventario en un periodo.
 */
public class DHistorial extends JDialog {

    private static final String FORMATO = "dd/MM/yyyy HH:mm";
    /**
     * Column classes in header order. BigDecimal makes JTable right-align the two quantity
     * columns, and the date column is String because abrir formats dates itself.
     */
    private static final Class<?>[] CLASES = {String.class, String.class, BigDecimal.class, BigDecimal.class, String.class};
    private JLabel lClave;
    private JLabel lDescripcion;
    private JLabel lPeriodo;
    private JLabel lNvaExist;
    private JTable tMovimientos;
    private DefaultTableModel modelo;
    private JButton bCerrar;

    public DHistorial(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    private void initComponents() {
        Font fuente = new Font("Lucida Sans", 1, 12);
        lClave = new JLabel();
        lDescripcion = new JLabel();
        lPeriodo = new JLabel();
        lNvaExist = new JLabel();
        JPanel pDatos = new JPanel(new GridLayout(4, 1, 0, 3));
        for (JLabel l : new JLabel[]{lClave, lDescripcion, lPeriodo, lNvaExist}) {
            l.setFont(fuente);
            pDatos.add(l);
        }
        modelo = new DefaultTableModel(new Object[]{"Fecha", "Usuario", "Exis Anterior", "Exis Nueva", "Comentario"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only; the table only shows data.
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return CLASES[columnIndex];
            }
        };
        tMovimientos = new JTable(modelo);
        // Columns cannot be reordered, so view column indexes stay aligned with CLASES.
        tMovimientos.getTableHeader().setReorderingAllowed(false);
        bCerrar = new JButton("Cerrar");
        bCerrar.addActionListener(evt -> setVisible(false));
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBotones.add(bCerrar);
        JPanel pCont = new JPanel(new BorderLayout(5, 5));
        pCont.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pCont.add(pDatos, BorderLayout.NORTH);
        pCont.add(new JScrollPane(tMovimientos), BorderLayout.CENTER);
        pCont.add(pBotones, BorderLayout.SOUTH);

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Historial del Artículo");
        getContentPane().add(pCont);
        // A fixed size is set instead of pack, so the window does not grow with the number of
        // rows.
        setSize(700, 450);
    }

    /**
     * Muestra el historial h; bloquea hasta cerrar el diálogo.
     */
    public void abrir(HistorialArticuloAjuste h) {
        SimpleDateFormat df = new SimpleDateFormat(FORMATO);
        lClave.setText("Clave: " + h.getArticulo().getClave());
        lDescripcion.setText("Descripción: " + h.getArticulo().getDescripcion());
        // A null initial date means the period starts at the first record; the final date is
        // formatted without a null check, so it must be set.
        lPeriodo.setText("Desde: " + (h.getFechaInicial() == null ? "el primer registro" : df.format(h.getFechaInicial()))
                + "  Hasta: " + df.format(h.getFechaFinal()));
        lNvaExist.setText("Nueva Existencia: " + (h.getNvaExist() == null ? "" : h.getNvaExist().toPlainString()));
        // Clears the rows left from the previous article.
        modelo.setRowCount(0);
        for (Object[] m : h.getMovimientos()) {
            // Each movement is read by position {date, user, previous, new, comment}; only the
            // date is converted, and a null date becomes an empty string.
            modelo.addRow(new Object[]{m[0] == null ? "" : df.format((Date) m[0]), m[1], m[2], m[3], m[4]});
        }
        setLocationRelativeTo(getParent());
        setVisible(true);
    }
}
