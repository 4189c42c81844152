/*
 * Drives the adjustment panel through its Swing UI and checks the controller's list after each
 * action: searching by key or alternate key, picking from the selection dialog, editing, deleting,
 * reloading from the database, filtering, paging and Modo Sumar. Each dialog answer is registered
 * before the call that shows the dialog, and the returned future is then awaited with resultado.
 * Rows are built with fila and handed straight to the controller, while articulo stores articles
 * in the database that searches and reloads later read back.
 */
package jalralio.seajuste;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import jalralio.Escenario;
import jalralio.smodulos.ArticuloAjuste;
import jalralio.smodulos.controller.ArticuloAjusteController;
import jalralio.smodulos.jpa.Articulo;

public class ListaAjusteTest extends Escenario {

    /**
     * Answers the Existencia dialog by typing the value into its only looked-up text field and
     * pressing Aceptar; the future is what resultado waits on.
     */
    private CompletableFuture<String> existencia(String valor) {
        return responder("Existencia", d -> {
            buscar(d.getContentPane(), JTextField.class, null).setText(valor);
            clic(d.getContentPane(), "Aceptar");
        });
    }

    private ArticuloAjusteController lista() {
        return panel.getArticuloAjusteController();
    }

    private List<String> claves() {
        return lista().getListaElementos().stream().map(ArticuloAjuste::getClave).collect(Collectors.toList());
    }

    /**
     * Both amounts go through BigDecimal(String), so they must be decimal text; nuevo marks an
     * article not yet registered, which editar refuses, as the editing test shows.
     */
    private static ArticuloAjuste fila(String clave, String nueva, String actual, boolean nuevo) {
        ArticuloAjuste aa = new ArticuloAjuste(clave, new BigDecimal(nueva));
        aa.setAntExist(new BigDecimal(actual));
        aa.setIsNuevo(nuevo);
        return aa;
    }

    private JTable tabla() {
        return buscar(panel, JTable.class, null);
    }

    @Test
    public void agregarPorClaveCapturaLaNuevaExistencia() throws Exception {
        articulo("A1", "10");
        // Un renglón sin clave alterna no estorba la búsqueda.
        ArticuloAjuste sinAlterna = fila("N0", "1", "0", true);
        sinAlterna.setClaveAlterna(null);
        enEdt(() -> lista().agregarArticulos(List.of(sinAlterna)));
        CompletableFuture<String> f = existencia("12.5");
        enEdt(() -> panel.buscarArticulo("A1-ALT"));
        resultado(f);
        // A1 is expected at index 0 even though N0 was added to the controller before it.
        ArticuloAjuste aa = lista().getListaElementos().get(0);
        assertEquals("A1", aa.getClave());
        assertEquals(new BigDecimal("12.5"), aa.getNvaExist());
        // 12.5 captured minus the stored 10 gives 2.5; compareTo is used so a difference in scale
        // does not fail the check.
        assertEquals(0, new BigDecimal("2.5").compareTo(aa.getDifeExist()));
        // With that positive difference, column 4 of row 0 must be drawn in blue.
        assertEquals(java.awt.Color.BLUE, tabla().prepareRenderer(tabla().getCellRenderer(0, 4), 0, 4).getForeground());
    }

