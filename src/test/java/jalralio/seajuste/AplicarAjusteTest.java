/*
 * End-to-end tests of applying an inventory adjustment through PAjuste. Each test persists
 * articles, loads CLAVE=EXISTENCIA rows with cargar and starts responders for the dialogs it
 * expects. It then calls the panel on the event thread and checks the database with JPQL and the
 * filled report's text. Cases covered are a normal apply, lot-tracked articles, a filtered
 * preview, rejected input and a failing transaction.
 */
package jalralio.seajuste;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import javax.persistence.EntityManager;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRStyledTextAttributeSelector;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.util.JRStyledTextUtil;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import org.junit.Test;

import jalralio.Escenario;
import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.controller.ArticuloAjusteController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;
import jalralio.smodulos.jpa.Usuario;

public class AplicarAjusteTest extends Escenario {

    /**
     * Title used by JOptionPane message dialogs in the current look and feel, so the tests match
     * it in any locale.
     */
    private static final String MENSAJE = UIManager.getString("OptionPane.messageDialogTitle");

    /** Renglones "CLAVE=EXISTENCIA"; las claves que no son artículo quedan como nuevas. */
    private void cargar(String... filas) throws Exception {
        enEdt(() -> {
            List<ArticuloAjuste> l = new ArrayList<>();
            for (String f : filas) {
                // "A2-ALT=3" gives key A2-ALT and existence 3; every row is marked as new before
                // being handed to the controller.
                String[] p = f.split("=");
                ArticuloAjuste aa = new ArticuloAjuste(p[0], new BigDecimal(p[1]));
                aa.setIsNuevo(true);
                l.add(aa);
            }
            ArticuloAjusteController c = panel.getArticuloAjusteController();
            // Clearing first makes each call replace the list, which lets one test load three
            // different lists.
            c.limpiarLista();
            c.agregarArticulos(l);
            c.recargar();
        });
    }

    /** Espera el DReporte, lee el texto del reporte llenado y lo cierra. */
    private static CompletableFuture<String> reporte(AtomicReference<String> texto) {
        return responder("Reporte", d -> {
            try {
                // The viewer's JasperPrint is reached through its private viewerContext field by
                // reflection.
                Field f = JRViewer.class.getDeclaredField("viewerContext");
                f.setAccessible(true);
                JasperPrint jp = ((JRViewerController) f.get(buscar(d.getContentPane(), JRViewer.class, null))).getJasperPrint();
                StringBuilder sb = new StringBuilder();
                JasperReportsContext ctx = DefaultJasperReportsContext.getInstance();
                for (JRPrintPage p : jp.getPages()) {
                    for (JRPrintElement e : p.getElements()) {
                        if (e instanceof JRPrintText) {
                            // Text is taken without style attributes, one line per text element,
                            // so tests can look for "A1\n" as a whole line.
                            sb.append(JRStyledTextUtil.getInstance(ctx).getStyledText((JRPrintText) e, JRStyledTextAttributeSelector.getNoneSelector(ctx)).getText()).append('\n');
                        }
                    }
                }
                texto.set(sb.toString());
            } catch (ReflectiveOperationException ex) {
                // A reflection failure is stored as the text so the later assertion messages show
                // it.
                texto.set(ex.toString());
            }
            d.setVisible(false);
        });
    }

