/*
 * Tests what a click in column 5 of the adjustment panel's table does: on a row marked new it
 * opens the Alta de Artículo dialog, whose save stores the article and updates that row, and on a
 * known article it opens the Historial del Artículo dialog listing stock movements. Each test adds
 * rows through the controller on the event thread, registers the dialog answer with responder,
 * then clicks with clicInfo and waits on the future. Stored articles are read back through
 * guardado with a new EntityManager.
 */
package jalralio.seajuste;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.persistence.EntityManager;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import jalralio.Escenario;
import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.controller.ArticuloAjusteController;
import jalralio.smodulos.controller.HistorialController;
import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Categoria;

public class ColumnaInfoTest extends Escenario {

    private static final String ALTA = "Alta de Artículo";

    /** Todos los componentes de ese tipo dentro de c, en orden. */
    private static <T extends Component> List<T> todos(Container c, Class<T> tipo, List<T> l) {
        for (Component x : c.getComponents()) {
            if (tipo.isInstance(x)) {
                l.add(tipo.cast(x));
            }
            if (x instanceof Container) {
                todos((Container) x, tipo, l);
            }
        }
        return l;
    }

    /**
     * Builds a row with the given key and counted quantity, sets its new flag and adds it through
     * the controller on the event thread; the same object is returned so the test can check how it
     * changes.
     */
    private ArticuloAjuste renglon(String clave, String cantidad, boolean nuevo) throws Exception {
        ArticuloAjuste aa = new ArticuloAjuste(clave, new BigDecimal(cantidad));
        aa.setIsNuevo(nuevo);
        enEdt(() -> panel.getArticuloAjusteController().agregarArticulos(List.of(aa)));
        return aa;
    }