    @Test
    public void claveRestringidaServicioDesconocidaYaListadaOVacia() throws Exception {
        articulo("R1", "R1-ALT", "1", true, null);
        articulo("S1", "S1-ALT", "1", false, a -> a.setServicio(true));
        // A restricted article is refused with a message containing restringido, and a service
        // article with one containing servicio; neither reaches the list.
        CompletableFuture<String> f = contestar("ALTO", JOptionPane.OK_OPTION);
        enEdt(() -> panel.buscarArticulo("R1"));
        assertTrue(resultado(f).contains("restringido"));
        f = contestar("Mensaje", JOptionPane.OK_OPTION);
        enEdt(() -> panel.buscarArticulo("S1"));
        assertTrue(resultado(f).contains("servicio"));
        assertTrue(lista().getListaArticulosPorAjustar().isEmpty());
        // An unknown key opens the selection dialog with ZZ already typed in; cancelling it adds
        // nothing.
        f = responder("Seleccionar Artículo", d -> {
            assertEquals("ZZ", buscar(d.getContentPane(), JTextField.class, null).getText());
            clic(d.getContentPane(), "Cancelar");
        });
        enEdt(() -> panel.buscarArticulo("ZZ"));
        resultado(f);
        // An empty key adds nothing and opens no dialog.
        enEdt(() -> panel.buscarArticulo(""));
        assertTrue(lista().getListaArticulosPorAjustar().isEmpty());
        List<ArticuloAjuste> filas = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            filas.add(fila("K" + i, "1", "1", false));
        }
        enEdt(() -> lista().agregarArticulos(filas));
        // 25 rows at 20 per page put index 22 on page 2; the lowercase k22 still matches K22 and
        // makes it the current article.
        enEdt(() -> panel.buscarArticulo("k22"));
        assertEquals(2, lista().getPagina());
        assertEquals("K22", panel.getArticuloAjuste().getClave());
    }

    @Test
    public void buscarEnElDialogoYElegirAgregaElArticulo() throws Exception {
        articulo("B1", "4");
        // The dialog search for b1 fills its table, the first row is picked, and the Existencia
        // dialog follows for the chosen article, so both answers must be in place before
        // panel.buscar.
        CompletableFuture<String> sel = responder("Seleccionar Artículo", d -> {
            buscar(d.getContentPane(), JTextField.class, null).setText("b1");
            clic(d.getContentPane(), "Buscar");
            buscar(d.getContentPane(), JTable.class, null).setRowSelectionInterval(0, 0);
            clic(d.getContentPane(), "Seleccionar");
        });
        CompletableFuture<String> ex = existencia("3");
        enEdt(() -> panel.buscar());
        resultado(sel);
        resultado(ex);
        assertEquals(List.of("B1"), claves());
        assertEquals(new BigDecimal("3"), lista().getListaElementos().get(0).getNvaExist());
    }

    @Test
    public void editarLaFilaElegidaSinFilaOArticuloNuevoOValorInvalido() throws Exception {
        // With nothing selected, editar only shows a message.
        CompletableFuture<String> f = contestar("Mensaje", JOptionPane.OK_OPTION);
        enEdt(() -> panel.editar());
        assertTrue(resultado(f).contains("Debes seleccionar"));
        // Row 0 is N1, a new article, so editing it is refused.
        enEdt(() -> lista().agregarArticulos(List.of(fila("N1", "1", "0", true), fila("E1", "5", "5", false))));
        f = contestar("Mensaje", JOptionPane.OK_OPTION);
        enEdt(() -> {
            tabla().setRowSelectionInterval(0, 0);
            panel.editar();
        });
        assertTrue(resultado(f).contains("no está dado de alta"));
        // Typing abc keeps the dialog open and raises Cantidad no válida, which the aviso future
        // answers; only then is 7 accepted into row 1.
        CompletableFuture<String> malo = responder("Existencia", d -> {
            JTextField campo = buscar(d.getContentPane(), JTextField.class, null);
            campo.setText("abc");
            clic(d.getContentPane(), "Aceptar");
            assertTrue(d.isShowing());
            campo.setText("7");
            clic(d.getContentPane(), "Aceptar");
        });
        CompletableFuture<String> aviso = contestar("Mensaje", JOptionPane.OK_OPTION);
        enEdt(() -> {
            tabla().setRowSelectionInterval(1, 1);
            panel.editar();
        });
        resultado(malo);
        assertEquals("Cantidad no válida", resultado(aviso));
        assertEquals(new BigDecimal("7"), lista().getListaElementos().get(1).getNvaExist());
    }

    @Test
    public void eliminarLaFilaOVaciarLaListaApagaModoSumar() throws Exception {
        // Rows added through agregarDesdeApp enable Modo Sumar.
        enEdt(() -> panel.agregarDesdeApp(List.of(fila("X1", "1", "0", false), fila("X2", "2", "0", false), fila("X3", "3", "0", true))));
        JCheckBox sumar = (JCheckBox) buscar(panel, JCheckBox.class, "Modo Sumar");
        assertTrue(sumar.isEnabled());
        enEdt(() -> {
            tabla().setRowSelectionInterval(1, 1);
            panel.eliminar();
        });
        assertEquals(List.of("X1", "X3"), claves());
        // Con No Agregados sólo se ve X3; al quitarla X1 sigue en la lista, y Modo Sumar también.
        enEdt(() -> {
            lista().setNoAgregados(true);
            tabla().setRowSelectionInterval(0, 0);
            panel.eliminar();
            // The filter is switched off again so that claves, which reads only the visible rows,
            // sees the whole list.
            lista().setNoAgregados(false);
        });
        assertEquals(List.of("X1"), claves());
        assertTrue(sumar.isEnabled());
        // With no row selected, eliminar asks to delete everything; answering yes empties the list
        // and disables Modo Sumar.
        enEdt(() -> tabla().clearSelection());
        CompletableFuture<String> f = contestar("Mensaje", JOptionPane.YES_OPTION);
        enEdt(() -> panel.eliminar());
        assertTrue(resultado(f).contains("borrar todos"));
        assertTrue(lista().getListaArticulosPorAjustar().isEmpty());
        assertFalse(sumar.isEnabled());
    }

    @Test
    public void recargarLeeDescripcionYExistenciaDeLaBase() throws Exception {
        Articulo a = articulo("C1", "5");
        enEdt(() -> lista().agregarArticulos(List.of(fila("C1", "9", "5", false))));
        // The change is committed through a separate EntityManager before recargar, so the reload
        // must read it from the database: new existence 9 minus reloaded 8 gives 1.
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        Articulo m = em.find(Articulo.class, a.getArtId());
        m.setExistencia(new BigDecimal("8"));
        m.setDescripcion("Cambiada");
        em.getTransaction().commit();
        em.close();
        enEdt(() -> panel.recargar());
        ArticuloAjuste aa = lista().getListaElementos().get(0);
        assertEquals("Cambiada", aa.getDescripcion());
        assertEquals(0, new BigDecimal("8").compareTo(aa.getAntExist()));
        assertEquals(0, BigDecimal.ONE.compareTo(aa.getDifeExist()));
    }

    @Test
    public void filtrosMuestranLaUnionYSeExcluyenComoDicenLasCasillas() throws Exception {
        // Differences are P +4, M −4 and Z 0, while N is a new article.
        enEdt(() -> lista().agregarArticulos(List.of(fila("P", "5", "1", false), fila("M", "1", "5", false), fila("Z", "2", "2", false), fila("N", "0", "0", true))));
        enEdt(() -> buscar(panel, JCheckBox.class, "Diferencia Positiva").doClick());
        assertEquals(List.of("P"), claves());
        assertFalse(lista().isTodos());
        // A second difference box shows the union, P and M, and the filter counts as multiple.
        enEdt(() -> buscar(panel, JCheckBox.class, "Diferencia Negativa").doClick());
        assertEquals(List.of("P", "M"), claves());
        assertEquals(PAjuste.FILTRO_MULTIPLE, panel.filtroActual());
        // No Agregados excludes the difference filters, unchecking them and leaving only the new
        // row N.
        enEdt(() -> buscar(panel, JCheckBox.class, "No Agregados").doClick());
        assertEquals(List.of("N"), claves());
        assertFalse(lista().isDiferenciaPositiva() || lista().isDiferenciaNegativa());
        // Unchecking it returns to showing all four rows.
        enEdt(() -> buscar(panel, JCheckBox.class, "No Agregados").doClick());
        assertTrue(lista().isTodos());
        assertEquals(4, claves().size());
    }

    @Test
    public void paginasYEdicionDeLaFilaMostrada() throws Exception {
        List<ArticuloAjuste> filas = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            articulo("G" + i, "1");
            filas.add(fila("G" + i, "1", "1", false));
        }
        enEdt(() -> lista().agregarArticulos(filas));
        // 25 rows at 20 per page leave 20 on the first page and 5 on the second.
        assertEquals(20, claves().size());
        enEdt(() -> clic(panel, ">"));
        assertEquals(List.of("G20", "G21", "G22", "G23", "G24"), claves());
        CompletableFuture<String> f = existencia("6");
        enEdt(() -> {
            // Row 2 of page 2 is index 22, and the assertion reads the test's own object, so the
            // controller must edit the instances it was given.
            tabla().setRowSelectionInterval(2, 2);
            panel.editar();
        });
        resultado(f);
        assertEquals(new BigDecimal("6"), filas.get(22).getNvaExist());
    }

    @Test
    public void modoSumarSumaLaCargaALaExistenciaUnaVez() throws Exception {
        enEdt(() -> lista().agregarArticulos(List.of(fila("Y1", "1", "1", false))));
        enEdt(() -> panel.agregarDesdeApp(List.of(fila("Y2", "4", "10", false))));
        assertEquals(List.of("Y1", "Y2"), claves());
        JCheckBox sumar = (JCheckBox) buscar(panel, JCheckBox.class, "Modo Sumar");
        CompletableFuture<String> f = contestar("Advertencia", JOptionPane.YES_OPTION);
        enEdt(() -> {
            // A dispatched MOUSE_CLICKED does not toggle a JCheckBox, so the state is set first
            // and the event only triggers the panel's click handling.
            sumar.setSelected(true);
            sumar.dispatchEvent(new MouseEvent(sumar, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        resultado(f);
        // Y2 becomes 4 + 10 = 14 and Y1 becomes 1 + 1 = 2; the box is disabled afterwards, so the
        // sum cannot be applied twice.
        assertEquals(0, new BigDecimal("14").compareTo(lista().getListaElementos().get(1).getNvaExist()));
        assertEquals(0, new BigDecimal("2").compareTo(lista().getListaElementos().get(0).getNvaExist()));
        assertFalse(sumar.isEnabled());
    }
}
