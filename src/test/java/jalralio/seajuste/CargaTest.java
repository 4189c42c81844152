/*
 * Covers the adjustment panel's loading paths through its real dialogs: Excel import and its error
 * cases, the template copy, the TPC7030 reader file and the JALRALIO Inventarios app over a
 * socket. Each test registers answers for the dialogs it expects with the inherited responder or
 * contestar helpers before firing the panel action through enEdt, then waits on the returned
 * futures with resultado. Results are read back from the controller's list of rows, keyed by clave
 * through filas. Workbooks and target folders come from a per-test temporary folder.
 */
package jalralio.seajuste;

import static org.junit.Assert.*;

import java.io.*;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import javax.swing.*;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalralio.Escenario;
import jalralio.seajuste.util.ErrorExcel;
import jalralio.seajuste.util.ImportadorAjustesInventario;
import jalralio.smodulos.ArticuloAjuste;

public class CargaTest extends Escenario {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every workbook from
     * xls and every target folder starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a one-sheet .xls whose row i is filas[i]. Number values become numeric cells through
     * doubleValue, and anything else is cast to String, so any other type throws
     * ClassCastException. A call with only a header row, as in the empty-document case, yields a
     * sheet with just row 0.
     */
    private File xls(Object[]... filas) throws IOException {
        File f = tmp.newFile();
        try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(f)) {
            org.apache.poi.ss.usermodel.Sheet hoja = wb.createSheet();
            for (int i = 0; i < filas.length; i++) {
                org.apache.poi.ss.usermodel.Row r = hoja.createRow(i);
                for (int j = 0; j < filas[i].length; j++) {
                    if (filas[i][j] instanceof Number) {
                        r.createCell(j).setCellValue(((Number) filas[i][j]).doubleValue());
                    } else {
                        r.createCell(j).setCellValue((String) filas[i][j]);
                    }
                }
            }
            wb.write(out);
        }
        return f;
    }

    /**
     * Expects a file dialog titled with the look-and-feel string under the UIManager key titulo,
     * puts f in its JFileChooser and approves it as if the user had pressed the approve button.
     */
    private CompletableFuture<String> elegir(String titulo, File f) {
        return responder(UIManager.getString(titulo), d -> {
            JFileChooser fc = buscar(d, JFileChooser.class, null);
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /** Las filas de la lista por clave; una clave repetida hace fallar toMap. */
    private Map<String, ArticuloAjuste> filas() {
        return panel.getArticuloAjusteController().getListaArticulosPorAjustar().stream()
                .collect(Collectors.toMap(ArticuloAjuste::getClave, a -> a));
    }

    @Test
    public void importarLlenaLaListaConLasFilasDelExcel() throws Exception {
        // A1 is stored with stock 10; P1 has alternate key P1-ALT and is marked as a package, and
        // the import is expected to leave it out.
        articulo("A1", "10");
        articulo("P1", "P1-ALT", "0", false, a -> a.setPaquete(true));
        // Rows in order: A1 by its alternate key, a new key whose quantity has a thousands
        // separator and unit text, the package P1, a blank key, A1 by its own key, and a numeric
        // key cell. Only A1, N1 and 7501 are expected: blank and package rows are dropped, both A1
        // rows end in one row, and the numeric cell becomes the key 7501 with no decimal part.
        File f = xls(new Object[]{"CLAVE", "CANTIDAD"}, new Object[]{"A1-ALT", 12}, new Object[]{"N1", "1,250.5 pz"},
                new Object[]{"P1", 3}, new Object[]{" ", 4}, new Object[]{"A1", 8}, new Object[]{7501, 2});
        CompletableFuture<String> c = elegir("FileChooser.openDialogTitleText", f);
        enEdt(panel::importar);
        resultado(c);
        Map<String, ArticuloAjuste> m = filas();
        assertEquals(Set.of("A1", "N1", "7501"), m.keySet());
        ArticuloAjuste a1 = m.get("A1");
        assertEquals("A1-ALT", a1.getClaveAlterna());
        assertEquals("Artículo A1", a1.getDescripcion());
        // compareTo is used because BigDecimal.equals also compares scale, so 10 and 10.000 would
        // not be equal.
        assertEquals(0, new BigDecimal("10").compareTo(a1.getAntExist()));
        assertFalse(a1.isNuevo());
        assertTrue(m.get("N1").isNuevo());
        // Here equals checks the scale too: "1,250.5 pz" must be read as 1250.5 and carried with
        // three decimals, 1250.500.
        assertEquals(new BigDecimal("1250.500"), m.get("N1").getNvaExist());

        // The importer's traditional path reads the same file without the panel; it must return
        // N1, A1, 7501 in that order, with A1 holding 8 from its later row and the description of
        // the stored article.
        List<ArticuloAjuste> t = new ImportadorAjustesInventario(frame, emf).importarTradicional(f);
        assertEquals(List.of("N1", "A1", "7501"), t.stream().map(ArticuloAjuste::getClave).collect(Collectors.toList()));
        assertEquals(new BigDecimal("8.000"), t.get(1).getNvaExist());
        assertEquals("Artículo A1", t.get(1).getDescripcion());
    }

    /**
     * Imports f and expects the chooser, then an error dialog titled titulo, answered with OK,
     * whose message equals ErrorExcel's text for tipo; the list must still be empty afterwards.
     * Both futures are registered before importar runs.
     */
    private void importarConError(File f, String titulo, int tipo) throws Exception {
        CompletableFuture<String> c = elegir("FileChooser.openDialogTitleText", f), m = contestar(titulo, JOptionPane.OK_OPTION);
        enEdt(panel::importar);
        resultado(c);
        assertEquals(ErrorExcel.mensajeError("Ajustes de inventario", tipo), resultado(m));
        assertTrue(panel.getArticuloAjusteController().getListaArticulosPorAjustar().isEmpty());
    }

    @Test
    public void importarRechazaEncabezadoMaloHojaVaciaYListaConFilas() throws Exception {
        articulo("A1", "10");
        // Type 1 is a third header column, type 2 a header CANT instead of CANTIDAD, and type 3 a
        // header with no data rows, shown under the Documento Vacío title.
        importarConError(xls(new Object[]{"CLAVE", "CANTIDAD", "X"}, new Object[]{"A1", 1}), "Importación Fallida", 1);
        importarConError(xls(new Object[]{"CLAVE", "CANT"}, new Object[]{"A1", 1}), "Importación Fallida", 2);
        importarConError(xls(new Object[]{"CLAVE", "CANTIDAD"}), "Documento Vacío", 3);
        // With a pending row in the list, importar shows a warning and no file chooser is
        // answered; the row B1 must survive the refusal.
        enEdt(() -> panel.getArticuloAjusteController().agregarArticulos(List.of(new ArticuloAjuste("B1", BigDecimal.ONE))));
        CompletableFuture<String> m = contestar("Aún hay ajustes pendientes", JOptionPane.OK_OPTION);
        enEdt(panel::importar);
        assertEquals("Aún hay artículos por ajustar, debe Borrar o Ajustar antes de realizar una nueva importación", resultado(m));
        assertEquals(Set.of("B1"), filas().keySet());
    }

    @Test
    public void plantillaCopiaLaPlantillaALaCarpeta() throws Exception {
        // The save dialog receives a folder, and the template is expected inside it as
        // inventario.xls, byte-identical to tools/inventario.xls under the working directory.
        File dir = tmp.newFolder();
        CompletableFuture<String> c = elegir("FileChooser.saveDialogTitleText", dir);
        enEdt(panel::plantilla);
        resultado(c);
        File copia = new File(dir, "inventario.xls");
        assertArrayEquals(Files.readAllBytes(Paths.get("tools", "inventario.xls")), Files.readAllBytes(copia.toPath()));
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(copia))) {
            HSSFRow r = wb.getSheetAt(0).getRow(0);
            // getLastRowNum 0 means only row 0 exists and getLastCellNum 2 means cells 0 and 1, so
            // the template holds exactly the CLAVE and CANTIDAD header.
            assertEquals(0, wb.getSheetAt(0).getLastRowNum());
            assertEquals(2, r.getLastCellNum());
            assertEquals("CLAVE", r.getCell(0).toString());
            assertEquals("CANTIDAD", r.getCell(1).toString());
        }
    }

    private interface Paso {
        void correr() throws Exception;
    }

    /**
     * Runs p while the os.name system property reports Windows 10 and restores the previous value
     * in finally, even when p fails, so later tests see the real platform. The property is
     * JVM-wide, so any code that reads it during p sees the faked value.
     */
    private static void enWindows(Paso p) throws Exception {
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Windows 10");
        try {
            p.correr();
        } finally {
            System.setProperty("os.name", os);
        }
    }

    /**
     * Starts the TPC7030 load and answers the Modo de Carga dialog by clicking the button labelled
     * modo.
     */
    private void tpc(String modo) throws Exception {
        CompletableFuture<String> m = responder("Modo de Carga", d -> clic(d.getContentPane(), modo));
        enEdt(panel::tpc7030);
        resultado(m);
    }

    @Test
    public void tpc7030CargaLasLecturasEnElModoEscogido() throws Exception {
        // The path of the reader's memory file comes from the environment set for surefire, and
        // the test writes readings there in place of a device.
        String memoria = System.getenv("TPC7030_MEMORIA");
        assertNotNull("falta TPC7030_MEMORIA en el entorno de surefire", memoria);
        articulo("A1", "10");
        // One reading per line as clave,quantity, with mixed CRLF and LF endings; A1 appears
        // twice.
        Files.writeString(Paths.get(memoria), "A1,3\r\nN9,4\nA1,2\n");
        enWindows(() -> {
            // Acumular sums repeated readings: A1 gets 3 + 2 = 5 as its new stock, and the old
            // stock 10 comes from the stored article; N9 is unknown, so it is marked new.
            tpc("Acumular");
            Map<String, ArticuloAjuste> m = filas();
            assertEquals(Set.of("A1", "N9"), m.keySet());
            assertEquals(0, new BigDecimal("5").compareTo(m.get("A1").getNvaExist()));
            assertEquals(0, new BigDecimal("10").compareTo(m.get("A1").getAntExist()));
            assertEquals("Artículo A1", m.get("A1").getDescripcion());
            assertFalse(m.get("A1").isNuevo());
            assertTrue(m.get("N9").isNuevo());
            // With Agregar existencia, A1 ends at 15, the old stock 10 plus the readings 3 + 2,
            // and N9, which has no stored stock, ends at 4.
            tpc("Agregar existencia");
            m = filas();
            assertEquals(0, new BigDecimal("15").compareTo(m.get("A1").getNvaExist()));
            assertEquals(0, new BigDecimal("4").compareTo(m.get("N9").getNvaExist()));
        });
    }

    @Test
    public void tpc7030AvisaSinTerminalOFueraDeWindows() throws Exception {
        // With the real os.name this first step expects the Windows-only notice, so it needs a
        // host that does not report Windows.
        CompletableFuture<String> m = contestar("No disponible", JOptionPane.OK_OPTION);
        enEdt(panel::tpc7030);
        assertEquals("Esta función solo está disponible para el Sistema Operativo Windows.", resultado(m));
        // With the memory file deleted, the faked-Windows run has no device data; the notice
        // future is registered before tpc so it is ready by the time the mode is chosen.
        if (System.getenv("TPC7030_MEMORIA") != null) {
            Files.deleteIfExists(Paths.get(System.getenv("TPC7030_MEMORIA")));
        }
        enWindows(() -> {
            CompletableFuture<String> aviso = contestar("No se encontro dispositivo", JOptionPane.OK_OPTION);
            tpc("Acumular");
            assertEquals("Conecte el dispositivo TPC7030 a la computadora\n e ingrese en el Menú: Activa Descarga", resultado(aviso));
        });
    }

    /**
     * Builds one count line for the socket: clave quoted, cantidad inserted raw as a JSON number,
     * plus start and end timestamps in yyyy-MM-dd HH:mm:ss form.
     */
    private static String json(String clave, String cantidad) {
        return "{\"clave\":\"" + clave + "\",\"cantidad\":" + cantidad
                + ",\"fechaInicial\":\"2024-03-01 08:00:00\",\"fechaFinal\":\"2024-03-02 09:30:00\"}";
    }

    @Test
    public void appInventariosRecibeLosConteosPorElSocket() throws Exception {
        articulo("A1", "10");
        // 25 renglones: los de la segunda página también se conservan.
        List<ArticuloAjuste> previas = new ArrayList<>(List.of(new ArticuloAjuste("A1", BigDecimal.ONE), new ArticuloAjuste("B1", BigDecimal.ONE)));
        for (int i = 0; i < 23; i++) {
            previas.add(new ArticuloAjuste("P" + i, BigDecimal.ONE));
        }
        enEdt(() -> panel.getArticuloAjusteController().agregarArticulos(previas));
        // Keeps the dialog so that its Iniciar button and progress bar can be found after the
        // callback has finished.
        AtomicReference<JDialog> dialogo = new AtomicReference<>();
        // Sets the loopback address in the app dialog and starts the server by clicking Iniciar.
        CompletableFuture<String> f = responder("Cargar desde App JALRALIO Inventarios", d -> {
            dialogo.set(d);
            ((DAppJALRALIO) d).setIp("127.0.0.1");
            clic(d.getContentPane(), "Iniciar");
        });
        // appInventarios runs from a pool thread through enEdt, so the test thread can drive the
        // socket while that call has not returned; a failure there is wrapped and surfaces from
        // abierto.get as an ExecutionException.
        CompletableFuture<Void> abierto = CompletableFuture.runAsync(() -> {
            try {
                enEdt(panel::appInventarios);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        resultado(f);
        // An empty task through enEdt makes events already queued on the event thread, such as the
        // Iniciar click, get handled before the first connection.
        enEdt(() -> { });
        // Un cliente que se va sin "end" detiene el servidor; se puede iniciar de nuevo.
        try (Socket s = new Socket("127.0.0.1", 3751);
                PrintStream out = new PrintStream(s.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
            // init must be answered with OK before this socket closes without sending end.
            out.println("init");
            assertEquals("OK", in.readLine());
        }
        // Polls up to 100 × 50 ms, about 5 s, for the label to return to Iniciar after the server
        // stops; when the loop runs out, the click below is attempted anyway.
        JButton iniciar = buscar(dialogo.get(), JButton.class, null);
        for (int i = 0; i < 100 && !"Iniciar".equals(iniciar.getText()); i++) {
            Thread.sleep(50);
        }
        enEdt(() -> clic(dialogo.get().getContentPane(), "Iniciar"));
        try (Socket s = new Socket("127.0.0.1", 3751);
                PrintStream out = new PrintStream(s.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
            // Full exchange: init → OK, size-2 announces two records and gets begin, then one JSON
            // line per record, then end gets bye.
            out.println("init");
            assertEquals("OK", in.readLine());
            out.println("size-2");
            assertEquals("begin", in.readLine());
            out.println(json("A1", "7.5"));
            out.println(json("N1", "3"));
            out.println("end");
            assertEquals("bye", in.readLine());
        }
        // Waits at most 30 s for appInventarios to return after the session ends.
        abierto.get(30, TimeUnit.SECONDS);
        Map<String, ArticuloAjuste> m = filas();
        // The 25 earlier rows plus the new N1 make 26, because the count for A1 updates its
        // existing row instead of adding a row.
        assertEquals(26, m.size());
        assertTrue(m.keySet().containsAll(Set.of("A1", "B1", "N1", "P22")));
        assertEquals(0, new BigDecimal("7.5").compareTo(m.get("A1").getNvaExist()));
        assertEquals(0, new BigDecimal("10").compareTo(m.get("A1").getAntExist()));
        assertEquals("Artículo A1", m.get("A1").getDescripcion());
        // Only the calendar day of each timestamp is expected to remain; the time of day is
        // dropped.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 1).getTime(), m.get("A1").getFechaInicial());
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 2).getTime(), m.get("A1").getFechaFinal());
        assertTrue(m.get("N1").isNuevo());
        // B1 received no count, so it keeps its earlier quantity.
        assertEquals(BigDecimal.ONE, m.get("B1").getNvaExist());
        JProgressBar barra = buscar(dialogo.get(), JProgressBar.class, null);
        // The bar's maximum follows the size-2 header, and its value counts the two records
        // received.
        assertEquals(2, barra.getMaximum());
        assertEquals(2, barra.getValue());
    }
}
