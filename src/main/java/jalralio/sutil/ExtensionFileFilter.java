/*
 * Accepts folders and any file whose name ends in a dot followed by one of the given extensions,
 * comparing in lower case.
 */
package jalralio.sutil;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Filtro de JFileChooser que acepta carpetas y archivos con alguna de las extensiones dadas, sin
 * distinguir mayúsculas.
 */
public class ExtensionFileFilter extends FileFilter {

    private final String descripcion;
    private final String[] extensiones;

    public ExtensionFileFilter(String descripcion, String[] extensiones) {
        this.descripcion = descripcion;
        this.extensiones = extensiones;
    }

    @Override
    public boolean accept(File f) {
        // Folders always pass so the chooser can still browse into them.
        if (f.isDirectory()) {
            return true;
        }
        String nombre = f.getName().toLowerCase();
        for (String ext : extensiones) {
            // The dot is added here, so extensions are given without it. "pdf" matches
            // "Informe.PDF" but not "xpdf".
            if (nombre.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return descripcion;
    }
}
