/*
 * Builds a list of stock adjustments in a Swing panel, lets the user review and edit it, and then
 * applies it to the database. Rows reach the list held by articuloAjusteController in four ways: a
 * key typed into tfClave, an Excel import, a file read from a TPC7030 device, or a merge from
 * DAppJALRALIO. The table, the filter checkboxes and the comment field are bound through beans
 * binding to that controller and to this panel's properties, so what the controller holds is what
 * the user sees. inventario() checks the rows and then runs persistAjustes in a background worker.
 * persistAjustes writes the AjusteInventario header, the new stock, lot changes and history in one
 * transaction and then shows a report. initEntityManagerFactory must run before any action that
 * reaches the database, and onSelected must run before a click on the Info column.
 */
package jalralio.seajuste;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.swing.JRViewer;

import org.jdesktop.application.Action;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import jalralio.seajuste.util.AjusteInventarioAuxiliar;
import jalralio.seajuste.util.DEscogerModo;
import jalralio.seajuste.util.HistorialArticuloAjuste;
import jalralio.seajuste.util.ImportadorAjustesInventario;
import jalralio.seajuste.util.TPC7030;
import jalralio.searticulo.DArticulo;
import jalralio.searticulo.DSelArticulo;
import jalralio.searticulo.IArticuloAuxiliar;
import jalralio.searticulo.IArticuloAuxiliarRP;
import jalralio.searticulo.lote.DLotesArticulo;
import jalralio.selemento.PanelElement;
import jalralio.selote.DLoteCompra;
import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.ArticuloAuxiliar;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.LoteAction;
import jalralio.smodulos.comp.JPagePanel;
import jalralio.smodulos.controller.AjusteInventarioArticuloController;
import jalralio.smodulos.controller.AjusteInventarioController;
import jalralio.smodulos.controller.AjusteLoteController;
import jalralio.smodulos.controller.ArticuloAjusteController;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.LoteController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.AjusteInventarioArticulo;
import jalralio.smodulos.jpa.AjusteInventarioArticuloPK;
import jalralio.smodulos.jpa.AjusteLote;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Lote;
import jalralio.smodulos.jpa.Usuario;
import jalralio.smodulos.util.IPanelPaginado;
import jalralio.smodulos.util.Paginado;
import jalralio.sreporteslib.DReporte;
import jalralio.sutil.ExtensionFileFilter;
import jalralio.sutil.Focus;
import jalralio.sutil.Limite;
import jalralio.sutil.com.GlassPaneWorker;

/**
 * The IAjuste accessors for ajusteInventario are the overrides near the end of the class.
 * setPaginaSeleccionada and setArticuloAuxiliarRP have empty bodies here.
 */
public class PAjuste extends PanelElement implements IAjuste, IArticuloAuxiliar, IArticuloAuxiliarRP, IPanelPaginado {

    /**
     * Relative path, so it resolves against the process working directory. generarPlantillaAjuste
     * copies this spreadsheet into a folder the user picks.
     */
    private static final String AJUSTE_FILE = "tools" + File.separator + "inventario.xls";
    /**
     * Passed, with its backslashes doubled, to TPC7030.obtenerArchivo. On success importarTPC
     * reads the same relative path as a text file.
     */
    private static final String ARTAJUSTAR_FILE = "tools" + File.separator + "datos.txt";

    /**
     * Set from the Historial user that persistAjustes creates, and from the lookup in
     * setAjusteInventario. lanzarReporteAjustes prints its user name.
     */
    private Usuario usuario;
    public static final String PROP_USUARIO = "usuario";

    /**
     * DSelAjusteInv
     * Ventana de seleccion de Ajustes de Inv
     */
    private DSelAjusteInv dSAju;

    /**
     * AjusteInventario
     */
    private AjusteInventario ajusteInventario;
    /**
     * setAjusteInventario fires change events under this name. The binding of tfCom to
     * ${ajusteInventario.comentario} depends on those events to follow the current header.
     */
    public static final String PROP_AJUSTEINVENTARIO = "ajusteInventario";

    /**
     * AjusteInventarioArticuloController ajusteInventarioArticuloController
     */
    private AjusteInventarioArticuloController ajusteInventarioArticuloController = new AjusteInventarioArticuloController();

    /**
     * DAjuste Ventana de ajuste de datos
     */
    private DAjuste dAju;

    /**
     * VentaConfController
     */
    private VentaConfController ventaConfController = new VentaConfController();

    /**
     * errorTPC7030 Guarda el código de error generado de los métodos de acesso al TPC7030
     */
    static int errorTPC7030;
    /**
     * dArt
     */
    private DArticulo dArt;

    /**
     * Provides the EntityManager whose transaction covers the whole write in persistAjustes, and
     * the server date stamped on the header.
     */
    private AjusteInventarioController ajusteInventarioController = new AjusteInventarioController();

    public static final String PROP_AJUSTEINV = "ajusteInv";

    /**
     * Reads an article's current lots and creates or edits lots inside the persistAjustes
     * transaction.
     */
    private LoteController loteController = new LoteController();

    /**
     * int
     */
    public int opcion = 0;
    //Controladores
    /**
     * ArticuloAjusteController
     */
    ArticuloAjusteController articuloAjusteController = new ArticuloAjusteController();

    /**
     * AjusteLoteController
     */
    private AjusteLoteController ajusteLoteController = new AjusteLoteController();

    /**
     * Restored whenever the pointer leaves column 5 or the table, or after a click.
     */
    private Cursor cDefCur = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Shown while the pointer is over column 5, the Info icon column.
     */
    private Cursor cHanCur = new Cursor(Cursor.HAND_CURSOR);

    private String msjArtGranel = "";

    /**
     * AjusteInventarioAuxiliar
     */
    private AjusteInventarioAuxiliar ajusteInventarioAuxiliar;

    /**
     * int
     */
    private int opcionAjustes = 0;

    /**
     * DEscogerModo
     */
    private DEscogerModo dEscogerModo;

    /**
     * ArticuloController
     */
    private ArticuloController articuloController = new ArticuloController();
    /**
     * JFileChooser
     */
    private JFileChooser fcEst;
    /**
     * DReporte
     */
    private DReporte dRep;

    /**
     * Guarda un articuloAuxiliar recibido de otro modulo
     *
     * ArticuloAuxiliar
     */
    private ArticuloAuxiliar articuloAuxiliar;
    /**
     * DExistencia
     */
    private DExistencia dExi;
    /**
     * List
     */
    private List<LoteAction> listaLotes = new ArrayList<>();
    /**
     * DLotesArticulo
     */
    private DLotesArticulo dLotesArticulo;

    /**
     * DSelArticulo
     */
    private DSelArticulo dSArt;

    boolean first = true;
    /**
     * A single renderer instance set on all six columns. Each cell therefore has to reset the
     * icon, text, alignment and border it changes.
     */
    private ArticuloAjusteCellRenderer aacr = new ArticuloAjusteCellRenderer();

    /**
     * JFileChooser
     */
    private JFileChooser fcg;

    /**
     * DAppJALRALIO
     */
    private DAppJALRALIO dApp;

    /**
     * dll TPC7030
     */
    private static final String DLL_TPC7030 = System.getProperty("user.dir") + File.separator + "tools" + File.separator + "TPC7030.dll";

    /**
     * dll PTPROTOCOL
     */
    private static final String DLL_PTPROTOCOL = System.getProperty("user.dir") + File.separator + "tools" + File.separator + "PTProtocol.dll";

    /**
     * dll COMMUNICATION
     */
    private static final String DLL_COMMUNICATION = System.getProperty("user.dir") + File.separator + "tools" + File.separator + "Communication.dll";

    /**
     * ArticuloAjuste
     */
    private ArticuloAjuste articuloAjuste;
    /**
     * setArticuloAjuste fires under this name. The table's selectedElement binding writes the
     * selected row into articuloAjuste, so it is null when no row is selected.
     */
    public static final String PROP_ARTICULOAJUSTE = "articuloAjuste";

    /**
     * FILTROS PARA PRESENTAR LOS ARTICULOS AL MOMENTO DE LA IMPORTACION
     */
    public static final String FILTRO_TODOS = "Todos";
    public static final String FILTRO_NO_AGREGADOS = "No Agregados";
    public static final String FILTRO_SIN_DIFERENCIA = "Sin Diferencia";
    public static final String FILTRO_DIFERENCIA_POSITIVA = "Diferencia Positiva";
    public static final String FILTRO_DIFERENCIA_NEGATIVA = "Diferencia Negativa";
    /**
     * No checkbox carries this label. filtroActual returns it when more than one of the three
     * difference filters is checked.
     */
    public static final String FILTRO_MULTIPLE = "Filtrado Multiple";

    private JCheckBox cbDifNeg;
    private JCheckBox cbDifPos;
    private JCheckBox cbNoAgregados;
    private JCheckBox cbSinDif;
    private JCheckBox cbTodos;
    /**
     * Starts disabled and is enabled only after a load adds rows. It is disabled again once a sum
     * is confirmed or when the list becomes empty.
     */
    private JCheckBox chbSumar;
    private JLabel jLabel1;
    private JPagePanel jPagePanel1;
    private JScrollPane jScrollPane2;
    private JLabel lBuscar3;
    private JLabel lBuscar4;
    private JPanel pComentario;
    private JPanel pFiltros;
    private JPanel pFondo;
    private JPanel pPaginado;
    private JPanel pTabla;
    private JTable tArtAjustar;
    /**
     * Pressing Enter runs buscarArticulo with its text. The Down arrow moves focus to the table.
     */
    private JTextField tfClave;
    private JTextField tfCom;
    /**
     * Holds every binding created in initComponents. All of them are bound together at the end of
     * that method.
     */
    private BindingGroup bindingGroup;
    // End of variables declaration                   

