/*
 * Runs the adjustment dialog DAjuste and the adjustment picker DSelAjusteInv the way the host menu
 * opens them, driving them with typed keys, function keys bound on the root pane and nested helper
 * dialogs, then checks the database rows they leave. abrir registers the steps as the answer to
 * the dialog's title, opens the dialog on the event thread and hides it afterwards, carrying any
 * error thrown inside back out through the fallo field. Nested dialogs such as Existencia or Lotes
 * del Artículo are answered by futures registered just before the action that opens them. filas
 * flattens query results into strings for compact comparison.
 */
package jalralio.seajuste;

import static java.util.stream.Collectors.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import javax.persistence.EntityManager;
import javax.swing.*;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.Test;

import jalralio.Escenario;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.AjusteInventario;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Lote;

public class DialogosAnfitrionTest extends Escenario {

    private static final String SELECCIONA = "Debes seleccionar un artículo de la lista";

    interface Paso<T> {
        void en(T t) throws Exception;
    }

    /**
     * Set by the dialog callback when a step throws; abrir checks it once the dialog's future has
     * completed.
     */
    private Throwable fallo;

    /** Abre el diálogo como el menú del anfitrión y corre los pasos en él; al final lo cierra si sigue abierto. */
    private <T extends JDialog> void abrir(String titulo, Runnable apertura, Paso<T> pasos) throws Exception {
        // The cast to T is unchecked; the steps run with the dialog open, and finally hides the
        // dialog whether or not they passed.
        CompletableFuture<String> f = responder(titulo, d -> {
            try {
                pasos.en((T) d);
            } catch (Throwable t) {
                fallo = t;
            } finally {
                d.setVisible(false);
            }
        });
        enEdt(apertura);
        resultado(f);
        // Rethrown as AssertionError so that a failure inside the dialog fails this test with the
        // original cause attached.
        if (fallo != null) {
            throw new AssertionError(fallo);
        }
    }

    private void ajuste(Paso<DAjuste> pasos) throws Exception {
        // Opens a new DAjuste through agregar(2), as the host does, and runs the steps on it.
        abrir("Ajuste de Inventario", () -> new DAjuste(frame, true, emf, panel).agregar(2), pasos);
    }

    /**
     * Registers a YES answer for a message dialog titled titulo before running accion, then
     * returns that dialog's message text; accion receives null because only its side effects
     * matter.
     */
    private static String mensaje(String titulo, Paso<Void> accion) throws Exception {
        CompletableFuture<String> f = contestar(titulo, JOptionPane.YES_OPTION);
        accion.en(null);
        return resultado(f);
    }

    /**
     * Answers the next Existencia dialog by typing valor into its first text field and pressing
     * Aceptar; callers register it before the key entry that opens the dialog.
     */
    private static CompletableFuture<String> existencia(String valor) {
        return responder("Existencia", d -> {
            campo(d, 0).setText(valor);
            clic(d, "Aceptar");
        });
    }

    private static CompletableFuture<String> lotes(Consumer<JDialog> c) {
        return responder("Lotes del Artículo", c);
    }

    /**
     * postActionEvent fires the field's action listeners as Enter would, which makes the dialog
     * look up the key.
     */
    private static void clave(JDialog d, String clave) {
        campo(d, 0).setText(clave);
        campo(d, 0).postActionEvent();
    }

