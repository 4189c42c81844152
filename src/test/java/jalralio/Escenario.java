/*
 * Base class for UI tests. After each test it hides every window and shuts down Felix and the
 * factory. Helpers persist test articles and run code on the event thread. Others answer modal
 * dialogs from a background thread by polling open windows and acting on the event thread; their
 * futures must be created before the call that opens the dialogs and read afterwards with
 * resultado. buscar walks the component tree to find buttons, tables and fields.
 */
package jalralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;

import jalralio.anfitrion.Principal;
import jalralio.seajuste.PAjuste;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Departamento;

/**
 * Arranca el programa como lo hace Principal (Felix, el bundle, una base H2 en memoria nueva) y
 * contesta los diálogos que abre, desde otro hilo.
 */
public abstract class Escenario {

    /**
     * Incremented for each test so every test gets a differently named in-memory database.
     * DB_CLOSE_DELAY=-1 keeps it alive while EntityManagers open and close.
     */
    private static int bases;
    protected Felix felix;
    protected EntityManagerFactory emf;
    protected JFrame frame;
    protected PAjuste panel;

    @Before
    public void iniciar() throws Exception {
        System.setProperty("javax.persistence.jdbc.url", "jdbc:h2:mem:prueba" + (++bases) + ";DB_CLOSE_DELAY=-1");
        felix = Principal.iniciarFelix();
        emf = Principal.crearEntityManagerFactory();
        // The frame is built on the event thread, and the call waits until it exists.
        SwingUtilities.invokeAndWait(() -> frame = Principal.mostrar(felix, emf));
        // The panel the tests drive is the instance registered as a service, not a new one.
        panel = (PAjuste) felix.getBundleContext().getService(felix.getBundleContext().getServiceReference(PAjuste.class.getName()));
    }

    @After
    public void terminar() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Hides every window, including dialogs left open by a failed test, before Felix stops
            // and the factory closes.
            for (Window w : Window.getWindows()) {
                w.setVisible(false);
            }
        });
        felix.stop();
        emf.close();
    }

    /**
     * Each article gets its own department "D"+clave and category "C"+clave, all in one
     * transaction. ajuste runs before persist, so its changes are saved.
     */
    protected Articulo articulo(String clave, String claveAlterna, String existencia, boolean restringido, Consumer<Articulo> ajuste) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        Departamento d = new Departamento("D" + clave, restringido);
        Categoria c = new Categoria("C" + clave, d);
        em.persist(d);
        em.persist(c);
        Articulo a = new Articulo(clave, claveAlterna, "Artículo " + clave, new BigDecimal(existencia), c);
        if (ajuste != null) {
            ajuste.accept(a);
        }
        em.persist(a);
        em.getTransaction().commit();
        em.close();
        return a;
    }

    /**
     * Shorthand whose alternate key is clave + "-ALT", for example A1-ALT, in an unrestricted
     * department.
     */
    protected Articulo articulo(String clave, String existencia) {
        return articulo(clave, clave + "-ALT", existencia, false, null);
    }

    protected static void enEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Espera (en otro hilo) un diálogo visible con ese título y corre la acción en él en el hilo de
     * eventos; el futuro da el mensaje, si es un JOptionPane.
     */
    protected static CompletableFuture<String> responder(String titulo, Consumer<JDialog> accion) {
        // Polls every 50 ms for up to 20 seconds. If no dialog appears, the IllegalStateException
        // reaches the caller through get as an ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            long fin = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < fin) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && titulo.equals(((JDialog) w).getTitle())) {
                        JOptionPane op = buscar(w, JOptionPane.class, null);
                        // The message is read before the action runs. It is empty when the dialog
                        // holds no JOptionPane.
                        String mensaje = op == null ? "" : String.valueOf(op.getMessage());
                        // Un modal abierto fuera del hilo de eventos y ocultado antes de que espere se cuelga.
                        pausa(300);
                        // The action runs later on the event thread, so the future can complete
                        // before the dialog is actually answered.
                        SwingUtilities.invokeLater(() -> accion.accept((JDialog) w));
                        return mensaje;
                    }
                }
                pausa(50);
            }
            throw new IllegalStateException("No se abrió el diálogo " + titulo);
        });
    }

    private static void pausa(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Contesta un JOptionPane con la opción dada (JOptionPane.YES_OPTION, OK_OPTION...).
     */
    protected static CompletableFuture<String> contestar(String titulo, int opcion) {
        // Sets the option as the pane's value, as pressing that button would. Throws
        // NullPointerException if the dialog holds no JOptionPane.
        return responder(titulo, d -> buscar(d, JOptionPane.class, null).setValue(opcion));
    }

    protected static String resultado(CompletableFuture<String> f) throws Exception {
        // Fails with TimeoutException after 30 seconds; exceptions from the responder come wrapped
        // in ExecutionException.
        return f.get(30, TimeUnit.SECONDS);
    }

    protected static void clic(Container c, String texto) {
        // Throws NullPointerException when no button has that text.
        buscar(c, AbstractButton.class, texto).doClick();
    }

    /**
     * El primer componente de ese tipo (y ese texto, si se da) dentro de c.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Component> T buscar(Container c, Class<T> tipo, String texto) {
        // Breadth-first over the children of c; c itself is never tested. A non-null texto matches
        // only AbstractButton, so asking for another type with a text always gives null.
        List<Component> pendientes = new ArrayList<>(List.of(c.getComponents()));
        while (!pendientes.isEmpty()) {
            Component x = pendientes.remove(0);
            if (tipo.isInstance(x) && (texto == null || (x instanceof AbstractButton && texto.equals(((AbstractButton) x).getText())))) {
                return (T) x;
            }
            if (x instanceof Container) {
                pendientes.addAll(List.of(((Container) x).getComponents()));
            }
        }
        return null;
    }
}