    public PAjuste() {
        // Must run first, because it creates tArtAjustar and every other component the following
        // lines use.
        initComponents();
        // The header takes the table's bold 12-point font so both use the same face.
        tArtAjustar.getTableHeader().setFont(tArtAjustar.getFont());
        /**
         * Listener para que los textField admistarjca el terminar la edicion de
         * la celda cuando se pierda la seleccion o el focus
         */
        tArtAjustar.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    @Action
    public void buscar() {
        // Created lazily on first use and reused afterwards. buscarArticulo shares the same
        // instance.
        if (dSArt == null) {
            dSArt = new DSelArticulo(getMainFrame(), true, getEntityManagerFactory(), this, false);
        }
        // Opens the selection dialog with empty search text. This panel was passed to the dialog
        // as its callback target.
        dSArt.abrir(1, 1, 2, "");
    }

    @Action
    public void previa() {
        // Thin action wrapper. The report content depends on the current filter checkboxes through
        // filtroActual.
        lanzarVistaPrevia();
    }

    /**
     * Permite modificar el campo existencia
     */
    @Action
    public void editar() {
        // Stopping an active cell edit first commits a value still being typed, before the
        // selection is read.
        if (tArtAjustar.isEditing()) {
            tArtAjustar.getCellEditor().stopCellEditing();
        }
        // A row index in the current page of the table, not in the full list.
        int r = tArtAjustar.getSelectedRow();
        // articuloAjuste follows the table selection through binding, so null here means no row is
        // selected.
        if (articuloAjuste == null) {
            JOptionPane.showMessageDialog(this.getMainFrame(), "Debes seleccionar un artículo de la lista", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Rows flagged nuevo have no database article behind them, so their stock cannot be edited
        // from this action.
        if (articuloAjuste.isNuevo()) {
            JOptionPane.showMessageDialog(this.getMainFrame(), "No se puede editar la existencia, el artículo no está dado de alta", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
        } else {
            if (dExi == null) {
                // Created once and reused. It receives this panel so it can reach back into it.
                dExi = new DExistencia(getMainFrame(), true, this);
            }
            dExi.abrir(r, articuloAjuste.getNvaExist(), articuloAjuste.getDescripcion());
        }
        // Focus returns to the table whether or not the dialog opened.
        tArtAjustar.requestFocus();
    }

    @Action
    public void recargar() {
        // The reload runs off the event thread. A translucent glass pane with a message covers the
        // main frame while it works.
        GlassPaneWorker worker = new GlassPaneWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                articuloAjusteController.recargar();
                return null;
            }
        };
        worker.execute(new Color(235, 235, 235, 180), getMainFrame(), "Recargando Información...", null);
    }

    /**
     * Metodo para eliminar artículo, o vaciar la tabla de Ajuste de Inventario.
     */
    @Action
    public void eliminar() {
        // Read before the edit is stopped, so it reflects the row that was selected when the
        // action started.
        int ren = tArtAjustar.getSelectedRow();
        if (tArtAjustar.isEditing()) {
            tArtAjustar.getCellEditor().stopCellEditing();
        }

        // Nothing to do on an empty list. In particular, no "delete all" prompt is shown.
        if (articuloAjusteController.getListaArticulosPorAjustar().isEmpty()) {
            return;
        }

        // With a row selected, only that row and its pending lots are removed. With no selection,
        // the user is asked whether to clear the whole list.
        if (articuloAjuste != null) {
            removerLotesArticulo(articuloAjuste);
            articuloAjusteController.removerArticulo(articuloAjuste);
            if (tArtAjustar.getRowCount() > 0) {
                tArtAjustar.requestFocus();
                // Selection moves to the row above the deleted one, and stays at 0 when the first
                // row was removed. For example, deleting row 3 selects row 2. Column 3 is the
                // read-only current stock column.
                int rSel = ren == 0 ? 0 : ren - 1;
                tArtAjustar.changeSelection(rSel, 3, false, false);
            } else {
                tfClave.requestFocus();
            }

            // Once the list is empty, sum mode is switched off so it cannot carry over to the next
            // load.
            if (articuloAjusteController.getListaArticulosPorAjustar().isEmpty()) {
                resetSumar();
            }
        } else {
            if (JOptionPane.showConfirmDialog(getMainFrame(), "¿Desea borrar todos los artículos?", "Mensaje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Clears the whole list after a Yes. Focus returns to the key field so scanning
                // can start again.
                articuloAjusteController.limpiarLista();
                tfClave.requestFocus();
                resetSumar();
            }
        }
    }

    @Action
    public void tpc7030() {
        // The device path loads a Windows native library. Other systems get an information message
        // instead.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            GlassPaneWorker worker = new GlassPaneWorker() {

                @Override
                protected Object doInBackground() throws Exception {
                    // The device import, including its dialogs and file read, runs inside the
                    // glass pane worker.
                    importarTPC();
                    return null;

                }
            };
            worker.execute(new Color(235, 235, 235, 180), getMainFrame(), "Cargando Datos...", null);
            if (articuloAjusteController.getListaElementos().size() > 0) {
                chbSumar.setEnabled(true);
            }
        } else {
            JOptionPane.showMessageDialog(getMainFrame(), "Esta función solo está disponible para el Sistema Operativo Windows.", "No disponible", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Action
    public void plantilla() {
        generarPlantillaAjuste();
    }

    @Action
    public void importar() {
        // A new import is refused while any rows remain. The user must delete them or apply them
        // first, so no adjustments are silently dropped.
        if (!articuloAjusteController.getListaArticulosPorAjustar().isEmpty()) {
            JOptionPane.showMessageDialog(getMainFrame(), "Aún hay artículos por ajustar, debe Borrar o Ajustar antes de realizar una nueva importación", "Aún hay ajustes pendientes", JOptionPane.WARNING_MESSAGE);
        } else {
            importarExcel();
        }
    }

    @Action
    public void appInventarios() {
        // A new dialog is built on every call, modal over the main frame, with this panel as its
        // owner.
        dApp = new DAppJALRALIO(getMainFrame(), true, this);
        dApp.setVisible(true);
    }

    /**
     * Aplica el ajuste de inventario con los artículos cargados en la lista
     */
    @Action
    public void inventario() {
        // Any fractional quantity on an article that is not sold by bulk stops the whole action;
        // verificarAGranel has already shown the list of those articles.
        if (verificarAGranel()) {
            String msj = "";
            // Null and empty lists are both treated as having nothing to adjust.
            if (articuloAjusteController.getListaArticulosPorAjustar() == null || articuloAjusteController.getListaArticulosPorAjustar().isEmpty()) {
                JOptionPane.showMessageDialog(getMainFrame(), "No hay Artículos cargados para ajustar.");
                return;
            }
            // When the controller reports pending rows, the prompt asks to ignore them.
            // persistAjustes writes only rows not flagged nuevo.
            long pendientes = articuloAjusteController.articulosPendientes();
            if (pendientes > 0) {
                msj = "Se encontraron " + pendientes + " Artículo(s) pendiente(s) que no \n ha(n) sido agregado(s) a su Inventario.\n ¿Desea ignorarlos y continuar?";
            } else {
                msj = "¿Desea continuar con el Ajuste de Inventario?\n";
            }
            if (JOptionPane.showConfirmDialog(getMainFrame(), msj, "Mensaje", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                // Persisting runs in the background under a glass pane. Its errors are handled
                // inside persistAjustes.
                GlassPaneWorker workerEst = new GlassPaneWorker() {

                    @Override
                    protected Object doInBackground() throws Exception {
                        persistAjustes();
                        return null;
                    }
                };
                workerEst.execute(new Color(235, 235, 235, 180), getMainFrame(), "Importando Datos ...", null);
            }
        }
    }

    public ArticuloAjusteController getArticuloAjusteController() {
        return articuloAjusteController;
    }

    /**
     * The chooser is created once, so later imports reopen in the last folder used. Only single
     * .XLS files can be chosen.
     */
    private void importarExcel() {
        if (fcEst == null) {
            fcEst = new JFileChooser();
            fcEst.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fcEst.setMultiSelectionEnabled(false);
            String[] ext = {"XLS"};
            FileFilter filter = new ExtensionFileFilter("Archivo de Excel XLS", ext);
            fcEst.setFileFilter(filter);
        }
        // If the dialog is cancelled, nothing changes and the current list is kept.
        if (fcEst.showOpenDialog(getMainFrame()) == JFileChooser.APPROVE_OPTION) {
            GlassPaneWorker worker = new GlassPaneWorker() {
                @Override
                protected Object doInBackground() throws Exception {
                    importarExcel(fcEst.getSelectedFile());
                    return null;
                }
            };
            worker.execute(new Color(235, 235, 235, 180), getMainFrame(), "Cargando Datos...", null);
        }
    }

    /**
     * Splits a millisecond count into hours, minutes, seconds and milliseconds. For example,
     * 3_723_456 gives 456 msec, then 3723 s, which is 3 seg and 62 min, which is 2 min and 1 hr.
     * The result is "1hr 2min 3seg 456msec " with a trailing space. Hours are not wrapped at 24.
     */
    public static String getWastedTime(long milisec) {
        long horas = 0;
        long minutos = 0;
        long minutosTmp = 0;
        long segundos = 0;
        long segundosTmp = 0;
        long milisegundos = 0;

        // The remainder gives milliseconds. Each later line divides by the unit size and takes the
        // remainder of the next one up.
        milisegundos = milisec % 1_000;
        segundosTmp = milisec / 1_000;
        segundos = segundosTmp % 60;
        minutosTmp = segundosTmp / 60;
        minutos = minutosTmp % 60;
        horas = minutosTmp / 60;

        return horas + "hr " + minutos + "min " + segundos + "seg " + milisegundos + "msec ";
    }

    /**
     * The list is cleared first, so the spreadsheet replaces the rows instead of merging with
     * them.
     */
    private void importarExcel(File f) {
        articuloAjusteController.limpiarLista();
        ImportadorAjustesInventario iai = new ImportadorAjustesInventario(getMainFrame(), getEntityManagerFactory());
        System.out.println("**IMPORTAR CON STREAMS**");

        long ini = System.currentTimeMillis();

        // The import is timed with wall-clock time and logged to standard output.
        List<ArticuloAjuste> lExcel = iai.importarStream(f);
        System.out.println("LEXCEL: " + lExcel.size());
        long fin2 = System.currentTimeMillis();

        System.out.println("********************************Tiempo de Ejecución Stream : " + getWastedTime(fin2 - ini));

        // Sum mode becomes available only if the file produced at least one row.
        articuloAjusteController.agregarArticulos(lExcel);
        if (lExcel.size() > 0) {
            chbSumar.setEnabled(true);
        }
    }

    /**
     * Called from the tpc7030 worker. It asks for the load mode, pulls the device file, converts
     * it to rows and enriches them from the database.
     */
    final void importarTPC() {
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
            // The mode dialog is modal and receives this panel. The opcionAjustes value read below
            // is whatever the field holds after the dialog closes; setOpcionAjustes is its setter.
            if (dEscogerModo == null) {
                dEscogerModo = new DEscogerModo(getMainFrame(), true, this);
                dEscogerModo.abrir();
            } else {
                dEscogerModo.abrir();
            }

            // -1 is the starting value. If loading the library or the native call throws, it stays
            // -1, and the generic dialog below reports "Error -1".
            errorTPC7030 = -1;
            try {
                // The library is looked up by name on java.library.path, not through the DLL_*
                // paths declared above.
                System.loadLibrary("TPC7030");
                System.out.println("TPC7030 Cargada Satisfactoriamente");
                // Each backslash is doubled before the path is handed to the native call. With a
                // Windows separator, "tools\datos.txt" becomes "tools\\datos.txt".
                String archivo = ARTAJUSTAR_FILE.replace("\\", "\\\\");
                System.out.println("ARCHIVO: " + archivo);
                errorTPC7030 = TPC7030.obtenerArchivo(archivo);
            } catch (Exception | UnsatisfiedLinkError e) {
                Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e);
            }

            // Code 1104 gets a message asking the user to connect the device and start its
            // download. Any other non-zero code shows an error with the code. Zero shows nothing
            // and continues.
            switch (errorTPC7030) {
                case 1104:
                    JOptionPane.showMessageDialog(getMainFrame(), "Conecte el dispositivo TPC7030 a la computadora\n e ingrese en el Menú: Activa Descarga", "No se encontro dispositivo", JOptionPane.INFORMATION_MESSAGE);
                    break;
                default:
                    if (errorTPC7030 != 0) {
                        JOptionPane.showMessageDialog(getMainFrame(), "No fue posible establecer una conexión con el dispositivo\n Error " + errorTPC7030 + "\nContacte con soporte técnico", "Error de comunicación", JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            }
            // The file is read only when the native call returned 0, so a failed transfer leaves
            // the current list as it was.
            if (errorTPC7030 == 0) {
                FileReader fr = null;
                BufferedReader br = null;
                try {
                    // The list is cleared only after a successful transfer, so device data
                    // replaces the earlier rows.
                    articuloAjusteController.limpiarLista();
                    List<ArticuloAjuste> listaTpc = new ArrayList<>();
                    File datos = new File(ARTAJUSTAR_FILE);
                    fr = new FileReader(datos);
                    br = new BufferedReader(fr);

                    // opcionAjustes picks how AjusteInventarioAuxiliar reads the lines. A value
                    // matching neither constant leaves listaTpc empty, and the list ends up empty.
                    if (opcionAjustes == AjusteInventarioAuxiliar.ACUMULAR) {
                        listaTpc = ajusteInventarioAuxiliar.getListaDeArticulos(AjusteInventarioAuxiliar.ACUMULAR, br);
                    } else if (opcionAjustes == AjusteInventarioAuxiliar.AGREGAREXISTENCIA) {
                        listaTpc = ajusteInventarioAuxiliar.getListaDeArticulos(AjusteInventarioAuxiliar.AGREGAREXISTENCIA, br);
                    }

                    Articulo artAux = null;
                    // Each key is looked up. A match clears the nuevo flag and copies the database
                    // description and current stock into the row. No match flags the row nuevo, so
                    // it shows the add icon and is skipped when persisting.
                    for (ArticuloAjuste aa : listaTpc) {
                        if ((artAux = articuloController.buscarArticulo(aa.getClave(), 1)) != null) {
                            aa.setIsNuevo(false);
                            aa.setDescripcion(artAux.getDescripcion());
                            aa.setAntExist(artAux.getExistencia());
                        } else {
                            aa.setIsNuevo(true);
                        }
                    }

                    articuloAjusteController.agregarArticulos(listaTpc);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (IOException ex) {
                            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ex) {
                            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * obtiene la posicion del articulo dentro de la lista
     *
     * @param clave
     * @param lArt
     * @return
     */
    private int existe(String clave, List<ArticuloAjuste> lArt) {
        // Returns the index of the first row whose key or alternate key equals clave after both
        // are trimmed, or -1 if none matches. For example, " A1 " matches a row keyed "A1". The
        // comparison is case-sensitive.
        int index = -1;
        for (int k = 0; k < lArt.size(); k++) {
            if (lArt.get(k).getClave().trim().equals(clave.trim())) {
                index = k;
                break;
            } else if (lArt.get(k).getClaveAlterna() != null && lArt.get(k).getClaveAlterna().trim().equals(clave.trim())) {
                index = k;
                break;
            }
        }
        return index;
    }

    final void persistAjustes() {
        // Built before the transaction opens, so the lot check below can stop the process without
        // touching the database.
        List<AjusteInventarioArticulo> listaAjusteInvArt = new ArrayList<>();
        // Rows flagged nuevo are dropped. So are articles that the database lookup no longer
        // finds, and articles whose getServicioRpm is not null.
        articuloAjusteController.getListaArticulosPorAjustar().stream().filter((aa) -> !(aa.isNuevo())).forEach((aa) -> {
            Articulo aux = articuloController.buscarArticulo(aa.getClave(), 1);
            if (aux != null) {
                if (aux.getServicioRpm() == null) {
                    AjusteInventarioArticulo aia1 = new AjusteInventarioArticulo();
                    aia1.setArticulo(aux);
                    // The row's new stock becomes exisActual and its previous stock exisAnterior.
                    // The report later derives the difference from these two.
                    aia1.setExisActual(aa.getNvaExist());
                    aia1.setExisAnterior(aa.getAntExist());
                    listaAjusteInvArt.add(aia1);
                }
            }
        });

        String msj = "";
        // verificarLote returns an empty string when every lot article is non-negative. Any other
        // text is shown and the method returns before a transaction begins.
        if (!(msj = verificarLote(listaAjusteInvArt)).isEmpty()) {
            JOptionPane.showMessageDialog(this, msj);
            return;
        }

        // This EntityManager is used for every write below and is closed in finally.
        EntityManager em = ajusteInventarioController.getEntityManager();
        em.getTransaction().begin();
        try {
            String comen = tfCom.getText();
            // Clearing first means the next call starts from a null old value, so its change event
            // fires. The setter also hands the header to ajusteInventarioArticuloController.
            setAjusteInventario(null);
            setAjusteInventario(new AjusteInventario(null, null, comen));
            // The date comes from the controller's system date rather than the local clock.
            getAjusteInventario().setFecha(ajusteInventarioController.getSystemDate());
            em.persist(ajusteInventario);
            // The flush makes the generated ain id available. The Historial record and every
            // composite key below need it.
            em.flush();
            Historial his = HistorialAuxiliar.historialController.createHistorial(0, AjusteInventario.class.getSimpleName(), ajusteInventario.getAinId().intValue(), em);
            // Overrides the user that setAjusteInventario looked up with the user recorded on this
            // Historial.
            setUsuario(his.getUsuario());
            for (AjusteInventarioArticulo aia1 : listaAjusteInvArt) {
                // Each detail's key is the new adjustment id together with the article id.
                aia1.setAjusteInventarioArticuloPK(new AjusteInventarioArticuloPK(ajusteInventario.getAinId(), aia1.getArticulo().getArtId()));
                ajusteInventarioArticuloController.updateExistencia(aia1.getArticulo().getArtId(), aia1.getExisActual(), his, em);
                List<Lote> lotesNuevos = new ArrayList<>();
                List<Lote> lotesActuales = loteController.getLotesPorArticulo(aia1.getArticulo());

                if (aia1.getArticulo().getLote()) {
                    // A lot article counted at zero has every current lot marked with status -1.
                    if (aia1.getExisActual().signum() == 0) {
                        for (Lote erase : lotesActuales) {
                            erase.setStatus(-1);
                            loteController.editarConHis(erase, em);
                        }
                    } else {
                        // The lot dialog is shown again whenever it returns null, so the user
                        // cannot leave it without giving lots that cover the new stock.
                        do {
                            lotesNuevos = DLoteCompra.showDialog(getMainFrame(), true, aia1.getArticulo(), lotesActuales, aia1.getExisActual(), true);
                        } while (lotesNuevos == null);
                        List<Lote> editar = new ArrayList<>();
                        List<Lote> agregar = new ArrayList<>();
                        List<Lote> eliminar = new ArrayList<>();

                        // The lists are split with equals-based set operations. editar holds lots
                        // both old and new, agregar the new-only lots, and eliminar the old-only
                        // lots. For example, current {L1,L2} and new {L2,L3} give editar {L2},
                        // agregar {L3} and eliminar {L1}.
                        editar.addAll(lotesNuevos);
                        editar.retainAll(lotesActuales);
                        agregar.addAll(lotesNuevos);
                        agregar.removeAll(editar);
                        eliminar.addAll(lotesActuales);
                        eliminar.removeAll(editar);
                        for (Lote lotesNuevo : lotesNuevos) {
                            lotesNuevo.setArticulo(aia1.getArticulo());
                        }
                        AjusteLote ajusteLote;
                        for (Lote edit : editar) {
                            // The previous stock is read through a separate find before this lot's
                            // edit is written. The AjusteLote records the change from that value
                            // to the lot's new exisActual.
                            ajusteLote = new AjusteLote(null, loteController.getSystemDate(), obtenerExistenciaAnteriorLote(edit.getLotId()), edit.getExisActual());
                            ajusteLote.setLote(edit);
                            loteController.editarConHis(edit, em);
                            ajusteLoteController.crearConHis(ajusteLote, em);
                        }

                        for (Lote add : agregar) {
                            loteController.crearConHis(add, em);
                        }

                        for (Lote erase : eliminar) {
                            erase.setStatus(-1);
                            loteController.editarConHis(erase, em);
                        }

                    }
                }

                // The detail row is persisted after its stock and lot work, all within the one
                // transaction.
                em.persist(aia1);
                em.flush();
            }

            // Commits the header, stock updates, lots, history and details together. Any earlier
            // exception reaches the catch and rolls all of them back.
            em.getTransaction().commit();

            JOptionPane.showMessageDialog(getMainFrame(), "Ajuste de Inventario Completado");

            /**
             * Llamado al reporte de articulos a ajustar, el mismo muetra los
             * articulos que se encontraban en la tabla y que fueron modificados
             * en existencia
             */
            lanzarReporteAjustes(listaAjusteInvArt);

            /**
             * Limpia el Comentario
             */
            tfCom.setText("");
            // The list is cleared only on success. After a failure the rows and the comment stay,
            // so the user can retry.
            articuloAjusteController.limpiarLista();
        } catch (Exception e) {
            // Rolls back only if the transaction is still open, since a failure after the commit
            // leaves nothing active to undo.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, e);
            JOptionPane.showMessageDialog(getMainFrame(), "Ocurrió un error durante el Ajuste de Inventario", "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Returns true unless some registered row has a fractional new stock on an article whose
     * getGranel is false. New rows are not checked.
     */
    public boolean verificarAGranel() {
        boolean retorno = true;
        String mensaje = "<html><b>Estos Artículos no están marcados para su venta a granel:</b>";
        for (ArticuloAjuste aa : articuloAjusteController.getListaArticulosPorAjustar()) {
            // doubleValue() % 1 catches any fractional part. For example, 2.5 leaves 0.5 and is
            // checked, while 3.000 leaves 0 and passes.
            if (aa.getNvaExist().doubleValue() % 1 != 0 && !aa.isNuevo()) {
                if (!(articuloController.buscarArticulo(aa.getClave(), 1).getGranel())) {
                    mensaje += "<li>[" + aa.getDescripcion() + "], Existencia: " + aa.getNvaExist() + "<br></li><br>";
                    retorno = false;
                }
            }
        }
        // All offending articles are gathered into one HTML message shown once, rather than one
        // dialog each.
        mensaje += "</html>";
        if (!retorno) {
            JOptionPane.showMessageDialog(getMainFrame(), mensaje, "No se pudo realizar la Importación", JOptionPane.WARNING_MESSAGE);
        }
        return retorno;
    }

    /**
     * Returns the lot's stock as found through loteController. When the lookup throws, the
     * exception is logged and ZERO is returned.
     */
    public BigDecimal obtenerExistenciaAnteriorLote(Long loteid) {
        BigDecimal existAnterior = BigDecimal.ZERO;
        try {
            existAnterior = loteController.find(loteid).getExisActual();
        } catch (Exception ex) {
            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
        }
        return existAnterior;
    }

    /**
     * listaAjusteInvArt
     *
     * @param listaAjusteInvArt
     *
     * Este metodo detecta y limpia las cadenas &, < y > ya que en el reporte no
     * son visibles.
     */
    private void reemplazarSignos(List<AjusteInventarioArticulo> listaAjusteInvArt) {
        // Descriptions are edited in place on the Articulo objects. Ampersands are escaped, and
        // '<' and '>' are removed. For example, "Caja <grande> & más" becomes "Caja grande &amp;
        // más".
        listaAjusteInvArt.stream().map((art) -> {
            // A description that already contains "&amp;" is left alone, so any other bare
            // ampersands in it stay as they are. Example: "A & B" becomes "A &amp; B".
            if (art.getArticulo().getDescripcion().contains("&") && !art.getArticulo().getDescripcion().contains("&amp;")) {
                String descripcion = art.getArticulo().getDescripcion().replace("&", "&amp;");
                art.getArticulo().setDescripcion(descripcion);
            }
            return art;
        }).map((art) -> {
            if (art.getArticulo().getDescripcion().contains("<")) {
                String descripcion = art.getArticulo().getDescripcion().replace("<", "");
                art.getArticulo().setDescripcion(descripcion);
            }
            return art;
        }).filter((art) -> (art.getArticulo().getDescripcion().contains(">"))).forEach((art) -> {
            String descripcion = art.getArticulo().getDescripcion().replace(">", "");
            art.getArticulo().setDescripcion(descripcion);
        });
    }

    public void lanzarReporteAjustes(List<AjusteInventarioArticulo> listaAjusteInvArt) {
        try {
            // Rows are counted by the sign of exisActual minus exisAnterior. BigDecimal.compareTo
            // returns exactly -1, 0 or 1, so each row falls in one of the three counts. For
            // example, 5 minus 3 counts as positive.
            int counterSinDif = (int) listaAjusteInvArt.stream().filter((a) -> a.getExisActual().subtract(a.getExisAnterior()).compareTo(BigDecimal.ZERO) == 0).count();
            int counterDifPos = (int) listaAjusteInvArt.stream().filter((a) -> a.getExisActual().subtract(a.getExisAnterior()).compareTo(BigDecimal.ZERO) == 1).count();
            int counterDifNeg = (int) listaAjusteInvArt.stream().filter((a) -> a.getExisActual().subtract(a.getExisAnterior()).compareTo(BigDecimal.ZERO) == -1).count();

            // hh is the 12-hour clock, so the a marker, AM or PM, is needed to tell times apart.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            // The report reads these by position from the LISTA parameter: date, user name,
            // comment, equal count, positive count, negative count and total.
            Object[] param = {df.format(ajusteInventario.getFecha()), getUsuario().getUsuario(), getAjusteInventario().getComentario(),
                counterSinDif, counterDifPos, counterDifNeg, counterSinDif + counterDifNeg + counterDifPos};
            // Loads the compiled report from the classpath.
            InputStream isRep = getClass().getResourceAsStream("/jalralio/seajuste/rep/RepArticulosAjustar.jasper");
            // Descriptions must be cleaned before the data source wraps the list, since the report
            // reads them from these beans.
            reemplazarSignos(listaAjusteInvArt);
            JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(listaAjusteInvArt);
            System.out.println("DS: " + ds.getData().size());
            Map hm = new HashMap();
            hm.put("LISTA", Arrays.asList(param));

            System.out.println(dRep);
            // One report dialog is shared with lanzarVistaPrevia and created on first use.
            if (dRep == null) {
                dRep = new DReporte(getMainFrame(), true);
            }

            JasperPrint jasperPrint = JasperFillManager.fillReport(isRep, hm, ds);
            dRep.setVisor(new JRViewer(jasperPrint));
            // The viewer opens only when the filled report has at least one page.
            if (jasperPrint.getPages().size() > 0) {
                dRep.abrir();
            }
        } catch (Exception ex) {
            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the preview report from the controller's preview list. It passes the server date and
     * the active filter name as the LISTADATOS parameter.
     */
    public void lanzarVistaPrevia() {
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        Object[] param = {df.format(ventaConfController.getSystemDate()), filtroActual()};
        InputStream isRep = getClass().getResourceAsStream("/jalralio/seajuste/rep/VistaPreviaAjustes.jasper");
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(articuloAjusteController.getListaVistaPrevia());
        Map hm = new HashMap();
        hm.put("LISTADATOS", Arrays.asList(param));

        try {
            if (dRep == null) {
                dRep = new DReporte(getMainFrame(), true);
            }
            JasperPrint jasperPrint = JasperFillManager.fillReport(isRep, hm, ds);
            dRep.setVisor(new JRViewer(jasperPrint));
            if (jasperPrint.getPages().size() > 0) {
                dRep.abrir();
            }
        } catch (JRException ex) {
            Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * index Indice del objeto seleccionado de la lista de articulos a ajustas.
     *
     * @param index
     */
    private void seleccionarFila(int index) {

        cbTodos.setSelected(true);
        // The index is turned into a one-based page and a row within that page. For example, with
        // 20 per page, index 45 gives page 3, row 5.
        articuloAjusteController.setPagina((index / articuloAjusteController.getTamPag()) + 1);
        tArtAjustar.changeSelection(index % articuloAjusteController.getTamPag(), 3, false, false);

    }

    private void resetSumar() {
        System.out.println("RESET SUMAR");
        chbSumar.setEnabled(false);
        chbSumar.setSelected(false);
    }

    /**
     * clave del articulo que sera buscado
     *
     * @param clave
     */
    public void buscarArticulo(String clave) {
        // An empty key does nothing.
        if (clave.equals("")) {
            return;
        }
        /**
         * Si esta dentro de la lista de articulos
         */
        for (int i = 0; i < articuloAjusteController.getListaArticulosPorAjustar().size(); i++) {
            ArticuloAjuste aa = articuloAjusteController.getListaArticulosPorAjustar().get(i);
            if (aa.getClave().compareToIgnoreCase(clave) == 0) {
                seleccionarFila(i);
                return;
            } else {
                if (aa.getClaveAlterna() != null && aa.getClaveAlterna().compareToIgnoreCase(clave) == 0) {
                    seleccionarFila(i);
                    return;
                }
            }
        }

        /**
         * Si no esta en la lista,realiza la busqueda en la base de datos
         */
        boolean found = false;
        // Only keys not in the list reach the database.
        Articulo a = articuloController.buscarArticulo(clave, 1);
        if (a != null) {
            // Articles in restricted departments and services are rejected with a message and are
            // not added.
            if (!articuloController.restringirInventario(a.getCategoria().getDepartamento())) {
                if (a.getServicio()) {
                    JOptionPane.showMessageDialog(getMainFrame(), "Éste artículo es un servicio y no puede ser modificada su existencia", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                /**
                 * Cuando se quiere agregar un articulo a la lista de ajuste se
                 * invoca la ventana de existencia por medio de aqui
                 */
                ArticuloAjuste aa = new ArticuloAjuste();
                // Both stocks start at the current database value, at scale
                // ArticuloAjuste.DECIMALES, so the row shows no difference until the user enters a
                // count.
                aa.setClave(a.getClave());
                aa.setDescripcion(a.getDescripcion());
                aa.setAntExist(a.getExistencia().setScale(ArticuloAjuste.DECIMALES));
                aa.setNvaExist(a.getExistencia().setScale(ArticuloAjuste.DECIMALES));
                aa.setClaveAlterna(a.getClaveAlterna());
                articuloAjusteController.agregarArticulo(aa);

                if (dExi == null) {
                    dExi = new DExistencia(getMainFrame(), true, this);
                }
                // Opens the stock dialog for the newly added article with row index 0 and its
                // current stock, so the counted quantity can be typed.
                dExi.abrir(0, a.getExistencia(), aa.getDescripcion());

                found = true;
            } else {
                JOptionPane.showMessageDialog(getMainFrame(), "Este artículo pertenece a un departamento marcado como restringido \npor lo tanto no puedes ajustar su inventario.", "ALTO", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // An unknown key opens the selection dialog, pre-filled with the typed text.
        if (!found) {
            if (dSArt == null) {
                dSArt = new DSelArticulo(getMainFrame(), true, getEntityManagerFactory(), this, false);
            }
            dSArt.abrir(1, 1, 2, clave);
        }
    }

    /**
     * Actulizando las con existencia de la lista unicamente !!!, no la base de
     * datos
     *
     * @param aia
     */
    public void lotesArticulo(Articulo aia) {
        System.out.println("Lotes for: " + aia.getDescripcion());
        List<LoteAction> lotesArticulo = new ArrayList<>();
        boolean found;
        if (!listaLotes.isEmpty()) {

            // Lots already in listaLotes are matched to the article by key. Lots from the database
            // are matched to those lots by lot number.
            for (LoteAction la : listaLotes) {
                if (aia.getClave().equals(la.getLote().getArticulo().getClave())) {
                    lotesArticulo.add(la);
                }
            }
        }

        List<Lote> lotes = loteController.getLotesPorArticulo(aia);
        if (!lotes.isEmpty()) {
            for (Lote l : lotes) {
                found = false;
                for (LoteAction la : lotesArticulo) {
                    if (l.getNumLote().equals(la.getLote().getNumLote())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    lotesArticulo.add(new LoteAction(-1, l));
                }
            }
        }
    }

    public void removerLotesArticulo(ArticuloAjuste aa) {
        // Returns at once when there is no row or no recorded lots.
        if (aa == null || listaLotes.isEmpty()) {
            return;
        }

        Articulo arttmp;
        LoteAction la;
        // Lots are matched to the row by the article id obtained from looking up its key.
        arttmp = articuloController.buscarArticulo(aa.getClave(), 1);
        for (int i = 0; i < listaLotes.size(); i++) {
            la = listaLotes.get(i);
            if (la.getLote().getArticulo().getArtId().equals(arttmp.getArtId())) {
                listaLotes.remove(la);
            }
        }
    }

    /**
     * Sets the new stock of a row in the current page, indexed like the table, not the full list.
     */
    public void editarExistencia(int i, BigDecimal exis) {
        ArticuloAjuste aa = articuloAjusteController.getListaElementos().get(i);
        aa.setNvaExist(exis);
    }

    /**
     * Metodo que genera la platilla de excel donde se registra el ajuste del
     * inventario
     */
    private void generarPlantillaAjuste() {
        if (fcg == null) {
            fcg = new JFileChooser();
            // Only a folder is chosen. The file name inventario.xls is fixed.
            fcg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fcg.setMultiSelectionEnabled(false);
        }

        if (fcg.showSaveDialog(getMainFrame()) == JFileChooser.APPROVE_OPTION) {
            File f = fcg.getSelectedFile();
            if (f != null) {
                // Opening the output stream truncates any existing inventario.xls in the chosen
                // folder. A failure on either side is only logged.
                try (FileInputStream fis = new FileInputStream(AJUSTE_FILE);
                        FileOutputStream fos = new FileOutputStream(f.getPath() + File.separator + "inventario.xls")) {
                    /**
                     * Copia la plantilla en el folder seleccionado
                     */
                    // The template is copied in 1024-byte blocks until read reports no more data.
                    // Both streams are closed on success and on error.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                } catch (IOException ex) {
                    Logger.getLogger(PAjuste.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }
    }

    /**
     * Turns counted quantities into totals added to the current stock. For example, current 10
     * plus counted 4 gives 14. chbSumarMouseClicked disables the checkbox before running this so
     * it cannot be applied twice.
     */
    public void sumarExistencias() {
        articuloAjusteController.getListaArticulosPorAjustar().stream().forEach((aa) -> {
            aa.setNvaExist(aa.getAntExist().add(aa.getNvaExist()));
        });
    }

    /**
     * Undoes sumarExistencias. For example, 14 minus current 10 gives 4 again.
     */
    public void restarExistencias() {
        articuloAjusteController.getListaArticulosPorAjustar().stream().forEach((aa) -> {
            aa.setNvaExist(aa.getNvaExist().subtract(aa.getAntExist()));
        });
    }

    public void agregarDesdeApp(List<ArticuloAjuste> lAjuInv) {
        // The list is copied before limpiarLista clears the controller, so the old rows survive to
        // be merged.
        List<ArticuloAjuste> listaAntigua = new ArrayList<>(articuloAjusteController.getListaArticulosPorAjustar());
        articuloAjusteController.limpiarLista();
        // Rows from the app replace existing rows with the same key. Rows only in the old list are
        // kept.
        articuloAjusteController.agregarArticulos(mergeLists(listaAntigua, lAjuInv));
        if (lAjuInv.size() > 0) {
            chbSumar.setEnabled(true);
        }
    }

    public ArticuloAjuste getArticuloAjuste() {
        return articuloAjuste;
    }

    /**
     * Fires PROP_ARTICULOAJUSTE so the table's selectedElement binding and other listeners stay in
     * step.
     */
    public void setArticuloAjuste(ArticuloAjuste articuloAjuste) {
        ArticuloAjuste oldArticuloAjuste = this.articuloAjuste;
        this.articuloAjuste = articuloAjuste;
        firePropertyChange(PROP_ARTICULOAJUSTE, oldArticuloAjuste, articuloAjuste);
    }

    public String filtroActual() {
        String retorno = "";
        if (cbTodos.isSelected()) {
            retorno = FILTRO_TODOS;
        }
        if (cbNoAgregados.isSelected()) {
            retorno = FILTRO_NO_AGREGADOS;
        }
        if (cbSinDif.isSelected()) {
            if (cbDifNeg.isSelected() || cbDifPos.isSelected()) {
                retorno = FILTRO_MULTIPLE;
            } else {
                retorno = FILTRO_SIN_DIFERENCIA;
            }
        }
        if (cbDifPos.isSelected()) {
            if (cbSinDif.isSelected() || cbDifNeg.isSelected()) {
                retorno = FILTRO_MULTIPLE;
            } else {
                retorno = FILTRO_DIFERENCIA_POSITIVA;
            }
        }
        if (cbDifNeg.isSelected()) {
            if (cbSinDif.isSelected() || cbDifPos.isSelected()) {
                retorno = FILTRO_MULTIPLE;
            } else {
                retorno = FILTRO_DIFERENCIA_NEGATIVA;
            }
        }
        System.out.println("Filtro Actual: " + retorno);
        return retorno;
    }

    public ArticuloController getArticuloController() {
        return articuloController;
    }

    /**
     * Old rows are kept only if no new row has exactly the same key, compared case-sensitively.
     * All new rows are then appended in their order. For example, old [A,B] and new [B',C] give
     * [A,B',C].
     */
    public List mergeLists(List<ArticuloAjuste> listaAntigua, List<ArticuloAjuste> listaNueva) {
        List<ArticuloAjuste> listaRetorno = listaAntigua.stream().filter((aa) -> {
            boolean isOld = true;
            for (ArticuloAjuste aanew : listaNueva) {
                if (aa.getClave().equals(aanew.getClave())) {
                    isOld = false;
                    break;
                }
            }
            return isOld;
        }).collect(Collectors.toList());
        listaRetorno.addAll(listaNueva);
        return listaRetorno;
    }

    /**
     * Colors and formats every cell from the row's ArticuloAjuste in listaElementos, the current
     * page that the table is bound to.
     */
    class ArticuloAjusteCellRenderer extends DefaultTableCellRenderer {

        /**
         * A 2-pixel border in the selection blue that marks the focused new stock cell.
         */
        private LineBorder lb = new LineBorder(new Color(159, 190, 232), 2, false);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            Color alternate = UIManager.getColor("Table.alternateRowColor");
            Color cBgr = new Color(159, 190, 232);
            // Rows past the end of the page list are returned with only the default rendering.
            if (row < articuloAjusteController.getListaElementos().size()) {

                // Text color follows the sign of the difference: blue for more stock, red for
                // less, black for none.
                if (articuloAjusteController.getListaElementos().get(row).getDifeExist().floatValue() > 0) {
                    setForeground(Color.BLUE);
                } else {
                    if (articuloAjusteController.getListaElementos().get(row).getDifeExist().floatValue() < 0) {
                        setForeground(Color.RED);
                    } else {
                        setForeground(Color.BLACK);
                    }
                }

                if (value instanceof BigDecimal) {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    setHorizontalAlignment(SwingConstants.LEFT);
                }

                // Registered articles show key and alternate key on two right-aligned lines in the
                // first column. New rows keep the plain key.
                if (column == 0) {
                    if (!(articuloAjusteController.getListaElementos().get(row).isNuevo())) {
                        this.setText("<html><div style='text-align:right'>" + articuloAjusteController.getListaElementos().get(row).getClave() + "<br>" + articuloAjusteController.getListaElementos().get(row).getClaveAlterna() + "</div></html>");
                    }
                }

                // The Boolean isNuevo value is replaced by an icon: add for new articles, history
                // for registered ones. A click on this column acts on that icon.
                if (column == 5) {
                    if (articuloAjusteController.getListaElementos().get(row).isNuevo()) {
                        this.setText("");
                        this.setIcon(new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/add24.png")));
                    } else {
                        this.setText("");
                        this.setIcon(new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/historial24.png")));
                    }
                    this.setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    // The shared renderer would otherwise carry the column 5 icon into other
                    // cells.
                    this.setIcon(null);
                }

                // Rows alternate between the look-and-feel's alternate color and white. The
                // selection color then overrides either.
                if (row % 2 == 0) {
                    setBackground(alternate);
                } else {
                    setBackground(Color.WHITE);
                }
                if (isSelected) {
                    setBackground(cBgr);
                }

                if (this instanceof JComponent) {
                    // A focused cell outside column 2 moves the selection to column 2, Nueva
                    // Existencia, the only editable column. The focused column 2 cell gets a white
                    // background and the blue border.
                    if (hasFocus) {
                        if (column != 2) {
                            setBorder(noFocusBorder);
                            table.changeSelection(row, 2, false, false);
                        } else {
                            setBackground(Color.WHITE);
                            setBorder(lb);
                        }
                    } else {
                        setBorder(noFocusBorder);
                    }
                }

                // BigDecimal cells show their double value, so scale is lost. For example, 5.000
                // shows as 5.0.
                if (value instanceof BigDecimal) {
                    setText(String.valueOf(((BigDecimal) value).doubleValue()));
                }

            }
            return this;
        }
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        pFondo = new JPanel();
        pComentario = new JPanel();
        tfCom = new JTextField();
        lBuscar3 = new JLabel();
        chbSumar = new JCheckBox();
        pFiltros = new JPanel();
        lBuscar4 = new JLabel();
        cbTodos = new JCheckBox();
        cbSinDif = new JCheckBox();
        cbDifPos = new JCheckBox();
        cbDifNeg = new JCheckBox();
        cbNoAgregados = new JCheckBox();
        jLabel1 = new JLabel();
        tfClave = new JTextField();
        pTabla = new JPanel();
        jScrollPane2 = new JScrollPane();
        // The anonymous subclass selects all text when a cell editor opens, so a typed number
        // replaces the old value instead of being appended.
        tArtAjustar = new JTable() {
            // Selecciona todo el texto al iniciar la edicion de una celda
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                Component c = super.prepareEditor(editor, row, column);

                if (c instanceof JTextComponent) {
                    ((JTextField) c).selectAll();
                }
                return c;
            }
        };
        pPaginado = new JPanel();
        jPagePanel1 = new JPagePanel(articuloAjusteController);

        setOpaque(false);
        setLayout(new BorderLayout());

        pFondo.setOpaque(false);

        pComentario.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
        pComentario.setOpaque(false);

        // The preferred width set here gives way in the layout, which lets the field shrink to 1
        // pixel and grow without limit.
        tfCom.setColumns(255);
        tfCom.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N

        // READ_WRITE binding: text typed here updates the current header's comment, and a new
        // header refreshes the field.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${ajusteInventario.comentario}"), tfCom, BeanProperty.create("text"));
        binding.setSourceNullValue("\"\"");
        bindingGroup.addBinding(binding);

        tfCom.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                tfComFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                tfComFocusLost(evt);
            }
        });
        // Key presses pass through Limite.limitar.
        tfCom.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                tfComKeyPressed(evt);
            }
        });

        lBuscar3.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        lBuscar3.setText("Comentario:");
        lBuscar3.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lBuscar3MouseClicked(evt);
            }
        });

        chbSumar.setFont(new Font("Lucida Sans", 1, 14)); // NOI18N
        chbSumar.setText("Modo Sumar");
        chbSumar.setEnabled(false);
        // Reacts to mouse clicks only. The handler reads the state the checkbox already switched
        // to.
        chbSumar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                chbSumarMouseClicked(evt);
            }
        });

        GroupLayout pComentarioLayout = new GroupLayout(pComentario);
        pComentario.setLayout(pComentarioLayout);
        pComentarioLayout.setHorizontalGroup(
                pComentarioLayout.createParallelGroup(Alignment.LEADING).addGroup(pComentarioLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lBuscar3)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(tfCom, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(chbSumar)
                        .addContainerGap()));
        pComentarioLayout.setVerticalGroup(
                pComentarioLayout.createParallelGroup(Alignment.LEADING).addGroup(pComentarioLayout.createSequentialGroup()
                        .addGroup(pComentarioLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lBuscar3)
                                .addComponent(tfCom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(chbSumar))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        pFiltros.setBackground(new Color(220, 220, 220));
        pFiltros.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
        pFiltros.setOpaque(false);

        lBuscar4.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        lBuscar4.setText("Filtrar:");

        cbTodos.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        cbTodos.setText(FILTRO_TODOS);

        // Each filter checkbox is bound READ_WRITE to a controller flag. The item listeners added
        // after each binding keep the boxes consistent with one another.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${articuloAjusteController.todos}"), cbTodos, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        cbTodos.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cbTodosItemStateChanged(evt);
            }
        });

        cbSinDif.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        cbSinDif.setText(FILTRO_SIN_DIFERENCIA);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${articuloAjusteController.sinDiferencia}"), cbSinDif, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);
        
        cbSinDif.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cbSinDifItemStateChanged(evt);
            }
        });

        cbDifPos.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        cbDifPos.setText(FILTRO_DIFERENCIA_POSITIVA);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, 
                ELProperty.create("${articuloAjusteController.diferenciaPositiva}"), cbDifPos, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);
        
        cbDifPos.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cbDifPosItemStateChanged(evt);
            }
        });

        cbDifNeg.setFont(new Font("Lucida Sans", 1, 12));
        cbDifNeg.setText(FILTRO_DIFERENCIA_NEGATIVA);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, 
                ELProperty.create("${articuloAjusteController.diferenciaNegativa}"), cbDifNeg, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        cbDifNeg.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cbDifNegItemStateChanged(evt);
            }
        });

        cbNoAgregados.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        cbNoAgregados.setText(FILTRO_NO_AGREGADOS);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${articuloAjusteController.noAgregados}"), cbNoAgregados, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);
        
        cbNoAgregados.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cbNoAgregadosItemStateChanged(evt);
            }
        });

        jLabel1.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/jalralio/seajuste/resources/barcode16.png")));
        jLabel1.setText("Clave:");

        tfClave.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tfClave.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                tfClaveFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                tfClaveFocusLost(evt);
            }
        });
        tfClave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tfClaveActionPerformed(evt);
            }
        });
        tfClave.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                tfClaveKeyReleased(evt);
            }
        });

        GroupLayout pFiltrosLayout = new GroupLayout(pFiltros);
        pFiltros.setLayout(pFiltrosLayout);
        pFiltrosLayout.setHorizontalGroup(
                pFiltrosLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, pFiltrosLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(lBuscar4)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cbTodos)
                        .addGap(18, 18, 18)
                        .addComponent(cbSinDif)
                        .addGap(18, 18, 18)
                        .addComponent(cbDifPos)
                        .addGap(18, 18, 18)
                        .addComponent(cbDifNeg)
                        .addGap(18, 18, 18)
                        .addComponent(cbNoAgregados)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(tfClave, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                        .addGap(8, 8, 8)));
        pFiltrosLayout.setVerticalGroup(
                pFiltrosLayout.createParallelGroup(Alignment.LEADING).addGroup(pFiltrosLayout.createSequentialGroup()
                        .addGroup(pFiltrosLayout.createParallelGroup(Alignment.CENTER)
                                .addComponent(lBuscar4)
                                .addComponent(cbTodos)
                                .addComponent(cbSinDif)
                                .addComponent(cbDifPos)
                                .addComponent(cbDifNeg)
                                .addComponent(cbNoAgregados)
                                .addComponent(tfClave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1))
                        .addGap(51, 51, 51)));

        pTabla.setOpaque(false);

        tArtAjustar.setFont(new Font("Lucida Sans", 1, 12)); // NOI18N
        tArtAjustar.setMaximumSize(new Dimension(1000, 1000));
        tArtAjustar.setName("tArtAjustar"); // NOI18N
        tArtAjustar.setRowHeight(36);
        tArtAjustar.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tArtAjustar.getTableHeader().setReorderingAllowed(false);

        // Rows come from the controller's current page list. Columns follow binding order: 0 key,
        // 1 description, 2 new stock, 3 current stock, 4 difference, 5 Info. Only column 2 is left
        // editable.
        ELProperty eLProperty = ELProperty.create("${articuloAjusteController.listaElementos}");
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tArtAjustar);
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${clave}"));
        columnBinding.setColumnName("Clave/Alterna");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${descripcion}"));
        columnBinding.setColumnName("Descripción");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${nvaExist}"));
        columnBinding.setColumnName("Nueva Existencia");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${antExist}"));
        columnBinding.setColumnName("Existencia Actual");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${difeExist}"));
        columnBinding.setColumnName("Diferencia");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${isNuevo}"));
        columnBinding.setColumnName("Info");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Ties the selected row to articuloAjuste in both directions. editar and eliminar rely on
        // this.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${articuloAjuste}"), tArtAjustar, BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tArtAjustar.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                tArtAjustarMouseMoved(evt);
            }
        });
        tArtAjustar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                tArtAjustarMouseClicked(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                tArtAjustarMouseExited(evt);
            }
        });
        tArtAjustar.addInputMethodListener(new InputMethodListener() {
            @Override
            public void inputMethodTextChanged(InputMethodEvent evt) {
                tArtAjustarInputMethodTextChanged(evt);
            }

            @Override
            public void caretPositionChanged(InputMethodEvent evt) {
            }
        });
        jScrollPane2.setViewportView(tArtAjustar);
        // Column indices follow the binding order above. Every column uses the shared renderer,
        // and the first and last have fixed widths.
        if (tArtAjustar.getColumnModel().getColumnCount() > 0) {
            tArtAjustar.getColumnModel().getColumn(0).setResizable(false);
            tArtAjustar.getColumnModel().getColumn(0).setPreferredWidth(150);
            tArtAjustar.getColumnModel().getColumn(0).setCellRenderer(aacr);
            tArtAjustar.getColumnModel().getColumn(1).setMinWidth(300);
            tArtAjustar.getColumnModel().getColumn(1).setPreferredWidth(300);
            tArtAjustar.getColumnModel().getColumn(1).setCellRenderer(aacr);
            tArtAjustar.getColumnModel().getColumn(2).setPreferredWidth(150);
            tArtAjustar.getColumnModel().getColumn(2).setCellRenderer(aacr);
            tArtAjustar.getColumnModel().getColumn(3).setPreferredWidth(150);
            tArtAjustar.getColumnModel().getColumn(3).setCellRenderer(aacr);
            tArtAjustar.getColumnModel().getColumn(4).setPreferredWidth(150);
            tArtAjustar.getColumnModel().getColumn(4).setCellRenderer(aacr);
            tArtAjustar.getColumnModel().getColumn(5).setResizable(false);
            tArtAjustar.getColumnModel().getColumn(5).setPreferredWidth(36);
            tArtAjustar.getColumnModel().getColumn(5).setCellRenderer(aacr);
        }

        GroupLayout pTablaLayout = new GroupLayout(pTabla);
        pTabla.setLayout(pTablaLayout);
        pTablaLayout.setHorizontalGroup(
                pTablaLayout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane2, Alignment.TRAILING));
        pTablaLayout.setVerticalGroup(
                pTablaLayout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE));

        pPaginado.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(153, 153, 153)));
        pPaginado.setOpaque(false);
        pPaginado.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        pPaginado.add(jPagePanel1);

        GroupLayout pFondoLayout = new GroupLayout(pFondo);
        pFondo.setLayout(pFondoLayout);
        pFondoLayout.setHorizontalGroup(
                pFondoLayout.createParallelGroup(Alignment.LEADING).addGroup(pFondoLayout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(pTabla, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(8, 8, 8)).addGroup(pFondoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pPaginado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(pFondoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pComentario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap()).addGroup(pFondoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pFiltros, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap()));
        pFondoLayout.setVerticalGroup(
                pFondoLayout.createParallelGroup(Alignment.LEADING).addGroup(pFondoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pComentario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(pFiltros, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(pTabla, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(pPaginado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        add(pFondo, BorderLayout.CENTER);

        // Activates every binding at once, after all components and listeners exist.
        bindingGroup.bind();
    }

    private void tArtAjustarMouseMoved(MouseEvent evt) {
        Point p = evt.getPoint();
        int r = tArtAjustar.rowAtPoint(p);
        int c = tArtAjustar.columnAtPoint(p);
        // The hand cursor marks the clickable Info column.
        if (c == 5) {
            setCursor(cHanCur);
        } else {
            setCursor(cDefCur);
        }
    }

    private void tArtAjustarMouseExited(MouseEvent evt) {
        setCursor(cDefCur);
    }

    private void tArtAjustarMouseClicked(MouseEvent evt) {
        setCursor(cDefCur);
        Point p = evt.getPoint();
        int col = tArtAjustar.columnAtPoint(p);
        int ren = tArtAjustar.rowAtPoint(p);
        // A click on column 5 of a new article opens article registration with its key. If the
        // article can be found afterwards, the row stops being new and takes its description,
        // alternate key and existence. Any other row opens its history from fechaInicial to now.
        if (col == 5 && ren != -1) {
            // The row index is looked up in the current page list, matching the table rows.
            ArticuloAjuste aa = articuloAjusteController.getListaElementos().get(ren);
            if (aa.isNuevo()) {
                // dArt exists only after onSelected, so that must have run before the Info column
                // is clicked. The decimal setting comes from configuration record 1.
                dArt.agregar(articuloAjusteController.getListaElementos().get(ren).getClave(), ventaConfController.find(1).getDecimales(), articuloAjusteController.getPagina());
                if (articuloAjusteController.recargar(aa)) {
                    articuloAjusteController.actualizarResultadosPermancerEnPagina();
                }
            } else {
                // The history covers the range from the row's fechaInicial to the current time,
                // for the article looked up by the row's key.
                DHistorial dHistory = new DHistorial(getMainFrame(), true);
                Date fechaInicial = aa.getFechaInicial();
                Date fechaFinal = new Date();
                Articulo art = articuloController.buscarArticulo(aa.getClave(), 1);
                dHistory.abrir(new HistorialArticuloAjuste(art, fechaInicial, fechaFinal, aa.getNvaExist(), articuloController.listaHistorialArticulo(art.getArtId(), true, fechaInicial, fechaFinal)));
            }
        }
    }

    private void tfClaveFocusLost(FocusEvent evt) {
        Focus.looseFocus(evt);
    }

    private void tfClaveFocusGained(FocusEvent evt) {
        Focus.gainFocus(evt);
    }

    private void tfClaveActionPerformed(ActionEvent evt) {            
        buscarArticulo(tfClave.getText());
    }

    private void cbNoAgregadosItemStateChanged(ItemEvent evt) {     
        if (cbNoAgregados.isSelected()) {
            cbSinDif.setSelected(false);
            cbDifPos.setSelected(false);
            cbDifNeg.setSelected(false);
            cbTodos.setSelected(false);
        }
        if (!( cbSinDif.isSelected()|| cbDifNeg.isSelected() || cbDifPos.isSelected() || cbNoAgregados.isSelected())) {
            cbTodos.setSelected(true);
        }
    }

    private void cbDifNegItemStateChanged(ItemEvent evt) {
        if(cbDifNeg.isSelected()){
            cbTodos.setSelected(false);
            cbNoAgregados.setSelected(false);
        }
        if(!( cbSinDif.isSelected()|| cbDifNeg.isSelected() || cbDifPos.isSelected() || cbNoAgregados.isSelected())){
            cbTodos.setSelected(true);
        }
    }

    private void cbDifPosItemStateChanged(ItemEvent evt) {
        if(cbDifPos.isSelected()){
            cbTodos.setSelected(false);
            cbNoAgregados.setSelected(false);
        }
        if(!( cbSinDif.isSelected()|| cbDifNeg.isSelected() || cbDifPos.isSelected() || cbNoAgregados.isSelected())){
            cbTodos.setSelected(true);
        }    
    }

    private void cbSinDifItemStateChanged(ItemEvent evt) {
        if(cbSinDif.isSelected()){
            cbTodos.setSelected(false);
            cbNoAgregados.setSelected(false);
        }
        if(!( cbSinDif.isSelected()|| cbDifNeg.isSelected() || cbDifPos.isSelected() || cbNoAgregados.isSelected())){
            cbTodos.setSelected(true);
        }    
    }

    private void cbTodosItemStateChanged(ItemEvent evt) {
        if(cbTodos.isSelected()){
            cbSinDif.setSelected(false);
            cbDifPos.setSelected(false);
            cbDifNeg.setSelected(false);
            cbNoAgregados.setSelected(false);
        }
        if(!( cbTodos.isSelected()|| cbSinDif.isSelected()|| cbDifNeg.isSelected() || cbDifPos.isSelected() || cbNoAgregados.isSelected())){
            cbTodos.setSelected(true);
        }
    }

    private void tfComFocusGained(FocusEvent evt) {
        Focus.gainFocus(evt);
    }

    private void tfComFocusLost(FocusEvent evt) {
        Focus.looseFocus(evt);
    }

    private void tfComKeyPressed(KeyEvent evt) {
        Limite.limitar(evt);
    }

    private void tArtAjustarInputMethodTextChanged(InputMethodEvent evt) {
        System.out.println("Changed Input");
    }

    private void chbSumarMouseClicked(MouseEvent evt) {
        // Only a click that leaves the box checked and enabled asks to sum.
        if (chbSumar.isSelected() && chbSumar.isEnabled()) {
            System.out.println("SUMAR");
            if (JOptionPane.showConfirmDialog(getMainFrame(), "Al seleccionar esta casilla, las nuevas existencias\n se sumaran a las actuales\n ¿Desea Continuar?", "Advertencia", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Disabled before the sum runs, so the same counts cannot be added twice.
                chbSumar.setEnabled(false);
                GlassPaneWorker worker = new GlassPaneWorker() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        sumarExistencias();
                        return null;
                    }
                };
                worker.execute(new Color(235, 235, 235, 180), getMainFrame(), "Reasignando Existencias...", null);
            } else {
                // Declining unchecks the box and leaves stock values unchanged.
                chbSumar.setSelected(false);
            }
        }
    }

    private void tfClaveKeyReleased(KeyEvent evt) {
    	// With no modifier key held (0), Down arrow moves focus to the table.
    	if (evt.getModifiers() == 0) {
			// Focus moves first. The scroll to the first cell is queued so it runs after the focus
			// change is processed.
			switch (evt.getKeyCode()) {
				case KeyEvent.VK_DOWN:
					tArtAjustar.requestFocus();
					SwingUtilities.invokeLater(new Runnable() {
			
						@Override
						public void run() {
							Rectangle r = tArtAjustar.getCellRect(0,0,true);
							tArtAjustar.scrollRectToVisible(r);
						}
					});
			break;
			}
		}
	}

    private void lBuscar3MouseClicked(MouseEvent evt) {
    }

    /**
     * Puts focus back in the key field.
     */
    public void recuperarFocus() {
        tfClave.requestFocus();
    }

    @Override
    public void initEntityManagerFactory(EntityManagerFactory emf) {
        // Every controller gets the same factory. This must happen before any database action on
        // this panel.
        ajusteInventarioArticuloController.setEntityManagerFactory(emf);
        ventaConfController.setEntityManagerFactory(emf);
        articuloController.setEntityManagerFactory(emf);
        ajusteInventarioController.setEntityManagerFactory(emf);
        loteController.setEntityManagerFactory(emf);
        ajusteLoteController.setEntityManagerFactory(emf);
        articuloAjusteController.setEntityManagerFactory(emf);

        /**
         * Inicializacion de la clase AjusteInventarioAuxiliar
         */
        ajusteInventarioAuxiliar = new AjusteInventarioAuxiliar(emf);
    }

    @Override
    public void onSelected() {
        // Created once, when the panel is first selected. tArtAjustarMouseClicked uses it without
        // a null check.
        if (dArt == null) {
            dArt = new DArticulo(getMainFrame(), true, getEntityManagerFactory(), articuloController, this);
        }
    }

    public Paginado getPaginado() {
        // The paging component reads its pages from the same controller that backs the table.
        return articuloAjusteController;
    }

    public ArticuloAuxiliar getArticuloAuxiliar() {
        return articuloAuxiliar;
    }

    /**
     * After the change event, an article from a restricted department is refused with a warning.
     * Any other goes through buscarArticulo, which selects it if listed or else adds it.
     */
    public void setArticuloAuxiliar(ArticuloAuxiliar articuloAuxiliar) {
        ArticuloAuxiliar oldArticuloAuxiliar = this.articuloAuxiliar;
        this.articuloAuxiliar = articuloAuxiliar;
        firePropertyChange("articuloAuxiliar", oldArticuloAuxiliar, articuloAuxiliar);
        if (articuloAuxiliar != null) {
            if (!articuloController.restringirInventario(articuloAuxiliar.getArticulo().getCategoria().getDepartamento())) {
                buscarArticulo(articuloAuxiliar.getArticulo().getClave());
            } else {
                JOptionPane.showMessageDialog(getMainFrame(), "Este artículo pertenece a un departamento marcado como restringido \npor lo tanto no puedes ajustar su inventario.", "ALTO", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Read by importarTPC once the mode dialog closes.
     */
    public void setOpcionAjustes(int opcionAjustes) {
        this.opcionAjustes = opcionAjustes;
    }

    public AjusteInventarioArticuloController getAjusteInventarioArticuloController() {
        return ajusteInventarioArticuloController;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Fires PROP_USUARIO. An old and new value that are equal and not null raise no event.
     */
    public void setUsuario(Usuario usuario) {
        Usuario oldUsuario = this.usuario;
        this.usuario = usuario;
        firePropertyChange(PROP_USUARIO, oldUsuario, usuario);
    }

    @Override
    public void setPaginaSeleccionada(int pag) {
    }

    @Override
    public void setArticuloAuxiliarRP(ArticuloAuxiliar aa, int i) {
    }

    @Override
    public AjusteInventario getAjusteInventario() {
        return ajusteInventario;
    }

    /**
     * A non-null header is handed to ajusteInventarioArticuloController and its user is looked up.
     * Clearing usuario first makes the second setUsuario fire even when the same user comes back.
     * A null header only fires the event.
     */
    @Override
    public void setAjusteInventario(AjusteInventario ajusteInventario) {
        AjusteInventario oldAjusteInventario = this.ajusteInventario;
        this.ajusteInventario = ajusteInventario;
        firePropertyChange(PROP_AJUSTEINVENTARIO, oldAjusteInventario, ajusteInventario);
        if (ajusteInventario != null) {
            ajusteInventarioArticuloController.setAjusteInventario(ajusteInventario);
            setUsuario(null);
            setUsuario(ajusteInventarioArticuloController.obtenerUsuario(ajusteInventario));
        }
    }

    /**
     * Lists lot-managed articles whose new stock is below zero. Zero is allowed; persistAjustes
     * deactivates their lots. Returns "" when none are found, otherwise the full HTML list.
     */
    public String verificarLote(List<AjusteInventarioArticulo> lAia) {
        String retorno = "<html>No es posible continuar con el ajuste de inventario<br> debido a que los siguientes artículos estan marcados<br> para su manejo con lotes y su existencia es negativa:<br><br>";
        boolean isEmpty = true;
        for (AjusteInventarioArticulo aia : lAia) {
            if (aia.getArticulo().getLote()) {
                if (aia.getExisActual().signum() < 0) {
                    retorno += "<li>[" + aia.getArticulo().getClave() + "] " + aia.getArticulo().getDescripcion() + " <b>Exist. " + aia.getExisActual().doubleValue() + "</b>" + "</li>";
                    isEmpty = false;
                }
            }
        }
        retorno += "</html>";
        if (isEmpty) {
            return "";
        } else {
            return retorno;
        }
    }

}