    /**
     * Looks up the action bound to vk with no modifiers in the root pane's WHEN_IN_FOCUSED_WINDOW
     * map and runs it through notifyAction with a synthetic key event, so function-key shortcuts
     * work without keyboard focus.
     */
    private static void tecla(JDialog d, int vk) {
        JRootPane rp = d.getRootPane();
        KeyStroke ks = KeyStroke.getKeyStroke(vk, 0);
        SwingUtilities.notifyAction(rp.getActionMap().get(rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks)), ks,
                new KeyEvent(rp, KeyEvent.KEY_PRESSED, 0, 0, vk, KeyEvent.CHAR_UNDEFINED), rp, 0);
    }

    private static JTextField campo(Container c, int n) {
        Deque<Component> p = new ArrayDeque<>(List.of(c));
        while (true) {
            Component x = p.pop();
            if (x instanceof JTextField && n-- == 0) {
                return (JTextField) x;
            }
            if (x instanceof Container) {
                Component[] h = ((Container) x).getComponents();
                for (int i = h.length - 1; i >= 0; i--) {
                    p.push(h[i]);
                }
            }
        }
    }

    /**
     * The keys of the dialog's adjustment rows, in list order.
     */
    private static List<String> claves(DAjuste a) {
        return a.getListaAjusteInvArt().stream().map(x -> x.getArticulo().getClave()).collect(toList());
    }

    /**
     * Runs c inside one transaction on a new EntityManager and commits it, so fixtures are stored
     * before a dialog reads them.
     */
    private void guardar(Consumer<EntityManager> c) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        c.accept(em);
        em.getTransaction().commit();
        em.close();
    }

    @SuppressWarnings("unchecked")
    private List<String> filas(String jpql) {
        EntityManager em = emf.createEntityManager();
        try {
            return ((List<Object>) em.createQuery(jpql).getResultList()).stream()
                    .map(r -> Arrays.stream(r instanceof Object[] ? (Object[]) r : new Object[]{r})
                    .map(x -> x instanceof BigDecimal ? ((BigDecimal) x).stripTrailingZeros().toPlainString() : String.valueOf(x))
                    .collect(joining(" "))).collect(toList());
        } finally {
            em.close();
        }
    }

    /**
     * Creates a lot-tracked article with alternate key clave-ALT and stock 10, then stores one
     * Lote per pair of arguments: LA, 6, LB, 4 gives lot LA with 6 and lot LB with 4. An odd
     * number of lot arguments makes lotes[i + 1] go out of bounds.
     */
    private Articulo conLotes(String clave, String... lotes) {
        Articulo a = articulo(clave, clave + "-ALT", "10", false, x -> x.setLote(true));
        guardar(em -> {
            for (int i = 0; i < lotes.length; i += 2) {
                em.persist(new Lote(lotes[i], a, new BigDecimal(lotes[i + 1])));
            }
        });
        return a;
    }

    @Test(timeout = 120000)
    public void agregarEditarEliminarYLotesAplicaTodoEnUnaTransaccion() throws Exception {
        articulo("A1", "10");
        articulo("X1", "3");
        conLotes("L1", "LA", "6", "LB", "4");
        conLotes("N1");
        ajuste(d -> {
            // Lotes nuevos (sin id) de N1 quedan en la lista antes de editar los lotes de L1; llevan
            // los números de un lote guardado de L1 y de uno nuevo de L1, y no se mezclan con ellos.
            existencia("2");
            // These answers serve the N1 entry below: stock 2 and two new lots, LB and LC, with 1
            // each.
            lotes(l -> {
                for (String num : List.of("LB", "LC")) {
                    campo(l, 0).setText(num);
                    campo(l, 1).setText("1");
                    clic(l, "Agregar");
                }
                clic(l, "Aceptar");
            });
            clave(d, "N1");
            // Each existencia answer is registered before the key whose lookup opens it: A1 gets 7
            // and X1 gets 3.
            existencia("7");
            clave(d, "A1");
            existencia("3");
            clave(d, "X1");
            // La clave alterna reabre el renglón de A1.
            existencia("7.5");
            clave(d, "A1-ALT");
            // Answers the article picker that F2 opens: L1 is searched and selected, and the
            // answers prepared here are used when Seleccionar adds it, giving stock 9, LA changed
            // to 5, LB removed and LC added with 4.
            responder("Seleccionar Artículo", s -> {
                campo(s, 0).setText("L1");
                clic(s, "Buscar");
                buscar(s, JTable.class, null).setRowSelectionInterval(0, 0);
                existencia("9");
                lotes(l -> {
                    JTable t = buscar(l, JTable.class, null);
                    t.setValueAt("5", 0, 1);
                    t.setRowSelectionInterval(1, 1);
                    clic(l, "Eliminar");
                    campo(l, 0).setText("LC");
                    campo(l, 1).setText("4");
                    clic(l, "Agregar");
                    clic(l, "Aceptar");
                });
                clic(s, "Seleccionar");
            });
            // F2 opens the picker answered above.
            tecla(d, KeyEvent.VK_F2);
            assertEquals(List.of("N1", "A1", "X1", "L1"), claves(d));
            // Row 2 is X1; F6 asks for confirmation, and the YES answer removes it.
            buscar(d, JTable.class, null).setRowSelectionInterval(2, 2);
            mensaje("Mensaje", x -> tecla(d, KeyEvent.VK_F6));
            assertEquals(List.of("N1", "A1", "L1"), claves(d));
            // F4 edits the selected row through a new Existencia answer of 8, which is the stored
            // stock A1 is expected to end with.
            existencia("8");
            tecla(d, KeyEvent.VK_F4);
            // Text field 1 takes the adjustment comment; F3, confirmed with YES, applies the
            // adjustment and closes the dialog.
            campo(d, 1).setText("Conteo");
            mensaje("Mensaje", x -> tecla(d, KeyEvent.VK_F3));
            assertFalse(d.isVisible());
        });
        assertEquals("Conteo", panel.getAjusteInventario().getComentario());
        assertEquals("admin", panel.getUsuario().getUsuario());
        // X1 keeps 3 because its row was removed before the adjustment was applied; A1 ends at 8,
        // L1 at 9 and N1 at 2.
        assertEquals(List.of("A1 8", "L1 9", "N1 2", "X1 3"), filas("SELECT a.clave, a.existencia FROM Articulo a ORDER BY a.clave"));
        // One adjustment line per remaining article, each with old stock 10 and the comment
        // Conteo.
        assertEquals(List.of("A1 10 8 Conteo", "L1 10 9 Conteo", "N1 10 2 Conteo"), filas("SELECT x.articulo.clave, x.exisAnterior, x.exisActual,"
                + " x.ajusteInventario.comentario FROM AjusteInventarioArticulo x ORDER BY x.articulo.clave"));
        // L1's lot LB is left with 0 and status -1 after its removal; the new lots of N1 and the
        // new LC of L1 carry their entered amounts with status 0, and the same lot number exists
        // separately for each article.
        assertEquals(List.of("LA L1 5 0", "LB L1 0 -1", "LB N1 1 0", "LC L1 4 0", "LC N1 1 0"),
                filas("SELECT l.numLote, l.articulo.clave, l.exisActual, l.status FROM Lote l ORDER BY l.numLote, l.articulo.clave"));
        // Only LA, a stored lot whose amount changed from 6 to 5, gets an AjusteLote record.
        assertEquals(List.of("LA 6 5"), filas("SELECT x.lote.numLote, x.exisAnterior, x.exisActual FROM AjusteLote x"));
        // One history entry for the adjustment, written for the admin user.
        assertEquals(List.of("admin"), filas("SELECT h.usuario.usuario FROM Historial h WHERE h.entidad = 'AjusteInventario'"));
    }

    @Test(timeout = 120000)
    public void ajusteRechazaListaVaciaSinSeleccionYArticulosNoAjustables() throws Exception {
        // R1 is created with the fourth argument true, S1 as a service, and V1 with no alternate
        // key.
        articulo("R1", "R1-ALT", "5", true, null);
        articulo("S1", "S1-ALT", "5", false, a -> a.setServicio(true));
        articulo("V1", null, "5", false, null);
        ajuste(d -> {
            // Applying an empty list and editing or deleting with no selection each answer with a
            // message instead of acting; the unknown, restricted and service keys are refused, and
            // nothing is listed.
            assertEquals("No hay ningún artículo en la lista", mensaje("Mensaje", x -> d.aplicar()));
            assertEquals(SELECCIONA, mensaje("Mensaje", x -> d.editar()));
            assertEquals(SELECCIONA, mensaje("Mensaje", x -> d.eliminar()));
            assertEquals("Artículo no encontrado", mensaje("Mensaje", x -> clave(d, "NO")));
            assertTrue(mensaje("ALTO", x -> clave(d, "R1")).contains("restringido"));
            assertTrue(mensaje("Mensaje", x -> clave(d, "S1")).contains("servicio"));
            assertTrue(d.getListaAjusteInvArt().isEmpty());
            // Un artículo sin clave alterna en la lista no estorba la búsqueda de otra clave.
            existencia("5");
            clave(d, "V1");
            assertEquals("Artículo no encontrado", mensaje("Mensaje", x -> clave(d, "NO")));
        });
        // Nothing was applied, so the panel holds no adjustment.
        assertNull(panel.getAjusteInventario());
    }

    @Test(timeout = 120000)
    public void loteSinResultadoQuitaSuRenglon() throws Exception {
        // L1 has one stored lot, LA, with 6.
        conLotes("L1", "LA", "6");
        articulo("A1", "10");
        ajuste(d -> {
            existencia("6");
            // Cancelling the lot dialog drops the L1 row that was about to be added, so the list
            // stays empty; accepting the lots keeps it.
            lotes(l -> clic(l, "Cancelar"));
            clave(d, "L1");
            assertTrue(d.getListaAjusteInvArt().isEmpty());
            existencia("6");
            lotes(l -> clic(l, "Aceptar"));
            clave(d, "L1");
            existencia("10");
            clave(d, "A1");
            assertEquals(List.of("L1", "A1"), claves(d));
            buscar(d, JTable.class, null).setRowSelectionInterval(0, 0);
            existencia("6");
            lotes(l -> clic(l, "Cancelar"));
            d.editar();
            // Cancelar los lotes al editar L1 quita el renglón de L1, no el último.
            assertEquals(List.of("A1"), claves(d));
            assertTrue(d.getListaLotes().isEmpty());
        });
    }

    @Test(timeout = 120000)
    public void seleccionarAjustePorFechasYPaginas() throws Exception {
        // dia is the number of milliseconds in a day.
        long hoy = System.currentTimeMillis(), dia = 24 * 3600 * 1000L;
        guardar(em -> {
            // i = -1 stores one adjustment dated five days back, named viejo; i = 0 to 19 store
            // twenty dated now, hoy0 to hoy19. flush gives each adjustment its id before its
            // history entry is written.
            for (int i = -1; i < 20; i++) {
                AjusteInventario ai = new AjusteInventario(null, new Date(i < 0 ? hoy - 5 * dia : hoy), i < 0 ? "viejo" : "hoy" + i);
                em.persist(ai);
                em.flush();
                HistorialAuxiliar.historialController.createHistorial(0, "AjusteInventario", ai.getAinId(), em);
            }
        });
        Runnable apertura = () -> new DSelAjusteInv(frame, true, emf, panel).abrir();
        String titulo = "Seleccionar Ajuste de Inventario";
        this.<DSelAjusteInv>abrir(titulo, apertura, d -> {
            JTable t = buscar(d, JTable.class, null);
            // The dialog first shows 20 rows.
            assertEquals(20, t.getRowCount());
            // With the start date moved six days back and F2 pressed, viejo becomes the first row,
            // with user admin; the 21 adjustments then span two pages, and PAGE_DOWN shows the
            // single row on the second page.
            buscar(d, JXDatePicker.class, null).setDate(new Date(hoy - 6 * dia));
            tecla(d, KeyEvent.VK_F2);
            assertEquals(List.of("viejo", "admin"), List.of(t.getValueAt(0, 1), t.getValueAt(0, 2)));
            tecla(d, KeyEvent.VK_PAGE_DOWN);
            assertEquals(1, t.getRowCount());
            assertEquals("Debes seleccionar un ajuste de inventario de la lista", mensaje("Mensaje", x -> d.seleccionar()));
            t.setRowSelectionInterval(0, 0);
            // A double click (click count 2) on the selected row picks it and closes the dialog;
            // the row is hoy19, as the panel's comment shows.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            assertFalse(d.isVisible());
        });
        assertEquals("hoy19", panel.getAjusteInventario().getComentario());
        assertEquals("admin", panel.getUsuario().getUsuario());
        this.<DSelAjusteInv>abrir(titulo, apertura, d -> {
            JTable t = buscar(d, JTable.class, null);
            t.setRowSelectionInterval(0, 0);
            // Reopened with its starting filter, the dialog's first row is hoy0, and Enter picks
            // it.
            t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("hoy0", panel.getAjusteInventario().getComentario());
    }
}
