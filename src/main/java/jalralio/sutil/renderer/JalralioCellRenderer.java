/*
 * Table cell renderer that formats Date values with one of three fixed patterns chosen by the
 * constructor argument.
 */
package jalralio.sutil.renderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Muestra fechas con un formato: 1 fecha, 2 hora, 3 fecha y hora.
 */
public class JalralioCellRenderer extends DefaultTableCellRenderer {

    private static final String[] FORMATOS = {"dd/MM/yyyy", "hh:mm:ss a", "dd/MM/yyyy hh:mm:ss a"};
    private final SimpleDateFormat formato;

    public JalralioCellRenderer(int tipo) {
        // tipo must be 1, 2 or 3. Any other value throws ArrayIndexOutOfBoundsException.
        formato = new SimpleDateFormat(FORMATOS[tipo - 1]);
    }

    @Override
    protected void setValue(Object value) {
        // Values that are not dates are shown with toString, and null is shown as empty text.
        setText(value instanceof Date ? formato.format((Date) value) : value == null ? "" : value.toString());
    }
}
