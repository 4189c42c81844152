/*
 * Checks that the started bundle registers the adjustment panel as a PanelElement service bound to
 * the main frame and to the test's entity manager factory, and that the toolbar has one component
 * per action.
 */
package jalralio.anfitrion;

import static org.junit.Assert.*;

import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.junit.Test;
import org.osgi.framework.ServiceReference;

import jalralio.Escenario;
import jalralio.seajuste.PAjuste;
import jalralio.selemento.PanelElement;

public class PrincipalTest extends Escenario {

    @Test
    public void elBundleRegistraElPanelYSusControladoresUsanLaFabrica() throws Exception {
        ServiceReference<?> ref = felix.getBundleContext().getServiceReference(PanelElement.class.getName());
        // objectClass lists every name the service was registered under, and PAjuste must be among
        // them.
        assertTrue(Arrays.asList((String[]) ref.getProperty("objectClass")).contains(PAjuste.class.getName()));
        assertSame(panel, felix.getBundleContext().getService(ref));
        assertSame(frame, panel.getMainFrame());
        articulo("A1", "7");
        // The article was persisted through the test's factory, so finding it by its alternate key
        // shows the controller reads the same database.
        assertEquals("Artículo A1", panel.getArticuloController().buscarArticulo("A1-ALT", 1).getDescripcion());
        JToolBar barra = buscar(frame.getContentPane(), JToolBar.class, null);
        // The toolbar has one component per entry in Principal.ACCIONES, and the one at index 9 is
        // the apply button.
        assertEquals(Principal.ACCIONES.length, barra.getComponentCount());
        assertEquals("Aplicar Ajuste", ((JButton) barra.getComponent(9)).getText());
    }
}