    /** Un clic del usuario en la celda (renglón, 5) de la tabla del panel. */
    private void clicInfo(int renglon) throws Exception {
        enEdt(() -> {
            JTable t = buscar(panel, JTable.class, null);
            Rectangle r = t.getCellRect(renglon, 5, true);
            // The event goes straight to the table at the centre of the cell, with click count 1
            // and the left button, so the table's own mouse listeners run without real input.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /**
     * Queries by clave in its own EntityManager and returns the first match, or null when there is
     * none; finally closes the manager even if the query fails.
     */
    private Articulo guardado(String clave) {
        EntityManager em = emf.createEntityManager();
        try {
            List<Articulo> l = em.createQuery("SELECT a FROM Articulo a WHERE a.clave = ?1", Articulo.class).setParameter(1, clave).getResultList();
            return l.isEmpty() ? null : l.get(0);
        } finally {
            em.close();
        }
    }

    @Test
    public void clicEnUnRenglonNuevoDaDeAltaElArticulo() throws Exception {
        articulo("B1", "1");
        ArticuloAjuste aa = renglon("N1", "5", true);
        String[] clave = new String[1];
        CompletableFuture<String> f = responder(ALTA, d -> {
            // Text fields in container order: field 0 is pre-filled with the row's key and read
            // back, and fields 1 to 3 take the alternate key, the description and the stock.
            List<JTextField> campos = todos(d.getContentPane(), JTextField.class, new ArrayList<>());
            clave[0] = campos.get(0).getText();
            campos.get(1).setText("N1-ALT");
            campos.get(2).setText("Nuevo uno");
            campos.get(3).setText("3.456");
            JComboBox<?> cb = buscar(d.getContentPane(), JComboBox.class, null);
            // Selects the category named CB1 by scanning the combo's items; if no item matches,
            // the selection is left as it was.
            for (int i = 0; i < cb.getItemCount(); i++) {
                if ("CB1".equals(((Categoria) cb.getItemAt(i)).getNombre())) {
                    cb.setSelectedIndex(i);
                }
            }
            buscar(d.getContentPane(), JCheckBox.class, "Venta a granel").setSelected(true);
            clic(d.getContentPane(), "Guardar");
        });
        clicInfo(0);
        resultado(f);
        assertEquals("N1", clave[0]);

        Articulo a = guardado("N1");
        assertNotNull("el alta no guardó el artículo", a);
        assertEquals("N1-ALT", a.getClaveAlterna());
        assertEquals("Nuevo uno", a.getDescripcion());
        // The stock typed as 3.456 is expected back rounded to two decimals, 3.46.
        assertEquals(0, new BigDecimal("3.46").compareTo(a.getExistencia()));
        assertEquals("CB1", a.getCategoria().getNombre());
        // Only the bulk-sale box was ticked, so lot and service must stay false.
        assertTrue(a.getGranel());
        assertFalse(a.getLote());
        assertFalse(a.getServicio());

        ArticuloAjusteController c = panel.getArticuloAjusteController();
        // The same row object is updated in place: it is no longer new, and it takes the saved
        // description, the alternate key and the stock as its old stock.
        assertFalse("el renglón sigue nuevo", aa.isNuevo());
        assertEquals("Nuevo uno", aa.getDescripcion());
        assertEquals("N1-ALT", aa.getClaveAlterna());
        assertEquals(0, new BigDecimal("3.46").compareTo(aa.getAntExist()));
        assertEquals(0, c.articulosPendientes());
        // Turning on the No Agregados filter must leave no element, since the row now refers to a
        // stored article.
        enEdt(() -> c.setNoAgregados(true));
        assertTrue("No Agregados aún lo muestra", c.getListaElementos().isEmpty());
    }

    @Test
    public void altaRechazadaOCanceladaDejaElRenglonNuevo() throws Exception {
        ArticuloAjuste aa = renglon("N2", "5", true);
        // Guardar sin descripción: el alta avisa y sigue abierta; luego el usuario cancela.
        CompletableFuture<String> f = responder(ALTA, d -> clic(d.getContentPane(), "Guardar"))
                .thenCompose(x -> contestar("Mensaje", JOptionPane.OK_OPTION))
                .thenCompose(m -> responder(ALTA, d -> clic(d.getContentPane(), "Cancelar")).thenApply(x -> m));
        // The future chain yields the warning text: Guardar on the empty form, OK on the warning,
        // then Cancelar on the alta that is still open, with thenApply carrying the message past
        // the last step.
        clicInfo(0);
        assertEquals("La clave y la descripción son obligatorias", resultado(f));

        // Nothing is stored, the row is still new, and it still counts as pending.
        assertNull(guardado("N2"));
        assertTrue(aa.isNuevo());
        assertEquals(1, panel.getArticuloAjusteController().articulosPendientes());
    }

    @Test
    public void clicEnUnArticuloMuestraSuHistorial() throws Exception {
        articulo("H1", "10");
        // Un ajuste aplicado por DAjuste: H1 pasa de 10 a 7.
        DAjuste[] dj = new DAjuste[1];
        // DAjuste is built and given an adjustment header on the event thread; buscarArticulo asks
        // for the stock through the Existencia dialog answered with 7, and ajustarInventario
        // applies it.
        enEdt(() -> {
            dj[0] = new DAjuste(frame, true, emf, panel);
            dj[0].setAjusteInv(new AjusteInventario(null, null, "conteo"));
        });
        CompletableFuture<String> fe = responder("Existencia", d -> {
            buscar(d.getContentPane(), JTextField.class, null).setText("7");
            clic(d.getContentPane(), "Aceptar");
        });
        enEdt(() -> dj[0].buscarArticulo("H1"));
        resultado(fe);
        enEdt(() -> dj[0].ajustarInventario());
        // The applied adjustment's date is read from the panel to predict the date text of the
        // history row.
        Date fecha = panel.getAjusteInventario().getFecha();

        // A row for H1 that is not new, with count 8; its quantity appears in the dialog's labels.
        ArticuloAjuste aa = renglon("H1", "8", false);
        List<List<Object>> filas = new ArrayList<>();
        StringBuilder etiquetas = new StringBuilder();
        // Copies the first four model columns of every history row and the text of every label,
        // each followed by |, before closing with Cerrar.
        CompletableFuture<String> f = responder("Historial del Artículo", d -> {
            JTable t = buscar(d.getContentPane(), JTable.class, null);
            for (int r = 0; r < t.getRowCount(); r++) {
                List<Object> fila = new ArrayList<>();
                for (int col = 0; col < 4; col++) {
                    fila.add(t.getModel().getValueAt(r, col));
                }
                filas.add(fila);
            }
            todos(d.getContentPane(), JLabel.class, new ArrayList<>()).forEach(l -> etiquetas.append(l.getText()).append('|'));
            clic(d.getContentPane(), "Cerrar");
        });
        clicInfo(0);
        resultado(f);
        assertEquals("un movimiento por el ajuste aplicado", 1, filas.size());
        // The single movement shows the adjustment date as dd/MM/yyyy HH:mm, the current user, old
        // stock 10 and new stock 7.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(fecha), filas.get(0).get(0));
        assertEquals(HistorialController.nombreUsuarioActual(), filas.get(0).get(1));
        assertEquals(0, BigDecimal.TEN.compareTo((BigDecimal) filas.get(0).get(2)));
        assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) filas.get(0).get(3)));
        assertTrue(etiquetas.toString(), etiquetas.toString().contains("Clave: H1|"));
        assertTrue(etiquetas.toString(), etiquetas.toString().contains("el primer registro"));
        assertTrue(etiquetas.toString(), etiquetas.toString().contains("Nueva Existencia: 8|"));

        // Con fechaInicial (renglones de la app) sólo cuenta lo posterior a ella.
        aa.setFechaInicial(new Date(fecha.getTime() + 1));
        Thread.sleep(5);
        filas.clear();
        // The second opening records only the row count; with fechaInicial one millisecond after
        // the adjustment, no movement qualifies, so the count is 0.
        f = responder("Historial del Artículo", d -> {
            filas.add(List.of(buscar(d.getContentPane(), JTable.class, null).getRowCount()));
            clic(d.getContentPane(), "Cerrar");
        });
        clicInfo(0);
        resultado(f);
        assertEquals(List.of(List.of(0)), filas);
    }
}
