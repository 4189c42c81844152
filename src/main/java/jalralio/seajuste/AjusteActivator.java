/*
 * Hands the PAjuste class to LazyElement.registerService with the bundle context when the OSGi
 * bundle starts; stopping the bundle runs no code here.
 */
package jalralio.seajuste;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

/**
 * Registra el servicio de PAjuste al iniciar el bundle.
 */
public class AjusteActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        LazyElement.registerService(context, PAjuste.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {}
    
}
