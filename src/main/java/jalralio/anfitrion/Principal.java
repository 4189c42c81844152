/*
 * Starts an embedded Felix framework with temporary storage and runs the adjustment bundle's
 * activator against the framework's own context. It then opens the jalralioPU persistence unit,
 * seeds the rows the screens read, and builds the window on the event thread. The order in main
 * matters: the activator must have registered the panel service, and the factory must exist,
 * before mostrar looks up and initializes the panel. Window, framework and factory share one
 * lifetime, because closing the window stops the framework, closes the factory and ends the JVM.
 */
package jalralio.anfitrion;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

import jalralio.seajuste.AjusteActivator;
import jalralio.seajuste.DAjuste;
import jalralio.seajuste.DSelAjusteInv;
import jalralio.seajuste.PAjuste;
import jalralio.selemento.PanelElement;
import jalralio.smodulos.controller.HistorialController;
import jalralio.smodulos.controller.VentaConfController;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Departamento;
import jalralio.smodulos.jpa.Usuario;
import jalralio.smodulos.jpa.VentaConf;

/**
 * Programa anfitrión mínimo del módulo: arranca Apache Felix, inicia el bundle con
 * AjusteActivator y muestra el panel registrado en una ventana, con la barra de sus acciones y un
 * menú con los diálogos del bundle. Cerrar la ventana detiene el framework.
 */
public class Principal {

    /**
     * Names looked up in the panel's action map, one toolbar button per name in this order; each
     * must name an action that the panel defines.
     */
    public static final String[] ACCIONES = {"buscar", "previa", "editar", "recargar", "eliminar", "tpc7030", "plantilla", "importar", "appInventarios", "inventario"};

    public static void main(String[] args) throws Exception {
        Felix felix = iniciarFelix();
        EntityManagerFactory emf = crearEntityManagerFactory();
        // invokeAndWait builds and shows the window on the event dispatch thread and makes main
        // wait until that is done; an exception thrown there reaches main wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> mostrar(felix, emf).setVisible(true));
    }

    public static Felix iniciarFelix() throws Exception {
        Map<String, Object> configuracion = new HashMap<>();
        // A new temporary directory on every run means a bundle cache from an earlier run is never
        // reused.
        configuracion.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        configuracion.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix felix = new Felix(configuracion);
        felix.start();
        // The activator is started by hand with the system bundle's context rather than installed
        // as a bundle, so whatever it registers is found later through felix.getBundleContext() in
        // obtenerPanel.
        new AjusteActivator().start(felix.getBundleContext());
        return felix;
    }

    /**
     * La unidad jalralioPU de persistence.xml; las propiedades del sistema (javax.persistence.jdbc.*)
     * cambian la conexión.
     */
    public static EntityManagerFactory crearEntityManagerFactory() {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU", System.getProperties());
        // Seeding runs before the factory is returned, so the window's first queries find
        // VentaConf 1, the current user and a category.
        cargarDatos(emf);
        return emf;
    }

    /**
     * Los registros que el programa necesita: VentaConf 1, el usuario con el que trabaja y un
     * departamento con su categoría para los artículos nuevos.
     */
    private static void cargarDatos(EntityManagerFactory emf) {
        EntityManager em = emf.createEntityManager();
        // All three checks share one transaction and commit together.
        em.getTransaction().begin();
        if (em.find(VentaConf.class, 1) == null) {
            // Decimals come from the system property jalralio.decimales, which falls back to 2
            // when it is missing or not an integer; an existing row 1 keeps its own value.
            em.persist(new VentaConf(1, Integer.getInteger("jalralio.decimales", 2)));
        }
        String usuario = HistorialController.nombreUsuarioActual();
        // A count query is used because the user is matched by the usuario field, not by id.
        if (em.createQuery("SELECT COUNT(u) FROM Usuario u WHERE u.usuario = ?1", Long.class).setParameter(1, usuario).getSingleResult() == 0) {
            em.persist(new Usuario(usuario));
        }
        // Any existing category, in any department, skips this block, so the General pair is
        // created only in an empty catalogue.
        if (em.createQuery("SELECT COUNT(c) FROM Categoria c", Long.class).getSingleResult() == 0) {
            Departamento departamento = new Departamento("General", false);
            em.persist(departamento);
            em.persist(new Categoria("General", departamento));
        }
        em.getTransaction().commit();
        em.close();
    }

    /**
     * El panel que registró el bundle, ya con su ventana y la fábrica de EntityManager.
     */
    public static PanelElement obtenerPanel(BundleContext context, Frame frame, EntityManagerFactory emf) {
        // When several panels are registered, OSGi returns the one with the highest ranking, then
        // the lowest service id.
        ServiceReference<?> referencia = context.getServiceReference(PanelElement.class.getName());
        PanelElement panel = (PanelElement) context.getService(referencia);
        // The frame and factory are handed over before onSelected, so the panel can use them when
        // it reacts to being selected.
        panel.inicializar(frame, emf);
        panel.onSelected();
        return panel;
    }

    public static JFrame mostrar(Felix felix, EntityManagerFactory emf) {
        JFrame frame = new JFrame("Ajuste de Inventario");
        PAjuste panel = (PAjuste) obtenerPanel(felix.getBundleContext(), frame, emf);
        // The Swing Application Framework builds this map from the panel's @Action methods.
        ApplicationActionMap acciones = Application.getInstance().getContext().getActionMap(panel);
        JToolBar barra = new JToolBar();
        for (String accion : ACCIONES) {
            barra.add(acciones.get(accion));
        }
        VentaConfController ventaConfController = new VentaConfController();
        ventaConfController.setEntityManagerFactory(emf);
        JMenu menu = new JMenu("Ajustes");
        // VentaConf 1 is read on every click, so a change to its decimals applies to the next new
        // adjustment; the row is guaranteed by cargarDatos.
        menu.add(new JMenuItem("Nuevo ajuste...")).addActionListener(e -> new DAjuste(frame, true, emf, panel).agregar(ventaConfController.find(1).getDecimales()));
        menu.add(new JMenuItem("Seleccionar ajuste...")).addActionListener(e -> new DSelAjusteInv(frame, true, emf, panel).abrir());
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        frame.setJMenuBar(menuBar);
        frame.add(barra, BorderLayout.NORTH);
        frame.add(panel, BorderLayout.CENTER);
        // DISPOSE_ON_CLOSE rather than EXIT_ON_CLOSE lets windowClosed fire, so the shutdown below
        // runs.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                try {
                    felix.stop();
                    // Waits at most 10 s; a failure to stop is only logged, so the factory is
                    // still closed and the process still exits.
                    felix.waitForStop(10000);
                } catch (Exception ex) {
                    Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                }
                emf.close();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setLocationRelativeTo(null);
        return frame;
    }
}
