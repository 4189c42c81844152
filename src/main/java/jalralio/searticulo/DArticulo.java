/*
 * Form dialog that creates one article. agregar resets the fields, reloads the categories and
 * blocks while the dialog is modal. guardar validates the input, checks that the key is free,
 * saves through the controller and then gives the new article to the callback along with the page
 * passed to agregar. The controller comes from the caller, so it must already have its factory
 * set.
 */
package jalralio.searticulo;

import jalralio.smodulos.ArticuloAuxiliar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Categoria;
import jalralio.sutil.Dialogo;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javax.persistence.EntityManagerFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Alta de un artículo nuevo con una clave dada; el artículo guardado se entrega a
 * IArticuloAuxiliarRP junto con la página desde la que se pidió.
 */
public class DArticulo extends javax.swing.JDialog {

    private final ArticuloController articuloController;
    /**
     * Receives the saved article; reached only after a successful save.
     */
    private final IArticuloAuxiliarRP iArtRP;
    /**
     * Scale of the saved stock, set on each agregar call.
     */
    private int decimales;
    /**
     * Handed back to the callback unchanged.
     */
    private int pagina;

    private JTextField tfClave;
    private JTextField tfClaveAlterna;
    private JTextField tfDescripcion;
    private JTextField tfExistencia;
    private JComboBox<Categoria> cbCategoria;
    private JCheckBox chkLote;
    private JCheckBox chkGranel;
    private JCheckBox chkServicio;

    public DArticulo(java.awt.Frame parent, boolean modal, EntityManagerFactory emf, ArticuloController articuloController, IArticuloAuxiliarRP iArtRP) {
        super(parent, modal);
        this.articuloController = articuloController;
        this.iArtRP = iArtRP;
        initComponents();
        Dialogo.addEscapeListener(this);
    }

    private void initComponents() {
        setTitle("Alta de Artículo");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        tfClave = new JTextField(20);
        tfClaveAlterna = new JTextField(20);
        tfDescripcion = new JTextField(30);
        tfExistencia = new JTextField(10);
        cbCategoria = new JComboBox<>();
        chkLote = new JCheckBox("Se maneja por lotes");
        chkGranel = new JCheckBox("Venta a granel");
        chkServicio = new JCheckBox("Es un servicio");

        JPanel pCampos = new JPanel(new GridLayout(0, 2, 5, 5));
        pCampos.setBorder(new EmptyBorder(10, 10, 10, 10));
        pCampos.add(new JLabel("Clave:"));
        pCampos.add(tfClave);
        pCampos.add(new JLabel("Clave Alterna:"));
        pCampos.add(tfClaveAlterna);
        pCampos.add(new JLabel("Descripción:"));
        pCampos.add(tfDescripcion);
        pCampos.add(new JLabel("Existencia:"));
        pCampos.add(tfExistencia);
        pCampos.add(new JLabel("Categoría:"));
        pCampos.add(cbCategoria);
        pCampos.add(chkLote);
        pCampos.add(chkGranel);
        pCampos.add(chkServicio);

        JButton bGuardar = new JButton("Guardar");
        bGuardar.addActionListener(e -> guardar());
        JButton bCancelar = new JButton("Cancelar");
        bCancelar.addActionListener(e -> setVisible(false));
        JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pBotones.add(bGuardar);
        pBotones.add(bCancelar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pCampos, BorderLayout.CENTER);
        getContentPane().add(pBotones, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Abre el alta con la clave dada; la existencia se guarda con decimales decimales. Regresa al
     * cerrarse el diálogo.
     */
    public void agregar(String clave, int decimales, int pagina) {
        this.decimales = decimales;
        this.pagina = pagina;
        // A null key becomes an empty field, and guardar rejects that until a key is typed.
        tfClave.setText(clave == null ? "" : clave);
        tfClaveAlterna.setText("");
        tfDescripcion.setText("");
        tfExistencia.setText("0");
        // Categories are reloaded on every open, so categories added in the meantime appear; the
        // new model selects the first one, and with no categories getSelectedItem returns null.
        cbCategoria.setModel(new DefaultComboBoxModel<>(articuloController.listaCategorias().toArray(new Categoria[0])));
        chkLote.setSelected(false);
        chkGranel.setSelected(false);
        chkServicio.setSelected(false);
        // Focus starts on the description rather than on the prefilled key.
        tfDescripcion.requestFocusInWindow();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    public void guardar() {
        String clave = tfClave.getText().trim();
        String descripcion = tfDescripcion.getText().trim();
        // Checks run in order: required fields, a valid quantity, then a free key. The first
        // failure shows a message and leaves the dialog open with the input kept.
        if (clave.isEmpty() || descripcion.isEmpty()) {
            mensaje("La clave y la descripción son obligatorias");
            return;
        }
        BigDecimal existencia;
        try {
            existencia = new BigDecimal(tfExistencia.getText().trim());
        } catch (NumberFormatException ex) {
            mensaje("Existencia no válida");
            return;
        }
        // If an article is found with this key, nothing is saved.
        if (articuloController.buscarArticulo(clave, 1) != null) {
            mensaje("Ya existe un artículo con esa clave");
            return;
        }
        Articulo articulo = new Articulo(clave, tfClaveAlterna.getText().trim(), descripcion,
                existencia.setScale(decimales, RoundingMode.HALF_UP), (Categoria) cbCategoria.getSelectedItem());
        articulo.setLote(chkLote.isSelected());
        articulo.setGranel(chkGranel.isSelected());
        articulo.setServicio(chkServicio.isSelected());
        articuloController.crear(articulo);
        // The dialog is hidden before the callback, so the receiver sees it already closed.
        setVisible(false);
        iArtRP.setArticuloAuxiliarRP(new ArticuloAuxiliar(articulo), pagina);
    }

    private void mensaje(String texto) {
        JOptionPane.showMessageDialog(this, texto, "Mensaje", JOptionPane.INFORMATION_MESSAGE);
    }
}
