package jalralio.selemento;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Registra un panel como servicio OSGi cuya instancia se crea cuando un consumidor la pide por
 * primera vez.
 */
public class LazyElement<T> implements ServiceFactory<T> {

    private final Class<T> clase;
    private T instancia;

    private LazyElement(Class<T> clase) {
        this.clase = clase;
    }

    /**
     * El servicio queda registrado con el nombre de la clase y el de PanelElement.
     */
    public static <T> ServiceRegistration<?> registerService(BundleContext context, Class<T> clase) {
        return context.registerService(new String[]{clase.getName(), PanelElement.class.getName()}, new LazyElement<>(clase), null);
    }

    @Override
    public synchronized T getService(Bundle bundle, ServiceRegistration<T> registration) {
        if (instancia == null) {
            try {
                instancia = clase.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                Logger.getLogger(LazyElement.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return instancia;
    }

    @Override
    public void ungetService(Bundle bundle, ServiceRegistration<T> registration, T service) {
    }
}
