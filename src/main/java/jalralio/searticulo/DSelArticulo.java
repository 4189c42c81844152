/*
 * Search dialog that lists matching articles in a table and gives the chosen one back through a
 * callback. abrir sets the display scale and optional starting text, then blocks while the dialog
 * is modal. buscar replaces listaArticulos, which the inner table model reads directly, and
 * seleccionar maps the selected table row back to that list. Articles marked as packages are left
 * out unless the constructor allows them.
 */
package jalralio.searticulo;

import jalralio.smodulos.ArticuloAuxiliar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.sutil.Dialogo;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Búsqueda de artículos por clave, clave alterna o descripción; el elegido se entrega a
 * IArticuloAuxiliar.
 */
public class DSelArticulo extends javax.swing.JDialog {

    /**
     * The order must match the cases in getValueAt.
     */
    private static final String[] COLUMNAS = {"Clave", "Clave Alterna", "Descripción", "Existencia"};

    private final IArticuloAuxiliar iArt;
    /** También lista los artículos que son paquetes. */
    private final boolean paquetes;
    /**
     * This dialog's own controller, bound to the factory in the constructor.
     */
    private final ArticuloController articuloController = new ArticuloController();
    /**
     * Read directly by ArticulosModel; it is replaced only through setListaArticulos, so the table
     * is always notified.
     */
    private List<Articulo> listaArticulos = new ArrayList<>();
    private int modo;
    private int pagina;
    /**
     * Scale used only to display the Existencia column.
     */
    private int dec;

    private JTextField tfBuscar;
    private JTable tArticulos;
    private ArticulosModel modelo;

    public DSelArticulo(java.awt.Frame parent, boolean modal, EntityManagerFactory emf, IArticuloAuxiliar iArt, boolean paquetes) {
        super(parent, modal);
        this.iArt = iArt;
        this.paquetes = paquetes;
        articuloController.setEntityManagerFactory(emf);
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    private void initComponents() {
        setTitle("Seleccionar Artículo");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        tfBuscar = new JTextField(30);
        // Enter in the search field runs the search, the same as the Buscar button.
        tfBuscar.addActionListener(e -> buscar());
        JButton bBuscar = new JButton("Buscar");
        bBuscar.addActionListener(e -> buscar());
        JPanel pBuscar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pBuscar.add(new JLabel("Buscar:"));
        pBuscar.add(tfBuscar);
        pBuscar.add(bBuscar);

        modelo = new ArticulosModel();
        tArticulos = new JTable(modelo);
        tArticulos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Enter is bound in the table's ancestor input map, replacing JTable's default move to the
        // next row with selecting the article.
        tArticulos.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "seleccionar");
        tArticulos.getActionMap().put("seleccionar", new AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seleccionar();
            }
        });
        tArticulos.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // Only a double-click on an actual row counts; a click below the last row gives
                // -1.
                if (evt.getClickCount() == 2 && tArticulos.rowAtPoint(evt.getPoint()) != -1) {
                    seleccionar();
                }
            }
        });

        JButton bSeleccionar = new JButton("Seleccionar");
        bSeleccionar.addActionListener(e -> seleccionar());
        JButton bCancelar = new JButton("Cancelar");
        bCancelar.addActionListener(e -> setVisible(false));
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBotones.add(bSeleccionar);
        pBotones.add(bCancelar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pBuscar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tArticulos), BorderLayout.CENTER);
        getContentPane().add(pBotones, BorderLayout.SOUTH);
        setSize(700, 400);
    }

    /**
     * Abre el diálogo con texto en el campo de búsqueda (buscando de inmediato si no está vacío);
     * dec son los decimales con que se muestra la existencia.
     */
    public void abrir(int modo, int pagina, int dec, String texto) {
        this.modo = modo;
        this.pagina = pagina;
        this.dec = dec;
        tfBuscar.setText(texto == null ? "" : texto);
        // Earlier results are cleared so they never show when the dialog is reopened.
        setListaArticulos(new ArrayList<>());
        // Searches right away only when the text is not blank; otherwise the table stays empty
        // until the user searches.
        if (!tfBuscar.getText().trim().isEmpty()) {
            buscar();
        }
        tfBuscar.requestFocusInWindow();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    public void buscar() {
        List<Articulo> lista = new ArrayList<>();
        for (Articulo a : articuloController.buscarArticulos(tfBuscar.getText().trim())) {
            // When paquetes is true every result is kept; when false, articles whose getPaquete is
            // true are dropped.
            if (paquetes || !a.getPaquete()) {
                lista.add(a);
            }
        }
        setListaArticulos(lista);
    }

    public void seleccionar() {
        int r = tArticulos.getSelectedRow();
        if (r == -1) {
            JOptionPane.showMessageDialog(this, "Debes seleccionar un artículo de la lista", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Maps the view row to the model row, so the right article is picked even when a row
        // sorter is in use.
        Articulo articulo = listaArticulos.get(tArticulos.convertRowIndexToModel(r));
        setVisible(false);
        iArt.setArticuloAuxiliar(new ArticuloAuxiliar(articulo));
    }

    private void setListaArticulos(List<Articulo> lista) {
        listaArticulos = lista;
        // Makes the JTable read the row count and values again; the old selection does not carry
        // over.
        modelo.fireTableDataChanged();
    }

    private class ArticulosModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return listaArticulos.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNAS.length;
        }

        @Override
        public String getColumnName(int c) {
            return COLUMNAS[c];
        }

        @Override
        public Object getValueAt(int r, int c) {
            Articulo a = listaArticulos.get(r);
            switch (c) {
                case 0:
                    return a.getClave();
                case 1:
                    return a.getClaveAlterna();
                case 2:
                    return a.getDescripcion();
                default:
                    // A null stock shows blank; otherwise it is rounded HALF_UP to dec for display
                    // only, so 3.456 with dec 2 shows as 3.46.
                    return a.getExistencia() == null ? "" : a.getExistencia().setScale(dec, RoundingMode.HALF_UP).toPlainString();
            }
        }
    }
}