    /** El campo del comentario (tfCom, el de 255 columnas). */
    private static JTextField comentario(Container c) {
        for (Component x : c.getComponents()) {
            // The comment field is recognised by its 255 columns; the search is depth-first and
            // returns the first match.
            JTextField t = x instanceof JTextField && ((JTextField) x).getColumns() == 255 ? (JTextField) x
                    : x instanceof Container ? comentario((Container) x) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Los renglones de la consulta, cada uno como "v1 v2 ..." (números sin ceros de más). */
    private List<String> filas(String jpql) {
        EntityManager em = emf.createEntityManager();
        try {
            List<String> r = new ArrayList<>();
            for (Object o : em.createQuery(jpql).getResultList()) {
                StringJoiner j = new StringJoiner(" ");
                for (Object v : o instanceof Object[] ? (Object[]) o : new Object[]{o}) {
                    // stripTrailingZeros turns 12.00 into "12", and toPlainString keeps 10 as "10"
                    // instead of "1E+1".
                    j.add(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
                }
                r.add(j.toString());
            }
            return r;
        } finally {
            em.close();
        }
    }

    private String cuentas(String... entidades) {
        StringJoiner j = new StringJoiner(" ");
        for (String e : entidades) {
            // COUNT yields a single row, so cuentas("AjusteInventario", "Historial") reads like "0
            // 0".
            j.add(filas("SELECT COUNT(x) FROM " + e + " x").get(0));
        }
        return j.toString();
    }

    private String existencias() {
        // Ordered by key, for example "A1 12, A2 3, A3 7".
        return String.join(", ", filas("SELECT a.clave, a.existencia FROM Articulo a ORDER BY a.clave"));
    }

    private <T> T guardar(T o) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(o);
        em.getTransaction().commit();
        em.close();
        return o;
    }

    @Test
    public void aplicarGuardaElAjusteYAbreSuReporte() throws Exception {
        guardar(new Usuario("cajero"));
        articulo("A1", "10");
        articulo("A2", "A2-ALT", "5", false, a -> a.setDescripcion("Tornillo & <tuerca>"));
        articulo("A3", "7");
        // A2 is loaded by its alternate key, A3 keeps its existence and NUEVO is no article.
        cargar("A1=12", "A2-ALT=3", "A3=7", "NUEVO=4");
        enEdt(() -> comentario(panel).setText("Conteo de marzo"));
        AtomicReference<String> texto = new AtomicReference<>();
        // The user is passed as a system property and cleared in finally so later tests do not
        // inherit it.
        System.setProperty("jalralio.usuario", "cajero");
        try {
            // All responders must be waiting before inventario runs, because enEdt does not return
            // until inventario does, and its modal dialogs stay open until answered.
            CompletableFuture<String> conf = contestar("Mensaje", JOptionPane.YES_OPTION);
            CompletableFuture<String> fin = contestar(MENSAJE, JOptionPane.OK_OPTION);
            CompletableFuture<String> rep = reporte(texto);
            enEdt(panel::inventario);
            assertTrue(resultado(conf).contains("Se encontraron 1 Artículo(s) pendiente(s)"));
            assertEquals("Ajuste de Inventario Completado", resultado(fin));
            resultado(rep);
        } finally {
            System.clearProperty("jalralio.usuario");
        }
        // A1 went 10 to 12, A2 went 5 to 3, and A3 stays at 7.
        assertEquals("A1 12, A2 3, A3 7", existencias());
        // The saved adjustment is found by its comment; its id then selects the history and detail
        // rows.
        String ain = filas("SELECT a.ainId FROM AjusteInventario a WHERE a.comentario = 'Conteo de marzo' AND a.fecha IS NOT NULL").get(0);
        assertEquals(List.of("cajero"), filas("SELECT h.usuario.usuario FROM Historial h WHERE h.entidad = 'AjusteInventario' AND h.entidadId = " + ain));
        // Every loaded article gets a detail row with old and new existence, including the
        // unchanged A3.
        assertEquals(List.of("A1 10 12", "A2 5 3", "A3 7 7"), filas("SELECT l.articulo.clave, l.exisAnterior, l.exisActual FROM AjusteInventarioArticulo l WHERE l.ajusteInventario.ainId = " + ain + " ORDER BY l.articulo.clave"));
        String t = texto.get();
        // A3 counts as no difference, A1 as positive and A2 as negative, giving a total of 3
        // without NUEVO. "Tornillo & <tuerca>" is expected to appear as "Tornillo & tuerca".
        for (String s : new String[]{"Usuario: cajero", "Comentario: Conteo de marzo", "Sin diferencia: 1", "Diferencia positiva: 1",
            "Diferencia negativa: 1", "Total: 3", "A1\n", "A3\n", "Tornillo & tuerca\n"}) {
            assertTrue(s + " en\n" + t, t.contains(s));
        }
        assertFalse(t.contains("NUEVO"));
        // After a successful apply, both the pending list and the comment field are expected to be
        // empty.
        assertTrue(panel.getArticuloAjusteController().getListaArticulosPorAjustar().isEmpty());
        assertEquals("", comentario(panel).getText());
    }

    @Test
    public void aplicarConLotesPasaPorLotesDeCompra() throws Exception {
        // L1 has lots LA 6 and LB 4, which add up to its existence of 10.
        Articulo l1 = articulo("L1", "L1-ALT", "10", false, a -> a.setLote(true));
        Articulo z1 = articulo("Z1", "Z1-ALT", "2", false, a -> a.setLote(true));
        Lote la = guardar(new Lote("LA", l1, new BigDecimal(6)));
        guardar(new Lote("LB", l1, new BigDecimal(4)));
        guardar(new Lote("LZ", z1, new BigDecimal(2)));
        // W1 is both bulk and lot-tracked, so a fractional target such as 0.4 is allowed.
        Articulo w1 = articulo("W1", "W1-ALT", "2", false, a -> {
            a.setLote(true);
            a.setGranel(true);
        });
        Lote lw = guardar(new Lote("LW", w1, new BigDecimal(2)));
        // L1 rises to 12, Z1 drops to 0 and W1 drops to 0.4.
        cargar("L1=12", "Z1=0", "W1=0.4");
        AtomicReference<String> articuloDelDialogo = new AtomicReference<>();
        AtomicReference<CompletableFuture<String>> lotesW1 = new AtomicReference<>();
        CompletableFuture<String> conf = contestar("Mensaje", JOptionPane.YES_OPTION);
        CompletableFuture<String> lotes = responder("Lotes de Compra", d -> {
            articuloDelDialogo.set(buscar(d.getContentPane(), JLabel.class, null).getText());
            JTable t = buscar(d.getContentPane(), JTable.class, null);
            // LA is set to 5, LB is deleted and a new lot LC of 7 is added, so 5 + 7 = 12 matches
            // L1's new existence.
            t.setValueAt("5", 0, 1);
            t.setRowSelectionInterval(1, 1);
            clic(d.getContentPane(), "Eliminar");
            JTextField num = buscar(d.getContentPane(), JTextField.class, null);
            num.setText("LC");
            ((JTextField) num.getParent().getComponent(3)).setText("7");
            clic(d.getContentPane(), "Agregar");
            clic(d.getContentPane(), "Aceptar");
            // 0.4 no es cero: W1 también pasa por sus lotes.
            lotesW1.set(responder("Lotes de Compra", w -> {
                buscar(w.getContentPane(), JTable.class, null).setValueAt("0.4", 0, 1);
                clic(w.getContentPane(), "Aceptar");
            }));
        });
        CompletableFuture<String> fin = contestar(MENSAJE, JOptionPane.OK_OPTION);
        CompletableFuture<String> rep = reporte(new AtomicReference<>());
        enEdt(panel::inventario);
        resultado(conf);
        resultado(lotes);
        assertEquals("Ajuste de Inventario Completado", resultado(fin));
        resultado(rep);
        resultado(lotesW1.get());
        assertEquals("Artículo: Artículo L1", articuloDelDialogo.get());
        assertEquals("L1 12, W1 0.4, Z1 0", existencias());
        // Deleted LB and Z1's LZ keep their quantities with status -1, while LC is the newest lot.
        assertEquals(List.of("LA 5 0 L1", "LB 4 -1 L1", "LZ 2 -1 Z1", "LW 0.4 0 W1", "LC 7 0 L1"),
                filas("SELECT l.numLote, l.exisActual, l.status, l.articulo.clave FROM Lote l ORDER BY l.lotId"));
        // Only edited lots get a lot adjustment: LA from 6 to 5 and LW from 2 to 0.4.
        assertEquals(List.of(la.getLotId() + " 6 5", lw.getLotId() + " 2 0.4"),
                filas("SELECT a.lote.lotId, a.exisAnterior, a.exisActual FROM AjusteLote a ORDER BY a.aloId"));
    }

    @Test
    public void vistaPreviaMuestraLosRenglonesDelFiltro() throws Exception {
        articulo("A1", "10");
        articulo("A2", "5");
        cargar("A1=12", "A2=3");
        // Selects the positive-difference filter before the preview, so only A1 (10 to 12) should
        // appear.
        enEdt(() -> clic(panel, PAjuste.FILTRO_DIFERENCIA_POSITIVA));
        AtomicReference<String> texto = new AtomicReference<>();
        CompletableFuture<String> rep = reporte(texto);
        enEdt(panel::previa);
        resultado(rep);
        String t = texto.get();
        assertTrue(t, t.contains("Filtro: Diferencia Positiva") && t.contains("A1\n") && t.contains("Fecha: "));
        assertFalse(t, t.contains("A2\n"));
    }

    @Test
    public void aplicarRechazaListaVaciaGranelYLotesNegativos() throws Exception {
        CompletableFuture<String> f = contestar(MENSAJE, JOptionPane.OK_OPTION);
        enEdt(panel::inventario);
        // Applying with nothing loaded is expected to stop with just this message.
        assertEquals("No hay Artículos cargados para ajustar.", resultado(f));

        articulo("G1", "4");
        articulo("G2", "G2-ALT", "1", false, a -> a.setGranel(true));
        // G1 is not bulk, so 2.5 is rejected, while bulk G2 accepts 1.5; the test expects the
        // whole import to fail and the existences to stay unchanged.
        cargar("G1=2.5", "G2=1.5");
        f = contestar("No se pudo realizar la Importación", JOptionPane.OK_OPTION);
        enEdt(panel::inventario);
        String m = resultado(f);
        assertTrue(m, m.contains("[Artículo G1], Existencia: 2.5") && !m.contains("G2"));
        assertEquals("G1 4, G2 1", existencias());

        articulo("L1", "L1-ALT", "3", false, a -> a.setLote(true));
        articulo("L2", "L2-ALT", "1", false, a -> {
            a.setLote(true);
            a.setGranel(true);
        });
        // Negative targets are expected to be refused for both lot articles, including the bulk
        // one, even after the confirmation is accepted; nothing is saved.
        cargar("L1=-2", "L2=-0.5");
        CompletableFuture<String> conf = contestar("Mensaje", JOptionPane.YES_OPTION);
        f = contestar(MENSAJE, JOptionPane.OK_OPTION);
        enEdt(panel::inventario);
        resultado(conf);
        m = resultado(f);
        assertEquals("0 0", cuentas("AjusteInventario", "Historial"));
        assertEquals("G1 4, G2 1, L1 3, L2 1", existencias());
        assertTrue(m, m.contains("[L1]"));
        assertTrue("-0.5 es negativa: " + m, m.contains("[L2]"));
    }

    @Test
    public void unaFallaEnLaTransaccionNoGuardaNada() throws Exception {
        articulo("B1", "5");
        articulo("A1", "10");
        // A1 is loaded twice, once by its alternate key; the test expects this to end in the error
        // dialog.
        cargar("B1=8", "A1=12", "A1-ALT=15");
        CompletableFuture<String> conf = contestar("Mensaje", JOptionPane.YES_OPTION), error = contestar("Error", JOptionPane.OK_OPTION);
        enEdt(panel::inventario);
        assertTrue(resultado(conf).startsWith("¿Desea continuar con el Ajuste de Inventario?"));
        assertEquals("Ocurrió un error durante el Ajuste de Inventario", resultado(error));
        // Nothing is saved, the existences are unchanged and all three pending rows stay loaded.
        assertEquals("0 0 0", cuentas("AjusteInventario", "AjusteInventarioArticulo", "Historial"));
        assertEquals("A1 10, B1 5", existencias());
        assertEquals(3, panel.getArticuloAjusteController().getListaArticulosPorAjustar().size());
    }
}
